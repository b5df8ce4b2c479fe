/*
 * Runs a listen-and-pick quiz in which each round plays a word's audio and shows six image
 * buttons, one of them tagged as the answer. onCreate builds one OptionList per topic word, then
 * calls hideBoard, whose rocket-cat animation chain ends in advanceRound. advanceRound increments
 * roundIndex, fills the buttons through showOptions, restarts the countdown and plays the word
 * after one second. A correct tap awards points, records the word in the progress cache, cancels
 * the timer and calls hideBoard again after 1.5 s, so the cycle repeats until the last round opens
 * the finished dialog. Timer expiry skips straight to advanceRound. All of these steps share
 * roundIndex, answered, rounds and the single player field.
 */
package com.ixtebex.germanforkid.funnyui

import android.annotation.SuppressLint
import android.animation.Animator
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
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.id as Ids
import com.ixtebex.germanforkid.R.layout as Layouts
import app.vocab.ProgressDatabase as MyCache
import app.vocab.OptionList
import com.ixtebex.germanforkid.R.raw as StringIds
import app.vocab.Topic
import app.vocab.UserPrefs
import app.vocab.WordEntry as Word

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

import java.util.Collections

import nl.dionsegijn.konfetti.KonfettiView

class GameHardForm : AppCompatActivity(), View.OnClickListener {
    private var adView: AdView? = null
    /**
     * Distractor source for every round: it is reshuffled before each round's options are built,
     * so the wrong images differ from round to round.
     */
    private lateinit var pool: ArrayList<Word>
    /**
     * Fixes the round order, one round per entry: the list is shuffled, then replaced by the
     * sortPassedLast result when the cache lookup succeeds.
     */
    private lateinit var words: ArrayList<Word>
    /**
     * Holds one OptionList per entry of words, indexed by roundIndex; it is filled once in
     * onCreate and never changed afterwards.
     */
    private lateinit var rounds: ArrayList<OptionList>
    private lateinit var infoText: TextView
    private var btnListen: ImageButton? = null
    /**
     * showOptions tags each option button "0", except the single button whose option matches the
     * answer, which it tags "1"; imgPic_Click reads only that tag.
     */
    private var optionButton1: ImageButton? = null

    private var optionButton2: ImageButton? = null
    private var optionButton3: ImageButton? = null
    private var optionButton4: ImageButton? = null
    private var optionButton5: ImageButton? = null
    private var optionButton6: ImageButton? = null
    private lateinit var currentWord: Word
    /**
     * onCreate sets this to -1, so the first advanceRound moves it to 0 before anything reads
     * rounds.
     */
    private var roundIndex = 0
    private var correctCount = 0
    /**
     * Set by the first correct tap of a round and cleared by advanceRound, so repeated taps on the
     * right image give no second reward.
     */
    private var answered = false
    private lateinit var topicStr: String
    private lateinit var coinsText: TextView
    private lateinit var relInfo: RelativeLayout
    /**
     * Reassigned to a new MediaPlayer for every sound played, so only the latest instance is
     * reachable from here.
     */
    private lateinit var player: MediaPlayer
    private var timedOut = false

    /**
     * Gives each round 120000 ms (two minutes). With 100 ms ticks, the progress bar's max is
     * 120000 and it is refreshed about 1200 times per round.
     */
    private val roundDurationMs = 120000L
    private val tickIntervalMs = 100L // update every 100ms

    private var roundTimer: GameTimer? = null

    private lateinit var timerBar: ProgressBar

    private lateinit var imgRocketCat: ImageView

    private var language: String = "en"
    private var guideText = "";
    private var checkText = "";

    /**
     * The OK button both finishes the activity and dismisses the dialog; this dialog is the only
     * way the round loop ends without the user leaving.
     */
    private fun showFinishedDialog() {
        val dlg = Celebrations.showMessageDialog(
            this, "You've finished the max level.", 150
        )
        val btn = dlg.findViewById<Button>(Ids.btnDialogOk)
        btn.setOnClickListener { exitForm(); dlg.dismiss() }
    }

    /**
     * Looks up the two keys for the current language; the results come back in key order, so
     * values[0] is the guide text and values[1] the check label, with the defaults passed in that
     * same order.
     */
    private fun loadTexts() {
        val keys = arrayListOf("guide", "check")
        val defaults =
            arrayListOf("Listen & Pick the right image", "Check")
        val values = Celebrations.lookupValues(
            this,
            "localization/game_easy_form.txt",
            language,
            keys,
            defaults
        )
        guideText = values[0]
        checkText = values[1]
    }

