/*
 * Runs a drag-and-drop picture puzzle for a list of vocabulary words, in either a free topic mode
 * or a course mode chosen by intent extras. onCreate binds the views, loads and shuffles the word
 * list, then calls nextWord, which advances wordIndex and rebuilds the pieces for that word's
 * picture in a FlowLayout. TouchListener starts a drag from a piece, and DragListener on the four
 * slot buttons stores the dropped piece's index in the slot's tag. The tags and each ImageSlot's
 * isEnabled flag are the shared puzzle state: -1 marks an empty slot and isEnabled marks a placed
 * piece. checkPuzzleSolved rewards the order 0,1,2,3 through showWordResult, and in course mode
 * nextWord ends the run through showResult.
 */
package com.ixtebex.germanforkid.funnyui

import android.animation.Animator
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import app.vocab.Celebrations
import app.vocab.FontLoader
import app.vocab.ImageSlot
import app.vocab.UserPrefs as PointsStore
import vocab.R
import app.vocab.WordEntry as Word

import nl.dionsegijn.konfetti.KonfettiView

import org.apmem.tools.layouts.FlowLayout

/**
 * Activity that handles every click in the form through onClick and owns the puzzle state shared
 * by its inner listeners.
 */
class PuzzleGameForm : AppCompatActivity(), View.OnClickListener {

    /**
     * The four drop slots; each tag is -1 while empty, otherwise the index of the piece dropped
     * into it, and checkPuzzleSolved reads the four tags in this order.
     */
    private lateinit var btnPic1: ImageButton
    private lateinit var btnPic2: ImageButton
    private lateinit var btnPic3: ImageButton
    private lateinit var btnPic4: ImageButton
    private lateinit var rel4Pics: RelativeLayout
    /**
     * Piece being dragged; set when a drag starts in TouchListener and cleared in
     * ACTION_DRAG_ENDED after its visibility is decided.
     */
    private var draggedButton: ImageButton? = null

    /**
     * Pieces of the current word's picture in shuffled order; a piece's isEnabled is true once it
     * sits in a slot, which stops it from being dragged again.
     */
    private lateinit var imageParts: ArrayList<ImageSlot>

    private lateinit var relInfo: RelativeLayout
    private lateinit var txtInfo: TextView
    private lateinit var txtReward: TextView

    private lateinit var btnClear: Button
    private lateinit var btnContinue: Button

    private lateinit var txtScore: TextView
    private lateinit var txtWord: TextView
    /**
     * Word list for the run, shuffled once in loadWords; nextWord uses the !! operator on it, so
     * loadWords must run before the first nextWord.
     */
    private var words: ArrayList<Word>? = null
    /**
     * Starts at -1 so the first nextWord moves it to 0.
     */
    private var wordIndex: Int = -1

    private lateinit var imagesContainer: FlowLayout


    /**
     * True only when the starting intent carries called_from_course set to true; it selects the
     * word source, the title and what happens at the end of the list.
     */
    private var calledFromCourse = false
    private var courseId: Int = 0
    private lateinit var relCourseResult: RelativeLayout
    private lateinit var btnCourseNext: Button
    private lateinit var courseTitle: String
    /**
     * Course level from the intent; 2 gives the larger course reward in nextWord and selects which
     * stored course progress showResult updates.
     */
    private var level = 0
    private lateinit var topicStr: String

    /**
     * Reassigned to a new MediaPlayer each time a result sound plays.
     */
    private lateinit var player: MediaPlayer
    private var language: String = "en"
    private var goodJobText: String = ""
    private var completedAllText: String = ""
    private var playAgainText: String = ""

