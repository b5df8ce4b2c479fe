/*
 * Runs a counting quiz: a set of pictures is shown, the child taps digit buttons to type how many
 * there are, and a check compares the typed text with the hidden target count and awards points.
 * onCreate reads the level from the intent, sets the count range, binds the views and measures the
 * screen, then setupRound builds each round. Digit taps go through appendAnswer into answerText,
 * the check button leads to checkAnswer and showResult, and the next button runs two slide-out
 * animations whose end callback starts setupRound again. The fields level, targetCount, wordList
 * and screenSize are shared state written in onCreate or setupRound and read by the helpers.
 */
package com.ixtebex.germanforkid.funnyui

import com.bumptech.glide.request.RequestOptions

import com.ixtebex.germanforkid.R.anim as AttrIds
import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.id as Ids
import com.ixtebex.germanforkid.R.layout as Layouts
import app.vocab.UserPrefs as PointsStore
import com.ixtebex.germanforkid.R.raw as StringIds
import app.vocab.WordEntry as Word

import android.animation.Animator
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import androidx.appcompat.app.AppCompatActivity

import java.util.Collections

import kotlin.math.pow
import kotlin.math.sqrt

import org.apmem.tools.layouts.FlowLayout

/**
 * Serves as the click listener for its own navigation and check buttons. Digit buttons get their
 * own lambdas instead.
 */
class MathsCountingForm : AppCompatActivity(), View.OnClickListener {

    private lateinit var scoreText: TextView
    /**
     * Reassigned with a new MediaPlayer for every click, correct or wrong sound.
     */
    private lateinit var player: MediaPlayer

    /**
     * Filled by pickRandomItem and left shuffled, because setupRound reads it again at level 3 to
     * take filler pictures.
     */
    private var wordList: ArrayList<Word>? = null

    private lateinit var imageFlow: FlowLayout
    private lateinit var numberFlow: FlowLayout
    private lateinit var clearButton: ImageButton
    private lateinit var star: ImageView
    private lateinit var overlay: RelativeLayout
    private lateinit var correctText: TextView
    private lateinit var bonusText: TextView
    private lateinit var answerText: TextView

    /**
     * Diagonal in inches from getScreenDiagonal. Values up to 4.7 select smaller pictures and
     * smaller digit buttons.
     */
    private var screenSize: Double = 0.0
    private lateinit var questionText: TextView

    /**
     * Read from the intent in onCreate. It chooses the count range, where pictures come from, and
     * their size.
     */
    private var level: Int = 0

    /**
     * Number of pictures of the target word in the current round and the answer checkAnswer
     * expects. The initial 20 is replaced in every setupRound.
     */
    private var targetCount: Int = 20

    /**
     * Bounds passed to Celebrations.randomInt for targetCount. onCreate overwrites them per level.
     */
    private var minRange: Int = 1
    private var maxRange: Int = 10

    private var adView: AdView? = null

    /**
     * Adds one picture to imageFlow, sized in dp by level, screen size and count. For example,
     * level 1 on a 5-inch screen with 7 items gives 62 dp, and level 2 on a 4.5-inch screen with
     * 15 items gives 40 dp. Level 3 is always 56 dp.
     */
    private fun addImageItem(assetName: String) {
        val dpSize: Float = when (level) {
            1, 2 -> if (screenSize <= 4.7f) (if (targetCount < 10) 55f else 40f) else (if (targetCount < 10) 62f else 56f)
            3 -> 56f
            else -> 0f
        }

        val imageButton = ImageButton(this).apply {
            setBackgroundColor(Color.TRANSPARENT)
            setPadding(0, 0, 0, 0)
            scaleType = ImageView.ScaleType.FIT_CENTER
            Celebrations.loadVocabImage(this@MathsCountingForm, this, assetName, 90, 90)
        }

        val sizePx = Celebrations.intToDpPx(this, dpSize.toInt())
        val lp = FlowLayout.LayoutParams(sizePx, sizePx)
        // These margins are raw pixels, while the size above is converted from dp.
        lp.setMargins(10, 10, 0, 0)
        imageButton.layoutParams = lp

        imageFlow.addView(imageButton)
    }

