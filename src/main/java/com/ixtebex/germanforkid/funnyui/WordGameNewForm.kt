/*
 * Runs a spelling game in which each round shows a word's picture on btnListen, plays its audio
 * from assets, and lays out shuffled letter buttons that the player taps to build the word's
 * `level` text in textAnswer. onCreate reads the intent extras and loads the word list, then calls
 * hideViewsBeforeRound, whose chained rocket-cat animations end by calling startRound. Each letter
 * tap goes through onLetterSelected to checkAnswer, and btnNext moves currentIndex on and starts
 * that cycle again. currentIndex, selectedButtons, rewardPoints and isAudioPlaying are shared
 * state that startRound resets each round. When the screen is launched from a course, progress is
 * written through PointsStore, and finishing the last word opens ShuffledWordForm.
 */
package com.ixtebex.germanforkid.funnyui

import com.bumptech.glide.request.RequestOptions
import android.animation.Animator
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.id as Ids
import com.ixtebex.germanforkid.R.layout as Layouts
import app.vocab.UserPrefs as PointsStore
import com.ixtebex.germanforkid.R.raw as StringIds
import app.vocab.Topic
import app.vocab.WordEntry as Word
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import nl.dionsegijn.konfetti.KonfettiView
import org.apmem.tools.layouts.FlowLayout
import java.util.Random
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * The activity is its own click listener, and onClick dispatches by view id. Letter buttons are
 * created at runtime and get their own lambda listeners in addLetterButton instead.
 */
class WordGameNewForm : AppCompatActivity(), View.OnClickListener {

    /**
     * Nullable, so hideViewsBeforeRound reaches it with ?. while onCreate uses !! right after
     * assigning it.
     */
    private var replayButton: ImageButton? = null

    private lateinit var relReward: RelativeLayout
    private lateinit var textScoreReward: TextView

    private lateinit var txtScore: TextView
    private lateinit var btnNext: Button
    private lateinit var btnListen: ImageButton
    private lateinit var btnClearAnswer: ImageButton

    private lateinit var textAnswer: TextView

    private lateinit var buttonsContainer: FlowLayout

    private lateinit var relInfo: RelativeLayout
    private lateinit var relHelp: RelativeLayout
    private lateinit var btnHelp: ImageButton

    private lateinit var imgRocketCat: ImageView

    private lateinit var topicStr: String
    /**
     * In topic mode this holds the topic's words, shuffled and then reordered in onCreate. In
     * course mode it holds the course vocabulary. currentIndex indexes into it.
     */
    private lateinit var words: ArrayList<Word>

    private var currentIndex = 0
    /**
     * Within this class it is only ever set to 5, so each solved word adds 5 points, which matches
     * the "+5" label set in onCreate.
     */
    private var rewardPoints = 5

    /**
     * A stack of tapped letter buttons in tap order, one per character the taps added to
     * textAnswer. removeLastLetter pops the top entry to re-enable that button.
     */
    private val selectedButtons = ArrayList<Button>()

    private val defaultTextColor = Color.rgb(24, 61, 184)
    private val correctColor = Color.rgb(40, 174, 51)

    private val alphabet = arrayOf(
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
        "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    )

    /**
     * Set before playback starts and cleared by the completion listener, so replayAudio ignores
     * taps while a clip is still playing.
     */
    private var isAudioPlaying = false
    private var answered = false
    /**
     * Screen diagonal in inches, computed once in onCreate. addLetterButton uses it to choose the
     * button margin.
     */
    private var screenInches: Double = 0.0

    private lateinit var player: MediaPlayer

    private var calledFromCourse = false
    private var courseId = 0
    /**
     * Assigned only in course mode. Its only other reader, openShuffledWordForm, is reached only
     * in course mode.
     */
    private lateinit var courseTitle: String

    /**
     * Replaced in onCreate by the stored language. The code passes it to Celebrations to get
     * localized titles and button text.
     */
    private var languageCode = "en"
    private var adView: AdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layouts.wordGameNew)

        topicStr = ""

