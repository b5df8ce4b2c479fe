/*
 * Runs an easy listening quiz: each round speaks a word and shows three pictures, and the child
 * taps the matching one. onCreate loads the words for a topic or a course, builds one OptionList
 * per word and starts the intro animation. hideQuestionViews ends each intro by calling
 * nextQuestion, which advances questionIndex, fills the buttons, starts the countdown and speaks
 * the answer. A correct tap awards points, cancels the timer and, after a pause, replays the
 * intro, while an expired timer jumps straight to nextQuestion. After the last question a topic
 * run offers the next level and a course run shows pass or fail, where fail rebuilds the quiz
 * through resetGame.
 */
package com.ixtebex.germanforkid.funnyui

import android.animation.Animator
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat
import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.layout as LayoutIds
import app.vocab.OptionList
import com.ixtebex.germanforkid.R.raw as SoundIds
import app.vocab.Topic
import app.vocab.UserPrefs
import com.ixtebex.germanforkid.R.id as ViewIds
import app.vocab.WordEntry
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import java.util.Collections
import nl.dionsegijn.konfetti.KonfettiView

class GameEasyForm : AppCompatActivity(), View.OnClickListener {

    /**
     * Words to ask, one question per entry; shuffled and, for topic runs, reordered by
     * Celebrations.sortPassedLast against the cached passed words.
     */
    private lateinit var words: ArrayList<WordEntry>
    /**
     * Source of the picture options for each question; reshuffled before every question is built
     * and padded to three entries for very small courses.
     */
    private lateinit var distractorPool: ArrayList<WordEntry>
    /**
     * Built questions in the same order as words after shuffling; each supplies the options and
     * the answer for one round.
     */
    private lateinit var questions: ArrayList<OptionList>
    private lateinit var currentWord: WordEntry

    /**
     * Index of the current question; -1 before the first round, so the first nextQuestion call
     * lands on 0.
     */
    private var questionIndex = 0
    private var correctCount = 0
    /**
     * Set on a correct tap so further taps are ignored until nextQuestion clears it.
     */
    private var answered = false
    private var topic: String = ""

    private lateinit var coinsText: TextView

    /**
     * Countdown length in milliseconds; onCreate overwrites it with 120000 before the timer is
     * created.
     */
    private var timeLimit = 10000
    /**
     * Timer tick and progress bar update step, in milliseconds.
     */
    private val tickInterval = 100
    private var timer: GameTimer? = null
    /**
     * Checked in GameTimer.onFinish; while false, an expired timer moves on to the next question.
     */
    private var finished = false

    private var fromCourse = false
    private var courseId = 0
    /**
     * True only when every question in a course run was flagged correct; decides whether the
     * result button continues or restarts.
     */
    private var allCorrect = false
    /**
     * Set when a small course pool was padded with repeated words, which switches question
     * building to fillOptions.
     */
    private var padded = false

    
    private lateinit var progressBar: ProgressBar
    /**
     * Internal so HideInfoRunnable can hide it after the slide-out animation.
     */
    internal lateinit var infoLayout: RelativeLayout
    private lateinit var infoText: TextView

    
    private var btnListen: ImageButton? = null
    private var btnPic1: ImageButton? = null
    private var btnPic2: ImageButton? = null
    private var btnPic3: ImageButton? = null

    
    /**
     * Null until loadBannerAd creates it, and stays null when ads are hidden.
     */
    private var adView: AdView? = null

    private lateinit var courseResultLayout: RelativeLayout
    private lateinit var btnCourseNext: Button

    /**
     * Reassigned for each sound, so it always refers to the most recently started player.
     */
    private lateinit var player: MediaPlayer

    private lateinit var imgRocketCat: ImageView

