/*
 * Shows a grid of vocabulary topics, either the full sorted list or the cached bookmarks depending
 * on the boolean "bookmarked" intent extra, with each cell giving the German name, an optional
 * translation in the user's language, an asset image and a progress bar. onCreate reads the
 * language and sizes, then setupGrid loads the list and populateGrid wraps it in a TopicAdapter.
 * The search field, revealed by the search button, rebuilds the adapter with a filtered list on
 * every edit. Tapping a cell plays that topic's audio on a fresh MediaPlayer and opens
 * TopicActionsForm. onResume refreshes the score and the progress map that the adapter reads when
 * it binds each cell, and onDestroy releases the player.
 */
package com.ixtebex.germanforkid

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.vocab.Celebrations
import app.vocab.Dimensions
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.layout as LayoutIds
import app.vocab.TopicView
import app.vocab.UserPrefs
import com.ixtebex.germanforkid.R.id as ViewIds
import com.ixtebex.germanforkid.funnyui.CuteLessonsForm
import com.ixtebex.germanforkid.funnyui.TopicActionsForm
import java.util.Locale
import kotlin.math.ceil

class FunController : AppCompatActivity(), View.OnClickListener {

    /**
     * Null until setupGrid runs; this is the unfiltered source list for both the grid and the
     * search.
     */
    private var topics: ArrayList<TopicView>? = null
    private var selectedTopic: TopicView? = null
    private var gridView: GridView? = null

    private var adapter: TopicAdapter? = null
    /**
     * Keyed by lowercase topic name; each value's width is used as the bar maximum and its height
     * as the current progress.
     */
    private var progressByTopic: HashMap<String, Dimensions>? = null
    private lateinit var textSearch: EditText
    private lateinit var btnSearch: ImageButton
    private lateinit var customFont: Typeface
    private var bookmarked = false
    private lateinit var player: MediaPlayer
    private var thumbSize = 100
    private var language = ""
    /**
     * Label height in dp; it is 60 for German and 80 otherwise, and it is read each time a cell is
     * bound.
     */
    private var labelHeight = 80
    /**
     * Image area height in dp, converted to pixels through Celebrations.intToDpPx when a cell is
     * bound.
     */
    private var imageHeight = 220

    private lateinit var txtMore: TextView
    private lateinit var txtTopics: TextView

    /**
     * The keys and defaults are parallel lists, so index 0 is the title, 1 is the "more" label and
     * 2 is the search hint; reordering one list without the other mislabels the views.
     */
    private fun applyLabels() {
        val keys = arrayListOf("title", "more", "search_hint")
        val defs = arrayListOf("Topics", "More", "Search topics")
        val labels = Celebrations.lookupValues(this, "localization/topics.txt", language, keys, defs)
        txtTopics.text = labels!![0]
        txtMore.text = labels[1]
        textSearch.hint = labels[2]
    }

    /**
     * Matches case-insensitively by substring on the topic key, so "ani" keeps a key such as
     * "Animals"; an empty filter returns the source list itself rather than a copy.
     */
    private fun filterTopics(filter: String): ArrayList<TopicView>? {
        return if (filter.isEmpty()) topics
        else {
            topics!!.filterTo(ArrayList()) {
                it.key.lowercase(Locale.getDefault()).contains(filter.lowercase(Locale.getDefault()))
            }
        }
    }

    /**
     * Picks the topic's name field for the current language code; an unlisted code yields an empty
     * string, so the translation line shows blank.
     */
    private fun localizedName(topic: TopicView): String {
        return when (language) {
            "en" -> topic.topic.englishName
            "de" -> topic.topic.germanName
            "fr" -> topic.topic.frenchAltName
            "ar" -> topic.topic.arabicName
            "bn" -> topic.topic.bengaliName
            "es" -> topic.topic.spanishName
            "gr" -> topic.topic.greekName
            "fi" -> topic.topic.finnishName
            "he" -> topic.topic.hebrewName
            "hi" -> topic.topic.hindiName
            "it" -> topic.topic.italianName
            "sv" -> topic.topic.swedishName
            "id" -> topic.topic.indonesianName
            "hu" -> topic.topic.hungarianName
            "ko" -> topic.topic.koreanName
            "ms" -> topic.topic.malayName
            "cns" -> topic.topic.chineseSimplifiedName
            "cnt" -> topic.topic.chineseTraditionalName
            "po" -> topic.topic.polishName
            "pt" -> topic.topic.portugueseName
            "ru" -> topic.topic.russianName
            "th" -> topic.topic.thaiName
            "tr" -> topic.topic.turkishName
            "uk" -> topic.topic.ukrainianName
            "vi" -> topic.topic.vietnameseName
            "cs" -> topic.topic.czechName
            "da" -> topic.topic.danishName
            "ja" -> topic.topic.japaneseName
            "nb" -> topic.topic.norwegianName
            "nl" -> topic.topic.dutchName
            "ro" -> topic.topic.romanianName
            else -> ""
        }
    }

