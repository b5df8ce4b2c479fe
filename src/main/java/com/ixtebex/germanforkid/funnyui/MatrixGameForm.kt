/*
 * Runs a picture-matching game where two reference images, a third and fourth slot with one slot
 * empty, and a row of draggable tiles are shown, and the child drags one tile into the empty slot.
 * loadData parses asset lines into shuffled MatrixItem questions, and showNextQuestion fills the
 * four slots and rebuilds the tile row. TouchListener starts a drag carrying the tile's image
 * path, and DropListener receives it on the empty slot and calls checkAnswer, which calls
 * showResult to score, play a sound and bounce in the result panel. The continue button slides
 * that panel out and then moves to the next question. The answered flag, currentIndex and
 * draggedButton are shared across these steps.
 */
package com.ixtebex.germanforkid.funnyui

import com.bumptech.glide.request.RequestOptions

import com.ixtebex.germanforkid.R.id as DimenIds
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.layout as LayoutIds
import com.ixtebex.germanforkid.R.raw as StringIds
import app.vocab.UserPrefs
import app.vocab.Celebrations
import vocab.MatrixItem

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.ClipData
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
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri

import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import org.apmem.tools.layouts.FlowLayout

/**
 * The activity is its own click listener, handling only the back controls and the continue button.
 */
class MatrixGameForm : AppCompatActivity(), View.OnClickListener {

    private lateinit var btnPic1: ImageButton
    private lateinit var btnPic2: ImageButton
    private lateinit var btnPic3: ImageButton
    private lateinit var btnPic4: ImageButton
    private lateinit var btnContinue: Button
    private lateinit var player: MediaPlayer
    private lateinit var data: ArrayList<MatrixItem>
    private lateinit var imagesContainer: FlowLayout
    /**
     * True from a drop until the next question is shown; both the touch listener and the drop
     * listener refuse to act while it is set.
     */
    private var answered = false
    private lateinit var relInfo: RelativeLayout
    private lateinit var txtInfo: TextView
    private lateinit var txtReward: TextView
    private lateinit var txtScore: TextView
    /**
     * Tile currently being dragged, set when a drag starts and read and cleared when DRAG_ENDED
     * arrives.
     */
    private var draggedButton: ImageButton? = null
    /**
     * Starts at -1 so the first showNextQuestion call moves it to 0.
     */
    private var currentIndex = -1

    /**
     * Builds one draggable tile whose tag is the image path, so the path travels with the drag and
     * is compared in checkAnswer.
     */
    private fun addTile(name: String) {
        val img = ImageButton(this)
        img.tag = name

        // The image is requested at 120 by 120 and then stretched by FIT_XY into the square tile
        // size set below.
        loadImage(img, name, 120, 120)

        img.scaleType = android.widget.ImageView.ScaleType.FIT_XY
        img.setPadding(0, 0, 0, 0)
        img.setBackgroundColor(0)

        val size = Celebrations.intToDpPx(this, 80)
        val lp = FlowLayout.LayoutParams(size, size)
        // setMargins takes raw pixels, unlike the size above, which is passed through
        // Celebrations.intToDpPx.
        lp.setMargins(10, 10, 0, 0)
        img.layoutParams = lp

        img.setOnTouchListener(TouchListener())

        imagesContainer.addView(img)
    }

    @SuppressLint("CheckResult")
    private fun loadImage(img: ImageButton, name: String, width: Int, height: Int) {
        try {
            // The name is a path under the assets images folder without extension, for example
            // "vocab/cat" becomes images/vocab/cat.png.
            val imageUri = "file:///android_asset/images/$name.png".toUri()
            Glide.with(this)
                .load(imageUri)
                .apply(RequestOptions().placeholder(DrawableIds.imagePlaceholder)
                    .error(DrawableIds.imagePlaceholder)
                    .override(width, height))
                .into(img)
        } catch (e: Exception) {
            // Swallow exception
        }
    }

    private fun reserved() {
    }

