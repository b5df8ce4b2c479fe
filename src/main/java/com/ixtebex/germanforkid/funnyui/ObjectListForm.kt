/*
 * Shows one vocabulary topic as a grid of word cards, with an optional large topic image, the
 * title, the saved score and a banner ad. onCreate reads the topic from the intent and the saved
 * language, then builds WordListAdapter over the topic's words. Each card shows the word, and for
 * every language except "de" it also shows a second line picked by pickWordByLanguage. The
 * textHeight, imageHeight and language fields are shared by onCreate, setupLanguageButton and the
 * adapter, and getView reads them every time a card is drawn. setupLanguageButton must run after
 * listAdapter is assigned, since it re-attaches the adapter to the grid.
 */
package com.ixtebex.germanforkid.funnyui

import com.bumptech.glide.request.RequestOptions
import app.vocab.Celebrations
import app.vocab.FontLoader
import app.vocab.UserPrefs as PointsStore
import app.vocab.Topic
import app.vocab.WordEntry as Word
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.germanforkid.R
import android.animation.Animator
import android.animation.Animator.AnimatorListener
import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat

class ObjectListForm : AppCompatActivity(), View.OnClickListener {
    /**
     * Raw string from the intent's "Topic" extra; it must match a Topic enum constant name
     * exactly, because onCreate passes it to Topic.valueOf.
     */
    private lateinit var topic: String
    /**
     * Card text-area height fed to Celebrations.intToDpPx in getView: 80 by default and 60 for
     * "de", and setupLanguageButton may set it again.
     */
    private var textHeight = 0
    /**
     * Card image-area height, set once to 220 in onCreate and used by getView the same way as
     * textHeight.
     */
    private var imageHeight = 0
    private lateinit var listAdapter: WordListAdapter
    private var imageContainer: RelativeLayout? = null
    private var largeImage: ImageView? = null
    /**
     * Each sound request assigns a new MediaPlayer here, both in playSound and in the grid click
     * handler.
     */
    private lateinit var player: MediaPlayer
    private var adView: AdView? = null
    /**
     * Lazy, so the font file is loaded the first time getView needs it and then reused for every
     * card.
     */
    private val boldTypeface: Typeface by lazy { FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this) }
    /**
     * Language code from PointsStore. It is read in onCreate and again in setupLanguageButton, and
     * it picks both the card layout and the second-line text.
     */
    private var language: String = ""
    /**
     * Maps the language code to one Word field with a when block, so each code reads a different
     * field. Any code not listed, including an empty one, returns "". For "de" it returns
     * word.level, which getView already shows as the main word, so getView hides that line for
     * "de".
     */
    private fun pickWordByLanguage(word: Word): String {
        var vt = ""
        when (language) {
            "gr" -> vt = word.subtitleTwo
            "es" -> vt = word.synonym
            "fr" -> vt = word.spelling
            "de" -> vt = word.level
            "pt" -> vt = word.translation
            "en" -> vt = word.phonetic
            "it" -> vt = word.extra
            "nl" -> vt = word.context
            "tr" -> vt = word.hint
            "ro" -> vt = word.sentenceTranslation
            "uk" -> vt = word.synopsis
            "ru" -> vt = word.category
            "cs" -> vt = word.topicName
            "po" -> vt = word.source
            "sv" -> vt = word.sentence
            "da" -> vt = word.topicLabel
            "nb" -> vt = word.phraseThree
            "hu" -> vt = word.alias
            "cns" -> vt = word.phraseOne
            "cnt" -> vt = word.phraseTwo
            "id" -> vt = word.note
            "vi" -> vt = word.definition
            "ja" -> vt = word.usage
            "ms" -> vt = word.wordClass
            "fi" -> vt = word.subtitle
            "he" -> vt = word.relatedTerm
            "ko" -> vt = word.tag
            "bn" -> vt = word.relatedTerm2
            "hi" -> vt = word.imageHint
            "ar" -> vt = word.topicKey
            "th" -> vt = word.gameName
        }
        // vt stays "" when no branch matched.
        return vt
    }

    /**
     * Both the back button and the background tap come through here, so closing behaves the same
     * from every entry point.
     */
    private fun closeForm() {
        this.finish()
    }

    /**
     * Does nothing when the layout has no container_for_image view. GONE removes the image area
     * from layout instead of only making it invisible.
     */
    private fun setImageHidden(hidden: Boolean) {
        val container = imageContainer ?: return
        container.visibility = if (hidden) View.GONE else View.VISIBLE
    }

    /**
     * Builds a banner AdView, inserts it into id_ad_holder and starts loading it. The listener
     * shows the banner on success and removes it from layout on failure.
     */
    private fun loadBannerAd() {
        try {
            val holder = findViewById<View>(R.id.id_ad_holder) as LinearLayout
            val ad = AdView(this)
            // Stored before the listener is attached, because the callbacks read adView and assert
            // it is not null.
            adView = ad


            ad.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
            ad.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    val b = adView!!
                    b.setVisibility(View.VISIBLE)
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    val b = adView!!
                    b.setVisibility(View.GONE)
                }
            })
            ad.setVisibility(View.VISIBLE)
            holder.addView(ad)
            val request: AdRequest = AdRequest.Builder().build()
            // Size comes from Celebrations.getAdSize, and it is set before loadAd is called.
            ad.setAdSize(Celebrations.getAdSize(this))
            ad.loadAd(request)
        } catch (e: NoClassDefFoundError) {
            val builder = adView ?: return
            builder.setVisibility(View.GONE)
        } catch (e: Exception) {
            val builder = adView ?: return
            builder.setVisibility(View.GONE)
        }
    }

    /**
     * Passes a new player and the given key to Celebrations.playAudio. onClick calls this with
     * Celebrations.getTopicKey(topic) when the large image is tapped.
     */
    private fun playSound(soundFolder: String) {
        player = MediaPlayer()
        Celebrations.playAudio(this, soundFolder, player)
    }

    /**
     * Shows the title in upper case, for example "Animals" becomes "ANIMALS".
     */
    private fun showTitle(title: String) {
        val lable = findViewById<TextView>(R.id.id_lbl_title)
        lable.text = title.uppercase()
    }

    /**
     * Re-reads the language and gives the language button a background and an English label. It
     * also sets textHeight, which is 60 only for "de" and 80 for every other listed code; an
     * unlisted code keeps the earlier value. The adapter is then notified and re-attached to the
     * grid so every card is redrawn with the new height. Any exception is swallowed, including the
     * one thrown if listAdapter is not yet initialised, so the method must be called after
     * onCreate assigns the adapter.
     */
    private fun setupLanguageButton() {
        try {
            language = PointsStore.getLanguage(this)
            when (language) {
                "en" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_topic_e)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "English"
                }

                "fr" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_g2)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "French"
                }

                "de" -> {
                    textHeight = 60
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_f4)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "German"
                }

                "pt" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_r4)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Portuguese"
                }

                "it" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_f1)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Italian"
                }

                "nl" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_v4)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Dutch"
                }

                "tr" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_f4)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Turkish"
                }

                "ro" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_t4)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Romanian"
                }

                "uk" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_g2)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Ukrainian"
                }

                "ru" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_s2)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Russian"
                }

                "cs" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_q2)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Czech"
                }

                "po" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_r4)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Polish"
                }

                "sv" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_g2)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Swedish"
                }

                "da" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_q2)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Danish"
                }

                "nb" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_q2)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Norwegian"
                }

                "hu" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_g2)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Hungarian"
                }

                "fi" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_q2)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Finnish"
                }

                "es" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_c3)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Spanish"
                }

                "gr" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_q2)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Greek"
                }

                "vi" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_q2)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Vietnamese"
                }

                "id" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_t4)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Indonesian"
                }

                "th" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_g2)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Thai"
                }

                "ja" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_u7)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Japanese"
                }

                "ko" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_v4)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Korean"
                }

                "ms" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_c3)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Malay"
                }

                "cns" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_q2)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Chinese (Simplified)"
                }

                "cnt" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_q2)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Chinese (Traditional)"
                }

                "he" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_g2)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Hebrew"
                }

                "bn" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_g2)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Bengali"
                }

                "hi" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_f1)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Hindi"
                }

                "ar" -> {
                    textHeight = 80
                    findViewById<TextView>(R.id.id_btn_allLanguages).setBackgroundResource(R.drawable.button_f1)
                    findViewById<TextView>(R.id.id_btn_allLanguages).text = "Arabic"
                }
            }
            listAdapter.notifyDataSetChanged()
            gridView.adapter = listAdapter
        } catch (e: Exception) {
        }
    }

    /**
     * Loads the font again on each call, unlike boldTypeface, and shows the saved score as plain
     * text.
     */
    private fun showScore() {
        val score = findViewById<TextView>(R.id.id_lbl_score)
        score.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        score.text = PointsStore.getScore(this).toString()
    }

    /**
     * Back navigation always finishes this activity through closeForm.
     */
    override fun onBackPressed() {
        closeForm()
    }

    /**
     * Both the back button and the background view close the form. Tapping the large image plays
     * the sound for this topic's key.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.id_btn_back || v.id == R.id.id_backgroundForAnimation) {
            closeForm()
        } else if (v.id == R.id.id_img_largeImage) {
            playSound(Celebrations.getTopicKey(this.topic))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    //Type, used to hold a reference to the view
    class ViewHolder {
        /**
         * Filled once when a row is inflated and kept in the row's tag, so a recycled row reuses
         * these references instead of looking them up again.
         */
        lateinit var wordText: TextView
        lateinit var translationText: TextView
        lateinit var imageView: ImageView
        lateinit var textLayout: RelativeLayout
        lateinit var imageLayout: RelativeLayout
    }

    /**
     * Assigned in onCreate before setupLanguageButton uses it.
     */
    private lateinit var gridView: GridView

    /**
     * The order of steps matters here: listeners are attached, then the topic and language are
     * read, the heights are set, the topic image is loaded, the grid is filled,
     * setupLanguageButton runs after the adapter exists, and the ad loads last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.l_ovject_list)
        findViewById<TextView>(R.id.id_lbl_title).typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<ImageButton>(R.id.id_btn_back)!!.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.id_backgroundForAnimation)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.id_btn_allLanguages).setOnClickListener(this)
        val bundle = this.intent.extras
        // Both non-null assertions throw if the activity was started without extras or without a
        // "Topic" string.
        topic = bundle!!.getString("Topic")!!
        language = PointsStore.getLanguage(this)
        when (topic.lowercase()) {
            "landmarks", "flags" -> {}
            else -> {}
        }
        // Default card heights, changed for "de" just below. setupLanguageButton sets textHeight
        // again after the adapter is built.
        textHeight = 80
        imageHeight = 220
        if (language == "de") {
            textHeight = 60
        }
        imageContainer = findViewById(R.id.container_for_image)
        largeImage = findViewById<ImageView?>(R.id.id_img_largeImage)
        if (largeImage != null) {
            largeImage!!.setOnClickListener(this)
        }
        // An empty file name hides the whole image container; otherwise the asset is loaded into
        // largeImage, which must exist in the layout because of the assertion.
        val topicImage: String = Celebrations.getTopicImageFile(topic)
        if (topicImage.isNotEmpty()) {
            setImageHidden(false)
            Glide.with(this)
                .load(Uri.parse("file:///android_asset/images/large_images/$topicImage"))
                .apply(RequestOptions().override(360, 200))
                .into(largeImage!!)
        } else {
            setImageHidden(true)
        }
        gridView = findViewById(R.id.grid_view)
        // Kotlin's enum valueOf is case-sensitive and throws IllegalArgumentException when no
        // constant has this exact name.
        showTitle(Topic.valueOf(topic).englishName)
        showScore()
        val layoutResourceId = R.layout.l_item_word_list
        val data: ArrayList<Word> = Celebrations.getTopicWords(this, topic)
        listAdapter = WordListAdapter(this, layoutResourceId, data)
        gridView.adapter = listAdapter
        // A tap speaks or plays the tapped word with a new player, then plays a 600 ms rubber-band
        // animation on the cell. Animation errors are swallowed so they do not affect the sound
        // already started.
        gridView.onItemClickListener = OnItemClickListener { parent: AdapterView<*>?, v: View?, position: Int, id: Long ->
            player = MediaPlayer()
            val item = listAdapter.getItem(position) as Word
            Celebrations.speakOrPlay(this, item, null, player)
            try {
                YoYo.with(Techniques.RubberBand).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(
                    AccelerateDecelerateInterpolator()
                ).delay(0).duration((600).toLong()).repeat(0).withListener(EmptyAnimatorListener()).playOn(v)
            } catch (e: Exception) {
            }
        }
        // Must come after listAdapter is assigned above; otherwise its catch block would hide the
        // uninitialised-property error.
        setupLanguageButton()
        val hideAdStatus: Int = PointsStore.getHideAds(this)
        // Only a stored value of exactly 0 loads the banner; any other value skips ads.
        if (hideAdStatus == 0) {
            loadBannerAd()
        }
    }

    /**
     * A no-op listener passed to YoYo.withListener in the grid click handler.
     */
    internal class EmptyAnimatorListener : AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

    /**
     * Inner class, so getView can read the activity's language, textHeight, imageHeight and
     * boldTypeface directly.
     */
    inner class WordListAdapter(
        context: Context?,
        private val layoutResourceId: Int,
        private val data: ArrayList<Word>
    ) : ArrayAdapter<Word?>(
        context!!, layoutResourceId, data
    ) {
        /**
         * Reuses convertView with its ViewHolder when one is given; otherwise it inflates the row
         * and stores a new holder in its tag. Because rows are recycled, every call resets the
         * text, visibility, heights and image, so no state is left over from an earlier word.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val row: View
            val holder: ViewHolder
            if (convertView == null) {
                val inflater = (context as Activity).layoutInflater
                row = inflater.inflate(layoutResourceId, parent, false)
                //Use the holders to store references to each view, so we won't need to
                //iterate to all elements each time we return to the same view.
                holder = ViewHolder()
                holder.wordText = row.findViewById<TextView>(R.id.id_lbl_word)
                holder.translationText = row.findViewById<TextView>(R.id.id_lbl_translation)
                holder.imageView = row.findViewById<ImageView>(R.id.id_img_wordImage)
                holder.textLayout = row.findViewById<RelativeLayout>(R.id.id_layout_text)
                holder.imageLayout = row.findViewById<RelativeLayout>(R.id.id_layout_image)
                // In pixels; this caps the word image at 120 by 120.
                holder.imageView.setMaxHeight(120)
                holder.imageView.setMaxWidth(120)
                row.setTag(holder)
            } else {
                //If the view was already created we reuse it and its stored holder
                row = convertView
                holder = convertView.getTag() as ViewHolder
            }
            val vocab: Word = data.get(position)
            holder.wordText.typeface = boldTypeface
            // The main word always comes from the level field, whatever the language.
            holder.wordText.text = vocab.level
            holder.translationText.text = pickWordByLanguage(vocab)

            // Heights are changed on the existing LayoutParams objects without calling
            // setLayoutParams; each one is skipped if the view has none.
            var layoutParams: ViewGroup.LayoutParams? = holder.textLayout.getLayoutParams()
            if (layoutParams != null) {
                layoutParams.height = Celebrations.intToDpPx(this@ObjectListForm, textHeight)
            }
            layoutParams = holder.imageLayout.getLayoutParams()
            if (layoutParams != null) {
                layoutParams.height = Celebrations.intToDpPx(this@ObjectListForm, imageHeight)
            }
            // Word text shrinks from 20sp down to 8sp in 1sp steps to fit its box.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.wordText, 8, 20, 1, TypedValue.COMPLEX_UNIT_SP)
            // Hidden first, then shown again below for languages other than "de". A recycled row
            // that was hidden stays correct only because this is reset on every call.
            holder.translationText.visibility = View.GONE
            // The word box first gets the full textHeight. For example, with "de" and textHeight
            // 60 it keeps 60 and the second line stays hidden.
            layoutParams = holder.wordText.getLayoutParams()
            if (layoutParams != null) {
                layoutParams.height = Celebrations.intToDpPx(this@ObjectListForm, textHeight)
            }
            // For any other language the second line is shown, and the word box shrinks to 40,
            // leaving the rest of the 80-high text area for the second line.
            if (language != "de") {
                holder.translationText.visibility = View.VISIBLE
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.translationText, 8, 17, 1, TypedValue.COMPLEX_UNIT_SP)
                layoutParams = holder.wordText.getLayoutParams()
                if (layoutParams != null) {
                    layoutParams.height = Celebrations.intToDpPx(this@ObjectListForm, 40)
                }
            }
            // Loads vocab.imageName plus ".png" from the app's assets at 170 by 170. The same
            // placeholder drawable is shown while loading and when the file is missing.
            Glide.with(this@ObjectListForm)
                .load(Uri.parse("file:///android_asset/images/vocab/" + vocab.imageName + ".png"))
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.button_note)
                        .error(R.drawable.button_note)
                        .override(170, 170)
                )
                .into(holder.imageView)
            return row
        }
    }
}
