/*
 * Runs a timed spelling puzzle for children. Each word or short phrase from a topic or course is
 * split on spaces into up to three rows of letter tiles, and the letters are shuffled. The child
 * taps two tiles at a time to swap their letters until the rows spell the entry. onCreate loads
 * and filters the word list, builds the views and calls showNextWord, which rebuilds the rows and,
 * outside course mode, restarts RoundTimer. Every swap runs checkAnswer, and a match, or the timer
 * running out through handleTimeOut, leads to finishRound, which stops the timer, scores the round
 * and shows the end-of-round panel; the flags answered, success and selectedTile are shared by
 * these steps and reset for each word. In course mode no timer runs, and after part of the list
 * showResult offers a button that opens MatchGameNewForm, possibly after an interstitial ad.
 */
package com.ixtebex.germanforkid.funnyui

import app.vocab.Celebrations
import app.vocab.FontLoader
import vocab.R
import app.vocab.Topic
import app.vocab.UserPrefs
import app.vocab.WordEntry

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import java.util.Collections
import java.util.Locale

import kotlin.math.roundToInt

import nl.dionsegijn.konfetti.KonfettiView

/**
 * Form that shows a shuffled word.
 */
class ShuffledWordForm : AppCompatActivity(), View.OnClickListener {
    /**
     * Holds the entries left after the onCreate filter, shuffle and reordering. wordIndex points
     * into this list, and each entry's level text is both the source of the tiles and the expected
     * answer.
     */
    private var words: ArrayList<WordEntry> = arrayListOf<WordEntry>()
    /**
     * Computed by computeTileSize as a fraction of the screen width.
     */
    private var tileSize = 50
    private var tileGap = 30
    /**
     * Set once in onCreate from screenDiagonalInches. A value above 4.7 selects the wider tile
     * margin and gap.
     */
    private var screenInches = 0.0

    private lateinit var guideView: TextView //guide view

    /**
     * Up to three rows, one per space-separated part of the current entry. They are found in
     * onCreate and cleared and refilled by showNextWord, and the getRow*Text helpers dereference
     * them with !!.
     */
    private var row1: LinearLayout? = null
    private var row2: LinearLayout? = null
    private var row3: LinearLayout? = null
    private lateinit var scoreView: TextView

    /**
     * A value of -1 means no word has been shown yet. showNextWord increments it before building
     * tiles, so the first call shows index 0.
     */
    private var wordIndex = -1
    /**
     * Set once a round ends, either by a correct answer or by a timeout. While it is true,
     * answer_click ignores taps; showNextWord clears it for the next word.
     */
    private var answered = false
    /**
     * The first tile of a pending swap, or null when no tile is highlighted.
     */
    private var selectedTile: TextView? = null
    private lateinit var timer: RoundTimer

    private var topic = ""
    /**
     * Countdown length in milliseconds: 90000 for topics. Course mode sets 1000 but never starts
     * the timer.
     */
    private var durationMs = 90000
    private val tickMs = 100
    private var language = "en"
    private lateinit var progressBar: ProgressBar
    private lateinit var tilesPanel: RelativeLayout

    private lateinit var player: MediaPlayer

