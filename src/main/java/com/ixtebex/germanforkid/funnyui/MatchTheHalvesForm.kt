/*
 * Runs a word game in which five words are each cut in two: the first halves go on the left column
 * of tiles and the second halves, shuffled, go on the right, and the child pairs them up. Taps
 * come through onClick to answer_click, which keeps one pending tile in selectedLeft or
 * selectedRight, counts it in selectionCount, marks its word's done flag, and checks each finished
 * pair with findPairByHalves. A correct pair hides both tiles, speaks the word and locks the board
 * behind a picture overlay. Dismissing the overlay unlocks the board, and after the fifth match it
 * flips to a summary and awards points. Outside a course the next button deals a new round; inside
 * a course it opens a result panel whose button leads to the puzzle game, sometimes after an
 * interstitial ad.
 */
package com.ixtebex.germanforkid.funnyui

import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.id as Ids
import com.ixtebex.germanforkid.R.layout as Layouts
import app.vocab.UserPrefs as PointsStore
import com.ixtebex.germanforkid.R.raw as StringIds
import app.vocab.Topic
import app.vocab.WordEntry as Word

import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.appcompat.app.AppCompatActivity

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import java.util.Collections

import nl.dionsegijn.konfetti.KonfettiView

/**
 * The activity is the click listener for every tile and button it wires up, so all input enters
 * through onClick.
 */
class MatchTheHalvesForm : AppCompatActivity(), View.OnClickListener {

    private var adView: com.google.android.gms.ads.AdView? = null
    private lateinit var instructionText: TextView
    private lateinit var leftHalf1: Button
    private lateinit var leftHalf2: Button
    private lateinit var leftHalf3: Button
    private lateinit var leftHalf4: Button
    private lateinit var leftHalf5: Button
    private lateinit var rightHalf1: Button
    private lateinit var rightHalf2: Button
    private lateinit var rightHalf3: Button
    private lateinit var rightHalf4: Button
    private lateinit var rightHalf5: Button
    private lateinit var nextButton: Button
    private lateinit var completionText: TextView
    private lateinit var scoreText: TextView
    private lateinit var viewFlipper: ViewFlipper
    private lateinit var relCourseResult: RelativeLayout
    private lateinit var btnCourseNext: Button
    private lateinit var courseTitle: String
    private lateinit var player: MediaPlayer
    /**
     * Language code read from PointsStore in onCreate and passed to Celebrations for the continue,
     * praise and try-again labels and for the topic title.
     */
    private var language = "en"

    /**
     * Topic enum name used outside a course; the value "-" gives the plain title. It stays empty
     * in course mode.
     */
    private lateinit var topicStr: String

    /**
     * Word pool for the game, loaded from the topic or the course. It is reshuffled every round
     * and its first five entries become the left tiles, so it must hold at least five words.
     */
    private var pairs = ArrayList<Word>()
    /**
     * Count of pending picks: 0 means no tile is chosen, 1 means one tile is highlighted and
     * waiting for its partner. It drops back to 0 after every pair attempt.
     */
    private var selectionCount = 0
    /**
     * Pending tile when the first pick was on the left. Between taps at most one of selectedLeft
     * and selectedRight is set.
     */
    private var selectedLeft: Button? = null
    private var selectedRight: Button? = null
    /**
     * Correct pairs this round. Reaching 5 in awardCompletion ends the round, and resetGame zeroes
     * it.
     */
    private var matchedCount = 0
    /**
     * Counts correct pairs the same way as matchedCount, but resetGame does not reset it.
     */
    private var correctCount = 0

    /**
     * Set when the overlay slide-out starts, so a second tap on the overlay cannot start another
     * one. showPairImage clears it when the next picture appears.
     */
    private var transitioning = false
    /**
     * True from a correct match until the overlay slide-out ends. While it is set, answer_click
     * returns at once.
     */
    private var answerLocked = false
    /**
     * Selects the mode: topic practice with repeated rounds, or a course step that ends in the
     * result panel and the puzzle game.
     */
    private var calledFromCourse = false
    private var courseId = 0
    /**
     * Holds a loaded ad only until it is first shown. Every callback in showInterstitialThenNext
     * clears it, so a loaded ad is shown at most once.
     */
    private var interstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd? = null

