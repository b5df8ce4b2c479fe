/*
 * Shows speaking topics read from the speaking.txt asset as a list of two-topic rows, with a
 * searchable all-topics tab and a favorites tab inside a ViewFlipper. onCreate finds the views and
 * wires them, parses the asset through readTopicsFile and readFavoriteTopics, and pairs
 * consecutive entries into SpeakingTopic rows. SpeakingTopicAdapter binds those rows, and its
 * shared listeners find each row's data through the view tags set in getView. Tapping a topic
 * plays its MP3 from assets and opens SpeakingPhrasesForm, while the two check buttons of a row
 * add or remove the first or second topic id in the SPEAKING_TOPICS set of the progress store.
 * That same set decides which entries the favorites tab lists. Switching tabs reloads the lists
 * from storage, each change in the search box rebuilds the all-topics adapter, and a banner ad is
 * loaded unless the user preference hides ads.
 */
package com.ixtebex.germanforkid.funnyui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat
import app.language.Topic as TopicEntry
import app.language.LocalizedStrings as TopicTranslations
import app.vocab.Celebrations
import app.vocab.ProgressDatabase as DataCache
import com.ixtebex.germanforkid.R.id as DimenIds
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import com.ixtebex.germanforkid.R.layout as LayoutIds
import app.vocab.UserPrefs
import app.vocab.UserVarType
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale

/**
 * Screen holding both topic lists; it is its own click listener for the back button and the two
 * tab buttons, which onCreate registers.
 */