    private fun setupGrid() {
        // If the cache is null in bookmark mode, topics stays null, populateGrid's exception is
        // swallowed and the grid gets no adapter.
        topics = when (bookmarked) {
            false -> Celebrations.getSortedTopics()
            true -> Celebrations.getCache()?.bookmarkedTopics
        }
        customFont = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)!!
        progressByTopic = Celebrations.getCache()?.getTopicProgress(this, 0)
        gridView = findViewById<View>(ViewIds.gridTopics) as? GridView
        // Shows the whole list first; filtering starts only once the search text changes.
        populateGrid(false, "")
        gridView!!.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                selectedTopic = adapter!!.getItem(position)
                openTopic()
            }
    }

    /**
     * Builds a new adapter on every call instead of filtering the existing one; any exception,
     * such as a null list, is dropped and leaves the previous adapter in place.
     */
    private fun populateGrid(filter: Boolean, textFilter: String) {
        try {
            adapter = if (filter)
                TopicAdapter(this, LayoutIds.topicItem, filterTopics(textFilter)!!)
            else
                TopicAdapter(this, LayoutIds.topicItem, topics!!)
            gridView!!.adapter = adapter
        } catch (ignored: Exception) {
        }
    }

    /**
     * The adapter reads progressByTopic at bind time, so replacing the map and then notifying
     * redraws every bar with fresh values.
     */
    private fun reloadProgress() {
        try {
            progressByTopic = Celebrations.getCache()?.getTopicProgress(this, 0)
            adapter?.notifyDataSetChanged()
        } catch (ignored: Exception) {
        }
    }

    private fun openTopic() {
        // Each opened topic gets a new player; the previous one is released first.
        if (::player.isInitialized) {
            player.release()
        }
        player = MediaPlayer()
        val topic = selectedTopic!!
        // Playback is keyed by the topic's subtitle, while the next screen receives the topic
        // name.
        Celebrations.playAudio(
            this,
            topic.subtitle,
            player
        )
        val intent = Intent(this, TopicActionsForm::class.java)
        intent.putExtra("Topic", topic.topic.name)
        startActivity(intent)
    }

    /**
     * Converts dp to pixels, rounding up; for example, 120 dp at density 1.33125 gives 159.75,
     * which becomes 160.
     */
    fun dpToPx(dp: Double): Int {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return ceil(dp * displayMetrics.density).toInt()
    }

    override fun onClick(v: View) {
        when (v.id) {
            ViewIds.btnBack, ViewIds.backLayout -> finish()
            ViewIds.moreLayout, ViewIds.txtMore -> startActivity(Intent(this, CuteLessonsForm::class.java))
            ViewIds.btnSearch -> {
                textSearch.visibility = View.VISIBLE
                this.findViewById<View>(ViewIds.txtTopics).visibility = View.INVISIBLE
                // Tag 0: search field not opened yet; tag 1: opened, a further click clears the text
                if (btnSearch.tag == 0) {
                    btnSearch.tag = 1
                    btnSearch.setBackgroundResource(DrawableIds.clearButton)
                    textSearch.requestFocus()
                } else if (btnSearch.tag == 1) {
                    // Only clears non-blank text; setText("") fires afterTextChanged, which
                    // rebuilds the grid with an empty filter and so shows the full list again.
                    if (!textSearch.text.toString().trim().equals("", true)) {
                        textSearch.setText("")
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.topicsScreen)
        Celebrations.init(this)
        // The language and labelHeight must be set before setupGrid creates the adapter that uses
        // them.
        language = UserPrefs.getLanguage(this)
        if (language == "de") {
            labelHeight = 60
        }
        thumbSize = dpToPx(120.0)
        // The launching intent must carry an extras bundle, or this line throws; a bundle without
        // the key gives false, which shows all topics.
        bookmarked = intent.extras!!.getBoolean("bookmarked")
        setupGrid()
        txtTopics = this.findViewById(ViewIds.txtTopics)
        txtMore = this.findViewById(ViewIds.txtMore)
        (this.findViewById<View>(ViewIds.txtScore) as? TextView)?.typeface =
            FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        txtMore.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        txtTopics.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        this.findViewById<View>(ViewIds.moreLayout).setOnClickListener(this)
        this.findViewById<View>(ViewIds.txtMore).setOnClickListener(this)
        this.findViewById<View>(ViewIds.btnBack).setOnClickListener(this)
        (this.findViewById<View>(ViewIds.backLayout) as RelativeLayout).setOnClickListener(this)
        btnSearch = this.findViewById<View>(ViewIds.btnSearch) as ImageButton
        btnSearch.setOnClickListener(this)
        // Starts the search toggle in its "not opened" state that onClick checks.
        btnSearch.tag = 0
        textSearch = this.findViewById<View>(ViewIds.textSearch) as EditText
        textSearch.setOnClickListener(this)
        // Hidden until the search button is pressed.
        textSearch.visibility = View.INVISIBLE
        textSearch.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                // Every keystroke replaces the adapter with a newly filtered one.
                populateGrid(true, s.toString())
            }
        })
        applyLabels()
    }

    /**
     * Binds TopicView items to recycled cell views, reading the activity's customFont, language,
     * label sizes and progress map on each bind.
     */
    private inner class TopicAdapter(
        context: Context,
        private val layoutResourceId: Int, private val items: ArrayList<TopicView>
    ) : ArrayAdapter<TopicView?>(context, layoutResourceId, items) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            // A new view is inflated and its children are cached in a ViewHolder stored as the
            // tag, while a recycled view reuses that holder.
            val v = if (convertView == null) {
                val inflater = (context as Activity).layoutInflater
                val view = inflater.inflate(layoutResourceId, parent, false)
                holder = ViewHolder()
                holder.titleView = view.findViewById(ViewIds.txtTitle)
                holder.imageView = view.findViewById(ViewIds.imgTopic)
                holder.translationView = view.findViewById(ViewIds.txtTranslation)
                holder.labelLayout = view.findViewById<View>(ViewIds.labelLayout) as RelativeLayout
                holder.imageLayout = view.findViewById<View>(ViewIds.imageLayout) as RelativeLayout

                holder.imageView!!.maxHeight = 120
                holder.imageView!!.maxWidth = 120
                view.tag = holder
                view
            } else {
                holder = convertView.tag as ViewHolder
                convertView
            }
            val topic = items[position]

            // The title always shows the German name, whatever the chosen language.
            holder.titleView!!.typeface = customFont
            holder.titleView!!.text = topic.topic.germanName
            holder.translationView!!.text = localizedName(topic)
            holder.labelLayout?.layoutParams?.height =
                Celebrations.intToDpPx(this@FunController, labelHeight)
            holder.imageLayout?.layoutParams?.height =
                Celebrations.intToDpPx(this@FunController, imageHeight)
            // Auto-sizes the title between 8 and 20 in steps of 1, using unit 2, which is
            // TypedValue.COMPLEX_UNIT_SP.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                holder.titleView!!,
                8, 20, 1, 2
            )
            // The translation is hidden and the title gets the full label height by default; both
            // are set on every bind so a recycled view does not keep earlier settings.
            holder.translationView!!.visibility = View.GONE
            holder.titleView!!.layoutParams?.height =
                Celebrations.intToDpPx(this@FunController, labelHeight)

            // For any language but German, the translation is shown and the title shrinks to 40 dp
            // to make room for it.
            if (language != "de") {
                holder.translationView!!.visibility = View.VISIBLE
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    holder.translationView!!,
                    8, 17, 1, 2
                )
                holder.titleView!!.layoutParams?.height =
                    Celebrations.intToDpPx(this@FunController, 40)
            }

            // A topic missing from the map throws here, the exception is ignored and the bar is
            // left as it was.
            try {
                val percent = v.findViewById<View>(ViewIds.progressTopic) as ProgressBar
                percent.max =
                    progressByTopic!![topic.topic.name.lowercase()]!!.width
                percent.progress =
                    progressByTopic!![topic.topic.name.lowercase()]!!.height
            } catch (ignore: Exception) {
            }

            // Loads assets/images/vocab/<title>.png, shows the placeholder while it loads or if it
            // fails, and resizes the image to 220 by 220.
            Glide.with(this@FunController)
                .load(
                    Uri.parse("file:///android_asset/images/vocab/" + topic.title + ".png")
                )
                .apply(
                    RequestOptions().placeholder(DrawableIds.imagePlaceholder)
                        .error(DrawableIds.imagePlaceholder).override(220, 220)
                )
                .into(holder.imageView!!)
            return v
        }
    }

    /**
     * Caches a cell's child views so a recycled cell skips repeated findViewById calls.
     */
    class ViewHolder {
        var titleView: TextView? = null
        var imageView: ImageView? = null
        var translationView: TextView? = null
        var labelLayout: RelativeLayout? = null
        var imageLayout: RelativeLayout? = null
    }

    /**
     * Runs again after returning from a topic, so the score and the progress bars reflect any
     * study done there; any failure is ignored.
     */
    public override fun onResume() {
        super.onResume()
        try {
            this.findViewById<TextView>(ViewIds.txtScore).text = UserPrefs.getScore(this).toString()
            reloadProgress()
        } catch (ignored: Exception) {
        }
    }

    override fun onStart() {
        super.onStart()
        // The flag is in the companion object, so all instances share it; it is true between
        // onStart and onStop.
        started = true
    }

    override fun onStop() {
        super.onStop()
        started = false
    }

    override fun onDestroy() {
        // The player exists only once a topic has been opened, hence the initialization check.
        if (::player.isInitialized) {
            player.release()
        }
        super.onDestroy()
    }

    companion object {
        private var started = false
    }
}