    /**
     * Dispatches on the id of the clicked view; ids not listed here do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.imgBack, R.id.rel_back -> {
                this.finish()
                return
            }

            R.id.btn_clear -> {
                // Reset the whole puzzle
                resetPuzzle()
                return
            }

            R.id.btn_continue -> {
                // Immediately go to the next word from the shuffled list
                nextWord()
                return
            }

            R.id.card_get_sticker ->{
                // Opens the sticker screen while this activity stays on the back stack.
                var intent = Intent(this, GetStickersForm::class.java)
                startActivity(intent)
                return
            }
            R.id.btn_course_next -> {
                // FLAG_ACTIVITY_NO_HISTORY keeps the completion screen out of the back stack once
                // the user leaves it.
                val intent = Intent(this, CongratCompletionForm::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.putExtra("course_type", 1)
                intent.putExtra("course_title", courseTitle)
                intent.putExtra("level", level)
                startActivity(intent)
                return
            }
        }
    }

    /**
     * The steps run in this order because the localized strings must be loaded before btnClear
     * receives playAgainText. Result views must also be set up before nextWord can call
     * showResult.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.puzzle_game_form)

        // language + localized strings
        language = PointsStore.getLanguage(this)
        loadLocalizedStrings()

        // The intent must carry extras; level is always read, and Topic is read in free mode,
        // course_id and course_title in course mode, with the !! operator failing if a required
        // String is absent.
        level = intent!!.extras!!.getInt("level")
        topicStr = ""
        // Without this key the activity stays in free topic mode.
        if (intent!!.extras!!.containsKey("called_from_course")) {
            calledFromCourse = intent!!.extras!!.getBoolean("called_from_course")
        }

        if (calledFromCourse) {
            courseId = intent!!.extras!!.getInt("course_id")
            courseTitle = intent!!.extras!!.getString("course_title")!!
        } else {
            topicStr = intent!!.extras!!.getString("Topic")!!
        }

        findViewById<View>(R.id.imgBack).setOnClickListener(this)
        (findViewById<View>(R.id.rel_back) as RelativeLayout).setOnClickListener(this)

        rel4Pics = findViewById<View>(R.id.rel_4_pics) as RelativeLayout

        btnPic1 = findViewById<View>(R.id.btnPic1) as ImageButton
        btnPic2 = findViewById<View>(R.id.btnPic2) as ImageButton
        btnPic3 = findViewById<View>(R.id.btnPic3) as ImageButton
        btnPic4 = findViewById<View>(R.id.btnPic4) as ImageButton

        btnClear = findViewById<Button>(R.id.btn_clear)
        btnClear.text = playAgainText
        btnClear.setOnClickListener(this)

        // Title (topic/course)
        val txtPtitle = findViewById<TextView>(R.id.txtTitleWrite)
        txtPtitle.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        txtPtitle.text = if (!calledFromCourse) "Puzzle" else courseTitle

        // All slots start empty; resetPuzzle relies on these tags to tell which slots need their
        // drag listener again.
        btnPic1.tag = -1
        btnPic2.tag = -1
        btnPic3.tag = -1
        btnPic4.tag = -1

        imagesContainer = findViewById<View>(R.id.images_container) as FlowLayout

        findViewById<View>(R.id.btn_continue).setOnClickListener(this)
        btnContinue = findViewById<Button>(R.id.btn_continue)

        // apply modern font
        btnContinue.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        // Continue starts visible here, but nextWord hides it when it prepares the first word.
        btnContinue.text = Celebrations.getContinueText(language)

        txtScore = findViewById<View>(R.id.txtScore) as TextView
        txtScore.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        relInfo = findViewById<View>(R.id.rel_info) as RelativeLayout
        txtInfo = findViewById<View>(R.id.txt_info) as TextView
        txtReward = findViewById<TextView>(R.id.txtReward)
        txtReward.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        txtWord = findViewById<TextView>(R.id.txtWord)
        txtWord.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        initCourseResultViews()
        updateScore()
        // Loading the words before nextWord is required, since nextWord reads words with the !!
        // operator.
        loadWords()
        nextWord()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Adds one draggable square button for a piece, tagged with the piece's index so drags and
     * drops can find it again with findImagePart. Width and height both come from
     * Celebrations.intToDpPx(this, 80), and the margins are given in pixels.
     */
    private fun addImagePart(bitmap: Bitmap, slot: ImageSlot) {
        val imageButton = ImageButton(this)
        imageButton.tag = slot.index
        setImageSafely(imageButton, bitmap)
        imageButton.scaleType = ImageView.ScaleType.FIT_XY
        imageButton.setBackgroundResource(R.drawable.shape_layer16)
        imageButton.setPadding(0, 0, 0, 0)
        val w = Celebrations.intToDpPx(this, 80)
        val params = FlowLayout.LayoutParams(w, w)
        params.setMargins(10, 10, 0, 0)
        imageButton.layoutParams = params
        imageButton.setOnTouchListener(TouchListener())
        imagesContainer.addView(imageButton)
    }

