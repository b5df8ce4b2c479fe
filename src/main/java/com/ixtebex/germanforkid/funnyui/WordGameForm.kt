/*
 * Runs a spelling game: the player sees a picture, taps letter tiles to fill one answer slot per
 * letter, and scores five points when the slots spell the current word. Words come from a topic
 * list or a course vocabulary, filtered once in onCreate and shown one at a time by advanceWord.
 * The tags on the views carry the shared state: each answer slot's AnswerObject records which
 * letter tile (by view id) it took its letter from, so letters can move back and forth. The flags
 * wordIndex and wordSolved decide which word is on screen and whether taps are still accepted.
 */
package com.ixtebex.germanforkid.funnyui

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat
import com.ixtebex.germanforkid.R.anim as AnimIds
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.id as Ids
import com.ixtebex.germanforkid.R.layout as Layouts
import com.ixtebex.germanforkid.R.raw as SoundIds
import app.vocab.Topic
import app.vocab.WordEntry as Word
import app.vocab.UserPrefs.addScore
import app.vocab.Celebrations.celebrateLong
import app.vocab.Celebrations.convertCarryToPoints
import app.vocab.Celebrations.getBounceInLeft
import app.vocab.Celebrations.getBounceInRight
import app.vocab.Celebrations.getCache
import app.vocab.Celebrations.getCarryOver
import app.vocab.UserPrefs.getScore
import app.vocab.Celebrations.getSlideOutLeft
import app.vocab.Celebrations.getSlideOutRight
import app.vocab.Celebrations.getTopicWords
import app.vocab.UserPrefs.getVocabCourse
import app.vocab.UserPrefs.getWordGame
import app.vocab.Celebrations.init
import app.vocab.Celebrations.loadImage
import app.vocab.Celebrations.loadVocabImage
import app.vocab.Celebrations.loadVocabulary
import app.vocab.Celebrations.playBounceOnce
import app.vocab.Celebrations.playTadaOnce
import app.vocab.Celebrations.prepareAndPlay
import app.vocab.Celebrations.setCarryOver
import app.vocab.UserPrefs.setVocabCourseScene
import app.vocab.UserPrefs.setWordGame
import app.vocab.Celebrations.showMessageDialog
import app.vocab.Celebrations.sortPassedLast
import android.animation.Animator
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import java.util.Locale

/**
 * Handles its own clicks for the back controls, the next-word button and the course continue
 * button; letter and answer tiles get their own lambda listeners.
 */
class WordGameForm : AppCompatActivity(), View.OnClickListener {
    /**
     * Replaced with a new instance for every sound played, so it only ever refers to the most
     * recent clip.
     */
    private lateinit var player: MediaPlayer
    private lateinit var answerLabel: TextView
    private lateinit var hintImage: ImageView

    // layouts
    private lateinit var answerRow: LinearLayout
    private lateinit var topLetterRow: LinearLayout
    private lateinit var bottomLetterRow: LinearLayout

    // feedback
    private lateinit var feedbackLayout: RelativeLayout
    private lateinit var scoreView: TextView

    // course result
    private lateinit var courseResultLayout: RelativeLayout
    private lateinit var nextButton: Button

    // intent extras
    private var topic: String = ""
    /**
     * True when the screen is opened from a course; this switches word loading, progress saving
     * and the end-of-list behaviour.
     */
    private var courseMode = false
    private var courseId = 0
    /**
     * Assigned only in course mode; it is read only by openCourseForm, whose button is reachable
     * through the course result panel.
     */
    private lateinit var courseTitle: String

