/*
 * Runs a children's arithmetic quiz screen, one question per round. Each round draws either an
 * addition of two random operands or a subtraction pair read from an asset file. On level 1 it
 * shows each operand as a row of identical picture tiles, and it builds a 0–9 number pad. Pad
 * presses append digits to the answer text; checking compares that text with the expected answer,
 * updates the score and animates a result overlay. Pressing next slides the overlay away, and only
 * the end of that animation starts the next round, so rounds chain through animation callbacks.
 * The operand, operation and expected-answer fields are written by startNewRound and read by
 * checkAnswer.
 */
package com.ixtebex.germanforkid.funnyui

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
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import java.util.Collections
import kotlin.math.pow
import kotlin.math.sqrt
import org.apmem.tools.layouts.FlowLayout
import com.ixtebex.germanforkid.R.anim as AttrIds
import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.id as Ids
import com.ixtebex.germanforkid.R.layout as Layouts
import com.ixtebex.germanforkid.R.raw as StringIds
import app.vocab.UserPrefs
import app.vocab.WordEntry

/**
 * The activity is the click listener for back, exit, check, next and clear, while each number
 * button gets its own lambda.
 */
class MathsCalculatingForm : AppCompatActivity(), View.OnClickListener {

    /**
     * Comes from the "level" intent extra; only level 1 draws picture tiles.
     */
    private var level: Int = 0
    private var firstOperand: Int = 0
    private var secondOperand: Int = 0
    /**
     * 0 means addition and 1 subtraction; it selects the "+" or "-" shown between the tile rows.
     */
    private var operation: Int = 0
    /**
     * Overwritten by every startNewRound before a check is possible, and compared as text with
     * what was typed.
     */
    private var expectedAnswer: Int = 20