    /**
     * Resets the puzzle for the current word ("Play again").
     * This is purely visual/logic reset; no reward or fail logic here.
     */
    private fun resetPuzzle() {
        // Hide "Next"
        btnContinue.visibility = View.INVISIBLE

        // Rebuilds the shuffled pieces in the container before the slots are cleared.
        loadPartsForWord()

        // Reset slots
        Celebrations.loadImage(applicationContext, btnPic1, R.drawable.shape_layer4, 100, 100)
        Celebrations.loadImage(applicationContext, btnPic2, R.drawable.shape_layer4, 100, 100)
        Celebrations.loadImage(applicationContext, btnPic3, R.drawable.shape_layer4, 100, 100)
        Celebrations.loadImage(applicationContext, btnPic4, R.drawable.shape_layer4, 100, 100)

        // A filled slot had its drag listener removed on drop, so a tag of 0 or more means the
        // listener has to be attached again. This check must run before the tags are reset to -1
        // below.
        if (btnPic1.tag.toString().toInt() >= 0) btnPic1.setOnDragListener(DragListener())
        if (btnPic2.tag.toString().toInt() >= 0) btnPic2.setOnDragListener(DragListener())
        if (btnPic3.tag.toString().toInt() >= 0) btnPic3.setOnDragListener(DragListener())
        if (btnPic4.tag.toString().toInt() >= 0) btnPic4.setOnDragListener(DragListener())

        btnPic1.tag = -1
        btnPic2.tag = -1
        btnPic3.tag = -1
        btnPic4.tag = -1

        txtWord.text = ""

        // Re-show all parts in container
        for (i in 0 until imagesContainer.childCount) {
            val c: View = imagesContainer.getChildAt(i)
            c.visibility = View.VISIBLE
            imageParts[c.tag.toString().toInt()].isEnabled = false
        }
    }

