/*
 * Reveals the Scene 1 buttons once the scene is complete. The continue button comes from the
 * getButtonContinue1 helper, and the again button is found by id. Both one-second bounces start
 * together from run, and each button becomes visible only when its own animation starts.
 */
package com.ixtebex.germanforkid.funnyui

import android.animation.Animator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import com.ixtebex.germanforkid.R.id as Ids
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

/**
 * Runnable that reveals the buttons after Scene 1 is completed.
 *
 * Scheduled with Handler.postDelayed() from [SceneEndListener].
 *
 * - btnContinue1 with BounceInRight.
 * - [Ids.btnScene1Again] with BounceInLeft.
 */
internal class ContinueButtonRunnable(private val form: ABCScenesForm) : Runnable {
    private fun showContinueButton(animator: Animator) {
        // getButtonContinue1 is also called in run, so both calls must return the same view for
        // the animated button to be the one shown.
        getButtonContinue1(form).visibility = View.VISIBLE
    }

    /**
     * The view must be a Button, or the cast throws.
     */
    private fun showSideButton(animator: Animator) {
        (form.findViewById<View>(Ids.btnScene1Again) as Button).visibility = View.VISIBLE
    }

    override fun run() {
        YoYo.with(Techniques.BounceInRight).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1000).repeat(0).onStart { animator -> showContinueButton(animator) }.playOn(getButtonContinue1(form))
        // This starts in the same frame as the continue button's bounce, so the two buttons slide
        // in from opposite sides at once.
        YoYo.with(Techniques.BounceInLeft).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1000).repeat(0).onStart { animator -> showSideButton(animator) }.playOn(form.findViewById(Ids.btnScene1Again))
    }
}