    /**
     * Reads the launch extras, binds and styles the views, loads the word pool and deals the first
     * round. Every extras read uses !!, so the intent must carry extras: course_id and
     * course_title in course mode, otherwise Topic.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layouts.H)

        language = PointsStore.getLanguage(this)

        topicStr = ""

        // called_from_course is optional; when it is absent the field stays false and topic mode
        // is used.
        if (intent.extras!!.containsKey("called_from_course"))
            calledFromCourse = intent.extras!!.getBoolean("called_from_course")

        val title: String?

        if (!calledFromCourse) {
            topicStr = intent.extras!!.getString("Topic")!!
        } else {
            courseId = intent.extras!!.getInt("course_id")
            courseTitle = intent.extras!!.getString("course_title")!!
        }

        viewFlipper = findViewById(Ids.W8)

        scoreText = findViewById(Ids.F6)
        scoreText.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        completionText = findViewById(Ids.v8)
        completionText.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        instructionText = findViewById(Ids.h8)
        instructionText.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        leftHalf1 = findViewById(Ids.L1)
        leftHalf1.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        leftHalf2 = findViewById(Ids.M1)
        leftHalf2.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        leftHalf3 = findViewById(Ids.N1)
        leftHalf3.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        leftHalf4 = findViewById(Ids.O1)
        leftHalf4.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        leftHalf5 = findViewById(Ids.P1)
        leftHalf5.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        rightHalf1 = findViewById(Ids.R1)
        rightHalf1.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        rightHalf2 = findViewById(Ids.S1)
        rightHalf2.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        rightHalf3 = findViewById(Ids.T1)
        rightHalf3.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        rightHalf4 = findViewById(Ids.U1)
        rightHalf4.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        rightHalf5 = findViewById(Ids.V1)
        rightHalf5.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        nextButton = findViewById(Ids.Q1)
        nextButton.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        nextButton?.text = Celebrations.getContinueText(language)

        leftHalf1.setOnClickListener(this)
        leftHalf2.setOnClickListener(this)
        leftHalf3.setOnClickListener(this)
        leftHalf4.setOnClickListener(this)
        leftHalf5.setOnClickListener(this)
        rightHalf1.setOnClickListener(this)
        rightHalf2.setOnClickListener(this)
        rightHalf3.setOnClickListener(this)
        rightHalf4.setOnClickListener(this)
        rightHalf5.setOnClickListener(this)
        nextButton.setOnClickListener(this)
        // Ids.C and Ids.n6 both dismiss the picture overlay, and Ids.g and Ids.U4 both leave the
        // screen, as routed in onClick.
        findViewById<View>(Ids.C)!!.setOnClickListener(this)
        findViewById<Button>(Ids.C).text = Celebrations.getContinueText(language)
        findViewById<View>(Ids.n6)!!.setOnClickListener(this)
        findViewById<View>(Ids.g)!!.setOnClickListener(this)
        findViewById<View>(Ids.U4)!!.setOnClickListener(this)
        findViewById<TextView>(Ids.l2)!!.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)


        // The title comes from the localized topic name, the fixed text for "-", or the course
        // title in course mode.
        title = if (!calledFromCourse) {
            if (!topicStr.equals("-", true)) {
                Celebrations.getLocalizedTopicName(Topic.valueOf(topicStr), language)
            } else {
                "Match the halves"
            }
        } else {
            intent.extras!!.getString("course_title")
        }
        findViewById<TextView>(Ids.l2).text = title

        // relCourseResult and btnCourseNext are bound here, so this must run before any showResult
        // or course-button click.
        setupViews()

        // The pool must be loaded before resetGame, which deals from it. updateScoreText shows the
        // stored total, not a round count.
        pairs = if (!calledFromCourse)
            Celebrations.getTopicWords(this, topicStr)
        else
            Celebrations.loadVocabulary(this, courseId)

        updateScoreText()
        resetGame()

        Celebrations.loadImage(this, findViewById(Ids.k3), DrawableIds.w1, 160, 160)
        Celebrations.loadImage(this, findViewById(Ids.Y2), DrawableIds.e1, 160, 160)
        // The shake on k3 starts after 3 s and repeats forever. The wobble on Y2 starts at once
        // with 15 s cycles and also repeats forever.
        YoYo.with(Techniques.Shake)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(3000)
            .duration(3000)
            .repeat(YoYo.INFINITE)
            .playOn(findViewById(Ids.k3))

        YoYo.with(Techniques.Wobble)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(15000)
            .repeat(YoYo.INFINITE)
            .playOn(findViewById(Ids.Y2))

        // The picture overlay starts hidden; only showPairImage makes it visible.
        findViewById<RelativeLayout>(Ids.n6).visibility = View.INVISIBLE

        // An interstitial is requested only when getHideAds returns 0. With no ad loaded, the
        // course result button goes straight to the puzzle game.
        if (PointsStore.getHideAds(this) == 0) {
            loadInterstitialAd()
        }
    }

    /**
     * Binds the course result panel and its button and hides the panel until showResult.
     * btnCourseNext (Ids.M) is routed by onClick to the ad or the puzzle game.
     */
    private fun setupViews() {
        relCourseResult = findViewById(Ids.a5)
        relCourseResult.visibility = View.INVISIBLE

        findViewById<TextView>(Ids.S6).typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        findViewById<TextView>(Ids.q7).typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        btnCourseNext = findViewById(Ids.M) as Button
        btnCourseNext.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        btnCourseNext.setOnClickListener(this)
    }

