/*
 * Shows a list of lessons and small games. Each row has a color tint, an image from the app's
 * assets, the German topic name, the topic name in the user's language and a progress bar.
 * onCreate reads the saved language and a topic progress map from the cache, builds the fixed
 * lesson list, binds it to the ListView through LessonAdapter and shows the coin count. A banner
 * ad is added only when the hide-ads preference is 0. Tapping a row stores it in selectedLesson,
 * and openSelectedLesson starts the screen chosen by its id. onResume reloads the coins and the
 * progress, and notifyDataSetChanged makes the visible rows redraw with the new values.
 */
package com.ixtebex.germanforkid.funnyui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import app.vocab.Celebrations
import app.vocab.Dimensions
import com.ixtebex.germanforkid.R.id as DimenIds
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.layout as LayoutIds
import app.vocab.Topic
import app.vocab.UserPrefs

class CuteLessonsForm : AppCompatActivity(), View.OnClickListener {

    /**
     * id picks the screen opened on tap and decides whether a progress bar shows. topic supplies
     * both row texts and the progress key. imageName is a PNG file name under the vocab image
     * assets, without its extension.
     */
    class CuteLesson(val id: Int, val topic: Topic, val title: String, val imageName: String, val lightColor: Int, val color: Int)

    /**
     * Inner class so rows can read the activity's typeface, progressMap and languageCode. data is
     * the same list as lessons.
     */
    private inner class LessonAdapter(c: Context, @LayoutRes layoutResourceId: Int, private val data: ArrayList<CuteLesson>) :
            ArrayAdapter<CuteLesson>(c, layoutResourceId, data) {

        override fun getView(position: Int, v: View?, parent: ViewGroup): View {
            var convertView = v
            // A row is inflated only when no recycled view is passed in. Each pass below sets
            // every visible field again, so a recycled row shows the current item.
            if (convertView == null) {
                val vi = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = vi.inflate(LayoutIds.cuteLessonItem, null)
            }

            val item = data[position]
            val bg = convertView?.findViewById<View>(DimenIds.itemBackground)
            bg?.setBackgroundColor(Color.WHITE)
            val viewColor = convertView!!.findViewById<View>(DimenIds.itemColorView)
            viewColor.setBackgroundColor(item.color)
            // The color view at 20% alpha over the white background gives each row a light tint of
            // item.color.
            viewColor.alpha = 0.2f

            val icon = convertView.findViewById<ImageView>(DimenIds.itemIcon)

            val textViewTitle = convertView.findViewById<TextView>(DimenIds.itemTitle)
            textViewTitle.text = item.topic.germanName
            textViewTitle.setTextColor(Color.rgb(80, 82, 82))
            textViewTitle.setTypeface(typeface)

            val textViewSubtitle = convertView.findViewById<TextView>(DimenIds.itemSubtitle)
            textViewSubtitle.setTypeface(typeface)
            // The subtitle is the topic name in the user's language. For a code that
            // resolveTopicName does not list, it comes back empty and the subtitle stays blank.
            textViewSubtitle.text = resolveTopicName(item.topic)

            val uri = Uri.parse("file:///android_asset/images/vocab/${item.imageName}.png")
            Glide.with(this@CuteLessonsForm).load(uri)
                    .apply(RequestOptions().placeholder(DrawableIds.imagePlaceholder).error(DrawableIds.imagePlaceholder).override(200, 200)).into(icon)
            // If progressMap is null or has no entry for the topic, a !! throws and the empty
            // catch swallows it. The row is still returned, with the bar visible and its current
            // max and progress.
            try
            {
                val progressBar = convertView.findViewById<ProgressBar>(DimenIds.itemProgress)
                progressBar.visibility = View.VISIBLE

                // Games (ids 11 to 13) have no progress to show
                if (item.id == 11 || item.id == 12 || item.id == 13 ) {
                    progressBar.visibility = View.INVISIBLE
                } else {
                    // The key is the enum name in lower case, so Topic.PartsOfHorse looks up
                    // "partsofhorse". width becomes max and height becomes progress, so an entry
                    // with width 10 and height 4 fills 4 of 10.
                    progressBar.max = progressMap!![item.topic.name.lowercase()]!!.width
                    progressBar.progress = progressMap!![item.topic.name.lowercase()]!!.height
                }
            }
            catch (e: Exception) {
            }

            return convertView
        }
    }

