/*
 * Runs a screen where the child spends stored gifts by tapping one of three gift boxes, each
 * revealing a random sticker. onClick sends the tap to revealStickerAt (drawable stickers) or
 * revealStickerWithKind (asset stickers named by Celebrations). Either one takes a gift, pulses
 * the box, opens it with confetti and sound, and zooms the sticker in. The two listener classes
 * then call back revealStickerPair or revealWordPair to open the other two boxes, faded. All steps
 * share the animating flag and the parallel lists awardGiftBoxes and awardStickers, indexed 0 to 2
 * by each box's tag, and Continue calls resetAwardView to allow another tap.
 */
package com.ixtebex.germanforkid.funnyui

import android.animation.Animator
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import nl.dionsegijn.konfetti.KonfettiView

import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.id as DimenIds
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.layout as LayoutIds
import com.ixtebex.germanforkid.R.raw as StringIds
import app.vocab.UserPrefs

class GetStickersForm : AppCompatActivity(), View.OnClickListener {
    /**
     * Number last drawn by getStickerResId or pickStickerResId; revealStickerAt records it right
     * after drawing, before the pair reveal draws again and overwrites it.
     */
    private var stickerIndex    = 0
    private var wordStickerName = ""
    private var numberStickerName = ""
    /**
     * Set when a box starts opening and checked first by both reveal methods, so taps during a
     * reveal are dropped; only initAwards and resetAwardView clear it.
     */
    private var animating       = false
    /**
     * Replaced in onCreate by UserPrefs.getLanguage before initAwards uses it for the hint text.
     */
    private var language        = "en"

    private lateinit var customFont: Typeface
    private lateinit var textGifts: TextView
    private lateinit var awardGiftBoxes: ArrayList<ImageButton>
    /**
     * Sticker views in the same order as awardGiftBoxes, so sticker i belongs to box i; the
     * listener classes index this list directly.
     */
    internal   lateinit var awardStickers: ArrayList<ImageView>

    internal  lateinit var btnContinue: Button
    /**
     * Reassigned with a new MediaPlayer for each gift-open and sticker-show sound.
     */
    internal lateinit var player: MediaPlayer

