package com.ixtebex.germanforkid.funnyui

import android.animation.Animator
import android.media.MediaPlayer
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.id as Ids
import com.ixtebex.germanforkid.R.raw as StringIds

/**
 * Animator listener for the bonus-points text animation of an award.
 *
 * - [onAnimationStart] makes the corresponding bonus-points TextView visible.
 * - [onAnimationEnd] plays the award sound, updates the score display, calls
 *   [runShowAwardPair] and shows the [Ids.btnScene7Continue] button.
 */
internal class AwardSoundEndListener(private val form: ABCScenesForm, private val index: Int) : Animator.AnimatorListener {
    /**
     * The bonus text becomes visible only when its BounceInDown begins.
     */
    override fun onAnimationStart(animator: Animator) {
        val bonusPoints: ArrayList<TextView> = getAwardBonusPoints(form)
        bonusPoints[index].visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animator: Animator) {
        // Each award creates a new player and replaces the stored one.
        setPlayer(form, MediaPlayer.create(form, StringIds.awardSound))
        Celebrations.prepareAndPlay(getPlayer(form))
        runUpdateScoreText(form)
        runShowAwardPair(form, index)
        // The next button appears only after the sound, score and pair have been updated.
        form.findViewById<Button>(Ids.btnScene7Continue).visibility = View.VISIBLE
    }

    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationRepeat(animator: Animator) {}
}