    /**
     * Each line holds seven fields separated by "|": a trailing "@" selects the vocab folder and
     * otherwise the matrixgame folder is used, and a trailing "*" on field 3 or 4 marks the slot
     * the child must fill. Every non-comment line needs at least seven fields.
     */
    private fun loadData() {
        data = ArrayList()
        // use closes the asset stream even if parsing throws.
        assets.open("files/matrix_game.txt").use { stream ->
            var lines = stream.bufferedReader().readLines()
            for (line in lines) {
                if (line.isNotBlank()) {
                    // Blank lines and lines starting with "//" after trimming are skipped.
                    if (!line.trim().startsWith("//")) {
                        var fields = line.trim().split("|")
                        var name = fields[0]
                        var pic1 : String

                        if (fields[0].endsWith("@")) {
                            name = fields[0].substring(0, fields[0].length - 1)
                            pic1 = "vocab/" + name
                        } else {
                            pic1 =
                                   "matrixgame/" + fields[0]
                        }

                        var pic2 = fields[1]
                        if (fields[1].endsWith("@")) {
                            name = fields[1].substring(0, fields[1].length - 1)
                            pic2 = "vocab/" + name
                        } else {
                            pic2 =
                                   "matrixgame/" + fields[1]
                        }

                        val pic3 : String
                        var type = 0
                        // The "*" must be the last character, since it is stripped before the "@"
                        // check; for example "bird@*" gives type 3 and "vocab/bird".
                        if (fields[2].endsWith("*")) {
                            type = 3
                            name = fields[2].substring(0, fields[2].length - 1)
                        } else {
                            name = fields[2]
                        }

                        if (name.endsWith("@")) {
                            name = name.substring(0, name.length - 1)
                            pic3 = "vocab/" + name
                        } else {
                            pic3 =
                                "matrixgame/" + name
                        }

                        val pic4 : String
                        // A "*" on field 4 sets type 4 even when field 3 also had one, and a line
                        // with neither leaves type 0.
                        if (fields[3].endsWith("*")) {
                            type = 4

                            name =  fields[3].substring(0, fields[3].length - 1)
                        } else {
                            name = fields[3]
                        }

                        if (name.endsWith("@")) {
                            name = name.substring(0, name.length - 1)
                            pic4 = "vocab/" + name
                        } else {
                            pic4 =
                              "matrixgame/" + name
                        }

                        val pic5 :  String
                        if (fields[4].endsWith("@")) {
                            name = fields[4].substring(0, fields[4].length - 1)
                            pic5 = "vocab/" + name
                        } else {
                            pic5 =
                                   "matrixgame/" + fields[4]
                        }

                        val pic6 :  String
                        if (fields[5].endsWith("@")) {
                            name = fields[5].substring(0, fields[5].length - 1)
                            pic6 = "vocab/" + name
                        } else {
                            pic6 =
                                   "matrixgame/" + fields[5]
                        }

                        val pic7 : String
                        if (fields[6].endsWith("@")) {
                            name = fields[6].substring(0, fields[6].length - 1)
                            pic7 = "vocab/" + name
                        } else {
                            pic7 = "matrixgame/" + fields[6]
                        }
                        // Example: "cat@|dog|bird*|fish|a|b|c@" gives vocab/cat, matrixgame/dog,
                        // matrixgame/bird, matrixgame/fish, matrixgame/a, matrixgame/b, vocab/c
                        // with type 3.
                        var item = MatrixItem(
                            pic1, pic2, pic3, pic4, pic5, pic6, pic7, type
                        )
                        data.add(item)
                    }
                }
            }
        }
        // Shuffled once per load, so question order differs each time the activity is created.
        data.shuffle()
    }

