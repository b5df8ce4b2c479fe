/*
 * A letter-balloon word game: one word from the chosen topic is shown with posCount letters
 * replaced by underscores, and a grid of rows × columns letter buttons rises from below the
 * content area. onCreate reads the extras and orders the word list, then waits for the first
 * layout pass so contentTop and contentBottom are known before measureAndStart calls nextWord.
 * nextWord picks the word, fills positions and correctChars, pads them into a shuffled letter pool
 * and places the balloons. onBalloonAnswer compares each tap against correctChars and positions,
 * which must stay paired by index. A finished word, a wrong tap with no tries left, or every
 * balloon finishing its rise leads to showResult; the overlay's Continue button then calls
 * resetGame or nextWord, depending on answered.
 */
package com.ixtebex.germanforkid.funnyui

import com.bumptech.glide.request.RequestOptions

import com.ixtebex.germanforkid.R.anim as AnimIds
import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.id as Ids
import com.ixtebex.germanforkid.R.layout as Layouts
import app.vocab.UserPrefs as PointsStore
import com.ixtebex.germanforkid.R.raw as StringIds
import app.vocab.Topic
import app.vocab.WordEntry as Word

import com.google.android.gms.ads.AdView

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.Point
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import java.util.Collections

/**
 * Acts as the click listener for the back, continue and quit views; balloon buttons get their own
 * lambda listeners in addBalloon.
 */
class WordBalloonForm : AppCompatActivity(), View.OnClickListener {

    private var backgroundMusic: AdView? = null

    //Screen width setting
    private var screenWidth = 0
    /**
     * columns × rows (50) sets the number of balloons per word, the pool size in
     * padWithRandomLetters and the stepCount limit that ends a word.
     */
    private val columns = 5
    private val rows = 10

    /**
     * In addBalloon a rise takes speedDivisor × endY / startY ms, so a row-0 balloon rises for
     * about speedDivisor ms and deeper rows take longer at the same pixel speed.
     */
    private val speedDivisor = 10000
    /**
     * Balloon width and height in dp; they are converted to pixels with intToDpPx wherever they
     * are used.
     */
    private val buttonWidth = 60
    private val buttonHeight = 70
    /**
     * Vertical dp gap between rows; row r starts r × rowSpacing dp further below the content area.
     */
    private val rowSpacing = 120
    /**
     * Scaled by a jitter of -1, 0 or 1 in addBalloon to stagger balloons within a row.
     */
    private val marginGap = 20 //Spread out the vertical line

    //Contents area top reading points
    private var contentTop = 0

    //Contents area bottom calculation
    private var contentBottom = 0

    //Button background array
    private lateinit var button_bgrs: IntArray

    //Letters
    private val alphabet = arrayOf(
        "A",
        "B",
        "C",
        "D",
        "E",
        "F",
        "G",
        "H",
        "I",
        "J",
        "K",
        "L",
        "M",
        "N",
        "O",
        "P",
        "Q",
        "R",
        "S",
        "T",
        "U",
        "V",
        "W",
        "X",
        "Y",
        "Z"
    )

    //Number of word split questions (selectable by user)
    private var posCount = 1

    //Specify when a list of words is specific and when the list is random
    private lateinit var topicStr: String

    //Word list
    private var words: ArrayList<Word>? = null

    //Screen elements
    private lateinit var txtScore: TextView
    private lateinit var relContent: RelativeLayout
    private lateinit var relOverlay: RelativeLayout
    private lateinit var correctText: TextView
    private lateinit var txtWord: TextView
    private lateinit var bonusText: TextView
    private lateinit var star1: ImageView

    //Counters and status
    private var score = 0
    /**
     * -1 means no word has been shown yet; nextWord increments it before indexing words.
     */
    private var currentIndex = 0
    /**
     * tries is reset to maxTries for each word and shown on btnTries.
     */
    private val maxTries = 5
    private var tries = 0
    /**
     * Counts balloons whose rise has ended; it is reset to 0 for every word and reaching rows ×
     * columns ends the word as a failure.
     */
    private var stepCount = 0
    /**
     * Set only when a word is completed; the Continue button reads it to choose between nextWord
     * and resetGame.
     */
    private var answered = false

    //Sound
    private lateinit var player: MediaPlayer

