/*
 * Runs an odd-one-out quiz screen for the topic passed in the launching intent. onCreate binds the
 * views and font, loads the topic's word pool through Celebrations, shows the stored score and
 * builds the first round. nextQuestion shuffles the pool, takes its first four words, adds a fifth
 * picked by Celebrations.pickRandomWord, and puts the five getLevel texts on the answer buttons.
 * onClick routes an answer to answer_click, which checks the text against the picked word, plays a
 * sound, updates the score and locks the answers until Next starts another round. A banner ad is
 * created only when hiding is off, and it follows the activity's lifecycle.
 */
package com.ixtebex.germanforkid.funnyui

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.id as Ids
import com.ixtebex.germanforkid.R.layout as Layouts
import app.vocab.UserPrefs as PointsStore
import com.ixtebex.germanforkid.R.raw as StringIds
import app.vocab.Topic
import app.vocab.WordEntry as Word
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import java.util.Collections

class OddOneOutForm : AppCompatActivity(), View.OnClickListener {

    /**
     * Value of the intent extra "Topic". "-" in any case means no single topic, and the value is
     * passed unchanged to Celebrations for loading and picking words.
     */
    private lateinit var topicStr: String
    /**
     * Counts correct answers for this activity instance only; the score label shows the
     * PointsStore score instead.
     */
    private var correctCount: Int = 0

    private var titleView: TextView? = null
    private var scoreView: TextView? = null

    /**
     * Word pool for the topic. nextQuestion shuffles it in place every round, so the first four
     * entries differ between rounds.
     */
    private var questionList: ArrayList<Word>? = null

    private var answerButton1: Button? = null
    private var answerButton2: Button? = null
    private var answerButton3: Button? = null
    private var answerButton4: Button? = null
    private var answerButton5: Button? = null
    private var nextButton: Button? = null

    /**
     * A new MediaPlayer is assigned on every answer click, and none is created before the first
     * answer.
     */
    private lateinit var player: MediaPlayer

    /**
     * The word added by pickRandomWord in the current round; answer_click treats a button whose
     * text matches its getLevel as correct.
     */
    private var currentQuestion: Word? = null

    private var adView: AdView? = null
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(Layouts.oddOneOutForm)

        // The launching intent must carry extras with a String under "Topic"; otherwise a !!
        // throws and onCreate fails.
        val b: Bundle = intent.getExtras()!!
        topicStr = b.getString("Topic")!!

