package com.ixtebex.germanforkid.funnyui

import android.animation.Animator
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout
import com.ixtebex.germanforkid.R.id as Ids
import app.vocab.UserPrefs as PointsStore
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

/**
 * Animator listener for the frog jump, attached to both the X and the Y translation animators.
 *
 * [onAnimationEnd] performs the following:
 * - Moves the frog view by layout margins to the target position and clears its translation.
 * - Disables the jump buttons of the current frog level.
 * - If the frog level is -1:
 *   - Stores the current level in [PointsStore] when it is higher than the saved one
 *     and numbers are not in use.
 *   - Swaps the frog views and plays a bounce on both frogs.
 *   - Calls [runShowCongratImage] and reveals the result layout after 1.5 s.
 */
internal class FrogLandAnimListener(private val positions: IntArray, private val view: View, private val form: ABCScenesForm) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {}

    override fun onAnimationEnd(animator: Animator) {
        // The target is the screen position of the leaf; the +10 and -40 offsets place the frog on
        // it. For example, a target at (200, 500) with an 80 px frog gives leftMargin 210 and
        // topMargin 380.
        val fw = positions[0] + 10
        val fh = positions[1] - view.height - 40
        val params = view.layoutParams as RelativeLayout.LayoutParams
        // These relative rules would otherwise keep overriding the left and top margins, so they
        // are dropped before the absolute margins are set.
        params.removeRule(RelativeLayout.BELOW)
        params.removeRule(RelativeLayout.CENTER_HORIZONTAL)
        params.leftMargin = fw
        params.topMargin = fh
        view.layoutParams = params
        // The margins now carry the whole move, so any leftover translation would shift the frog a
        // second time.
        view.translationX = 0f
        view.translationY = 0f
        view.requestLayout()

        // Only levels 1 to 4 have jump buttons to disable; any other value, including -1, disables
        // none.
        when (getFrogLevel(form)) {
            1 -> runSetButtonsEnabled(form, getFrogJumpLevel1(form), false)
            2 -> runSetButtonsEnabled(form, getFrogJumpLevel2(form), false)
            3 -> runSetButtonsEnabled(form, getFrogJumpLevel3(form), false)
            4 -> runSetButtonsEnabled(form, getFrogJumpLevel4(form), false)
        }

        // This listener is attached to both the X and Y animators, so this block can run once per
        // animator.
        if (getFrogLevel(form) == -1) {
            // The saved course only ever increases, and it is not stored while numbers are in use.
            if (!isUseNumbers(form) && PointsStore.getAbcCourse(form) < getLevel(form)) {
                PointsStore.setAbcCourse(form, getLevel(form))
            }

            view.visibility = View.INVISIBLE
            val frog2 = getFrog2(form)
            frog2.visibility = View.VISIBLE
            getCorrectLeaf(form).visibility = View.INVISIBLE
            // Bounce lasts 400 ms and repeats 15 times, so both frogs keep bouncing while the
            // congratulation image shows.
            YoYo.with(Techniques.Bounce).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(400).repeat(15).playOn(getFrog1(form))
            YoYo.with(Techniques.Bounce).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(400).repeat(15).playOn(frog2)
            runShowCongratImage(form, 2)
            // The result layout appears 1.5 s after landing, once the congratulation image has
            // started.
            Handler(Looper.getMainLooper()).postDelayed({ showLayoutWithBounce(form) }, 1500)
        }
    }

    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationRepeat(animator: Animator) {}

    /**
     * Sets [Ids.relFrogResult] visible and plays a BounceInLeft animation on it.
     */
    private fun showLayoutWithBounce(form: ABCScenesForm) {
        // The layout is made visible before BounceInLeft plays, so the entrance is seen.
        val layout: RelativeLayout = form.findViewById(Ids.relFrogResult)
        layout.visibility = View.VISIBLE
        YoYo.with(Techniques.BounceInLeft).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(900).playOn(form.findViewById(Ids.relFrogResult))
    }
}