    /**
     * Adds one digit key to numberFlow. Its square side is 30 sp converted to pixels plus 26 or 50
     * extra pixels, depending on the screen diagonal.
     */
    private fun addNumberButton(number: String) {

        var newSize = 0

        if (screenSize <= 4.7f) {
            newSize = 26
        }else{
            newSize = 50
        }

        val btn = Button(this)
        btn.text = number.uppercase()
        btn.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
        btn.setTextColor(Color.rgb(52, 53, 54))
        btn.setPadding(0, 0, 0, 0)
        btn.setBackgroundResource(DrawableIds.numberButtonBg)

        val sizePx: Int = Celebrations.spToPx(30f,this) + newSize

        val lp = FlowLayout.LayoutParams(sizePx, sizePx)
        lp.setMargins(10, 10, 10, 10)  // ✅ uniform margins
        btn.layoutParams = lp
        btn.gravity = Gravity.CENTER

        // Click listener
        btn.setOnClickListener {
            appendAnswer(it as Button)
        }

        numberFlow.addView(btn)
    }

    /**
     * Maps 1 to 5 to fixed topic names. Any other value, including 0, falls back to Animals.
     */
    private fun randomCategory(): String {
        val r = Celebrations.randomInt(0, 5)
        return when (r) {
            1 -> "Christmas"
            2 -> "Shapes"
            3 -> "Fruits"
            4 -> "Food"
            5 -> "Insects"
            else -> "Animals"
        }
    }

    /**
     * Reloads wordList on each call, shuffles it in place and returns the entry now at index 0. At
     * level 3 the category argument is ignored and the list comes from an asset file.
     */
    private fun pickRandomItem(category: String): Word {

        when (level) {
            1, 2 -> wordList = Celebrations.getTopicWords(this, category)
            3 -> wordList = Celebrations.loadAssetItems(
                this,
                "animals_for_counting.txt",
                "Animals"
            )
        }

        Collections.shuffle(wordList!!)
        return wordList!![0]
    }

    /**
     * Empty method called once from onCreate.
     */
    private fun initPlaceholder() {}

    /**
     * Plays the click sound and appends the tapped digit, so taps of 1 then 4 build "14". Once
     * something is typed, the clear button appears and the check button is enabled.
     */
    private fun appendAnswer(b: Button) {
        player = MediaPlayer.create(this,StringIds.clickSound)
        Celebrations.prepareAndPlay(player)
        answerText.text = answerText.text.toString() + b.text
        clearButton.visibility = View.VISIBLE
        findViewById<View>(Ids.btnCheck).isEnabled = true
    }

    /**
     * Applies the bold font and button backgrounds to the result panel, loads the header and star
     * images, and starts one-off bounce and tada animations. onCreate calls it only after star has
     * been assigned.
     */
    private fun setupViews() {

        val boldFont = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf",this)
        val correctLabel = findViewById<TextView>(Ids.txtCorrect)
        correctLabel.typeface = boldFont

        val bonus = findViewById<TextView>(Ids.txtBonus)
        bonus.typeface = boldFont

        val nextButton = findViewById<Button>(Ids.btnNext)
        nextButton.typeface = boldFont

        val quitButton = findViewById<TextView>(Ids.btnQuit)
        quitButton.typeface = boldFont

        findViewById<View>(Ids.imgResult).visibility = View.VISIBLE
        val img3 = findViewById<ImageView>(Ids.imgHeader)
        Celebrations.loadImage(this, img3, DrawableIds.headerImage,70,70)

        val iButton = findViewById<Button>(Ids.btnNext)
        Celebrations.loadButtonBackground(this,iButton, DrawableIds.nextButtonBg,150,75)

        val iButton1 = findViewById<Button>(Ids.btnQuit)
        Celebrations.loadButtonBackground(this,iButton1, DrawableIds.quitButtonBg,150,75)

        // The star image is read from assets and capped at 150 by 150. The same placeholder covers
        // both loading and failure.
        val requestBuilder = Glide.with(this)
            .load(Uri.parse("file:///android_asset/images/star1.png"))
            .apply(
                RequestOptions()
                    .placeholder(DrawableIds.starPlaceholder)
                    .error(DrawableIds.starPlaceholder)
                    .override(150, 150)
            )
        requestBuilder.into(star)


        val nextView = findViewById<View>(Ids.btnNext)
        Celebrations.playBounceOnce(nextView)


        val correctText = findViewById<View>(Ids.feedbackPanel)
        Celebrations.playTadaOnce(correctText)

    }