    private lateinit var txtScore: TextView
    private lateinit var questionText: TextView
    private lateinit var operatorText: TextView
    private lateinit var numberPad: FlowLayout
    private lateinit var leftTiles: FlowLayout
    private lateinit var rightTiles: FlowLayout
    private lateinit var answerText: TextView
    private lateinit var clearButton: ImageButton
    private lateinit var starImage: ImageView
    private lateinit var overlayLayout: RelativeLayout
    private lateinit var correctText: TextView
    private lateinit var bonusText: TextView
    /**
     * Diagonal in inches; 4.7 or less selects smaller tiles and number buttons.
     */
    private var screenDiagonal: Double = 0.0
    private var adView: AdView? = null
    /**
     * Holds only the most recently created player, because every click and result sound creates a
     * new one.
     */
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Refilled and reshuffled by each pickRandomWord call; only its first entry is used.
     */
    private lateinit var wordList: MutableList<WordEntry>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layouts.mathsCalculatingForm)

        val extras = intent.getExtras()
        // A missing "level" key reads as 0, which gives a round with no tiles; no extras at all
        // makes the !! throw.
        level = extras!!.getInt("level")
        Celebrations.init(this)

        val titleText = findViewById<TextView>(Ids.txtTitle)
        questionText = findViewById<TextView>(Ids.txtQuestion)

        titleText.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
        titleText.setText("MATHS - CALCULATING")
        // Must be measured before startNewRound, because addTile and addNumberButton size their
        // views from it.
        screenDiagonal = getScreenDiagonal()

        txtScore = findViewById<TextView>(Ids.txtScore)
        operatorText = findViewById<TextView>(Ids.txtOperator)
        numberPad = findViewById<FlowLayout>(Ids.flowNumberPad)
        leftTiles = findViewById<FlowLayout>(Ids.flowFirstOperand)
        rightTiles = findViewById<FlowLayout>(Ids.flowSecondOperand)
        answerText = findViewById<TextView>(Ids.txtAnswer)
        clearButton = findViewById<ImageButton>(Ids.btnClearAnswer)
        clearButton.setOnClickListener(this)
        // The clear button stays hidden until the first digit is entered, and INVISIBLE keeps
        // its space in the layout.
        clearButton.setVisibility(View.INVISIBLE)
        Celebrations.loadImage(this, clearButton, DrawableIds.iconClearAnswer, 0, 0)
        starImage = findViewById<ImageView>(Ids.imgStar)
        overlayLayout = findViewById<RelativeLayout>(Ids.relOverlay)
        correctText = findViewById<TextView>(Ids.txtCorrect)
        bonusText = findViewById<TextView>(Ids.txtBonus)

        findViewById<View>(Ids.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(Ids.relBack).setOnClickListener(this)
        findViewById<View>(Ids.btnCheck).setOnClickListener(this)
        findViewById<View>(Ids.btnNext).setOnClickListener(this)
        findViewById<View>(Ids.btnExit).setOnClickListener(this)

        answerText.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
        txtScore.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))

        // setupViews styles the overlay before it is hidden, and the first round is built only
        // after that.
        setupViews()
        overlayLayout.setVisibility(View.INVISIBLE)
        updateScore()
        setupEmptyHook()
        startNewRound()

        // The ad is requested only when the stored hide-ads value is 0.
        if (UserPrefs.getHideAds(this) == 0) {
            loadAd()
        }
    }

    override fun onClick(view: View) {
        when (view.getId()) {
            // clicks on the main layout are ignored
            Ids.mainLayout -> {}
            Ids.btnCheck -> checkAnswer()
            // Clearing empties the whole answer rather than the last digit, and disables check so
            // an empty answer cannot be submitted.
            Ids.btnClearAnswer -> {
                answerText.setText("")
                clearButton.setVisibility(View.INVISIBLE)
                findViewById<View>(Ids.btnCheck).setEnabled(false)
            }
            Ids.btnBack, Ids.btnExit, Ids.relBack -> finish()
            // Slides the result text out to the left over 300 ms, then after the same delay runs
            // playPopAnimation, which ends by starting a new round. Exceptions are swallowed, and
            // one thrown before the post means no new round begins.
            Ids.btnNext -> {
                try {
                    YoYo.with(Celebrations.getSlideOutLeft())
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0).duration(300).repeat(0.toInt())
                        .playOn(correctText)

                    Handler().postDelayed({ playPopAnimation() }, 300)
                } catch (e: Exception) {}
            }
        }
    }

    private fun setupEmptyHook() {}

    /**
     * Adds one picture per unit of an operand, so an operand of 4 yields four tiles in its row.
     */
    private fun addTile(tileName: String, container: FlowLayout) {
        // Tile side in dp: 40 on screens of 4.7 inches or less, otherwise 56. It stays 0 at other
        // levels, but tiles are only added on level 1.
        var extraPadding = 0f
        if (level == 1) {
            extraPadding = if (screenDiagonal <= 4.7f) 40f else 56f
        }

        val tile = ImageButton(this)
        tile.setBackgroundColor(0)
        tile.setPadding(0, 0, 0, 0)
        tile.setScaleType(ImageView.ScaleType.FIT_CENTER)

        Celebrations.loadVocabImage(this, tile, tileName, 90, 90)

        // The same converted value is used for width and height, so every tile is square, e.g. 56
        // dp on a larger screen.
        val size = Celebrations.intToDpPx(this, extraPadding.toInt())
        val lp = FlowLayout.LayoutParams(size, size)
        lp.setMargins(10, 10, 0, 0)
        tile.setLayoutParams(lp)
        container.addView(tile)
    }

    private fun addNumberButton(label: String) {
        // Base size in pixels: 26 on small screens, otherwise 50.
        var spSize = 50
        if (screenDiagonal <= 4.7f) spSize = 26

        val btn = Button(this)
        btn.setText(label.uppercase())
        btn.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
        btn.setTextColor(Color.rgb(52, 53, 54))
        btn.setPadding(0, 0, 0, 0)
        btn.setBackgroundResource(DrawableIds.numberButtonBackground)

        // Side = base plus 30 sp in pixels, matching the label's 30 sp text size. For example, 50
        // plus the converted 30 sp on a larger screen gives square buttons.
        val btnSize = spSize + Celebrations.spToPx(30f, this)
        val lp = FlowLayout.LayoutParams(btnSize, btnSize)
        lp.setMargins(10, 10, 10, 10)
        btn.setLayoutParams(lp)
        btn.setGravity(Gravity.CENTER)
        // The button passes itself, so appendDigit can read its label.
        btn.setOnClickListener { view -> appendDigit(view as Button) }
        numberPad.addView(btn)
    }

    /**
     * There is no length limit, so an answer such as 11 is built from two presses of "1". Each
     * press plays the click sound, reveals the clear button and enables check.
     */
    private fun appendDigit(btn: Button) {
        mediaPlayer = MediaPlayer.create(this, StringIds.clickSound)
        Celebrations.prepareAndPlay(mediaPlayer)
        val current = answerText.getText()
        val digit = btn.getText()
        // The leading "" makes this a string concatenation of the two CharSequences.
        answerText.setText("" + current + digit)
        clearButton.setVisibility(View.VISIBLE)
        findViewById<View>(Ids.btnCheck).setEnabled(true)
    }

    /**
     * The comparison is textual, so a typed "07" does not match an expected 7; ignoreCase has no
     * effect on digits.
     */
    private fun checkAnswer() {
        val given = answerText.getText().toString()
        val correct = expectedAnswer.toString()
        if (given.equals(correct, ignoreCase = true)) {
            showResult(true)
        } else {
            showResult(false)
        }
    }

    /**
     * Resets the answer, clear button, overlay and check button before drawing the new question,
     * so nothing from the last round stays visible.
     */
    private fun startNewRound() {
        updateScore()
        answerText.setText("")
        questionText.setText("Calculate and write the number")
        clearButton.setVisibility(View.INVISIBLE)
        overlayLayout.setVisibility(View.INVISIBLE)
        findViewById<View>(Ids.answerPanel).setVisibility(View.VISIBLE)
        findViewById<View>(Ids.btnCheck).setEnabled(false)

        // The draw from randomInt(0, 1) decides the operation. Only outcomes 0 and 1 set new
        // operands; any other value keeps the previous ones.
        val op = Celebrations.randomInt(0, 1)
        operation = op
        if (op == 0) {
            // For example, 4 and 7 give 11, which needs two digit presses.
            firstOperand = Celebrations.randomInt(1, 10)
            secondOperand = Celebrations.randomInt(1, 10)
            expectedAnswer = firstOperand + secondOperand
        } else if (op == 1) {
            // The file is reread and reshuffled on every subtraction round, and the first pair
            // after the shuffle is used. For example, a line "9 - 4" gives 9 and 4 with answer 5.
            val pairs = loadSubtractPairs()
            Collections.shuffle(pairs)
            firstOperand = pairs[0].first
            secondOperand = pairs[0].second
            expectedAnswer = firstOperand - secondOperand
        }

        // One word is picked per round, and its picture is used for every tile on both sides, so
        // the child counts identical items.
        val category = pickCategory()
        val word = pickRandomWord(category)
        operatorText.setText(if (operation == 0) "+" else "-")

        leftTiles.removeAllViews()
        rightTiles.removeAllViews()

        // At other levels both tile rows stay empty after the removeAllViews above.
        if (level == 1) {
            for (i in 0 until firstOperand) {
                addTile(word.imageName, leftTiles)
            }
            for (i in 0 until secondOperand) {
                addTile(word.imageName, rightTiles)
            }
        }

        // The pad is rebuilt every round with ten buttons in the order 0 to 9.
        numberPad.removeAllViews()
        for (i in 0..9) {
            addNumberButton(i.toString())
        }
    }

    /**
     * Shows the outcome on the overlay and hides the answer panel. Every exception inside is
     * swallowed, so a failure leaves the screen as far as it got.
     */
    private fun showResult(isCorrect: Boolean) {
        try {
            if (isCorrect) {
                startStarAnimation()
                mediaPlayer = MediaPlayer.create(this, StringIds.correctSound)
                Celebrations.prepareAndPlay(mediaPlayer)
                Celebrations.loadImage(this, findViewById<ImageView>(Ids.imgResult), DrawableIds.iconCorrect, 120, 120)
                correctText.setTextColor(Color.GREEN)
                correctText.setText("CORRECT")
                bonusText.setVisibility(View.INVISIBLE)
                bonusText.setText("+3")
                bonusText.setVisibility(View.VISIBLE)
                // Adds 3 to the stored score and 3 to the carry-over before converting it.
                // updateScore then shows the stored value.
                UserPrefs.addScore(this, 3)
                Celebrations.setCarryOver(Celebrations.getCarryOver() + 3)
                Celebrations.convertCarryToPoints(this)
                updateScore()
            } else {
                mediaPlayer = MediaPlayer.create(this, StringIds.wrongSound)
                Celebrations.prepareAndPlay(mediaPlayer)
                Celebrations.loadImage(this, findViewById<ImageView>(Ids.imgResult), DrawableIds.iconWrong, 120, 120)
                correctText.setTextColor(Color.RED)
                correctText.setText("LOSS")
                bonusText.setText("+0")
            }

            // Hiding the answer panel stops further digits or checks until the next round shows it
            // again.
            findViewById<View>(Ids.answerPanel).setVisibility(View.INVISIBLE)

            // Fades the overlay in over 500 ms. The overlay is still INVISIBLE at this point, so
            // it is made visible from the animation-start callback.
            val fadeIn = YoYo.with(Techniques.FadeIn)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0).duration(500).repeat(0.toInt())
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        Handler().post { overlayLayout.setVisibility(View.VISIBLE) }
                    }
                    override fun onAnimationEnd(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
            fadeIn.playOn(overlayLayout)

            // Hides the result panel while the result text bounces in over 700 ms. After 500 ms,
            // animateCorrectText brings the panel back in from the right.
            try {
                findViewById<View>(Ids.resultPanel).setVisibility(View.INVISIBLE)
                YoYo.with(Celebrations.getBounceInLeft())
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0).duration(700).repeat(0.toInt())
                    .playOn(correctText)

                Handler().postDelayed({ animateCorrectText() }, 500)
            } catch (e: Exception) {}

            // Raises the popup so it draws above the rest of the layout.
            findViewById<View>(Ids.popupLayout).bringToFront()
        } catch (e: Exception) {}
    }

    /**
     * Bounces the result panel in over 500 ms, making it visible as the animation starts because
     * showResult had hidden it.
     */
    private fun animateCorrectText() {
        YoYo.with(Celebrations.getBounceInRight())
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0).duration(500).repeat(0.toInt())
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    Handler().post { findViewById<View>(Ids.resultPanel).setVisibility(View.VISIBLE) }
                }
                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            .playOn(findViewById<View>(Ids.resultPanel))
    }

    /**
     * Slides the result panel out to the right over 300 ms. Its end callback posts startNewRound,
     * which hides the overlay and builds the next question.
     */
    private fun playPopAnimation() {
        YoYo.with(Celebrations.getSlideOutRight())
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0).duration(300).repeat(0.toInt())
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    Handler().post { startNewRound() }
                }
                override fun onAnimationStart(animation: Animator) {
                    Handler().post { findViewById<View>(Ids.resultPanel).setVisibility(View.VISIBLE) }
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            .playOn(findViewById<View>(Ids.resultPanel))
    }

    /**
     * Picks one of six topics; the else branch covers any value outside 0 to 5.
     */
    private fun pickCategory(): String {
        return when (Celebrations.randomInt(0, 5)) {
            0 -> "Animals"
            1 -> "Christmas"
            2 -> "Shapes"
            3 -> "Fruits"
            4 -> "Food"
            5 -> "Insects"
            else -> "Animals"
        }
    }

    /**
     * Fetches the whole topic list on every call; an empty list makes wordList[0] throw.
     */
    private fun pickRandomWord(category: String): WordEntry {
        wordList = Celebrations.getTopicWords(this, category)
        Collections.shuffle(wordList)
        return wordList[0]
    }

    /**
     * Computes the physical size from pixels and dpi. For example, 1080x1920 at 440 dpi on both
     * axes gives 2.45 x 4.36 inches, so sqrt(6.03 + 19.04) ≈ 5.0. That is above 4.7, so the larger
     * sizes are used.
     */
    private fun getScreenDiagonal(): Double {
        val metrics = DisplayMetrics()
        windowManager.getDefaultDisplay().getMetrics(metrics)
        val widthPixels = metrics.widthPixels
        val heightPixels = metrics.heightPixels
        val widthInches = widthPixels.toDouble() / metrics.xdpi
        val heightInches = heightPixels.toDouble() / metrics.ydpi
        return sqrt(widthInches.pow(2.0) + heightInches.pow(2.0))
    }

    /**
     * The view is shown on load and hidden on failure through the listener. Any throw while
     * building it also hides it. The size is set before loadAd is called.
     */
    private fun loadAd() {
        try {
            val layout = findViewById<LinearLayout>(Ids.adContainer)
            adView = AdView(this)
            adView!!.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    adView!!.setVisibility(View.GONE)
                }
                override fun onAdLoaded() {
                    adView!!.setVisibility(View.VISIBLE)
                }
            })
            adView!!.setVisibility(View.VISIBLE)
            layout.addView(adView)
            val adRequest = AdRequest.Builder().build()
            adView!!.setAdSize(Celebrations.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch.
            adView?.setVisibility(View.GONE)
        } catch (e: Exception) {
            adView?.setVisibility(View.GONE)
        }
    }

    /**
     * Reads the stored score on every call, so the display follows any change UserPrefs.addScore
     * made.
     */
    private fun updateScore() {
        txtScore.setText(UserPrefs.getScore(this).toString())
    }

    /**
     * Animates the star only when it is VISIBLE, whose constant value is 0.
     */
    private fun startStarAnimation() {
        if (starImage.getVisibility() == 0) {
            val anim = AnimationUtils.loadAnimation(this, AttrIds.styleAttr)
            starImage.startAnimation(anim)
        }
    }

    /**
     * Expects one "a - b" entry per line, e.g. "15 - 6" gives (15, 6). Empty lines and lines
     * containing "//" are skipped, and a line without "-" or with non-numeric parts throws.
     */
    private fun loadSubtractPairs(): MutableList<NumberPair> {
        val pairs = mutableListOf<NumberPair>()
        for (line in assets.open("data/maths_subtracts.txt").bufferedReader().readLines()) {
            var trimmed = line.trim()
            if (line.length > 0 && !trimmed.contains("//")) {
                val parts = trimmed.trim().split("-")
                pairs.add(NumberPair(parts[0].trim().toInt(), parts[1].trim().toInt()))
            }
        }
        return pairs
    }

    /**
     * Sets the overlay fonts and images, loads the star from the app assets with a placeholder
     * used on error, and plays one bounce on the next button and one tada on the result panel.
     */
    private fun setupViews() {
        val correctTxt = findViewById<TextView>(Ids.txtCorrect)
        correctTxt.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))

        findViewById<TextView>(Ids.txtBonus).setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
        findViewById<Button>(Ids.btnNext).setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
        findViewById<TextView>(Ids.btnExit).setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
        findViewById<View>(Ids.imgResult).setVisibility(View.VISIBLE)

        Celebrations.loadImage(this, findViewById<ImageView>(Ids.imgPopupIcon), DrawableIds.popupIcon, 70, 70)
        Celebrations.loadButtonBackground(this, findViewById<Button>(Ids.btnNext), DrawableIds.nextButtonBackground, 150, 75)
        Celebrations.loadButtonBackground(this, findViewById<Button>(Ids.btnExit), DrawableIds.exitButtonBackground, 150, 75)

        val requestOptions = RequestOptions().placeholder(DrawableIds.starPlaceholder).error(DrawableIds.starPlaceholder).override(150, 150)
        val starUri = Uri.parse("file:///android_asset/images/star1.png")
        Glide.with(this).load(starUri).apply(requestOptions).into(starImage)

        val keepBtn = findViewById<View>(Ids.btnNext)
        Celebrations.playBounceOnce(keepBtn)
        val poppedBadge = findViewById<View>(Ids.resultPanel)
        Celebrations.playTadaOnce(poppedBadge)
    }

    /**
     * Holds one subtraction entry; first minus second is the expected answer.
     */
    class NumberPair(val first: Int, val second: Int)
}