    private var finished = false
    private var success = false
    private var guideText = ""
    private lateinit var starImage: ImageView
    private lateinit var pictureView: ImageView
    private var fromCourse = false  // from vocabulary course
    private var courseId = 0    // course id
    /**
     * Assigned only in course mode. It is read by openMatchGame, which is reached only from the
     * course result button.
     */
    private lateinit var courseTitle: String
    private lateinit var courseResultLayout: RelativeLayout
    private lateinit var nextButton: Button
    private lateinit var soundButton: ImageButton
    private var adView: AdView? = null
    /**
     * Set when an interstitial finishes loading and cleared once it is shown, fails to show or is
     * dismissed. onClick checks it to decide whether to show an ad before openMatchGame.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * Counts one round down and mirrors the remaining time on progressBar. It must be built after
     * progressBar is found, because the init block writes to it.
     */
    private inner class RoundTimer(totalMs: Long, tickInterval: Long) :
        CountDownTimer(totalMs, tickInterval) {
        init {
            // Max and progress are in milliseconds, so with 90000 ms and 100 ms ticks the bar
            // drops 100 of its 90000 units per tick.
            progressBar.max = totalMs.toInt()
            progressBar.progress = totalMs.toInt()
        }

        override fun onFinish() {
            try {
                // Skips all view updates when the activity is already closing, so a timer that
                // fires late does not run the timeout sequence.
                if (isFinishing) {
                    // do nothing when leaving page
                    return
                }

                progressBar.progress = 0

                if (finished) return

                // Marks the round as failed, plays the fail sound and shows the time-over panel.
                handleTimeOut()
            } catch (e: Exception) {
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            // Shows the remaining milliseconds, so the bar empties from full to zero over the
            // round.
            progressBar.progress = millisUntilFinished.toInt()
        }
    }

    /**
     * Returns the word's characters in random order. It reshuffles up to 10 times while the result
     * still equals the source, ignoring case. For a word like "AA" every order equals the source,
     * so the loop stops after 10 tries and returns it unchanged.
     */
    private fun shuffleWord(sourceWord: String): String {
        val letters = sourceWord.toCharArray()
        val listLetters = ArrayList<String>()
        for (letter in letters)
            listLetters.add(letter.toString())

        // shuffle
        var cnt = 0
        do {
            cnt++
            Collections.shuffle(listLetters)
        } while (joinLetters(listLetters).equals(sourceWord, ignoreCase = true) && cnt < 10)

        return joinLetters(listLetters)
    }

    /**
     * Concatenates the single-letter strings in list order; an empty list gives "".
     */
    private fun joinLetters(letters: ArrayList<String>): String {
        var result = ""
        for (letter: String in letters)
            result += letter
        return result
    }

    /**
     * Build the tile view
     */
    private fun buildTiles(row: LinearLayout?, s: String) {
        // Sizing example on a 1080 px wide screen. For a 5-letter word, bgWidth is 1080/5-10 = 206
        // and the cap is 1080/8 = 135, so tiles are 135 px. For 10 letters, bgWidth is 98 and the
        // cap is 1080/11-10 = 88, so tiles are 88 px.
        val shuffledString = shuffleWord(s)
        // get view size
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val titleBgWidth = size.x
        val wordLength = shuffledString.length
        var bgWidth = titleBgWidth / wordLength - 10
        var maxBgWidth = titleBgWidth / 8
        // Lengths from 8 to 11 get a tighter cap that leaves room for the margins. A length of 12
        // or more keeps the 1/8 cap, which bgWidth then already undercuts (80 px at 12 letters on
        // a 1080 px screen).
        if (wordLength >= 8) {
            when (wordLength) {
                11 -> {
                    maxBgWidth = titleBgWidth / 12 - 10
                }

                10 -> {
                    maxBgWidth = titleBgWidth / 11 - 10
                }

                9 -> {
                    maxBgWidth = titleBgWidth / 10 - 10
                }

                8 -> {
                    maxBgWidth = titleBgWidth / 9 - 10
                }
            }
        }
        if (bgWidth >= maxBgWidth)
            bgWidth = maxBgWidth

        // clean old content
        row?.removeAllViews()

        // Creates one square TextView per letter of the shuffled string. Each letter auto-sizes
        // between 1 and 200 dp to fit its square.
        for (i in 0..shuffledString.length - 1) {
            val tg = TextView(this)

            tg.setBackgroundResource(R.drawable.vocab_bg_letter)
            tg.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
            tg.includeFontPadding = false
            tg.setText(shuffledString.get(i).toString())    // display letter
            tg.gravity = Gravity.CENTER
            tg.setTextColor(Color.rgb(0xff, 0xff, 0xff))

            val layoutParams = LinearLayout.LayoutParams(bgWidth, bgWidth)
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                tg,
                1, 200, 1, TypedValue.COMPLEX_UNIT_DIP
            )

            // Puts a margin only between tiles, not before the first one. Screens over 4.7 inches
            // get 18 px instead of 9.
            if (i > 0) {
                if (this.screenInches > 4.7f)
                    layoutParams.leftMargin = 18
                else
                    layoutParams.leftMargin = 9
            }

            layoutParams.gravity = Gravity.CENTER
            tg.layoutParams = layoutParams

            tg.gravity = Gravity.CENTER
            // The non-null tag marks the view as a letter tile; the getRow*Text helpers collect
            // only tagged children.
            tg.tag = 1
            tg.setPadding(2, 2, 2, 2)
            // Each tap plays the click sound through a newly created MediaPlayer, which replaces
            // the player field, and then passes the tile to answer_click.
            tg.setOnClickListener { v ->
                run {
                    // click sound
                    player = MediaPlayer.create(this, R.raw.voice)
                    Celebrations.prepareAndPlay(player)

                    // check answer
                    this.answer_click(v)
                }
            }

            row?.addView(tg)
        }
    }

    /**
     * Example: on a 1080 px wide screen, tileSize is 1080/8-10 = 125. tileGap is 40 on screens
     * over 4.7 inches and 30 otherwise.
     */
    private fun computeTileSize() {
        // get view size
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val titleBgWidth = size.x
        tileSize = titleBgWidth / 8 - 10
        tileGap = if (this.screenInches > 4.7f) 40 else 30
    }

