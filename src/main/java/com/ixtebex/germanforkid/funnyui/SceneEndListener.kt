package com.ixtebex.germanforkid.funnyui

import android.animation.Animator
import android.media.MediaPlayer
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.id as Ids
import com.ixtebex.germanforkid.R.raw as StringIds
import nl.dionsegijn.konfetti.KonfettiView

/**
 * Animator listener that advances through the Scene 1 buttons.
 *
 * - [onAnimationEnd] hides [textView], then either shows the next Scene 1 button
 *   and bounces it or, when all buttons are done, celebrates with a sound and
 *   confetti and schedules [ContinueButtonRunnable] after 3 seconds.
 * - The other callbacks are no-ops.
 */
internal class SceneEndListener(private val textView: TextView, private val form: ABCScenesForm) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {}

    override fun onAnimationEnd(animator: Animator) {
        textView.visibility = View.INVISIBLE
        val index: Int = getButtonIndex(form)
        val txtList: ArrayList<Button> = getScene1Buttons(form)
        // The index advances until it reaches the last button. With 4 buttons, indexes 0 to 2
        // advance and index 3 finishes the scene. An empty list goes straight to the finish.
        if (index < txtList.size - 1) {
            setButtonIndex(form, getButtonIndex(form) + 1)
            val buttons: ArrayList<Button> = getScene1Buttons(form)
            val button: Button = buttons[getButtonIndex(form)]
            button.visibility = View.VISIBLE
            runBounceView(form, buttons[getButtonIndex(form)])
        } else {
            val resultText: TextView = getTextInfo1(form)
            resultText.text = "AMAZING!"
            setPlayer(form, MediaPlayer.create(form, StringIds.sceneCompleteSound))
            Celebrations.prepareAndPlay(getPlayer(form))
            val viewKonfetti = form.findViewById<KonfettiView>(Ids.viewKonfetti)
            Celebrations.celebrateLong(viewKonfetti)
            // Handler() uses the current thread's looper, and the continue buttons appear 3 s
            // after the confetti starts.
            Handler().postDelayed(ContinueButtonRunnable(form), 3000)
        }
    }

    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationRepeat(animator: Animator) {}
}
