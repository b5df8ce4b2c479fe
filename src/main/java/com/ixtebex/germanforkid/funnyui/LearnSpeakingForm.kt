/*
 * Shows a list of speaking topics, two per row, read from a pipe-separated asset file, and opens
 * the phrase screen for the topic that is tapped. onCreate drives it in order: loadTopics reads
 * the asset through readSpeakingFile into SpeakingItem records, pairs consecutive items into
 * SpeakingTopic rows, and setupTopicList hands that list to TopicAdapter. Each row's two panels
 * carry the row's SpeakingTopic in their tag, and the shared left and right click listeners read
 * that tag to choose which ID and title go into the Intent. The score comes from UserPrefs, and an
 * ad banner is added only when UserPrefs reports hide-ads as 0.
 */
package com.ixtebex.germanforkid.funnyui

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.id as DimenIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.layout as LayoutIds
import app.vocab.UserPrefs
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

class LearnSpeakingForm : AppCompatActivity(), View.OnClickListener {

    /**
     * Holds the six views of one row so that a recycled row view skips findViewById; it is stored
     * in the row view's tag.
     */
    private class TopicViewHolder {
        lateinit var leftPanel: RelativeLayout
        lateinit var leftTitle: TextView
        lateinit var leftSubtitle: TextView
        lateinit var rightPanel: RelativeLayout
        lateinit var rightTitle: TextView
        lateinit var rightSubtitle: TextView
    }

    /**
     * Binds each SpeakingTopic to one row with a left and a right panel, reaching the activity's
     * typefaces and listeners through the companion accessors.
     */
    private inner class TopicAdapter(
        context: Context,
        resource: Int,
        private val items: ArrayList<SpeakingTopic>
    ) : ArrayAdapter<SpeakingTopic>(context, resource, items) {

        /**
         * Inflates a row and builds its holder only when the list offers no view to reuse;
         * otherwise it takes the holder from the view's tag. Every field is then rebound, because
         * a recycled view still holds the previous row's texts, tags and visibility.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: TopicViewHolder?

            if (convertView == null) {
                val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = layoutInflater.inflate(LayoutIds.speakingTopicRow, null)

                holder = TopicViewHolder().apply {
                    leftTitle = view.findViewById(DimenIds.txtLeftTitle)
                    leftSubtitle = view.findViewById(DimenIds.txtLeftSubtitle)
                    rightTitle = view.findViewById(DimenIds.txtRightTitle)
                    rightSubtitle = view.findViewById(DimenIds.txtRightSubtitle)
                    leftPanel = view.findViewById(DimenIds.relLeftPanel)
                    // Listeners are set once per new row view and need no position, since they
                    // read the topic from the clicked panel's tag, which is reset on every bind.
                    leftPanel.setOnClickListener(LearnSpeakingForm.getLeftClickListener(this@LearnSpeakingForm))
                    rightPanel = view.findViewById(DimenIds.relRightPanel)
                    rightPanel.setOnClickListener(LearnSpeakingForm.getRightClickListener(this@LearnSpeakingForm))
                }
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as TopicViewHolder?
            }

            val topic = items[position]
            // Both panels carry the whole pair, and the listener decides whether to use the left
            // or the right fields.
            holder?.leftPanel?.tag = topic
            holder?.rightPanel?.tag = topic

            holder?.leftTitle?.text = topic.leftFoTitle
            holder?.leftTitle?.typeface = LearnSpeakingForm.getBoldTypeface(this@LearnSpeakingForm)
            holder?.leftSubtitle?.text = topic.leftEnTitle
            holder?.leftSubtitle?.typeface = LearnSpeakingForm.getRegularTypeface(this@LearnSpeakingForm)

            holder?.rightTitle?.text = topic.rightFoTitle
            holder?.rightTitle?.typeface = LearnSpeakingForm.getBoldTypeface(this@LearnSpeakingForm)
            holder?.rightSubtitle?.text = topic.rightEnTitle
            holder?.rightSubtitle?.typeface = LearnSpeakingForm.getRegularTypeface(this@LearnSpeakingForm)

            // Visibility is reset to VISIBLE first so that a recycled view from a half-filled row
            // does not stay hidden. An empty rightID marks the last row when the item count is
            // odd: 5 items give 3 rows, and the third hides its right panel. INVISIBLE keeps the
            // left panel where it is.
            holder?.rightPanel?.visibility = View.VISIBLE
            if (topic.rightID == "") {
                holder?.rightPanel?.visibility = View.INVISIBLE
            }

            return view
        }
    }

    private lateinit var topics: ArrayList<SpeakingTopic>
    private var adapter: TopicAdapter? = null
    private lateinit var adView: AdView

    /**
     * Accessors that the inner adapter and the ad listener use to reach private members of a given
     * activity instance.
     */
    companion object {
        fun getBoldTypeface(that: LearnSpeakingForm): Typeface = that.boldTypeface
        fun getRegularTypeface(that: LearnSpeakingForm): Typeface = that.regularTypeface
        fun getAdView(that: LearnSpeakingForm): AdView = that.adView
        fun getLeftClickListener(that: LearnSpeakingForm): View.OnClickListener = that.leftClickListener
        fun getRightClickListener(that: LearnSpeakingForm): View.OnClickListener = that.rightClickListener
    }

    /**
     * These load on first use, once the activity has its context: during construction it has none.
     */
    private val boldTypeface: Typeface by lazy { FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this) }
    private val regularTypeface: Typeface by lazy { FontLoader.loadTypeface("fonts/Dosis-Regular.ttf", this) }
    private lateinit var topicList: ListView

