/*
 * Reveals the Scene 2 continue and again buttons by starting two one-second entrance animations
 * from a single run call, so both play at the same time and neither waits for the other. Each
 * button's visibility changes only in its animation's start callback, so a hidden button stays
 * hidden until its bounce begins.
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
 * Runnable that brings two buttons into view, each made visible when its animation starts:
 * - [Ids.btnScene2Continue] with BounceInRight.
 * - [Ids.btnScene2Again] with BounceInLeft.
 */
internal class ButtonPairEntranceRunnable(private val form: ABCScenesForm) : Runnable {
    /**
     * The id must resolve to a Button in the form's current layout, because the cast throws on a
     * missing or different view.
     */
    private fun showRightButton(animator: Animator) {
        (form.findViewById<View>(Ids.btnScene2Continue) as Button).visibility = View.VISIBLE
    }

    private fun showLeftButton(animator: Animator) {
        (form.findViewById<View>(Ids.btnScene2Again) as Button).visibility = View.VISIBLE
    }

    override fun run() {
        // repeat(0) plays the entrance once, and delay(0) lets it start right away, in step with
        // the left button below.
        YoYo.with(Techniques.BounceInRight).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1000).repeat(0).onStart { animator -> showRightButton(animator) }.playOn(form.findViewById(Ids.btnScene2Continue))
        YoYo.with(Techniques.BounceInLeft).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1000).repeat(0).onStart { animator -> showLeftButton(animator) }.playOn(form.findViewById(Ids.btnScene2Again))
    }
}