    /**
     * Handles a tap on any of the ten half tiles. The first tap highlights the tile, sets its
     * word's done flag and stores it as the pending pick. Another tap on the same side swaps or
     * cancels that pick, and a tap on the other side forms a pair and checks it. The done flag
     * acts as "this is the pending tile", which is how a repeat tap on the same tile is told apart
     * from a tap on a different one.
     */
    fun answer_click(v: View) {
        // Taps are ignored from a correct match until the continue tile is pressed and the picture
        // has slid out, so the board waits while the word's picture is on screen.
        if (answerLocked) return

        // Replaces any earlier WRONG! or CORRECT! message before the tap is handled.
        instructionText.text = "Tap to match the halves."

        // Every half tile gets a Word tag from resetGame; the cast fails on an untagged view.
        val tag = v.tag as Word

        // First pick: the tile's column decides which pending field is set and which way the arrow
        // points.
        if (selectionCount == 0) {
            if (isLeftButton(v as Button)) {
                selectionCount++
                tag.done = true
                markButtonSelected(v)
                selectedLeft = v
                // The arrow points to the column where the partner must be chosen.
                instructionText.text = "-->"
                return
            }

            //start with the right side
            selectionCount++
            tag.done = true
            markButtonSelected(v)
            selectedRight = v
            instructionText.text = "<--"
            return
        }

        //2nd selection
        if (selectionCount == 1) {

            // matchedWord is the word the pair spells, if any. falseMatchButton is the pending
            // tile whose done flag must be cleared after a wrong pair.
            var matchedWord: Word? = null
            var falseMatchButton: Button? = null
            if (isLeftButton(v as Button)) {
                val leftButton = v
                val rightButton = selectedRight
                // A left tile is already pending and this tap is also on the left, so no pair is
                // formed; the pick is either swapped or cancelled.
                if (selectedLeft != null && rightButton == null) {
                    //replace current selection
                    if (!tag.done) {
                        // The tapped tile's done flag is false, so it is a different tile. The old
                        // tile is unhighlighted and freed, and the new one becomes the pick;
                        // selectionCount stays at 1.
                        markButtonUnselected(selectedLeft!!)
                        val prevWord = selectedLeft!!.tag as Word
                        prevWord.done = false
                        markButtonSelected(leftButton)
                        tag.done = true
                        selectedLeft = leftButton
                        return
                    }

                    //allow unselect only for the left tile
                    selectionCount--
                    tag.done = false
                    // The tapped tile is the pending one (done is true), so tapping it again
                    // cancels the pick and returns the count to 0.
                    selectedLeft = null
                    markButtonUnselected(leftButton)
                    return
                }

                // A right tile is pending, so this left tap completes a pair.
                if (selectedLeft == null && rightButton != null) {

                    //matching from the right
                    selectedLeft = leftButton

                    //check for a match
                    val leftLetters = selectedLeft!!.text.toString()
                    val rightLetters = selectedRight!!.text.toString()

                    // Example: "Apfel" has 5 letters and is cut at 5/2 = 2, giving "Ap" and "fel";
                    // "Ap" + "fel" spells the word again, so the match succeeds. The check
                    // compares text, not tags, so any left and right halves that spell a pool word
                    // count as a match.
                    matchedWord = findPairByHalves(leftLetters, rightLetters)

                    if (matchedWord == null) {
                        //no match
                        this.player = MediaPlayer.create(this, StringIds.q)
                        // Plays the error sound for a wrong pair.
                        Celebrations.prepareAndPlay(this.player)
                        instructionText.text = "WRONG!"
                        // Only the first pick was ever highlighted, because the second tile is
                        // never marked. Unhighlighting the pending tile therefore restores both
                        // columns.
                        markButtonUnselected(selectedRight!!)
                        falseMatchButton = selectedRight
                        // Both tiles of the failed pair blink so the child sees which two were
                        // tried.
                        blinkButton(selectedLeft!!)
                        blinkButton(selectedRight!!)
                    } else {
                        // A correct pair bumps both counters. The score label reads the stored
                        // total, which these counters do not change.
                        correctCount++
                        matchedCount++
                        updateScoreText()
                        instructionText.text = "CORRECT!"

                        this.player = MediaPlayer()
                        // Speaks or plays the matched word through a fresh MediaPlayer held in
                        // player.
                        Celebrations.speakOrPlay(this,matchedWord,null,this.player)
                        // This locks the board until the overlay is dismissed. The end-of-round
                        // check runs at that point, in awardCompletion, not here.
                        showPairImage(matchedWord)

                        // Hidden tiles cannot be tapped again, so each word can be matched only
                        // once per round.
                        selectedLeft!!.visibility = View.INVISIBLE
                        selectedRight!!.visibility = View.INVISIBLE

                        // These two lines together set both pending fields to null.
                        selectedRight = null
                        selectedLeft = selectedRight
                    }
                }
                else {
                    // This is reached only when both picks or neither pick is set. The paths above
                    // keep exactly one pick set while selectionCount is 1, so it is not reached
                    // through them.
                    return  //no op
                }
            } else {
                //match from the right
                val leftButton = selectedLeft
                val rightButton = v
                if (selectedRight != null && leftButton == null) {
                    //replace current selection
                    if (!tag.done) {
                        markButtonUnselected(selectedRight!!)
                        val prevWord = selectedRight!!.tag as Word
                        prevWord.done = false
                        markButtonSelected(rightButton)
                        tag.done = true
                        selectedRight = rightButton
                        return
                    }

                    //allow only right tile unselect
                    selectionCount--
                    tag.done = false
                    selectedRight = null
                    markButtonUnselected(rightButton)
                    return
                }

                // A left tile is pending, so this right tap completes a pair.
                if (selectedRight == null && leftButton != null) {

                    //match from the left
                    selectedRight = rightButton

                    //check for a match
                    val leftLetters = selectedLeft!!.text.toString()
                    val rightLetters = selectedRight!!.text.toString()

                    matchedWord = findPairByHalves(leftLetters, rightLetters)

                    if (matchedWord == null) {
                        //no match
                        this.player = MediaPlayer.create(this, StringIds.q)
                        Celebrations.prepareAndPlay(this.player)
                        instructionText.text = "WRONG!"
                        // Here the pending tile is on the left, so that is the one unhighlighted
                        // and remembered.
                        markButtonUnselected(selectedLeft!!)
                        falseMatchButton = selectedLeft
                        blinkButton(selectedLeft!!)
                        blinkButton(selectedRight!!)
                    } else {
                        matchedCount++
                        correctCount++
                        updateScoreText()
                        instructionText.text = "CORRECT!"

                        this.player = MediaPlayer()
                        Celebrations .speakOrPlay(this, matchedWord,null,this.player)
                        showPairImage(matchedWord)

                        selectedLeft?.visibility = View.INVISIBLE
                        selectedRight?.visibility = View.INVISIBLE

                        selectedRight = null
                        selectedLeft = selectedRight
                    }
                }//no op
                else
                    return
            }

            // After a wrong pair, the pending tile's word is freed so it can be picked again, and
            // both picks are cleared. After a correct pair both picks are already null.
            if (falseMatchButton != null) {
                val falseMatchWord = falseMatchButton.tag as Word
                falseMatchWord.done = false
                selectedLeft = null
                selectedRight = selectedLeft
            }

            // Any finished pair attempt, right or wrong, ends the pending state. The earlier
            // returns keep the count for swaps and cancels.
            selectionCount = 0
        }
    }