    /**
     * Sets the bitmap and swallows any exception, so a bad image leaves the button unchanged. A
     * null view is skipped.
     */
    private fun setImageSafely(imageView: ImageButton?, bitmap: Bitmap?) {
        try {
            imageView?.setImageBitmap(bitmap)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Searches by the piece's index, not its list position, because imageParts is shuffled;
     * returns null when no piece has that index.
     */
    private fun findImagePart(index: Int): ImageSlot? {
        for (s in imageParts.indices) if (imageParts[s].index == index) return imageParts[s]
        return null
    }

    /**
     * Splits the current word's picture, shuffles the pieces and replaces every button in the
     * container with one button per piece.
     */
    private fun loadPartsForWord() {
        try {
            val word: Word = words!![wordIndex]
            imageParts = Celebrations.splitBitmap(Celebrations.loadVocabImage(this, word.imageName), 2)
            imageParts.shuffle()

            imagesContainer.removeAllViews()
            for (part in imageParts) {
                addImagePart(part.bitmap, part)
            }
        } catch (e: Exception) {
            // Any failure, such as an index past the end of an empty word list, shows a toast and
            // reveals Continue so the user can move on to another word.
            Toast.makeText(this, "Error. Tap RESET to fix it.", Toast.LENGTH_LONG).show()
            btnContinue.visibility = View.VISIBLE
        }
    }

    /**
     * Starts a drag on the first ACTION_MOVE over a piece; other touch actions and placed pieces
     * return false and start nothing.
     */
    private inner class TouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_MOVE) {
                val index = v.tag.toString().toInt()
                // placed parts cannot be dragged again
                if (findImagePart(index)?.isEnabled != true) {
                    draggedButton = v as? ImageButton
                    // The clip text carries the piece's index as a string, which DragListener
                    // parses on drop.
                    val data = ClipData.newPlainText("index", v.getTag().toString())
                    val shadow = View.DragShadowBuilder(v)
                    // startDragAndDrop exists from API 24 (N), and older devices use startDrag
                    // with the same arguments.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        v.startDragAndDrop(data, shadow, v, 0)
                    } else {
                        v.startDrag(data, shadow, v, 0)
                    }
                    return true
                }
            }
            return false
        }
    }

    /**
     * Drag listener handles dropping parts into the 4 slots:
     * - While dragging over a slot, the slot is highlighted.
     * - When the part is dropped, we set the actual part image.
     * - When dragging ends, the dragged part is hidden if it was dropped
     *   on a slot, otherwise it is shown again.
     */
    inner class DragListener : View.OnDragListener {
        /**
         * Returns true for every event, which keeps the slot receiving events for the whole drag.
         */
        override fun onDrag(v: View, event: DragEvent): Boolean {
            when (event.action) {
                DragEvent.ACTION_DRAG_ENTERED ->
                    // highlight slot
                    Celebrations.loadImage(
                        applicationContext,
                        v as ImageButton,
                        R.drawable.shape_layer19,
                        100,
                        100
                    )

                DragEvent.ACTION_DRAG_EXITED ->
                    // back to normal
                    Celebrations.loadImage(
                        applicationContext,
                        v as ImageButton,
                        R.drawable.shape_layer4,
                        100,
                        100
                    )

                DragEvent.ACTION_DROP -> {

                    // Reads the piece index back from the clip text that TouchListener put there;
                    // the !! on piece requires that a piece with that index exists.
                    val index = (event.clipData.getItemAt(0)
                        .getText()
                        .toString() + "").toInt()
                    val piece = findImagePart(index)
                    setImageSafely(v as ImageButton, piece!!.bitmap)

                    // Marks the piece as placed and removes this slot's listener, so a filled slot
                    // takes no second drop until resetPuzzle attaches a listener again.
                    piece.isEnabled = true
                    v.setOnDragListener(null)
                    (v as ImageButton).tag = index

                    // check if puzzle solved
                    checkPuzzleSolved()
                }

                // Every slot that still has a listener gets this event. The first one hides or
                // shows draggedButton and sets it to null, and the rest find null and do nothing.
                DragEvent.ACTION_DRAG_ENDED -> {
                    // getResult is true when a drop listener returned true, so the piece
                    // disappears from the container only after a real drop on a slot.
                    if (event.getResult()) {
                        // dropped in a valid place
                        draggedButton?.visibility = View.INVISIBLE
                    } else {
                        draggedButton?.visibility = View.VISIBLE
                    }
                    draggedButton = null
                }
            }
            return true
        }
    }

    /**
     * Show the current score
     */
    private fun updateScore() {
        // Reads the stored total score and shows it in txtScore.
        var score: Int = PointsStore.getScore(this)
        txtScore.text = Integer.toString(score)
    }

    /**
     * Checks only after all four slots are filled. Only slot tags 0,1,2,3 in that order count as
     * solved, while any other full arrangement does nothing, so the user must press Play again.
     */
    private fun checkPuzzleSolved() {
        try {
            // all four slots filled
            if (btnPic1.tag != -1 &&
                btnPic2.tag != -1 &&
                btnPic3.tag != -1 &&
                btnPic4.tag != -1
            ) {
                // check correct order
                if (btnPic1.tag == 0
                    && btnPic2.tag == 1
                    && btnPic3.tag == 2
                    && btnPic4.tag == 3
                ) {
                    // On success the container is emptied and Continue appears, so nextWord is
                    // reached by the user's tap.
                    btnContinue.visibility = View.VISIBLE
                    imagesContainer.removeAllViews()
                    val animationBuilder = YoYo.with(Techniques.Shake)
                        .pivot(
                            Float.MAX_VALUE,
                            Float.MAX_VALUE
                        )
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(2000)
                        .repeat(1)
                    // Shakes the slot area for 2000 ms; repeat(1) adds one more run.
                    animationBuilder.playOn(rel4Pics)
                    var konfettiView = findViewById<KonfettiView>(R.id.konfettiView)
                    Celebrations.launchLongConfetti(this, konfettiView, findViewById(R.id.rel_4_pics))
                    showWordResult(true)

                }

            }
        } catch (ignored: Exception) {
        }
    }


    /**
     * Shows the CORRECT or WRONG panel, plays a sound and, on a correct answer, adds 3 points to
     * the stored score and to the carry-over before refreshing the score text.
     */
    private fun showWordResult(isCorrect: Boolean) {
        try {
            btnClear.visibility = View.INVISIBLE
            if (isCorrect) {
                // Shows the solved word's level field in txtWord.
                txtWord.setText(words!![wordIndex].level)
                relInfo.setBackgroundResource(R.drawable.shape_layer9)
                txtInfo.text = "CORRECT"
                txtReward.text = "+3"
                val puzzlePoints = 3
                PointsStore.addScore(this, puzzlePoints)
                Celebrations.setCarryOver(Celebrations.getCarryOver() + puzzlePoints)
                Celebrations.convertCarryToPoints(this)
                updateScore()
                // Uses the application context for the correct sound.
                player = MediaPlayer.create(applicationContext, R.raw.ouiouioui_1)
            } else {
                relInfo.setBackgroundResource(R.drawable.shape_layer10)
                txtInfo.text = "WRONG"
                txtReward.text = "+0"
                player = MediaPlayer.create(applicationContext, R.raw.ouhouhonon)
            }
            Celebrations.prepareAndPlay(player)
            val animationBuilder =
                YoYo.with(Techniques.BounceInLeft)
                    .pivot(
                        Float.MAX_VALUE,
                        Float.MAX_VALUE
                    )
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(800)
                    .repeat(0)
                    .withListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                            // relInfo becomes visible only when the bounce animation starts,
                            // posted through a Handler on the thread that runs this callback.
                            Handler().post(ShowInfoRunnable(this@PuzzleGameForm))
                        }

                        override fun onAnimationEnd(animation: Animator) {
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    })
            animationBuilder.playOn(relInfo)
        } catch (e: Exception) {
        }
    }

    /**
     * Advances to the next word or ends the run. In course mode the second call, after the first
     * word is solved, awards the course reward and shows the result, so a course run plays one
     * word. In free mode, reaching the last word wraps wordIndex back to 0.
     */
    private fun nextWord() {
        // If there are still words to go through
        if (wordIndex < words!!.size - 1) {
            wordIndex++

            // in a course, once a word has been solved, award the course points
            // and show the result
            if (wordIndex >= 1 && calledFromCourse) {
                // For example, level 2 adds 180 points, while level 1 or any other value adds 100.
                val courseRewardPoints = if (level == 2) 180 else 100
                PointsStore.addScore(this, courseRewardPoints)
                Celebrations.setCarryOver(Celebrations.getCarryOver() + courseRewardPoints)
                Celebrations.convertCarryToPoints(this)
                showResult(true)
                return
            }
        } else {
            // If we already reached the end of the words list:
            // - in course mode => show result
            // - in free mode => loop back to start
            if (calledFromCourse) {
                showResult(true)
                return
            } else {
                wordIndex = 0
            }
        }

        // Prepare for next word
        relInfo.visibility = View.INVISIBLE
        btnContinue.visibility = View.INVISIBLE
        btnClear.visibility = View.VISIBLE

        // resetPuzzle clears the slots and rebuilds the pieces, and the four listeners below are
        // attached whatever the tags held.
        resetPuzzle()

        btnPic1.setOnDragListener(DragListener())
        btnPic2.setOnDragListener(DragListener())
        btnPic3.setOnDragListener(DragListener())
        btnPic4.setOnDragListener(DragListener())

        // Builds the pieces again after the reset.
        loadPartsForWord()
    }


    /**
     * Topic mode loads words by the Topic string, course mode by courseId.
     */
    private fun loadWords() {
        if (!calledFromCourse) {
            words = Celebrations.getTopicWords(this, topicStr)
        } else {
            words = Celebrations.loadVocabulary(this, courseId)
        }
        // shuffle the order of the words, so each play is fresh
        words?.shuffle()
    }

    /** Shows the word result info panel */
    private class ShowInfoRunnable(form: PuzzleGameForm) : Runnable {
        /**
         * Holds the form explicitly because this nested class is not inner and cannot reach the
         * activity's fields on its own.
         */
        private val form: PuzzleGameForm
        override fun run() {
            form.relInfo.visibility = View.VISIBLE
        }

        init {
            this.form = form
        }
    }


    /**
     * Hides the course result panel at start and wires the course Next button and the sticker card
     * to onClick.
     */
    private fun initCourseResultViews() {
        relCourseResult = findViewById(R.id.rel_course_result)
        relCourseResult.visibility = View.INVISIBLE

        var text_title_result = findViewById<TextView>(R.id.txt_title_result)
        var text_info_result = findViewById<TextView>(R.id.txt_info_result)
        var text_score_result = findViewById<TextView>(R.id.txt_score_result)
        text_title_result.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this));
        text_info_result.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this));
        text_score_result.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this));

        btnCourseNext = findViewById(R.id.btn_course_next)
        btnCourseNext.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        btnCourseNext.setOnClickListener(this)

        Celebrations.loadImage(
            this,
            findViewById<ImageButton>(R.id.card_get_sticker),
            R.drawable.cards_sticker,
            100,
            100
        )
        var cardGetSticker = findViewById<ImageButton>(R.id.card_get_sticker)
        cardGetSticker.setOnClickListener(this)
    }

    /**
     * Shows the course result panel; in the shown code it is only reached in course mode with
     * isSuccess true. It always plays the BounceIn animation on the result circle at the end.
     */
    private fun showResult(isSuccess: Boolean) {


        relCourseResult.visibility = View.VISIBLE
        findViewById<View>(R.id.center).visibility = View.VISIBLE

        if (isSuccess) {
            Celebrations.loadImage(
                this,
                findViewById(R.id.circle_result),
                R.drawable.shape_result1,
                200,
                200
            )

            // hide button
            btnCourseNext.visibility = View.INVISIBLE
            btnCourseNext.setBackgroundResource(R.drawable.shape_layer2)
            btnCourseNext.text = Celebrations.getContinueText(language)

            val handler = Handler()
            handler.postDelayed(object : Runnable {
                override fun run() {
                    val animationBuilder = YoYo.with(Techniques.BounceInDown)
                        .pivot(
                            Float.MAX_VALUE,
                            Float.MAX_VALUE
                        )
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(1000)
                        .repeat(0)
                        .onStart(object : YoYo.AnimatorCallback {
                            override fun call(animator: Animator) {
                                btnCourseNext.visibility = View.VISIBLE
                            }
                        })
                    animationBuilder.playOn(btnCourseNext)

                }
            }, 3000)

            // show Good job
            findViewById<TextView>(R.id.txt_title_result).text = goodJobText

            // Completed text uses the localized "completed_all" string
            val courseTitleExtra = intent!!.extras!!.getString("course_title")!!
            findViewById<TextView>(R.id.txt_info_result).text =
                completedAllText + ": '" + courseTitleExtra + "'"

            findViewById<TextView>(R.id.txt_title_result).setTextColor(Color.rgb(46, 198, 70))
            findViewById<TextView>(R.id.txt_score_result).text = "+1"
            // get a sticker
            PointsStore.addGifts(this, 1)

            // Stored progress only moves forward, and its scene resets to 0. For example, with
            // stored course 3 and courseId 5 it becomes 5, but courseId 2 leaves it at 3. Level 1
            // and level 2 keep separate progress, and other levels store none.
            if (level == 1 && courseId > PointsStore.getVocabCoursePre(this)) {
                PointsStore.setVocabCoursePre(this, courseId)
                PointsStore.setVocabCourseScenePre(this, 0)
            } else if (level == 2 && courseId > PointsStore.getVocabCourse(this)) {
                PointsStore.setVocabCourse(this, courseId)
                PointsStore.setVocabCourseScene(this, 0)
            }

            player = MediaPlayer.create(this, R.raw.kindergarteners_2)
            Celebrations.prepareAndPlay(player)

            // Hides the puzzle's Continue so the only way on is the course Next button.
            btnContinue.visibility = View.INVISIBLE
            Celebrations.celebrateLong(findViewById<KonfettiView>(R.id.konfettiView))

        } else {
            Celebrations.loadImage(
                this,
                findViewById(R.id.circle_result),
                R.drawable.shape_result2,
                200,
                200
            )

            // This branch sets a red title with fixed English texts and the oups sound instead of
            // the localized strings.
            btnCourseNext.setBackgroundResource(R.drawable.shape_layer5)
            btnCourseNext.text = "Try again"

            findViewById<TextView>(R.id.txt_title_result).text = "FAIL"
            findViewById<TextView>(R.id.txt_info_result).text =
                "You have to pass all words"
            findViewById<TextView>(R.id.txt_title_result).setTextColor(
                Color.rgb(
                    215,
                    20,
                    27
                )
            )

            player = MediaPlayer.create(this, R.raw.oups)
            Celebrations.prepareAndPlay(player)
        }

        val animationBuilder = YoYo.with(Techniques.BounceIn)
            .pivot(
                Float.MAX_VALUE,
                Float.MAX_VALUE
            )
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(700)
            .repeat(0)
        animationBuilder.playOn(findViewById<View>(R.id.circle_result))
    }

    /**
     * Reads three localized strings for the current language, falling back to the English
     * defaults. The result is read by position, so keys, defaults and the three assignments must
     * stay in the same order.
     */
    private fun loadLocalizedStrings() {
        val dbPath = "localization/puzzle_form.txt"
        val keys = arrayListOf("goodjob", "completed_all", "play_again")
        val defaults = arrayListOf("Good job", "You have completed the lessons", "Play again")

        val values = Celebrations.lookupValues(this, dbPath, language, keys, defaults)

        goodJobText = values[0]
        completedAllText = values[1]
        playAgainText = values[2]
    }

}