    /**
     * Load guide text
     */
    private fun loadGuideText() {
        // Reads the "guide" key for the current language from the localization asset, passing the
        // English sentence as its default. Index 0 of the result matches the single requested key.
        val result = Celebrations.lookupValues(
            this,
            "localization/shuffled_word_form.txt",
            language,
            listOf("guide"),
            listOf("Tap any 2 letters to exchange their places")
        )
        guideText = result[0]
    }

    /**
     * Get diagonal size of screen
     */
    private fun screenDiagonalInches(): Double {
        // Computes the diagonal in inches by dividing the pixel count by the dpi on each axis.
        // Example: 1080x1920 px at 480 dpi gives 2.25 and 4.0 inches, and sqrt(5.0625+16) ≈ 4.59,
        // which is below 4.7 and selects the narrower margins.
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)

        // horizontal and vertical pixels
        val x = dm.widthPixels
        val y = dm.heightPixels

        // horizontal and vertical dpi
        val dx = x.toDouble() / dm.xdpi
        val dy = y.toDouble() / dm.ydpi

        // size on screen in inches
        val screenInches = Math.sqrt(Math.pow(dx, 2.0) + Math.pow(dy, 2.0))
        return screenInches
    }

    /**
     * When user click the tile
     */
    fun answer_click(v: View) {
        // Handles a two-tap swap: the first tap highlights a tile, and the second swaps the two
        // letters, animates both tiles and checks the rows.
        if (answered)
            return  // do nothing if answer is already entered


        // If the first tapped view is not a TextView, nothing is selected and the next tap starts
        // over.
        if (selectedTile == null) {
            // highlight current tile
            if (v is TextView) {
                v.setBackgroundResource(R.drawable.vocab_bg_selected_letter)
                selectedTile = v
            }
        } else {
            // Tapping the highlighted tile a second time swaps it with itself, so its letter stays
            // and only the highlight is cleared. Tiles in different rows can also be swapped,
            // which moves letters between the parts of a phrase.
            val tfield = v as TextView

            // exchange text
            val tmps = tfield.text.toString()
            tfield.setText(selectedTile?.text.toString())
            selectedTile?.setText(tmps)

            // reset background
            selectedTile?.setBackgroundResource(R.drawable.vocab_bg_letter)

            // do animation on exchanged tiles
            val bounceAnimation = Techniques.StandUp
            // Both tiles play the same 700 ms StandUp animation at the same time, so the swap is
            // visible on each.
            YoYo.with(bounceAnimation)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(700)
                .repeat(0)
                .playOn(selectedTile)
            YoYo.with(bounceAnimation)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(700)
                .repeat(0)
                .playOn(v)

            // change highlight to none
            selectedTile = null

            // check word
            checkAnswer()


        }
    }

    /**
     * Check if we have a correct answer
     */
    private fun checkAnswer() {
        // get answer text
        var word = getRowOneText()

        // Rows are joined with single spaces to rebuild the phrase. For example, rows "ICE" and
        // "CREAM" give "ICE CREAM", which matches the level text "ice cream" ignoring case. Empty
        // rows add nothing.
        val row2Text = getRowTwoText()
        val row3Text = getRowThreeText()

        if (row2Text.length > 0)
            word = word + " " + row2Text

        if (row3Text.length > 0)
            word = word + " " + row3Text

        if (word.equals("", ignoreCase = true))
            return  // skip validation when answer is empty

        // The expected answer is the current entry's level text, so wordIndex must already point
        // to a shown word.
        val correctAnswer: String = words[wordIndex].level.lowercase()
        if (word.equals(correctAnswer, ignoreCase = true)) {
            // correct answer
            answered = true
            success = true

            // finishRound runs before showPicture, so the timer is cancelled before the picture
            // animation starts.
            finishRound()

            // show picture of the word
            showPicture()

            // In topic mode the solved word is stored under the lowercased topic and the "16" key.
            // onCreate reads the same pair to move these words to the end next time.
            if (!fromCourse) {
                // cache word to avoid duplicated words
                val cache = Celebrations.getCache()
                if (cache != null) {
                    cache.addWord(
                        words[wordIndex],
                        topic.lowercase(Locale.getDefault()),
                        "16"
                    )
                }
            }
        }
    }

    /**
     * Get the string value of row 1
     */
    private fun getRowOneText(): String {
        var s = ""

        // Concatenates the letters of tagged tiles in row 1 from left to right. The row must have
        // been found in onCreate.
        val count = row1!!.childCount
        for (index in 0..count - 1) {
            // get tile information
            val tg = row1!!.getChildAt(index) as TextView

            if (tg.tag != null)  // only tagged tiles hold letters
                s += (row1!!.getChildAt(index) as TextView).text.toString()
        }

        return s
    }

    /**
     * Works like getRowOneText for row 2. A row that the current entry does not use has no
     * children and yields "".
     */
    private fun getRowTwoText(): String {
        var s = ""

        val count = row2!!.childCount
        for (index in 0..count - 1) {
            // get tile information
            val tg = row2!!.getChildAt(index) as TextView

            if (tg.tag != null)  // only tagged tiles hold letters
                s += (row2!!.getChildAt(index) as TextView).text.toString()
        }

        return s
    }

    /**
     * Works like getRowOneText for row 3, with the same empty-row result.
     */
    private fun getRowThreeText(): String {
        var s = ""

        val count = row3!!.childCount
        for (index in 0..count - 1) {
            // get tile information
            val tg = row3!!.getChildAt(index) as TextView

            if (tg.tag != null)  // only tagged tiles hold letters
                s += (row3!!.getChildAt(index) as TextView).text.toString()
        }

        return s
    }

    override fun onBackPressed() {
        // Closes the activity the same way as the on-screen back button.
        exitForm()
    }

    /**
     * Exit the form
     */
    private fun exitForm() {
        finish() // finish current form
    }

    /**
     * Show the picture of the current word
     */
    private fun showPicture() {
        // The picture stays hidden until rollInPicture makes it visible.
        pictureView.visibility = View.INVISIBLE

        // Loads the entry's PNG from the app assets by its imageName at 170x170. The placeholder
        // shows while loading and if loading fails.
        val options = RequestOptions()
            .placeholder(R.drawable.vocab_image_placeholder)
            .error(R.drawable.vocab_image_placeholder)
            .override(170, 170)
        Glide.with(this)
            .load(Uri.parse("file:///android_asset/images/vocab/" + words[wordIndex].imageName + ".png"))
            .apply(options)
            .into(pictureView)

        if (pictureView.visibility == View.INVISIBLE) {
            // The picture wobbles indefinitely, rolls in 100 ms later and rolls out after 3 s,
            // ending invisible.
            YoYo.with(Techniques.Wobble)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(1000)
                .repeat(YoYo.INFINITE)
                .playOn(pictureView)

            Handler(Looper.getMainLooper()).postDelayed({ rollInPicture() }, 100)
            Handler(Looper.getMainLooper()).postDelayed({ rollOutPicture() }, 3000)
        }
    }

    /**
     * Change picture in centered position
     */
    private fun rollInPicture() {
        // Plays RollIn over 600 ms. The view becomes visible when the animation starts, so it does
        // not appear before it starts moving.
        YoYo.with(Techniques.RollIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(600)
            .repeat(0)
            .onStart({
                this.pictureView.visibility = View.VISIBLE
            })
            .playOn(this.pictureView)
    }

    /**
     * Change picture out of centered position
     */
    private fun rollOutPicture() {
        // Plays RollOut over 400 ms and hides the view at the end, so it stays hidden until the
        // next correct answer.
        YoYo.with(Techniques.RollOut)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(400)
            .repeat(0)
            .onEnd({
                this.pictureView.visibility = View.INVISIBLE
            })
            .playOn(this.pictureView)
    }

    /**
     * Switches every child of the row to the plain tile background, which drops any selection
     * highlight after a solved round. Every child must be a TextView.
     */
    private fun resetTileBackgrounds(row: LinearLayout) {
        val count = row.childCount
        for (index in 0..count - 1) {
            val tg = row.getChildAt(index) as TextView

            tg.setBackgroundResource(R.drawable.vocab_bg_tile)
        }
    }

    /**
     * The setup order matters. progressBar must be found before RoundTimer is built, and the rows,
     * tilesPanel and initCourseViews must be ready before showNextWord reads them. The intent must
     * carry extras: topic mode needs a "Topic" string, and course mode needs "course_id" and
     * "course_title".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shuffled_word_form)

        // load current language
        language = UserPrefs.getLanguage(this)

        // load guide text
        loadGuideText()

        // progress bar showing remaining time
        progressBar = findViewById<ProgressBar>(R.id.progressBar_view)

        // get topic from parent form
        this.topic = ""
        // When "called_from_course" is absent, the activity runs in topic mode.
        if (intent.extras!!.containsKey("called_from_course")) {
            fromCourse = intent.extras!!.getBoolean("called_from_course")
        }

        if (fromCourse) {
            courseId = intent.extras!!.getInt("course_id")
            courseTitle = intent.extras!!.getString("course_title")!!

            // Course mode hides the progress bar and never starts the timer, so rounds there
            // cannot time out.
            this.durationMs = 1000
            this.progressBar.visibility = View.INVISIBLE
        } else {
            topic = intent.extras!!.getString("Topic")!!
            this.durationMs = 90000
        }

        Celebrations.init(this)

        // get device diagonal size
        this.screenInches = screenDiagonalInches()

        // compute tile size
        computeTileSize()

        // score text
        this.scoreView = findViewById<TextView>(R.id.score_text)
        this.scoreView.setTypeface(
            FontLoader.loadTypeface(
                "fonts/Dosis-Bold.ttf",
                this
            )
        )
        // guide text view
        this.guideView = findViewById(R.id.guide_text_view)
        this.guideView.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
        guideView.setText(this.guideText)

        this.row1 = findViewById<View>(R.id.row1_view) as? LinearLayout
        this.row2 = findViewById<View>(R.id.row2_view) as? LinearLayout
        this.row3 = findViewById<View>(R.id.row3_view) as? LinearLayout

        tilesPanel = findViewById<RelativeLayout>(R.id.tiles_panel_view)
        // The panel is hidden while a word is being solved; finishRound shows it at the end of a
        // round.
        tilesPanel.visibility = View.INVISIBLE

        // next button
        findViewById<Button>(R.id.btnNext).typeface = FontLoader.loadTypeface(
            "fonts/Dosis-Bold.ttf",
            this
        )
        findViewById<Button>(R.id.btnNext).text = Celebrations.getContinueText(language)

        starImage = findViewById<ImageView>(R.id.star_image_view)
        this.initStarViews()

        pictureView = findViewById<ImageView>(R.id.pictureImageView)
        pictureView.visibility = View.INVISIBLE

        // prepare timer
        this.timer = RoundTimer(this.durationMs.toLong(), tickMs.toLong())

        findViewById<View>(R.id.backButton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.back_layout)
            .setOnClickListener(this)

        // next button clicked
        findViewById<Button>(R.id.btnNext).setOnClickListener(this)

        // sound button
        soundButton = findViewById<ImageButton>(R.id.soundButton)
        Celebrations.loadImage(
            this,
            soundButton,
            R.drawable.vocab_soundbutton,
            150,
            150
        )
        soundButton.setOnClickListener(this)

        findViewById<TextView>(R.id.courseTitleView).setTypeface(
            FontLoader.loadTypeface(
                "fonts/Dosis-Bold.ttf",
                this
            )
        )

        // Topic mode shows the topic's English name, unless the topic is "-", which keeps the
        // default title. valueOf requires the string to name a Topic constant.
        var titleText: String? = "Shuffled Word"
        if (!fromCourse) {
            // set topic name to course title view
            if (!this.topic.equals("-", ignoreCase = true))
                titleText = Topic.valueOf(topic).englishName
        } else {
            // set lesson name to course title view
            titleText = intent.extras!!.getString("course_title")
        }
        findViewById<TextView>(R.id.courseTitleView).setText(titleText)

        // initialize course result views
        initCourseViews()

        // prepare first word
        wordIndex = -1

        // reset states
        answered = false

        // show current word
        if (!fromCourse) {
            words = Celebrations.getTopicWords(this, this.topic)    // get words from topic
        } else {
            words = Celebrations.loadVocabulary(this, courseId)    // get words from course
        }

        // filter out phrases with many words, long words and hyphenated words
        val wordList = ArrayList<WordEntry>()
        // Keeps entries with at most three space-separated parts, none longer than 9 characters
        // and none containing a hyphen. Example: "ice cream" stays, while "ice-cream" and any
        // four-word phrase are dropped.
        for (item: WordEntry in words) {
            val parts = item.level.split(" ")
            if (parts.size >= 4)  // skip phrases of 4 or more words
                continue

            var longWord = false
            for (part: String in parts) {
                // filter long word
                if (part.length > 9 || part.indexOf("-") >= 0) {
                    longWord = true
                    break
                }
            }

            if (!longWord)
                wordList.add(item)
        }

        words = wordList

        // shuffle words
        Collections.shuffle(words)

        // Words the cache records as passed move to the end of the shuffled list. If the cache is
        // null or the call throws, the shuffled order is kept.
        try {
            // move passed words to the end
            val recentWords = Celebrations.getCache()!!
                .getWords(topic.trim().lowercase(Locale.getDefault()), "16")
            words = Celebrations.sortPassedLast(recentWords, words)
        } catch (e: Exception) {
            // do nothing
        }

        // show next available word
        showNextWord()

        // show current score
        this.updateScore()


        // load decorator images
        Celebrations.loadImage(
            this,
            findViewById(R.id.left_decor),
            R.drawable.vocab_decor_train,
            200,
            200,
        )
        Celebrations.loadImage(
            this, findViewById(R.id.right_decor), R.drawable.vocab_decor_boy, 200, 200
        )

        // Ads load only when the hide-ads preference is 0.
        if (UserPrefs.getHideAds(this) == 0) {
            // load interstitial ad
            loadInterstitialAd()

            // load ad banner
            loadBannerAd()
        }
    }

    /**
     * Forwards the activity lifecycle to the banner, so it pauses, resumes and is destroyed
     * together with the screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (adView != null) {
            adView!!.destroy()
        }
    }

    override fun onPause() {
        super.onPause()
        if (adView != null) {
            adView!!.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            if (adView != null) {
                adView!!.resume()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Routes the back views, the next-word button, the course result button and the sound button;
     * other view ids are ignored.
     */
    override fun onClick(v: View) {
        val id = v.id

        if (id == R.id.backButton || id == R.id.back_layout) {
            exitForm()
            return
        }

        if (id == R.id.btnNext) {
            next_click(v)
            return
        }

        if (id == R.id.btnCourseNext) {
            // If an interstitial is loaded, the match game opens after the ad is dismissed;
            // otherwise it opens at once.
            if (interstitialAd != null) {
                // show interstitial ad
                showInterstitialAd()
            } else {
                openMatchGame()
            }
            return
        }

        if (id == R.id.soundButton) {
            // Speaks the current entry through a new MediaPlayer. Any failure, including no word
            // having been shown yet, is swallowed.
            try {
                // release current speech
                player = MediaPlayer()
                // speak current word
                val wordProperty: WordEntry = words[wordIndex]
                Celebrations.speakOrPlay(this, wordProperty, null, this.player)
            } catch (ex: Exception) {
                // do nothing
            }
            return
        }
    }

    fun next_click(v: View) {
        showNextWord()
    }

    /**
     * Either ends the session or prepares the next round. The session ends once the last entry has
     * been shown: topic mode shows a dialog whose OK button closes the activity, and course mode
     * shows the result panel.
     */
    private fun showNextWord() {
        courseResultLayout.visibility = View.INVISIBLE

        if (wordIndex >= words.size - 1) {
            if (!fromCourse) {
                // show all finished message
                val dlg = Celebrations.showMessageDialog(
                    this,
                    "AWESOME! You've finished all words.", 140
                )
                val dismissBtn = dlg.findViewById<View>(R.id.btnDialogOk) as TextView
                dismissBtn.setOnClickListener { view ->
                    run {
                        exitForm()
                        dlg.dismiss()
                    }
                }
            } else {
                showResult(true)
            }
        } else {
            if (this.fromCourse) { // in course mode, stop after a part of the words
                // Course mode stops after about 40% of the list, with a minimum of 2. Example:
                // with 10 entries the threshold is 4, so words 0 to 4 are shown, and the next
                // call, with wordIndex 4, shows the result.
                var threshold = (words.size * 0.4).roundToInt()
                if (threshold < 2) threshold = 2

                if (wordIndex >= threshold) {
                    showResult(true)
                    return
                }
            }

            // Clears the round state and the old tiles before the index moves on.
            answered = false

            // clear old content
            row1?.removeAllViews()
            row2?.removeAllViews()
            row3?.removeAllViews()

            // hide tiles panel
            tilesPanel.visibility = View.INVISIBLE

            // show next word
            wordIndex++

            // show alpha background
            showTileAlpha()


            // split by space
            val wordContent = Celebrations.uppercaseChars(words[wordIndex].level)
            // Splits the uppercased text on spaces. The onCreate filter limits entries to three
            // parts, so rows 2 and 3 stay empty for single words.
            val parts = wordContent.split(" ")
            buildTiles(row1, parts[0])
            if (parts.size >= 2)
                buildTiles(row2, parts[1])
            if (parts.size >= 3)
                buildTiles(row3, parts[2])

            // start timer in general case except course
            if (!this.fromCourse) {
                // Calls start() for each new word to begin a full countdown.
                this.timer.start()  // start timer
            }
        }
    }

    @SuppressLint("CutPasteId")
    private fun initCourseViews() {
        // Must run before showNextWord, which hides this layout on every call. The result button
        // is routed through onClick.
        this.courseResultLayout = findViewById<RelativeLayout>(R.id.relCourseResult)
        courseResultLayout.visibility = View.INVISIBLE
        (findViewById<View>(R.id.resultTitle) as TextView).typeface =
            FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        (findViewById<View>(R.id.resultMessage) as TextView).typeface =
            FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        nextButton = findViewById(R.id.btnCourseNext)
        nextButton.typeface =
            FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        nextButton.setOnClickListener(this)
    }

    /**
     * Initialize star related views
     */
    private fun initStarViews() {
        // Applies the font to the round-end title and bonus texts, loads the star image and starts
        // one-time animations on the celebration view and the next button.
        var view: TextView

        view = (findViewById<View>(R.id.titleText) as TextView)
        view.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        view = (findViewById<View>(R.id.bonusText) as TextView)
        view.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        Glide.with(this)
            .load(Uri.parse("file:///android_asset/images/star1_1.png"))
            .into(this.starImage)

        Celebrations.playTadaOnce(this.findViewById<View>(R.id.celebrationView))
        Celebrations.playBounceOnce(this.findViewById<View>(R.id.btnNext))
    }

    /**
     * Animate star
     */
    private fun animateStar() {
        // Fades the star with the alpha animation only when it is visible, which finishRound sets
        // on success. The celebration view is then raised above its siblings.
        if (starImage.getVisibility() == View.VISIBLE) {
            starImage.startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.alpha
                )
            )
        }

        this.findViewById<View>(R.id.celebrationView)
            .bringToFront()
    }

    /**
     * Shows the result screen for course mode. The rows and tile panel are hidden, so only the
     * result layout and its button remain.
     */
    private fun showResult(success: Boolean) {
        courseResultLayout.visibility = View.VISIBLE
        tilesPanel.visibility = View.INVISIBLE

        // hide all rows
        row1!!.visibility = View.INVISIBLE
        row2!!.visibility = View.INVISIBLE
        row3!!.visibility = View.INVISIBLE

        if (success) { // show success message
            Celebrations.loadImage(
                this,
                this.findViewById(R.id.resultImage),
                R.drawable.vocab_icon_success,
                200,
                200
            )

            // On success the continue button stays hidden for 3 s, then bounces in and becomes
            // visible as its animation starts.
            nextButton.visibility = View.INVISIBLE

            nextButton.setBackgroundResource(R.drawable.vocab_bg_button_success)
            nextButton.setText(Celebrations.getContinueText(language))

            val handler = Handler()
            handler.postDelayed({
                val bounceAnimation = YoYo
                    .with(Techniques.BounceInDown)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(1000)
                    .repeat(0)
                    .onStart({
                        nextButton.visibility = View.VISIBLE
                    })

                bounceAnimation.playOn(nextButton)
            }, 3000)

            (findViewById<View>(R.id.resultTitle) as TextView).text =
                Celebrations.getPraiseWord(this.language)
            (findViewById<View>(R.id.resultMessage) as TextView).text = ""
            (findViewById<View>(R.id.resultTitle) as TextView).setTextColor(
                Color.rgb(0x2e, 0xc6, 0x46)
            )

            // prepare and play the sound
            player = MediaPlayer.create(this, R.raw.win)
            Celebrations.prepareAndPlay(player)

            // When this course id is above the stored course progress, the stored course scene is
            // set to 4.
            if (this.courseId > UserPrefs.getVocabCourse(this))  // new course
            {
                UserPrefs.setVocabCourseScene(this, 4)
            }

            Celebrations.celebrateLong(this.findViewById<KonfettiView>(R.id.confettiView))
        } else { // show failed message
            // The failure branch labels the button with the try-again text and shows a red title.
            Celebrations.loadImage(
                this,
                this.findViewById(R.id.resultImage),
                R.drawable.vocab_icon_fail,
                200,
                200
            )

            nextButton.setBackgroundResource(R.drawable.vocab_bg_button_basic)
            nextButton.setText(Celebrations.getTryAgainText(language))

            (findViewById<View>(R.id.resultTitle) as TextView).text =
                "FAIL"
            (findViewById<View>(R.id.resultMessage) as TextView).text =
                "You have to pass all words"
            (findViewById<View>(R.id.resultTitle) as TextView).setTextColor(
                Color.rgb(0xd7, 0x14, 0x1b)
            )

            // prepare and play the sound
            player = MediaPlayer.create(this, R.raw.fail)
            Celebrations.prepareAndPlay(player)
        }

        // animate course result
        val zoomAnimation = YoYo
            .with(Techniques.BounceIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(700)
            .repeat(0)

        // The result image bounces in over 700 ms in both branches.
        zoomAnimation.playOn(this.findViewById(R.id.resultImage))
    }

    /**
     * Opens the match game for the same course, passing the id and title read in onCreate, with
     * fixed level 2 and 6 words. FLAG_ACTIVITY_NO_HISTORY keeps that activity out of the back
     * stack once the user leaves it.
     */
    private fun openMatchGame() {
        val intent = Intent(this, MatchGameNewForm::class.java)

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.putExtra("level", 2)
        intent.putExtra("called_from_course", true)
        intent.putExtra("course_id", courseId)
        intent.putExtra("words_count", 6)
        intent.putExtra("course_title", this.courseTitle)
        startActivity(intent)
    }

    /**
     * Shared by correct answers and timeouts, so success must be set before the call because it
     * picks the branch. Cancelling the timer first stops onFinish from firing after a solved
     * round.
     */
    private fun finishRound() {
        // stop timer
        timer.cancel()

        if (success) {
            // set success status
            (this.findViewById<View>(R.id.titleText) as TextView).text =
                "COMPLETED"
            (findViewById<View>(R.id.titleText) as TextView).setTextColor(
                Color.rgb(0x3a, 0xad, 0x49)
            )
            starImage.visibility = View.VISIBLE

            // prepare and play the sound
            player = MediaPlayer.create(this, R.raw.complete)
            Celebrations.prepareAndPlay(player)

            // increase score
            UserPrefs.addScore(this, 5)

            // increase carry mode
            Celebrations.setCarryOver(Celebrations.getCarryOver() + 5)

            // auto convert carry score to point
            Celebrations.convertCarryToPoints(this)

            (this.findViewById<View>(R.id.bonusText) as TextView).text =
                "+5"
            // The score is saved first (+5 points and +5 carry-over, then converted), so
            // updateScore reads the new total.
            updateScore()
            tilesPanel.alpha = 1.0f
            row1?.bringToFront()
            row2?.bringToFront()
            row3?.bringToFront()

            // animate star
            this.animateStar()

            // Tile views in all three rows must be TextViews; rows without letters simply have no
            // children.
            resetTileBackgrounds(row1!!)
            resetTileBackgrounds(row2!!)
            resetTileBackgrounds(row3!!)

            this.applyDimAnimation()
        } else {
            (this.findViewById<View>(R.id.titleText) as TextView).text =
                "TIME OVER"
            (findViewById<View>(R.id.titleText) as TextView).setTextColor(
                Color.rgb(0xdd, 0x3d, 0x37)
            )
            // A timeout shows no star and a +0 bonus.
            starImage.visibility = View.INVISIBLE
            (findViewById<View>(R.id.bonusText) as TextView).text =
                "+0"
        }

        // show star
        this.animateStar()

        // show tile panel
        tilesPanel.visibility = View.VISIBLE
    }

    /**
     * On the timeout path, answered blocks further swaps and success false selects the time-over
     * branch of finishRound.
     */
    private fun handleTimeOut() {
        success = false
        answered = true

        // prepare and play the sound
        player = MediaPlayer.create(this, R.raw.fail)
        Celebrations.prepareAndPlay(player)

        // finish the round
        this.finishRound()
    }

    private fun updateScore() {
        // Reads the stored score, so the label matches what finishRound saved.
        val score = UserPrefs.getScore(this)
        scoreView.text = score.toString()
    }

    private fun showTileAlpha() {
        val alpha = AlphaAnimation(1.0f, 1.0f)
        alpha.duration = 0 // Make animation instant
        alpha.fillAfter = true // Tell it to persist after the animation ends
    }

    private fun applyDimAnimation() {
        val anim = AlphaAnimation(0.5f, 0.5f)
        anim.duration = 0 // Make animation instant
        anim.fillAfter = true // Tell it to persist after the animation ends
    }

    /**
     * On a load failure the field is reset to null, so the course button opens the match game
     * directly. NoClassDefFoundError and other exceptions thrown while loading are caught.
     */
    private fun loadInterstitialAd() {
        try {
            val adRequest = AdRequest
                .Builder()
                .build()
            InterstitialAd.load(
                this,
                "YOUR_INTERSTITIAL_AD_UNIT_ID",
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        this@ShuffledWordForm.interstitialAd = null
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        this@ShuffledWordForm.interstitialAd = interstitialAd
                    }
                })
        } catch (e: NoClassDefFoundError) {
            // do nothing
        } catch (e: Exception) {
            // do nothing
        }
    }

    /**
     * Each ad is shown at most once: the callback clears the field on show, on failure and on
     * dismissal, and only dismissal continues to the match game.
     */
    private fun showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd?.setFullScreenContentCallback(object :
                FullScreenContentCallback() {

                override fun onAdShowedFullScreenContent() {
                    interstitialAd = null
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    interstitialAd = null
                }

                override fun onAdDismissedFullScreenContent() {
                    interstitialAd = null
                    openMatchGame()
                }
            })
            interstitialAd?.show(this)
        }
    }

    /**
     * Load banner ads
     */
    private fun loadBannerAd() {
        // The banner is added to the container before it is requested. It is hidden on a load
        // failure and shown on success, and any error while building it also hides it.
        try {
            val wrapper = findViewById<LinearLayout>(R.id.adContainer)

            adView = AdView(this)
            adView!!.setAdUnitId("YOUR_BANNER_AD_UNIT_ID")


            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            })

            adView!!.setVisibility(View.VISIBLE)
            wrapper.addView(adView)

            // Create an ad request.
            val adRequest = AdRequest
                .Builder()
                .build()

            adView!!.setAdSize(Celebrations.getAdSize(this))

            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            if (adView != null) adView!!.visibility = View.GONE
        } catch (e: Exception) {
            if (adView != null) adView!!.visibility = View.GONE
        }
    }
}