    //Correct answer fill position and correct answer letter
    private lateinit var correctChars: ArrayList<String>
    /**
     * Indices into the current word of the hidden letters; positions[i] is paired with
     * correctChars[i].
     */
    private lateinit var positions: IntArray

    //Click handling
    override fun onClick(v: View) {
        // Back and quit close the screen; Continue either advances or starts over.
        when (v.id) {
            Ids.btnBack, Ids.relBack -> {
                finish()
            }
            Ids.btnContinue -> {
                // A failed word leaves answered false, so Continue resets the session rather than
                // moving on.
                if (!answered) {
                    resetGame()
                } else {
                    relOverlay.visibility = View.INVISIBLE
                    nextWord()
                }
            }
            Ids.btnQuit -> {
                finish()
            }
            else -> {}
        }
    }

    /**
     * The order matters: the words and views are set up here, but balloons are only placed from
     * the layout listener, once relContent has a size and a position on screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layouts.activityWordBalloon)

        //The selected subject is passed with a string in the Extra as the name of the enum.

        topicStr = intent.extras!!.getString("Topic")!!
        // Bundle.getInt returns 0 when the extra is absent.
        posCount = intent.extras!!.getInt("poscount")

        //Read the size of the screen
        readScreenWidth()

        //Initialize shared helpers
        Celebrations.init(this)

        //Register the click
        findViewById<View>(Ids.btnBack).setOnClickListener(this)
        (findViewById<View>(Ids.relBack) as RelativeLayout).setOnClickListener(this)

        //---Find views and save it in a field---
        txtScore = findViewById<View>(Ids.txtScore) as TextView
        relContent = findViewById<View>(Ids.relContent) as RelativeLayout
        relOverlay = findViewById<View>(Ids.relOverlay) as RelativeLayout
        correctText = findViewById<View>(Ids.txtCorrect) as TextView
        txtWord = findViewById<View>(Ids.txtWord) as TextView
        bonusText = findViewById<View>(Ids.txtBonus) as TextView
        star1 = findViewById<View>(Ids.imgStar) as ImageView
        findViewById<View>(Ids.btnContinue).setOnClickListener(this)
        findViewById<View>(Ids.btnQuit).setOnClickListener(this)

        //--- Button background ---
        Celebrations.loadButtonBackground(
            this,
            findViewById<View>(Ids.btnTries) as Button,
            DrawableIds.balloonBg4,
            80,
            104
        )

        //The button background array was loaded for reuse
        initButtonBackgrounds()

        //Hardware acceleration and layer for performance
        relContent.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        //The heading is the name of the topic
        val view12 = findViewById<View>(Ids.txtTitle) as TextView
        view12.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        // "-" stands for all topics, so there is no enum name to look up and a fixed heading is
        // used.
        val s: String = if (!topicStr.equals("-", ignoreCase = true)) {
            Topic.valueOf(topicStr).englishName
        } else {
            "Everything"
        }
        view12.text = s

        //Load the word list for the topic
        words = Celebrations.getTopicWords(this, topicStr)
        // The list is shuffled first; the cache step below then reorders it using the words
        // already recorded for this topic and group key.
        Collections.shuffle(words!!)
        try {
            val topicKey = topicStr.trim().toString().lowercase()
            // The group key depends only on whether one letter or more are hidden; showResult
            // records finished words under the same choice.
            val groupKey = if (posCount == 1) "19" else "20"
            // A null cache or any failure in this step is swallowed, and the shuffled order is
            // kept.
            val passed = Celebrations.cache!!.getWords(topicKey, groupKey)
            words = Celebrations.sortPassedLast(passed, words!!)
        } catch (_: Exception) {
        }

        //Don't start the word yet - you can't start if the area isn't measured
        currentIndex = -1

        //---Start after the layout---
        relContent.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener makes this run only once, not on every later layout pass.
                relContent.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val loc = Celebrations.getScreenLocation(relContent)
                // The screen y of relContent's bottom edge; addBalloon measures travel distances
                // from it.
                contentBottom = loc[1] + relContent.height
                readContentTop()
                measureAndStart()
            }
        })

        //Fonts, icons and intro animations
        setupViews()

        //Reset status
        relOverlay.visibility = View.INVISIBLE
        // txtScore shows the stored total from PointsStore here, not the session's score field.
        updateScoreText()
    }

    //Initialize the button background array
    private fun initButtonBackgrounds() {
        // Five balloon backgrounds; addBalloon indexes into this array at random for each balloon.
        button_bgrs = intArrayOf(
            DrawableIds.balloonBg1,
            DrawableIds.balloonBg2,
            DrawableIds.balloonBg4,
            DrawableIds.balloonBg5,
            DrawableIds.balloonBg3
        )
    }

    //Read the size of the screen
    private fun readScreenWidth() {
        // Display width in pixels, used by nextWord to spread the columns evenly.
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        screenWidth = size.x
    }

    //Read the top of the content area on screen
    private fun readContentTop() {
        // getLocationOnScreen fills [x, y]; only the y value is kept as the top edge of the
        // content area.
        val loc = IntArray(2)
        relContent.getLocationOnScreen(loc)
        contentTop = loc[1]
    }

    //Initial setup of views
    private fun setupViews() {
        (findViewById<View>(Ids.txtCorrect) as TextView).typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        (findViewById<View>(Ids.txtBonus) as TextView).typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        (findViewById<View>(Ids.btnContinue) as Button).typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        (findViewById<View>(Ids.btnQuit) as TextView).typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<View>(Ids.imgResult).visibility = View.VISIBLE

        //---Icons and button backgrounds---
        Celebrations.loadImage(
            this,
            findViewById<View>(Ids.imgIcon) as ImageView,
            DrawableIds.iconGame,
            70,
            70
        )
        // Continue and Quit get the same 150 × 75 size passed to loadButtonBackground.
        Celebrations.loadButtonBackground(
            this,
            findViewById<View>(Ids.btnContinue) as Button,
            DrawableIds.btnContinueBg,
            150,
            75
        )
        Celebrations.loadButtonBackground(
            this,
            findViewById<View>(Ids.btnQuit) as Button,
            DrawableIds.btnQuitBg,
            150,
            75
        )

        //----Star image-----
        Glide
            .with(this)
            .load(Uri.parse("file:///android_asset/images/star1_1.png"))
            .apply(
                RequestOptions()
                    .placeholder(DrawableIds.starPlaceholder)
                    .error(DrawableIds.starPlaceholder)
                    .override(150, 150)
            )
            .into(star1)

        //----Animator----
        Celebrations.playBounceOnce(findViewById<View>(Ids.btnContinue))
        Celebrations.playTadaOnce(findViewById<View>(Ids.relBonus))
    }

    //Adding a ballon
    private fun addBalloon(letter: String, x: Int, y: Int) {
        // Each balloon is a plain Button whose text is its letter; onBalloonAnswer reads that text
        // back on a tap.
        val b = Button(this)
        val bgRes = button_bgrs[Celebrations.randomInt(0, button_bgrs.size - 1)]
        Celebrations.loadButtonBackground(this, b, bgRes, 60, 78)
        b.setTextColor(Color.WHITE)
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f)
        b.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        b.text = letter

        //Initial location: Prepare on the underside
        val lp = RelativeLayout.LayoutParams(
            Celebrations.intToDpPx(this, buttonWidth),
            Celebrations.intToDpPx(this, buttonHeight)
        )
        // Aligned to the parent's bottom, the negative bottom margin pushes the balloon below the
        // visible area. Example at density 2: h = 140 px and row 2 gives y = 480, so the margin is
        // -10 - 140 - 480 = -630 before jitter.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        val marginTop = -10 - Celebrations.intToDpPx(this, buttonHeight) - y
        val jitter = Celebrations.randomInt(-1, 1)
        // setMargins takes left, top, right, bottom, so marginTop is applied as the bottom margin;
        // jitter 1 moves the balloon a further marginGap dp down.
        lp.setMargins(x, 0, 0, marginTop - Celebrations.intToDpPx(this, marginGap) * jitter)
        b.layoutParams = lp
        b.setOnClickListener { v ->
            val tv = v as TextView
            onBalloonAnswer(tv.text.toString(), v)
        }
        b.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        relContent.addView(b)

        //Animation: Arrive at the top of the content
        val startY = contentTop - contentBottom - Celebrations.intToDpPx(this, buttonHeight) - 10 -
                Celebrations.intToDpPx(this, marginGap) * jitter
        val endY = contentTop - (contentBottom + y) - Celebrations.intToDpPx(this, buttonHeight) - 10 -
                jitter * Celebrations.intToDpPx(this, marginGap)
        // Both values are negative, so the ratio is positive. Example: contentTop 200,
        // contentBottom 1800, h 140, jitter 0 gives startY -1750; with y 480, endY is -2230 and
        // the duration is round(2230 / 0.175) = 12743 ms.
        val speedPx = startY.toFloat() / speedDivisor
        val dist = endY.toFloat()
        val anim = ObjectAnimator.ofFloat(b, "translationY", dist)
        anim.duration = Math.round(dist / speedPx).toLong()
        anim.interpolator = LinearInterpolator()
        anim.repeatCount = 0
        anim.addListener(object : Animator.AnimatorListener {
            // Dropping the listeners on cancel keeps a balloon removed by clearBalloons from
            // reaching the stepCount increment in onAnimationEnd.
            override fun onAnimationCancel(animation: Animator) {
                try {
                    animation.removeAllListeners()
                } catch (ignored: Exception) {
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                // The count is posted to the main looper rather than run inside the animator
                // callback.
                Handler().post(object : Runnable {
                    override fun run() {
                        try {
                            // Only when all rows × columns rises end uncancelled, so the last row
                            // reaching the top works as the time limit for the word.
                            stepCount++
                            if (stepCount >= rows * columns) {
                                // Sürenin tamamı doldu, cevap yoksa Try again
                                showTryAgain()
                            }
                        } catch (ignored: Exception) {
                        }
                    }
                })
            }

            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
        // clearBalloons and hideMatchingBalloons recognise balloons by this ObjectAnimator tag.
        b.tag = anim
        anim.start()

        // Hafif wobble
        startWobble(b)
    }

    //Light shaking animation
    private fun startWobble(v: View) {
        // Picks a random start side, then swings between -10 and 10 degrees every 2 s, reversing
        // forever; this animator is not stored in the tag.
        val a = Celebrations.randomInt(0, 1)
        val f = if (a == 0) -10 else 10
        val t = if (a == 0) 10 else -10
        val rot = ObjectAnimator.ofFloat(v, "rotation", f.toFloat(), t.toFloat())
        rot.duration = 2000
        rot.interpolator = AccelerateDecelerateInterpolator()
        rot.repeatCount = ObjectAnimator.INFINITE
        rot.repeatMode = ObjectAnimator.REVERSE
        rot.start()
    }

    //Clear any existing balloons and animations
    private fun clearBalloons() {
        // Each tagged rise is cancelled before the views are removed, so cleared balloons do not
        // add to stepCount.
        try {
            for (i in 0 until relContent.childCount) {
                val c = relContent.getChildAt(i)
                val anim = c.tag
                if (anim != null && anim is ObjectAnimator) {
                    anim.cancel()
                }
            }
            relContent.removeAllViews()
        } catch (ignored: Exception) {
        }
    }

    //Replace the field with underscores based on the number of word splitter questions
    private fun maskLetters(word: String, posList: IntArray): String {
        // Each position must be inside the word. Example: "HAUS" with positions [1, 3] becomes
        // "H_U_".
        var masked = word
        for (p in posList) {
            masked = masked.substring(0, p) + "_" + masked.substring(p + 1)
        }
        return masked
    }

    //Display the question positions in green
    private fun markRevealedLetters(current: String): String {
        // Wraps the character at each hidden position in a green font tag, whether it is still an
        // underscore or already filled; every character is checked against all positions.
        var out = ""
        for (i in 0 until current.length) {
            var isPos = false
            for (pp in positions) {
                if (i == pp) {
                    isPos = true
                    break
                }
            }
            // Example: "H_U_" with positions [1, 3] becomes H<font color='Green'>_</font>U<font
            // color='Green'>_</font>.
            if (isPos) out += "<font color='Green'>${current[i]}</font>"
            else out += current[i]
        }
        return out
    }

    //Balloon selection
    private fun onBalloonAnswer(letterPressed: String, balloonRef: View) {
        // The displayed text is read back as plain text, so the HTML tags from markRevealedLetters
        // are not part of it.
        var current = txtWord.text.toString()
        var found = false
        // The loop does not break, so a letter hidden at two positions is filled in both by one
        // tap; for example, "ANNA" with positions [1, 2] is completed by a single N.
        for (i in correctChars.indices) {
            if (letterPressed.equals(correctChars[i], ignoreCase = true)) {
                //Correct - fill field
                current =
                    current.substring(0, positions[i]) + letterPressed + current.substring(positions[i] + 1)
                found = true
            }
        }

        if (!found) {
            playWrongAnswerFeedback(balloonRef)
            // Tries count down to 0 first, so with maxTries 5 the sixth wrong tap in a word ends
            // it.
            if (tries > 0) {
                decrementTries()
            } else {
                clearBalloons()
                showTryAgain()
            }
        } else {
            // Every balloon showing the matched letter is hidden so that it cannot be tapped
            // again.
            hideMatchingBalloons(letterPressed)
            val markedText = markRevealedLetters(current)
            val sp = Celebrations.parseHtmlText(markedText)
            txtWord.text = sp
            // The word counts as complete once no underscore is left in the displayed text.
            if (!txtWord.text.toString().contains("_")) {
                // Word completed
                answered = true
                score++
                txtScore.text = score.toString()
                // Balloons are cleared before the result so none keeps rising behind the overlay
                // or adds to stepCount.
                clearBalloons()
                showResult(true)
            } else {
                //Correct but not completed
                player = MediaPlayer.create(this, StringIds.soundLetter)
                Celebrations.prepareAndPlay(player)
            }
        }
    }

    //Letter hiding on all screen when the letter corresponding to the balloon is selected
    private fun hideMatchingBalloons(letter: String) {
        // Only children tagged with an ObjectAnimator are balloons; a hidden balloon keeps its
        // rise running, so it still counts toward stepCount.
        try {
            for (i in 0 until relContent.childCount) {
                val c = relContent.getChildAt(i)
                val anim = c.tag
                if (anim != null && anim is ObjectAnimator) {
                    val b = c as Button
                    if (b.text.toString().equals(letter, ignoreCase = true)) {
                        b.visibility = View.INVISIBLE
                        checkBackground(b)
                    }
                }
            }
        } catch (ignored: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        backgroundMusic?.pause()
    }

    override fun onResume() {
        super.onResume()
        backgroundMusic?.resume()
    }

    //Sound and shake animation for a wrong letter
    private fun playWrongAnswerFeedback(wrongButton: View) {
        // Feedback grows the tapped balloon to 1.3× over 300 ms on both axes together, then
        // animates it back to 1.0.
        player = MediaPlayer.create(this, StringIds.soundWrong)
        Celebrations.prepareAndPlay(player)
        val enlargeX = ObjectAnimator.ofFloat(wrongButton, "scaleX", 1.3f)
        val backX = ObjectAnimator.ofFloat(wrongButton, "scaleX", 1.0f)
        val enlargeY = ObjectAnimator.ofFloat(wrongButton, "scaleY", 1.3f)
        val backY = ObjectAnimator.ofFloat(wrongButton, "scaleY", 1.0f)
        enlargeX.duration = 300
        enlargeY.duration = 300
        val s1 = AnimatorSet()
        s1.playSequentially(enlargeX, backX)
        s1.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        val s2 = AnimatorSet()
        s2.playSequentially(enlargeY, backY)
        s2.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        val a = AnimatorSet()
        a.playTogether(s1, s2)
        a.start()
        checkBackground(findViewById<View>(Ids.btnTries))
    }

    private fun checkBackground(view: View) {
        if (view.background.constantState == ContextCompat.getDrawable(this, DrawableIds.balloonBg4)!!.constantState) {
        } else if (view.background.constantState == ContextCompat.getDrawable(
                this,
                DrawableIds.balloonBg5
            )!!.constantState
        ) {
        } else if (view.background.constantState == ContextCompat.getDrawable(
                this,
                DrawableIds.balloonBg3
            )!!.constantState
        ) {
        } else if (view.background.constantState == ContextCompat.getDrawable(
                this,
                DrawableIds.balloonBg1
            )!!.constantState
        ) {
        } else if (view.background.constantState == ContextCompat.getDrawable(
                this,
                DrawableIds.balloonBg2
            )!!.constantState
        ) {
        }
    }

    //Pad the correct letters with random ones to fill every balloon slot
    private fun padWithRandomLetters(used: ArrayList<String>): ArrayList<String> {
        // The pool always has rows × columns letters when the correct letters fit; a negative
        // extra adds nothing.
        val need = rows * columns
        val list = ArrayList<String>()
        for (i in 0 until used.size) {
            list.add(used[i])
        }
        val extra = need - used.size
        for (i in 0 until extra) {
            // Filler letters come from the whole alphabet, so they may repeat the correct letters.
            // Example: posCount 2 gives 2 correct letters plus 48 random ones.
            val idx = Celebrations.randomInt(0, alphabet.size - 1)
            list.add(alphabet[idx])
        }
        // Shuffling places the correct letters at random grid slots, since nextWord reads the pool
        // in row-major order.
        Collections.shuffle(list)
        return list
    }

    //Decrease the number of false selection
    private fun decrementTries() {
        // No lower bound here; onBalloonAnswer calls this only while tries is above 0.
        tries--
        (findViewById<View>(Ids.btnTries) as TextView).text = tries.toString()
    }

    //Send the Try again message to the screen
    private fun showTryAgain() {
        showResult(false)
    }

    //If failure, get ready again
    private fun resetGame() {
        // Clears the session score, reshuffles and sets the index back to -1, so nextWord starts
        // again from the first word.
        score = 0
        txtScore.text = "0"
        Collections.shuffle(words!!)
        currentIndex = -1
        relOverlay.visibility = View.INVISIBLE
        nextWord()
    }

    //Try to start balloons when starting the first word
    private fun measureAndStart() {
        // Recomputes both content bounds before the first word is placed.
        readContentTop()
        val loc = Celebrations.getScreenLocation(relContent)
        contentBottom = loc[1] + relContent.height
        nextWord()
    }

    //Load the next word, adjust the number of balloons and animations
    private fun nextWord() {
        try {
            findViewById<View>(Ids.relGameInfo).visibility = View.VISIBLE
            // After the last word the list is reshuffled and restarted. With an empty list both
            // checks compare against -1, so no word is shown.
            if (currentIndex >= words!!.size - 1) {
                Collections.shuffle(words!!)
                currentIndex = -1
            }
            if (currentIndex < words!!.size - 1) {
                ++currentIndex
                answered = false
                tries = maxTries
                (findViewById<View>(Ids.btnTries) as TextView).text = tries.toString()
                val word = Celebrations.uppercaseChars(words!![currentIndex].level)
                //Prepare a correct letter location (according to the number of word questions entered by the user)
                positions = Celebrations.shuffledRange(0, word.length - 1, posCount)
                correctChars = ArrayList()
                for (i in 0 until posCount) {
                    correctChars.add(word[positions[i]].toString())
                }
                //Show the masked word
                txtWord.text = Celebrations.parseHtmlText(
                    markRevealedLetters(
                        maskLetters(
                            word,
                            positions
                        )
                    )
                )
                //Prepare the pool - rest as correct letter and incorrect balloon
                val pool = padWithRandomLetters(correctChars)
                //Dynamic spacing: spread according to the screen width
                val totalButtonsWidth = columns * Celebrations.intToDpPx(this, buttonWidth)
                // Spare width is split into columns + 1 equal gaps. Example: width 1080 px with
                // 180 px buttons gives remaining 180 and spacing 30, so x runs from 30 to 870.
                val remaining = screenWidth - totalButtonsWidth
                val spacing = remaining / (columns + 1)
                clearBalloons()
                // Reset after clearing, so counts from the previous word's balloons do not carry
                // over.
                stepCount = 0
                for (r in 0 until rows) {
                    // Higher rows start further below the content area, so they arrive later.
                    val y = r * Celebrations.intToDpPx(this, rowSpacing)
                    for (c in 0 until columns) {
                        // Row-major index covering pool positions 0 to rows × columns - 1.
                        val idx = r * columns + c
                        val x = c * Celebrations.intToDpPx(this, buttonWidth) + (c + 1) * spacing
                        val letter = pool[idx]
                        addBalloon(letter, x, y)
                    }
                }
            }
        } catch (ignored: Exception) {
        }
    }

    //Show the result overlay for the current word
    private fun showResult(isTrue: Boolean) {
        try {
            // On success the word is recorded, points are added, and the displayed score is
            // refreshed from the store.
            if (isTrue) {
                playStarAnimation()
                player = MediaPlayer.create(this, StringIds.soundCorrect)
                Celebrations.prepareAndPlay(player)
                Celebrations.loadImage(
                    this,
                    findViewById<View>(Ids.imgResult) as ImageView,
                    DrawableIds.iconCorrect,
                    120,
                    120
                )
                correctText.setTextColor(Color.GREEN)
                correctText.text = "CORRECT"
                bonusText.visibility = View.INVISIBLE

                //Record the completed word
                val cache = Celebrations.cache
                // The key choice matches the one used in onCreate, so a recorded word is found
                // there on the next visit.
                if (cache != null) {
                    val w = words!![currentIndex]
                    val topicKey = topicStr.lowercase()
                    val groupKey = if (posCount == 1) "19" else "20"
                    cache.addWord(w, topicKey, groupKey)
                }

                //Show bonus (word division)
                val wordSplitterPoints = if (posCount == 1) 3 else 5
                bonusText.text = "+$wordSplitterPoints"
                bonusText.visibility = View.VISIBLE

                //Scores (correct answer bonus)
                PointsStore.addScore(this, wordSplitterPoints)

                //Update the carry-over points
                Celebrations.setCarryOver(Celebrations.carryOver + wordSplitterPoints)
                // Called after setCarryOver adds the new points to the carry-over.
                Celebrations.convertCarryToPoints(this)
                updateScoreText()
            } else {
                player = MediaPlayer.create(this, StringIds.soundTryAgain)
                Celebrations.prepareAndPlay(player)
                Celebrations.loadImage(
                    this,
                    findViewById<View>(Ids.imgResult) as ImageView,
                    DrawableIds.iconWrong,
                    120,
                    120
                )
                correctText.setTextColor(Color.RED)
                correctText.text = "TRY AGAIN"
                bonusText.text = "+0"
            }

            //Animation sequence
            try {
                // relBonus starts hidden; the result text bounces in from the left over 700 ms,
                // and 500 ms later the bonus bounces in from the right.
                findViewById<View>(Ids.relBonus).visibility = View.INVISIBLE
                YoYo.with(Celebrations.bounceInLeft)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(700)
                    .repeat(0)
                    .playOn(correctText)
                Handler().postDelayed({
                    YoYo.with(Celebrations.bounceInRight)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(500)
                        .repeat(0)
                        .withListener(object : Animator.AnimatorListener {
                            override fun onAnimationEnd(animation: Animator) {}
                            override fun onAnimationCancel(animation: Animator) {}
                            override fun onAnimationRepeat(animation: Animator) {}
                            override fun onAnimationStart(animation: Animator) {
                                Handler().post(object : Runnable {
                                    override fun run() {
                                        // Posted so the bonus becomes visible on the main looper
                                        // once its entrance starts.
                                        findViewById<View>(Ids.relBonus).visibility = View.VISIBLE
                                    }
                                })
                            }
                        })
                        .playOn(findViewById(Ids.relBonus))
                }, 500)
            } catch (ignored: Exception) {
            }

            // Show overlay
            findViewById<View>(Ids.relGameInfo).visibility = View.INVISIBLE
            YoYo.with(Techniques.FadeIn)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        Handler().post(object : Runnable {
                            override fun run() {
                                relOverlay.visibility = View.VISIBLE
                            }
                        })
                    }

                    override fun onAnimationEnd(animation: Animator) {
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
                .playOn(relOverlay)
            // Moves the word and the top bar to the end of their parents' drawing order, keeping
            // them above siblings added earlier.
            txtWord.bringToFront()
            findViewById<View>(Ids.relTopBar).bringToFront()
        } catch (ignored: Exception) {
        }
    }

    private fun playStarAnimation() {
        // Plays only while the star image is visible.
        if (star1.visibility == View.VISIBLE) {
            star1.startAnimation(
                AnimationUtils.loadAnimation(
                    this@WordBalloonForm,
                    AnimIds.starAnimation
                )
            )
        }
    }

    private fun updateScoreText() {
        // Shows the total stored by PointsStore, which showResult has just increased.
        txtScore.text = PointsStore.getScore(this).toString()
    }

}
