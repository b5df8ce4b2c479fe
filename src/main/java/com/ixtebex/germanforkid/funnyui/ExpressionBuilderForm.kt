/*
 * Runs a word-ordering exercise for one course of expressions: each round splits the current
 * expression into words, shuffles them into tappable source tiles, and the player taps them in
 * order to build the sentence in a target row. Tapping a source tile hides it and appends a copy
 * to the target row; tapping a target tile removes it and reveals one matching hidden source tile.
 * Once every source tile is hidden, the joined target words are compared case-insensitively with
 * the joined words of the expression. A match sets solved, awards points and unlocks the Next
 * button; after the last expression a result panel is shown. The shared state that links these
 * steps is currentIndex, solved, words and infoVisible, and onCreate must bind every lateinit view
 * before the first loadRoundWords call.
 */
package com.ixtebex.germanforkid.funnyui

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.vocab.ExpressionEntry
import app.vocab.FontLoader
import app.vocab.R
import app.vocab.UserPrefs.addGifts
import app.vocab.UserPrefs.addScore
import app.vocab.Celebrations.convertCarryToPoints
import app.vocab.Celebrations.getAdSize
import app.vocab.Celebrations.getCarryOver
import app.vocab.UserPrefs.getExpressionCourse
import app.vocab.UserPrefs.getHideAds
import app.vocab.UserPrefs.getScore
import app.vocab.Celebrations.init
import app.vocab.Celebrations.loadExpressions
import app.vocab.Celebrations.loadImage
import app.vocab.Celebrations.prepareAndPlay
import app.vocab.UserPrefs.setExpressionCourse
import app.vocab.Celebrations.setCarryOver
import app.vocab.Celebrations.splitWords
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import java.util.Collections
import java.util.Locale
import org.apmem.tools.layouts.FlowLayout

class ExpressionBuilderForm : AppCompatActivity(), View.OnClickListener {
    // --- Game/state ---
    private var courseId = 0
    private lateinit var courseTitle: String
    /**
     * Position in data of the round in play; advanceWord moves it forward, and reaching data.size
     * ends the course.
     */
    private var currentIndex = 0
    /**
     * True once the current arrangement matched; while true, tile taps and Clear are ignored and
     * only Next does anything.
     */
    private var solved = false
    /**
     * Set by showInfoAnimated and cleared by hideInfoAnimated, so removeTargetTile only slides the
     * label out when it was shown.
     */
    private var infoVisible = false

    // --- Data ---
    private lateinit var data: ArrayList<ExpressionEntry>
    /**
     * Shuffled words of the current expression; populateSourceTiles rebuilds the source row from
     * it, which is how Clear brings back every tile.
     */
    private lateinit var words: ArrayList<String>

    // --- Views ---
    private lateinit var relCourseResult: RelativeLayout
    private lateinit var text_info: TextView
    private lateinit var btn_clear: Button
    private lateinit var btnCourseNext: Button
    private lateinit var textEmptyTarget: TextView
    private lateinit var targetContainer: FlowLayout
    private lateinit var sourceContainer: FlowLayout