    /**
     * Opens the phrase screen for the left topic of the tapped row, passing its ID as topic_id and
     * its English title as title.
     */
    private val leftClickListener = View.OnClickListener {
        val topic = it.tag as SpeakingTopic
        val intent = Intent(this, LearnSpeakingPhrasesForm::class.java).apply {
            putExtra("topic_id", topic.leftID)
            putExtra("title", topic.leftEnTitle)
        }
        startActivity(intent)
    }

    /**
     * Same as the left listener but uses the row's right fields; invisible panels take no clicks,
     * so this runs only when rightID is not empty.
     */
    private val rightClickListener = View.OnClickListener {
        val topic = it.tag as SpeakingTopic
        val intent = Intent(this, LearnSpeakingPhrasesForm::class.java).apply {
            putExtra("topic_id", topic.rightID)
            putExtra("title", topic.rightEnTitle)
        }
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityLearnSpeaking)

        findViewById<TextView>(DimenIds.txtTitle).typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        (findViewById<View>(DimenIds.txtPoints) as? TextView)?.typeface = boldTypeface

        findViewById<ImageButton>(DimenIds.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.backLayout).setOnClickListener(this)

        topicList = findViewById(DimenIds.listTopics)

        // Order matters here: topics is lateinit and must be filled by loadTopics before
        // setupTopicList passes it to the adapter.
        loadTopics()
        setupTopicList()
        showPointCount()