    /**
     * In topic mode it flips from the summary page back to the board and deals a new round. In
     * course mode it opens the success panel instead.
     */
    fun next_click(v: View) {
        if (!calledFromCourse) {
            viewFlipper.showPrevious()
            resetGame()
        } else {
            showResult(true)
        }
    }

    /**
     * Back just finishes the activity, the same as the g and U4 buttons.
     */
    override fun onBackPressed() {
        exitScreen()
    }

    /**
     * Tells the columns apart by view id. Only L1 to P1 count as left, so every other tile is
     * treated as a right tile.
     */
    private fun isLeftButton(v: Button): Boolean {
        val id = v.id
        return id == Ids.L1 || id == Ids.M1 || id == Ids.N1 || id == Ids.O1 || id == Ids.P1
    }

    /**
     * The highlighted background depends on the column. markButtonUnselected and
     * resetButtonBackgrounds use the plain pair K1 and M1.
     */
    private fun markButtonSelected(button: Button) {
        val resource = if (isLeftButton(button)) DrawableIds.L1 else DrawableIds.N1

        button.setBackgroundResource(resource)
    }

    private fun markButtonUnselected(button: Button) {
        val resource = if (isLeftButton(button)) DrawableIds.K1 else DrawableIds.M1

        button.setBackgroundResource(resource)
    }

