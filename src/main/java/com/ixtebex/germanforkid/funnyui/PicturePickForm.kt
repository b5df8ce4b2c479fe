/*
 * Runs a picture-choice vocabulary quiz: each question shows a word and nine picture buttons, and
 * the player taps the picture whose tag matches that word before a two-minute countdown runs out.
 * onCreate reads the launch extras to pick topic mode or course mode, loads the words, builds one
 * OptionList per word and calls showNextQuestion, which advances questionIndex, fills the buttons
 * through showQuestion and starts the timer. answer_click, the timer's onFinish and the Next
 * button move each question through its correct, wrong or time-over state, with animations chained
 * through Handler posts and animator listeners. At the end of the list, topic mode offers a
 * replay, while course mode counts flagged questions and shows a pass or fail screen that leads to
 * the medium game or to a restart.
 */
package com.ixtebex.germanforkid.funnyui

import com.bumptech.glide.request.RequestOptions

import com.ixtebex.germanforkid.R.anim as AttrIds
import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.id as Ids
import com.ixtebex.germanforkid.R.layout as Layouts
import app.vocab.OptionList
import app.vocab.UserPrefs as PointsStore
import com.ixtebex.germanforkid.R.raw as StringIds
import app.vocab.Topic
import app.vocab.WordEntry as Word

import android.animation.Animator
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import androidx.appcompat.app.AppCompatActivity

import nl.dionsegijn.konfetti.KonfettiView

import java.util.Collections

/**
 * One onClick handles every button in the layout by view id, so any new clickable view must be
 * registered with setOnClickListener(this) and given a branch there.
 */
class PicturePickForm : AppCompatActivity(), View.OnClickListener {

    /**
     * The nine picture buttons are assigned in onCreate; showQuestion always maps option index n
     * of the current question to optionButton n+1, for example options[4] to optionButton5.
     */
    private var optionButton4: ImageButton? = null
    private var optionButton7: ImageButton? = null
    private var optionButton5: ImageButton? = null
    private var optionButton8: ImageButton? = null
    /**
     * Created only by loadBannerAd, so it stays null when the stored hide-ads setting is not 0.
     */
    private var adView: AdView? = null

    /**
     * Set to "" in onCreate and then to the "Topic" extra in topic mode; in course mode it stays
     * "".
     */
    private lateinit var topicStr: String
    private lateinit var player: MediaPlayer
    private lateinit var questionText: TextView
    private lateinit var scoreText: TextView
    /**
     * Pool of candidate words handed to OptionList for each question; in course mode it may be
     * padded up to nine entries with repeats taken from wordList.
     */
    private lateinit var topicWords: ArrayList<Word>
    /**
     * Words asked, in question order; the speak button reads wordList[questionIndex], so this
     * order must match the order of questions.
     */
    private lateinit var wordList: ArrayList<Word>
    /**
     * Holds one OptionList per wordList entry, in the same order; restartQuiz clears and rebuilds
     * it.
     */
    private lateinit var questions: ArrayList<OptionList?>
    private lateinit var currentWord: Word
    /**
     * Starts at -1 so that the first showNextQuestion call increments it to 0 before showing.
     */
    private var questionIndex = 0
    private var answered = false
    private var correctCount = 0
    private lateinit var feedbackText: TextView
    /**
     * Entry count for the topic, compared with the cached word count to decide whether the hint is
     * still available.
     */
    private var topicLevel = 0
    private var optionButton1: ImageButton? = null
    private var optionButton2: ImageButton? = null
    private var optionButton3: ImageButton? = null

    private var optionButton6: ImageButton? = null
    private var optionButton9: ImageButton? = null
    private var timeUp = false
    /**
     * Overwritten in onCreate with 120000 ms before the timer is built.
     */
    private var timerDuration: Long = 10000
    /**
     * At 100 ms per tick the progress bar is updated about ten times a second.
     */
    private val timerTick = 100L
    /**
     * One timer is reused for every question: started in showNextQuestion and cancelled on a
     * correct answer, time-up, restart and destroy.
     */
    private var countdownTimer: CountdownProgressTimer? = null
    private var timerProgressBar: ProgressBar? = null
    private var answerLayout: RelativeLayout? = null
    private var starImage: ImageView? = null
    private var hintText: TextView? = null
    /**
     * True until the hint is shown once; cleared when the cached word count for the topic reaches
     * topicLevel.
     */
    private var hintAvailable = false

    private var nextHandler: Handler? = null
    private var exitHandler: Handler? = null
    private var animHandler: Handler? = null

    /**
     * Taken from the "called_from_course" extra; it selects the word source, the end-of-quiz
     * behaviour and whether a correct answer is cached or flagged on the question.
     */
    private var fromCourse = false
    private var courseId = 0
    private lateinit var relCourseResult: RelativeLayout
    private lateinit var btnCourseNext: Button
    /**
     * Decided by showNextQuestion at the end of a course run; onClick uses it to choose between
     * opening the next level and restarting.
     */
    private var coursePassed = false
    private var wordsPadded = false     // when true, fillOptions() for distractors
    private lateinit var courseTitle: String
    /**
     * Replaced in onCreate by the stored language; used for the continue, praise and try-again
     * texts.
     */
    private var language = "en"