    private fun exitForm() {
        finish()
    }

    /**
     * Builds the banner in code, adds it to adContainer, keeps it visible when an ad loads and
     * hides it on failure.
     */
    private fun loadBannerAd() {
        try {
            val adContainer = findViewById<LinearLayout>(Ids.adContainer)
            adView = AdView(this)
            adView!!.setAdUnitId("ca-app-pub-0000000000000000/0000000000")

            val adListener: AdListener = object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.setVisibility(android.view.View.VISIBLE)
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.setVisibility(android.view.View.GONE)
                }
            }
            adView!!.setAdListener(adListener)

            adView!!.setVisibility(android.view.View.VISIBLE)
            adContainer.addView(adView)
            val adRequest: AdRequest =
                AdRequest.Builder().build()

            // The size is set before loadAd because an AdView must have a size before it can load.
            adView!!.setAdSize(Celebrations.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            adView?.setVisibility(android.view.View.GONE)
        } catch (e: Exception) {
            adView?.setVisibility(android.view.View.GONE)
        }
    }

    /**
     * An inner class so that it can drive the activity's timerBar. Its init writes to timerBar, so
     * it must be built only after findViewById has assigned that field, as onCreate does.
     */
    private inner class GameTimer(totalMs: Long, intervalMs: Long) :
        CountDownTimer(totalMs, intervalMs) {
        init {
            timerBar.setMax(totalMs.toInt())
            // Starting at max shows a full bar; each tick then shrinks it toward zero.
            timerBar.setProgress(totalMs.toInt())
        }

        override fun onTick(millisUntilFinished: Long) {
            timerBar.setProgress(millisUntilFinished.toInt())
        }

        /**
         * Does nothing once the activity is finishing. Otherwise it empties the bar and moves on
         * through onTimeUp, and any exception is swallowed.
         */
        override fun onFinish() {
            try {
                if (isFinishing()) {
                    return
                }
                timerBar.setProgress(0)
                if (!timedOut) onTimeUp()
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Example: with 10 rounds, roundIndex 8 passes 8 < 9 and advances to 9, while roundIndex 9
     * fails 9 < 9 and opens the finished dialog. With no rounds at all, the first call compares -1
     * < -1 and finishes at once.
     */
    private fun advanceRound() {
        if (roundIndex < rounds.size - 1) {
            answered = false
            // Slides the previous banner out, then after 500 ms shows the guide text with mode 2's
            // background.
            showInfo(-1, false, "").let {
                Handler().postDelayed({
                    showInfo(2, true, guideText)
                }, 500)
            }
            // Incremented before showOptions and the audio thread, so both use the new round.
            roundIndex++
            showOptions()
            // CountDownTimer.start restarts from the full 120000 ms, so every round gets a fresh
            // two minutes.
            roundTimer!!.start()

            // Waits one second off the UI thread, then plays the answer on the UI thread;
            // roundIndex is read when the posted block runs.
            Thread {
                try {
                    Thread.sleep(1000) // wait 1 second
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                runOnUiThread {
                    player = MediaPlayer()
                    Celebrations.speakOrPlay(
                        this,
                        rounds.get(roundIndex).answer!!,
                        null,
                        player
                    )
                }
            }.start()
        } else {
            showFinishedDialog()
        }
    }

    /**
     * Hides the board and the banner, then plays a chain on the rocket cat. After 500 ms it slides
     * in over 500 ms, bounces, slides out 500 ms after that, then the board is shown again and
     * advanceRound runs. That is roughly 2 s between rounds.
     */
    private fun hideBoard() {
        optionButton1?.visibility = View.INVISIBLE
        optionButton2?.visibility = View.INVISIBLE
        optionButton3?.visibility = View.INVISIBLE
        optionButton4?.visibility = View.INVISIBLE
        optionButton5?.visibility = View.INVISIBLE
        optionButton6?.visibility = View.INVISIBLE

        btnListen?.visibility = View.INVISIBLE

        // The banner is not restored in this method; advanceRound's showInfo calls make it visible
        // again.
        relInfo.visibility = View.INVISIBLE

        imgRocketCat.visibility = View.INVISIBLE

        // Wait a brief moment so layout is initially hidden
        Handler(Looper.getMainLooper()).postDelayed({
            @SuppressLint("ResourceType") val animator = YoYo.with(Techniques.SlideInLeft)
                .pivot(Float.MAX_VALUE.toFloat(), Float.MAX_VALUE.toFloat())
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0) // Start immediately
                .duration(500) // Half a second
                .repeat(0)
                .onStart { imgRocketCat.setVisibility(View.VISIBLE) }
                .onEnd {
                    // === Bounce ===
                    val bounceAnimator = YoYo.with(Techniques.Bounce)
                        .pivot(Float.MAX_VALUE.toFloat(), Float.MAX_VALUE.toFloat())
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(200)
                        .repeat(3)
                    bounceAnimator.playOn(imgRocketCat)

                    // The slide-out is posted 500 ms after the bounce starts, so it overlaps the
                    // 200 ms bounce cycles rather than waiting for all repeats to finish.
                    Handler(Looper.getMainLooper()).postDelayed({
                        // === Slide out after bounce ===
                        val slideOutAnimator = YoYo.with(Techniques.SlideOutRight)
                            .pivot(Float.MAX_VALUE.toFloat(), Float.MAX_VALUE.toFloat())
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(0)
                            .duration(500)
                            .repeat(0)
                            .onEnd {
                                // Show board after all animations done
                                optionButton1?.visibility = View.VISIBLE
                                optionButton2?.visibility = View.VISIBLE
                                optionButton3?.visibility = View.VISIBLE
                                optionButton4?.visibility = View.VISIBLE
                                optionButton5?.visibility = View.VISIBLE
                                optionButton6?.visibility = View.VISIBLE

                                btnListen?.visibility = View.VISIBLE

                                imgRocketCat.setVisibility(View.INVISIBLE)
                                advanceRound()
                            }
                        slideOutAnimator.playOn(imgRocketCat)
                    }, 500) // Wait 500ms after the bounce starts
                }
            animator.playOn(imgRocketCat)
        }, 500)
    }

    /**
     * Time-up gives no points and skips hideBoard's animation, going directly to the next round.
     */
    private fun onTimeUp() {
        advanceRound()
    }

    /**
     * Reads options[0] to options[5], so every OptionList must hold at least six words. It resets
     * the backgrounds and tags that imgPic_Click changed in the previous round, then marks the
     * answer.
     */
    private fun showOptions() {
        val options: ArrayList<Word> = rounds[roundIndex].options!!
        Celebrations.loadVocabImage(this, optionButton1, options[0].imageName, 180, 180)
        Celebrations.loadVocabImage(this, optionButton2, options[1].imageName, 180, 180)
        Celebrations.loadVocabImage(this, optionButton3, options[2].imageName, 180, 180)
        Celebrations.loadVocabImage(this, optionButton4, options[3].imageName, 180, 180)
        Celebrations.loadVocabImage(this, optionButton5, options[4].imageName, 180, 180)
        Celebrations.loadVocabImage(this, optionButton6, options[5].imageName, 180, 180)

        optionButton1?.setBackgroundColor(Color.TRANSPARENT)
        optionButton2?.setBackgroundColor(Color.TRANSPARENT)


        optionButton3?.setBackgroundColor(Color.TRANSPARENT)
        optionButton4?.setBackgroundColor(Color.TRANSPARENT)
        optionButton5?.setBackgroundColor(Color.TRANSPARENT)
        optionButton6?.setBackgroundColor(Color.TRANSPARENT)

        optionButton1!!.setTag("0")
        optionButton2!!.setTag("0")
        optionButton3!!.setTag("0")
        optionButton4!!.setTag("0")
        optionButton5!!.setTag("0")
        optionButton6!!.setTag("0")

        val answer = rounds[roundIndex].answer!!.level.lowercase()
        val optionButtons = arrayOf<ImageButton?>(
            optionButton1,
            optionButton2,
            optionButton3,
            optionButton4,
            optionButton5,
            optionButton6
        )
        // The match is on the level field, compared without case, and the break leaves only the
        // first matching button tagged "1". If no option matches, no tap can be correct and only
        // the timer ends the round.
        for (i in 0..5) {
            if (options[i].level.lowercase().equals(answer, true)) {
                optionButtons[i]!!.setTag("1")
                break
            }
        }
    }

    /**
     * Mode selects the background: 0 for correct, 1 for alternate, 2 for guide. With visible true
     * and any other mode, the text is set and the banner shown but no animation plays. With
     * visible false, the mode and message are ignored.
     */
    private fun showInfo(mode: Int, visible: Boolean, msg: String) {
        val animator: YoYo.AnimationComposer
        if (visible) {
            infoText.text = msg
            relInfo.visibility = View.VISIBLE

            val bgResId: Int = when (mode) {
                0 -> DrawableIds.infoBgCorrect
                1 -> DrawableIds.infoBgAlternate
                2 -> DrawableIds.infoBgGuide
                else -> return
            }

            relInfo.setBackgroundResource(bgResId)

            animator = YoYo.with(Celebrations.bounceInLeft)
                .pivot(Float.MAX_VALUE.toFloat(), Float.MAX_VALUE.toFloat())
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(700)
                .repeat(0)
        } else {
            animator = YoYo.with(Celebrations.slideOutLeft)
                .pivot(Float.MAX_VALUE.toFloat(), Float.MAX_VALUE.toFloat())
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(400)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        // The banner is hidden only after the slide-out ends, so the animation
                        // stays visible while it runs.
                        Handler().post { relInfo.visibility = View.INVISIBLE }
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
        }

        animator.playOn(relInfo)
    }

    /**
     * Shows the stored total score, so it must be called after UserPrefs.addScore to reflect a new
     * award.
     */
    private fun updateCoins() {
        coinsText.text = UserPrefs.getScore(this).toString()
    }

    override fun onBackPressed() {
        exitForm()
    }

    /**
     * Replays the current round's answer. While roundIndex is still -1, rounds.get throws, and the
     * catch swallows it.
     */
    fun imgListen_Click(v: View) {
        try {
            player = MediaPlayer()

            Celebrations.speakOrPlay(
                this,
                rounds.get(roundIndex).answer!!,
                null,
                player
            )
        } catch (e: Exception) {
        }
    }

    /**
     * A view tagged "1" is the answer. Only the first tap on it per round rewards, while wrong
     * taps may repeat freely, each turning the image red and playing the wrong sound with no
     * penalty.
     */
    fun imgPic_Click(v: View) {
        try {
            val check: Boolean =
                v.getTag().toString().equals("1", true)

            if (check) {
                if (answered) return
                answered = true
                //green
                v.setBackgroundColor(Color.rgb(181, 255, 190))
                val konf = findViewById<KonfettiView>(Ids.viewKonfetti)
                Celebrations.launchLongConfetti(this, konf, v)

                player = MediaPlayer.create(this, StringIds.soundCorrect)

                Celebrations.prepareAndPlay(player)

                correctCount++

                UserPrefs.addScore(this, 4)
                Celebrations.setCarryOver(Celebrations.getCarryOver() + 4)
                Celebrations.convertCarryToPoints(this)

                // Shows the answer's level text on the correct-answer background.
                showInfo(0, true, rounds.get(roundIndex).answer!!.level)

                val cache: MyCache? = Celebrations.getCache()
                if (cache != null) {
                    // Stores the word under the lowercased topic with "7", the same key onCreate
                    // queries when ordering the words.
                    cache.addWord(
                        rounds.get(roundIndex).answer!!, topicStr.lowercase(), "7"
                    )
                }

                // Cancelling here keeps onFinish from calling advanceRound a second time while the
                // hideBoard chain is already heading to the next round.
                roundTimer!!.cancel()

                updateCoins()

                // The 1.5 s pause lets the confetti, banner and sound play before the board is
                // hidden and the next round begins.
                Thread {
                    try {
                        Thread.sleep(1500) // wait 1.5 seconds
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                    runOnUiThread {
                        hideBoard();
                    }
                }.start()
            } else {
                //red
                v.setBackgroundColor(Color.rgb(255, 198, 192));

                player = MediaPlayer.create(this, StringIds.soundWrong)

                Celebrations.prepareAndPlay(player)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Both the back button and its surrounding layout close the screen.
     */
    override fun onClick(v: View) {
        val vid = v.id
        if (vid == Ids.btnBack || vid == Ids.relBack) {
            exitForm()
        }
    }


    @SuppressLint("ResourceType")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layouts.gameHardForm)

        val extras = intent.extras
        topicStr = extras!!.getString("Topic")!!

        Celebrations.init(this)

        language = UserPrefs.getLanguage(this)
        loadTexts()

        // UI
        coinsText = findViewById(Ids.txtCoins)
        coinsText.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
        infoText = findViewById(Ids.txtInfo)
        infoText.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            infoText, 12, 40, 1,
            TypedValue.COMPLEX_UNIT_SP
        )

        btnListen = findViewById<ImageButton>(Ids.imgListen)

        optionButton1 = findViewById<ImageButton>(Ids.imgPic1)
        optionButton2 = findViewById<ImageButton>(Ids.imgPic2)
        optionButton3 = findViewById<ImageButton>(Ids.imgPic3)
        optionButton4 = findViewById<ImageButton>(Ids.imgPic4)
        optionButton5 = findViewById<ImageButton>(Ids.imgPic5)
        optionButton6 = findViewById<ImageButton>(Ids.imgPic6)

        timerBar = findViewById(Ids.progressTimer)

        relInfo = findViewById(Ids.relInfo)

        imgRocketCat = findViewById<ImageView>(Ids.imgRocketCat)

        findViewById<View>(Ids.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(Ids.relBack).setOnClickListener(this)

        findViewById<TextView>(Ids.txtTitle).apply {
            setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this@GameHardForm))
            text = if (topicStr.equals(
                    "-",
                    true
                )
            ) "Hard" else Topic.valueOf(topicStr).englishName
        }

        btnListen!!.setOnClickListener { imgListen_Click(it) }
        optionButton1!!.setOnClickListener { imgPic_Click(it) }
        optionButton2!!.setOnClickListener { imgPic_Click(it) }
        optionButton3!!.setOnClickListener { imgPic_Click(it) }
        optionButton4!!.setOnClickListener { imgPic_Click(it) }
        optionButton5!!.setOnClickListener { imgPic_Click(it) }
        optionButton6!!.setOnClickListener { imgPic_Click(it) }

        // Starts before the first round, so the advanceRound reached through hideBoard lands on
        // index 0.
        roundIndex = -1

        correctCount = 0

        answered = false

        pool = Celebrations.getTopicWords(this, topicStr)
        words = Celebrations.getTopicWords(this, topicStr)
        rounds = ArrayList<OptionList>()

        Collections.shuffle(words)

        // If the cache is missing or the lookup fails, the shuffled order is kept.
        try {
            val cache: MyCache = Celebrations.getCache()!!
            val lessLearned =
                cache.getWords(topicStr.trim().lowercase(), "7")
            val newWords = Celebrations.sortPassedLast(lessLearned, words)
            words = newWords
        } catch (ignored: Exception) {
        }

        // Builds six options around each word from a freshly shuffled pool.
        for (i in words.indices) {
            Collections.shuffle(pool)
            currentWord = words[i]

            val optionList = OptionList()
            optionList.buildOptions(6, pool, currentWord)
            rounds.add(optionList)
        }

        // Created but not started; the first advanceRound starts it.
        roundTimer = GameTimer(roundDurationMs, tickIntervalMs)

        updateCoins()

        // Shown only until advanceRound replaces it with the localized guideText.
        infoText.text = "Listen & pick the right image"

        // This hideBoard call starts the first round through its animation chain.
        hideBoard();

        Celebrations.loadImage(
            this,
            this.findViewById<ImageView>(Ids.imgShakeDecor),
            DrawableIds.shakeDecor,
            160,
            160
        )

        Celebrations.loadImage(
            this,
            this.findViewById<ImageView>(Ids.imgWobbleDecor),
            DrawableIds.wobbleDecor,
            160,
            160
        )

        // Repeating without end keeps the decorative shake going; it starts after a 3 s delay.
        @SuppressLint("ResourceType") var shakeAni = YoYo.with(Techniques.Shake)
            .pivot(Float.MAX_VALUE.toFloat(), Float.MAX_VALUE.toFloat())
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(3000)
            .duration(3000)
            .repeat(YoYo.INFINITE)
        shakeAni.playOn(findViewById(Ids.imgShakeDecor))

        // The wobble starts at once and loops endlessly, with each cycle lasting 15 s.
        @SuppressLint("ResourceType") var wobbleAni = YoYo.with(Techniques.Wobble)
            .pivot(Float.MAX_VALUE.toFloat(), Float.MAX_VALUE.toFloat())
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(15000)
            .repeat(YoYo.INFINITE)
        wobbleAni.playOn(findViewById(Ids.imgWobbleDecor))

        // Ads load only when the hide-ads preference is 0.
        if (UserPrefs.getHideAds(this) == 0) {
            loadBannerAd()
        }
    }

    /**
     * Cancels the round timer so that onFinish cannot fire and advance rounds after the activity
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (roundTimer != null) {
                if (roundTimer != null) {
                    roundTimer!!.cancel()
                }
            }
        } catch (ignored: Exception) {
        }
    }
}
