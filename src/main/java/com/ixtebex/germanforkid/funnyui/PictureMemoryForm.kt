/*
 * Runs a timed picture-matching round in which each chosen word appears as two face-down cards in
 * a grid, and the player flips two at a time to find equal pairs. onCreate reads the intent extras
 * and picks the word source: a topic, one random word from each of six topics, or a course
 * vocabulary. It then calls startGame, which copies and shuffles the cards into a PictureAdapter.
 * Grid clicks pass through onCardClicked to flipCard, which keeps the pending pair in firstCard,
 * secondCard and flipCount and marks cards done or learned for the adapter to draw. A cleared
 * board or the end of the countdown calls endGame, and its next button then starts a new round or,
 * in course mode, shows the course result, whose button opens the next course activity.
 */
package com.ixtebex.germanforkid.funnyui

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.vocab.Celebrations
import app.vocab.FontLoader
import app.vocab.R
import app.vocab.Topic
import app.vocab.UserPrefs
import app.vocab.WordEntry
import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.util.Collections
import kotlin.random.Random
import nl.dionsegijn.konfetti.KonfettiView

/**
 * Handles its own button clicks through onClick; every button wired in onCreate and
 * setupCourseResultViews registers this activity as the listener.
 */
class PictureMemoryForm : AppCompatActivity(), View.OnClickListener {
    /**
     * Source words for a round; startGame shuffles this list in place and takes its first
     * wordsCount entries. Null until onCreate assigns it.
     */
    private var wordPairs: ArrayList<WordEntry>? = null
    /**
     * Read from the "level" extra; decides which activity launchNextActivity opens and which
     * course progress showResult stores.
     */
    private var level: Int = 0
    /**
     * Replaced by a new MediaPlayer on every card click, and again on a match, before each
     * playback call.
     */
    private lateinit var player: MediaPlayer
    /**
     * When true, the countdown is never started, the close button and progress bar are hidden, and
     * the next button leads to showResult instead of a new round.
     */
    private var calledFromCourse: Boolean = false

    private var courseId: Int = 0
    private lateinit var relCourseResult: RelativeLayout
    private lateinit var btnCourseNext: Button
    private lateinit var courseTitle: String
    /**
     * Outside course mode, true makes words come from buildWordPairs, rebuilt before every new
     * round.
     */
    private var unlimitedMatch: Boolean = false
    /**
     * Null until a load succeeds, and null again once the ad has shown, failed to show or been
     * dismissed.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * Holds two entries per chosen word in shuffled order; grid positions index straight into this
     * list.
     */
    private lateinit var cards: ArrayList<WordEntry>
    /**
     * Cards flipped in the pending pair, from 0 to 2; reset to 0 each time a pair is judged.
     */
    private var flipCount = 0
    /**
     * Counts matched pairs; when it reaches wordsCount the round ends as completed.
     */
    private var matchedPairs = 0
    private var pendingCount = 0
    private lateinit var gridView: GridView
    private var cardAdapter: PictureAdapter? = null
    /**
     * Pixel edge of each card image and the grid column width: 100 dp converted to pixels for six
     * or eight words, otherwise 0.
     */
    private var cardSize: Int = 0

    /**
     * The pending pair, set on the first and second flip and cleared after a match or after the
     * mismatch delay.
     */
    private var firstCard: WordEntry? = null
    private var secondCard: WordEntry? = null
    /**
     * Grid item views of the pending pair, kept so both can be animated once the second card
     * matches.
     */
    private var firstView: View? = null
    private var secondView: View? = null

    /**
     * Chooses in endGame between the completed screen and the time-over screen.
     */
    private var completed: Boolean = false
    /**
     * False while a mismatched pair waits to be turned back; flipCard ignores clicks until it is
     * true again.
     */
    private var inputEnabled: Boolean = false

    private var timer: ProgressCountDownTimer? = null
    private lateinit var progressBar: ProgressBar
    /**
     * The timer's onFinish calls onTimeUp only while this is false.
     */
    private var timeUp: Boolean = false
    /**
     * Countdown length in milliseconds: 120000 by default and 100000 in course mode. onCreate must
     * set it before building the timer.
     */
    private var timeLimit: Int = 120000
    /**
     * Milliseconds between progress bar updates.
     */
    private val tickInterval = 100