    /**
     * With repeatCount 2 the animation runs three 100 ms passes (out, in, out), about 300 ms in
     * all. No fill-after is set, so the button returns to full opacity when it ends.
     */
    private fun blinkButton(v: Button) {
        val anim = AlphaAnimation(1.0f, 0.0f) // Change alpha from fully visible to invisible

        anim.duration = 100 // duration - 100 ms
        anim.interpolator = LinearInterpolator() // interpolator - do not vary the rate of animation
        anim.repeatCount = 2 // Repeat animation twice
        anim.repeatMode = Animation.REVERSE // Fade back in on each repeat

        // apply the animation to the button
        v.startAnimation(anim)
    }

    /**
     * Deals a round. It clears pending picks and counters, shuffles the pool, fills the left tiles
     * with first halves of pairs[0..4] in order, and fills the right tiles with second halves of a
     * shuffled copy of the same five. Exceptions thrown while dealing are caught and dropped.
     */
    private fun resetGame() {
        try {

            instructionText.text = "Match the halves."

            // Pending words from the last round get done cleared, because the same Word objects
            // from pairs are dealt again in later rounds.
            if (selectedLeft != null) {
                val word = selectedLeft!!.tag as Word
                word.done = false
            }

            if (selectedRight != null) {
                val word = selectedRight!!.tag as Word
                word.done = false
            }

            selectedRight = null
            selectedLeft = selectedRight

            this.matchedCount = 0
            selectionCount = 0

            updateScoreText()

            // The pool is shuffled first so each round draws a new five. The halves list is
            // shuffled separately so the right column order differs from the left.
            Collections.shuffle(pairs)
            val halves = collectHalves(pairs,5)
            Collections.shuffle(halves)

            showAllHalfButtons()
            resetButtonBackgrounds()

            // The next button stays hidden until awardCompletion shows it after the fifth match.
            nextButton.visibility = View.INVISIBLE

            //each word is split into 2 halves
            leftHalf1.text = pairs[0].level.substring(0, pairs[0].level.length / 2)
            leftHalf2.text = pairs[1].level.substring(0, pairs[1].level.length / 2)
            leftHalf3.text = pairs[2].level.substring(0, pairs[2].level.length / 2)
            leftHalf4.text = pairs[3].level.substring(0, pairs[3].level.length / 2)
            leftHalf5.text = pairs[4].level.substring(0, pairs[4].level.length / 2)

            // Right halves start at the same cut, length/2, so each pair rejoins exactly. With
            // integer division an odd length gives the extra letter to the right: "Hund" (4)
            // becomes "Hu" and "nd", "Katze" (5) becomes "Ka" and "tze".
            rightHalf1.text = halves[0].level.substring(halves[0].level.length / 2)
            rightHalf2.text = halves[1].level.substring(halves[1].level.length / 2)
            rightHalf3.text = halves[2].level.substring(halves[2].level.length / 2)
            rightHalf4.text = halves[3].level.substring(halves[3].level.length / 2)
            rightHalf5.text = halves[4].level.substring(halves[4].level.length / 2)

            // The tags carry each tile's word for answer_click's done flag and for
            // showCompletionText; the right tiles carry the copies.
            leftHalf1.tag = pairs[0]
            leftHalf2.tag = pairs[1]
            leftHalf3.tag = pairs[2]
            leftHalf4.tag = pairs[3]
            leftHalf5.tag = pairs[4]

            rightHalf1.tag = halves[0]
            rightHalf2.tag = halves[1]
            rightHalf3.tag = halves[2]
            rightHalf4.tag = halves[3]
            rightHalf5.tag = halves[4]

        } catch (ex: Exception) {

        }

    }