    /**
     * Fades all nine pictures to 40%; after a correct answer, answer_click restores the tapped one
     * to full alpha so only the right picture stays bright.
     */
    private fun dimOptions() {
        optionButton1!!.alpha = 0.4f
        optionButton2!!.alpha = 0.4f
        optionButton3!!.alpha = 0.4f
        optionButton4!!.alpha = 0.4f
        optionButton5!!.alpha = 0.4f
        optionButton6!!.alpha = 0.4f
        optionButton7!!.alpha = 0.4f
        optionButton8!!.alpha = 0.4f
        optionButton9!!.alpha = 0.4f
    }

    /** Cancel any callbacks pending on the stored handlers. */
    private fun cancelPendingCallbacks() {
        // removeCallbacksAndMessages(null) drops every pending runnable and message on that
        // handler; any exception is swallowed so this cleanup never interrupts showQuestion or the
        // end of the quiz.
        try {
            if (nextHandler != null) nextHandler!!.removeCallbacksAndMessages(null)
            if (exitHandler != null) exitHandler!!.removeCallbacksAndMessages(null)
            if (animHandler != null) animHandler!!.removeCallbacksAndMessages(null)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Called after a correct answer or a time-up so no more taps count until showNextQuestion
     * calls enableOptions.
     */
    private fun disableOptions() {
        optionButton1!!.isEnabled = false
        optionButton2!!.isEnabled = false
        optionButton3!!.isEnabled = false
        optionButton4!!.isEnabled = false
        optionButton5!!.isEnabled = false
        optionButton6!!.isEnabled = false
        optionButton7!!.isEnabled = false
        optionButton8!!.isEnabled = false
        optionButton9!!.isEnabled = false
    }

    /**
     * Undoes both disableOptions and dimOptions, resetting enabled state and alpha on all nine
     * buttons.
     */
    private fun enableOptions() {
        optionButton1!!.isEnabled = true
        optionButton2!!.isEnabled = true
        optionButton3!!.isEnabled = true
        optionButton4!!.isEnabled = true
        optionButton5!!.isEnabled = true
        optionButton6!!.isEnabled = true
        optionButton7!!.isEnabled = true
        optionButton8!!.isEnabled = true
        optionButton9!!.isEnabled = true
        optionButton1!!.alpha = 1f
        optionButton2!!.alpha = 1f
        optionButton3!!.alpha = 1f
        optionButton4!!.alpha = 1f
        optionButton5!!.alpha = 1f
        optionButton6!!.alpha = 1f
        optionButton7!!.alpha = 1f
        optionButton8!!.alpha = 1f
        optionButton9!!.alpha = 1f
    }

    /**
     * Closes the screen; shared by the back press and both back views.
     */
    private fun exitScreen() {
        finish()
    }

    /** Asks whether to play again once all questions are done. */
    private fun showPlayAgainDialog() {
        // One listener serves both dialog buttons and tells them apart by the button constant
        // passed as i.
        try {
            val activity = this
            val listener: DialogInterface.OnClickListener = object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    when (i) {
                        // YES rebuilds the questions and starts again at index 0.
                        DialogInterface.BUTTON_POSITIVE -> {
                            restartQuiz()
                            di.dismiss()
                        }
                        // NO reads the "Topic" extra, which onCreate already required in topic
                        // mode (the only mode that reaches this dialog), and closes the screen.
                        DialogInterface.BUTTON_NEGATIVE -> {
                            val extras = getIntent().extras
                            val topic = extras!!.getString("Topic")!!
                            exitWithTopic(topic)
                        }
                        else -> {
                        }
                    }
                }
            }
            val builder = AlertDialog.Builder(activity)
            // Skips showing the dialog when the activity is already finishing; any exception while
            // building or showing it is swallowed and the screen is left as it is.
            if (!isFinishing()) builder.setMessage("Do you want to play again?")
                .setPositiveButton("YES", listener).setNegativeButton("NO", listener).show()
        } catch (e: Exception) {
        }
    }