        scoreView = findViewById<View>(Ids.lblScore) as TextView
        scoreView!!.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))

        titleView = findViewById<View>(Ids.lblTitle) as TextView
        titleView!!.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))

        answerButton1 = findViewById<View>(Ids.btnAnswer1) as Button
        answerButton1!!.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))

        answerButton2 = findViewById<View>(Ids.btnAnswer2) as Button
        answerButton2!!.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))

        answerButton3 = findViewById<View>(Ids.btnAnswer3) as Button
        answerButton3!!.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))

        answerButton4 = findViewById<View>(Ids.btnAnswer4) as Button
        answerButton4!!.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))

        answerButton5 = findViewById<View>(Ids.btnAnswer5) as Button
        answerButton5!!.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))

        nextButton = findViewById<View>(Ids.btnNext) as Button
        nextButton!!.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))

        answerButton1!!.setOnClickListener(this)
        answerButton2!!.setOnClickListener(this)
        answerButton3!!.setOnClickListener(this)
        answerButton4!!.setOnClickListener(this)
        answerButton5!!.setOnClickListener(this)
        nextButton!!.setOnClickListener(this)

        val closeButton = findViewById<View>(Ids.btnClose)
        closeButton.setOnClickListener(this)
        val close_button_layout = findViewById<View>(Ids.closeButtonLayout) as RelativeLayout
        close_button_layout.setOnClickListener(this)

        val lblWhatIs = findViewById<View>(Ids.lblWhatIs) as TextView
        lblWhatIs.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))

        // Any value other than "-" must be the exact name of a Topic constant, because
        // Topic.valueOf throws IllegalArgumentException for unknown names. For example, "-" shows
        // the fixed heading, while a constant name shows that topic's English name.
        if (!topicStr.equals("-", true)) {
            val selectedTopic: Topic = Topic.valueOf(topicStr)
            lblWhatIs.setText(selectedTopic.getEnglishName())
        }
        else
        {
            lblWhatIs.setText("Odd one out")
        }

        questionList = Celebrations.getTopicWords(this, topicStr)

        // These calls come after questionList is loaded because nextQuestion reads it.
        updateScore()
        nextQuestion()

        // Ads load only when getHideAds returns 0. Any other value leaves adView null, which the
        // lifecycle overrides allow for through safe calls.
        if (PointsStore.getHideAds(this) == 0) {
            loadAd()
        }
    }

    /**
     * Called after each answer so that a round is scored only once; enableAnswerButtons reverses
     * it at the start of the next round.
     */
    private fun disableAnswerButtons()
    {
        answerButton1!!.setEnabled(false)
        answerButton2!!.setEnabled(false)
        answerButton3!!.setEnabled(false)
        answerButton4!!.setEnabled(false)
        answerButton5!!.setEnabled(false)
    }

    private fun enableAnswerButtons()
    {
        answerButton1!!.setEnabled(true)
        answerButton2!!.setEnabled(true)
        answerButton3!!.setEnabled(true)
        answerButton4!!.setEnabled(true)
        answerButton5!!.setEnabled(true)
    }

    private fun closeForm() {
        this.finish()
    }

    private fun loadAd() {

        // Both catch blocks hide the ad instead of failing the screen. NoClassDefFoundError is an
        // Error, not an Exception, so it needs its own branch. adView can still be null if the
        // failure happened before it was created, which is why the catch blocks use safe calls.
        try {
            val adContainer = findViewById<View>(Ids.adContainer) as LinearLayout
            adView = AdView(this)
            adView!!.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError)
                {
                    adView!!.setVisibility(View.GONE)
                }

                override fun onAdLoaded()
                {
                    adView!!.setVisibility(View.VISIBLE)
                }
            })
            // The view is visible while loading. The listener keeps it visible on success and sets
            // GONE on failure, so a failed ad takes no space.
            adView!!.setVisibility(View.VISIBLE)
            adContainer.addView(adView)

            val adRequest = AdRequest.Builder().build()
            // The ad size is set before the request is passed to loadAd.
            adView!!.setAdSize(Celebrations.getAdSize(this))
            adView!!.loadAd(adRequest)
        }
        catch (e: NoClassDefFoundError) {
            adView?.setVisibility(View.GONE)
        }
        catch (e: Exception) {
            adView?.setVisibility(View.GONE)
        }
    }

    /**
     * The ad view gets destroy(), pause() and resume() with the activity, and is skipped when no
     * ad was created.
     */
    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    override fun onPause() {

        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    /**
     * Back finishes the activity directly, through the same path as the close button.
     */
    override fun onBackPressed() {
        closeForm()
    }

    private fun nextQuestion()
    {
        var list: ArrayList<Word> = ArrayList<Word>()
        // Any failure while building the round is caught, for example a null pool or a pool of
        // fewer than four words (index out of range). By then the buttons are already enabled and
        // Next is hidden.
        try {
            Collections.shuffle(questionList!!)

            enableAnswerButtons()
            resetButtonBackgrounds()
            nextButton!!.setVisibility(View.INVISIBLE)

            var word1: Word = questionList!![0].copy()
            list.add(word1)

            var word2: Word = questionList!![1].copy()
            list.add(word2)

            var word3: Word = questionList!![2].copy()
            list.add(word3)

            var word4: Word = questionList!![3].copy()
            list.add(word4)

            // The fifth word is chosen by Celebrations.pickRandomWord from the topic and the four
            // words already in the round, and it becomes the one correct answer.
            currentQuestion = Celebrations.pickRandomWord(this, topicStr, list)
            list.add(currentQuestion!!)

            // A second shuffle moves the correct word to a random one of the five buttons instead
            // of always the fifth.
            Collections.shuffle(list)

            answerButton1!!.setText(list[0].getLevel())
            answerButton2!!.setText(list[1].getLevel())
            answerButton3!!.setText(list[2].getLevel())
            answerButton4!!.setText(list[3].getLevel())
            answerButton5!!.setText(list[4].getLevel())

        } catch (e: Exception) {
            // a question that cannot be built is silently skipped
        }
    }

    private fun resetButtonBackgrounds()
    {
        answerButton1!!.setBackgroundResource(DrawableIds.answerButtonBackground)
        answerButton2!!.setBackgroundResource(DrawableIds.answerButtonBackground)
        answerButton3!!.setBackgroundResource(DrawableIds.answerButtonBackground)
        answerButton4!!.setBackgroundResource(DrawableIds.answerButtonBackground)
        answerButton5!!.setBackgroundResource(DrawableIds.answerButtonBackground)
    }

    private fun updateScore()
    {
        val score = PointsStore.getScore(this)

        scoreView!!.setText(score.toString())
    }

    fun answer_click(v: View) {
        val b: Button = v as Button
        val answer = b.getText().toString()

        // Matching compares button text and ignores case, so "abc" matches "ABC". If another word
        // in the round has the same getLevel text, that button also counts as correct.
        val isCorrect = answer.equals(currentQuestion!!.getLevel(), true)

        if (isCorrect) {
            player = MediaPlayer.create(this, StringIds.correctSound)
            Celebrations.prepareAndPlay(player)
            v.setBackgroundResource(DrawableIds.answerCorrectBackground)
            // Each correct answer adds 3 to the stored score and also passes the current
            // carry-over plus 3 to Celebrations.setCarryOver before conversion. For example, a
            // carry-over of 2 gives setCarryOver(5).
            correctCount++
            PointsStore.addScore(this, 3)

            val carry = Celebrations.getCarryOver()
            Celebrations.setCarryOver(carry + 3)
            // Runs after the carry-over is raised, so the conversion sees the new value.
            Celebrations.convertCarryToPoints(this)
        } else {
            player = MediaPlayer.create(this, StringIds.wrongSound)
            Celebrations.prepareAndPlay(player)
            v.setBackgroundResource(DrawableIds.answerWrongBackground)
        }

        // The label is refreshed after either outcome. A wrong answer changes no stored score, so
        // the label keeps its number.
        updateScore()

        disableAnswerButtons()
        // Next appears only after an answer. The answers stay disabled until next_click builds a
        // new round.
        nextButton!!.setVisibility(View.VISIBLE)
    }

    fun next_click(v: View) {

        nextQuestion()
    }

    /**
     * One listener serves every view registered in onCreate. Views are told apart by id, and an id
     * that matches no branch does nothing.
     */
    override fun onClick(v: View) {

        if (v.getId() == Ids.btnAnswer1
            || v.getId() == Ids.btnAnswer2
            || v.getId() == Ids.btnAnswer3
            || v.getId() == Ids.btnAnswer4
            || v.getId() == Ids.btnAnswer5) {
            answer_click(v)
        } else if (v.getId() == Ids.btnNext) {
            next_click(v)
        } else if (v.getId() == Ids.btnClose
            || v.getId() == Ids.closeButtonLayout) {
            closeForm()
        }
    }
}