    /**
     * Advances cyclically, wrapping to 0 after the last item; data must hold at least one item,
     * since the index is read without a check.
     */
    private fun showNextQuestion() {
        if (currentIndex < data.size - 1)
            currentIndex++
        else currentIndex = 0
        answered = false
        // Hiding the panel and continue button here also resets the state left by the previous
        // answer.
        relInfo.visibility = View.INVISIBLE
        btnContinue.visibility = View.INVISIBLE
        val item = data[currentIndex]
        loadImage(btnPic1, item.pic1, 150, 150)
        loadImage(btnPic2, item.pic2, 150, 150)
        val tiles = ArrayList<String>()
        // Type 3 makes the third slot the drop target and type 4 the fourth; the answer image
        // becomes a tile and the other slot shows its picture. Only the target slot keeps a drag
        // listener.
        if (item.type == 3) {
            loadImage(btnPic4, item.pic4, 150, 150)
            Celebrations.loadImage( applicationContext, btnPic3, DrawableIds.dropZone, 100, 100)
            tiles.add(item.pic3)
            btnPic3.setOnDragListener(DropListener())
            btnPic4.setOnDragListener(null)
        } else if (item.type == 4) {
            loadImage(btnPic3, item.pic3, 150, 150)
            Celebrations.loadImage( applicationContext, btnPic4, DrawableIds.dropZone, 100, 100)
            tiles.add(item.pic4)
            btnPic4.setOnDragListener(DropListener())
            btnPic3.setOnDragListener(null)
        }
        // The answer tile is mixed with the three distractors, and type 0 adds only these three.
        tiles.add(item.pic5)
        tiles.add(item.pic6)
        tiles.add(item.pic7)
        tiles.shuffle()

        // Old tiles, including a hidden dropped one, are removed before the new set is added.
        imagesContainer.removeAllViews()
        for (s in tiles)
            addTile(s)
    }

    private fun showResult(isCorrect: Boolean) {
        try {
            if (isCorrect) {
                relInfo.setBackgroundResource(DrawableIds.bgCorrect)
                txtInfo.text = "CORRECT"
                txtReward.text = "+2"
                // The stored score is raised before updateScore reads it back, so the label
                // includes these two points.
                UserPrefs.addScore(this, 2)
                Celebrations.setCarryOver(Celebrations.getCarryOver() + 2)
                Celebrations.convertCarryToPoints(this)
                updateScore()
                // A new player is created for each result and handed to
                // Celebrations.prepareAndPlay below.
                player = MediaPlayer.create(applicationContext, StringIds.soundCorrect)
            } else {
                relInfo.setBackgroundResource(DrawableIds.bgWrong)
                txtInfo.text = "WRONG"
                txtReward.text = "+0"
                player = MediaPlayer.create(applicationContext, StringIds.soundWrong)
            }
            Celebrations.prepareAndPlay(player)
            YoYo.with(Techniques.BounceInLeft)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay((0).toLong())
                .duration(800)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        // Handler() binds to the current thread's looper, so the panel is made
                        // visible on the UI thread as the bounce begins.
                        Handler().post { relInfo.visibility = View.VISIBLE }
                    }

                    override fun onAnimationEnd(animation: Animator) {
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
                .playOn(relInfo)
        } catch (e: Exception) {
        }
    }

    private fun updateScore() {
        txtScore.text = UserPrefs.getScore(this).toString()
    }

    /**
     * Compares the dropped tile's path with pic3 or pic4 ignoring case; for type 3 with pic3
     * "matrixgame/bird", dropping the tile tagged "matrixgame/bird" counts as correct.
     */
    private fun checkAnswer(selected: String) {
        try {
            val item = data[currentIndex]
            val answer = if (item.type == 3) item.pic3 else item.pic4
            if (answer.equals(selected, true))
                showResult(true)
            else
                showResult(false)
        } catch (e: Exception) {
        }
    }