    /**
     * Lazy, so the font is loaded once on first use and then shared by every row and the coin
     * text.
     */
    private val typeface by lazy { FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this) }
    private var selectedLesson: CuteLesson? = null
    private var listView: ListView? = null
    private var adView: AdView? = null
    private var lessons: ArrayList<CuteLesson>? = null
    private var lessonAdapter: LessonAdapter? = null
    /**
     * Filled from the cache in onCreate and again in refreshProgress. It is null when the cache
     * returns nothing.
     */
    private var progressMap: HashMap<String, Dimensions>? = null
    /**
     * Set in onCreate from UserPrefs before any rows are bound.
     */
    private var languageCode: String = ""

    /**
     * The when branches use the app's own codes, some of them not standard ISO codes ("cns",
     * "cnt", "gr", "po"). These must match what UserPrefs.getLanguage stores, or the subtitle
     * comes out empty.
     */
    private fun resolveTopicName(topic: Topic): String {
        return when (languageCode) {
            "ru" -> topic.russianName
            "en" -> topic.englishName
            "ja" -> topic.japaneseName
            "ko" -> topic.koreanName
            "cns" -> topic.chineseSimplifiedName
            "cnt" -> topic.chineseTraditionalName
            "de" -> topic.germanName
            "es" -> topic.spanishName
            "vi" -> topic.vietnameseName
            "pt" -> topic.portugueseName
            "nb" -> topic.norwegianName
            "uk" -> topic.ukrainianName
            "fr" -> topic.frenchAltName
            "gr" -> topic.greekName
            "it" -> topic.italianName
            "po" -> topic.polishName
            "cs" -> topic.czechName
            "nl" -> topic.dutchName
            "fi" -> topic.finnishName
            "da" -> topic.danishName
            "sv" -> topic.swedishName
            "id" -> topic.indonesianName
            "ms" -> topic.malayName
            "tr" -> topic.turkishName
            "ro" -> topic.romanianName
            "hi" -> topic.hindiName
            "th" -> topic.thaiName
            "ar" -> topic.arabicName
            "he" -> topic.hebrewName
            "bn" -> topic.bengaliName
            "hu" -> topic.hungarianName
            else -> ""
        }
    }

    private fun exitForm() {
        finish()
    }

    /**
     * Insertion order is display order: the three games first, then the topics from id 10 down,
     * with id 1 placed before id 2. The first color, with alpha 40, is a light variant. The
     * adapter tints with the second.
     */
    private fun loadLessons() {
        lessons = arrayListOf()

        lessons!!.add(CuteLesson(11, Topic.PairOfPictures, "Small Game: Pair of Pictures", "pairofpictures", Color.argb(40,95,171,203), Color.rgb(199,48,44)))
        lessons!!.add(CuteLesson(12, Topic.PluralNouns, "Small Game: Plural Nouns", "plural_nouns", Color.argb(40,120,90,200), Color.rgb(120,90,200)))
        lessons!!.add(CuteLesson(13, Topic.CompoundWords, "Small Game: Compound Words", "compound_words", Color.argb(40,40,160,140), Color.rgb(40,160,140)))

        lessons!!.add(CuteLesson(10, Topic.PrepositionsOfPlace, "Prepositions of Place", "prep_in", Color.argb(40,90,120,200), Color.rgb(90,120,200)))
        lessons!!.add(CuteLesson(9, Topic.FairyTales,  "Fairy Tales",   "dragon",       Color.argb(40,95, 171,203), Color.rgb(95, 171,203)))
        lessons!!.add(CuteLesson(8, Topic.SolarSystem,  "Solar System",   "jupiter",      Color.argb(40,181,98, 93 ), Color.rgb(181,98, 93 )))
        lessons!!.add(CuteLesson(7, Topic.AncientGreece,  "Ancient Greece",   "spartan",      Color.argb(40,144, 177,153), Color.rgb(144, 177,153)))
        lessons!!.add(CuteLesson(6, Topic.AncientEgypt,  "Ancient Egypt",   "tutankhamen",  Color.argb(40,187,159,58 ), Color.rgb(187,159,58 )))
        lessons!!.add(CuteLesson(5, Topic.DailyRoutines, "Daily Routines",  "brushyourteeth",   Color.argb(40,221,108,220), Color.rgb(221,108,220)))
        lessons!!.add(CuteLesson(4, Topic.Landmarks,      "Famous Landmarks",    "colosseum",    Color.argb(40,54, 199,119), Color.rgb(54, 199,119)))
        lessons!!.add(CuteLesson(3, Topic.PartsOfHorse,    "Parts of Horse",     "horse",        Color.argb(40,195,115,48 ), Color.rgb(195,115,48 )))
        lessons!!.add(CuteLesson(1, Topic.HealthyBreakfast,        "Healthy Breakfast",      "omelette",     Color.argb(40,195,169,64), Color.rgb(195,169,64 )))
        lessons!!.add(CuteLesson(2, Topic.SummerTime,     "Summer Time",        "summertime",   Color.argb(40,43,152,195), Color.rgb(43,152,195 )))
    }

    /**
     * The AdView is created in code and added to adContainer. Its listener shows it when an ad
     * loads and sets it GONE on failure, so no empty space remains. The size comes from
     * Celebrations.getAdSize and is set before loadAd.
     */
    private fun loadAdBanner() {
        try {
            val adContainerView = findViewById<LinearLayout>(DimenIds.adContainer)
            adView = AdView(this)
            adView!!.adUnitId = "ca-app-pub-0000000000000000/0000000000"
            adView!!.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
            }
            adView!!.visibility = View.VISIBLE
            adContainerView.addView(adView)

            val adRequest = AdRequest.Builder().build()
            adView!!.setAdSize(Celebrations.getAdSize(this))
            adView!!.loadAd(adRequest)

        } catch (e: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (e: Exception) {
            adView?.visibility = View.GONE
        }
    }

    /**
     * Needs loadLessons to have run first and listView to be assigned, since both are dereferenced
     * with !!. onCreate keeps that order.
     */
    private fun setupLessonList() {
        try {
            lessonAdapter = LessonAdapter(this, LayoutIds.cuteLessonItem, lessons!!)
            listView!!.adapter = lessonAdapter
        } catch (e: Exception) {
        }
    }

    /**
     * Queries the cache with the same arguments as onCreate. notifyDataSetChanged makes the
     * ListView call getView again, so the bars pick up the new map. A null cache sets progressMap
     * to null.
     */
    private fun refreshProgress() {
        try {
            val database = Celebrations.getCache()
            progressMap = database?.getTopicProgress(this, 1)
            lessonAdapter?.notifyDataSetChanged()
        }
        catch (e: Exception) {
        }
    }

    /**
     * Ids 1 to 10 open TopicActionsForm with a "Topic" extra equal to the enum name of that
     * lesson's topic. Ids 11 to 13 open their game screens with no extras. Any other id does
     * nothing.
     */
    private fun openSelectedLesson() {
        var intent: Intent
        if (selectedLesson != null) {
            when (selectedLesson!!.id) {
                1 -> { intent = Intent(this, TopicActionsForm::class.java); intent.putExtra("Topic", "HealthyBreakfast"); startActivity(intent) }
                2 -> { intent = Intent(this, TopicActionsForm::class.java); intent.putExtra("Topic", "SummerTime"); startActivity(intent) }
                3 -> { intent = Intent(this, TopicActionsForm::class.java); intent.putExtra("Topic", "PartsOfHorse"); startActivity(intent) }
                4 -> { intent = Intent(this, TopicActionsForm::class.java); intent.putExtra("Topic", "Landmarks"); startActivity(intent) }
                5 -> { intent = Intent(this, TopicActionsForm::class.java); intent.putExtra("Topic", "DailyRoutines"); startActivity(intent) }
                6 -> { intent = Intent(this, TopicActionsForm::class.java); intent.putExtra("Topic", "AncientEgypt"); startActivity(intent) }
                7 -> { intent = Intent(this, TopicActionsForm::class.java); intent.putExtra("Topic", "AncientGreece"); startActivity(intent) }
                8 -> { intent = Intent(this, TopicActionsForm::class.java); intent.putExtra("Topic", "SolarSystem"); startActivity(intent) }
                9 -> { intent = Intent(this, TopicActionsForm::class.java); intent.putExtra("Topic", "FairyTales"); startActivity(intent) }
                10 -> { intent = Intent(this, TopicActionsForm::class.java); intent.putExtra("Topic", "PrepositionsOfPlace"); startActivity(intent) }
                11 -> { startActivity(Intent(this, MatrixGameForm::class.java)) }
                12 -> { startActivity(Intent(this, PluralNounsForm::class.java)) }
                13 -> { startActivity(Intent(this, CompoundWordForm::class.java)) }
                else -> {
                }
            }
        }
    }

    /**
     * Shows the score from UserPrefs as the coin count. It is called from onCreate and again from
     * onResume, so coins earned in a lesson appear on return.
     */
    private fun showCoinCount() {
        val tv = findViewById<TextView>(DimenIds.coinCountText)
        tv.text = UserPrefs.getScore(this).toString()
    }

    override fun onBackPressed() {
        exitForm()
    }

    /**
     * The back button and its surrounding layout both close the screen, the same as the system
     * back press.
     */
    override fun onClick(v: View) {
        when (v.id) {
            DimenIds.backButton -> { exitForm() }
            DimenIds.backLayout -> { exitForm() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityCuteLessons)

        // Runs before getCache here and before getAdSize in loadAdBanner, both of which go through
        // Celebrations.
        Celebrations.init(this)
        progressMap = Celebrations.getCache()?.getTopicProgress(this, 1)
        languageCode = UserPrefs.getLanguage(this)
        findViewById<TextView>(DimenIds.headerText).typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        val coinsView = findViewById<View>(DimenIds.coinCountText)
        (coinsView as? TextView)?.typeface = typeface
        findViewById<ImageButton>(DimenIds.backButton).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.backLayout).setOnClickListener(this)
        // The click listener reads listView only when a row is tapped. By then apply has returned
        // and the field is assigned.
        listView = findViewById<ListView>(DimenIds.lessonList).apply {
            onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                selectedLesson = listView!!.getItemAtPosition(position) as CuteLesson
                openSelectedLesson()
            }
        }
        loadLessons()
        setupLessonList()
        showCoinCount()

        val uInfo = UserPrefs.getHideAds(this)
        // A value of 0 shows ads. Any other value skips the banner, so adView stays null and
        // adView?.resume() in onResume does nothing.
        if (uInfo == 0) {
            loadAdBanner()
        }
    }

    /**
     * Runs again when the user returns from a lesson or game, so the coin count and progress bars
     * reflect what happened there.
     */
    public override fun onResume() {
        super.onResume()
        try {
            showCoinCount()
            adView?.resume()
            refreshProgress()
        }
        catch (e: Exception) {
        }
    }

}
