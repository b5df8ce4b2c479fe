package com.ixtebex.germanforkid.funnyui

import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewTreeObserver

/**
 * [android.view.ViewTreeObserver.OnPreDrawListener] that starts the slide animation once layout is known.
 *
 * On the first pre-draw the listener removes itself, computes the X/Y screen delta between
 * [sourceView] and [targetView], builds two ObjectAnimators (translationX and translationY)
 * with a 600 ms duration, and attaches one [FrogLandAnimListener] to both.
 * Returns true so the current frame is not cancelled.
 */
internal class SlideToTargetPreDrawListener(private val sourceView: View, private val targetView: View, private val form: ABCScenesForm) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        // The listener removes itself first so the slide is built only once; left attached, it
        // would restart the animators on every frame.
        sourceView.viewTreeObserver.removeOnPreDrawListener(this)
        val startLocation = IntArray(2)
        sourceView.getLocationOnScreen(startLocation)
        val endLocation = IntArray(2)
        targetView.getLocationOnScreen(endLocation)
        // For example, a source at (100, 900) and a target at (300, 400) give deltas of 200 and
        // -500.
        val deltaX = endLocation[0] - startLocation[0]
        val deltaY = endLocation[1] - startLocation[1]
        val animatorX = ObjectAnimator.ofFloat(sourceView, "translationX", 0f, deltaX.toFloat())
        animatorX.duration = 600
        val animatorY = ObjectAnimator.ofFloat(sourceView, "translationY", 0f, deltaY.toFloat())
        animatorY.duration = 600
        // endLocation is the target's screen position, which the land listener turns into margins.
        val listener = FrogLandAnimListener(endLocation, sourceView, form)
        animatorX.addListener(listener)
        animatorY.addListener(listener)
        animatorX.start()
        animatorY.start()
        // Returning true lets the current frame draw rather than skipping it.
        return true
    }
}
