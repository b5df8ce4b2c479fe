/*
 * Runs a listen-and-pick-image vocabulary game: each round plays a word and shows four picture
 * buttons, one of them tagged as the answer. onCreate loads words for either a topic or a course
 * and builds one OptionList per question word. It then calls hideAllViews, whose rocket-cat
 * animation ends by calling nextRound; nextRound advances roundIndex, restarts the countdown and
 * calls loadRound. A round ends when the countdown finishes or when a correct pick starts
 * hideAllViews again, so both routes meet in nextRound. After the last round, a topic game offers
 * the next level, while a course game shows a pass or fail panel whose button moves on or rebuilds
 * the rounds through resetRound.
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
import android.util.TypedValue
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
import app.vocab.FontLoader
import app.vocab.OptionList
import app.vocab.R
import app.vocab.Topic
import app.vocab.UserPrefs
import app.vocab.WordEntry as Word
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import nl.dionsegijn.konfetti.KonfettiView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Round state lives in fields shared by the click handlers, the countdown timer and the posted
 * animation callbacks. All of them run on the main thread, except the two sleep threads, which
 * return to it through runOnUiThread.
 */
class GameMediumForm : AppCompatActivity(), View.OnClickListener {
    /**
     * One OptionList per question word, in play order; roundIndex indexes it, and a round's flag
     * marks a course round answered correctly.
     */
    private var rounds = ArrayList<OptionList>()
    /**
     * Source of the four options for each round; it is reshuffled before each round is built and,
     * for short courses, padded to four entries.
     */
    private lateinit var wordPool: ArrayList<Word>
    /**
     * Words to be asked, one round each; shuffled and, for topics, reordered using the cached
     * words.
     */
    private lateinit var questionWords: ArrayList<Word>
    private lateinit var currentWord: Word
    private lateinit var player: MediaPlayer
    private lateinit var btnListen: ImageButton
    private lateinit var choice1: ImageButton
    private lateinit var choice2: ImageButton
    private lateinit var choice3: ImageButton
    private lateinit var choice4: ImageButton
    /**
     * Starts at -1 so that nextRound's increment lands on 0. With 5 rounds, calls from -1 load
     * indexes 0 to 4, and the next call finds 4 not below 4 and ends the game.
     */
    private var roundIndex = 0
    private var correctCount = 0
    /**
     * Set by the first correct pick in a round and cleared by nextRound and resetRound, so tapping
     * the right picture again during the pause adds no score.
     */
    private var answered = false
    private lateinit var timerBar: ProgressBar
    /**
     * Replaced by 120000 in onCreate before the timer is built; the timer bar counts in these
     * milliseconds.
     */
    private var timerDuration = 12000
    /**
     * Tick length in milliseconds, so the timer bar moves about ten times a second.
     */
    private val timerTick = 100
    private lateinit var timer: RoundCountdownTimer
    /**
     * Read only in RoundCountdownTimer.onFinish; while it is false, a finished countdown advances
     * the round.
     */
    private var timeUp = false
    /**
     * Topic name from the intent; it stays empty for course games.
     */
    private var topicStr = ""
    private lateinit var infoText: TextView
    private lateinit var relInfo: RelativeLayout
    private lateinit var correctMark: ImageView
    private lateinit var wrongMark: ImageView
    private var bannerAd: AdView? = null
    private var interstitialAd: InterstitialAd? = null
    private lateinit var scoreText: TextView
    private lateinit var relCourseResult: RelativeLayout
    private lateinit var btnCourseNext: Button
    /**
     * True when onCreate had to repeat words to reach four, which switches round building to
     * fillOptions.
     */
    private var wordsPadded = false
    private lateinit var courseTitle: String
    private var level = 0
    private var guideText: String = ""
    private var checkText: String = ""
    private var fromCourse = false
    private var courseId = 0
    /**
     * Set after the last course round and read by the result button to choose between moving on
     * and retrying.
     */
    private var levelPassed = false
    private lateinit var imgRocketCat: ImageView
    /**
     * Default until onCreate reads the saved language; used for the guide and result texts.
     */
    private var language = "en"

    /**
     * Finds the course result panel, hides it and applies the font to its texts; the Next button
     * routes through onClick.
     */
    private fun setupResultViews() {
        relCourseResult = findViewById(R.id.relCourseResult)
        relCourseResult.visibility = View.INVISIBLE
        val txtResult = findViewById<TextView>(R.id.txtResult)
        txtResult.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        val txtMessage = findViewById<TextView>(R.id.txtMessage)
        txtMessage.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        btnCourseNext = findViewById(R.id.btnCourseNext)
        btnCourseNext.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        btnCourseNext.setOnClickListener(this)
    }