    /**
     * Topic extra: "-" and "-u-" select fixed titles, and any other value must be the name of a
     * Topic constant.
     */
    private var topicStr: String = ""
    private lateinit var overlayScreen: RelativeLayout
    private lateinit var textScore: TextView
    private lateinit var star1: ImageView
    private lateinit var textInfo: TextView
    /**
     * Word pairs per round, taken from the "words_count" extra and lowered in startGame to the
     * number of words available.
     */
    private var wordsCount: Int = 6

    /**
     * Returns the number of cards flipped in the current pair (2 after a match),
     * 0 after a mismatch or reset, or -1 when the click is ignored.
     */
    private fun flipCard(position: Int): Int {
        // The word's sound plays on every click, including clicks that flipCard then ignores.
        val clickedCard = cards[position]
        player = MediaPlayer()
        Celebrations.speakOrPlay(this, clickedCard, null, player)
        textInfo.text = ""
        var action = 0

        // Matched (learned) cards, already face-up (done) cards and any click during the mismatch
        // delay all return -1. This also stops one card from being taken as both halves of a pair.
        if (!clickedCard.learned && !clickedCard.done && inputEnabled) {
            if (flipCount < 2) {
                ++flipCount
                // The first flip only remembers the card and shows its level text; the single grid
                // refresh at the end makes it appear face up.
                if (flipCount == 1) {
                    firstCard = clickedCard
                    firstCard!!.done = true
                    textInfo.text = firstCard!!.level
                } else {
                    secondCard = clickedCard
                    secondCard!!.done = true
                    cardAdapter?.notifyDataSetChanged()
                }
                action = flipCount
                if (flipCount == 2) {
                    // Two cards match when their level strings are equal, ignoring case.
                    if (firstCard?.level.equals(secondCard?.level, true)) {
                        player = MediaPlayer()
                        Celebrations.speakOrPlay(this, firstCard!!, null, player)

                        // Example: with wordsCount 6, the sixth match brings matchedPairs to 6 and
                        // schedules the end of the round.
                        ++matchedPairs
                        // resetCards(false) also clears done on this pair, because learned is set
                        // only a few lines below; the learned flags then keep both cards face up
                        // in the adapter.
                        resetCards(false)
                        flipCount = 0
                        textInfo.text = firstCard!!.level
                        firstCard!!.learned = true
                        secondCard!!.learned = true
                        firstCard = null
                        secondCard = null
                        // endGame runs 3 seconds later so the match animation and sound can
                        // finish; exceptions thrown there are swallowed.
                        if (matchedPairs >= wordsCount) {
                            Handler().postDelayed({
                                try {
                                    completed = true
                                    endGame()
                                } catch (_: Exception) {
                                }
                            }, 3000)
                        }
                    } else {
                        // A mismatch returns 0 and disables input. After 1 second both cards are
                        // turned face down, the pair is cleared and input is enabled again.
                        action = 0
                        flipCount = 0
                        inputEnabled = false
                        Handler().postDelayed({
                            try {
                                firstCard?.done = false
                                secondCard?.done = false
                                cardAdapter?.notifyDataSetChanged()
                                firstCard = null
                                secondCard = null
                            } catch (_: Exception) {
                            }
                            inputEnabled = true
                        }, 1000)
                    }
                }
            } else {
                // Reached only if flipCount was already 2 or more: it hides every unmatched card
                // and drops the pending pair.
                resetCards(false)
                flipCount = 0
                firstCard = null
                secondCard = null
            }
            // One refresh shows the outcome of any accepted click.
            cardAdapter?.notifyDataSetChanged()
            return action
        }
        return -1
    }


