/*
 * Handles the final stage of opening a box whose sticker is an asset image, attached by
 * GetStickersForm.revealStickerWithKind to the sticker's ZoomInUp animation. It shows that sticker
 * at zoom start; at zoom end it plays the sticker sound and calls revealWordPair, so the unchosen
 * boxes also get asset stickers.
 */
package com.ixtebex.germanforkid.funnyui

import android.animation.Animator
import android.media.MediaPlayer
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.raw as StringIds
import app.vocab.UserPrefs

class AwardWordStickerRevealListener(private val form: GetStickersForm, private val index: Int) : Animator.AnimatorListener {
    override fun onAnimationCancel(animator: Animator) {}
    override fun onAnimationRepeat(animator: Animator) {}
    override fun onAnimationStart(animator: Animator) {
        form.awardStickers[index].visibility = View.VISIBLE

    }

    override fun onAnimationEnd(animator: Animator) {
        form.player = MediaPlayer.create(form, StringIds.stickerShow)
        Celebrations.prepareAndPlay(form.player)
        form.revealWordPair(index)
        // Continue appears only while at least one gift remains after the one just spent.
        if (UserPrefs.getGifts(form) >= 1) {
            form.btnContinue.visibility = View.VISIBLE
        }

        YoYo.with(Techniques.Tada).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L).duration(1000L).repeat(1)
            .playOn(form.awardStickers[index])
    }

}
