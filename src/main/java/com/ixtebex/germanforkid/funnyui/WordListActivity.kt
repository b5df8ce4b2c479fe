/*
 * Shows a searchable list of vocabulary entries, each with its level, topic name and a translation
 * in the language chosen in the settings. onCreate reads the language, wires the search box and
 * the back, submit and clear controls, loads the entries through Celebrations.getTopicWords and
 * builds a WordAdapter over them. Each edit of the search text rebuilds the adapter over a
 * case-insensitive substring filter of wordList. Each row hands its entry to three tap targets
 * through view tags: the speaker plays audio, the label opens a picture dialog, and the level text
 * opens a DefinitionDialog.
 */
package com.ixtebex.germanforkid.funnyui

import app.vocab.Celebrations
import app.vocab.WordEntry as EKObject
import app.vocab.FontLoader
import app.vocab.Topic
import app.vocab.UserPrefs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

import com.ixtebex.germanforkid.DefinitionDialog
import com.ixtebex.germanforkid.R

class WordListActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Loaded once in onCreate; filterWords and updateAdapter dereference it with !!, so they rely
     * on onCreate having assigned it first.
     */
    private var wordList: ArrayList<EKObject>? = null
    private var wordAdapter: WordAdapter? = null
    private var listView: ListView? = null
    private lateinit var adView: AdView
    private var loadingView: TextView? = null
    /**
     * Replaced by a fresh MediaPlayer on every speaker tap, in playWordAudio.
     */
    private lateinit var player: MediaPlayer
    private var searchInput: EditText? = null
    /**
     * Empty until onCreate reads UserPrefs; while empty, both lookup functions fall to their else
     * branch and return "".
     */
    private var language = ""
    /**
     * Created once and shared by every row; each finds its entry through the tapped view's tag,
     * which getView sets.
     */
    private val playClickListener = View.OnClickListener { v -> playWordAudio(this@WordListActivity,v) }
    private val infoClickListener = View.OnClickListener { v -> onWordInfoClick(this@WordListActivity ,v) }
    private val labelClickListener = View.OnClickListener { v -> onLabelClick(this@WordListActivity,v) }

    /**
     * An empty keyword returns wordList itself, not a copy; otherwise a new list keeps entries
     * whose word contains the keyword ignoring case, so "HU" keeps both "Hund" and "Schuh".
     */
    private fun filterWords(keyword: String): ArrayList<EKObject>? {
        if (keyword.isEmpty()) return wordList
        return wordList!!.filter {
            it.word.lowercase()
                .contains(keyword.lowercase())
        }.toCollection(ArrayList())
    }

    // Topic name in the language chosen in the settings.
    private fun translationForLanguage(item: Topic): String = when(language){
        "en" -> item.englishName
        "de" -> item.germanName
        "fr" -> item.frenchAltName
        "ar" -> item.arabicName
        "hi" -> item.hindiName
        "he" -> item.hebrewName
        "hu" -> item.hungarianName
        "ru" -> item.russianName
        "fi" -> item.finnishName
        "nl" -> item.dutchName
        "uk" -> item.ukrainianName
        "sv" -> item.swedishName
        "gr" -> item.greekName
        "po" -> item.polishName
        "nb" -> item.norwegianName
        "it" -> item.italianName
        "pt" -> item.portugueseName
        "bn" -> item.bengaliName
        "es" -> item.spanishName
        "cnt" -> item.chineseTraditionalName
        "cns" -> item.chineseSimplifiedName
        "ja" -> item.japaneseName
        "id" -> item.indonesianName
        "ro" -> item.romanianName
        "vi" -> item.vietnameseName
        "tr" -> item.turkishName
        "cs" -> item.czechName
        "ms" -> item.malayName
        "ko" -> item.koreanName
        "da" -> item.danishName
        "th" -> item.thaiName
        else -> ""
    }

    // Word translation in the language chosen in the settings.
    private fun wordForLanguage(item: EKObject): String = when(language){
        "en" -> item.phonetic
        "de" -> item.level
        "fr" -> item.spelling
        "ar" -> item.topicKey
        "hi" -> item.imageHint
        "he" -> item.relatedTerm
        "hu" -> item.alias
        "ru" -> item.category
        "fi" -> item.subtitle
        "nl" -> item.context
        "uk" -> item.synopsis
        "sv" -> item.sentence
        "gr" -> item.subtitleTwo
        "po" -> item.source
        "nb" -> item.phraseThree
        "it" -> item.extra
        "pt" -> item.translation
        "bn" -> item.relatedTerm2
        "es" -> item.synonym
        "cnt" -> item.phraseTwo
        "cns" -> item.phraseOne
        "ja" -> item.usage
        "id" -> item.note
        "ro" -> item.sentenceTranslation
        "vi" -> item.definition
        "tr" -> item.hint
        "cs" -> item.topicName
        "ms" -> item.wordClass
        "ko" -> item.tag
        "da" -> item.topicLabel
        "th" -> item.gameName
        else -> ""
    }

    /**
     * Builds a new dialog on every call, titled with the headword and showing the entry's picture;
     * the dismiss button closes it.
     */
    private fun showWordDialog(item: EKObject) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.word_dialog)
        dialog.setTitle(item.word)

        val image = dialog.findViewById<View>(R.id.image) as ImageView
        Celebrations.loadVocabImage(this, image, item.imageName)

        val closeButton = dialog.findViewById<View>(R.id.dismiss) as Button
        closeButton.setOnClickListener { view -> dismissDialog(dialog, view) }

        dialog.show()
    }

    /**
     * The banner is added visible and then hidden by the listener on a load failure or shown again
     * on success; the ad size is set before loadAd is called.
     */
    private fun loadAd() {
        try {
            val adLayout = findViewById<View>(R.id.mainadd) as LinearLayout
            adView = AdView(this)
            adView.apply {
                adUnitId = "YOUR_ADMOB_BANNER_UNIT_ID"
                adListener = object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        adView.visibility = View.GONE
                    }

                    override fun onAdLoaded() {
                        adView.visibility = View.VISIBLE
                    }
                }
                visibility = View.VISIBLE
                adLayout.addView(this)
                val adRequest = AdRequest.Builder().build()
                setAdSize(Celebrations.getAdSize(this@WordListActivity))
                loadAd(adRequest)
            }
        } catch (e: NoClassDefFoundError) {
            // isInitialized is needed because the throw can happen before adView is assigned, for
            // example in the findViewById cast, and reading an unassigned lateinit property would
            // throw again.
            if (::adView.isInitialized) adView.visibility = View.GONE
        } catch (e: Exception) {
            if (::adView.isInitialized) adView.visibility = View.GONE
        }
    }

    /**
     * Builds a new adapter on every call instead of filtering the existing one; a search with
     * empty text still goes through filterWords, which returns the full list.
     */
    private fun updateAdapter(isSearch: Boolean, searchText: String) {
        try {
            if (isSearch) {
                wordAdapter = WordAdapter(this@WordListActivity, R.layout.item_word, filterWords(searchText)!!)
                listView!!.adapter = wordAdapter
            } else {
                wordAdapter = WordAdapter(this@WordListActivity, R.layout.item_word, wordList!!)
                listView!!.adapter = wordAdapter
            }
        } catch (e: Exception) {
        } finally {
            // Runs in every case, so the loading text disappears after the first build in
            // onCreate.
            loadingView!!.visibility = View.GONE
        }
    }

    /**
     * Closes the screen directly through finish.
     */
    override fun onBackPressed() {
        finish()
    }

    private fun playWordAudio(activity: Activity, v: View?) {
        player = MediaPlayer()
        // The tag is the entry bound by getView; the view passed in is the row's speaker button.
        val topicWord = (v as View).tag as EKObject
        Celebrations.speakOrPlay(activity, topicWord, null, player)
    }

    /**
     * The cast holds because infoClickListener always passes this activity.
     */
    private fun onWordInfoClick(activity: Activity, v: View?) {
        (activity as WordListActivity).showWordDialog((v as View).tag as EKObject)
    }

    private fun onLabelClick(activity: Activity, v: View?) {
        // The tag's English headword is the word that the dialog looks up.
        val plusItemTitle = ((v as View).tag as EKObject).word
        val d = DefinitionDialog(activity as Activity, plusItemTitle)
        d.show()
    }

    // Hides the soft keyboard when the list is touched.
    private fun Activity.hideKeyboard(v: View?, event: MotionEvent?): Boolean {
        try {
            val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            // The keyboard is tied to the search box's window, so its token is used here whichever
            // view was touched.
            inputMethodManager.hideSoftInputFromWindow(searchInput!!.windowToken, 0)
        } catch (e: java.lang.Exception) {
        }
        // Returning false leaves the touch unconsumed, so the list still scrolls and receives
        // clicks.
        return false
    }

    private fun dismissDialog(dialog: Dialog, view: View) {
        dialog.dismiss()
    }

    /**
     * backIcon and submit both close the screen; clear only acts when there is text to remove.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.backIcon || id == R.id.submit) {
            finish()
        } else if (id == R.id.clear) {
            if (searchInput!!.text.toString().isNotEmpty()) {
                // setText("") itself fires afterTextChanged, which already rebuilds the adapter
                // through updateAdapter(true, ""); the call below rebuilds it a second time with
                // the full list.
                searchInput!!.setText("")
                updateAdapter(false, "")
            }
        }
    }

    /**
     * language must be read before updateAdapter, since getView uses it for every row.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.topic_word_list_view)
        language = UserPrefs.getLanguage(this!!)
        listView = findViewById<View>(R.id.wordlistview) as ListView
        loadingView = findViewById<View>(R.id.loadingscreenvocab) as TextView
        searchInput = findViewById<View>(R.id.edit_search) as EditText
        loadingView!!.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this!!)
        // Shown here and hidden again in the finally block of updateAdapter during this same
        // onCreate call.
        loadingView!!.visibility = View.VISIBLE
        // Only afterTextChanged does work: every change, including deletions, rebuilds the list
        // from the full text.
        searchInput!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(cs: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(cs: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                val inputSearch = s.toString()
                updateAdapter(true, inputSearch)
            }
        })
        findViewById<View>(R.id.backIcon).setOnClickListener(this)
        (findViewById<View>(R.id.submit) as RelativeLayout).setOnClickListener(this)
        findViewById<View>(R.id.clear).setOnClickListener(this)
        val topicName = "-"
        wordList = Celebrations.getTopicWords(this@WordListActivity!!, topicName)
        updateAdapter(false, "")

        // The lambda runs hideKeyboard on this activity for every touch on the list.
        listView!!.setOnTouchListener{ v, event -> hideKeyboard(v,event)}

        // The banner is requested only when the hide-ads setting returns 0; any other value skips
        // loadAd and leaves adView unassigned.
        if (UserPrefs.getHideAds(this!!) == 0) loadAd()
    }

    /**
     * Caches a row's speaker button and label so recycled rows skip those lookups; it is stored in
     * the row view's tag.
     */
    private class ContentViewHolder {
        var imageButton: ImageButton? = null
        var textView: TextView? = null
    }

    /**
     * Inner so getView can reach the activity's shared listeners, language and lookup functions.
     */
    private inner class WordAdapter(context: Context, textViewResourceId: Int, private val items: ArrayList<EKObject>)
        : ArrayAdapter<EKObject>(context, textViewResourceId, items) {


        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
             var itemView: View?
                val viewHolder: ContentViewHolder
                // Listeners are attached once, when a row is inflated; only the tags change when
                // the row is reused.
                if (convertView == null) {
                    val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    itemView = layoutInflater.inflate(R.layout.item_word, null)
                    viewHolder = ContentViewHolder()
                    viewHolder.imageButton = itemView!!.findViewById(R.id.speaker)
                    viewHolder.imageButton!!.setOnClickListener(playClickListener)
                    viewHolder.textView = itemView.findViewById(R.id.label)
                    viewHolder.textView!!.setOnClickListener(infoClickListener)
                    itemView.tag = viewHolder
                } else {
                    itemView = convertView
                    viewHolder = convertView.tag as ContentViewHolder
                }

                val currentWord = items[position]

                // Reset on every bind, so a recycled row's speaker and label act on the entry now
                // shown, not the one it held before.
                viewHolder.imageButton!!.tag = currentWord
                viewHolder.textView!!.tag = currentWord

                // Not cached in the holder, so it is looked up on every bind; the safe calls skip
                // the field if the layout lacks the view.
                val textCefr = itemView.findViewById<TextView>(R.id.logo)
                textCefr?.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this@WordListActivity)
                textCefr?.text = currentWord.level
                textCefr?.tag = currentWord
                textCefr?.setOnClickListener(labelClickListener)

                val topicTextView = itemView!!.findViewById<TextView>(R.id.mtext)
                topicTextView?.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this@WordListActivity)
                // meaning must be the exact name of a Topic constant, or valueOf throws
                // IllegalArgumentException.
                topicTextView?.text = translationForLanguage(Topic.valueOf(currentWord.meaning))

                val wordItemView = itemView.findViewById<TextView>(R.id.numbers)
                // Fills the numbers view with the entry's field for the chosen language, or "" for
                // an unmatched code.
                wordItemView?.text = wordForLanguage(currentWord)

                return itemView
        }

    }
}