    /**
     * Prepares the hidden course result panel and wires its next button to onClick; it must run
     * before showResult uses relCourseResult and btnCourseNext.
     */
    private fun setupCourseResultViews() {
        relCourseResult = findViewById(R.id.courseResultLayout)
        relCourseResult.visibility = View.INVISIBLE
        val courseMessageTitle = findViewById<TextView>(R.id.courseResultTitle)
        courseMessageTitle.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        val courseResultQand = findViewById<TextView>(R.id.courseResultQandA)
        courseResultQand.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        btnCourseNext = findViewById(R.id.course_next_button)
        btnCourseNext.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        btnCourseNext.setOnClickListener(this)
    }

    /**
     * Sets fonts on the overlay texts, hides animation_view and loads the star asset into star1,
     * so star1 must already be bound when onCreate calls this.
     */
    private fun setupStarImage() {
        val textInfoPoint = findViewById<TextView>(R.id.overlay_title)
        textInfoPoint.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        val timeInfoPoint = findViewById<TextView>(R.id.time_remaining_value)
        timeInfoPoint.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        val animation = findViewById<View>(R.id.animation_view)
        animation.visibility = View.GONE
        val starImageUrl = Uri.parse("file:///android_asset/images/star1.png")
        val requestBuilder = Glide.with(this).load(starImageUrl)
        requestBuilder.into(star1)
    }