    // state
    private var words: java.util.ArrayList<Word> = java.util.ArrayList<Word>()
    /**
     * -1 means no word is shown yet; advanceWord increments before it reads, so -1 leads to the
     * first word.
     */
    private var wordIndex = 0
    /**
     * Set once the current word is spelled correctly; every tap handler returns early while it is
     * true, which freezes the board until advanceWord clears it.
     */
    private var wordSolved = false
    /**
     * The default is overwritten by computeTileSizes before any tile is built.
     */
    private var tileSize = 50
    /**
     * Source of the filler letters; fillLetterChoices draws from it by index.
     */
    private val alphabet = arrayOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z")
    /**
     * Twelve entries, one for each letter tile: indices 0-5 fill the top row and 6-11 the bottom
     * row.
     */
    private val choices = arrayOf("", "", "", "", "", "", "", "", "", "", "", "")
    private var tileTextSize = 30
    /**
     * Diagonal size in inches; 4.7 is the threshold that picks smaller margins and text on small
     * screens.
     */
    private var screenInches = 0.0
    private lateinit var hintButton: ImageButton

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layouts.wordGame)

        topic = ""
        // Every extras access uses !!, so this screen must be started with extras, and with
        // "course_title" or "Topic" depending on the mode.
        if (intent.extras!!.containsKey("called_from_course")) {
            courseMode = intent.extras!!.getBoolean("called_from_course")
        }
        // In course mode the title is required non-null; in topic mode the topic name is required
        // and is later passed to Topic.valueOf unless it is "-".
        if (courseMode) {
            courseId = intent.extras!!.getInt("course_id")
            courseTitle = intent.extras!!.getString("course_title")!!
        } else {
            topic = intent.extras!!.getString("Topic")!!
        }

        init(this)
        screenInches = getScreenInches()
        computeTileSizes()

        scoreView = findViewById<View>(Ids.scoreText) as TextView
        scoreView.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))

        answerLabel = findViewById<View>(Ids.answerText) as TextView
        answerLabel.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))

        answerRow = findViewById<View>(Ids.answerRow) as LinearLayout
        topLetterRow = findViewById<View>(Ids.letterRowTop) as LinearLayout
        bottomLetterRow = findViewById<View>(Ids.letterRowBottom) as LinearLayout

        feedbackLayout = findViewById<View>(Ids.feedbackPanel) as RelativeLayout
        feedbackLayout.setVisibility(View.INVISIBLE)

        val nextBtn = findViewById<View>(Ids.nextWordButton) as Button
        nextBtn.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
        hintImage = findViewById<View>(Ids.starImage) as ImageView

        setupResultViews()

        findViewById<View>(Ids.backButton).setOnClickListener(this)
        (findViewById<View>(Ids.backArea) as RelativeLayout).setOnClickListener(this)
        findViewById<View>(Ids.nextWordButton).setOnClickListener(this)

        val topicLabel = findViewById<View>(Ids.topicTitle) as TextView
        topicLabel.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))

        val labelText = if (courseMode) {
            intent.extras!!.getString("course_title")
        } else {
            if (!topic.equals("-", ignoreCase = true)) {
                Topic.valueOf(topic).getEnglishName()
            } else {
                "Word and picture"
            }
        }
        topicLabel.setText(labelText)

        hintButton = findViewById<View>(Ids.wordImage) as ImageButton
        animateHintButton()

        // resume support for course mode
        if (courseMode && courseId > getVocabCourse(this)) {
            // When this course is ahead of the stored course progress, resume from the saved index
            // of the last solved word; for example, a saved 3 makes the first advanceWord show
            // word 4.
            wordIndex = getWordGame(this)
        } else {
            wordIndex = -1
        }
        // bindCourseViews must run before advanceWord because advanceWord touches the lateinit
        // courseResultLayout.
        wordSolved = false

        bindCourseViews()

        // Topic mode reads the topic's word list; course mode loads the vocabulary for courseId.
        var loaded: java.util.ArrayList<Word> =
            if (!courseMode) getTopicWords(this, topic) else loadVocabulary(this, courseId)
        val filtered = java.util.ArrayList<Word>()
        for (w in loaded!!) {
            // Keeps words of at most nine characters, which fits the twelve letter tiles and keeps
            // positions[i] in fillLetterChoices in range.
            if (w.word.length <= 9) {
                // Space and hyphen checks pass only when indexOf returns -1 or 0.
                if (w.word.indexOf(" ") <= 0) {
                    if (w.word.indexOf("-") <= 0) filtered.add(w)
                }
            }
        }
        words = filtered

        if (!courseMode) {
            // Course words keep their given order so that the saved resume index points at the
            // same word next time.
            java.util.Collections.shuffle(words)
        }

        // in topic mode reorder the words using the cached results of the topic
        if (!courseMode) {
            try {
                // Any failure here, including a null cache hitting the !!, is swallowed and leaves
                // the shuffled order unchanged.
                val scores = getCache()!!.getWords(topic.trim().lowercase(Locale.getDefault()), "9")
                // Uses the same "9" key that checkAnswer passes to addWord, so words solved in
                // earlier sessions are looked up under the key they were stored with.
                words = sortPassedLast(scores, words)
            } catch (ignored: Exception) {
            }
        }

        answerLabel.setText("")
        // Shows the first word, or the resumed one; with an empty list it goes straight to the
        // finish dialog or the result panel.
        advanceWord()

        updateScore()
    }

    /**
     * Plays a rubber-band wiggle on the picture after a 3000 ms delay and restarts it from
     * onAnimationEnd, so it keeps looping until the activity finishes or is destroyed.
     */
    private fun animateHintButton() {
        try {
            YoYo.with(Techniques.RubberBand).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator()).delay(3000).duration(600).repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: android.animation.Animator) {
                    }

                    override fun onAnimationEnd(animator: android.animation.Animator) {
                        try {
                            if (!isFinishing && !isDestroyed) {
                                animator.start()
                            }
                        } catch (ignored: Exception) {
                        }
                    }

                    override fun onAnimationCancel(animator: android.animation.Animator) {
                    }

                    override fun onAnimationRepeat(animator: android.animation.Animator) {
                    }
                }).playOn(hintButton)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Next-word sequence: slide the "correct" label out to the left over 300 ms, then after 300 ms
     * slide the next panel out to the right, whose end calls advanceWord.
     */
    fun onRevealClicked() {
        try {
            YoYo.with(getSlideOutLeft()).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(300).repeat(0)
                .playOn(findViewById(Ids.correctLabel))
            val f = this
            // The 300 ms delay matches the first slide's duration, so the two animations run one
            // after the other.
            Handler().postDelayed(Runnable { playNextWordAnimation(f) }, 300)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Receives the activity explicitly so the listener callbacks can reach its views and
     * advanceWord.
     */
    private fun playNextWordAnimation(f: WordGameForm) {
        YoYo.with(getSlideOutRight()).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(300).repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: android.animation.Animator) {
                    // Makes the panel visible at the start so its slide-out is seen even if it was
                    // hidden.
                    f.findViewById<View>(Ids.nextPanel).visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animator: android.animation.Animator) {
                    f.advanceWord()
                }

                override fun onAnimationCancel(animator: android.animation.Animator) {
                }

                override fun onAnimationRepeat(animator: android.animation.Animator) {
                }
            }).playOn(f.findViewById(Ids.nextPanel))
    }

    /**
     * Re-enables the next button that onClick disabled, which allows one press per word.
     */
    private fun advanceWord() {
        findViewById<View>(Ids.nextWordButton).isEnabled = true
        courseResultLayout.visibility = View.INVISIBLE
        // Example with five words: indices 0-3 advance; at index 4 the test 4 < 4 fails and the
        // finish branch runs.
        if (wordIndex < words.size - 1) {
            wordSolved = false
            answerLabel.setTextColor(Color.rgb(0, 0, 0))
            answerLabel.setText("")
            feedbackLayout.visibility = View.INVISIBLE
            // Building the slots and tiles uses the new wordIndex, so the increment must happen
            // first.
            wordIndex++
            buildWordSlots()
            // fillLetterChoices writes into the tiles that buildWordSlots has just created, so it
            // must run after it.
            loadVocabImage(this, hintButton, words[wordIndex].imageName, 180, 180)
            fillLetterChoices()
            resetAlpha()
        } else {
            // Topic mode ends with a dialog whose OK button closes the screen.
            if (!courseMode) {
                val dlg = showMessageDialog(
                    this,
                    "AWESOME! You've finished all words.",
                    140
                )
                val btn = dlg.findViewById<View>(Ids.btnDialogOk) as TextView
                val f = this
                btn.setOnClickListener(View.OnClickListener { view -> onFinishDialogClick(f, dlg, view) })
            } else {
                // Course mode treats reaching the end as passing, since a word can only be left
                // after it is solved.
                showResult(true)
            }
        }
    }

    /**
     * Rebuilds the answer row sized to the word's length, then the two fresh rows of six letter
     * tiles.
     */
    private fun buildWordSlots() {
        val wordLength = words[wordIndex].word.length
        buildAnswerSlots(wordLength)
        populateLetterRows()
    }

    /**
     * Tap on a filled answer slot: sends its letter back to the tile it came from and frees the
     * slot.
     */
    fun answer_click(v: View) {
        if (wordSolved) {
            return
        }
        val tag = v.getTag() as AnswerObject
        // A positive slotId is the view id (99900-99911) of the source tile; 0 means the slot is
        // already empty.
        if (tag.slotId > 0) {
            val topLetter = findViewById<View>(tag.slotId) as TextView
            topLetter.setText(tag.text2)
            tag.slotId = 0
            (v as TextView).setText("")
            // Clears any red "wrong" backgrounds, because removing a letter makes the answer
            // incomplete again.
            resetAnswerBackgrounds()
        }
    }

    /**
     * Slot side is the smaller of width/length - 10 and a cap that shrinks for long words; on a
     * 1080 px screen a 5-letter word gets min(206, 135) = 135 and a 9-letter word gets min(110,
     * 98) = 98.
     */
    private fun buildAnswerSlots(wordLen: Int) {
        val display = getWindowManager().getDefaultDisplay()
        val size = android.graphics.Point()
        display.getSize(size)
        val screenWidth = size.x
        var size3 = screenWidth / wordLen - 10
        var size4 = screenWidth / 8
        if (wordLen >= 8) {
            when (wordLen) {
                8 -> size4 = screenWidth / 9 - 10
                9 -> size4 = screenWidth / 10 - 10
                10 -> size4 = screenWidth / 11 - 10
                11 -> size4 = screenWidth / 12 - 10
            }
        }
        if (size3 >= size4) {
            size3 = size4
        }

        answerRow.removeAllViews()
        val letters = words[wordIndex].word
        for (j in 0 until wordLen) {
            val slot = TextView(this)
            slot.setBackgroundResource(DrawableIds.answerSlot)
            slot.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
            slot.setIncludeFontPadding(false)
            slot.setGravity(Gravity.CENTER)
            slot.setTextColor(Color.rgb(255, 255, 255))
            val lParam = LinearLayout.LayoutParams(size3, size3)
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                slot,
                1, 200, 1, 1
            )
            // Only slots after the first get a left margin, wider on screens over 4.7 inches.
            if (j > 0) {
                if (screenInches > 4.7f) {
                    lParam.leftMargin = 18
                } else {
                    lParam.leftMargin = 9
                }
            }
            lParam.gravity = Gravity.CENTER
            slot.setLayoutParams(lParam)
            slot.setGravity(Gravity.CENTER)
            // Each slot starts free (slotId 0) with no letter, and also records the expected
            // letter at this position.
            slot.setTag(AnswerObject(0, "", letters[j].toString()))
            slot.setPadding(2, 2, 2, 2)
            val f = this
            slot.setOnClickListener(View.OnClickListener { view -> onAnswerTileClicked(f, view) })
            answerRow.addView(slot)
        }
    }

    /**
     * Alternate handler for a tagged view: gives the letter back to the tile named by slotId, then
     * drops the tag and clears both this view and the answer label.
     */
    fun imgAnswer_Click(v: View) {
        if (wordSolved) {
            return
        }
        if (v.getTag() != null) {
            val obj = v.getTag() as AnswerObject
            val source = findViewById<View>(obj.slotId) as TextView
            source.setText(obj.text2)
            v.setTag(null)
            val textView = v as TextView
            textView.setText("")
            answerLabel.setText("")
        }
    }

    override fun onBackPressed() {
        exitScreen()
    }

    /**
     * Switches every answer slot to the solved background; called once the word is correct.
     */
    private fun resetTileBackgrounds() {
        val count = answerRow.getChildCount()
        var i = 0
        while (i < count) {
            (answerRow.getChildAt(i) as TextView).setBackgroundResource(DrawableIds.answerSolved)
            i++
        }
    }

    private fun fadeToHalf() {
        val fadeIn: Animation = AlphaAnimation(0.5f, 0.5f)
        fadeIn.setDuration(0)
        fadeIn.setFillAfter(true)
    }

    private fun resetAlpha() {
        val fadeIn: Animation = AlphaAnimation(1f, 1f)
        fadeIn.setDuration(0)
        fadeIn.setFillAfter(true)
    }

    /**
     * Tap on a letter tile: moves its letter into the leftmost free answer slot, then checks
     * whether the word is complete.
     */
    private fun placeLetter(v: View) {
        try {
            if (wordSolved) {
                return
            }

            val tile = (v as TextView).getText().toString()
            // A used tile has empty text, so this stops the same letter from being placed twice.
            if (tile == "") {
                return
            }

            var emptySlot: TextView? = null
            val answerCount = answerRow.getChildCount()
            // Free means slotId 0; filled slots hold the id of their source tile.
            for (i in 0 until answerCount) {
                val tag = answerRow.getChildAt(i).getTag() as AnswerObject
                if (tag.slotId == 0) {
                    emptySlot = answerRow.getChildAt(i) as TextView
                    break
                }
            }

            if (emptySlot != null) {
                val tag = emptySlot.getTag() as AnswerObject
                // Stores the source tile's id so answer_click can find it again with findViewById.
                tag.slotId = v.getId()
                tag.text2 = v.getText().toString()
                // Blanking the tile marks it as used until its letter is returned.
                v.setText("")
                emptySlot.setText(tag.text2)
                YoYo.with(Techniques.Bounce).duration(600).repeat(0).playOn(emptySlot)
            }
            // Runs even when no slot was free; collectAnswer then decides whether anything needs
            // checking.
            checkAnswer()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Plays the click sound, then handles the answer-slot tap.
     */
    private fun onAnswerTileClicked(f: WordGameForm, view: View) {
        f.player = MediaPlayer.create(f, SoundIds.click)
        prepareAndPlay(f.player)
        f.answer_click(view)
    }

    /**
     * Restores the normal slot background on every slot, except those whose slotId is -1.
     */
    private fun resetAnswerBackgrounds() {
        val count = answerRow.getChildCount()
        for (i in 0 until count) {
            val cell = answerRow.getChildAt(i) as TextView
            val tag = cell.getTag() as AnswerObject
            if (tag.slotId != -1) {
                cell.setBackgroundResource(DrawableIds.answerSlot)
            }
        }
    }

    /**
     * Marks the slots red after a complete but wrong answer; answer_click undoes this when a
     * letter is removed.
     */
    private fun markWrongAnswers() {
        val count = answerRow.getChildCount()
        for (i in 0 until count) {
            val cell = answerRow.getChildAt(i) as TextView
            val tag = cell.getTag() as AnswerObject
            if (tag.slotId != -1) {
                cell.setBackgroundResource(DrawableIds.answerWrong)
            }
        }
    }

    private fun populateLetterRows() {
        // The top row takes choice indices 0-5 and the bottom row takes 6-11.
        populateLetterRow(topLetterRow, 0)
        populateLetterRow(bottomLetterRow, 6)
    }

    /**
     * Creates six blank square tiles; their letters and tags are set afterwards by
     * fillLetterChoices.
     */
    private fun populateLetterRow(row: LinearLayout, startIdx: Int) {
        row.removeAllViews()
        val endIdx = startIdx + 6
        for (i in startIdx until endIdx) {
            val btn = TextView(this)
            btn.setBackgroundResource(DrawableIds.letterTile)
            btn.setGravity(Gravity.CENTER)
            btn.setTextColor(Color.rgb(255, 255, 255))
            val lParam = LinearLayout.LayoutParams(tileSize, tileSize)
            if (screenInches > 4.7f) {
                lParam.leftMargin = 18
            } else {
                lParam.leftMargin = 9
            }
            lParam.gravity = Gravity.CENTER
            btn.setLayoutParams(lParam)
            btn.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
            btn.setIncludeFontPadding(false)
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                btn,
                1, 200, 1, 1
            )
            btn.setTag(null)
            // Ids 99900 + index are unique across both rows, which lets an answer slot's slotId
            // find its source tile.
            btn.setId(99900 + i)
            btn.setPadding(2, 2, 2, 2)
            val f = this
            btn.setOnClickListener(View.OnClickListener { view -> onLetterTileClicked(f, view) })
            row.addView(btn)
            YoYo.with(Techniques.Wobble).duration(500).repeat(1).playOn(btn)
        }
    }

    /**
     * Plays the click sound, then handles the letter-tile tap.
     */
    private fun onLetterTileClicked(f: WordGameForm, view: View) {
        f.player = MediaPlayer.create(f, SoundIds.click)
        prepareAndPlay(f.player)
        f.placeLetter(view)
    }

    /**
     * Fills all twelve choices with random letters, then overwrites randomly chosen positions with
     * the word's letters so that every needed letter appears once.
     */
    private fun fillLetterChoices() {
        var i = 1
        while (i < 13) {
            // nextInt(25) returns 0-24, so filler letters are drawn from A to Y.
            val randomIndex = java.util.Random().nextInt(alphabet.size - 1)
            choices[i - 1] = alphabet[randomIndex]
            i++
        }

        val positions = java.util.ArrayList<Int>()
        for (i in 0..11) {
            positions.add(i)
        }

        // Shuffling the positions 0-11 scatters the word's letters; for "HUND" with positions
        // starting [7, 2, 10, 0], H lands on bottom tile 2, U on top tile 3, N on bottom tile 5
        // and D on top tile 1.
        java.util.Collections.shuffle(positions)
        val letters = words[wordIndex].word

        for (i in letters.indices) {
            // Letters are shown in upper case unless upper-casing yields more than one character;
            // for example "ß" becomes "SS", so the original "ß" is kept to preserve one letter per
            // tile.
            choices[positions[i]] = letters[i].toString().uppercase(Locale.getDefault())
                .let { if (it.length == 1) it else letters[i].toString() }
        }

        // One counter runs through both rows, so the bottom row continues at the index where the
        // top row stopped.
        var charIndex = 0
        val topCount = topLetterRow.getChildCount()
        for (i in 0 until topCount) {
            val cell = topLetterRow.getChildAt(i)
            if (cell is TextView) {
                cell.setText(choices[charIndex])
                val tile = AnswerObject(0, choices[charIndex])
                // An empty choice gets slotId -2, following the tag convention for tiles without a
                // letter.
                if (choices[charIndex].equals("", ignoreCase = true)) {
                    tile.slotId = -2
                }
                cell.setTag(tile)
                charIndex++
            }
        }

        val bottomCount = bottomLetterRow.getChildCount()
        for (i in 0 until bottomCount) {
            val cell = bottomLetterRow.getChildAt(i)
            if (cell is TextView) {
                cell.setText(choices[charIndex])
                val tile = AnswerObject(0, choices[charIndex])
                if (choices[charIndex].equals("", ignoreCase = true)) {
                    tile.slotId = -2
                }
                cell.setTag(tile)
                charIndex++
            }
        }
    }

    private fun computeTileSizes() {
        val display = getWindowManager().getDefaultDisplay()
        val size = android.graphics.Point()
        display.getSize(size)
        // Eight tiles' worth of width less a margin allowance; a 1080 px wide screen gives 125 px
        // tiles.
        tileSize = size.x / 8 - 10

        if (screenInches <= 4.7f) {
            tileTextSize = 27
        } else {
            tileTextSize = 30
        }
    }

    /**
     * Diagonal in inches from the pixel size and per-axis density; 1080×1920 at 420 dpi gives
     * about sqrt(2.57² + 4.57²) ≈ 5.25, which is above the 4.7 threshold.
     */
    private fun getScreenInches(): Double {
        val dm = android.util.DisplayMetrics()
        getWindowManager().getDefaultDisplay().getMetrics(dm)
        var width = dm.widthPixels
        var height = dm.heightPixels
        val wi = width.toDouble() / dm.xdpi
        val hi = height.toDouble() / dm.ydpi
        val x = Math.pow(wi, 2.0)
        val y = Math.pow(hi, 2.0)
        val screenInches = Math.sqrt(x + y)
        return screenInches
    }

    /**
     * Joins the letters of the answer slots; returns "" until the joined text is as long as the
     * word, which happens only when every slot is filled.
     */
    private fun collectAnswer(): String? {
        val expectedLen = words[wordIndex].word.length
        val answerCount = answerRow.getChildCount()
        var assembled: String = ""
        for (i in 0 until answerCount) {
            val cell = answerRow.getChildAt(i) as TextView
            if (cell.getTag() != null) {
                val cellView = answerRow.getChildAt(i) as TextView
                assembled += cellView.getText().toString()
            }
        }
        if (assembled.length == expectedLen) {
            return assembled
        }
        return ""
    }

    /**
     * Scores a complete answer: a correct one locks the board, awards points and plays the success
     * animations, and a wrong one marks the slots red.
     */
    private fun checkAnswer() {
        val answer = collectAnswer()
        if (answer!!.equals("", ignoreCase = true)) {
            return
        }
        val expectedLen = words[wordIndex].word.length
        if (answer.length != expectedLen) {
            return
        }
        val expected = words[wordIndex].word
        // Tiles hold upper-case letters, so the comparison ignores case.
        if (answer.equals(expected.lowercase(Locale.getDefault()), ignoreCase = true)) {
            // Set first so that taps arriving during the animations are ignored.
            wordSolved = true
            player = MediaPlayer.create(this, SoundIds.correct)
            prepareAndPlay(player)
            // Adds five to the stored score and five to the carry-over, then lets
            // convertCarryToPoints process the carry-over.
            addScore(this, 5)
            // Saves this index only while the course is ahead of the stored progress, so a resumed
            // session starts at the next word.
            if (courseMode && courseId > getVocabCourse(this)) {
                setWordGame(this, wordIndex)
            }
            setCarryOver(getCarryOver() + 5)
            convertCarryToPoints(this)
            val pop = findViewById<View>(Ids.pointsLabel) as TextView
            pop.setText("+5")
            updateScore()
            val fadeIn = YoYo.with(Techniques.FadeIn)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: android.animation.Animator) {
                        feedbackLayout.visibility = View.VISIBLE
                        feedbackLayout.setAlpha(1f)
                    }

                    override fun onAnimationEnd(animator: android.animation.Animator) {}
                    override fun onAnimationCancel(animator: android.animation.Animator) {}
                    override fun onAnimationRepeat(animator: android.animation.Animator) {}
                })
            fadeIn.playOn(feedbackLayout)

            // Raises the answer row above the feedback panel that has just been made visible.
            answerRow.bringToFront()
            hideHintImage()
            resetTileBackgrounds()
            fadeToHalf()

            if (!courseMode) {
                val scoreCache = getCache()
                if (scoreCache != null) {
                    // Records the solved word under the topic and key "9", which the ordering in
                    // onCreate reads back later.
                    scoreCache.addWord(
                        words[wordIndex],
                        topic.lowercase(Locale.getDefault()),
                        "9"
                    )
                }
            }

            try {
                // Hides the next panel so that animateResultIn can bring it in 500 ms later,
                // partway through the label's 700 ms bounce.
                findViewById<View>(Ids.nextPanel).visibility = View.INVISIBLE
                YoYo.with(getBounceInLeft()).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(700)
                    .repeat(0)
                    .playOn(findViewById(Ids.correctLabel))
                val f = this
                Handler().postDelayed(Runnable { animateResultIn(f) }, 500)
            } catch (ignored: Exception) {
            }
        } else {
            // Reached only with every slot filled, because collectAnswer returns "" otherwise.
            markWrongAnswers()
        }
    }

    override fun onClick(v: View) {
        val viewId = v.getId()
        if (viewId == Ids.backButton || viewId == Ids.backArea) {
            exitScreen()
        } else if (viewId == Ids.nextWordButton) {
            // Disabled until advanceWord runs, so repeated taps cannot start several next-word
            // sequences.
            v.isEnabled = false
            onRevealClicked()
        } else if (viewId == Ids.courseNextButton) {
            openCourseForm()
        }
    }

    /**
     * Shows the stored total, so it reflects addScore once checkAnswer has run.
     */
    private fun updateScore() {
        scoreView.setText(getScore(this).toString())
    }

    /**
     * Plays the star animation only if the star is visible, then raises the next panel above the
     * other views.
     */
    private fun hideHintImage() {
        if (hintImage.getVisibility() == View.VISIBLE) {
            hintImage.startAnimation(AnimationUtils.loadAnimation(this, AnimIds.star))
        }
        findViewById<View>(Ids.nextPanel).bringToFront()
    }

    /**
     * Sets the fonts and the star image of the result area and starts the one-time tada and bounce
     * effects on the next panel and button.
     */
    private fun setupResultViews() {
        (findViewById<View>(Ids.correctLabel) as TextView).setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
        (findViewById<View>(Ids.pointsLabel) as TextView).setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
        Glide.with(this).load(Uri.parse("file:///android_asset/images/star1_1.png")).into(hintImage)
        playTadaOnce(findViewById(Ids.nextPanel))
        playBounceOnce(findViewById(Ids.nextWordButton))
    }

    /**
     * Bounces the next panel in from the right and makes it visible as the animation starts.
     */
    private fun animateResultIn(f: WordGameForm) {
        YoYo.with(getBounceInRight()).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500).repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: android.animation.Animator) {
                    f.findViewById<View>(Ids.nextPanel).visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animator: android.animation.Animator) {}
                override fun onAnimationCancel(animator: android.animation.Animator) {}
                override fun onAnimationRepeat(animator: android.animation.Animator) {}
            }).playOn(f.findViewById(Ids.nextPanel))
    }

    private fun exitScreen() {
        finish()
    }

    /**
     * Looks up the course result panel and keeps it hidden until showResult; its button goes to
     * onClick.
     */
    private fun bindCourseViews() {
        courseResultLayout = findViewById<View>(Ids.courseResult) as RelativeLayout
        courseResultLayout.visibility = View.INVISIBLE
        (findViewById<View>(Ids.resultTitle) as TextView).setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
        (findViewById<View>(Ids.resultMessage) as TextView).setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))

        nextButton = findViewById<View>(Ids.courseNextButton) as Button
        nextButton.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
        nextButton.setOnClickListener(this)
    }

    private fun openCourseForm() {
        val intent = Intent(this, ShuffledWordForm::class.java)
        // With NO_HISTORY the next course screen is not kept in the back stack once the user
        // leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.putExtra("called_from_course", true)
        intent.putExtra("course_id", courseId)
        intent.putExtra("course_title", courseTitle)
        startActivity(intent)
    }

    /**
     * Course result panel: hides the game rows and shows either the passed or the failed state.
     */
    private fun showResult(passed: Boolean) {
        courseResultLayout.visibility = View.VISIBLE
        feedbackLayout.visibility = View.INVISIBLE
        answerRow.visibility = View.INVISIBLE
        if (passed) {
            // Resets the saved word index so that a later visit starts from the first word.
            if (courseMode && courseId > getVocabCourse(this)) {
                setWordGame(this, -1)
            }
            loadImage(this, findViewById<View>(Ids.resultImage) as ImageView, DrawableIds.resultPassed, 200, 200)
            nextButton.setVisibility(View.INVISIBLE)
            // The continue button is kept hidden and appears 3000 ms later with a drop-in bounce.
            nextButton.setBackgroundResource(DrawableIds.continueButton)
            nextButton.setText("CONTINUE")
            Handler().postDelayed({
                YoYo.with(Techniques.BounceInDown).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1000).repeat(0)
                    .onStart { nextButton.setVisibility(View.VISIBLE) }
                    .playOn(nextButton)
            }, 3000)
            (findViewById<View>(Ids.resultTitle) as TextView).setText("WELL-DONE")
            (findViewById<View>(Ids.resultMessage) as TextView).setText("")
            (findViewById<View>(Ids.resultTitle) as TextView).setTextColor(Color.rgb(46, 198, 70))
            player = MediaPlayer.create(this, SoundIds.courseDone)
            prepareAndPlay(player)
            // Records scene 3 of course progress only when this course is ahead of the stored
            // course.
            if (courseId > getVocabCourse(this)) {
                setVocabCourseScene(this, 3)
            }
            celebrateLong(findViewById(Ids.konfettiView))
        } else {
            // Failed state: shows the retry button and the failure text and sound.
            loadImage(this, findViewById<View>(Ids.resultImage) as ImageView, DrawableIds.resultFailed, 200, 200)
            nextButton.setBackgroundResource(DrawableIds.retryButton)
            nextButton.setText("Try again")
            (findViewById<View>(Ids.resultTitle) as TextView).setText("FAIL")
            (findViewById<View>(Ids.resultMessage) as TextView).setText("You have to pass all words")
            (findViewById<View>(Ids.resultTitle) as TextView).setTextColor(Color.rgb(215, 20, 27))
            player = MediaPlayer.create(this, SoundIds.courseFailed)
            prepareAndPlay(player)
        }
        // Both outcomes end with the result image bouncing in.
        YoYo.with(Techniques.BounceIn).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(700).repeat(0)
            .playOn(findViewById(Ids.resultImage))
    }

    // tag of a letter tile: slotId is the id of the linked tile (0 = free, -2 = empty letter)
    private class AnswerObject {
        /**
         * Expected letter for an answer slot; letter tiles get an empty string here.
         */
        private var correctWord: String
        var slotId: Int
        var text2: String

        /**
         * Used for letter tiles: text2 is the tile's letter and slotId starts at 0.
         */
        constructor(slotId: Int, pWord: String) {
            correctWord = ""
            this.slotId = slotId
            text2 = pWord
        }

        /**
         * Used for answer slots: text2 starts empty and later holds the letter moved in from a
         * tile.
         */
        constructor(slotId: Int, pWord: String, pCorrectWord: String) {
            this.slotId = slotId
            text2 = pWord
            correctWord = pCorrectWord
        }
    }

    companion object {
        /**
         * Finishes the activity and then dismisses the dialog that called it.
         */
        private fun onFinishDialogClick(f: WordGameForm, dlg: Dialog, view: View) {
            f.exitScreen()
            dlg.dismiss()
        }
    }
}