class SpeakingTopicsForm : AppCompatActivity(),
    View.OnClickListener {

    // One list row holds two topics side by side.
    private class SpeakingTopic {
        /**
         * An empty string means the row has no second topic; getView then hides the second half of
         * the row.
         */
        var secondaryTopicId: String = ""
        var secondaryTitle: String = ""
        var secondaryAudioName: String? = null
        var secondaryData: TopicTranslations? = null
        /**
         * Stays empty until the pairing loop fills the first slot, and the loaders test for that
         * empty value to decide which slot the next entry goes into.
         */
        var topicId: String = ""
        var title: String = ""
        var audioName: String? = null
        var primaryData: TopicTranslations? = null
        /**
         * True when topicId is in the stored SPEAKING_TOPICS set; toggleLearned flips it and
         * writes topicId.
         */
        var isLearned: Boolean = false
        /**
         * True when secondaryTopicId is in the same stored set; toggleFavorite flips it and writes
         * secondaryTopicId.
         */
        var isFavorite: Boolean = false
    }

    /**
     * Caches the views of one inflated row and is kept as that row's tag, so getView can reuse a
     * recycled row without looking its children up again.
     */
    private class ContentViewHolder {
        var titleView: TextView? = null
        var topicLayout: RelativeLayout? = null
        var subtitleView: TextView? = null
        var translationOne: TextView? = null
        var translationTwo: TextView? = null
        var favoriteLayout: RelativeLayout? = null
        var learnedButton: ImageButton? = null
        var favoriteButton: ImageButton? = null
    }

    private lateinit var lstList: ListView
    private lateinit var lstFavorites: ListView
    /**
     * Replaced by showList on every search change, so it may hold a filtered copy instead of
     * allTopics.
     */
    private var adapter: SpeakingTopicAdapter? = null
    private var adapterFavorites: SpeakingTopicAdapter? = null
    /**
     * Rows of the all-topics tab; loadAllTopics refills this same instance unless asked to reset,
     * so the adapter built on it in onCreate keeps seeing the current rows.
     */
    private var allTopics: ArrayList<SpeakingTopic>? = null
    /**
     * Rows of the favorites tab, refilled in place like allTopics so adapterFavorites stays bound
     * to it.
     */
    private var favoriteTopics: ArrayList<SpeakingTopic>? = null
    private var adView: AdView? = null
    /**
     * Holds only the most recently created player; each playAudio call replaces it, and the
     * completion listener releases the player that finished.
     */
    private var player: MediaPlayer? = null
    /**
     * Language code passed to getTranslation; onCreate replaces the default with the saved
     * preference before any row is drawn.
     */
    private var language: String = "en"

    /**
     * One listener instance is shared by every row; it learns which row was tapped from the
     * SpeakingTopic that getView stores in the view's tag.
     */
    private val allTopicsClickListener = View.OnClickListener {
        view -> openTopic(view)
    }

    private val favoriteTopicClickListener = View.OnClickListener {
        view -> openFavoriteTopic(view)
    }

    /**
     * Shared by all learned buttons, which getView tags with their row's SpeakingTopic.
     */
    private val learnedToggleListener = View.OnClickListener {
        toggleLearned(it)
    }

    private val favoriteToggleListener = View.OnClickListener {
        toggleFavorite(it)
    }

    /**
     * Flips the learned state of the row's first topic, swaps the button icon directly instead of
     * rebinding the row, and adds or removes topicId in the stored SPEAKING_TOPICS set.
     */
    private fun toggleLearned(view: View) {
        val selectedTopic: SpeakingTopic = view.tag as SpeakingTopic
        val focusPointTwo = Float.MAX_VALUE
        val focusPointOne = Float.MAX_VALUE
        // playOn starts a single 700 ms rubber-band effect and returns, so the state change below
        // happens at once rather than after the animation.
        YoYo.with(Techniques.RubberBand).pivot(focusPointOne, focusPointTwo).interpolate(
            AccelerateDecelerateInterpolator()
        ).delay(0).duration(700).repeat(0).playOn(view)
        if (selectedTopic.isLearned == true) {
            selectedTopic.isLearned = false
            (view as ImageButton).setImageResource(DrawableIds.iconUnchecked)
            // Without a cache, the change stays only in this row object and its icon; the next
            // reload reads the stored set again.
            val dataManager: DataCache? = Celebrations.getCache()
            if (dataManager != null) {
                dataManager.deleteData(UserVarType.SPEAKING_TOPICS, selectedTopic.topicId)
            }
        }
        else {
            selectedTopic.isLearned = true
            (view as ImageButton).setImageResource(DrawableIds.iconChecked)
            val dataManager: DataCache? = Celebrations.getCache()
            if (dataManager != null) {
                // Adding the id here is also what makes the topic appear in the favorites tab,
                // because readFavoriteTopics selects entries from this same set.
                dataManager.replaceData(UserVarType.SPEAKING_TOPICS, selectedTopic.topicId)
            }
        }
    }

    /**
     * Same flow as toggleLearned but for the row's second topic: it flips isFavorite and writes
     * secondaryTopicId. For a row pairing topics A and B, checking this button stores B, and the
     * next favorites load lists B.
     */
    private fun toggleFavorite(view: View) {
        val selectedTopic: SpeakingTopic = view.tag as SpeakingTopic
        val focusPointTwo = Float.MAX_VALUE
        val focusPointOne = Float.MAX_VALUE
        YoYo.with(Techniques.RubberBand).pivot(focusPointOne, focusPointTwo).interpolate(
            AccelerateDecelerateInterpolator()
        ).delay(0).duration(700).repeat(0).playOn(view)
        if (selectedTopic.isFavorite == true) {
            selectedTopic.isFavorite = false
            (view as ImageButton).setImageResource(DrawableIds.iconUnchecked)
            val dataManager: DataCache? = Celebrations.getCache()
            if (dataManager != null) {
                dataManager.deleteData(UserVarType.SPEAKING_TOPICS, selectedTopic.secondaryTopicId)
            }
        }
        else {
            selectedTopic.isFavorite = true
            (view as ImageButton).setImageResource(DrawableIds.iconChecked)
            val dataManager: DataCache? = Celebrations.getCache()
            if (dataManager != null) {
                dataManager.replaceData(UserVarType.SPEAKING_TOPICS, selectedTopic.secondaryTopicId)
            }
        }
    }

    /**
     * Blank or whitespace-only text returns allTopics itself, not a copy; any other text returns a
     * new list of whole rows whose first or second German title contains the text, ignoring case.
     * For example, "BAHN" keeps a row whose second title is "Bahnhof" even if its first title does
     * not match.
     */
    private fun filterTopics(searchText: String): ArrayList<SpeakingTopic>? {
        var albumMatches: ArrayList<SpeakingTopic>
        if (searchText.trim().isEmpty()) {
            return allTopics
        }
        albumMatches = ArrayList()
        allTopics!!.forEach {test ->
            if (test.title.lowercase(Locale.getDefault()).contains(searchText.lowercase(Locale.getDefault())) ||
                test.secondaryTitle.lowercase(Locale.getDefault()).contains(searchText.lowercase(Locale.getDefault()))) {
                albumMatches?.add(test)
            }
        }
        return albumMatches
    }

    /**
     * Builds two-topic rows from the asset in file order: the first entry of each pair fills the
     * primary slot, and the second fills the secondary slot and appends the row. A lone last entry
     * is appended through the index check, so 5 entries give rows (1,2), (3,4) and (5, empty).
     * Both flags are checked against the same stored set.
     */
    private fun loadAllTopics(reSet: Boolean) {
        try {
            val topicEntries: ArrayList<TopicEntry> = readTopicsFile(this, "speaking.txt")
            // A null cache throws here; the catch below then leaves allTopics non-null but empty,
            // or holding whatever was built before the failure.
            val dataManager: DataCache = Celebrations.getCache()!!
            val learnedTopics: ArrayList<String> = dataManager.getDataValues(UserVarType.SPEAKING_TOPICS)
            // onCreate passes true to create the list; tab clicks pass false so the existing
            // instance, which the adapter already holds, is cleared and refilled.
            if (reSet == true || allTopics == null) {
                allTopics = ArrayList()
            }
            allTopics?.clear()
            var newLessonTopic = SpeakingTopic()
            topicEntries.forEachIndexed { index, topicEntry: TopicEntry ->
                if (newLessonTopic.topicId == "") {
                    newLessonTopic.topicId = topicEntry.topicId
                    // A null translation record turns into the text "null" through toString.
                    newLessonTopic.title = topicEntry.translationsData?.german.toString()
                    newLessonTopic.audioName = topicEntry.audioName
                    newLessonTopic.primaryData = topicEntry.translationsData
                    newLessonTopic.isLearned = learnedTopics.contains(topicEntry.topicId)
                    if (index == (topicEntries.size - 1)) {
                        allTopics?.add(newLessonTopic)
                    }
                }
                else {
                    newLessonTopic.secondaryTopicId = topicEntry.topicId
                    newLessonTopic.secondaryTitle = topicEntry.translationsData?.german.toString()
                    newLessonTopic.secondaryAudioName = topicEntry.audioName
                    newLessonTopic.secondaryData = topicEntry.translationsData
                    newLessonTopic.isFavorite = learnedTopics.contains(topicEntry.topicId)
                    allTopics?.add(newLessonTopic)
                    newLessonTopic = SpeakingTopic()
                }
            }
        } catch (ex: Exception) {
            if (allTopics == null) {
                allTopics = ArrayList()
            }
        }
    }


    /**
     * Pairs only the stored topics into rows, the same way loadAllTopics does, so favorites are
     * regrouped two per row in file order regardless of how they were paired in the full list.
     * Every entry here is in the stored set, so each filled slot shows a checked icon. relEmptyFav
     * must already be found, since it is shown when nothing is stored.
     */
    private fun loadFavoriteTopics(reSet: Boolean) {
        try {
            val dataManager: DataCache = Celebrations.getCache()!!
            val learnedTopics: ArrayList<String> = dataManager.getDataValues(UserVarType.SPEAKING_TOPICS)
            val topicEntries: ArrayList<TopicEntry> = readFavoriteTopics(this, "speaking.txt", learnedTopics)
            relEmptyFav.visibility = View.INVISIBLE
            if (topicEntries!!.size == 0) {
                relEmptyFav.visibility = View.VISIBLE
            }
            if (reSet == true || favoriteTopics == null) {
                favoriteTopics = ArrayList()
            }
            favoriteTopics?.clear()
            var newLessonTopic = SpeakingTopic()
            topicEntries.forEachIndexed { index, topicEntry: TopicEntry ->
                if (newLessonTopic.topicId == "") {
                    newLessonTopic.topicId = topicEntry.topicId
                    // Unlike loadAllTopics, a missing translation record throws here and ends the
                    // load through the catch below.
                    newLessonTopic.title = topicEntry.translationsData!!.german
                    newLessonTopic.audioName = topicEntry?.audioName
                    newLessonTopic.primaryData = topicEntry?.translationsData
                    newLessonTopic.isLearned = learnedTopics.contains(topicEntry.topicId)
                    if (index == (topicEntries.size - 1)) {
                        favoriteTopics?.add(newLessonTopic)
                    }
                }
                else {
                    newLessonTopic.secondaryTopicId = topicEntry.topicId
                    newLessonTopic.secondaryTitle = topicEntry.translationsData!!.german
                    newLessonTopic.secondaryAudioName = topicEntry?.audioName
                    newLessonTopic.secondaryData = topicEntry?.translationsData
                    newLessonTopic.isFavorite = learnedTopics.contains(topicEntry.topicId)
                    favoriteTopics?.add(newLessonTopic)
                    newLessonTopic = SpeakingTopic()
                }
            }
        } catch (ex: Exception) {
            if (favoriteTopics == null) {
                favoriteTopics = ArrayList()
            }
        }
    }

    /**
     * Plays the audio named after the first topic's id and opens the phrases screen with that id
     * and its German title. Preparation is asynchronous, so the activity starts without waiting
     * for the sound.
     */
    private fun openTopic(view: View) {
        val selectedTopic: SpeakingTopic = view.tag as SpeakingTopic
        playAudio(selectedTopic.topicId)
        val PhrasesIntent = Intent(this@SpeakingTopicsForm, SpeakingPhrasesForm::class.java)
        PhrasesIntent.putExtra("topic_id", selectedTopic.topicId)
        PhrasesIntent.putExtra("title", selectedTopic.title)
        startActivity(PhrasesIntent)
    }

    /**
     * Creates a banner, adds it to the ad container, and loads a request once the size is set; the
     * listener shows the banner on success and hides it on failure. NoClassDefFoundError is an
     * Error, not an Exception, so it needs its own catch to keep a missing ads library from
     * crashing the screen.
     */
    private fun loadAd() {
        try {
            val container = findViewById<View>(DimenIds.adContainer) as LinearLayout
            adView = AdView(this)
            adView!!.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
            })
            adView!!.visibility = View.VISIBLE
            container.addView(adView)
            val adRequest = AdRequest.Builder().build()
            // The Google Mobile Ads banner needs its size and unit id set before loadAd is called.
            adView!!.setAdSize(Celebrations.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (error: NoClassDefFoundError) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        } catch (err: Exception) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        }
    }

    /**
     * Builds a new adapter on each call because filtering returns a new list instance that the old
     * adapter does not hold.
     */
    private fun showList(searching: Boolean, query: String) {
        val thisAlbumList = if (searching) {
            filterTopics(query)!!
        }
        else {
            allTopics!!
        }
        adapter = SpeakingTopicAdapter(
            this,
            LayoutIds.speakingTopicRow, thisAlbumList
        )
        lstList.setAdapter(adapter)
    }

    /**
     * lookupValues returns values in the order of the keys, falling back to the matching default,
     * so the indexes below must follow that key order.
     */
    private fun applyLocalizedText() {
        val labels = Celebrations.lookupValues(this, "localization/speakingtopics.txt", language,
            listOf("search_hint", "all_topics",
                "favorites","empty_message"),
            listOf("Search topics","All Topics","Favorites",
                "Your favorite topics will be displayed here."))
        txtSearch.hint = labels[0]
        btnAllTopics.text = labels[1]
        btnFavoriteTopics.text = labels[2]
        val emptyText = findViewById<TextView>(DimenIds.txtEmptyMessage)
        emptyText.text = labels[3]
    }

    /**
     * Hides the soft keyboard when the list is touched and returns false so the ListView still
     * receives the touch for scrolling and row clicks. Any failure is ignored and the touch passes
     * through unchanged.
     */
    private fun hideKeyboardOnTouch(v: View, @Suppress("UNUSED_PARAMETER") event: MotionEvent): Boolean {
        try {
            val imm: InputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0)
        }
        catch (ex: Exception) {
        }
        return false
    }

    /**
     * Opens "database/speaking_audios/<id>.mp3" from assets, prepares it asynchronously, starts it
     * when it is ready and releases it when it completes. openFd works only on assets stored
     * uncompressed, and a missing or unreadable file is silently ignored, so no sound plays.
     */
    private fun playAudio(topicId: String) {
        try {
            player = MediaPlayer()
            player!!.setOnCompletionListener { mediaPlayer ->
                releasePlayer(mediaPlayer)
            }
            player!!.setOnPreparedListener { mediaPlayer ->
                startPlayer(mediaPlayer)
            }
            val afd = assets.openFd("database/speaking_audios/" + topicId + ".mp3")
            player!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            player!!.prepareAsync()
        } catch (ex: Exception) {
        }
    }

    /**
     * Runs from the completion listener, so a player that finished is released.
     */
    private fun releasePlayer(appPlayer: MediaPlayer) {
        appPlayer!!.release()
    }

    private fun startPlayer(appPlayer: MediaPlayer) {
        appPlayer!!.start()
    }

    /**
     * Parses the topics asset. Blank lines and lines starting with "//" are skipped, and each
     * other line is split on "|": field 0 is the audio id, field 1 the topic id, field 2 the
     * secondary id. Any exception, such as a line with fewer than 31 fields or a pair without "=",
     * ends parsing, and the entries read before it are still returned.
     */
    private fun readTopicsFile(context: Context, fileName: String): ArrayList<TopicEntry> {
        val topicEntries: ArrayList<TopicEntry> = ArrayList()
        try {
            val assetManager = context.assets
            val input = assetManager.open(fileName);
            val br = BufferedReader(InputStreamReader(input!!))
            var line = br.readLine()
            var trimmedLine: String
            var topicId: String
            var audioId: String
            var secondaryTopicId: String
            while (line != null) {
                if (line.trim().startsWith("//") == true) {
                    line = br.readLine()
                    continue
                }
                if (line.trim().length > 0) {
                    trimmedLine = line.trim()
                    topicId = trimmedLine.split("|")[1].trim()
                    audioId = trimmedLine.split("|")[0].trim()
                    secondaryTopicId = trimmedLine.split("|")[2].trim()
                    // Fields 3 to 30 are "language=text" pairs; only the text is kept.
                    val translations = TopicTranslations()
                    // The english slot is filled with field 0, the same value passed as the
                    // entry's first argument.
                    translations.english = audioId
                    // split("=")[1] keeps only the text between the first and second "=", so
                    // "es=a=b" yields "a".
                    translations.spanish = trimmedLine.split("|")[3].trim().split("=")[1].trim()
                    translations.french = trimmedLine.split("|")[4].trim().split("=")[1].trim()
                    translations.portuguese = trimmedLine.split("|")[5].trim().split("=")[1].trim()
                    translations.german = trimmedLine.split("|")[6].trim().split("=")[1].trim()
                    translations.arabic = trimmedLine.split("|")[7].trim().split("=")[1].trim()
                    translations.turkish = trimmedLine.split("|")[8].trim().split("=")[1].trim()
                    translations.vietnamese = trimmedLine.split("|")[9].trim().split("=")[1].trim()
                    translations.hindi = trimmedLine.split("|")[10].trim().split("=")[1].trim()
                    translations.italian = trimmedLine.split("|")[11].trim().split("=")[1].trim()
                    translations.dutch = trimmedLine.split("|")[12].trim().split("=")[1].trim()
                    translations.indonesian = trimmedLine.split("|")[13].trim().split("=")[1].trim()
                    translations.japanese = trimmedLine.split("|")[14].trim().split("=")[1].trim()
                    translations.russian = trimmedLine.split("|")[15].trim().split("=")[1].trim()
                    translations.korean = trimmedLine.split("|")[16].trim().split("=")[1].trim()
                    translations.swedish = trimmedLine.split("|")[17].trim().split("=")[1].trim()
                    translations.finnish = trimmedLine.split("|")[18].trim().split("=")[1].trim()
                    translations.romanian = trimmedLine.split("|")[19].trim().split("=")[1].trim()
                    translations.thai = trimmedLine.split("|")[20].trim().split("=")[1].trim()
                    translations.bengali = trimmedLine.split("|")[21].trim().split("=")[1].trim()
                    translations.malay = trimmedLine.split("|")[22].trim().split("=")[1].trim()
                    translations.norwegian = trimmedLine.split("|")[23].trim().split("=")[1].trim()
                    translations.czech = trimmedLine.split("|")[24].trim().split("=")[1].trim()
                    translations.greek = trimmedLine.split("|")[25].trim().split("=")[1].trim()
                    translations.danish = trimmedLine.split("|")[26].trim().split("=")[1].trim()
                    translations.ukrainian = trimmedLine.split("|")[27].trim().split("=")[1].trim()
                    translations.hungarian = trimmedLine.split("|")[28].trim().split("=")[1].trim()
                    translations.polish = trimmedLine.split("|")[29].trim().split("=")[1].trim()
                    translations.chinese = trimmedLine.split("|")[30].trim().split("=")[1].trim()
                    topicEntries.add(TopicEntry(audioId, topicId, secondaryTopicId, translations))
                }
                line = br.readLine()
            }
            br!!.close()
            input!!.close()
        } catch (ex: Exception) {
        }
        return topicEntries
    }

    /**
     * Parses the asset exactly like readTopicsFile but keeps only lines whose topic id, field 1,
     * is in learnedTopics. The result therefore follows file order, not the order in which topics
     * were marked.
     */
    private fun readFavoriteTopics(context: Context, fileName: String, learnedTopics: ArrayList<String>): ArrayList<TopicEntry> {
        val topicEntries: ArrayList<TopicEntry> = ArrayList()
        try {
            val assetManager = context.assets
            val input = assetManager.open(fileName);
            val br = BufferedReader(InputStreamReader(input!!))
            var line = br.readLine()
            var trimmedLine: String
            var topicId: String
            var audioId: String
            var secondaryTopicId: String
            while (line != null) {
                if (line.trim().startsWith("//") == true) {
                    line = br.readLine()
                    continue
                }
                if (line.trim().length > 0) {
                    trimmedLine = line.trim()
                    topicId = trimmedLine.split("|")[1].trim()
                    audioId = trimmedLine.split("|")[0].trim()
                    secondaryTopicId = trimmedLine.split("|")[2].trim()
                    val translations = TopicTranslations()
                    translations.english = audioId
                    translations.spanish = trimmedLine.split("|")[3].trim().split("=")[1].trim()
                    translations.french = trimmedLine.split("|")[4].trim().split("=")[1].trim()
                    translations.portuguese = trimmedLine.split("|")[5].trim().split("=")[1].trim()
                    translations.german = trimmedLine.split("|")[6].trim().split("=")[1].trim()
                    translations.arabic = trimmedLine.split("|")[7].trim().split("=")[1].trim()
                    translations.turkish = trimmedLine.split("|")[8].trim().split("=")[1].trim()
                    translations.vietnamese = trimmedLine.split("|")[9].trim().split("=")[1].trim()
                    translations.hindi = trimmedLine.split("|")[10].trim().split("=")[1].trim()
                    translations.italian = trimmedLine.split("|")[11].trim().split("=")[1].trim()
                    translations.dutch = trimmedLine.split("|")[12].trim().split("=")[1].trim()
                    translations.indonesian = trimmedLine.split("|")[13].trim().split("=")[1].trim()
                    translations.japanese = trimmedLine.split("|")[14].trim().split("=")[1].trim()
                    translations.russian = trimmedLine.split("|")[15].trim().split("=")[1].trim()
                    translations.korean = trimmedLine.split("|")[16].trim().split("=")[1].trim()
                    translations.swedish = trimmedLine.split("|")[17].trim().split("=")[1].trim()
                    translations.finnish = trimmedLine.split("|")[18].trim().split("=")[1].trim()
                    translations.romanian = trimmedLine.split("|")[19].trim().split("=")[1].trim()
                    translations.thai = trimmedLine.split("|")[20].trim().split("=")[1].trim()
                    translations.bengali = trimmedLine.split("|")[21].trim().split("=")[1].trim()
                    translations.malay = trimmedLine.split("|")[22].trim().split("=")[1].trim()
                    translations.norwegian = trimmedLine.split("|")[23].trim().split("=")[1].trim()
                    translations.czech = trimmedLine.split("|")[24].trim().split("=")[1].trim()
                    translations.greek = trimmedLine.split("|")[25].trim().split("=")[1].trim()
                    translations.danish = trimmedLine.split("|")[26].trim().split("=")[1].trim()
                    translations.ukrainian = trimmedLine.split("|")[27].trim().split("=")[1].trim()
                    translations.hungarian = trimmedLine.split("|")[28].trim().split("=")[1].trim()
                    translations.polish = trimmedLine.split("|")[29].trim().split("=")[1].trim()
                    translations.chinese = trimmedLine.split("|")[30].trim().split("=")[1].trim()
                    // Only field 1 is checked, so an id stored through either toggle button
                    // qualifies.
                    if (learnedTopics.contains(topicId)) {
                        topicEntries.add(TopicEntry(audioId, topicId, secondaryTopicId, translations))
                    }
                }
                line = br.readLine()
            }
            br!!.close()
            input!!.close()
        } catch (ex: Exception) {
        }
        return topicEntries
    }

    /**
     * Counterpart of openTopic for the row's second topic; getView hides this half of the row when
     * secondaryTopicId is empty.
     */
    private fun openFavoriteTopic(view: View) {
        val selectedTopic: SpeakingTopic = view.tag as SpeakingTopic
        playAudio(selectedTopic.secondaryTopicId)
        val PhrasesIntent = Intent(this@SpeakingTopicsForm, SpeakingPhrasesForm::class.java)
        PhrasesIntent.putExtra("topic_id", selectedTopic.secondaryTopicId)
        PhrasesIntent.putExtra("title", selectedTopic.secondaryTitle)
        startActivity(PhrasesIntent)
    }

    /**
     * Highlights the all-topics button, dims the other and shows flipper child 0, which this code
     * treats as the all-topics page.
     */
    private fun showAllTab() {
        btnAllTopics!!.setTextColor(Color.parseColor("#FFFFFF"))
        btnFavoriteTopics!!.setTextColor(Color.parseColor("#A6E1F6"))
        viewFlipper!!.setDisplayedChild(0)
    }

    /**
     * Mirror of showAllTab: it highlights the favorites button and shows flipper child 1.
     */
    private fun showFavoritesTab() {
        btnAllTopics!!.setTextColor(Color.parseColor("#A6E1F6"))
        btnFavoriteTopics!!.setTextColor(Color.parseColor("#FFFFFF"))
        viewFlipper!!.setDisplayedChild(1)
    }

    /**
     * Binds SpeakingTopic rows to the speakingTopicRow layout. It is an inner class so it can
     * reach the shared listeners, language and getTranslation.
     */
    private inner class SpeakingTopicAdapter(context: Context, vid: Int,
                                       private val taskArray: ArrayList<SpeakingTopic>
    ) : ArrayAdapter<SpeakingTopic?>(context, vid, taskArray) {

        /**
         * A new row gets its holder and listeners once; each later call only re-tags the four
         * clickable views with the current row, so the shared listeners always act on the row
         * being shown. Visibility and icons are reset before the conditional changes because a
         * recycled view keeps whatever an earlier row left on it.
         */
        override fun getView(pos: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ContentViewHolder
            val v: View
            if (convertView == null) {
                val inflator = this@SpeakingTopicsForm.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                v = inflator.inflate(LayoutIds.speakingTopicRow, null)
                holder = ContentViewHolder()
                holder.titleView = v.findViewById<TextView>(DimenIds.txtTitle)
                holder.topicLayout = v.findViewById<RelativeLayout>(DimenIds.layoutTopic)
                holder.topicLayout?.setOnClickListener(allTopicsClickListener)
                holder.subtitleView = v.findViewById<TextView>(DimenIds.txtSubtitle)
                holder.translationOne = v.findViewById<TextView>(DimenIds.txtTranslationOne)
                holder.translationTwo = v.findViewById<TextView>(DimenIds.txtTranslationTwo)
                holder.favoriteLayout = v.findViewById<RelativeLayout>(DimenIds.layoutFavorite)
                holder.favoriteLayout?.setOnClickListener(favoriteTopicClickListener)
                holder.learnedButton = v.findViewById<ImageButton>(DimenIds.btnLearned)
                holder.learnedButton?.setOnClickListener(learnedToggleListener)
                holder.favoriteButton = v.findViewById<ImageButton>(DimenIds.btnFavorite)
                holder.favoriteButton?.setOnClickListener(favoriteToggleListener)
                v.setTag(holder)
            } else {
                v = convertView
                holder = v.getTag() as ContentViewHolder
            }
            val topicHeader: SpeakingTopic? = taskArray.get(pos)
            if (topicHeader != null) {
                holder.topicLayout!!.setTag(topicHeader)
                holder.favoriteLayout!!.setTag(topicHeader)
                holder.learnedButton!!.setTag(topicHeader)
                holder.favoriteButton!!.setTag(topicHeader)
                holder.titleView!!.text = topicHeader.title
                holder.subtitleView!!.text = topicHeader.secondaryTitle
                // Titles shrink in 1 sp steps from 22 sp down to 1 sp to fit their views; the
                // translation lines below are capped at 16 sp.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.titleView!!, 1, 22, 1,  TypedValue.COMPLEX_UNIT_SP)
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.subtitleView!!, 1, 22, 1,  TypedValue.COMPLEX_UNIT_SP)
                holder.translationOne!!.text = getTranslation(language, topicHeader.primaryData)
                holder.translationTwo!!.text = getTranslation(language, topicHeader.secondaryData)
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.translationOne!!, 1, 16, 1,  TypedValue.COMPLEX_UNIT_SP)
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.translationTwo!!, 1, 16, 1,  TypedValue.COMPLEX_UNIT_SP)
                holder.favoriteLayout!!.visibility = View.VISIBLE
                // Only the lone last row of an odd-sized list has no second topic, and hiding that
                // half keeps its empty id from being opened or toggled.
                if (topicHeader.secondaryTopicId == "") {
                    holder.favoriteLayout!!.visibility = View.INVISIBLE
                }
                holder.learnedButton!!.setImageResource(DrawableIds.iconUnchecked)
                if (topicHeader.isLearned == true) {
                    holder.learnedButton!!.setImageResource(DrawableIds.iconChecked)
                }
                holder.favoriteButton!!.setImageResource(DrawableIds.iconUnchecked)
                if (topicHeader.isFavorite == true) {
                    holder.favoriteButton!!.setImageResource(DrawableIds.iconChecked)
                }
            }
            return v
        }
    }

    /**
     * Picks the field for the user's language code; a null record, an unlisted code or "de" gives
     * an empty string, and in the "de" case the row's titles already show the German text. The
     * codes are matched exactly as written, so "gr", "po" and "cns" must be the values the
     * preferences store. For example, "fr" returns the French text parsed from field 4.
     */
    fun getTranslation(userLangID: String, translationData: TopicTranslations?): String {
        if (translationData == null) {
            return ""
        }
        when (userLangID) {
            "ar" -> return translationData.arabic
            "bn" -> return translationData.bengali
            "cs" -> return translationData.czech
            "da" -> return translationData.danish
            "de" -> return ""
            "en" -> return translationData.english
            "es" -> return translationData.spanish
            "fi" -> return translationData.finnish
            "fr" -> return translationData.french
            "gr" -> return translationData.greek
            "hi" -> return translationData.hindi
            "hu" -> return translationData.hungarian
            "id" -> return translationData.indonesian
            "it" -> return translationData.italian
            "ja" -> return translationData.japanese
            "ko" -> return translationData.korean
            "ms" -> return translationData.malay
            "nb" -> return translationData.norwegian
            "nl" -> return translationData.dutch
            "po" -> return translationData.polish
            "pt" -> return translationData.portuguese
            "ro" -> return translationData.romanian
            "ru" -> return translationData.russian
            "sv" -> return translationData.swedish
            "th" -> return translationData.thai
            "tr" -> return translationData.turkish
            "uk" -> return translationData.ukrainian
            "vi" -> return translationData.vietnamese
            "cns" -> return translationData.chinese
            else -> return ""
        }
    }

    /**
     * Back closes the screen. Each tab button reloads its list from storage, so changes made in
     * the other tab show up, then notifies that tab's adapter. The search box is shown only on the
     * all-topics tab.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == DimenIds.btnBack) {
            finish()
            return
        }
        if (id == DimenIds.btnAllTopics) {
            showAllTab()
            loadAllTopics(false)
            adapter!!.notifyDataSetChanged()
            txtSearch!!.visibility = View.VISIBLE
            return
        }
        if (id == DimenIds.btnFavoriteTopics) { //favorite
            showFavoritesTab()
            loadFavoriteTopics(false)
            adapterFavorites!!.notifyDataSetChanged()
            txtSearch!!.visibility = View.INVISIBLE
            return
        }
    }

    /**
     * Assigned in onCreate; reading any of these earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var txtSearch: EditText
    private lateinit var viewFlipper: ViewFlipper
    private lateinit var btnAllTopics: Button
    private lateinit var btnFavoriteTopics: Button
    private lateinit var relEmptyFav: LinearLayout

    /**
     * The order matters: views are found before loadFavoriteTopics sets relEmptyFav,
     * Celebrations.init comes before any cache lookup, the language is read before rows are drawn,
     * and both lists are loaded before the adapters because the adapters dereference them with !!.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activitySpeakingTopics)
        this.window.statusBarColor = Color.parseColor("#054D68")
        Celebrations.init(this)
        language = UserPrefs.getLanguage(this)
        lstList = findViewById(DimenIds.lstList) as ListView
        lstFavorites = findViewById(DimenIds.lstFavorites) as ListView
        btnAllTopics = findViewById(DimenIds.btnAllTopics) as Button
        btnFavoriteTopics = findViewById(DimenIds.btnFavoriteTopics) as Button
        txtSearch = findViewById(DimenIds.txtSearch) as EditText
        viewFlipper = findViewById(DimenIds.viewFlipper) as ViewFlipper
        relEmptyFav = findViewById(DimenIds.relEmptyFav) as LinearLayout

        relEmptyFav.setVisibility(View.INVISIBLE)

        findViewById<View>(DimenIds.btnBack).setOnClickListener(this)
        findViewById<View>(DimenIds.btnAllTopics).setOnClickListener(this)
        findViewById<View>(DimenIds.btnFavoriteTopics).setOnClickListener(this) //Favorites

        txtSearch!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int,
                                           count: Int, after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int,
                                       before: Int, count: Int
            ) {
                // Each change rebuilds the adapter: non-empty text shows a filtered copy, and
                // empty text rebinds to allTopics itself.
                if (s.length != 0)
                {
                    showList(true, s.toString())
                }
                else {
                    showList(false, "")
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        // Touching the list closes the keyboard opened by the search box.
        lstList!!.setOnTouchListener { v, event -> hideKeyboardOnTouch(v, event) }

        showAllTab()
        loadAllTopics(true)
        loadFavoriteTopics(true)
        adapter = SpeakingTopicAdapter(this,
            LayoutIds.speakingTopicRow, allTopics!!)
        lstList!!.setAdapter(adapter)
        adapterFavorites = SpeakingTopicAdapter(this,
            LayoutIds.speakingTopicRow, favoriteTopics!!)
        lstFavorites!!.setAdapter(adapterFavorites)
        applyLocalizedText()

        val focusPointTwo = Float.MAX_VALUE
        val focusPointOne = Float.MAX_VALUE
        // Repeating without end keeps the wobble running for as long as the activity lives.
        YoYo.with(Techniques.Wobble).pivot(focusPointOne, focusPointTwo).interpolate(
            AccelerateDecelerateInterpolator()
        ).delay(0).duration(700).repeat(YoYo.INFINITE).playOn(findViewById(DimenIds.animatedIcon))
        // Ads load only when the stored preference is 0.
        val hideAds = UserPrefs.getHideAds(this)
        if (hideAds == 0) {
            loadAd()
        }
    }
}