    /**
     * On a pass, the button appears only after 3000 ms with a bounce, the success sound and
     * confetti play, and course progress is stored. On a fail, the button offers a retry at once.
     */
    private fun showCourseResult(passed: Boolean) {
        relCourseResult.visibility = View.VISIBLE
        if (passed) {
            Celebrations.loadImage(this, findViewById(R.id.imgResult), R.drawable.bocchi_yeah, 200, 200)
            btnCourseNext.visibility = View.INVISIBLE
            btnCourseNext.setBackgroundResource(R.drawable.btn_ok)
            btnCourseNext.text = Celebrations.getContinueText(language)
            // The no-argument Handler binds to the calling thread's looper, which is the main
            // thread here.
            Handler().postDelayed({
                YoYo.with(Techniques.BounceInDown).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1000).repeat(0).onStart { btnCourseNext.visibility = View.VISIBLE }.playOn(btnCourseNext)
            }, 3000)
            findViewById<TextView>(R.id.txtResult).text = Celebrations.getPraiseWord(language)
            findViewById<TextView>(R.id.txtMessage).text = ""
            findViewById<TextView>(R.id.txtResult).setTextColor(Color.rgb(46, 198, 70))
            player = MediaPlayer.create(this, R.raw.success)
            Celebrations.prepareAndPlay(player)
            // Progress is saved only when this course id is above the stored one, so replaying an
            // earlier course leaves it unchanged. Levels 1 and 2 use separate preferences, and any
            // other level saves nothing.
            if (level == 1) {
                if (courseId > UserPrefs.getVocabCoursePre(this)) UserPrefs.setVocabCourseScenePre(this, 1)
            } else if (level == 2) {
                if (courseId > UserPrefs.getVocabCourse(this)) UserPrefs.setVocabCourseScene(this, 2)
            }
            Celebrations.celebrateLong(findViewById<KonfettiView>(R.id.konfettiCourse))
        } else {
            Celebrations.loadImage(this, findViewById(R.id.imgResult), R.drawable.bocchi_cry, 200, 200)
            btnCourseNext.setBackgroundResource(R.drawable.btn_cancel)
            btnCourseNext.text = Celebrations.getTryAgainText(language)
            findViewById<TextView>(R.id.txtResult).text = "FAIL"
            findViewById<TextView>(R.id.txtMessage).text = "You must complete at least 3 words. Come on!"
            findViewById<TextView>(R.id.txtResult).setTextColor(Color.rgb(215, 20, 27))
            player = MediaPlayer.create(this, R.raw.fail)
            Celebrations.prepareAndPlay(player)
        }
        // Both outcomes bounce the result image in over 700 ms.
        YoYo.with(Techniques.BounceIn).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(700).repeat(0).playOn(findViewById(R.id.imgResult))
    }

    /**
     * Reads rounds[roundIndex], so roundIndex must already point at the new round, and each round
     * needs at least four options.
     */
    private fun loadRound() {
        Celebrations.loadVocabImage(this, choice1, rounds[roundIndex].options!![0].imageName, 180, 180)
        Celebrations.loadVocabImage(this, choice2, rounds[roundIndex].options!![1].imageName, 180, 180)
        Celebrations.loadVocabImage(this, choice3, rounds[roundIndex].options!![2].imageName, 180, 180)
        Celebrations.loadVocabImage(this, choice4, rounds[roundIndex].options!![3].imageName, 180, 180)
        // Colour 0 is transparent, which removes the green or pink tint left by earlier taps.
        choice1.setBackgroundColor(0)
        choice2.setBackgroundColor(0)
        choice3.setBackgroundColor(0)
        choice4.setBackgroundColor(0)
        // All tags are reset first so that only one button carries "1". Options match the answer
        // by their level text, ignoring case, and the first match wins. If none matches, no button
        // is tagged and the round can end only by the timer.
        choice1.tag = "0"
        choice2.tag = "0"
        choice3.tag = "0"
        choice4.tag = "0"
        // The button showing the answer word is tagged "1"
        if (rounds[roundIndex].options!![0].level.lowercase().equals(rounds[roundIndex].answer!!.level.lowercase(), true)) choice1.tag = "1"
        else if (rounds[roundIndex].options!![1].level.lowercase().equals(rounds[roundIndex].answer!!.level.lowercase(), true)) choice2.tag = "1"
        else if (rounds[roundIndex].options!![2].level.lowercase().equals(rounds[roundIndex].answer!!.level.lowercase(), true)) choice3.tag = "1"
        else if (rounds[roundIndex].options!![3].level.lowercase().equals(rounds[roundIndex].answer!!.level.lowercase(), true)) choice4.tag = "1"
        // Alternating right and left entries bring the four pictures in over 500 ms.
        YoYo.with(Techniques.BounceInRight).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500).repeat(0).playOn(choice1)
        YoYo.with(Techniques.BounceInLeft).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500).repeat(0).playOn(choice2)
        YoYo.with(Techniques.BounceInRight).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500).repeat(0).playOn(choice3)
        YoYo.with(Techniques.BounceInLeft).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500).repeat(0).playOn(choice4)
    }

    /**
     * Modes 0, 1 and 2 pick the correct, wrong and question backgrounds, each with a 700 ms
     * bounce-in; any other mode with show true only sets the text and visibility. Hiding ignores
     * the mode and plays a 400 ms slide-out that ends by posting HideInfoRunnable.
     */
    private fun showInfoPanel(mode: Int, show: Boolean, text: String) {
        if (show) {
            infoText.text = text
            relInfo.visibility = View.VISIBLE
            when (mode) {
                0 -> {
                    relInfo.setBackgroundResource(R.drawable.round_panel_correct)
                    YoYo.with(Celebrations.getBounceInLeft()).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(700).repeat(0).playOn(relInfo)
                }
                1 -> {
                    relInfo.setBackgroundResource(R.drawable.round_panel_wrong)
                    YoYo.with(Celebrations.getBounceInLeft()).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(700).repeat(0).playOn(relInfo)
                }
                2 -> {
                    relInfo.setBackgroundResource(R.drawable.round_panel_question)
                    YoYo.with(Celebrations.getBounceInLeft()).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(700).repeat(0).playOn(relInfo)
                }
            }
        } else {
            YoYo.with(Celebrations.getSlideOutLeft()).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(400).repeat(0).withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) = Unit
                override fun onAnimationEnd(animator: Animator) {
                    // The hide runs after the 400 ms slide, and nextRound reshows the guide after
                    // 500 ms. If the slide grew past that delay, the hide would land after the
                    // reshow and leave the panel hidden.
                    Handler().post(HideInfoRunnable(this@GameMediumForm))
                }
                override fun onAnimationCancel(animator: Animator) = Unit
                override fun onAnimationRepeat(animator: Animator) = Unit
            }).playOn(relInfo)
        }
    }

    /**
     * Plays the current answer word again with a fresh MediaPlayer. Any failure is swallowed,
     * including a tap before the first round, when roundIndex is -1.
     */
    fun imgListen_Click(v: View) {
        try {
            player = MediaPlayer()
            Celebrations.speakOrPlay(this, rounds[roundIndex].answer!!, null, player)
        } catch (ignored: Exception) {
        }
    }

    /**
     * A tag of "1" marks the answer. A wrong tap only tints the button pink and plays the error
     * sound; it can repeat any number of times and changes neither the score nor the round.
     */
    fun imgPic_Click(v: View) {
        try {
            if (v.tag.toString().equals("1", true)) {
                if (answered) return
                answered = true
                // A correct pick shows the check mark and hides the cross; nextRound puts them
                // back the other way.
                correctMark.visibility = View.VISIBLE
                wrongMark.visibility = View.INVISIBLE
                YoYo.with(Techniques.Swing).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(700).repeat(0).playOn(correctMark)
                v.setBackgroundColor(Color.rgb(181, 255, 190))
                Celebrations.launchLongConfetti(this, findViewById<KonfettiView>(R.id.konfettiCourse), v)
                player = MediaPlayer.create(this, R.raw.reward)
                Celebrations.prepareAndPlay(player)
                // Each correct round adds 3 to the stored score and 3 to the carry-over before
                // convertCarryToPoints runs.
                correctCount++
                UserPrefs.addScore(this, 3)
                Celebrations.setCarryOver(Celebrations.getCarryOver() + 3)
                Celebrations.convertCarryToPoints(this)
                showInfoPanel(0, true, rounds[roundIndex].answer!!.level)
                // Topic games store the word in the cache under the topic and the key "6", which
                // onCreate reads back to order later games. Course games instead flag the round
                // for the pass count in nextRound.
                if (!fromCourse) {
                    val cacheManager = Celebrations.getCache()
                    cacheManager?.addWord(rounds[roundIndex].answer!!, topicStr.lowercase(), "6")
                } else rounds[roundIndex].flag = true
                // Cancelling stops onFinish from calling nextRound during the transition below,
                // which would otherwise advance the game twice.
                timer.cancel()
                updateScore()
                // The 1.5 s sleep keeps the correct feedback on screen; hideAllViews then runs on
                // the main thread and ends by calling nextRound.
                Thread {
                    try {
                        Thread.sleep(1500)
                    } catch (e1: InterruptedException) {
                        e1.printStackTrace()
                    }
                    runOnUiThread { hideAllViews() }
                }.start()
            } else {
                v.setBackgroundColor(Color.rgb(255, 198, 192))
                player = MediaPlayer.create(this, R.raw.error)
                Celebrations.prepareAndPlay(player)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * This route skips hideAllViews, so a timed-out round moves on without the rocket-cat
     * transition and, in a course, counts as unanswered.
     */
    private fun onTimeUp() {
        nextRound()
    }

    /**
     * Shows the stored total score rather than this game's count.
     */
    private fun updateScore() {
        scoreText.text = UserPrefs.getScore(this).toString()
    }

    /**
     * Ends a topic game: the positive button closes this screen and opens GameHardForm for the
     * same topic, and the close button just dismisses and finishes.
     */
    private fun showFinishedDialog() {
        val dialog = Celebrations.showTitledDialog(this, "English 4 kids", "You've finished this test.\nWould you like to test the next level?", 160)
        val btnOk = dialog.findViewById<Button>(R.id.dialogNextButton)
        btnOk.setOnClickListener {
            finish()
            val intent = Intent(this@GameMediumForm, GameHardForm::class.java)
            intent.putExtra("Topic", topicStr)
            startActivity(intent)
            dialog.dismiss()
        }
        val btnCancel = dialog.findViewById<Button>(R.id.dialogCloseButton)
        btnCancel.setOnClickListener {
            dialog.dismiss()
            finish()
        }
    }

    /**
     * Looks up the guide and check texts for the current language, passing English defaults
     * alongside the keys; guideText is what nextRound shows in the question panel.
     */
    private fun loadGuideStrings() {
        val strings = Celebrations.lookupValues(this, "localization/game_easy_form.txt", language, arrayListOf("guide", "check"), arrayListOf("Listen & Pick the right image", "Check"))
        guideText = strings[0]
        checkText = strings[1]
    }

    private fun exitScreen() {
        finish()
    }

    /**
     * The constructor fills the bar to millisInFuture, each tick sets the remaining milliseconds,
     * and onFinish empties the bar and advances the round. timerBar must be assigned before
     * construction, as onCreate does.
     */
    private inner class RoundCountdownTimer internal constructor(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        init {
            timerBar.max = millisInFuture.toInt()
            timerBar.progress = millisInFuture.toInt()
        }

        override fun onFinish() {
            try {
                // No round starts while the activity is finishing.
                if (!isFinishing) {
                    timerBar.progress = 0
                    if (!timeUp) onTimeUp()
                }
            } catch (ignored: Exception) {
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            timerBar.progress = millisUntilFinished.toInt()
        }
    }

    /**
     * Holds the activity explicitly and only hides the info panel; it is posted at the end of the
     * slide-out.
     */
    private class HideInfoRunnable(private val form: GameMediumForm) : Runnable {
        override fun run() {
            form.relInfo.visibility = View.INVISIBLE
        }
    }

    /**
     * interstitialAd holds the ad once loaded and stays null on failure; onClick reads it to
     * choose between showing the ad and going straight on. NoClassDefFoundError is caught as well,
     * so a missing ads library does not end the activity.
     */
    private fun loadInterstitial() {
        try {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    interstitialAd = null
                }
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                }
            })
        } catch (ignored: NoClassDefFoundError) {
        } catch (ignored: Exception) {
        }
    }

    /**
     * Every callback clears the reference so the ad is shown once. The next course activity is
     * launched only when the ad is dismissed.
     */
    private fun showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    interstitialAd = null
                    launchNextActivity()
                }
                override fun onAdFailedToShowFullScreenContent(error: AdError) {
                    interstitialAd = null
                }
                override fun onAdShowedFullScreenContent() {
                    interstitialAd = null
                }
            })
            interstitialAd?.show(this)
        }
    }

    /**
     * The listener shows the banner on load and removes it from layout with GONE on failure; any
     * setup error hides it the same way.
     */
    private fun setupBannerAd() {
        try {
            val adContainer = findViewById<LinearLayout>(R.id.adContainer)
            bannerAd = AdView(this)
            bannerAd!!.setAdUnitId("YOUR_BANNER_AD_UNIT_ID")
            bannerAd!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    bannerAd!!.setVisibility(View.VISIBLE)
                }
                override fun onAdFailedToLoad(error: LoadAdError) {
                    bannerAd!!.setVisibility(View.GONE)
                }
            })
            bannerAd!!.setVisibility(View.VISIBLE)
            adContainer.addView(bannerAd)
            val adRequest = AdRequest.Builder().build()
            bannerAd!!.setAdSize(Celebrations.getAdSize(this))
            bannerAd!!.loadAd(adRequest)
        } catch (ignored: NoClassDefFoundError) {
            bannerAd?.setVisibility(View.GONE)
        } catch (ignored: Exception) {
            bannerAd?.setVisibility(View.GONE)
        }
    }

    /**
     * Level 1 goes to MatchGameNewForm with six words, level 2 goes to WordGameNewForm, and other
     * levels start nothing. FLAG_ACTIVITY_NO_HISTORY keeps the started activity out of the back
     * stack once the user leaves it; this activity is not finished.
     */
    private fun launchNextActivity() {
        if (level == 1) {
            val intent = Intent(this, MatchGameNewForm::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.putExtra("level", level)
            intent.putExtra("called_from_course", true)
            intent.putExtra("course_id", courseId)
            intent.putExtra("words_count", 6)
            intent.putExtra("course_title", courseTitle)
            startActivity(intent)
        } else if (level == 2) {
            val intent = Intent(this, WordGameNewForm::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.putExtra("called_from_course", true)
            intent.putExtra("course_id", courseId)
            intent.putExtra("course_title", courseTitle)
            startActivity(intent)
        }
    }

    /**
     * The only place rounds advance, called after the rocket-cat transition and when the timer
     * runs out. With rounds left, it clears answered, swaps the info panel to the guide, restarts
     * the countdown from full, loads the round and speaks its word after 1 s; otherwise it ends
     * the game.
     */
    private fun nextRound() {
        relCourseResult.visibility = View.INVISIBLE
        correctMark.visibility = View.INVISIBLE
        wrongMark.visibility = View.VISIBLE
        // Moving on flips the marks back; a correct pick sets the cross hidden and the check mark
        // visible for its swing.
        if (roundIndex < rounds.size - 1) {
            answered = false
            showInfoPanel(CHECK, false, "")
            // The guide waits 500 ms so the 400 ms slide-out and its hide finish first.
            Handler().postDelayed({ showInfoPanel(QUESTION, true, guideText) }, 500)
            // The increment must come before loadRound and the delayed speech, which both read
            // rounds[roundIndex].
            roundIndex++
            timer.start()
            loadRound()
            // The 1 s wait lets the 500 ms picture bounce-in finish before the word plays; the
            // player is created on the main thread.
            Thread {
                try {
                    Thread.sleep(1000)
                } catch (e1: InterruptedException) {
                    e1.printStackTrace()
                }
                runOnUiThread {
                    player = MediaPlayer()
                    Celebrations.speakOrPlay(this, rounds[roundIndex].answer!!, null, player)
                }
            }.start()
        } else {
            // With no rounds at all, -1 is not below -1, so the game ends at once, and a course
            // result is a fail.
            if (!fromCourse) {
                showFinishedDialog()
            } else {
                // A course level needs at least three answered words
                levelPassed = true
                // Example: 5 rounds with correct picks in 3 gives count 3 and a pass, while 2
                // correct gives a fail. Only this attempt counts, because resetRound builds new
                // OptionList objects.
                var count = 0
                for (round in rounds) if (round.flag) count++
                if (count < 3) levelPassed = false
                showCourseResult(levelPassed)
            }
        }
    }

    /**
     * Hides the board, then after 500 ms slides the rocket cat in for 500 ms and bounces it. After
     * another 500 ms it slides the cat out for 500 ms, and the slide-out's end restores the board
     * and calls nextRound, about 2 s in all.
     */
    private fun hideAllViews() {
        choice1.visibility = View.INVISIBLE
        choice2.visibility = View.INVISIBLE
        choice3.visibility = View.INVISIBLE
        choice4.visibility = View.INVISIBLE
        btnListen.visibility = View.INVISIBLE
        correctMark.visibility = View.INVISIBLE
        wrongMark.visibility = View.INVISIBLE
        // relInfo and relCourseResult are not restored at the end, because nextRound and
        // showCourseResult show them themselves.
        relInfo.visibility = View.INVISIBLE
        imgRocketCat.visibility = View.INVISIBLE
        relCourseResult.visibility = View.INVISIBLE
        Handler(Looper.getMainLooper()).postDelayed({
            YoYo.with(Techniques.SlideInLeft).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500).repeat(0).onStart { imgRocketCat.visibility = View.VISIBLE }.onEnd { animator ->
                YoYo.with(Techniques.Bounce).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(200).repeat(3).playOn(imgRocketCat)
                Handler(Looper.getMainLooper()).postDelayed({
                    YoYo.with(Techniques.SlideOutRight).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500).repeat(0).onEnd { animator ->
                        choice1.visibility = View.VISIBLE
                        choice2.visibility = View.VISIBLE
                        choice3.visibility = View.VISIBLE
                        choice4.visibility = View.VISIBLE
                        btnListen.visibility = View.VISIBLE
                        // Both marks are made visible here, and nextRound right after hides the
                        // check mark again.
                        correctMark.visibility = View.VISIBLE
                        wrongMark.visibility = View.VISIBLE
                        imgRocketCat.visibility = View.INVISIBLE
                        nextRound()
                    }.playOn(imgRocketCat)
                }, 500)
            }.playOn(imgRocketCat)
        }, 500)
    }

    /**
     * Retries a failed course: resets the counters, stops the countdown, reshuffles the questions
     * and builds fresh rounds as onCreate does. The transition then calls nextRound, which starts
     * at round 0. Padding is not repeated, since wordPool keeps what onCreate added.
     */
    private fun resetRound() {
        roundIndex = -1
        correctCount = 0
        answered = false
        levelPassed = false
        timer.cancel()
        questionWords.shuffle()
        rounds.clear()
        for (i in questionWords.indices) {
            wordPool.shuffle()
            currentWord = questionWords[i]
            val round = OptionList()
            if (fromCourse && wordsPadded) round.fillOptions(4, wordPool, currentWord)
            else round.buildOptions(4, wordPool, currentWord)
            rounds.add(round)
        }
        hideAllViews()
    }

    /**
     * Back leaves at once, with no result or dialog.
     */
    override fun onBackPressed() {
        exitScreen()
    }

    /**
     * Intent extras decide between topic and course, and the extras bundle must exist. A course
     * launch needs course_title and a topic launch needs Topic. Views and rounds are set up before
     * the timer is built, and hideAllViews then starts the first round.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_game_medium)
        level = intent.extras!!.getInt("level")
        topicStr = ""
        if (intent.extras!!.containsKey("called_from_course")) fromCourse = intent.extras!!.getBoolean("called_from_course")
        if (fromCourse) {
            courseId = intent.extras!!.getInt("course_id")
            courseTitle = intent.extras!!.getString("course_title")!!
        } else {
            topicStr = intent.extras!!.getString("Topic")!!
        }
        // This value is set before the timer is built, so each round lasts 120000 ms.
        timerDuration = 120000
        Celebrations.init(this)
        language = UserPrefs.getLanguage(this)
        loadGuideStrings()
        scoreText = findViewById(R.id.txtScore)
        scoreText.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        infoText = findViewById(R.id.txtInfo)
        infoText.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(infoText, 12, 40, 1, TypedValue.COMPLEX_UNIT_SP)
        btnListen = findViewById(R.id.imgListen)
        choice1 = findViewById(R.id.imgPic1)
        choice2 = findViewById(R.id.imgPic2)
        choice3 = findViewById(R.id.imgPic3)
        choice4 = findViewById(R.id.imgPic4)
        timerBar = findViewById(R.id.timerBar)
        relInfo = findViewById(R.id.relQuestion)
        correctMark = findViewById(R.id.imgCorrect)
        Celebrations.loadImage(this, correctMark, R.drawable.correct, 200, 200)
        wrongMark = findViewById(R.id.imgWrong)
        Celebrations.loadImage(this, wrongMark, R.drawable.wrong, 200, 200)
        imgRocketCat = findViewById(R.id.imgRocketCat)
        findViewById<View>(R.id.btnBack).setOnClickListener(this)
        findViewById<View>(R.id.relTop).setOnClickListener(this)
        val txtTopicLevel = findViewById<TextView>(R.id.txtTopicLevel)
        txtTopicLevel.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        // A topic of "-" shows "Medium"; any other value must be a Topic constant name, or valueOf
        // throws.
        txtTopicLevel.text = if (!fromCourse) {
            if (!topicStr.equals("-", true)) Topic.valueOf(topicStr).englishName else "Medium"
        } else {
            intent.extras!!.getString("course_title")
        }
        btnListen.setOnClickListener { imgListen_Click(it) }
        choice1.setOnClickListener { imgPic_Click(it) }
        choice2.setOnClickListener { imgPic_Click(it) }
        choice3.setOnClickListener { imgPic_Click(it) }
        choice4.setOnClickListener { imgPic_Click(it) }
        setupResultViews()
        roundIndex = -1
        correctCount = 0
        answered = false
        levelPassed = false
        if (!fromCourse) {
            wordPool = Celebrations.getTopicWords(this, topicStr)
            questionWords = Celebrations.getTopicWords(this, topicStr)
        } else {
            wordPool = Celebrations.loadVocabulary(this, courseId)
            questionWords = Celebrations.loadVocabulary(this, courseId)
            wordPool = Celebrations.loadVocabulary(this, courseId)
            questionWords = Celebrations.loadVocabulary(this, courseId)
            wordsPadded = false
            // Fewer than four words: repeat question words until the pool holds four
            if (wordPool.size < 4) {
                // Example: with a two-word pool and question words q0 and q1, j = 2, so q0 and
                // then q1 are added to make four entries. k wraps to 0 after the last question
                // word, so a one-word course adds that word three times.
                wordsPadded = true
                var j = 4 - wordPool.size
                var k = 0
                while (j > 0) {
                    wordPool.add(questionWords[k])
                    k++
                    if (k >= questionWords.size) k = 0
                    j--
                }
            }
        }
        rounds = ArrayList()
        // Topic questions are reordered using the cache. If the cache is null or the call fails,
        // the exception is swallowed and the shuffled order stands.
        questionWords.shuffle()
        if (!fromCourse) {
            // Reorder the questions using the words stored for this topic
            try {
                val cacheManager = Celebrations.getCache()
                val passed = cacheManager!!.getWords(topicStr.trim().lowercase(), "6")
                questionWords = Celebrations.sortPassedLast(passed, questionWords)
            } catch (ignored: Exception) {
            }
        }
        // The pool is reshuffled before each round's options are built, so the other options vary
        // between rounds.
        for (i in questionWords.indices) {
            wordPool.shuffle()
            currentWord = questionWords[i]
            val round = OptionList()
            if (fromCourse && wordsPadded) round.fillOptions(4, wordPool, currentWord)
            else round.buildOptions(4, wordPool, currentWord)
            rounds.add(round)
        }
        timer = RoundCountdownTimer(timerDuration.toLong(), timerTick.toLong())
        updateScore()
        hideAllViews()
        // Ads load only when the hide-ads preference is 0.
        if (UserPrefs.getHideAds(this) == 0) {
            setupBannerAd()
            loadInterstitial()
        }
    }

    /**
     * The back button and top bar both exit. The result button moves on after a pass, through the
     * interstitial if one has loaded, and retries after a fail.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.btnBack || id == R.id.relTop) {
            exitScreen()
        } else if (id == R.id.btnCourseNext) {
            if (levelPassed) {
                if (interstitialAd != null) showInterstitial()
                else launchNextActivity()
            } else {
                resetRound()
            }
        }
    }

    /**
     * Stops the countdown so onFinish cannot fire after the activity is gone; the catch also
     * covers a timer never assigned because onCreate stopped early.
     */
    public override fun onDestroy() {
        super.onDestroy()
        try {
            timer.cancel()
        } catch (ignored: Exception) {
        }
    }

    /**
     * QUESTION selects the question background in showInfoPanel. CHECK matches no mode and is
     * passed only with show false, where the mode is ignored.
     */
    companion object {
        private const val QUESTION = 2
        private const val CHECK = -1
    }
}