    inner class DropListener : View.OnDragListener {
        override fun onDrag(v: View, event: DragEvent): Boolean {
            // After an answer every drag event is ignored, so the dropped image stays in the slot.
            if (answered) return true
            when (event.action) {
                DragEvent.ACTION_DROP -> {
                    // The clip text is the tile tag set in addTile, i.e. the image path.
                    val name = event.clipData.getItemAt(0).text.toString()
                    loadImage(v as ImageButton, name, 150, 150)
                    answered = true
                    checkAnswer(name)
                    // Continue appears only once a drop has been judged.
                    btnContinue.visibility = View.VISIBLE
                }
                DragEvent.ACTION_DRAG_ENTERED -> {
                    Celebrations.loadImage( applicationContext, v as ImageButton, DrawableIds.dropZoneActive, 100, 100)
                }
                DragEvent.ACTION_DRAG_EXITED -> {
                    Celebrations.loadImage( applicationContext, v as ImageButton, DrawableIds.dropZone, 100, 100)
                }
                DragEvent.ACTION_DRAG_ENDED -> {
                    // result is true only when a drop listener returned true for ACTION_DROP, so a
                    // tile released outside the slot becomes visible again.
                    if (event.result) {
                        draggedButton?.visibility = View.INVISIBLE
                    } else {
                        draggedButton?.visibility = View.VISIBLE }

                    draggedButton = null
                }
            }
            return true
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        // Both the back button and the surrounding layout close the activity.
        if (id == DimenIds.btnBack || id == DimenIds.relBack) {
            finish()
        } else if (id == DimenIds.btnContinue) {
            btnContinue.visibility = View.INVISIBLE
            YoYo.with(Celebrations.getSlideOutLeft())
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay((0).toLong())
                .duration(300)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // The next question is shown only after the slide-out ends;
                        // showNextQuestion then hides the panel again.
                        Handler().post { showNextQuestion() }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
                .playOn(relInfo)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Views are bound before updateScore and loadData so that showNextQuestion can fill them.
        setContentView(LayoutIds.activityMatrixGame)

        findViewById<View>(DimenIds.btnBack).setOnClickListener(this)

        findViewById<RelativeLayout>(DimenIds.relBack).setOnClickListener(this)
        btnPic1 = findViewById(DimenIds.btnPic1)
        btnPic2 = findViewById(DimenIds.btnPic2)
        btnPic3 = findViewById(DimenIds.btnPic3)
        btnPic4 = findViewById(DimenIds.btnPic4)

        imagesContainer = findViewById(DimenIds.imagesContainer) as FlowLayout

        relInfo = findViewById(DimenIds.relInfo)
        txtInfo = findViewById(DimenIds.txtInfo)
        txtReward = findViewById(DimenIds.txtReward); txtReward.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        findViewById<View>(DimenIds.btnContinue).setOnClickListener(this)
        btnContinue = findViewById(DimenIds.btnContinue); btnContinue.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        txtScore = findViewById(DimenIds.txtScore); txtScore.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        findViewById<TextView>(DimenIds.txtTitle).typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(DimenIds.txtInfo).typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        updateScore()
        loadData()
        reserved()
        showNextQuestion()
    }

    // Drag & Drop
    private inner class TouchListener : View.OnTouchListener {
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            // A drag starts on the first move while unanswered; other events return false and are
            // left to the button's own handling.
            if (motionEvent.action == MotionEvent.ACTION_MOVE && !answered) {
                draggedButton = view as? ImageButton

                // The view is passed as the drag's local state, and its tag is the text read back
                // in DropListener.
                val item = ClipData.newPlainText("image_name", view.tag.toString())
                val shadow = View.DragShadowBuilder(view)

                // startDragAndDrop is used from Android O, startDrag on older versions, with no
                // flags.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    view.startDragAndDrop(item, shadow, view, 0)
                } else {

                    view.startDrag(item, shadow, view, 0)
                }
                // The tile hides at drag start and is restored or kept hidden in DropListener's
                // DRAG_ENDED branch.
                view.visibility = View.INVISIBLE
                return true
            }
            return false
        }
    }

    /**
     * These three lifecycle overrides only call the superclass, so they behave as if they were not
     * overridden.
     */
    public override fun onDestroy() {
        super.onDestroy()
    }

    public override fun onPause() {
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
    }
}
