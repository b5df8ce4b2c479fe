/*
 * Runs a timed multiple-choice vocabulary quiz. Each question shows one word and four buttons: one
 * holds the current entry's translation in the UserPrefs language, and three hold translations
 * from other randomly picked entries. onCreate reads the intent extras to choose topic mode, which
 * has a two-minute countdown and cached progress, or course mode, which has no running countdown
 * and a result screen after the last word. loadNextQuestion advances currentIndex and staggers the
 * entry animations. answer_click checks the tapped text and awards points. skipQuestion and the
 * timer's onFinish both loop back into loadNextQuestion, sharing currentIndex and answerLocked.
 */
package com.ixtebex.germanforkid.funnyui

import com.ixtebex.germanforkid.R.anim as AttrIds
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.id as Ids
import com.ixtebex.germanforkid.R.layout as LayoutIds
import com.ixtebex.germanforkid.R.raw as StringIds
import app.vocab.Celebrations
import app.vocab.Topic
import app.vocab.UserPrefs
import app.vocab.WordEntry

import android.animation.Animator
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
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
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import java.util.ArrayList
import java.util.Collections
import java.util.Locale

import androidx.appcompat.app.AppCompatActivity

/**
 * Acts as the click listener for each view wired up in onCreate, and onClick routes each view id
 * to skipping, exiting, answering or audio playback.
 */
class WordTranslationQuizForm : AppCompatActivity(), View.OnClickListener {

    /**
     * Set from the "called_from_course" extra. When true, the course result screen replaces the
     * end-of-list dialog, loadNextQuestion starts no timer and correct words are not written to
     * the cache.
     */
    private var fromCourse = false
    private var courseId = 0
    private lateinit var relCourseResult: RelativeLayout
    private lateinit var btnCourseNext: Button

    /**
     * Topic name from the "Topic" extra; it stays empty in course mode and feeds the title, the
     * word list lookup and the lowercased cache key.
     */
    private lateinit var topicStr: String

    private var adView: AdView? = null
    private var optionButton1: Button? = null
    private var optionButton2: Button? = null
    private var optionButton3: Button? = null
    private var optionButton4: Button? = null
    private var wordText: TextView? = null
    /**
     * Shuffled in onCreate, then read in order through currentIndex; every entry is a question in
     * turn and also a possible distractor source for the others.
     */
    private var vocabList: ArrayList<WordEntry>? = null
    /**
     * Starts at -1 so the first loadNextQuestion lands on index 0. After the last word it equals
     * the list size, which answer_click and the audio button both check.
     */
    private var currentIndex = -1
    private var correctCount = 0
    private var scoreText: TextView? = null
    /**
     * Set by skipQuestion to ignore repeated taps and to keep the timer's onFinish from loading a
     * second question; loadNextQuestion clears it.
     */
    private var answerLocked = false
    /**
     * Countdown length in milliseconds: 120000 is two minutes, and onCreate lowers it to 1000 in
     * course mode. With tickMillis at 100 the progress bar gets about 1200 updates per question.
     */
    private var timerMillis = 120000
    private val tickMillis = 100
    private var timer: CountDownQuizTimer? = null
    private var progressBar: ProgressBar? = null
    private var questionPanel: RelativeLayout? = null
    private var star: ImageView? = null
    private var feedback: TextView? = null
    private lateinit var player: MediaPlayer
    private var skipButton: Button? = null
    private var languageCode = ""
    /**
     * True only until the first question is built; that question also bounces the game board in
     * and delays its buttons longer.
     */
    private var first = true
    private lateinit var imgPicture: ImageView

    /**
     * Makes the picture visible as the roll-in animation starts, so it doesn't show before it
     * moves.
     */
    private val showPictureOnStart = YoYo.AnimatorCallback {
        imgPicture.visibility = View.VISIBLE
    }

    private val hidePictureOnEnd = YoYo.AnimatorCallback {
        imgPicture.visibility = View.INVISIBLE
    }