    /**
     * The star animation only runs while the star is visible.
     */
    private fun animateStar() {

        if (star.visibility == View.VISIBLE) {
            val fadeIn = AnimationUtils.loadAnimation(this, AttrIds.starAnim)
            star.startAnimation(fadeIn)
        }
    }

    /**
     * Resets the answer, hides the clear button and overlay, and shows the question panel. The
     * check button stays disabled until a digit is typed. It then draws targetCount and picks a
     * word, which fills the picture area.
     */
    private fun setupRound() {
        updateScore()
        answerText.text = ""

        questionText.text = "Count and write the number"

        clearButton.visibility = View.INVISIBLE
        overlay.visibility = View.INVISIBLE
        findViewById<View>(Ids.questionPanel).visibility = View.VISIBLE
        findViewById<View>(Ids.btnCheck).isEnabled = false
        targetCount =  Celebrations.randomInt(minRange, maxRange)


        // Both branches pass a category to pickRandomItem, and at level 3 pickRandomItem ignores
        // it anyway.
        val randomWord: Word = when (level) {

            1, 2 -> pickRandomItem(randomCategory())

            3 -> pickRandomItem("Animals")

            else -> pickRandomItem("Animals")
        }

        // Pictures from the previous round are removed first, so the count on screen equals this
        // round's pictures only.
        imageFlow.removeAllViews()

        when (level) {

            // Levels 1 and 2 show targetCount copies of one picture, so every picture counts.
            1, 2 -> for (i in 0 until targetCount) {
                addImageItem(randomWord.imageName)
            }
            // Level 3 hides targetCount copies of the word among other pictures, for 20 in total.
            // For example, a count of 7 adds 13 fillers taken from wordList indexes 1 to 13.
            // Starting at index 1 skips the entry pickRandomItem just returned at index 0.
            3 -> {

                questionText.text =
                    "Count the " + randomWord.example + " and write the number"

                val list: MutableList<Word> = ArrayList()

                for (i in 0 until targetCount) {
                    list.add(randomWord.copy())
                }

                // fill up to 20 items with other entries of the list
                val extra = 20 - targetCount
                var j = 1

                for (i in 0 until extra) {
                    list.add(wordList!![j])
                    j++
                }
                // Shuffling mixes the target pictures with the fillers so they do not appear as
                // one block.
                Collections.shuffle(list)
                for (word in list) addImageItem(word.imageName)
            }

        }

        // The digit pad is rebuilt with keys 0 to 9 every round.
        numberFlow.removeAllViews()
        for (i in 0..9) addNumberButton(i.toString())

    }