        // When hide-ads is not 0, adView is never assigned, and nothing here reads it.
        if (UserPrefs.getHideAds(this) == 0) {
            setupAdBanner()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * The back key and both back controls all end the activity through closeForm.
     */
    override fun onBackPressed() {
        closeForm()
    }

    override fun onClick(view: View) {
        when (view.id) {
            DimenIds.btnBack, DimenIds.backLayout -> closeForm()
        }
    }

    private fun closeForm() {
        finish()
    }

    // Pairs the loaded items two by two into left/right topics.
    private fun loadTopics() {
        val loadedItems = readSpeakingFile(this, "speaking.txt")!!

        topics = arrayListOf()
        // The current pair starts empty, and an empty leftID means the next item fills the left
        // side.
        var topic = SpeakingTopic("", "", "", "", "", "", "", "")

        // Items A, B, C give this result: A fills left; B fills right, the pair is added and a
        // fresh topic begins; C fills left and, being the last item, is added with its right side
        // still empty.
        for (i in loadedItems.indices) {
            val speakingItem = loadedItems[i]
            // An item whose topicID is empty leaves leftID empty, so the next item overwrites that
            // left side.
            if (topic.leftID == "") {
                topic.leftID = speakingItem.topicID
                topic.leftEnTitle = speakingItem.en_title
                topic.leftFoTitle = speakingItem.fo_title
                topic.leftColor = speakingItem.colorCode
                // Without this check a final unpaired item would be dropped, since pairs are
                // otherwise added only once their right side is filled.
                if (i == loadedItems.size - 1) {
                    topics.add(topic)
                }
            } else {
                topic.rightID = speakingItem.topicID
                topic.rightEnTitle = speakingItem.en_title
                topic.rightFoTitle = speakingItem.fo_title
                topic.rightColor = speakingItem.colorCode
                topics.add(topic)
                topic = SpeakingTopic("", "", "", "", "", "", "", "")
            }
        }
    }

    /**
     * Builds the banner in code and adds it to adLayout, and its listener shows it on load or
     * hides it on failure. NoClassDefFoundError is caught on its own because it is an Error, not
     * an Exception.
     */
    private fun setupAdBanner() {
        try {
            val layout = findViewById<LinearLayout>(DimenIds.adLayout)

            adView = AdView(this)
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
            adView.adListener = object: AdListener() {
                override fun onAdLoaded() {
                    LearnSpeakingForm.getAdView(this@LearnSpeakingForm).visibility = View.VISIBLE
                }
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    LearnSpeakingForm.getAdView(this@LearnSpeakingForm).visibility = View.GONE
                }
            }
            adView.visibility = View.VISIBLE
            layout.addView(adView)
            val adRequest = AdRequest.Builder().build()
            // The ad size must be set before loadAd, and Celebrations.getAdSize supplies it.
            adView.adSize = Celebrations.getAdSize(this)
            adView.loadAd(adRequest)
        } catch (noClassDefFoundError: NoClassDefFoundError) {
            // The failure may happen before adView is assigned, and reading an unset lateinit
            // throws, hence the isInitialized check.
            if (::adView.isInitialized)
                adView.visibility = View.GONE
        } catch (exception: Exception) {
            if (::adView.isInitialized)
                adView.visibility = View.GONE
        }
    }

    /**
     * Any exception while creating or attaching the adapter is swallowed, which leaves the list
     * without an adapter.
     */
    private fun setupTopicList() {
        try {
            adapter = TopicAdapter(this, LayoutIds.speakingTopicRow, topics)
            topicList.adapter = adapter
        } catch (exception: Exception) {
        }
    }

    /**
     * Parses each kept line as enTitle|foTitle|topicID|colorCode, so "A|B|t1|c1" becomes
     * SpeakingItem("A", "B", "t1", "c1"). It returns null if anything throws, including a line
     * with fewer than four fields, where dataFields[3] is out of bounds; items parsed before that
     * point are discarded.
     */
    private fun readSpeakingFile(context: Context, fileName: String): ArrayList<SpeakingItem>? {
        var resultArrayList: ArrayList<SpeakingItem>?

        try {
            resultArrayList = arrayListOf()

            val assetManager = context.assets
            val inputStream: InputStream = assetManager.open(fileName)
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))

            var line = bufferedReader.readLine()
            while (line != null) { // Read all lines of data from the file.
                // Skips lines whose trimmed text starts with // and lines that are empty or only
                // whitespace; fields past the fourth are ignored.
                if (!line.trim().startsWith("//") && (line.trim().length > 0)) {
                    val dataFields = line.split('|')

                    val topicId = dataFields[2].trim()
                    val enTitle = dataFields[0].trim()
                    val foTitle = dataFields[1].trim()
                    val colorCode = dataFields[3].trim()

                    resultArrayList.add(SpeakingItem(enTitle, foTitle, topicId, colorCode))
                }
                line = bufferedReader.readLine()
            }

            bufferedReader.close()
            inputStream.close()
        } catch (exception: Exception) {
            resultArrayList = null
        }
        return resultArrayList
    }

    /**
     * Called only from onCreate, so the shown score is set once per creation of this screen.
     */
    private fun showPointCount() {
        findViewById<TextView>(DimenIds.txtPoints).text = UserPrefs.getScore(this).toString()
    }

    /**
     * One parsed line of the asset file.
     */
    class SpeakingItem(
        val en_title: String,
        val fo_title: String,
        val topicID: String,
        val colorCode: String
    )

    /**
     * One list row holding a left and a right topic; the fields are var so loadTopics can fill
     * them in place, and empty strings mean that side is unset.
     */
    class SpeakingTopic(
        var leftEnTitle: String,
        var leftFoTitle: String,
        var leftID: String,
        var leftColor: String,
        var rightEnTitle: String,
        var rightFoTitle: String,
        var rightID: String,
        var rightColor: String
    )
}