        // The forced extras mean a launch without any extras throws a NullPointerException here.
        if (intent.extras!!.containsKey("called_from_course")) {
            calledFromCourse = intent.extras!!.getBoolean("called_from_course")
        }
        // Course mode needs "course_id" and "course_title", and topic mode needs "Topic". Each
        // string is forced with !!, so a missing one throws.
        if (calledFromCourse) {
            courseId = intent.extras!!.getInt("course_id")
            courseTitle = intent.extras!!.getString("course_title")!!
        } else {
            topicStr = intent.extras!!.getString("Topic")!!
        }

        Celebrations.init(this)
        languageCode = PointsStore.getLanguage(this)

        screenInches = getScreenDiagonalInches()

        val titleText = findViewById<TextView>(Ids.txtTitle)
        titleText.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        // The topic "-" gets a fixed English title. Any other string goes through Topic.valueOf,
        // which throws IllegalArgumentException if the string is not the name of a Topic constant.
        val topicText = if (!calledFromCourse) {
            if (topicStr.equals("-", ignoreCase = true)) {
                "Word and picture"
            } else {
                Celebrations.getLocalizedTopicName(Topic.valueOf(topicStr), languageCode)
            }
        } else {
            intent.extras!!.getString("course_title")
        }
        titleText.text = topicText

        findViewById<ImageButton>(Ids.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(Ids.relBack).setOnClickListener(this)
        loadImage(findViewById(Ids.imgTitleIcon), DrawableIds.titleIcon, 60, 60)

        replayButton = findViewById<View>(Ids.btnReplay) as ImageButton
        Celebrations.loadImage(this, replayButton, DrawableIds.replayIcon, 150, 150)
        replayButton!!.setOnClickListener(this)

        relReward = findViewById(Ids.relReward)
        textScoreReward = findViewById(Ids.textScoreReward)
        // The label matches the fixed rewardPoints value of 5.
        textScoreReward.text = "+5"

        txtScore = findViewById(Ids.txtScore)
        btnNext = findViewById(Ids.btnNext)
        btnNext.text = Celebrations.getContinueText(languageCode)

        btnListen = findViewById(Ids.btnListen)
        btnClearAnswer = findViewById(Ids.btnClearAnswer)

        textAnswer = findViewById(Ids.textAnswer)
        buttonsContainer = findViewById(Ids.buttonsContainer)

        relInfo = findViewById(Ids.relInfo)
        val infoText = findViewById<TextView>(Ids.txtInfo)
        infoText.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        relInfo.visibility = View.INVISIBLE

        imgRocketCat = findViewById(Ids.imgRocketCat)
        relHelp = findViewById(Ids.relHelp)
        btnHelp = findViewById(Ids.btnHelp)

        relHelp.setOnClickListener(this)
        btnHelp.setOnClickListener(this)
        findViewById<Button>(Ids.btnHint).setOnClickListener(this)
        btnNext.setOnClickListener(this)
        btnListen.setOnClickListener(this)
        btnClearAnswer.setOnClickListener(this)

        btnClearAnswer.visibility = View.INVISIBLE

        // A course with a higher id than the stored vocab course resumes from the stored word-game
        // index, and every other case starts at 0. Example: courseId 4, stored course 3, stored
        // index 6 gives currentIndex 6. checkAnswer stores the index of the word just solved, so a
        // resumed game reopens on that word.
        currentIndex = if (calledFromCourse && courseId > PointsStore.getVocabCourse(this)) {
            PointsStore.getWordGame(this)
        } else {
            0
        }

        if (!calledFromCourse) {
            words = Celebrations.getTopicWords(this, topicStr)
            words.shuffle()

            // Words cached for this topic under game id "9" are passed to sortPassedLast together
            // with the shuffled list. Any exception, including a null cache hitting !!, is
            // swallowed and leaves the plain shuffled order.
            try {
                val cache = Celebrations.getCache()
                val gameId = "9"
                val topicWords = cache!!.getWords(topicStr.trim().lowercase(), gameId)
                words = Celebrations.sortPassedLast(topicWords, words)
            } catch (_: Exception) { }
        } else {
            words = Celebrations.loadVocabulary(this, courseId)
        }

        // The first round is not built here. It starts when the animation chain in
        // hideViewsBeforeRound ends.
        hideViewsBeforeRound()

        // The banner is requested only when getHideAds returns 0.
        if (PointsStore.getHideAds(this) == 0) {
            loadBannerAd()
        }
    }