    /**
     * Gives the verdict. A correct answer plays the star and sound, shows CORRECT, adds 2 points
     * to both the stored score and the carry-over, and refreshes the score. A wrong answer shows
     * LOSS and +0. Both cases then hide the question panel and animate the overlay and feedback
     * in.
     */
    private fun showResult(ok: Boolean) {


        try {

            if (ok) {

                animateStar()
                player = MediaPlayer.create(this,StringIds.correctSound)
                Celebrations.prepareAndPlay(player)
                Celebrations.loadImage(this,findViewById<ImageView>(Ids.imgResult),DrawableIds.correctImage,120,120)
                correctText.setTextColor(Color.GREEN)
                correctText.text = "CORRECT"
                bonusText.visibility = View.INVISIBLE
                bonusText.text = "+2"
                bonusText.visibility = View.VISIBLE
                PointsStore.addScore(this, 2)
                // The carry-over is raised before convertCarryToPoints runs, and updateScore comes
                // after it, so the label reflects any conversion.
                Celebrations.setCarryOver(Celebrations.getCarryOver() + 2)
                Celebrations.convertCarryToPoints(this)
                updateScore()
            } else {
                // Wrong - show message in English
                player = MediaPlayer.create(this,StringIds.wrongSound)
                Celebrations.prepareAndPlay(player)
                Celebrations.loadImage(this,findViewById<ImageView>(Ids.imgResult),DrawableIds.wrongImage,120,120)
                correctText.setTextColor(Color.RED)
                correctText.text = "LOSS"
                bonusText.text = "+0"
            }

            val incorrectText = findViewById<View>(Ids.questionPanel)
            incorrectText.visibility = View.INVISIBLE

            val revealOverlay = findViewById<View>(Ids.relOverlay)
            var delay:Long = 0
            val duration1: Long = 500
            var repeatCount = 0

            // The overlay is made visible only when the fade-in starts, posted to the main thread,
            // so it appears together with the animation.
            YoYo.with(Techniques.FadeIn)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(delay)
                .duration(duration1)
                .repeat(repeatCount)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        Handler().post { findViewById<View>(Ids.relOverlay).visibility = View.VISIBLE }
                    }

                    override fun onAnimationEnd(animation: Animator) {}

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                })
                .playOn(revealOverlay)

            //animate feed back messages

            try{
                val feedbackView = findViewById<View>(Ids.feedbackPanel)
                // The panel is hidden here and shown again by animateFeedbackIn 500 ms later,
                // after the label has started bouncing in from the left.
                feedbackView.visibility = View.INVISIBLE

                YoYo.with(Celebrations.getBounceInLeft())
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(700)
                    .repeat(0)
                    .playOn(correctText)

                delay = 500
                Handler().postDelayed({ animateFeedbackIn() }, delay)
            }catch (e:Exception){}

            val bringToTopView = findViewById<View>(Ids.frontLayer)
            // Raises frontLayer above the overlay that was just revealed.
            bringToTopView.bringToFront()

        }catch (e:Exception){}


    }

    /**
     * Bounces the feedback panel in from the right. It sets the panel visible when the animation
     * starts, since showResult hid it.
     */
    private fun animateFeedbackIn() {

        val correctText = findViewById<View>(Ids.feedbackPanel)
        val delay: Long = 0
        val duration1: Long = 500
        var repeatCount = 0

        YoYo.with(Celebrations.getBounceInRight())
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(delay)
            .duration(duration1)
            .repeat(repeatCount)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    Handler().post { findViewById<View>(Ids.feedbackPanel).visibility = View.VISIBLE }
                }

                override fun onAnimationEnd(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
            .playOn(correctText)

    }

    /**
     * The score label always shows the stored total rather than a counter kept in this class.
     */
    private fun updateScore() {
        scoreText.text = PointsStore.getScore(this).toString()
    }

    /**
     * Compares text, not numbers, so a typed "07" does not match a count of 7.
     */
    private fun checkAnswer() {
        val user = answerText.text.toString()
        if (user.equals(targetCount.toString(), ignoreCase = true)) {
            showResult(true)
        } else {
            showResult(false)
        }
    }

    /**
     * The menu button does nothing. The clear button empties the answer and disables check again.
     * The three back and quit targets close the activity.
     */
    override fun onClick(v: View) {

        val id = v.id

        if (id == Ids.btnMenu) {
            // no action
        } else if (id == Ids.btnCheck) {
            checkAnswer()
        } else if (id == Ids.btnClearAnswer) {
            answerText.text = ""
            clearButton.visibility = View.INVISIBLE
            findViewById<View>(Ids.btnCheck).isEnabled = false
        } else if (id == Ids.btnBack || id == Ids.btnQuit || id == Ids.relBack) {
            finish()
        }else if (id == Ids.btnNext) {
            try{
                val correctText = findViewById<View>(Ids.txtCorrect)
                YoYo.with(Celebrations.getSlideOutLeft())
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(300)
                    .repeat(0)
                    .playOn(correctText)

                val delay: Long = 300
                Handler().postDelayed({ animateBounceView() }, delay)
            }catch (e:Exception){

            }


        }
    }

    /**
     * Slides the feedback panel out to the right. When the animation ends it posts setupRound,
     * which hides the overlay and starts a new round.
     */
    private fun animateBounceView() {
        val correctText = findViewById<View>(Ids.feedbackPanel)
        YoYo.with(Celebrations.getSlideOutRight())
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(300)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    Handler().post { findViewById<View>(Ids.feedbackPanel).visibility = View.VISIBLE }
                }

                override fun onAnimationEnd(animation: Animator) {
                    Handler().post { setupRound() }
                }


                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
            .playOn(correctText)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layouts.activityMathsCounting)

        // The extras must be present or this line throws. A missing level key gives 0, which keeps
        // the default range of 1 to 10.
        val bundle = intent.extras!!
        level = bundle.getInt("level")

        when (level) {
            1 -> {
                minRange = 1
                maxRange = 10
            }

            2 -> {
                minRange = 11
                maxRange = 20
            }

            3 -> {
                minRange = 1
                maxRange = 19
            }
        }

        Celebrations.init(this)

        val boldFont = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf",this)

        val heading = findViewById<TextView>(Ids.txtTitle)
        questionText = findViewById(Ids.txtQuestion)
        heading.typeface = boldFont
        heading.text = "MATHS - COUNTING"
        // screenSize has to be set before setupRound, since addImageItem and addNumberButton read
        // it.
        screenSize = getScreenDiagonal()
        scoreText = findViewById(Ids.txtScore)
        imageFlow = findViewById(Ids.flowImages)
        numberFlow = findViewById(Ids.flowNumbers)
        answerText = findViewById(Ids.txtAnswer)
        clearButton = findViewById(Ids.btnClearAnswer)
        clearButton.setOnClickListener(this)
        clearButton.visibility = View.INVISIBLE

        Celebrations.loadImage(this,clearButton, DrawableIds.clearIcon,0,0)

        star = findViewById(Ids.star1)
        overlay = findViewById(Ids.relOverlay)
        correctText = findViewById(Ids.txtCorrect)
        bonusText = findViewById(Ids.txtBonus)
        findViewById<View>(Ids.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(Ids.relBack).setOnClickListener(this)
        findViewById<View>(Ids.btnCheck).setOnClickListener(this)
        findViewById<View>(Ids.btnNext).setOnClickListener(this)
        findViewById<View>(Ids.btnQuit).setOnClickListener(this)
        answerText.typeface = boldFont
        scoreText.typeface = boldFont
        // setupViews needs star, and setupRound needs all the lateinit views, so both run only
        // after every findViewById above.
        setupViews()
        overlay.visibility = View.INVISIBLE
        updateScore()
        initPlaceholder()
        setupRound()

        // Ads load only when the stored hide-ads flag is 0.
        if (PointsStore.getHideAds(this) == 0) {
            loadAd()
        }
    }

    /**
     * Builds a banner ad in adContainer. It is hidden when loading fails and shown when it loads.
     * The size must be set before loadAd is called.
     */
    private fun loadAd() {
        try {
            val adContainer = findViewById<LinearLayout>(Ids.adContainer)
            val adView = AdView(this)
            this.adView = adView

            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000")

            adView.setAdListener(object : AdListener() {

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView.visibility = View.VISIBLE
                }
            })

            adView.visibility = View.VISIBLE
            adContainer.addView(adView)

            val bannerRequest = AdRequest.Builder().build()
            val adSize = Celebrations.getAdSize(this)

            adView.setAdSize(adSize)
            adView.loadAd(bannerRequest)

        } catch (e: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (e: Exception) {
            adView?.visibility = View.GONE
        }
    }


    /**
     * Converts the pixel size to inches using the horizontal and vertical dpi separately. For
     * example, 1080 by 1920 pixels at 440 dpi gives about 2.45 by 4.36 inches, which is roughly a
     * 5.0-inch diagonal, so the larger sizes are used.
     */
    private fun getScreenDiagonal(): Double {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)

        val widthPx = metrics.widthPixels
        val heightPx = metrics.heightPixels

        val widthIn = widthPx.toDouble() / metrics.xdpi
        val heightIn = heightPx.toDouble() / metrics.ydpi

        // Pythagorean theorem
        val diagonalIn = sqrt(widthIn.pow(2.0) + heightIn.pow(2.0))

        return diagonalIn
    }


}