    /**
     * Kept as a single Runnable so loadWordPicture can post it; it rolls the picture out over 400
     * ms and hides it when the animation ends.
     */
    private val rollOutPicture = Runnable {
        YoYo.with(Techniques.RollOut)
            .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(400)
            .repeat(0)
            .onEnd(hidePictureOnEnd)
            .playOn(imgPicture)
    }

    /**
     * Called by the timer's onFinish when no skip is already under way.
     */
    private fun advanceQuestion() {
        loadNextQuestion()
    }

    /**
     * Shows the stored total from UserPrefs, not the session's correctCount, so the 2 points added
     * by answer_click appear here.
     */
    private fun updateScore() {
        scoreText!!.text = UserPrefs.getScore(this@WordTranslationQuizForm).toString()
    }

    /**
     * Picks the WordEntry field holding the text for languageCode; answer_click compares button
     * text against this value. Any code not listed yields an empty string.
     */
    private fun getTranslationByLanguage(word: WordEntry): String {
        return when (languageCode) {
            "en" -> word.phonetic
            "de" -> word.level
            "da" -> word.topicLabel
            "es" -> word.synonym
            "fr" -> word.spelling
            "ru" -> word.category
            "bn" -> word.relatedTerm2
            "cs" -> word.topicName
            "fi" -> word.subtitle
            "gr" -> word.subtitleTwo
            "he" -> word.relatedTerm
            "hu" -> word.alias
            "id" -> word.note
            "it" -> word.extra
            "ja" -> word.usage
            "ko" -> word.tag
            "nl" -> word.context
            "sv" -> word.sentence
            "tr" -> word.hint
            "uk" -> word.synopsis
            "vi" -> word.definition
            "ar" -> word.topicKey
            "hi" -> word.imageHint
            "ro" -> word.sentenceTranslation
            "ms" -> word.wordClass
            "po" -> word.source
            "pt" -> word.translation
            "cns" -> word.phraseOne
            "cnt" -> word.phraseTwo
            "nb" -> word.phraseThree
            "th" -> word.gameName
            else -> ""
        }
    }

    /**
     * Back, the home panel, the heart button and the course-next button all end the activity here.
     */
    private fun exitQuiz() {
        finish()
    }