    /**
     * Returns copy() of the first count words, in order; the caller shuffles the result. words
     * must hold at least count entries or indexing throws.
     */
    private fun collectHalves(words: ArrayList<Word>, count: Int): ArrayList<Word> {
        val result = ArrayList<Word>()

        for (i in 0 until count) {
            result.add(words[i].copy())
        }

        return result
    }


    /**
     * Joins the left text and the right text in that order and returns the first pool word equal
     * to it ignoring case, or null. It searches the whole pool, not only the five words dealt.
     */
    private fun findPairByHalves(s1: String, s2: String): Word? {
        for (i in pairs.indices) {
            if ((s1 + s2).equals(pairs[i].level, true))
                return pairs[i]
        }
        return null
    }

    /**
     * Shows the course result panel over the game. On success it shows the praise in green, plays
     * the cheer, may store progress, throws confetti and reveals the continue button after a
     * delay. On failure it shows FAIL in red with a try-again label. Both paths end with a bounce
     * on the result picture.
     */
    private fun showResult(success: Boolean) {

        relCourseResult.visibility = View.VISIBLE

        findViewById<View>(Ids.G1)!!.visibility = View.VISIBLE

        if (nextButton != null) nextButton.visibility = View.INVISIBLE

        if (success) {
            Celebrations.loadImage(this, findViewById(Ids.C2), DrawableIds.l2, 200, 200)

            // The continue button stays hidden for 3 s and becomes visible as its bounce starts,
            // so it cannot be tapped before the celebration plays.
            btnCourseNext.visibility = View.INVISIBLE
            btnCourseNext.setBackgroundResource(DrawableIds.D)
            btnCourseNext.text = Celebrations.getContinueText(language)

            Handler().postDelayed({
                val composer = YoYo.with(Techniques.BounceInDown)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(1000)
                    .repeat(0)

                composer.onStart { btnCourseNext.visibility = View.VISIBLE }
                composer.playOn(btnCourseNext)
            }, 3000)

            findViewById<TextView>(Ids.S6).text = Celebrations.getPraiseWord(language)
            findViewById<TextView>(Ids.q7).text = ""
            findViewById<TextView>(Ids.S6).setTextColor(Color.rgb(46, 198, 70))
            this.player = MediaPlayer.create(this, StringIds.c)
            Celebrations.prepareAndPlay(this.player)

            // Progress is written only when this course is beyond the stored vocab course, so
            // replaying an earlier course leaves it unchanged. The write passes 7 to
            // setVocabCourseScene.
            if (courseId > PointsStore.getVocabCourse(this)) {
                PointsStore.setVocabCourseScene(this, 7)
            }

            findViewById<Button>(Ids.Q1).visibility = View.INVISIBLE

            Celebrations.celebrateLong(findViewById<KonfettiView>(Ids.R8))

        } else {

            Celebrations.loadImage(this, findViewById(Ids.C2), DrawableIds.p2, 200, 200)

            btnCourseNext.setBackgroundResource(DrawableIds.F)
            btnCourseNext.text = Celebrations.getTryAgainText(language)
            findViewById<TextView>(Ids.S6).text = "FAIL"
            findViewById<TextView>(Ids.q7).text = "You have to pass all words"
            findViewById<TextView>(Ids.S6).setTextColor(Color.rgb(215, 20, 27))
            this.player = MediaPlayer.create(this, StringIds.g)
            Celebrations.prepareAndPlay(this.player)
        }

        YoYo.with(Techniques.BounceIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(700)
            .repeat(0)
            .playOn(findViewById(Ids.C2))
    }

    /**
     * Plain backgrounds, the same drawables markButtonUnselected uses for each column.
     */
    private fun resetButtonBackgrounds() {
        leftHalf1.setBackgroundResource(DrawableIds.K1)
        leftHalf2.setBackgroundResource(DrawableIds.K1)
        leftHalf3.setBackgroundResource(DrawableIds.K1)
        leftHalf4.setBackgroundResource(DrawableIds.K1)
        leftHalf5.setBackgroundResource(DrawableIds.K1)

        rightHalf1.setBackgroundResource(DrawableIds.M1)
        rightHalf2.setBackgroundResource(DrawableIds.M1)
        rightHalf3.setBackgroundResource(DrawableIds.M1)
        rightHalf4.setBackgroundResource(DrawableIds.M1)
        rightHalf5.setBackgroundResource(DrawableIds.M1)
    }

    /**
     * Undoes the hiding applied to tiles on each correct match.
     */
    private fun showAllHalfButtons() {
        leftHalf1.visibility = View.VISIBLE
        leftHalf2.visibility = View.VISIBLE
        leftHalf3.visibility = View.VISIBLE
        leftHalf4.visibility = View.VISIBLE
        leftHalf5.visibility = View.VISIBLE

        rightHalf1.visibility = View.VISIBLE
        rightHalf2.visibility = View.VISIBLE
        rightHalf3.visibility = View.VISIBLE
        rightHalf4.visibility = View.VISIBLE
        rightHalf5.visibility = View.VISIBLE
    }

    /**
     * Lists the five words from the left tiles' tags, one per line, then flips to the summary
     * page. next_click's showPrevious flips back.
     */
    private fun showCompletionText() {
        var chain = (leftHalf1.tag as Word).level

        chain += ("\n" + (leftHalf2.tag as Word).level)
        chain += ("\n" + (leftHalf3.tag as Word).level)
        chain += ("\n" + (leftHalf4.tag as Word).level)
        chain += ("\n" + (leftHalf5.tag as Word).level)

        completionText.text = chain

        instructionText.text = "COMPLETE"

        viewFlipper.showNext()
    }

    /**
     * Shows the total stored in PointsStore, not a per-round count.
     */
    private fun updateScoreText() {
        scoreText.text = PointsStore.getScore(this).toString()
    }

    /**
     * Routes clicks by view id: half tiles go to answer_click, the next button to next_click, the
     * exit views to exitScreen, the course result button to the ad or the puzzle, and the overlay
     * to its slide-out.
     */
    override fun onClick(v: View) {
        if (v.id == Ids.L1 ||
            v.id == Ids.M1 ||
            v.id == Ids.N1 ||
            v.id == Ids.O1 ||
            v.id == Ids.P1 ||
            v.id == Ids.R1 ||
            v.id == Ids.S1 ||
            v.id == Ids.T1 || v.id == Ids.U1 || v.id == Ids.V1
        ) {
            answer_click(v)
        } else if (v.id == Ids.Q1) {
            next_click(v)
        } else if (v.id == Ids.g || v.id == Ids.U4) {

            exitScreen()
        } else if (v.id == Ids.M) {
            // The course result button shows the ad first when one is loaded, otherwise it opens
            // the puzzle game directly.
            if (interstitialAd != null) {
                showInterstitialThenNext()
            } else {
                openPuzzleGame()
            }
        } else if ((v.id == Ids.C || v.id == Ids.n6) && !transitioning) {
            transitioning = true

            YoYo.with(Techniques.SlideOutLeft)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .duration(500)
                .onEnd { animator ->
                    findViewById<RelativeLayout>(Ids.n6).visibility = View.INVISIBLE
                    // Answers are unlocked once the slide-out has ended and the picture is hidden.
                    answerLocked = false
                    // This runs after every dismissed picture, but only at the fifth match does it
                    // finish the round, so completion waits until the last picture has left.
                    awardCompletion()
                }
                .playOn(findViewById(Ids.n6))
        }
    }

    /**
     * Used by the back key and by the g and U4 buttons.
     */
    private fun exitScreen() {

        finish()
    }

    /**
     * Passes the course id and title on, together with level 2 and the course flag. NO_HISTORY
     * keeps the puzzle screen off the back stack once the user leaves it. courseTitle is set only
     * in course mode, and this is reached only from the course result button.
     */
    private fun openPuzzleGame() {

        val myIntent = Intent(this, PuzzleGameForm::class.java)
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        myIntent.putExtra("level", 2) //Optional parameters
        myIntent.putExtra("called_from_course", true)
        myIntent.putExtra("course_id", courseId)
        myIntent.putExtra("course_title", courseTitle)
        startActivity(myIntent)
    }

    /**
     * The callbacks store the ad on success and clear it on failure. A missing ads SDK class or
     * any other load error is swallowed, so the game runs without ads.
     */
    private fun loadInterstitialAd() {
        try {
            val adRequest = com.google.android.gms.ads.AdRequest.Builder().build()
            com.google.android.gms.ads.interstitial.InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest, object : com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                override fun onAdLoaded(loadedAd: com.google.android.gms.ads.interstitial.InterstitialAd) {
                    interstitialAd = loadedAd
                }
                override fun onAdFailedToLoad(loadError: com.google.android.gms.ads.LoadAdError) {
                    interstitialAd = null
                }
            })
        } catch (e: NoClassDefFoundError) {
            // ads are optional; ignore when the SDK is missing
        } catch (e: Exception) {
            // ads are optional; ignore load failures
        }
    }

    /**
     * Registers callbacks before showing. The puzzle game opens only after the ad is dismissed,
     * and every outcome clears the field.
     */
    private fun showInterstitialThenNext() {
        val ad = interstitialAd ?: return
        ad.setFullScreenContentCallback(object : com.google.android.gms.ads.FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                interstitialAd = null
                openPuzzleGame()
            }

            override fun onAdShowedFullScreenContent() {
                interstitialAd = null
            }

            override fun onAdFailedToShowFullScreenContent(error: com.google.android.gms.ads.AdError) {
                interstitialAd = null
            }
        })
        interstitialAd?.show(this)
    }

    /**
     * Locks the board, resets transitioning so the next overlay tap is accepted, hides the next
     * button, and slides in the overlay with the word's picture. A null word locks the board
     * without showing the overlay; the callers here pass the matched word.
     */
    private fun showPairImage(word: Word?) {
        // Locks the board while the matched word's picture is shown; the continue tile's slide-out
        // unlocks it when it ends.
        answerLocked = true
        transitioning = false
        findViewById<Button>(Ids.Q1).visibility = View.INVISIBLE

        if (word != null) {
            findViewById<RelativeLayout>(Ids.n6).visibility = View.VISIBLE
            Celebrations.loadVocabImage(this, findViewById(Ids.P3), word.imageName, 200, 200)
            YoYo.with(Techniques.BounceInLeft)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .playOn(findViewById(Ids.n6))
        }
    }

    /**
     * At the fifth match it shows the summary, adds 3 to the stored score and 3 to the
     * Celebrations carry-over before converting it, then refreshes the score and shows the next
     * button. On earlier matches it does nothing.
     */
    private fun awardCompletion() {
        if (matchedCount == 5) {
            showCompletionText()
            PointsStore.addScore(this, 3)
            Celebrations.setCarryOver(Celebrations.getCarryOver() + 3)
            Celebrations.convertCarryToPoints(this)
            updateScoreText()
            nextButton?.visibility = View.VISIBLE
        }
    }

    /**
     * Forwards pause and resume to the banner adView only when one is set.
     */
    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    /**
     * The banner is destroyed after the superclass call, and any exception from that is swallowed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            adView?.destroy()
        } catch (e: Exception) {
        }
    }

}