    /**
     * Builds one round for words[currentIndex]: it resets the per-round state and views, makes the
     * letter buttons and plays the word's audio.
     */
    private fun startRound() {
        // Topic mode wraps around past the end and reshuffles. In course mode an index past the
        // end makes the next check return, and no round is built.
        if (!calledFromCourse) {
            if (currentIndex >= words.size) {
                currentIndex = 0
                words.shuffle()
            }
        }
        if (currentIndex > words.size - 1) return

        findViewById<Button>(Ids.btnHint).visibility = View.INVISIBLE
        findViewById<Button>(Ids.btnHint).isEnabled = true

        hideHelpTemporarily()

        // Slides the result panel out to the left. Its visibility is switched off only after the
        // 300 ms animation ends, so the slide stays visible.
        val animation = YoYo.with(Celebrations.getSlideOutLeft())
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(300)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) { }
                override fun onAnimationRepeat(p0: Animator) { }
                override fun onAnimationCancel(p0: Animator) { }
                override fun onAnimationEnd(p0: Animator) {
                    Handler().post { relInfo.visibility = View.INVISIBLE }
                }
            })
        animation.playOn(relInfo)

        relReward.visibility = View.INVISIBLE
        textAnswer.text = ""
        // Resets the points for this round. checkAnswer adds this value to the score.
        rewardPoints = 5

        val currentWord = words[currentIndex]
        Celebrations.loadVocabImage(this, btnListen, currentWord.imageName, 200, 200)

        textAnswer.setTextColor(defaultTextColor)
        loadButtonImage(btnClearAnswer, DrawableIds.clearAnswer, 0, 0)
        btnClearAnswer.isEnabled = true
        btnClearAnswer.visibility = View.INVISIBLE

        btnNext.text = Celebrations.getContinueText(languageCode)
        btnNext.visibility = View.INVISIBLE

        val score = PointsStore.getScore(this)
        txtScore.text = score.toString()

        isAudioPlaying = false
        answered = false

        selectedButtons.clear()

        // The trimmed word is used only to size the answer text. Example: a word of 18 characters
        // is shown at 20sp, and one of 17 or fewer at 32sp.
        val word = currentWord.level.trim()

        val wordSizeInSP = if (word.length <= 17) 32f else 20f
        textAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, wordSizeInSP)

        // Every character of the untrimmed `level` text gets one button. The list is then padded
        // with random A–Z letters to 16. A 5-letter word gets 11 fillers, while a word of 16 or
        // more characters gets none, so there are max(length, 16) buttons.
        val letters = ArrayList<String>()
        for (i in currentWord.level.indices) {
            letters.add(currentWord.level[i].toString())
        }
        // Pad with random filler letters up to 16 buttons
        while (letters.size < 16) {
            val random = Random()
            letters.add(alphabet[random.nextInt(alphabet.size)])
        }

        // Shuffling mixes the word's letters in with the fillers, so their order gives no hint.
        letters.shuffle()

        buttonsContainer.removeAllViews()
        for (letter in letters) {
            addLetterButton(letter)
        }

        playWordAudio(words[currentIndex], false)
    }

    /**
     * Hides the help panel at the start of a round and brings it back with a bounce 3000 ms later.
     * The delayed action is not tied to the round, so it runs even if the player has already moved
     * on.
     */
    private fun hideHelpTemporarily() {
        relHelp.visibility = View.INVISIBLE
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            relHelp.visibility = View.VISIBLE
            val animation = YoYo.with(Techniques.BounceInRight)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(1000)
                .repeat(0)
            animation.playOn(relHelp)
        }, 3000)
    }

    private fun addLetterButton(text: String) {
        // Devices with a diagonal of 4.7 inches or less get a margin of 26 px, and larger ones get
        // 50 px.
        val margin = if (screenInches <= 4.7f) 26 else 50

        val button = Button(this)
        button.text = Celebrations.uppercaseChars(text)
        // Text size scales uniformly between 1 and 200 in steps of 1, in dip units (unit code 1),
        // so each letter fills its square button.
        androidx.core.widget.TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(button, 1, 200, 1, 1)
        button.setTextColor(Color.rgb(52, 53, 54))
        button.setPadding(0, 0, 0, 0)
        button.setBackgroundResource(DrawableIds.letterButton)

        // Buttons are square, with side margin + 30sp converted to pixels. Example: if spToPx
        // returns 90 on a small phone, each button is 116×116 px.
        val size = margin + Celebrations.spToPx(30f, this)
        val params = FlowLayout.LayoutParams(size, size)
        params.setMargins(10, 10, 0, 0)

        button.layoutParams = params
        button.gravity = Gravity.CENTER
        button.setOnClickListener { buttonView ->
            onLetterSelected(buttonView as Button)
        }

        buttonsContainer.addView(button)
    }

    /**
     * Only Button children are changed. Each gets the enabled or disabled background to match its
     * state.
     */
    private fun setLettersEnabled(enabled: Boolean) {
        val childCount = buttonsContainer.childCount
        for (i in 0 until childCount) {
            if (buttonsContainer.getChildAt(i) is Button) {
                val buttonView = buttonsContainer.getChildAt(i)
                setButtonEnabled(buttonView as Button, enabled)
            }
        }
    }

    private fun setButtonEnabled(button: Button, enabled: Boolean) {
        button.isEnabled = enabled
        button.setBackgroundResource(
            if (enabled) DrawableIds.letterButton else DrawableIds.letterButtonDisabled
        )
    }

    /**
     * Appends the tapped letter to the answer, records the button, disables it so it cannot be
     * used twice, and then tests the answer.
     */
    private fun onLetterSelected(button: Button) {
        try {
            // Input stops once the answer reaches 35 characters. Further taps are ignored.
            if (textAnswer.text.toString().length >= 35) return

            textAnswer.text = textAnswer.text.toString() + button.text

            selectedButtons.add(button)

            btnClearAnswer.visibility = View.VISIBLE
            setButtonEnabled(button, false)
            checkAnswer()
        } catch (_: Exception) { }
    }

    override fun onClick(view: View) {
        val id = view.id
        if (id == Ids.btnBack || id == Ids.relBack) {
            finish()
        } else if (id == Ids.btnNext) {
            if (!calledFromCourse) {
                // Topic mode steps forward and wraps from the last word back to index 0.
                currentIndex = if (currentIndex < words.size - 1) currentIndex + 1 else 0
            } else {
                // In course mode the last word ends this game. If the course is ahead of the
                // stored one, the stored scene is set to 3 and the word-game index reset to 0
                // before ShuffledWordForm opens. The return skips the intro animation.
                if (currentIndex >= words.size - 1) {
                    if (courseId > PointsStore.getVocabCourse(this)) {
                        PointsStore.setVocabCourseScene(this, 3)
                        PointsStore.setWordGame(this, 0)
                    }
                    openShuffledWordForm()
                    return
                }
                currentIndex++
            }
            // Each new round, including the first, starts with the intro animation, whose last
            // step calls startRound.
            hideViewsBeforeRound()
        } else if (id == Ids.btnListen || id == Ids.btnReplay) {
            replayAudio()
        } else if (id == Ids.btnClearAnswer) {
            removeLastLetter()
        } else if (id == Ids.btnBack) {
            finish()
        } else if (id == Ids.relHelp || id == Ids.btnHelp) {
            showLastLetterHint()
        } else if (id == Ids.btnHint) {
            revealNextLetter()
        }
    }

    /**
     * Hides the play views and then runs a timed intro: a 300 ms wait, a 500 ms slide-in of the
     * rocket cat, bounces, and 500 ms after the slide-in ends a 500 ms slide-out. The slide-out's
     * end shows the views again and calls startRound, so a round begins about 1.8 s after this
     * call.
     */
    private fun hideViewsBeforeRound() {
        relHelp.visibility = View.INVISIBLE
        replayButton?.visibility = View.INVISIBLE
        imgRocketCat.visibility = View.INVISIBLE
        btnListen.visibility = View.INVISIBLE
        findViewById<Button>(Ids.btnHint).visibility = View.INVISIBLE
        relReward.visibility = View.INVISIBLE
        btnNext.visibility = View.INVISIBLE
        btnClearAnswer.visibility = View.INVISIBLE
        relInfo.visibility = View.INVISIBLE
        buttonsContainer.visibility = View.INVISIBLE
        textAnswer.text = ""

        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            val slideInAnimation = YoYo.with(Techniques.SlideInLeft)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .onStart {
                    imgRocketCat.visibility = View.VISIBLE
                }
                .onEnd {
                    val bounceAnimation = YoYo.with(Techniques.Bounce)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(200)
                        .repeat(3)
                    bounceAnimation.playOn(imgRocketCat)

                    Handler(Looper.getMainLooper()).postDelayed({
                        val slideOutAnimation = YoYo.with(Techniques.SlideOutRight)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(0)
                            .duration(500)
                            .repeat(0)
                            .onEnd {
                                relHelp.visibility = View.VISIBLE
                                replayButton?.visibility = View.VISIBLE
                                imgRocketCat.visibility = View.VISIBLE
                                btnListen.visibility = View.VISIBLE
                                imgRocketCat.visibility = View.INVISIBLE
                                findViewById<Button>(Ids.btnHint).visibility = View.VISIBLE
                                relReward.visibility = View.VISIBLE
                                btnNext.visibility = View.VISIBLE
                                btnClearAnswer.visibility = View.VISIBLE
                                relInfo.visibility = View.VISIBLE
                                buttonsContainer.visibility = View.VISIBLE
                                // startRound runs after the views are shown. It hides btnNext,
                                // btnClearAnswer, btnHint, relReward and relHelp again, so mainly
                                // the picture and letters stay visible at the start of play.
                                startRound()
                            }
                        slideOutAnimation.playOn(imgRocketCat)
                    }, 500)
                }
            slideInAnimation.playOn(imgRocketCat)
        }, 300)
    }

    /**
     * Replays the current word only when no clip is playing. Any failure, such as a bad index, is
     * swallowed.
     */
    private fun replayAudio() {
        try {
            if (isAudioPlaying) return
            val currentWord = words[currentIndex]
            playWordAudio(currentWord, false)
        } catch (_: Exception) { }
    }

    /**
     * The clip is read from the asset "audio/<audioName in lowercase>.mp3". A word whose
     * `reviewed` flag is true plays nothing, and its playing flag is cleared at once.
     */
    private fun playWordAudio(word: Word, includeArticle: Boolean) {
        try {
            isAudioPlaying = true
            if (!word.reviewed) {
                val fileName = word.audioName
                val assetManager = assets
                val assetDescriptor = assetManager.openFd(
                    "audio/" + fileName.lowercase() + ".mp3"
                )
                val startOffset = assetDescriptor.startOffset
                val length = assetDescriptor.length
                val mediaPlayer = MediaPlayer()
                mediaPlayer.setDataSource(assetDescriptor.fileDescriptor, startOffset, length)
                mediaPlayer.prepare()
                mediaPlayer.start()
                // The listener clears the playing flag and releases the player when the clip
                // finishes. That is the only place this MediaPlayer is released.
                mediaPlayer.setOnCompletionListener { mediaPlayerObj ->
                    isAudioPlaying = false
                    mediaPlayerObj.release()
                }
            } else {
                isAudioPlaying = false
            }
        } catch (_: Exception) { }
    }

    /**
     * Undoes the last tap. It removes the last character and re-enables the button on top of
     * selectedButtons.
     */
    private fun removeLastLetter() {
        try {
            if (textAnswer.text.toString().isEmpty()) return
            val answer = textAnswer.text.toString()
            // Calling this on an empty answer returns early above, so length - 1 is never negative
            // here.
            val newAnswer = answer.substring(0, answer.length - 1)
            textAnswer.text = newAnswer

            val buttonIndex = selectedButtons.size - 1
            val lastButton = selectedButtons[buttonIndex]
            setButtonEnabled(lastButton, true)
            selectedButtons.removeAt(selectedButtons.size - 1)

            // The clear button is hidden once nothing is left to remove.
            if (textAnswer.text.toString().isEmpty()) {
                btnClearAnswer.visibility = View.INVISIBLE
            }
        } catch (_: Exception) {
            setLettersEnabled(true)
        }
    }

    /**
     * Compares the typed answer with the word, ignoring case, because the button labels are
     * uppercase. Example: "HUND" matches "Hund". A partial or wrong answer does nothing, and all
     * scoring and feedback happen only on a match.
     */
    private fun checkAnswer() {
        val enteredWord = textAnswer.text.toString().trim()
        val currentWord = words[currentIndex]
        if (enteredWord.equals(currentWord.level.trim(), ignoreCase = true)) {
            relInfo.setBackgroundResource(DrawableIds.infoCorrect)

            val slideInAnimation = YoYo.with(Techniques.BounceInLeft)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(800)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(p0: Animator) {
                        Handler().post {
                            try {
                                relInfo.visibility = View.VISIBLE
                            } catch (_: Exception) { }
                        }
                    }

                    override fun onAnimationRepeat(p0: Animator) { }
                    override fun onAnimationCancel(p0: Animator) { }
                    override fun onAnimationEnd(p0: Animator) { }
                })
            slideInAnimation.playOn(relInfo)

            textAnswer.setTextColor(correctColor)

            loadButtonImage(btnClearAnswer, DrawableIds.answerCorrect, 60, 60)
            btnClearAnswer.isEnabled = false
            // Locks every letter button so the solved answer cannot be changed. The only way
            // forward is btnNext.
            setLettersEnabled(false)
            btnNext.visibility = View.VISIBLE

            PointsStore.addScore(this, rewardPoints)

            // Course progress is saved only while this course is ahead of the stored one. The
            // index saved is the one onCreate resumes from.
            if (calledFromCourse) {
                if (courseId > PointsStore.getVocabCourse(this)) {
                    PointsStore.setWordGame(this, currentIndex)
                }
            }

            Celebrations.setCarryOver(Celebrations.getCarryOver() + rewardPoints)
            Celebrations.convertCarryToPoints(this)

            val score = PointsStore.getScore(this)
            txtScore.text = score.toString()

            answered = true
            btnListen.isEnabled = true

            relReward.visibility = View.VISIBLE

            player = MediaPlayer.create(applicationContext, StringIds.correctSound)
            Celebrations.prepareAndPlay(player)

            val rewardView = findViewById<View>(Ids.relReward)
            Celebrations.playTadaOnce(rewardView)

            // Topic mode records the solved word under game id "9", the same id onCreate uses to
            // sort the list. A null cache skips this step.
            if (!calledFromCourse) {
                val gameId = "9"
                val cache = Celebrations.getCache()
                if (cache != null) {
                    cache.addWord(currentWord, topicStr.lowercase(), gameId)
                }
            }

            // Solving the last course word also plays confetti and a celebration sound, on top of
            // the usual correct sound.
            if (calledFromCourse && currentIndex >= words.size - 1) {
                Celebrations.celebrateLong(findViewById<KonfettiView>(Ids.konfettiView))
                player = MediaPlayer.create(this, StringIds.celebrationSound)
                Celebrations.prepareAndPlay(player)
            }
        }
    }

    /**
     * Shows the hint button labelled with the word's last letter in uppercase and hides the help
     * panel. An empty word makes last() throw NoSuchElementException, which is swallowed.
     */
    private fun showLastLetterHint() {
        try {
            findViewById<Button>(Ids.btnHint).visibility = View.VISIBLE
            val currentWord = words[currentIndex]
            val lastLetter = currentWord.level.trim().last().toString().uppercase()
            val hintText = "'$lastLetter' is the last letter"
            findViewById<Button>(Ids.btnHint).text = hintText
            relHelp.visibility = View.INVISIBLE
        } catch (_: Exception) { }
    }

    private fun revealNextLetter() {
        try {
            btnClearAnswer.visibility = View.VISIBLE
            val currentWord = words[currentIndex]
            val answer = textAnswer.text
            val nextLetter = currentWord.level.trim().last().toString().uppercase()
            textAnswer.text = answer.toString() + nextLetter
            // Scoring goes through checkAnswer, the same as for a tapped letter.
            checkAnswer()
        } catch (_: Exception) { }
    }

    /**
     * Converts the pixel size to inches using the separate x and y densities, then takes the
     * diagonal. Example: 1080×1920 px at 420 dpi is 2.57 × 4.57 in, a diagonal of about 5.24 in.
     */
    private fun getScreenDiagonalInches(): Double {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        val widthPixels = displayMetrics.widthPixels
        val heightPixels = displayMetrics.heightPixels
        val widthInches = widthPixels / displayMetrics.xdpi.toDouble()
        val heightInches = heightPixels / displayMetrics.ydpi.toDouble()

        return sqrt(widthInches.pow(2.0) + heightInches.pow(2.0))
    }

    /**
     * Hands the course over to the next game with the same three course extras that onCreate reads
     * in course mode.
     */
    private fun openShuffledWordForm() {
        val intent = Intent(this, ShuffledWordForm::class.java)
        // The next screen is not kept on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.putExtra("called_from_course", true)
        intent.putExtra("course_id", courseId)
        intent.putExtra("course_title", courseTitle)
        startActivity(intent)
    }

    /**
     * Adds a banner to adContainer and requests an ad. The listener shows the view when an ad
     * loads and hides it when loading fails.
     */
    private fun loadBannerAd() {
        try {
            val adContainer = findViewById<LinearLayout>(Ids.adContainer)
            val newAdView = AdView(this)
            adView = newAdView
            newAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
            newAdView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.setVisibility(View.VISIBLE)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    adView!!.setVisibility(View.GONE)
                }
            })
            newAdView.setVisibility(View.VISIBLE)
            adContainer.addView(newAdView)
            val adRequest = AdRequest.Builder().build()

            // The size comes from Celebrations.getAdSize and is set after the view is added but
            // before loadAd.
            newAdView.setAdSize(Celebrations.getAdSize(this))
            newAdView.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            adView?.setVisibility(View.GONE)
        } catch (_: Exception) {
            adView?.setVisibility(View.GONE)
        }
    }

    /**
     * Loads a drawable through Glide, with the placeholder shown while loading and on error. A
     * width and height of 0 and 0 keep the natural size, and other values are passed to override.
     */
    private fun loadImage(imageView: ImageView, resourceId: Int, minWidth: Int, minHeight: Int) {
        try {
            val requestBuilder = if (minWidth == 0 && minHeight == 0) {
                Glide.with(this)
                    .load(resourceId)
                    .apply(
                        RequestOptions()
                            .placeholder(DrawableIds.placeholder)
                            .error(DrawableIds.placeholder)
                    )
            } else {
                Glide.with(this)
                    .load(resourceId)
                    .apply(
                        RequestOptions()
                            .placeholder(DrawableIds.placeholder)
                            .error(DrawableIds.placeholder)
                            .override(minWidth, minHeight)
                    )
            }
            requestBuilder.into(imageView)
        } catch (_: Exception) { }
    }

    /**
     * Does the same as loadImage for an ImageButton. startRound passes 0, 0 for the clear icon,
     * and checkAnswer passes 60, 60 for the correct icon.
     */
    private fun loadButtonImage(imageView: ImageButton, resourceId: Int, minWidth: Int, minHeight: Int) {
        try {
            val requestBuilder = if (minWidth == 0 && minHeight == 0) {
                Glide.with(this)
                    .load(resourceId)
                    .apply(
                        RequestOptions()
                            .placeholder(DrawableIds.placeholder)
                            .error(DrawableIds.placeholder)
                    )
            } else {
                Glide.with(this)
                    .load(resourceId)
                    .apply(
                        RequestOptions()
                            .placeholder(DrawableIds.placeholder)
                            .error(DrawableIds.placeholder)
                            .override(minWidth, minHeight)
                    )
            }
            requestBuilder.into(imageView)
        } catch (_: Exception) { }
    }
}