    /**
     * Returns the screen to three closed boxes after Continue: hides Continue and every sticker,
     * clears animating, reloads the closed-box images and drops the boxes in again.
     */
    private fun resetAwardView() {
        btnContinue.visibility = View.INVISIBLE
        animating = false
        for (sticker in awardStickers) {
            sticker.visibility = View.INVISIBLE
        }

        val size = 170
        val reset = listOf(
            Pair(awardGiftBoxes[0], DrawableIds.giftBox1),
            Pair(awardGiftBoxes[1], DrawableIds.giftBox2),
            Pair(awardGiftBoxes[2], DrawableIds.giftBox3)
        )

        for ((giftBox, icon) in reset) {
            Celebrations.loadImage(this, giftBox, icon, size, size)
        }


        for (giftBox in awardGiftBoxes) {
            YoYo.with(Techniques.BounceInDown)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L).duration(800L).repeat(0).playOn(giftBox)
        }

    }
    /**
     * Open-box drawable for box 0, 1 or 2; any other index yields 0.
     */
    private fun getGiftBoxIcon(index: Int): Int {
        return when (index) {
            0 -> DrawableIds.giftBoxOpen1
            1 -> DrawableIds.giftBoxOpen2
            2 -> DrawableIds.giftBoxOpen3
            else -> 0
        }
    }
    /**
     * Draws a number with Celebrations.randomInt(1, 36), stores it in stickerIndex and resolves
     * the drawable named sticker_ plus the padded number plus _w; used for the faded stickers of
     * unchosen boxes.
     */
    private fun pickStickerResId(): Int {
        val num = Celebrations.randomInt(1, 36)
        stickerIndex = num
        return Celebrations.getDrawableId(this, "sticker_" + Celebrations.padNumber(num) + "_w")
    }

    /**
     * randNum 2 takes getCharacterImageName of randomInt(1, 45), 3 takes getStickerImageName of
     * randomInt(1, 18), each with _w appended; unlike pickWordSticker and pickNumberSticker it
     * writes no field.
     */
    private fun pickStickerAssetName(): String {
        val randNum = Celebrations.randomInt(2, 3)

        var name = ""
        when (randNum) {
            2 -> {
               name = Celebrations.getCharacterImageName(Celebrations.randomInt(1, 45)) + "_w"
            }
            3 -> {
                name = Celebrations.getStickerImageName(Celebrations.randomInt(1, 18)) + "_w"
            }
            else -> {
                name = ""
            }
        }
        return name

    }
    /**
     * Same draw as pickStickerResId but names the drawable without the _w suffix; used for the
     * sticker the child actually picks.
     */
    private fun getStickerResId(): Int {
        val num = Celebrations.randomInt(1, 36)
        stickerIndex = num
        return Celebrations.getDrawableId(this, "sticker_" + Celebrations.padNumber(num))
    }
    /**
     * Draws a character image name from randomInt(1, 45) and keeps it in wordStickerName.
     */
    private fun pickWordSticker(): String {
        val num = Celebrations.randomInt(1, 45)
        wordStickerName = Celebrations.getCharacterImageName(num)
        return wordStickerName
    }
    /**
     * Draws a sticker image name from randomInt(1, 18) and keeps it in numberStickerName.
     */
    private fun pickNumberSticker(): String {
        val num = Celebrations.randomInt(1, 18)
        numberStickerName = Celebrations.getStickerImageName(num)
        return numberStickerName
    }
    /**
     * Called from onCreate after customFont, language and btnContinue are assigned, since it reads
     * all three; collects the boxes and stickers, wires box clicks, hides stickers and drops the
     * closed boxes in.
     */
    private fun initAwards() {
        btnContinue.visibility = View.INVISIBLE
        animating = false

        awardGiftBoxes = arrayListOf()
        awardGiftBoxes.add(findViewById(DimenIds.giftBox1))
        awardGiftBoxes.add(findViewById(DimenIds.giftBox2))
        awardGiftBoxes.add(findViewById(DimenIds.giftBox3))

        // onClick turns this tag back into the index shared by both lists.
        awardGiftBoxes[0].tag = 0
        awardGiftBoxes[1].tag = 1
        awardGiftBoxes[2].tag = 2

        awardStickers = arrayListOf()
        awardStickers.add(findViewById(DimenIds.sticker1))
        awardStickers.add(findViewById(DimenIds.sticker2))
        awardStickers.add(findViewById(DimenIds.sticker3))

        val titleView: TextView = findViewById(DimenIds.textGiftHint)
        titleView.setTypeface(customFont)

        val giftsTitle: TextView = findViewById(DimenIds.textGiftHint)
        giftsTitle.text = Celebrations.getGiftOpenHint(language)


        for (giftBox in awardGiftBoxes) {
            giftBox.setOnClickListener(this)
        }
        for (sticker in awardStickers) {
            sticker.visibility = View.INVISIBLE
        }
        val size = 170
        val reset = listOf(
            Pair(awardGiftBoxes[0], DrawableIds.giftBox1),
            Pair(awardGiftBoxes[1], DrawableIds.giftBox2),
            Pair(awardGiftBoxes[2], DrawableIds.giftBox3)
        )
        for ((giftBox, icon) in reset) {
            Celebrations.loadImage(this, giftBox, icon, size, size)
        }

        for (giftBox in awardGiftBoxes) {
            YoYo.with(Techniques.BounceInDown)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L).duration(800L).repeat(0).playOn(giftBox)
        }

    }
    /**
     * Opens box index with a drawable sticker; returns at once while another reveal is running.
     */
    private fun revealStickerAt(index: Int) {

        if (animating) return
        animating = true

        // Loaded while the sticker is still hidden; it becomes visible when its zoom starts.
        val stickerRes = getStickerResId()
        val stickerSize = 170
        Celebrations.loadImage(this, awardStickers[index], stickerRes, stickerSize, stickerSize)

        // Must follow getStickerResId, which sets stickerIndex; the safe call skips recording when
        // getCache returns null.
        val cache = Celebrations.getCache()
        cache?.recordStickerUse(stickerIndex)

        // Takes one gift and clamps at zero: with 0 stored, 0 - 1 = -1 becomes 0 and 0 is saved.
        // The counter and gift icon hide once the count is 0.
        var gifts = UserPrefs.getGifts(this) - 1
        if (gifts < 0) gifts = 0

        UserPrefs.setGifts(this, gifts)
        textGifts.text = gifts.toString()
        val visibility = if (gifts > 0) View.VISIBLE else View.INVISIBLE
        textGifts.visibility = visibility
        findViewById<ImageView>(DimenIds.imageGift).visibility = visibility

        // Shakes the box with repeated 100 ms pulses; the box opens only when they finish.
        YoYo.with(Techniques.Pulse)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(100L)
            .repeat(12)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationStart(animator: Animator) {

                }

                // Opens the box: confetti launched from the box, the gift-open sound, the open-box
                // image, then the sticker zooms in and AwardStickerRevealListener continues when
                // the zoom ends.
                override fun onAnimationEnd(animator: Animator) {
                    val confetti = findViewById<View>(DimenIds.konfettiView) as KonfettiView
                    Celebrations.launchLongConfetti(this@GetStickersForm, confetti, awardGiftBoxes[index])
                    player = MediaPlayer.create(this@GetStickersForm, StringIds.giftOpen)
                    Celebrations.prepareAndPlay(player)
                    Celebrations.loadImage(this@GetStickersForm, awardGiftBoxes[index], getGiftBoxIcon(index), stickerSize, stickerSize)
                    YoYo.with(Techniques.ZoomInUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0L)
                        .duration(800L)
                        .repeat(0)
                        .withListener(AwardStickerRevealListener(this@GetStickersForm, index))
                        .playOn(awardStickers[index])


                    // Set visible here as well as in the listener's onAnimationStart.
                    awardStickers[index].visibility = View.VISIBLE
                }
            })
            .playOn(awardGiftBoxes[index])
    }
    /**
     * Asset-sticker variant of revealStickerAt: kind 2 draws a character name and kind 3 a sticker
     * image name, both loaded through loadStickerImage and recorded by name rather than number.
     */
    private fun revealStickerWithKind(index: Int, kind: Int) {

        if (animating) return
        animating = true

        val stickerSize = 170

        if (kind == 2) {
            val name = pickWordSticker()
            loadStickerImage(awardStickers[index], name)
            val cache = Celebrations.getCache()
            cache?.recordStickerNameUse(name)


        } else if (kind == 3) {
            val name = pickNumberSticker()
            loadStickerImage(awardStickers[index], name)
            val cache = Celebrations.getCache()
            cache?.recordStickerNameUse(name)
        }


        // Same gift deduction and clamping as in revealStickerAt.
        var gifts = UserPrefs.getGifts(this) - 1
        if (gifts < 0) gifts = 0

        UserPrefs.setGifts(this, gifts)
        textGifts.text = gifts.toString()
        val visibility = if (gifts > 0) View.VISIBLE else View.INVISIBLE
        textGifts.visibility = visibility
        findViewById<ImageView>(DimenIds.imageGift).visibility = visibility

        YoYo.with(Techniques.Pulse)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(100L)
            .repeat(12)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationStart(animator: Animator) {

                }

                override fun onAnimationEnd(animator: Animator) {
                    val confetti = findViewById<View>(DimenIds.konfettiView) as KonfettiView
                    Celebrations.launchLongConfetti(this@GetStickersForm, confetti, awardGiftBoxes[index])
                    player = MediaPlayer.create(this@GetStickersForm, StringIds.giftOpen)
                    Celebrations.prepareAndPlay(player)
                    Celebrations.loadImage(this@GetStickersForm, awardGiftBoxes[index], getGiftBoxIcon(index), stickerSize, stickerSize)
                    YoYo.with(Techniques.ZoomInUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0L)
                        .duration(800L)
                        .repeat(0)
                        .withListener(AwardWordStickerRevealListener(this@GetStickersForm, index))
                        .playOn(awardStickers[index])


                    awardStickers[index].visibility = View.VISIBLE
                }
            })
            .playOn(awardGiftBoxes[index])
    }
    // Opens the two boxes that were not picked and shows their stickers faded
    internal fun revealStickerPair(index: Int) {
        // delay1 and delay2 receive the two indices other than index: 0 gives 1 and 2, 1 gives 0
        // and 2, 2 gives 0 and 1; any other index leaves both at 0.
        var delay1 = 0
        var delay2 = 0
        when (index) {
            0 -> {
                delay1 = 1
                delay2 = 2
            }
            1 -> {
                delay1 = 0
                delay2 = 2
            }
            2 -> {
                delay1 = 0
                delay2 = 1
            }
        }
        val stickerSize = 170

        // Both unchosen boxes switch to their open image at once, without the pulse, confetti or
        // sound of the chosen one.
        Celebrations.loadImage(this, awardGiftBoxes[delay1], getGiftBoxIcon(delay1), stickerSize, stickerSize)
        Celebrations.loadImage(this, awardGiftBoxes[delay2], getGiftBoxIcon(delay2), stickerSize, stickerSize)

        // Each call draws a fresh random drawable and overwrites stickerIndex; these draws are not
        // passed to the cache.
        Celebrations.loadImage(this, awardStickers[delay1], pickStickerResId(), stickerSize, stickerSize)
        Celebrations.loadImage(this, awardStickers[delay2], pickStickerResId(), stickerSize, stickerSize)

        awardStickers[delay1].visibility = View.VISIBLE
        awardStickers[delay2].visibility = View.VISIBLE

        YoYo.with(Techniques.ZoomInUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(800L)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationStart(animator: Animator) {

                }

                override fun onAnimationEnd(animator: Animator) {

                    // Dimming to 0.4 alpha after the zoom sets these stickers apart from the
                    // chosen one.
                    awardStickers[delay1].alpha = 0.4f
                }
            })
            .playOn(awardStickers[delay1])

        YoYo.with(Techniques.ZoomInUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(800L)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationStart(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {

                    awardStickers[delay2].alpha = 0.4f
                }
            })
            .playOn(awardStickers[delay2])
    }
    /**
     * Same as revealStickerPair, except that the other two boxes get asset stickers from
     * pickStickerAssetName, loaded through Glide.
     */
    internal fun revealWordPair(index: Int) {
        var delay1 = 0
        var delay2 = 0
        when (index) {
            0 -> {
                delay1 = 1
                delay2 = 2
            }

            1 -> {
                delay1 = 0
                delay2 = 2
            }

            2 -> {
                delay1 = 0
                delay2 = 1
            }
        }

        val stickerSize = 170
        Celebrations.loadImage(this, awardGiftBoxes[delay1], getGiftBoxIcon(delay1), stickerSize, stickerSize)
        Celebrations.loadImage(this, awardGiftBoxes[delay2], getGiftBoxIcon(delay2), stickerSize, stickerSize)

        // Each call draws a new name, so the two faded stickers are chosen independently.
        loadStickerImage(awardStickers[delay1], pickStickerAssetName())
        loadStickerImage(awardStickers[delay2], pickStickerAssetName())

        awardStickers[delay1].visibility = View.VISIBLE
        awardStickers[delay2].visibility = View.VISIBLE

        YoYo.with(Techniques.ZoomInUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(800L)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationStart(animator: Animator) {

                }

                override fun onAnimationEnd(animator: Animator) {

                    awardStickers[delay1].alpha = 0.4f
                }
            })
            .playOn(awardStickers[delay1])

        YoYo.with(Techniques.ZoomInUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(800L)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationStart(animator: Animator) {

                }

                override fun onAnimationEnd(animator: Animator) {

                    awardStickers[delay2].alpha = 0.4f
                }
            })
            .playOn(awardStickers[delay2])
    }
    /**
     * Loads images/stickers/<assetName>.png from the app's assets into view at 170 by 170 px,
     * showing stickerPlaceholder while loading and when the file cannot be read; a null view makes
     * the !! throw, which the catch swallows.
     */
    private fun loadStickerImage(view: ImageView?, assetName: String) {
        try {
            val url = "file:///android_asset/images/stickers/$assetName.png"
            Glide.with(this)
                .load(url)
                .apply(
                    RequestOptions()
                        .placeholder(DrawableIds.stickerPlaceholder)
                        .error(DrawableIds.stickerPlaceholder)
                        .override(170, 170)
                )
                .into(view!!)
        } catch (e: Exception) {
            // ignore
        }
    }
    /**
     * Shows UserPrefs.getScore in textScore.
     */
    private fun updateGiftCount() {
        val giftCount: TextView = findViewById(DimenIds.textScore)
        giftCount.text = UserPrefs.getScore(this).toString()
    }
    /**
     * The back button and its layout close the screen. A box tap picks a type with
     * Celebrations.randomInt(1, 3), sends 2 and 3 to revealStickerWithKind and any other value to
     * revealStickerAt, with the box tag as the index. Continue resets the boxes.
     */
    override fun onClick(view: View) {
        val id = view.id
        if (id == DimenIds.btnBack || id == DimenIds.layoutBack) {
            finish()
        } else if (id == DimenIds.giftBox1 || id == DimenIds.giftBox2 || id == DimenIds.giftBox3) {
            val randomType = Celebrations.randomInt(1, 3)
            when (randomType) {

                2 -> revealStickerWithKind(view.tag.toString().toInt(), randomType)

                3 -> revealStickerWithKind(view.tag.toString().toInt(), randomType)

                else -> revealStickerAt(view.tag.toString().toInt())
            }

        } else if (id == DimenIds.btnContinue) {
            resetAwardView()
        }
    }
    /**
     * Order matters: language, customFont, btnContinue and textGifts are assigned before
     * initAwards and the reveal methods read them, and a lateinit field throws if read before
     * assignment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.getStickers)
        window.statusBarColor = Color.parseColor("#082067")
        // Called before any other Celebrations use in this activity.
        Celebrations.init(this)

        language = UserPrefs.getLanguage(this)
        // The !! throws if the font cannot be loaded, which stops the screen from opening.
        customFont = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)!!
        val titleView = findViewById<View>(DimenIds.textTitle) as? TextView
        titleView?.setTypeface(customFont)

        val backBtn: ImageButton = findViewById(DimenIds.btnBack)
        backBtn.setOnClickListener(this)

        val backLayout: RelativeLayout = findViewById(DimenIds.layoutBack)
        backLayout.setOnClickListener(this)

        btnContinue = findViewById<Button>(DimenIds.btnContinue)
        btnContinue.typeface = customFont
        btnContinue.setOnClickListener(this)
        btnContinue.text = Celebrations.getContinueText(language)

        textGifts = findViewById<TextView>(DimenIds.textGifts)
        textGifts.setTypeface(customFont)

        // The counter and gift icon are shown only while at least one gift is stored.
        val gifts = UserPrefs.getGifts(this)
        textGifts.text = gifts.toString()
        val visibility = if (gifts > 0) View.VISIBLE else View.INVISIBLE
        textGifts.visibility = visibility
        findViewById<ImageView>(DimenIds.imageGift).visibility = visibility

        val giftIcon: ImageView = findViewById(DimenIds.imageGift)
        Celebrations.loadImage(this, giftIcon, DrawableIds.giftIcon, 100, 100)


        // Runs after btnContinue exists, because it sets Continue's visibility.
        initAwards()
        updateGiftCount()
    }
    override fun onResume() {
        super.onResume()

    }
    override fun onStart() {
        super.onStart()

    }
    override fun onStop() {
        super.onStop()

    }
}