    // --- Media / Ads / Typeface ---
    private var mediaPlayer: MediaPlayer? = null
    private var adView: AdView? = null
    /**
     * Lazy, so the font is loaded on first use, after the activity exists as a Context.
     */
    private val boldTypeface: Typeface by lazy { FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this) }

    // ---------------------------------------------------------------------
    // UI Helper Functions
    // ---------------------------------------------------------------------
    private fun addSourceTile(value: String, container: FlowLayout) {
        val textView = TextView(this)
        // Text is trimmed here and trimmed again wherever it is read back, so the padding below
        // never affects the answer check.
        var displayText = value.trim()
        // Pad one- and two-character words
        displayText = when (displayText.length) {
            // Short words get spaces so their tiles are not narrower than the rest, e.g. "a"
            // becomes "  a  " and "ja" becomes " ja ".
            1 -> "  $displayText  "
            2 -> " $displayText "
            else -> displayText
        }
        textView.text = displayText
        textView.typeface = boldTypeface
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
        textView.setTextColor(Color.rgb(255, 255, 255))
        textView.includeFontPadding = false
        // Padding and margins are raw pixels, not dp.
        textView.setPadding(20, 20, 20, 20)
        textView.setBackgroundResource(R.drawable.btn_option_normal)

        // -2 is WRAP_CONTENT for both width and height.
        val params = FlowLayout.LayoutParams(-2, -2)
        params.setMargins(10, 10, 0, 0)
        textView.layoutParams = params
        textView.gravity = Gravity.CENTER

        // The tapped tile itself is passed on, so moveSourceTileToTarget can hide exactly that
        // view.
        textView.setOnClickListener { v -> moveSourceTileToTarget(v as TextView) }
        container.addView(textView)
    }

    /**
     * Same tile style as source tiles but at 20sp; animate is false when removeTargetTile rebuilds
     * the row, so surviving tiles do not bounce again.
     */
    private fun addTargetTile(value: String, container: FlowLayout, animate: Boolean) {
        val textView = TextView(this)
        var displayText = value.trim()
        // Pad one- and two-character words
        displayText = when (displayText.length) {
            1 -> "  $displayText  "
            2 -> " $displayText "
            else -> displayText
        }
        textView.text = displayText
        textView.typeface = boldTypeface
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        textView.setTextColor(Color.rgb(255, 255, 255))
        textView.includeFontPadding = false
        textView.setPadding(20, 20, 20, 20)
        textView.setBackgroundResource(R.drawable.btn_option_normal)

        val params = FlowLayout.LayoutParams(-2, -2)
        params.setMargins(10, 10, 0, 0)
        textView.layoutParams = params
        textView.gravity = Gravity.CENTER

        textView.setOnClickListener { v -> removeTargetTile(v as TextView) }
        container.addView(textView)

        if (animate) {
            YoYo
                .with(Techniques.BounceIn)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .playOn(textView)
        }
    }


    /**
     * Builds a banner in code and adds it to ad_container; any Exception or NoClassDefFoundError
     * during setup only hides the banner, so the exercise still runs without ads.
     */
    private fun loadAd() {
        try {
            val adLayout = findViewById<View?>(R.id.ad_container) as LinearLayout

            // Create AdView programmatically
            adView = AdView(this)

            // Set Ad Unit ID
            adView!!.setAdUnitId("ca-app-pub-0000000000000000/0000000000")

            // Listen for ad events
            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Hides the banner so an empty ad slot takes no space.
                    adView!!.setVisibility(View.GONE) // Hide if failed to load
                }

                override fun onAdLoaded() {
                    adView!!.setVisibility(View.VISIBLE) // Show when loaded
                }
            })

            // The banner starts visible and is hidden again only if loading fails.
            adView!!.setVisibility(View.VISIBLE)
            adLayout.addView(adView)

            // Build ad request
            val adRequest = AdRequest.Builder().build()

            // Set ad size
            adView!!.setAdSize(getAdSize(this))

            // Load the ad
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch to be
            // handled.
            if (adView != null) adView!!.setVisibility(View.GONE)
        } catch (e: Exception) {
            if (adView != null) adView!!.setVisibility(View.GONE)
        }
    }


    /**
     * Joins the trimmed text of each target tile in row order with no separator, e.g. tiles "Ich",
     * "bin", "da" give "Ichbinda". It does not filter by visibility; the row holds only visible
     * tiles because removeTargetTile rebuilds it from them.
     */
    private fun collectTargetAnswer(): String {
        var answer = ""
        val count = targetContainer.childCount
        for (i in 0..<count) {
            val child = targetContainer.getChildAt(i)
            if (child is TextView) {
                val word = child.text.trim()
                answer += word
            }
        }
        return answer
    }

    private fun exitActivity() {
        finish()
    }

    /**
     * Returns true when no source tile is visible, which also holds for an empty row;
     * moveSourceTileToTarget uses it to decide when to check the answer.
     */
    private fun isSourceEmpty(): Boolean {
        val count = sourceContainer.childCount
        for (i in 0..<count) {
            val child = sourceContainer.getChildAt(i)
            if (child is TextView && child.getVisibility() == View.VISIBLE) {
                return false
            }
        }
        return true
    }

    // ---------------------------------------------------------------------
    // Visual Feedback
    // ---------------------------------------------------------------------
    private fun markTilesCorrect() {
        val count = targetContainer.childCount
        for (i in 0..<count) {
            val child = targetContainer.getChildAt(i)
            if (child is TextView && child.getVisibility() == View.VISIBLE) {
                child.setBackgroundResource(R.drawable.btn_option_correct)
            }
        }
    }

    /**
     * Turns every visible target tile to the wrong background so the player sees the whole
     * arrangement failed.
     */
    private fun markTilesWrong() {
        val count = targetContainer.childCount
        for (i in 0..<count) {
            val child = targetContainer.getChildAt(i)
            if (child is TextView && child.getVisibility() == View.VISIBLE) {
                child.setBackgroundResource(R.drawable.btn_option_false)
            }
        }
    }

    /**
     * Makes the label visible before the bounce so the animation has something to show, and
     * records that it is up.
     */
    private fun showInfoAnimated() {
        text_info.setVisibility(View.VISIBLE)
        infoVisible = true
        YoYo
            .with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(700)
            .repeat(0)
            .playOn(text_info)
    }

    /**
     * Slides the label out without changing its visibility; the text is cleared only after the
     * slide ends, so the words stay readable while it moves.
     */
    private fun hideInfoAnimated() {
        infoVisible = false
        YoYo
            .with(Techniques.SlideOutLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(400)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // The no-argument Handler binds to the calling thread's looper, here the main
                    // thread, so the text change runs there after the callback returns.
                    Handler().post {
                        text_info.setText("")
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            .playOn(text_info)
    }

    // ---------------------------------------------------------------------
    // Game Logic
    // ---------------------------------------------------------------------
    private fun advanceWord() {
        // Next does nothing until the current expression has been matched.
        if (!solved) {
            return
        }
        // With five entries, solving index 4 makes currentIndex 5, which is past data.size - 1 and
        // shows the result panel.
        currentIndex++
        if (currentIndex > data.size - 1) {
            showResult(true)
        } else {
            loadRoundWords()
        }
    }

    /**
     * Plays "<folder>/<lowercased name>.mp3" from assets, e.g. "Hallo" in "expression_sounds"
     * opens "expression_sounds/hallo.mp3"; a missing file or any player error is swallowed with no
     * sound.
     */
    fun playSound(context: Context, fileName: String, folder: String) {
        try {
            val afd = context.assets.openFd(
                folder + "/" + fileName.lowercase(
                    Locale.getDefault()
                ) + ".mp3"
            )
            // Offset and length pick this file's bytes out of the descriptor, which setDataSource
            // needs to read the asset.
            val offset = afd.startOffset
            val length = afd.length

            mediaPlayer = MediaPlayer()
            mediaPlayer!!.setDataSource(afd.fileDescriptor, offset, length)
            mediaPlayer?.prepare()
            mediaPlayer?.start()

            // Frees the player after playback so each tap does not leave a player running.
            mediaPlayer?.setOnCompletionListener { mp ->
                try {
                    mp.release()
                    mediaPlayer = null
                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Clears the row first so tiles from an earlier round or an earlier arrangement do not pile
     * up.
     */
    private fun populateSourceTiles() {
        sourceContainer.removeAllViews()
        for (w in words) {
            addSourceTile(w, sourceContainer)
        }
    }

    private fun initViews() {
        relCourseResult = findViewById(R.id.rel_course_result)
        // INVISIBLE hides the panel but keeps its layout space until showResult reveals it.
        relCourseResult.visibility = View.INVISIBLE

        findViewById<TextView>(R.id.text_result_title).typeface =
            FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(R.id.text_result_message).typeface =
            FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(R.id.text_result_points).typeface =
            FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        btnCourseNext = findViewById(R.id.btn_course_next)
        btnCourseNext.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
        // The result button routes through onClick, whose btn_course_next branch closes the
        // activity.
        btnCourseNext.setOnClickListener(this)

        loadImage(
            this,
            findViewById<ImageButton>(R.id.img_btn_result),
            R.drawable.ic_qoute_preview,
            100,
            100
        )

        findViewById<ImageButton>(R.id.img_btn_result).setOnClickListener(this)
    }

    /**
     * The true branch awards one gift and records course progress; both branches pick an image,
     * button style, texts and sound, then bounce the result image.
     */
    private fun showResult(correct: Boolean) {
        relCourseResult.visibility = View.VISIBLE
        findViewById<View>(R.id.result_overlay).visibility = View.VISIBLE

        val soundId: Int
        if (correct) {
            loadImage(this, findViewById<ImageView>(R.id.img_result), R.drawable.batman, 200, 200)
            btnCourseNext.setBackgroundResource(R.drawable.button_green_style)
            btnCourseNext.setText("CONTINUE")

            findViewById<TextView>(R.id.text_result_title).text = "AWESOME"
            // Reads course_title from the intent again; the !! calls throw if the extras or the
            // title are absent.
            findViewById<TextView>(R.id.text_result_message).text =
                "You've completed the lesson '" + intent.extras!!
                    .getString("course_title")!! + "'"
            findViewById<TextView>(R.id.text_result_title).setTextColor(Color.rgb(46, 198, 70))
            findViewById<TextView>(R.id.text_result_points).text = "+1"
            addGifts(this, 1)

            val completed = getExpressionCourse(this)
            // Saved progress only rises: with 4 stored and courseId 3, the stored value stays 4.
            if (courseId > completed) {
                setExpressionCourse(this, courseId)
            }
            soundId = R.raw.lesson_complete
        } else {
            loadImage(this, findViewById<ImageView>(R.id.img_result), R.drawable.betman, 200, 200)
            btnCourseNext.setBackgroundResource(R.drawable.button_red_pink_style)
            btnCourseNext.setText("Try again")

            findViewById<TextView>(R.id.text_result_title).text = "FAIL"
            findViewById<TextView>(R.id.text_result_message).text = "You have to pass all words"
            findViewById<TextView>(R.id.text_result_title).setTextColor(Color.rgb(215, 20, 27))
            soundId = R.raw.lesson_fail
        }

        // A new player replaces the field, and prepareAndPlay receives it with !!.
        mediaPlayer = MediaPlayer.create(this, soundId)
        prepareAndPlay(mediaPlayer!!)


        YoYo
            .with(Techniques.BounceIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(700)
            .repeat(0)
            .playOn(findViewById(R.id.img_result))
    }

    /**
     * Resets the round: solved is cleared, Next goes back to orange, the feedback label slides
     * away, and both rows are rebuilt from the expression at currentIndex.
     */
    private fun loadRoundWords() {
        solved = false
        findViewById<Button>(R.id.btn_next)
            .setBackgroundResource(R.drawable.button_orange_ripple)

        hideInfoAnimated()

        // data must not be empty here; data[0] on an empty list throws IndexOutOfBoundsException.
        val expression = data[currentIndex].expression
        words = splitWords(expression).toCollection(ArrayList())

        // Shuffling words changes only the tile order; the answer check rebuilds the expected
        // order from the expression itself.
        Collections.shuffle(words)

        targetContainer.removeAllViews()
        // The placeholder shows while the target row is empty.
        textEmptyTarget.setVisibility(View.VISIBLE)
        populateSourceTiles()
    }

    /**
     * Sets colour and text before showInfoAnimated so the bounce shows the new verdict.
     */
    private fun showAnswerFeedback(correct: Boolean) {
        text_info.visibility = View.VISIBLE
        if (correct) {
            text_info.setTextColor(Color.rgb(26, 153, 24))
            text_info.text = "CORRECT"
        } else {
            text_info.setTextColor(Color.rgb(235, 18, 24))
            text_info.text = "WRONG"
        }
        showInfoAnimated()
    }

    /**
     * Shows the score stored through UserPrefs, so it reflects addScore and convertCarryToPoints.
     */
    private fun updateScoreView() {
        findViewById<TextView>(R.id.text_score).text =
            getScore(this).toString()
    }

    private fun removeTargetTile(view: TextView) {
        // A matched answer is locked; tiles can no longer be taken back.
        if (solved) {
            return
        }
        // Removing a tile after a WRONG verdict slides the label away, since the arrangement has
        // changed.
        if (infoVisible) {
            hideInfoAnimated()
        }

        restoreSourceTile(view.getText().toString().trim())
        // The tapped tile is hidden before the scan below, so it is left out of the rebuilt row.
        view.setVisibility(View.INVISIBLE)

        val remaining = ArrayList<String>()
        val count = targetContainer.childCount
        for (i in 0..<count) {
            val child = targetContainer.getChildAt(i)
            if (child is TextView) {
                val tv = child
                if (tv.getVisibility() == View.VISIBLE) {
                    remaining.add(tv.getText().toString().trim())
                }
            }
        }

        // The row is rebuilt from the remaining words, which keeps it free of hidden views so
        // collectTargetAnswer can join every child.
        targetContainer.removeAllViews()
        for (word in remaining) {
            addTargetTile(word, targetContainer, false)
        }

        if (targetContainer.childCount > 0) {
            textEmptyTarget.setVisibility(View.INVISIBLE)
        } else {
            textEmptyTarget.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Reveals only the first hidden tile whose trimmed text matches case-insensitively, so with
     * two "die" tiles one removal restores exactly one.
     */
    private fun restoreSourceTile(value: String) {
        val count = sourceContainer.childCount
        for (i in 0..<count) {
            val child = sourceContainer.getChildAt(i)
            if (child is TextView) {
                val tv = child
                if (tv.getText().toString().trim().equals(
                        value.trim(),
                        ignoreCase = true
                    ) && tv.getVisibility() == View.INVISIBLE
                ) {
                    tv.setVisibility(View.VISIBLE)
                    return
                }
            }
        }
    }

    /**
     * Appends the tapped word to the target row, hides the tapped source tile, and checks the
     * answer only once no source tile is left visible.
     */
    private fun moveSourceTileToTarget(view: TextView) {
        if (solved) {
            return
        }

        val value = view.getText().toString().trim()
        addTargetTile(value, targetContainer, true)

        // The new target tile was added just above, so the collected answer already includes it.
        val userAnswer = collectTargetAnswer()

        val expression = data[currentIndex].expression
        // The expected answer joins the expression's words with no separator, matching
        // collectTargetAnswer, so "Guten Tag" is compared as "GutenTag".
        val arr = splitWords(expression.trim())
        var correctAnswer = ""
        for (w in arr) {
            correctAnswer += w.trim()
        }

        // Hiding the tile before isSourceEmpty lets placing the last tile trigger the check.
        view.setVisibility(View.INVISIBLE)

        if (isSourceEmpty()) {
            if (userAnswer.equals(
                    correctAnswer,
                    ignoreCase = true
                )
            ) { // correct
                // From here on tile taps and Clear are ignored, and Next can advance.
                solved = true
                findViewById<Button>(R.id.btn_next)
                    .setBackgroundResource(R.drawable.button_green_ripple)

                markTilesCorrect()
                showAnswerFeedback(true)

                // Three points go to the score and three to the carry-over, which
                // convertCarryToPoints then processes.
                addScore(this, 3)
                setCarryOver(getCarryOver() + 3)
                convertCarryToPoints(this)
                updateScoreView()

                mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.answer_correct)
                prepareAndPlay(mediaPlayer!!)
            } else { // wrong
                // A wrong arrangement stays editable; the player can remove tiles or press Clear.
                solved = false
                markTilesWrong()
                showAnswerFeedback(false)
            }
        }

        // The target row always has at least the tile just added here, so the placeholder is
        // hidden.
        if (targetContainer.childCount > 0) {
            textEmptyTarget.setVisibility(View.INVISIBLE)
        } else {
            textEmptyTarget.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Back closes the activity with no confirmation, like btn_back.
     */
    override fun onBackPressed() {
        exitActivity()
    }

    /**
     * Dispatches clicks by view id; each handled id returns at once, and other ids do nothing.
     */
    override fun onClick(v: View) {
        val id = v.getId()

        if (id == R.id.btn_back) {
            exitActivity()
            return
        }

        if (id == R.id.btn_next) { // Next
            advanceWord()
            return
        }

        if (id == R.id.btn_clear) { // Clear answer
            // Clear is refused once solved; otherwise the target row is emptied and the source row
            // rebuilt with all words visible.
            if (!solved) {
                // A verdict can only be showing when all source tiles were used, so only then is
                // the label slid away.
                if (isSourceEmpty()) {
                    hideInfoAnimated()
                }
                textEmptyTarget.setVisibility(View.VISIBLE)
                targetContainer.removeAllViews()
                populateSourceTiles()
            }
            return
        }

        if (id == R.id.btn_play_sound) { // play audio
            // Plays the audio named by the current entry from the expression_sounds asset folder.
            playSound(this, data[currentIndex].audioName, "expression_sounds")
            return
        }

        if (id == R.id.btn_course_next) {
            finish()
            return
        }
    }

    // ---------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expression)

        // The !! calls throw if the activity is started without extras or without "course_title".
        courseId = intent.extras!!.getInt("course_id")
        courseTitle = intent.extras!!.getString("course_title")!!

        // Passes the activity to Celebrations.init before any other Celebrations helper is called.
        init(this)

        (findViewById<View?>(R.id.text_title) as TextView).typeface =
            FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        (findViewById<View?>(R.id.text_score) as? TextView)?.setTypeface(boldTypeface)

        (findViewById<View?>(R.id.btn_back) as ImageButton).setOnClickListener(this)


        textEmptyTarget = findViewById(R.id.text_empty_target)
        textEmptyTarget.setTypeface(boldTypeface)

        text_info = findViewById(R.id.text_info)
        text_info.setTypeface(boldTypeface)

        btn_clear = findViewById(R.id.btn_clear)
        btn_clear.setOnClickListener(this)

        findViewById<View>(R.id.btn_next).setOnClickListener(this)

        targetContainer = findViewById(R.id.target_container)
        sourceContainer = findViewById(R.id.source_container)

        findViewById<Button>(R.id.btn_play_sound).setTypeface(boldTypeface)
        findViewById<Button>(R.id.btn_play_sound).setOnClickListener(this)

        initViews()
        updateScoreView()

        // Expressions for this course are loaded, shuffled, and the first round starts at index 0.
        data = loadExpressions(this, courseId)
        Collections.shuffle(data)
        currentIndex = 0
        loadRoundWords()

        // Ads are loaded only when the stored hide-ads flag is 0.
        if (getHideAds(this) == 0) {
            loadAd()
        }
    }

    /**
     * Destroys the banner with the activity so it stops its work.
     */
    public override fun onDestroy() {
        super.onDestroy()

        if (adView != null) {
            adView!!.destroy()
        }
    }

    /**
     * Pauses the banner while the activity is not in front.
     */
    public override fun onPause() {
        super.onPause()

        if (adView != null) {
            adView!!.pause()
        }
    }

    /**
     * Resumes the banner; any exception from resume is ignored so returning to the screen is not
     * interrupted.
     */
    public override fun onResume() {
        super.onResume()

        try {
            if (adView != null) {
                adView!!.resume()
            }
        } catch (e: Exception) { /* ignore */
        }
    }
}
