package com.ixtebex.germanforkid.funnyui

import android.animation.Animator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

/**
 * Animator listener for the award-sticker animation.
 *
 * - [onAnimationStart] makes the corresponding sticker visible.
 * - [onAnimationEnd] starts a BounceInDown animation on the bonus-points text with an
 *   [AwardSoundEndListener] for the sound and score updates that follow.
 */
internal class AwardBounceListener(private val form: ABCScenesForm, private val index: Int) : Animator.AnimatorListener {
    /**
     * The sticker at the same index stays hidden until its own animation starts.
     */
    override fun onAnimationStart(animator: Animator) {
        val stickers: ArrayList<ImageView> = getAwardStickers(form)
        stickers[index].visibility = View.VISIBLE
    }

    /**
     * The bonus text animation is chained here, so it runs only after the sticker animation ends.
     */
    override fun onAnimationEnd(animator: Animator) {
        val listener = AwardSoundEndListener(form, index)
        YoYo.with(Techniques.BounceInDown).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500).repeat(0).withListener(listener).playOn(getAwardBonusPoints(form)[index])
    }

    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationRepeat(animator: Animator) {}
}