    /**
     * Plays the star animation only when endGame has made the star visible, then raises the next
     * button layout above the other overlay views.
     */
    private fun animateStar() {
        if (star1.visibility == View.VISIBLE) star1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.star_anim))
        val nextLayout = findViewById<View>(R.id.next_button_layout)
        nextLayout.bringToFront()
    }

    /**
     * Shakes the clicked item, then acts on flipCard's result. 1 stores the view as firstView, and
     * 2 plays a rubber-band animation with confetti on both views. Both 0 and 2 then clear the
     * stored views, while -1 leaves them untouched.
     */
    private fun onCardClicked(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        YoYo.with(Techniques.Shake)
            .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0.toLong())
            .duration(800.toLong())
            .repeat(0)
            .playOn(view)
        val flipAction = flipCard(position)
        if (flipAction == 0) {
        } else if (flipAction == 1) {
            firstView = view
            return
        } else if (flipAction == 2) {
            secondView = view
            if (firstView != null) {
                YoYo.with(Techniques.RubberBand)
                    .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(500.toLong())
                    .duration(2000.toLong())
                    .repeat(0)
                    .playOn(firstView)
                val konfetiView = findViewById<KonfettiView>(R.id.konfettiView)
                Celebrations.launchCustomConfetti(this, konfetiView, firstView!!, 3.0f, 4.0f, 500, 8, 50)
            }
            if (secondView != null) {
                YoYo.with(Techniques.RubberBand)
                    .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(500.toLong())
                    .duration(2000.toLong())
                    .repeat(0)
                    .playOn(secondView)
                val konfetiView = findViewById<KonfettiView>(R.id.konfettiView)
                Celebrations.launchCustomConfetti(this, konfetiView, secondView!!, 3.0f, 4.0f, 500, 8, 50)
            }
        } else {
            return
        }

        firstView = null
        secondView = null
    }

    /**
     * Slides the next button layout out to the right and makes it visible when the slide starts.
     * When the slide ends it starts a new round, or in course mode shows the course result.
     */
    private fun animateCardBounce() {
        YoYo.with(Celebrations.getSlideOutRight())
            .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0.toLong())
            .duration(300.toLong())
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                    (Handler(mainLooper)).post(Runnable {
                        val nextLayout = findViewById<View>(R.id.next_button_layout)
                        nextLayout.visibility = View.VISIBLE
                    })
                }

                override fun onAnimationEnd(animation: Animator) {

                    (Handler(mainLooper)).post(Runnable {
                        if (!calledFromCourse) {
                            if (unlimitedMatch) {
                                // buildWordPairs must finish before startGame, which reads
                                // wordPairs.
                                buildWordPairs()
                            }
                            startGame(applicationContext)
                        } else {
                            showResult(true)
                        }
                    })
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            .playOn(findViewById(R.id.next_button_layout))
    }

    // true clears both flip states of every card; false only hides cards that are not matched yet
    private fun resetCards(hideLearned: Boolean) {
        if (hideLearned) {
            for (i in 0 until cards.size) {
                cards[i].done = false
                cards[i].learned = false
            }
        } else {
            for (i in 0 until cards.size) {
                if (!cards[i].learned) cards[i].done = false
            }
        }
    }

    /**
     * Passed by animateRevealButton: when the reveal starts it posts ShowNextButtonRunnable so the
     * next button layout becomes visible; the other callbacks do nothing.
     */
    class EndAnimationListener constructor(form: PictureMemoryForm) : Animator.AnimatorListener {

        private val form: PictureMemoryForm

        init {
            this.form = form
        }

        override fun onAnimationStart(animation: Animator) {

            (Handler()).post(ShowNextButtonRunnable(form))
        }

        override fun onAnimationEnd(animation: Animator) {}

        override fun onAnimationCancel(animation: Animator?) {}

        override fun onAnimationRepeat(animation: Animator?) {}

        /**
         * Keeps the form only to look up its next button layout and show it.
         */
        class ShowNextButtonRunnable constructor(private val form: PictureMemoryForm) : Runnable {

            override fun run() {

                val nextLayout = form.findViewById<View>(R.id.next_button_layout)
                nextLayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Level 1 opens PuzzleGameForm with the level extra, level 2 opens MatchTheHalvesForm without
     * it, and any other level opens nothing. FLAG_ACTIVITY_NO_HISTORY keeps the started activity
     * out of the back stack once the user leaves it.
     */
    private fun launchNextActivity() {

        val nextActivity: Intent?
        val courseTitle: String?
        if (level == 1) {
            nextActivity = Intent(this, PuzzleGameForm::class.java)
            nextActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            nextActivity.putExtra("level", level)
            nextActivity.putExtra("called_from_course", true)
            nextActivity.putExtra("course_id", courseId)
            courseTitle = this.courseTitle
        } else if (level == 2) {
            nextActivity = Intent(this, MatchTheHalvesForm::class.java)
            nextActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            nextActivity.putExtra("called_from_course", true)
            nextActivity.putExtra("course_id", courseId)
            courseTitle = this.courseTitle
        } else {
            return
        }
        // Both branches pass the course id and title; the local courseTitle shadows the field of
        // the same name.
        nextActivity.putExtra("course_title", courseTitle)
        startActivity(nextActivity)
    }

    /**
     * Shows the loaded ad with a callback that moves on to launchNextActivity only when the user
     * dismisses it. The shown and failed-to-show callbacks only drop the reference, so the same ad
     * is never shown twice.
     */
    private fun showInterstitialThenNext() {
        val ad = interstitialAd
        if (ad != null) {
            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    interstitialAd = null
                    launchNextActivity()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    interstitialAd = null
                }

                override fun onAdShowedFullScreenContent() {
                    interstitialAd = null
                }
            }
            interstitialAd?.show(this)
        }
    }

    /**
     * Swaps the game overlay for the course result panel. true shows the well-done screen, records
     * course progress and brings the continue button in after 3 seconds; false shows the fail
     * screen. Both cases end with a bounce on the leader image.
     */
    private fun showResult(result: Boolean) {
        relCourseResult.visibility = View.VISIBLE
        overlayScreen.visibility = View.INVISIBLE

        val mainLayout = findViewById<View>(R.id.layout_main)
        mainLayout.visibility = View.VISIBLE
        if (result) {
            val leaderImage = findViewById<ImageView>(R.id.course_result_leader_image)
            Celebrations.loadImage(this, leaderImage, R.drawable.gingerteacher, 200, 200)
            // The continue button stays hidden until the delayed BounceInDown starts, so it cannot
            // be pressed during the first 3 seconds.
            btnCourseNext.visibility = View.INVISIBLE
            btnCourseNext.setBackgroundResource(R.drawable.pink_button_style)
            btnCourseNext.text = "CONTINUE"
            Handler().postDelayed(Runnable {
                YoYo.with(Techniques.BounceInDown)
                    .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0.toLong())
                    .duration(1000.toLong())
                    .repeat(0)
                    .onStart(YoYo.AnimatorCallback { btnCourseNext.visibility = View.VISIBLE })
                    .playOn(btnCourseNext)
            }, 3000)

            val titleResult = findViewById<TextView>(R.id.courseResultTitle)
            titleResult.text = "WELL-DONE"
            val resultQand = findViewById<TextView>(R.id.courseResultQandA)
            resultQand.text = ""
            val color = Color.rgb(46, 198, 70)
            titleResult.setTextColor(color)
            // Progress is written only when this course id is greater than the stored value: level
            // 1 stores scene 3 through the Pre setter, and level 2 stores scene 6.
            if (level == 1) {
                if (courseId > UserPrefs.getVocabCoursePre(this)) {
                    UserPrefs.setVocabCourseScenePre(this, 3)
                }
            } else if (level == 2) {
                if (courseId > UserPrefs.getVocabCourse(this)) {
                    UserPrefs.setVocabCourseScene(this, 6)
                }
            }
            val konfetiView = findViewById<KonfettiView>(R.id.konfettiView)
            Celebrations.celebrateLong(konfetiView)
        } else {
            val leaderImage = findViewById<ImageView>(R.id.course_result_leader_image)
            Celebrations.loadImage(this, leaderImage, R.drawable.gingerteacher2, 200, 200)
            btnCourseNext.setBackgroundResource(R.drawable.blue_button_style)
            btnCourseNext.text = "Try again"
            val titleResult = findViewById<TextView>(R.id.courseResultTitle)
            titleResult.text = "FAIL"
            val resultQand = findViewById<TextView>(R.id.courseResultQandA)
            resultQand.text = "You have to pass all words"
            val color = Color.rgb(215, 20, 27)
            titleResult.setTextColor(color)
        }
        YoYo.with(Techniques.BounceIn)
            .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0.toLong())
            .duration(700.toLong())
            .repeat(0)
            .playOn(findViewById(R.id.course_result_leader_image))
    }

    /**
     * Ends a round either way. It stops the timer, fills the overlay for completion or time over,
     * hides the board and fades the overlay in, then brings in the next button 500 ms later
     * through animateRevealButton. timer must already exist; onCreate builds it before the first
     * round.
     */
    private fun endGame() {
        timer!!.cancel()

        if (completed) {
            val titleResult = findViewById<TextView>(R.id.overlay_title)
            titleResult.text = "COMPLETED"
            val color = Color.rgb(58, 173, 73)
            titleResult.setTextColor(color)
            star1.visibility = View.VISIBLE
            val timeLeftValue = findViewById<TextView>(R.id.time_remaining_value)
            timeLeftValue.text = "+6"
            // A completed round adds 6 to the stored score and to the carry-over before converting
            // it to points, then refreshes the score text from storage.
            UserPrefs.addScore(this, 6)
            Celebrations.setCarryOver(Celebrations.getCarryOver() + 6)
            Celebrations.convertCarryToPoints(this)
            updateScore()
            textInfo.text = "COMPLETED"
        } else {
            val titleResult = findViewById<TextView>(R.id.overlay_title)
            titleResult.text = "TIME OVER"
            val color = Color.rgb(221, 61, 55)
            titleResult.setTextColor(color)
            star1.visibility = View.INVISIBLE
            val timeLeftValue = findViewById<TextView>(R.id.time_remaining_value)
            timeLeftValue.text = "+0"
        }
        animateStar()
        val mainLayout = findViewById<View>(R.id.layout_main)
        mainLayout.visibility = View.INVISIBLE
        YoYo.with(Techniques.FadeIn)
            .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0.toLong())
            .duration(500.toLong())
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                // overlayScreen becomes visible when the fade-in starts, so it appears together
                // with the animation.
                override fun onAnimationStart(animation: Animator) {

                    (Handler()).post(ShowOverlayRunnable(this@PictureMemoryForm))
                }

                override fun onAnimationEnd(animation: Animator) {

                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            .playOn(overlayScreen)

        try {
            val nextLayout = findViewById<View>(R.id.next_button_layout)
            // Hidden here and shown again when animateRevealButton's animation starts.
            nextLayout.visibility = View.INVISIBLE
            YoYo.with(Celebrations.getBounceInLeft())
                .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0.toLong())
                .duration(700.toLong())
                .repeat(0)
                .playOn(findViewById(R.id.overlay_title))
            (Handler()).postDelayed(Runnable { animateRevealButton() }, 500)
        } catch (_: Exception) {
        }

    }

    /**
     * Declared nested rather than inner, so it takes the form explicitly; it can still read the
     * form's private overlayScreen.
     */
    class ShowOverlayRunnable constructor(private val form: PictureMemoryForm) : Runnable {
        override fun run() {
            form.overlayScreen.visibility = View.VISIBLE
        }
    }


    /**
     * Bounces the next button layout in from the right, and EndAnimationListener makes it visible
     * when the animation starts.
     */
    private fun animateRevealButton() {
        YoYo.with(Celebrations.getBounceInRight())
            .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0.toLong())
            .duration(500.toLong())
            .repeat(0)
            .withListener(EndAnimationListener(this))
            .playOn(findViewById(R.id.next_button_layout))
    }

    /**
     * Called from the timer's onFinish; marks the round as not completed so endGame shows the
     * time-over screen.
     */
    private fun onTimeUp() {
        completed = false
        endGame()
    }

    /**
     * Back, close and back-layout clicks finish the activity. The course next button shows the ad
     * first when one is loaded. The round's next button slides the overlay title out and starts
     * animateCardBounce after the same 300 ms.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.btnBack || id == R.id.btn_close || id == R.id.back_layout_main) {
            this.finish()
        } else if (id == R.id.course_next_button) {
            if (interstitialAd != null) {
                showInterstitialThenNext()
            } else {
                launchNextActivity()
            }
        } else if (id == R.id.next_button) {
            try {
                YoYo.with(Celebrations.getSlideOutLeft())
                    .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0.toLong())
                    .duration(300.toLong())
                    .repeat(0)
                    .playOn(findViewById(R.id.overlay_title))
                (Handler()).postDelayed(Runnable { animateCardBounce() }, 300)
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Shows the score stored in UserPrefs, so it includes points just added by endGame.
     */
    private fun updateScore() {
        textScore.text = UserPrefs.getScore(this).toString()
    }

    /**
     * Resets all round state, then deals the board. Example: with wordsCount 6 and ten source
     * words, the words are shuffled, the first six are each copied twice into twelve cards, and
     * the cards are shuffled again. With only five words, wordsCount drops to 5 for this round and
     * all later ones.
     */
    private fun startGame(context: Context) {
        val mainLayout = findViewById<View>(R.id.layout_main)
        mainLayout.visibility = View.VISIBLE
        overlayScreen.visibility = View.INVISIBLE
        flipCount = 0
        matchedPairs = 0
        pendingCount = 0
        completed = false
        inputEnabled = true
        // The !! throws if no word list was loaded.
        if (wordsCount > wordPairs!!.size) wordsCount = wordPairs!!.size
        Collections.shuffle(wordPairs!!)
        cards = ArrayList<WordEntry>()
        for (i in 0 until wordsCount) {
            val card = wordPairs!![i].copy()
            card.hard = false
            cards.add(card)
            val card2 = wordPairs!![i].copy()
            card.hard = false
            cards.add(card2)
        }
        Collections.shuffle(cards)
        resetCards(true)
        cardAdapter = PictureAdapter(this, R.layout.game_picture_memory_card, cards)
        gridView.adapter = cardAdapter
        // In course mode no countdown runs, so the round ends only when every pair is matched.
        // Elsewhere start() counts down again from the full limit each round.
        if (!calledFromCourse) timer!!.start()
    }

    /**
     * The extras bundle must exist. Topic is required outside course mode and course_title inside
     * it, because both are read with !!. After binding the views it creates the timer, loads the
     * words and starts the first round, and loads an ad last, only when ads are not hidden.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.game_picture_memory_form)

        level = intent!!.extras!!.getInt("level")
        progressBar = findViewById(R.id.progress_bar)
        topicStr = ""
        if (intent.extras!!.containsKey("called_from_course")) {
            calledFromCourse = intent.extras!!.getBoolean("called_from_course")
        }
        if (intent.extras!!.containsKey("is_unlimited_match")) {
            unlimitedMatch = intent.extras!!.getBoolean("is_unlimited_match")
        }
        if (calledFromCourse) {
            courseId = intent.extras!!.getInt("course_id")
            courseTitle = intent!!.extras!!.getString("course_title")!!
            // Course mode gets a shorter limit and hides the progress bar and close button.
            timeLimit = 100000
            progressBar.visibility = View.INVISIBLE
            val buttonClose = findViewById<Button>(R.id.btn_close)
            buttonClose.visibility = View.INVISIBLE
        } else {
            topicStr = intent.extras!!.getString("Topic")!!
        }

        wordsCount = intent.extras!!.getInt("words_count")
        // Example: words_count 6 or 8 gives 100 dp cards; any other count leaves cardSize at 0
        // pixels.
        val wideSize = if (wordsCount == 6 || wordsCount == 8) 100 else 0
        cardSize = wideSize
        cardSize = Celebrations.intToDpPx(this, cardSize)


        val buttonBack = findViewById<ImageButton>(R.id.btnBack)!!
        buttonBack.setOnClickListener(this)
        val buttonBackView = findViewById<RelativeLayout>(R.id.back_layout_main)
        buttonBackView.setOnClickListener(this)
        val buttonNext = findViewById<Button>(R.id.next_button)
        buttonNext.setOnClickListener(this)
        val buttonClose = findViewById<Button>(R.id.btn_close)
        buttonClose.setOnClickListener(this)
        textInfo = findViewById(R.id.info_text)!!
        textScore = findViewById(R.id.txtScore)!!
        textInfo.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        textScore.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        gridView = findViewById(R.id.gameArea)

        gridView.columnWidth = cardSize

        overlayScreen = findViewById(R.id.overlay_screen)
        overlayScreen.visibility = View.INVISIBLE

        star1 = findViewById(R.id.star_view)
        val textLevel = findViewById<TextView>(R.id.txtLevel)
        textLevel.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        val currentLevelText = if (!calledFromCourse) {
            // Topic.valueOf throws for any string that is not the name of a Topic constant.
            if (topicStr.equals("-", true)) {
                "Picture Match"
            } else if (topicStr.equals("-u-", true)) {
                "Random Match"
            } else {
                Topic.valueOf(topicStr).englishName
            }
        } else {
            intent.extras!!.getString("course_title")
        }
        textLevel.text = currentLevelText
        setupStarImage()
        // Built after timeLimit and progressBar are set, because its init sizes the progress bar
        // to the limit.
        timer = ProgressCountDownTimer(timeLimit.toLong(), tickInterval.toLong())
        updateScore()
        setupCourseResultViews()
        // The word source has to be chosen before startGame.
        if (!calledFromCourse) {
            if (unlimitedMatch) {
                buildWordPairs()
            } else {
                wordPairs = Celebrations.getTopicWords(this, topicStr)
            }
        } else {
            wordPairs = Celebrations.loadVocabulary(this, courseId)
        }
        gridView.setOnItemClickListener { parent, view, position, id -> onCardClicked(parent, view, position, id) }
        startGame(this)

        val btnImage1 = findViewById<ImageView>(R.id.btn_image1)
        Celebrations.loadImage(this, btnImage1, R.drawable.speaking, 160, 160)
        val btnImage2 = findViewById<ImageView>(R.id.btn_image2)
        Celebrations.loadImage(this, btnImage2, R.drawable.sun_glass, 160, 160)
        // The two decorative images loop their animations for as long as the activity lives.
        YoYo.with(Techniques.Shake)
            .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(3000.toLong())
            .duration(3000.toLong())
            .repeat(YoYo.INFINITE)
            .playOn(findViewById(R.id.btn_image1))
        YoYo.with(Techniques.Wobble)
            .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0.toLong())
            .duration(15000.toLong())
            .repeat(YoYo.INFINITE)
            .playOn(findViewById(R.id.btn_image2))

        if (UserPrefs.getHideAds(this) == 0) loadInterstitialAd()
    }

    /**
     * Requests one interstitial ad, and the callback either stores it or clears the field. A
     * missing ads library (NoClassDefFoundError) or any other exception just leaves interstitialAd
     * null.
     */
    private fun loadInterstitialAd() {
        try {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadError: LoadAdError) {
                    interstitialAd = null
                }
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                }
            })
        } catch (_: NoClassDefFoundError) {
        } catch (_: Exception) {
        }
    }

    /**
     * Cancelling the countdown keeps onFinish from calling onTimeUp after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            timer?.cancel()
        } catch (_: Exception) {
        }
    }

    // Picks one random word from each of six shuffled topics
    private fun buildWordPairs() {
        try {
            wordPairs = ArrayList<WordEntry>()
            val excluded = setOf(Topic.PairOfPictures)
            val candidates = Topic.values().toList()
                .filter { !excluded.contains(it) }
                .shuffled()
            // take(6) returns fewer topics when fewer remain after PairOfPictures is excluded.
            val selectedTopics = candidates.take(6)
            for (topic in selectedTopics) {
                val topicName = topic.name
                val words: ArrayList<WordEntry>? =
                    Celebrations.getTopicWords(this, topicName)
                // Topics that return no list are skipped, so wordPairs can hold fewer than six
                // words; startGame lowers wordsCount to match.
                if (words != null) {
                    // Random.nextInt throws on an empty word list; the catch below then leaves
                    // wordPairs with only the words picked so far.
                    val word: WordEntry = words.get(Random.nextInt(words.size))
                    wordPairs?.add(word)
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Drives the progress bar. init sets its maximum and value to the full time, each tick sets it
     * to the milliseconds left, and onFinish empties it and ends the round unless the activity is
     * finishing or timeUp is set. Example: with 120000 ms and 100 ms ticks, the bar falls from
     * 120000 to 0 over two minutes.
     */
    private inner class ProgressCountDownTimer constructor(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        init {
            progressBar.max = millisInFuture.toInt()
            progressBar.progress = millisInFuture.toInt()
        }
        override fun onFinish() {

            try {
                if (!this@PictureMemoryForm.isFinishing) {
                    progressBar.progress = 0
                    if (!timeUp) onTimeUp()
                }
            } catch (_: Exception) {
            }
        }
        override fun onTick(millisUntilFinished: Long) {

            progressBar.progress = millisUntilFinished.toInt()
        }
    }

    /**
     * Reuses the ViewHolder of a recycled view and sizes the image of a newly inflated one to
     * cardSize. Every position first gets the back drawable, then the word's imageName picture
     * when the card is learned or done, so a notifyDataSetChanged is enough to turn a card face
     * down.
     */
    inner class PictureAdapter constructor(context: Context, private val layoutResId: Int, private val cards: ArrayList<WordEntry>) : ArrayAdapter<WordEntry>(context, layoutResId, cards) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: ViewHolder
            if (convertView == null) {
                val inflater = context as Activity
                view = inflater.layoutInflater.inflate(layoutResId, parent, false)
                holder = ViewHolder()
                holder.imageView = view.findViewById(R.id.img_picture_card)
                holder.imageView.layoutParams.width = cardSize
                holder.imageView.layoutParams.height = cardSize
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }

            val card = cards[position]
            Celebrations.loadImage(this@PictureMemoryForm, holder.imageView, R.drawable.wanona, 150, 150)
            if (card.learned || card.done) {
                Celebrations.loadVocabImage(this@PictureMemoryForm, holder.imageView, card.imageName, 200, 200)
            }

            return view
        }
    }

    /**
     * Caches the card's ImageView on the item view's tag.
     */
    class ViewHolder {
        lateinit var imageView: ImageView
    }

}