    /**
     * Language code from UserPrefs, used for the localized labels and the result button text.
     */
    private var language = "en"
    /**
     * Localized prompt shown in the guide banner at the start of every question.
     */
    private var guideLabel = ""
    private var checkLabel = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.gameEasyForm)

        language = UserPrefs.getLanguage(this)
        topic = ""

        // Extras are required: topic runs need a non-null "Topic" string, course runs read
        // "course_id" and "course_title".
        val extras = intent.extras!!
        // Without "called_from_course", fromCourse stays false and the screen runs as a topic
        // quiz.
        if (extras.containsKey("called_from_course")) {
            fromCourse = extras.getBoolean("called_from_course")
        }

        if (fromCourse) {
            courseId = extras.getInt("course_id")
        } else {
            topic = extras.getString("Topic")!!
        }

        // Fixed two-minute limit per question, replacing the 10-second default.
        timeLimit = 120000

        Celebrations.init(this)
        language = UserPrefs.getLanguage(this)
        loadLocalization()

        coinsText = findViewById(ViewIds.coinsText)
        coinsText.typeface =
            FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        btnListen = findViewById(ViewIds.btnListen)
        btnPic1 = findViewById(ViewIds.btnPic1)
        btnPic2 = findViewById(ViewIds.btnPic2)
        btnPic3 = findViewById(ViewIds.btnPic3)

        progressBar = findViewById(ViewIds.progressBar)
        infoLayout = findViewById(ViewIds.infoLayout)
        infoText = findViewById(ViewIds.infoText)
        infoText.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
        // Info text auto-sizes between 12 and 40 in steps of 1; unit 2 is
        // TypedValue.COMPLEX_UNIT_SP.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            infoText,
            12,
            40,
            1,
            2
        )
        findViewById<View>(ViewIds.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.backLayout).setOnClickListener(this)
        imgRocketCat = findViewById(ViewIds.imgRocketCat)

        val guideLabelTextView = findViewById<TextView>(ViewIds.guideLabel)
        guideLabelTextView.typeface =
            FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        val titleText: String?

        titleText = if (!fromCourse) {
            // The topic "-" (any case) is kept away from Topic.valueOf and shows a plain "Easy"
            // title; any other string must name a Topic constant, or valueOf throws.
            if (!topic.equals("-", true)) {
                Topic.valueOf(topic).englishName

            } else {
                "Easy"
            }
        } else {
            // May be null when the extra is absent, which leaves the title empty.
            extras.getString("course_title")
        }
        guideLabelTextView.text = titleText

        btnListen!!.setOnClickListener { view -> imgListen_Click(view) }
        btnPic1!!.setOnClickListener { view -> imgPic1_Click(view) }
        btnPic2!!.setOnClickListener { view -> imgPic2_Click(view) }
        btnPic3!!.setOnClickListener { view -> imgPic3_Click(view) }

        // Must run before hideQuestionViews, which touches courseResultLayout.
        setupResultViews()


        // Same starting state that resetGame restores later.
        questionIndex = -1
        correctCount = 0
        answered = false
        allCorrect = false

        if (!fromCourse) {
            distractorPool = Celebrations.getTopicWords(this, topic)
            words = Celebrations.getTopicWords(this, topic)
        } else {
            distractorPool = Celebrations.loadVocabulary(this, courseId)
            words = Celebrations.loadVocabulary(this, courseId)
            distractorPool = Celebrations.loadVocabulary(this, courseId)
            words = Celebrations.loadVocabulary(this, courseId)
            padded = false
            // A question needs three options; pad a small course by repeating its words.
            if (distractorPool.size < 3) {
                padded = true
                val needed = 3 - distractorPool.size
                var idx = 0
                for (i in 0 until needed) {
                    distractorPool.add(words[idx])
                    idx++
                    if (idx >= words.size) idx = 0
                }
            }
        }
        questions = ArrayList()
        // Shuffled after padding, so padding copies from the load order while the question order
        // is random.
        Collections.shuffle(words)

        if (!fromCourse) {
            // Any failure here, including a null cache hitting the !!, is swallowed and leaves the
            // shuffled order unchanged.
            try {
                val cache = Celebrations.getCache()!!
                val flag = topic.trim().lowercase()
                val passedWords = cache.getWords(flag, "5")
                words = Celebrations.sortPassedLast(passedWords, words)
            } catch (_: Exception) {
            }
        }

        val n = words.size
        // One question per word; distractorPool is reshuffled each time so the other options
        // change between questions.
        for (i in 0 until n) {
            Collections.shuffle(distractorPool)
            currentWord = words[i]

            val question = OptionList()
            // Padded pools go through fillOptions and all others through buildOptions; both are
            // asked for 3 options, which setupOptions reads as indices 0 to 2.
            if (fromCourse && padded) {
                question.fillOptions(3, distractorPool, currentWord)
            } else {
                question.buildOptions(3, distractorPool, currentWord)
            }
            questions.add(question)
        }

        // Created after progressBar is bound, because GameTimer's init sets the bar's max and
        // progress.
        timer = GameTimer(timeLimit.toLong(), tickInterval.toLong())
        updateCoinsText()
        // Starts the intro animation, whose end calls nextQuestion for the first round.
        hideQuestionViews()

        Celebrations.loadImage(
            this,
            findViewById<ImageView>(ViewIds.catImage),
            DrawableIds.catPicture,
            160,
            160
        )
        Celebrations.loadImage(
            this,
            findViewById<ImageView>(ViewIds.wobbleImage),
            DrawableIds.wobblePicture,
            160,
            160
        )

        // Repeat count -1 makes the two decoration animations loop for the life of the screen.
        val infinite = -1
        val delay0 = 0L
        val delay3s = 3000L
        val duration3s = 3000L
        val duration15s = 15000L
        val catPivot = Float.MAX_VALUE

        YoYo.with(Techniques.Shake)
            .pivot(catPivot, catPivot)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(delay3s)
            .duration(duration3s)
            .repeat(infinite)
            .playOn(findViewById(ViewIds.catImage))

        YoYo.with(Techniques.Wobble)
            .pivot(catPivot, catPivot)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(delay0)
            .duration(duration15s)
            .repeat(infinite)
            .playOn(findViewById(ViewIds.wobbleImage))

        val adsHidden = UserPrefs.getHideAds(this)
        // Any nonzero stored value hides the banner; 0 loads it.
        val suppress = adsHidden != 0

        if (!suppress) {
            loadBannerAd()
        }
    }

    /**
     * The fallback strings line up by index with keys, so values[0] is the guide text and
     * values[1] the check text.
     */
    private fun loadLocalization() {
        val keys = arrayListOf("guide", "check")
        val fallback = arrayListOf("Listen & Pick the right image", "Check")
        val values = Celebrations.lookupValues(this, "localization/game_easy_form.txt", language, keys, fallback)
        guideLabel = values[0]
        checkLabel = values[1]
    }

    override fun onBackPressed() {
        exitScreen()
    }

    /**
     * Handles only the back controls and the course result button; the picture and listen buttons
     * have their own lambdas.
     */
    override fun onClick(v: View) {
        val id = v.id

        if (id == ViewIds.btnBack || id == ViewIds.backLayout) {
            exitScreen()

        } else if (id == ViewIds.btnCourseNext) {
            // After a pass the button calls finishCourse; after a fail it restarts the same words.
            if (allCorrect) {
                finishCourse()
            } else {
                resetGame()
            }
        }
    }

    private fun exitScreen() {
        finish()
    }

    private fun finishCourse() {
        // A passed course needs no further action on this screen.
    }

    /**
     * Restarts a course run after a fail: same words and pool, a new order and new options, then
     * the intro animation leads into question 0.
     */
    private fun resetGame() {

        questionIndex = -1
        correctCount = 0
        answered = false
        allCorrect = false

        // Stops the running countdown so a late onFinish cannot advance the rebuilt quiz.
        timer!!.cancel()
        Collections.shuffle(words)

        // The padded pool from onCreate is kept, so padded still selects fillOptions.
        questions.clear()
        val n = words.size
        for (i in 0 until n) {
            Collections.shuffle(distractorPool)
            currentWord = words[i]

            val question = OptionList()
            if (fromCourse && padded) {
                question.fillOptions(3, distractorPool, currentWord)
            } else {
                question.buildOptions(3, distractorPool, currentWord)
            }
            questions.add(question)
        }

        hideQuestionViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Cancelling keeps onFinish from calling nextQuestion after the activity is destroyed.
            timer?.cancel()
        } catch (_: Exception) {
        }
    }

    /**
     * Inner class so it can drive the activity's progressBar; constructing it fills the bar, and
     * each 100 ms tick sets progress to the remaining milliseconds, e.g. from 120000 down to 0.
     */
    private inner class GameTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        init {

            val i1 = millisInFuture.toInt()
            progressBar.max = i1
            progressBar.progress = i1
        }

        override fun onTick(millisUntilFinished: Long) {
            progressBar.progress = millisUntilFinished.toInt()
        }

        /**
         * On expiry the bar empties and, unless the activity is finishing or finished is true, the
         * quiz moves on directly without the intro animation.
         */
        override fun onFinish() {

            try {
                if (!this@GameEasyForm.isFinishing) {
                    progressBar.progress = 0

                    if (!finished) {
                        goToNextQuestion()
                    }
                }
            } catch (_: Exception) {
            }
        }
    }

    private fun goToNextQuestion() {
        nextQuestion()
    }

    /**
     * Advances to the next question or, past the last one, ends the run.
     */
    private fun nextQuestion() {

        courseResultLayout.visibility = View.INVISIBLE

        // Example: with 5 questions, indices 0 to 3 move on to the next index; at index 4 the
        // check fails and the run ends.
        if (questionIndex < questions.size - 1) {
            answered = false

            // Slides the previous banner out first, then shows the guide prompt 500 ms later.
            showFeedback(-1, false, "")
            Handler().postDelayed({
                showFeedback(2, true, guideLabel)
            }, 500)

            questionIndex = questionIndex + 1
            // setupOptions reads questions[questionIndex], so the index must be incremented first.
            setupOptions()
            // Each start runs the full time limit again for this question.
            timer!!.start()

            // Waits 600 ms on a background thread, then plays on the UI thread, so the answer
            // sounds after the options appear.
            Thread {

                try {
                    Thread.sleep(600)
                } catch (e1: InterruptedException) {

                    e1.printStackTrace()
                }

                runOnUiThread {
                    player = MediaPlayer()
                    // questionIndex is read when this block runs, not when the thread started.
                    val aw = questions[questionIndex].answer!!
                    Celebrations.speakOrPlay(
                        this,
                        aw,
                        null,
                        player
                    )
                }
            }.start()

        } else {
            if (!fromCourse) {

                showNextLevelDialog()

            } else {

                // A course passes only if every question's flag is true; imgPic_Click sets the
                // flag on a correct tap.
                allCorrect = true
                for (ol in questions) {
                    if (!ol.flag) {
                        allCorrect = false
                    }
                }

                showResult(allCorrect)
            }
        }
    }

    /**
     * Topic runs end here: the next button opens GameMediumForm for the same topic, and either
     * button closes this screen.
     */
    private fun showNextLevelDialog() {
        val dialog = Celebrations.showTitledDialog(
            this,
            "English 4 kids",
            "You've finished this test.\nWould you like to test the next level?",
            160
        )
        val btnNext = dialog.findViewById<Button>(ViewIds.dialogNextButton)
        btnNext.setOnClickListener { view ->
            val intent = Intent(this, GameMediumForm::class.java)
            intent.putExtra("Topic", topic)
            startActivity(intent)

            dialog.dismiss()
            finish()
        }

        val btnClose = dialog.findViewById<Button>(ViewIds.dialogCloseButton)
        btnClose.setOnClickListener { view ->
            dialog.dismiss()

            finish()
        }
    }

    /**
     * Hides every question control, then plays the rocket-cat intro: after 500 ms it slides in and
     * bounces, and 500 ms after the slide-in ends it slides out; only when the slide-out ends are
     * the buttons shown again and nextQuestion called, so every correct answer and reset reaches
     * the next round through this chain.
     */
    private fun hideQuestionViews() {

        btnPic1?.visibility = View.INVISIBLE
        btnPic2?.visibility = View.INVISIBLE
        btnPic3?.visibility = View.INVISIBLE
        btnListen?.visibility = View.INVISIBLE
        infoLayout.visibility = View.INVISIBLE
        imgRocketCat.visibility = View.INVISIBLE
        // Also hides the course result panel, so a reset clears it.
        courseResultLayout.visibility = View.INVISIBLE

        Handler(Looper.getMainLooper()).postDelayed({
            YoYo.with(Techniques.SlideInLeft)
                .pivot(
                    Float.MAX_VALUE,
                    Float.MAX_VALUE
                )
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .onStart(YoYo.AnimatorCallback {
                    imgRocketCat.visibility =
                        View.VISIBLE
                })
                .onEnd(YoYo.AnimatorCallback {

                    YoYo.with(Techniques.Bounce)
                        .pivot(
                            Float.MAX_VALUE,
                            Float.MAX_VALUE
                        )
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(200)
                        .repeat(3)
                        .playOn(imgRocketCat)


                    Handler(Looper.getMainLooper()).postDelayed({

                        YoYo.with(Techniques.SlideOutRight)
                            .pivot(
                                Float.MAX_VALUE,
                                Float.MAX_VALUE
                            )
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(0)
                            .duration(500)
                            .repeat(0)
                            .onEnd(YoYo.AnimatorCallback {

                                btnPic1?.visibility = View.VISIBLE
                                btnPic2?.visibility = View.VISIBLE
                                btnPic3?.visibility = View.VISIBLE
                                btnListen?.visibility = View.VISIBLE
                                imgRocketCat.visibility = View.INVISIBLE

                                // Runs inside the animation callback on the main thread, so
                                // nextQuestion can touch views directly.
                                nextQuestion()
                            })
                            .playOn(imgRocketCat)

                    }, 500)


                })
                .playOn(imgRocketCat)

        }, 500)
    }

    /**
     * Binds the course result panel once at startup; btnCourseNext routes to onClick.
     */
    private fun setupResultViews() {
        courseResultLayout = findViewById(ViewIds.courseResult)
        courseResultLayout.visibility = View.INVISIBLE

        val resultTitle = findViewById<TextView>(ViewIds.resultTitle)
        resultTitle.typeface =
            FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        val resultMessage = findViewById<TextView>(ViewIds.resultMessage)
        resultMessage.typeface =
            FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        btnCourseNext = findViewById(ViewIds.btnCourseNext)
        btnCourseNext.typeface =
            FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        btnCourseNext.setOnClickListener(this)
    }

    /**
     * Fills the result panel for pass or fail with image, button background and text, title color
     * and sound, then bounces the image in.
     */
    private fun showResult(result: Boolean) {
        courseResultLayout.visibility = View.VISIBLE

        if (result) {

            Celebrations.loadImage(
                this,
                findViewById<ImageView>(ViewIds.resultImage),
                DrawableIds.successPicture,
                200,
                200
            )

            btnCourseNext.setBackgroundResource(DrawableIds.continueButtonBackground)
            btnCourseNext.text = Celebrations.getContinueText(language)
            findViewById<TextView>(ViewIds.resultTitle).text = "WELL-DONE"
            findViewById<TextView>(ViewIds.resultMessage).text = ""
            findViewById<TextView>(ViewIds.resultTitle).setTextColor(
                Color.rgb(46, 198, 70)
            )

            // Both branches store their sound in the shared player, which is then handed to
            // prepareAndPlay.
            player = MediaPlayer.create(
                this,
                SoundIds.successSound
            )
        } else {
            Celebrations.loadImage(
                this,
                findViewById<ImageView>(ViewIds.resultImage),
                DrawableIds.failPicture,
                200,
                200
            )

            btnCourseNext.setBackgroundResource(DrawableIds.tryAgainButtonBackground)
            btnCourseNext.text = Celebrations.getTryAgainText(language)
            findViewById<TextView>(ViewIds.resultTitle).text = "FAIL"
            findViewById<TextView>(ViewIds.resultMessage).text =
                "You have to pass all words"
            findViewById<TextView>(ViewIds.resultTitle).setTextColor(
                Color.rgb(215, 20, 27)
            )

            player = MediaPlayer.create(
                this,
                SoundIds.failSound
            )
        }

        Celebrations.prepareAndPlay(player)

        YoYo.with(Techniques.BounceIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(700)
            .repeat(0)
            .playOn(findViewById(ViewIds.resultImage))
    }

    /**
     * Shows the three option images and tags the button whose option matches the answer.
     */
    private fun setupOptions() {
        val options = questions[questionIndex].options!!

        Celebrations.loadVocabImage(
            this,
            btnPic1,
            options[0].imageName,
            180,
            180
        )

        Celebrations.loadVocabImage(
            this,
            btnPic2,
            options[1].imageName,
            180,
            180
        )

        Celebrations.loadVocabImage(
            this,
            btnPic3,
            options[2].imageName,
            180,
            180
        )

        // Clears green or pink feedback colors left from the previous question.
        btnPic1?.setBackgroundColor(0)
        btnPic2?.setBackgroundColor(0)
        btnPic3?.setBackgroundColor(0)

        // Tag "1" marks the button that shows the right answer.
        btnPic1!!.tag = "0"
        btnPic2!!.tag = "0"
        btnPic3!!.tag = "0"

        // Options match the answer by level, compared without case; the first match sets its tag
        // and returns, so when a padded pool repeats the answer only the earliest matching button
        // is tagged "1".
        val t1 =
            questions[questionIndex].options!![0].level.lowercase().equals(
                questions[questionIndex].answer!!.level.lowercase(),
                true
            )
        if (t1) {
            btnPic1!!.tag = "1"
            return
        }

        val t2 =
            questions[questionIndex].options!![1].level.lowercase().equals(
                questions[questionIndex].answer!!.level.lowercase(),
                true
            )
        if (t2) {
            btnPic2!!.tag = "1"
            return
        }

        val t3 =
            questions[questionIndex].options!![2].level.lowercase().equals(
                questions[questionIndex].answer!!.level.lowercase(),
                true
            )
        if (t3) {
            btnPic3!!.tag = "1"
            return
        }
    }

    /**
     * With show false, slides the banner out and hides it after the animation ends; with show
     * true, sets the text, makes it visible and bounces it in with a background chosen by type: 0
     * correct, 1 excellent, 2 guide. Any other type with show true returns after the text and
     * visibility are set, without animating.
     */
    private fun showFeedback(type: Int, show: Boolean, text: String) {

        val target: RelativeLayout
        val composer: YoYo.AnimationComposer

        if (!show) {
            composer = YoYo.with(Celebrations.getSlideOutLeft())
                .pivot(
                    Float.MAX_VALUE,
                    Float.MAX_VALUE
                )
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(400)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        // Hiding is posted so it runs after the animation's end callback has
                        // returned.
                        Handler().post(HideInfoRunnable(this@GameEasyForm))
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                })
            target = infoLayout

        } else {

            infoText.text = text
            infoLayout.visibility = View.VISIBLE

            if (type == 0) {
                infoLayout.setBackgroundResource(DrawableIds.correctInfoBackground)
                composer = YoYo.with(Celebrations.getBounceInLeft())
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(700)
                    .repeat(0)
                target = infoLayout

            } else if (type == 1) {
                infoLayout.setBackgroundResource(DrawableIds.excellentInfoBackground)
                composer = YoYo.with(Celebrations.getBounceInLeft())
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(700)
                    .repeat(0)
                target = infoLayout

            } else {
                if (type != 2) {
                    return
                }
                infoLayout.setBackgroundResource(DrawableIds.guideInfoBackground)
                composer = YoYo.with(Celebrations.getBounceInLeft())
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(700)
                    .repeat(0)
                target = infoLayout
            }
        }

        composer.playOn(target)
    }

    /**
     * Shows the stored score, so it must run after addScore to reflect new points.
     */
    private fun updateCoinsText() {
        coinsText.text = UserPrefs.getScore(this).toString()
    }

    /**
     * Replays the current answer on a fresh MediaPlayer; errors, such as a tap while questionIndex
     * is still -1, are swallowed.
     */
    fun imgListen_Click(v: View) {
        try {
            player = MediaPlayer()
            Celebrations.speakOrPlay(
                this,
                questions[questionIndex].answer!!,
                null,
                player
            )

        } catch (_: Exception) {
        }
    }

    fun imgPic1_Click(v: View) {
        imgPic_Click(v)
    }

    fun imgPic2_Click(v: View) {
        imgPic_Click(v)
    }

    fun imgPic3_Click(v: View) {
        imgPic_Click(v)
    }

    /**
     * Handles a picture tap by its tag: "1" is correct, anything else is wrong.
     */
    fun imgPic_Click(v: View) {

        try {

            // Ignores taps after a correct pick until nextQuestion clears answered, so points are
            // counted once per question.
            if (answered) return
            val isCorrect = v.tag.toString().equals("1", true)
            if (isCorrect) {
                answered = true

                v.setBackgroundColor(Color.rgb(181, 255, 190))
                infoText.text = ""

                player = MediaPlayer.create(
                    this,
                    SoundIds.coinSound
                )
                Celebrations.prepareAndPlay(player)


                val view = findViewById<KonfettiView>(ViewIds.confettiView)
                Celebrations.launchLongConfetti(this, view, v)


                // Each correct answer adds 2 to the stored score and 2 to the carry-over before
                // convertCarryToPoints runs; three correct picks add 6 to each.
                correctCount = correctCount + 1
                UserPrefs.addScore(this, 2)
                Celebrations.setCarryOver(Celebrations.getCarryOver() + 2)
                Celebrations.convertCarryToPoints(this)

                showFeedback(
                    0,
                    true,
                    questions[questionIndex].answer!!.level
                )

                // Topic runs record the word in the cache under the lowercased topic and "5",
                // which onCreate reads for ordering; course runs flag the question for the pass
                // check.
                if (!fromCourse) {

                    Celebrations.getCache()?.addWord(
                        questions[questionIndex].answer!!,
                        topic.lowercase(),
                        "5"
                    )

                } else {
                    questions[questionIndex].setFlag(true)
                }

                // Stops the countdown so onFinish cannot skip ahead during the 1.5 s pause.
                timer!!.cancel()
                updateCoinsText()

                // Leaves the confetti and banner on screen for 1500 ms before the intro for the
                // next question begins.
                Thread {
                    try {
                        Thread.sleep(1500)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    runOnUiThread { hideQuestionViews() }
                }.start()

            } else {
                // A wrong pick only tints the button and plays a sound; answered stays false, so
                // the child can try again within the time limit.
                v.setBackgroundColor(Color.rgb(255, 198, 192))
                player = MediaPlayer.create(
                    this,
                    SoundIds.wrongSound
                )
                Celebrations.prepareAndPlay(player)
            }

        } catch (_: Exception) {
        }
    }

    /**
     * Adds a banner to adContainer and loads it, showing it once it has loaded and removing its
     * space on failure.
     */
    private fun loadBannerAd() {
        try {
            val container = findViewById<LinearLayout>(ViewIds.adContainer)
            adView = AdView(this)
            adView!!.setAdUnitId("YOUR_AD_UNIT_ID")
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.setVisibility(View.VISIBLE)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
            })

            adView!!.visibility = View.VISIBLE

            container.addView(adView)

            val builder = AdRequest.Builder()
            val adRequest = builder.build()

            // The size is set before loadAd, which the ads library requires.
            adView!!.setAdSize(Celebrations.getAdSize(this))
            adView!!.loadAd(adRequest)

        } catch (_: NoClassDefFoundError) {
            // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch to
            // keep the screen working when ad classes cannot load; adView may still be null here,
            // hence the safe call.
            adView?.visibility = View.GONE

        } catch (_: Exception) {
            adView?.visibility = View.GONE
        }
    }
}