    /**
     * Builds the banner in code and adds it to banner_container. The listener hides it on a failed
     * load and shows it once loaded. A missing ads class or any other exception only hides
     * whatever adView was created.
     */
    private fun loadBannerAd() {
        try {
            val layout = findViewById<View>(Ids.banner_container) as LinearLayout
            adView = AdView(this@WordTranslationQuizForm)
            adView!!.adUnitId = "ca-app-pub-0000000000000000/0000000000"
            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    adView!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            })
            adView!!.visibility = View.VISIBLE
            layout.addView(adView)
            val adRequest = AdRequest.Builder().build()
            // The ad size is set before loadAd is called.
            adView!!.setAdSize(Celebrations.getAdSize(this@WordTranslationQuizForm))
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (e: Exception) {
            adView?.visibility = View.GONE
        }
    }

    /**
     * Resets the screen for a new question: it unlocks skipping, shows feedback_panel and hides
     * the question_panel that a correct answer revealed.
     */
    private fun loadNextQuestion() {
        answerLocked = false
        findViewById<View>(Ids.feedback_panel).visibility = View.VISIBLE
        questionPanel!!.visibility = View.INVISIBLE
        val level = ArrayList<String>()
        try {
            // The index is increased before the bounds check, so after the last word it stays
            // equal to the list size.
            currentIndex++
            if (currentIndex >= vocabList!!.size) {
                if (!fromCourse) {
                    Celebrations.showMessageDialog(this, "You've finished all quizzes.")
                } else {
                    showCourseResult(true)
                }
                return
            }

            // Re-enables buttons disabled by a correct answer. The colour reset clears the
            // correct_bg or wrong_bg set on a tapped button.
            enableAnswerButtons()
            colorAnswerButtons()

            val word = vocabList!![currentIndex]
            // The prompt shows the entry's level field, which is also the field the distractor
            // loop uses to tell entries apart.
            wordText?.text = word.level

            level.add(getTranslationByLanguage(word))

            // Shuffles a copy, so the order of vocabList, and therefore what currentIndex points
            // at, is untouched.
            val shuffledWords = vocabList!!.clone() as ArrayList<WordEntry>
            Collections.shuffle(shuffledWords)

            // Takes the first three shuffled entries whose level differs from the current one,
            // ignoring case, so the current entry never supplies a distractor. Two entries with
            // different levels but equal translations can put the same text on two buttons, and
            // both then count as correct.
            var increase = 0
            for (w in shuffledWords) {
                if (increase >= 3) break
                if (w.level.equals(word.level, ignoreCase = true)) continue
                level.add(getTranslationByLanguage(w))
                increase++
            }

            // With fewer than three other usable entries, level has under four items, so level[3]
            // throws and the catch ends the method with the buttons still hidden.
            Collections.shuffle(level)
            optionButton1!!.text = level[0]
            optionButton2!!.text = level[1]
            optionButton3!!.text = level[2]
            optionButton4!!.text = level[3]

            // Hidden here so that each animation's onStart can reveal its own view when it begins
            // moving.
            optionButton1?.visibility = View.INVISIBLE
            optionButton2?.visibility = View.INVISIBLE
            optionButton3?.visibility = View.INVISIBLE
            optionButton4?.visibility = View.INVISIBLE
            wordText?.visibility = View.INVISIBLE

            // Timeline for the first question: the word drops in at 200 ms, the board at 400 ms,
            // and buttons at 1000, 1200, 1400 and 1600 ms. On later questions the buttons come at
            // 500, 700, 900 and 1100 ms.
            val wordDelay: Long
            if (first) {
                first = false
                wordDelay = 1000L
                val handler0 = Handler(Looper.getMainLooper())
                handler0.postDelayed({
                    YoYo.with(Techniques.BounceInUp)
                        .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(500)
                        .repeat(0)
                        .onStart { findViewById<RelativeLayout>(Ids.game_board).visibility = View.VISIBLE }
                        .playOn(findViewById(Ids.game_board))
                }, 400)
            } else {
                wordDelay = 500L
            }

            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                YoYo.with(Techniques.BounceInDown)
                    .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(800)
                    .repeat(0)
                    .onStart { wordText?.visibility = View.VISIBLE }
                    .playOn(wordText)
            }, 200)

            // Animate answer buttons pop-up
            handler.postDelayed({
                YoYo.with(Techniques.BounceInUp)
                    .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(500)
                    .repeat(0)
                    .onStart { optionButton1?.visibility = View.VISIBLE }
                    .playOn(optionButton1)
            }, wordDelay)

            handler.postDelayed({
                YoYo.with(Techniques.BounceInUp)
                    .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(500)
                    .repeat(0)
                    .onStart { optionButton2?.visibility = View.VISIBLE }
                    .playOn(optionButton2)
            }, wordDelay + 200)

            handler.postDelayed({
                YoYo.with(Techniques.BounceInUp)
                    .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(500)
                    .repeat(0)
                    .onStart { optionButton3?.visibility = View.VISIBLE }
                    .playOn(optionButton3)
            }, wordDelay + 400)

            handler.postDelayed({
                YoYo.with(Techniques.BounceInUp)
                    .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(500)
                    .repeat(0)
                    .onStart { optionButton4?.visibility = View.VISIBLE }
                    .playOn(optionButton4)
            }, wordDelay + 600)

            // Cancel then start restarts the countdown from its full length, so the tick updates
            // refill the bar. Course mode skips this, so no question advances on time there.
            if (!fromCourse) {
                timer!!.cancel()
                timer!!.start()
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * The correct branch plays a sound and shows a green CORRECT, the animated star, "+2"
     * (matching addScore's 2) and the heart, then raises next_panel above other views. The other
     * branch shows an orange TRY AGAIN and the failed image, and stops and hides the star.
     */
    private fun playFeedback(correct: Boolean) {
        if (correct) {
            player = MediaPlayer.create(this@WordTranslationQuizForm, StringIds.sound_correct)
            Celebrations.prepareAndPlay(player)
            feedback!!.setTextColor(android.graphics.Color.rgb(0x35, 0xDB, 0x44))
            feedback!!.text = "CORRECT"
            star!!.visibility = View.VISIBLE
            star!!.startAnimation(AnimationUtils.loadAnimation(this@WordTranslationQuizForm, AttrIds.star_anim))
            findViewById<ImageView>(Ids.FailedImg).visibility = View.GONE
            findViewById<TextView>(Ids.ScoreTxt).text = "+2"
            findViewById<View>(Ids.HeartImg).visibility = View.VISIBLE
            findViewById<View>(Ids.next_panel).bringToFront()
        } else {
            player = MediaPlayer.create(this@WordTranslationQuizForm, StringIds.sound_try_again)
            Celebrations.prepareAndPlay(player)
            feedback!!.setTextColor(android.graphics.Color.rgb(0xFF, 0x63, 0x02))
            feedback!!.text = "TRY AGAIN"
            star!!.clearAnimation()
            star!!.visibility = View.INVISIBLE
            findViewById<ImageView>(Ids.FailedImg).visibility = View.VISIBLE
            findViewById<TextView>(Ids.ScoreTxt).text = ""
            findViewById<View>(Ids.HeartImg).visibility = View.GONE
        }
    }

    private fun enableAnswerButtons() {
        optionButton1!!.isEnabled = true
        optionButton2!!.isEnabled = true
        optionButton3!!.isEnabled = true
        optionButton4!!.isEnabled = true
    }

    /**
     * Called after a correct answer so further taps on the same question can't score again.
     */
    private fun disableAnswerButtons() {
        optionButton1!!.isEnabled = false
        optionButton2!!.isEnabled = false
        optionButton3!!.isEnabled = false
        optionButton4!!.isEnabled = false
    }

    /**
     * setBackgroundColor replaces the whole background drawable, which is how the previous
     * question's correct_bg or wrong_bg is cleared.
     */
    private fun colorAnswerButtons() {
        optionButton1?.setBackgroundColor(android.graphics.Color.parseColor("#0F9FEF"))
        optionButton2?.setBackgroundColor(android.graphics.Color.parseColor("#1EA7F4"))
        optionButton3?.setBackgroundColor(android.graphics.Color.parseColor("#32B2F9"))
        optionButton4?.setBackgroundColor(android.graphics.Color.parseColor("#4EBCF9"))
    }

    /**
     * Initialises the lateinit relCourseResult and btnCourseNext that showCourseResult needs, so
     * onCreate runs it before the first loadNextQuestion. The next button's click reaches onClick
     * and exits.
     */
    private fun setupCourseResultViews() {
        relCourseResult = findViewById(Ids.course_result_layout)
        relCourseResult.visibility = View.INVISIBLE
        findViewById<TextView>(Ids.TitleTxt).setTypeface(
            FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        )
        findViewById<TextView>(Ids.MsgTxt).setTypeface(
            FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        )

        btnCourseNext = findViewById(Ids.course_next_button)
        btnCourseNext.setTypeface(
            FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        )
        btnCourseNext.setOnClickListener(this)
    }

    /**
     * The passed flag selects the icon, button background, button and title text from Celebrations
     * for languageCode, the title colour and the sound. Both outcomes then play the sound and
     * bounce the image in over 700 ms.
     */
    private fun showCourseResult(passed: Boolean) {
        relCourseResult.visibility = View.VISIBLE
        questionPanel!!.visibility = View.INVISIBLE
        val pic = findViewById<ImageView>(Ids.ImageImg)
        if (passed) {
            Celebrations.loadImage(this, pic, DrawableIds.pass_icon, 200, 200)
            btnCourseNext.setBackgroundResource(DrawableIds.correct_bg)
            btnCourseNext.text = Celebrations.getContinueText(languageCode)
            findViewById<TextView>(Ids.TitleTxt).text = Celebrations.getPraiseWord(languageCode)
            findViewById<TextView>(Ids.MsgTxt).text = ""
            findViewById<TextView>(Ids.TitleTxt).setTextColor(android.graphics.Color.rgb(46, 198, 70))
            player = MediaPlayer.create(this@WordTranslationQuizForm, StringIds.sound_pass)
        } else {
            Celebrations.loadImage(this, pic, DrawableIds.fail_icon, 200, 200)
            btnCourseNext.setBackgroundResource(DrawableIds.retry_bg)
            btnCourseNext.text = Celebrations.getTryAgainText(languageCode)
            findViewById<TextView>(Ids.TitleTxt).text = "FAIL"
            findViewById<TextView>(Ids.MsgTxt).text = "You have to pass all words"
            findViewById<TextView>(Ids.TitleTxt).setTextColor(android.graphics.Color.rgb(215, 20, 27))
            player = MediaPlayer.create(this@WordTranslationQuizForm, StringIds.sound_fail)
        }
        Celebrations.prepareAndPlay(player)
        YoYo.with(Techniques.BounceIn)
            .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(700)
            .repeat(0)
            .playOn(findViewById(Ids.ImageImg))
    }

    /**
     * When width and height are both 0 the image loads at natural size; otherwise it is overridden
     * to width × height. A placeholder shows while loading and on error, and any exception,
     * including a null imageView, is swallowed.
     */
    private fun loadResizedImage(imageView: ImageView?, resId: Int, width: Int, height: Int) {
        try {
            val requestBuilder: RequestBuilder<Drawable>
            if (width == 0 && height == 0) {
                val options = RequestOptions()
                    .placeholder(DrawableIds.placeholder)
                    .error(DrawableIds.placeholder)
                requestBuilder = Glide.with(this@WordTranslationQuizForm)
                    .load(resId)
                    .apply(options)
            } else {
                val options = RequestOptions()
                    .placeholder(DrawableIds.placeholder)
                    .error(DrawableIds.placeholder)
                    .override(width, height)
                requestBuilder = Glide.with(this@WordTranslationQuizForm)
                    .load(resId)
                    .apply(options)
            }
            requestBuilder.into(imageView!!)
        } catch (error: Exception) {
        }
    }

    /**
     * Loads the current entry's picture from the app's assets folder, using imageName plus ".png"
     * at 170×170 pixels, and animates it in and out.
     */
    private fun loadWordPicture() {
        imgPicture.visibility = View.INVISIBLE
        val options = RequestOptions()
            .placeholder(DrawableIds.placeholder)
            .error(DrawableIds.placeholder)
            .override(170, 170)

        val imagePath = "file:///android_asset/images/vocab/" +
                vocabList!![currentIndex].imageName + ".png"
        val imageUri = Uri.parse(imagePath)
        val imageRequest = Glide.with(this@WordTranslationQuizForm)
            .load(imageUri)
            .apply(options)
        imageRequest.into(imgPicture)

        // Timeline: a swing repeats for as long as the view lives; at 100 ms a 600 ms roll-in
        // makes the picture visible; at 3000 ms rollOutPicture runs and hides it 400 ms later.
        if (imgPicture.visibility == View.INVISIBLE) {
            YoYo.with(Techniques.Swing)
                .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(1000)
                .repeat(YoYo.INFINITE)
                .playOn(imgPicture)
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                YoYo.with(Techniques.RollIn)
                    .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(600)
                    .repeat(0)
                    .onStart(showPictureOnStart)
                    .playOn(imgPicture)
            }, 100)
            handler.postDelayed(rollOutPicture, 3000)
        }
    }

    /**
     * Moves on to the next question by sliding the feedback text and next_panel off screen;
     * btn_next and love_button both reach it through onClick.
     */
    fun skipQuestion() {
        // Ignores taps while a skip is under way; loadNextQuestion clears the lock once the next
        // question begins.
        if (answerLocked) return
        answerLocked = true
        try {
            // The feedback text slides left for 300 ms. At 300 ms next_panel slides right for 300
            // ms, and its end posts loadNextQuestion, so the new question starts about 600 ms
            // after the tap.
            YoYo.with(Celebrations.getSlideOutLeft())
                .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(300)
                .repeat(0)
                .playOn(feedback)
            Handler().postDelayed({
                YoYo.with(Celebrations.getSlideOutRight())
                    .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(300)
                    .repeat(0)
                    .withListener(object : Animator.AnimatorListener {
                        override fun onAnimationCancel(animation: Animator) {
                        }

                        // The next question is loaded once the panel has left the screen
                        override fun onAnimationEnd(animation: Animator) {
                            Handler().post { loadNextQuestion() }
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }

                        override fun onAnimationStart(animation: Animator) {
                            // The visibility change is posted so it runs after the animation has
                            // started.
                            Handler().post {
                                findViewById<View>(Ids.next_panel).visibility = View.VISIBLE
                            }
                        }
                    })
                    .playOn(findViewById(Ids.next_panel))
            }, 300)
        } catch (error: Exception) {
        }
    }

    /**
     * After the last question currentIndex equals the list size, so taps at that point do nothing.
     */
    fun answer_click(view: View) {
        if (currentIndex >= vocabList!!.size) return

        // Correctness is judged by comparing the button's text with the current entry's
        // translation, ignoring case, not by which button was tapped.
        val selected = (view as Button).text.toString()
        val correctAnswer = getTranslationByLanguage(vocabList!![currentIndex])

        if (selected.equals(correctAnswer, ignoreCase = true)) {
            findViewById<View>(Ids.feedback_panel).visibility = View.INVISIBLE
            questionPanel!!.visibility = View.VISIBLE
            playFeedback(true)
            view.setBackgroundResource(DrawableIds.correct_bg)

            // Each correct answer adds 2 to the UserPrefs score and 2 to the Celebrations
            // carry-over, then calls convertCarryToPoints.
            correctCount++
            UserPrefs.addScore(this@WordTranslationQuizForm, 2)
            Celebrations.setCarryOver(Celebrations.getCarryOver() + 2)
            Celebrations.convertCarryToPoints(this@WordTranslationQuizForm)

            // In topic mode the word is stored under the lowercased topic and "10", the same pair
            // onCreate reads back to order the list.
            if (!fromCourse) {
                val cache = Celebrations.getCache()
                if (cache != null) {
                    val word = vocabList!![currentIndex]
                    val topicKey = topicStr.lowercase(Locale.getDefault())
                    cache.addWord(word, topicKey, "10")
                }
            }

            updateScore()
            // Disabling the buttons blocks a second score on this question. Cancelling the timer
            // stops onFinish from advancing while the picture and next panel show, so the user
            // moves on with btn_next or love_button.
            disableAnswerButtons()
            timer!!.cancel()
            loadWordPicture()

            try {
                // Hidden first so it only appears when its bounce-in starts at 500 ms, while the
                // feedback text bounces in over 700 ms.
                findViewById<View>(Ids.next_panel).visibility = View.INVISIBLE
                YoYo.with(Celebrations.getBounceInLeft())
                    .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(700)
                    .repeat(0)
                    .playOn(feedback)

                Handler().postDelayed({
                    YoYo.with(Celebrations.getBounceInRight())
                        .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(500)
                        .repeat(0)
                        .withListener(object : Animator.AnimatorListener {
                            override fun onAnimationCancel(animation: Animator) {
                            }

                            override fun onAnimationEnd(animation: Animator) {
                            }

                            override fun onAnimationRepeat(animation: Animator) {
                            }

                            override fun onAnimationStart(animation: Animator) {
                                Handler().post {
                                    findViewById<View>(Ids.next_panel).visibility = View.VISIBLE
                                }
                            }
                        })
                        .playOn(findViewById(Ids.next_panel))
                }, 500)
            } catch (error: Exception) {
            }
        } else {
            // Обработка неправильного ответа
            view.setBackgroundResource(DrawableIds.wrong_bg)
            // On a wrong answer the buttons stay enabled and the timer keeps running, so the child
            // can try again until correct, skipping or timeout. The wrong_bg stays until the next
            // question's colour reset.
            player = MediaPlayer.create(this@WordTranslationQuizForm, StringIds.sound_wrong)
            Celebrations.prepareAndPlay(player)
        }
    }

    override fun onBackPressed() {
        exitQuiz()
    }

    override fun onClick(view: View) {
        val id = view.id
        when (id) {
            Ids.love_button -> skipQuestion()
            Ids.heart_btn, Ids.home_panel -> exitQuiz()
            Ids.course_next_button -> exitQuiz()
            Ids.btn_next -> skipQuestion()
            Ids.answer_button1, Ids.answer_button2, Ids.answer_button3, Ids.answer_button4 -> answer_click(view)
            // After the end of the list currentIndex equals the size, so it is clamped to the last
            // index so a word can still be spoken. A fresh MediaPlayer is passed in each time.
            Ids.audio_button -> try {
                if (currentIndex >= vocabList!!.size) {
                    currentIndex = vocabList!!.size - 1
                }
                player = MediaPlayer()
                Celebrations.speakOrPlay(this, vocabList!![currentIndex], null, player)
            } catch (error: Exception) {
            }

            else -> {}
        }
    }

    /**
     * The order matters: views and extras are read first, then the result views, the word list and
     * the timer, and loadNextQuestion runs last.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.question_layout)
        progressBar = findViewById<View>(Ids.pb) as ProgressBar
        languageCode = UserPrefs.getLanguage(this)
        topicStr = ""

        // getExtras()!! means an intent started without any extras throws here.
        if (intent.getExtras()!!.containsKey("called_from_course")) {
            fromCourse = intent.getExtras()!!.getBoolean("called_from_course")
        }
        // Course mode loads its words by course_id, gets a 1000 ms timer and hides the progress
        // bar.
        if (fromCourse) {
            courseId = intent.getExtras()!!.getInt("course_id")
            timerMillis = 1000
            progressBar!!.visibility = View.INVISIBLE
        } else {
            // Topic mode requires a non-null "Topic" string extra.
            topicStr = intent.getExtras()!!.getString("Topic")!!
        }
        Celebrations.init(this)

        scoreText = findViewById<View>(Ids.ScoreValue) as TextView
        scoreText!!.setTypeface(
            FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        )
        optionButton1 = findViewById<View>(Ids.answer_button1) as Button
        optionButton1!!.setTypeface(
            FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        )
        optionButton2 = findViewById<View>(Ids.answer_button2) as Button
        optionButton2!!.setTypeface(
            FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        )
        optionButton3 = findViewById<View>(Ids.answer_button3) as Button
        optionButton3!!.setTypeface(
            FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        )
        optionButton4 = findViewById<View>(Ids.answer_button4) as Button
        optionButton4!!.setTypeface(
            FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        )
        wordText = findViewById<View>(Ids.WordValue) as TextView
        loadResizedImage(
            findViewById<ImageView>(Ids.HeartImg),
            DrawableIds.heart,
            80, 80
        )
        loadResizedImage(
            findViewById<ImageView>(Ids.FailedImg),
            DrawableIds.fail_icon,
            120, 120
        )
        questionPanel = findViewById<View>(Ids.question_panel) as RelativeLayout
        questionPanel!!.visibility = View.INVISIBLE
        star = findViewById<View>(Ids.StarImg) as ImageView
        val starOptions = RequestOptions()
            .placeholder(DrawableIds.placeholder)
            .error(DrawableIds.placeholder)
            .override(150, 150)
        val starUri = Uri.parse("file:///android_asset/images/star1_1.png")
        val starRequest = Glide.with(this@WordTranslationQuizForm)
            .load(starUri)
            .apply(starOptions)
        starRequest.into(star!!)
        feedback = findViewById(Ids.FeedbackTxt)
        feedback?.setTypeface(
            FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        )
        skipButton = findViewById(Ids.btn_next)
        skipButton?.setTypeface(
            FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        )
        skipButton?.text = Celebrations.getContinueText(languageCode)
        skipButton!!.setOnClickListener(this)
        findViewById<View>(Ids.love_button).setOnClickListener(this)
        (findViewById<View>(Ids.ScoreTxt) as TextView).setTypeface(
            FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        )

        Celebrations.playTadaOnce(findViewById(Ids.next_panel))
        Celebrations.playBounceOnce(findViewById(Ids.btn_next))

        optionButton1!!.setOnClickListener(this)
        optionButton2!!.setOnClickListener(this)
        optionButton3!!.setOnClickListener(this)
        optionButton4!!.setOnClickListener(this)
        findViewById<ImageButton>(Ids.audio_button).setOnClickListener(this)
        findViewById<View>(Ids.heart_btn).setOnClickListener(this)
        (findViewById<View>(Ids.home_panel) as RelativeLayout).setOnClickListener(this)
        imgPicture = findViewById(Ids.PictureImg)
        imgPicture.visibility = View.INVISIBLE
        findViewById<RelativeLayout>(Ids.game_board).visibility = View.INVISIBLE
        val titleText = findViewById<View>(Ids.Title) as TextView
        titleText.setTypeface(
            FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        )
        // The title comes from course_title in course mode. Otherwise it is the Topic enum's
        // englishName, unless topicStr is "-", in which case fixed text is used. Topic.valueOf
        // throws for a name not in the enum.
        val title =
            if (fromCourse) intent.extras!!.getString("course_title")
            else if (!topicStr.equals(
                    "-",
                    ignoreCase = true
                )
            ) Topic.valueOf(topicStr).englishName
            else "Pick the right vocab"
        titleText.text = title

        // Must come before loadNextQuestion, because reaching the end of a course list calls
        // showCourseResult with these views.
        setupCourseResultViews()

        vocabList = if (!fromCourse) Celebrations.getTopicWords(this, topicStr)
        else Celebrations.loadVocabulary(this, courseId)
        // Built after progressBar is found, because the timer's init block writes to the bar.
        timer = CountDownQuizTimer(timerMillis.toLong(), tickMillis.toLong())

        updateScore()
        // The list is shuffled first. In topic mode, sortPassedLast then reorders it using the
        // cached words for the trimmed, lowercased topic under "10". Any failure, including a null
        // cache, keeps the shuffled order.
        Collections.shuffle(vocabList!!)
        if (!fromCourse) {
            try {
                val cache = Celebrations.getCache()
                val topicKey = topicStr.trim().lowercase(Locale.getDefault())
                val passedWords = cache!!.getWords(topicKey, "10")
                vocabList = Celebrations.sortPassedLast(passedWords, vocabList!!)
            } catch (ignore: Exception) {
            }
        }
        loadNextQuestion()
        // The banner loads only when getHideAds returns 0, and only after the first question is
        // set up.
        if (UserPrefs.getHideAds(this) == 0) loadBannerAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops onFinish from calling advanceQuestion after the activity is gone.
        timer?.cancel()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * An inner class so its callbacks can reach progressBar and answerLocked. The bar's max and
     * starting progress are both the full length, and each tick sets the remaining milliseconds.
     * For example, with 120000 ms the bar reads about 90000 after 30 seconds.
     */
    private inner class CountDownQuizTimer(millis: Long, interval: Long) :
        CountDownTimer(millis, interval) {

        init {
            progressBar!!.max = millis.toInt()
            progressBar!!.progress = millis.toInt()
        }

        override fun onFinish() {
            progressBar!!.progress = 0
            // If a skip is in progress it will already load the next question, so onFinish does
            // not advance a second time.
            if (!answerLocked) {
                advanceQuestion()
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            progressBar!!.progress = millisUntilFinished.toInt()
        }
    }
}