    private fun loadBannerAd() {
        try {
            // The banner is added to the adContainer layout; onAdFailedToLoad hides it again.
            val adContainerView = findViewById<LinearLayout>(Ids.adContainer)
            adView = AdView(this)
            adView!!.setAdUnitId("ca-app-pub-0000000000000000/0000000000")
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Gracefully handle any ad loading errors
                    adView!!.visibility = View.GONE
                }
            })
            // Set the banner ad visible by default.
            adView!!.setVisibility(View.VISIBLE)
            // The ad size is set before loadAd, as the Mobile Ads SDK requires a size before a
            // banner loads.
            adContainerView.addView(adView)
            val adRequest = AdRequest.Builder().build()
            adView!!.setAdSize(Celebrations.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (ex: NoClassDefFoundError) {
            // Ads library classes missing: hide the banner.
            if (adView != null) adView!!.setVisibility(View.GONE)
        } catch (ex: Exception) {
            // Defensive catch in case of unexpected ad loading errors
            if (adView != null) adView!!.setVisibility(View.GONE)
        }
    }

    /**
     * Opens the medium game (level 2) for the same course.
     */
    private fun openNextCourseLevel() {
        // FLAG_ACTIVITY_NO_HISTORY keeps the medium game off the back stack once the user leaves
        // it; this activity is not finished here.
        val j = Intent(this, GameMediumForm::class.java)
        j.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        j.putExtra("level", 2)
        j.putExtra("called_from_course", true)
        j.putExtra("course_id", courseId)
        j.putExtra("course_title", courseTitle)
        startActivity(j)
    }

    /**
     * Resets the panels, the picture buttons and the Next button on every call, including the
     * final call that ends the quiz.
     */
    private fun showNextQuestion() {
        // reset visibility each time
        findViewById<View>(Ids.questionPanel).setVisibility(View.VISIBLE)
        enableOptions()
        findViewById<View>(Ids.btnNext).isEnabled = true
        answerLayout!!.setVisibility(View.INVISIBLE)
        relCourseResult.setVisibility(View.INVISIBLE)
        // Trace with 5 questions: at index 3, 3 < 4 so index 4 is shown; at index 4, 4 < 4 fails
        // and the quiz ends. With no questions, -1 < -1 fails and the quiz ends at once.
        if (questionIndex < questions!!.size - 1) {
            answered = false
            questionIndex += 1
            showQuestion()
            countdownTimer!!.start()
        } else {
            if (!fromCourse) {
                cancelPendingCallbacks()
                showPlayAgainDialog()
            } else {
                // Only course mode sets flag on a question, so this count is the number answered
                // correctly; the bar of 3 is fixed, for example 4 of 6 passes and 2 of 6 fails.
                var correct = 0
                for (question in questions) if (question!!.flag) correct += 1
                coursePassed = correct >= 3
                showResult(coursePassed)
            }
        }
    }

    /**
     * First step of the Next chain: slides feedbackText out to the left over 300 ms, then after
     * the same 300 ms calls animateNextQuestionIn.
     */
    private fun animateNextButton() {
        try {
            YoYo.with(Celebrations.getSlideOutLeft())
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(300)
                .repeat(0)
                .playOn(feedbackText)
            // animate bottom panel out and then proceed to next question
            Handler().postDelayed({ animateNextQuestionIn() }, 300)
        } catch (ex: Exception) {
        }
    }

    /**
     * Second step of the Next chain: slides the feedback panel out to the right and, when the
     * slide ends, posts showNextQuestion, which re-enables the Next button that onClick disabled.
     */
    private fun animateNextQuestionIn() {
        YoYo.with(Celebrations.getSlideOutRight())
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(300)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                // Makes the panel visible as the slide starts so the slide-out is seen even if the
                // panel had been hidden.
                override fun onAnimationStart(animator: Animator) {
                    Handler().post { findViewById<View>(Ids.feedbackPanel).setVisibility(View.VISIBLE) }
                }
                override fun onAnimationEnd(animator: Animator) {
                    // then reset visuals and show next question
                    Handler().post { showNextQuestion() }
                }
                override fun onAnimationCancel(animator: Animator) { }
                override fun onAnimationRepeat(animator: Animator) { }
            })
            .playOn(findViewById(Ids.feedbackPanel))
    }

    /**
     * Sets the time-over look: orange text, bonus views hidden and the sad image shown; the star
     * becomes GONE, so resetStarAndPanel will not animate it afterwards.
     */
    private fun showTimeOver() {
        feedbackText.setTextColor(Color.rgb(255, 99, 2))
        feedbackText.setText("Time Over")
        findViewById<View>(Ids.txtScoreBonus).setVisibility(View.GONE)
        findViewById<View>(Ids.imgBonus).setVisibility(View.GONE)
        findViewById<View>(Ids.imgTimeOver).setVisibility(View.VISIBLE)
        starImage!!.clearAnimation()
        starImage!!.visibility = View.GONE
        dimOptions()
    }

    /**
     * Resets the counters, with questionIndex at -1 so showNextQuestion lands on 0, and cancels
     * the timer before showNextQuestion starts it again.
     */
    private fun restartQuiz() {
        correctCount = 0
        questionIndex = -1
        coursePassed = false
        countdownTimer!!.cancel()
        updateScoreText()
        // wordList is reshuffled and then questions is rebuilt in that same order, keeping
        // wordList[i] and questions[i] aligned for the speak button; new OptionList objects also
        // clear every flag.
        Collections.shuffle(wordList)
        questions!!.clear()
        for (i in 0 until wordList.size) {
            Collections.shuffle(topicWords)
            currentWord = wordList[i]
            val options = OptionList()
            // Padded course lists use fillOptions, every other case uses buildOptions; both are
            // asked for 9 options, the number showQuestion reads.
            if (fromCourse && wordsPadded)
                options.fillOptions(9, topicWords, currentWord) else
                options.buildOptions(9, topicWords, currentWord)
            questions!!.add(options)
        }
        showNextQuestion()
    }

    /**
     * Besides fonts, this binds btnCourseNext and its click listener; it must run before
     * showResult, which onCreate can reach at once through showNextQuestion when the word list is
     * empty.
     */
    private fun setupFonts() {
        val tvError = findViewById<TextView>(Ids.txtResultTitle)
        var face = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        tvError.setTypeface(face)
        val tvErrorDetail = findViewById<TextView>(Ids.txtResultDetail)
        face = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        tvErrorDetail.setTypeface(face)
        btnCourseNext = findViewById(Ids.btnCourseNext)
        face = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        btnCourseNext.setTypeface(face)
        btnCourseNext.setOnClickListener(this)
    }

    /**
     * Assigns relCourseResult, which showNextQuestion uses, and loads the bonus image at 80x80,
     * the sad image at 120x120 and the star asset at 180x180, with the placeholder shown while
     * loading and on error.
     */
    private fun setupViews() {
        relCourseResult = findViewById(Ids.relCourseResult)
        val tvScoreDetail = findViewById<TextView>(Ids.txtFeedback)
        var face = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        tvScoreDetail.setTypeface(face)
        val tvScoreBonus = findViewById<TextView>(Ids.txtScoreBonus)
        face = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        tvScoreBonus.setTypeface(face)
        findViewById<View>(Ids.imgTimeOver).setVisibility(View.GONE)
        loadImage(findViewById(Ids.imgBonus), DrawableIds.bonusIcon, 80, 80)
        loadImage(findViewById(Ids.imgTimeOver), DrawableIds.sadIcon, 120, 120)
        Glide.with(this).load(Uri.parse("file:///android_asset/images/star1_1.png"))
            .apply(RequestOptions().placeholder(DrawableIds.placeholder).error(DrawableIds.placeholder).override(180, 180))
            .into(starImage!!)
        Celebrations.playTadaOnce(findViewById(Ids.feedbackPanel))
        Celebrations.playBounceOnce(findViewById(Ids.btnNext))
    }

    /**
     * The star animates only when visible: after a correct answer it was set VISIBLE, after a
     * time-up showTimeOver made it GONE. bringToFront makes the feedback panel draw above its
     * siblings.
     */
    private fun resetStarAndPanel() {
        if (starImage!!.getVisibility() == View.VISIBLE) starImage!!
            .startAnimation(AnimationUtils.loadAnimation(this, AttrIds.styleAttr))
        findViewById<View>(Ids.feedbackPanel)!!.bringToFront()
    }

    /**
     * Shows the course result overlay and hides the speak button; reached only in course mode at
     * the end of the questions.
     */
    private fun showResult(success: Boolean) {
        relCourseResult.visibility = View.VISIBLE
        findViewById<ImageButton>(Ids.btnSpeak).setVisibility(View.INVISIBLE)
        if (success) {
            // On success btnCourseNext is hidden and only appears when its bounce-in starts 3000
            // ms later, so the continue button cannot be tapped before then.
            Celebrations.loadImage(this, findViewById(Ids.imgResult), DrawableIds.successIcon, 200, 200)
            btnCourseNext.setVisibility(View.INVISIBLE)
            btnCourseNext.setBackgroundResource(DrawableIds.btnContinueBackground)
            btnCourseNext.setText(Celebrations.getContinueText(language))
            val toggle = Handler()
            toggle.postDelayed(Runnable {
                YoYo.with(Techniques.BounceInDown)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(1000)
                    .repeat(0)
                    .onStart { btnCourseNext.setVisibility(View.VISIBLE) }
                    .playOn(btnCourseNext)
            }, 3000)
            findViewById<TextView>(Ids.txtResultTitle).setText(Celebrations.getPraiseWord(language))
            findViewById<TextView>(Ids.txtResultDetail).setText("")
            findViewById<TextView>(Ids.txtResultTitle).setTextColor(Color.rgb(46, 198, 70)) // green
            player = MediaPlayer.create(this, StringIds.soundSuccess)
            Celebrations.prepareAndPlay(player)
            // unlock the next course level
            if (courseId > PointsStore.getVocabCourse(this)) PointsStore.setVocabCourseScene(this, 1)
            val viewKonfettiPicquiz = findViewById<View>(Ids.konfettiView)
            Celebrations.celebrateLong(viewKonfettiPicquiz as KonfettiView)
        } else {
            // On failure coursePassed is false, so tapping btnCourseNext calls restartQuiz.
            Celebrations.loadImage(this, findViewById(Ids.imgResult), DrawableIds.sadIcon, 200, 200)
            btnCourseNext.setBackgroundResource(DrawableIds.btnRetryBackground)
            btnCourseNext.setText(Celebrations.getTryAgainText(language))
            findViewById<TextView>(Ids.txtResultTitle).setText("FAIL")
            findViewById<TextView>(Ids.txtResultDetail).setText("You must complete at least 3 words. Come on!")
            findViewById<TextView>(Ids.txtResultTitle).setTextColor(Color.rgb(215, 20, 27)) // red
            player = MediaPlayer.create(this, StringIds.soundFail)
            Celebrations.prepareAndPlay(player)
        }
        // The result image bounces in over 700 ms on both success and failure.
        YoYo.with(Techniques.BounceIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(700)
            .repeat(0)
            .playOn(findViewById<View>(Ids.imgResult))
    }

    /**
     * Clears pending handler callbacks, shows the answer's level text as the prompt, then loads
     * nine images at 180x180 and tags each button; every OptionList must hold nine non-null
     * options or the !! calls throw.
     */
    private fun showQuestion() {
        cancelPendingCallbacks()
        questionText.setText(questions!!.get(questionIndex)!!.answer!!.level)
        Celebrations.loadVocabImage(
            this,
            optionButton1,
            questions!!.get(questionIndex)!!.options[0]!!.imageName,
            180,
            180
        )
        Celebrations.loadVocabImage(
            this,
            optionButton2,
            questions!!.get(questionIndex)!!.options[1]!!.imageName,
            180,
            180
        )
        Celebrations.loadVocabImage(
            this,
            optionButton3,
            questions!!.get(questionIndex)!!.options[2]!!.imageName,
            180,
            180
        )
        Celebrations.loadVocabImage(
            this,
            optionButton4,
            questions!!.get(questionIndex)!!.options[3]!!.imageName,
            180,
            180
        )
        Celebrations.loadVocabImage(
            this,
            optionButton5,
            questions!!.get(questionIndex)!!.options[4]!!.imageName,
            180,
            180
        )
        Celebrations.loadVocabImage(
            this,
            optionButton6,
            questions!!.get(questionIndex)!!.options[5]!!.imageName,
            180,
            180
        )
        Celebrations.loadVocabImage(
            this,
            optionButton7,
            questions!!.get(questionIndex)!!.options[6]!!.imageName,
            180,
            180
        )
        Celebrations.loadVocabImage(
            this,
            optionButton8,
            questions!!.get(questionIndex)!!.options[7]!!.imageName,
            180,
            180
        )
        Celebrations.loadVocabImage(
            this,
            optionButton9,
            questions!!.get(questionIndex)!!.options[8]!!.imageName,
            180,
            180
        )
        // Each tag is the lowercased level of its option; answer_click compares it with the prompt
        // text ignoring case.
        optionButton1!!.setTag(questions!!.get(questionIndex)!!.options[0]!!.level!!.lowercase())
        optionButton2!!.setTag(questions!!.get(questionIndex)!!.options[1]!!.level!!.lowercase())
        optionButton3!!.setTag(questions!!.get(questionIndex)!!.options[2]!!.level!!.lowercase())
        optionButton4!!.setTag(questions!!.get(questionIndex)!!.options[3]!!.level!!.lowercase())
        optionButton5!!.setTag(questions!!.get(questionIndex)!!.options[4]!!.level!!.lowercase())
        optionButton6!!.setTag(questions!!.get(questionIndex)!!.options[5]!!.level!!.lowercase())
        optionButton7!!.setTag(questions!!.get(questionIndex)!!.options[6]!!.level!!.lowercase())
        optionButton8!!.setTag(questions!!.get(questionIndex)!!.options[7]!!.level!!.lowercase())
        optionButton9!!.setTag(questions!!.get(questionIndex)!!.options[8]!!.level!!.lowercase())
        // Durations rise from 500 ms to 1500 ms so the nine pictures settle one after another
        // rather than all at once.
        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .playOn(optionButton1)
        YoYo.with(Techniques.BounceInDown)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(600)
            .repeat(0)
            .playOn(optionButton2)
        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(700)
            .repeat(0)
            .playOn(optionButton3)
        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(800)
            .repeat(0)
            .playOn(optionButton4)
        YoYo.with(Techniques.BounceIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1000)
            .repeat(0)
            .playOn(optionButton5)
        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1200)
            .repeat(0)
            .playOn(optionButton6)
        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1300)
            .repeat(0)
            .playOn(optionButton7)
        YoYo.with(Techniques.BounceInUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1400)
            .repeat(0)
            .playOn(optionButton8)
        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1500)
            .repeat(0)
            .playOn(optionButton9)
    }

    private fun onHintShown() {
    }

    private fun exitWithTopic(topic: String) {
        finish()
    }

    /**
     * When width and height are both 0 the image loads at its natural size, otherwise at the given
     * override size; any Glide exception is swallowed and the view keeps whatever it showed.
     */
    private fun loadImage(img: ImageView, resId: Int, width: Int, height: Int) {
        try {
            if (width == 0 && height == 0) {
                Glide.with(this).load(resId)
                    .apply(RequestOptions().placeholder(DrawableIds.placeholder).error(DrawableIds.placeholder))
                    .into(img)
            } else {
                Glide.with(this).load(resId)
                    .apply(RequestOptions().placeholder(DrawableIds.placeholder).error(DrawableIds.placeholder).override(width, height))
                    .into(img)
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Shows the total score stored in PointsStore, not the count for this round.
     */
    private fun updateScoreText() {
        scoreText.setText(PointsStore.getScore(this).toString())
    }

    /**
     * Time-up sequence: time-over visuals, feedbackText bounces in, the feedback panel follows 500
     * ms later through showTimeUpPanel, the question panel is swapped for the answer layout and
     * the options are disabled; the score is not changed and the player continues with Next.
     */
    private fun onTimeUp() {
        showTimeOver()
        try {
            findViewById<View>(Ids.feedbackPanel).visibility = View.INVISIBLE
            YoYo.with(Celebrations.getBounceInLeft())
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(700)
                .repeat(0)
                .playOn(feedbackText)
            // slide-in star from behind answered panel
            Handler().postDelayed({ showTimeUpPanel() }, 500)
        } catch (ex: Exception) {
        }
        resetStarAndPanel()
        findViewById<View>(Ids.questionPanel).visibility = View.INVISIBLE
        answerLayout!!.visibility = View.VISIBLE
        hintText?.visibility = View.INVISIBLE
        player = MediaPlayer.create(this, StringIds.soundFail)
        Celebrations.prepareAndPlay(player)
        countdownTimer!!.cancel()
        updateScoreText()
        disableOptions()
    }

    /**
     * Brings the feedback panel in from the right over 500 ms, making it visible when the
     * animation starts; the panel was hidden in onTimeUp so it appears only with this motion.
     */
    private fun showTimeUpPanel() {
        YoYo.with(Celebrations.getBounceInRight())
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    Handler().post { findViewById<View>(Ids.feedbackPanel).setVisibility(View.VISIBLE) }
                }
                override fun onAnimationEnd(animator: Animator) { }
                override fun onAnimationCancel(animator: Animator) { }
                override fun onAnimationRepeat(animator: Animator) { }
            })
            .playOn(findViewById(Ids.feedbackPanel))
    }

    /**
     * A match means the tapped button's tag equals the prompt text ignoring case; for example,
     * prompt "Hund" matches tag "hund". A wrong tap keeps the question open.
     */
    fun answer_click(v: View) {
        val answerTag = v.getTag().toString()
        if (answerTag.equals(questionText.getText().toString(), true)) {
            findViewById<View>(Ids.questionPanel).visibility = View.INVISIBLE
            hintText?.visibility = View.INVISIBLE
            player = MediaPlayer.create(this, StringIds.soundCorrect)
            Celebrations.prepareAndPlay(player)
            feedbackText.setTextColor(Color.rgb(38, 243, 23))
            feedbackText.setText("CORRECT")
            findViewById<TextView>(Ids.txtScoreBonus).setText("+2")
            // Adds 2 to the stored score and 2 to the carry-over value before convertCarryToPoints
            // processes it.
            PointsStore.addScore(this@PicturePickForm, 2)
            Celebrations.setCarryOver(Celebrations.getCarryOver() + 2)
            Celebrations.convertCarryToPoints(this)
            findViewById<View>(Ids.txtScoreBonus).visibility = View.VISIBLE
            findViewById<View>(Ids.imgBonus).visibility = View.VISIBLE
            findViewById<View>(Ids.imgTimeOver).visibility = View.GONE
            starImage!!.visibility = View.VISIBLE
            dimOptions()
            v.alpha = 1.0f
            correctCount++
            if (!fromCourse) {
                // Topic mode records the answered word in the cache under the lowercased topic and
                // the key "13"; course mode instead sets flag on the question for the pass count.
                val c = Celebrations.getCache()
                if (c != null) c.addWord(
                    questions!!.get(questionIndex)!!.answer!!,
                    topicStr.lowercase(),
                    "13"
                )
                if (!topicStr.equals(
                        "-",
                        true
                    ) && hintAvailable
                ) {
                    val c2 = Celebrations.getCache()
                    if (c2 != null) {
                        // The hint is revealed at most once: when the cached count for the topic
                        // equals topicLevel, hintAvailable is cleared so later answers skip this
                        // block.
                        if (topicLevel == c2.countWords("13", topicStr.lowercase())) {
                            hintAvailable = false
                            onHintShown()
                            hintText?.visibility = View.VISIBLE
                        }
                    }
                }
            } else {
                questions!!.get(questionIndex)!!.flag = true
            }
            try {
                findViewById<View>(Ids.feedbackPanel).visibility = View.INVISIBLE
                YoYo.with(Celebrations.getBounceInLeft())
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(700)
                    .repeat(0)
                    .playOn(feedbackText)
                // The feedback panel was just made invisible; animateInFeedbackPanel brings it
                // back 500 ms later, after feedbackText has started its bounce.
                Handler().postDelayed({ animateInFeedbackPanel() }, 500)
            } catch (ex: Exception){}
            resetStarAndPanel()
            YoYo.with(Techniques.FadeIn)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                        // The answer layout becomes visible as its fade-in starts, so it is not
                        // shown before the animation begins.
                        Handler().post { answerLayout!!.setVisibility(View.VISIBLE) }
                    }
                    override fun onAnimationEnd(animator: Animator) { }
                    override fun onAnimationCancel(animator: Animator) { }
                    override fun onAnimationRepeat(animator: Animator) { }
                })
                .playOn(answerLayout!!)
            // Cancelling here keeps onFinish from firing a time-over on a question already
            // answered correctly.
            countdownTimer!!.cancel()
            updateScoreText()
            disableOptions()
        } else {
            // A wrong tap neither cancels the timer nor disables the buttons, so the player can
            // try again until time runs out; the tapped picture pulses for 200 ms, repeated 3
            // times.
            hintText?.visibility = View.INVISIBLE
            player = MediaPlayer.create(this, StringIds.soundWrong)
            Celebrations.prepareAndPlay(player)
            YoYo.with(Techniques.Pulse)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(200)
                .repeat(3)
                .playOn(v)
        }
    }

    /**
     * Brings the feedback panel in from the right over 500 ms after a correct answer, making it
     * visible when the animation starts.
     */
    private fun animateInFeedbackPanel() {
        // bring in panel together with star
        YoYo.with(Celebrations.getBounceInRight())
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    Handler().post { findViewById<View>(Ids.feedbackPanel).setVisibility(View.VISIBLE) }
                }
                override fun onAnimationEnd(animator: Animator) { }
                override fun onAnimationCancel(animator: Animator) { }
                override fun onAnimationRepeat(animator: Animator) { }
            })
            .playOn(findViewById(Ids.feedbackPanel))
    }

    override fun onBackPressed() {
        // Back press goes through exitScreen, which only finishes the activity.
        exitScreen()
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            Ids.btnOption1, Ids.btnOption2, Ids.btnOption3, Ids.btnOption4, Ids.btnOption5,
            Ids.btnOption6, Ids.btnOption7, Ids.btnOption8, Ids.btnOption9 -> {
                this.answer_click(v)
                return
            }
            Ids.btnNext -> {
                // Disabling Next stops a second tap from starting another animation chain;
                // showNextQuestion enables it again.
                v.isEnabled = false
                this.animateNextButton()
                return
            }
            Ids.btnBack, Ids.layoutBack -> {
                this.exitScreen()
                return
            }
            Ids.btnCourseNext -> {
                // After a pass this opens the medium game; after a fail it rebuilds and restarts
                // the same course quiz.
                if (coursePassed) openNextCourseLevel() else this.restartQuiz()
                return
            }
            Ids.btnSpeak -> {
                // A new MediaPlayer is made for each tap; wordList[questionIndex] is the current
                // answer word because questions is built in wordList order.
                player = MediaPlayer()
                Celebrations.speakOrPlay(this, wordList!!.get(questionIndex), null, player)
                return
            }
        }
    }

    /**
     * Requires launch extras (the !! calls throw without them); topic mode also needs "Topic",
     * course mode needs "course_id" and "course_title".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layouts.picturePickForm)
        topicStr = ""
        if (getIntent().getExtras()!!.containsKey("called_from_course")) fromCourse =
            getIntent().getExtras()!!
                .getBoolean("called_from_course")
        if (fromCourse) {
            courseId = getIntent().getExtras()!!.getInt("course_id")
            courseTitle = getIntent().getExtras()!!.getString("course_title")!!
        } else {
            topicStr = getIntent().getExtras()!!.getString("Topic")!!
        }
        // Two minutes per question: 2 * 60 * 1000 = 120000 ms.
        timerDuration = (2 * 60 * 1000).toLong()
        Celebrations.init(this)
        language = PointsStore.getLanguage(this)

        questionIndex = -1
        correctCount = 0
        answered = false
        hintAvailable = false
        // The hint is offered only in topic mode with a real topic, and only when the cache does
        // not already hold as many words for the topic as countTopicEntries reports.
        if (!fromCourse && !topicStr.equals(
                "-",
                true
            )
        ) {
            topicLevel = Celebrations.countTopicEntries(this, topicStr)
            hintAvailable = true
            val c = Celebrations.getCache()
            if (c != null) {
                if (topicLevel == c.countWords("13", topicStr.lowercase())) hintAvailable = false
            }
        }
        questionText = findViewById(Ids.txtQuestion)
        scoreText = findViewById(Ids.txtScore)
        timerProgressBar = findViewById(Ids.progressTimer)
        feedbackText = findViewById(Ids.txtFeedback)
        val tvTopicTitle = findViewById<TextView>(Ids.txtTopicTitle)
        val face = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        tvTopicTitle.setTypeface(face)
        // Title is the topic's English name in topic mode, the course title in course mode, and
        // "Pick a picture" when the topic is "-"; Topic.valueOf throws IllegalArgumentException if
        // topicStr is not an enum constant name.
        tvTopicTitle.setText(if (!fromCourse && !topicStr.equals("-", true))
            Topic.valueOf(topicStr).getEnglishName() else (if (fromCourse) getIntent().getExtras()!!
            .getString("course_title") else "Pick a picture"))
        findViewById<ImageButton>(Ids.btnSpeak).setOnClickListener(this)
        answerLayout = findViewById(Ids.layoutAnswer)
        answerLayout!!.visibility = View.INVISIBLE
        starImage = findViewById(Ids.imgStar)
        hintText = findViewById(Ids.txtHint)
        hintText?.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
        hintText?.isSelected = true
        questionText.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
        scoreText.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
        optionButton1 = findViewById(Ids.btnOption1)
        optionButton2 = findViewById(Ids.btnOption2)
        optionButton3 = findViewById(Ids.btnOption3)
        optionButton4 = findViewById(Ids.btnOption4)
        optionButton5 = findViewById(Ids.btnOption5)
        optionButton6 = findViewById(Ids.btnOption6)
        optionButton7 = findViewById(Ids.btnOption7)
        optionButton8 = findViewById(Ids.btnOption8)
        optionButton9 = findViewById(Ids.btnOption9)
        optionButton1!!.setOnClickListener(this)
        optionButton2!!.setOnClickListener(this)
        optionButton3!!.setOnClickListener(this)
        optionButton4!!.setOnClickListener(this)
        optionButton5!!.setOnClickListener(this)
        optionButton6!!.setOnClickListener(this)
        optionButton7!!.setOnClickListener(this)
        optionButton8!!.setOnClickListener(this)
        optionButton9!!.setOnClickListener(this)
        findViewById<ImageButton>(Ids.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(Ids.layoutBack).setOnClickListener(this)
        findViewById<Button>(Ids.btnNext).setOnClickListener(this)
        findViewById<Button>(Ids.btnNext).setTypeface(
            FontLoader.loadTypeface(
                "fonts/Dosis-Bold.ttf",
                this
            )
        )
        findViewById<Button>(Ids.btnNext).setText(Celebrations.getContinueText(language))
        // setupViews and setupFonts must run before showNextQuestion, since they assign
        // relCourseResult and btnCourseNext, which it may use.
        setupViews()
        setupFonts()
        // load topic words
        if (!fromCourse) {
            // topicWords and wordList come from two separate calls, so padding below adds only to
            // topicWords.
            topicWords = Celebrations.getTopicWords(this, topicStr)
            wordList = Celebrations.getTopicWords(this, topicStr)
        } else {
            topicWords = Celebrations.loadVocabulary(this, courseId)
            wordList = Celebrations.loadVocabulary(this, courseId)
            wordsPadded = false
            // Pads topicWords to nine by cycling through wordList: with 6 words, wordList[0..2]
            // are added; with 4 words, k runs 0,1,2,3,0 to add 5 entries.
            if (topicWords!!.size < 9) {
                wordsPadded = true
                var k = 0
                var need = 9 - topicWords!!.size
                while (need > 0) {
                    topicWords.add(wordList[k])
                    k += 1
                    if (k >= wordList!!.size) k = 0
                    need -= 1
                }
            }
        }
        // Topic mode then reorders the shuffled list with sortPassedLast using the words cached
        // for this topic; if the cache is missing or the call throws, the shuffled order is kept.
        Collections.shuffle(wordList)
        if (!fromCourse) {
            try {
                val cache = Celebrations.getCache()
                wordList = Celebrations.sortPassedLast(
                    cache!!.getWords(topicStr.trim().lowercase(), "13"),
                    wordList
                )
            } catch (ignored: Exception) {
            }
        }
        // Built only after timerDuration and timerProgressBar are set, because its init block
        // sizes the progress bar from them.
        countdownTimer = CountdownProgressTimer(timerDuration, timerTick)
        questions = ArrayList<OptionList?>()
        // topicWords is reshuffled before each question, so each OptionList gets the pool in a
        // different order.
        for (i in 0 until wordList!!.size) {
            Collections.shuffle(topicWords)
            currentWord = wordList[i]
            val options = OptionList()
            if (fromCourse && wordsPadded)
                options.fillOptions(9, topicWords, currentWord) else
                options.buildOptions(9, topicWords, currentWord)
            questions!!.add(options)
        }
        updateScoreText()
        showNextQuestion()
        // The banner loads only when the stored hide-ads value is 0.
        if (PointsStore.getHideAds(this) == 0) loadBannerAd()
    }

    /**
     * The init block fills the progress bar to full, for example max and progress both 120000 for
     * a two-minute timer.
     */
    private inner class CountdownProgressTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        init {
            timerProgressBar!!.setMax(millisInFuture.toInt())
            timerProgressBar!!.setProgress(millisInFuture.toInt())
        }

        /**
         * Does nothing when the activity is finishing; otherwise empties the bar and runs onTimeUp
         * while timeUp is false, swallowing any exception.
         */
        override fun onFinish() {
            try {
                if (!isFinishing()) {
                    timerProgressBar!!.setProgress(0)
                    if (!timeUp) {
                        onTimeUp()
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * The bar shows the remaining milliseconds, for example 90000 of 120000 leaves it
         * three-quarters full.
         */
        override fun onTick(millisUntilFinished: Long) {
            timerProgressBar!!.setProgress(millisUntilFinished.toInt())
        }
    }

    /**
     * Cancelling the timer keeps onFinish from running onTimeUp against views of a destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (countdownTimer != null) countdownTimer!!.cancel()
        } catch (ignored: Exception) {
        }
    }
}
