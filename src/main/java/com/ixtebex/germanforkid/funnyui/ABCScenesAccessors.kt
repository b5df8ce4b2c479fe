/*
 * Gives code elsewhere in the package a way to reach an ABCScenesForm's state and actions through
 * plain top-level functions. Each one takes the form instance, then either returns one of its
 * members, assigns one, or forwards a call with its arguments to one of its methods. They keep no
 * state of their own, so every getter reads the member's value at the moment of the call and every
 * setter changes that same form, not a copy of it.
 */
package com.ixtebex.germanforkid.funnyui

import android.media.MediaPlayer
import android.view.View
import android.widget.Button

// The members of ABCScenesForm that its listeners and runnables (in this package) read and call.

internal fun getPlayer(form: ABCScenesForm) = form.player
/**
 * The next getPlayer call on the same form returns this player, since the assignment goes straight
 * to the form's member.
 */
internal fun setPlayer(form: ABCScenesForm, player: MediaPlayer) { form.player = player }
internal fun getFrog1(form: ABCScenesForm) = form.frog1
internal fun getFrog2(form: ABCScenesForm) = form.frog2
internal fun getScene1Buttons(form: ABCScenesForm) = form.scene1Buttons
internal fun getAwardStickers(form: ABCScenesForm) = form.awardStickers
internal fun getAwardBonusPoints(form: ABCScenesForm) = form.awardBonusPoints
internal fun getFrogJumpLevel1(form: ABCScenesForm) = form.frogJumpLevel1
internal fun getFrogJumpLevel2(form: ABCScenesForm) = form.frogJumpLevel2
internal fun getFrogJumpLevel3(form: ABCScenesForm) = form.frogJumpLevel3
internal fun getFrogJumpLevel4(form: ABCScenesForm) = form.frogJumpLevel4
internal fun getCorrectLeaf(form: ABCScenesForm) = form.correctLeaf
internal fun getFrogLevel(form: ABCScenesForm) = form.frogLevel
internal fun getLevel(form: ABCScenesForm) = form.level
internal fun getButtonIndex(form: ABCScenesForm) = form.buttonIndex
internal fun setButtonIndex(form: ABCScenesForm, index: Int) { form.buttonIndex = index }
internal fun getTextInfo1(form: ABCScenesForm) = form.textInfo1
internal fun getRelScene3Result(form: ABCScenesForm) = form.relScene3Result
internal fun isUseNumbers(form: ABCScenesForm) = form.useNumbers
internal fun getButtonContinue1(form: ABCScenesForm) = form.btnContinue1
internal fun runBounceView(form: ABCScenesForm, view: View) = form.bounceView(view)
internal fun runSetupScene2(form: ABCScenesForm) = form.setupScene2()
internal fun runShowNextVocab(form: ABCScenesForm) = form.showNextVocab()
/**
 * The list and flag pass through as given; which buttons change is up to the form's
 * setButtonsEnabled.
 */
internal fun runSetButtonsEnabled(form: ABCScenesForm, buttons: ArrayList<Button>, state: Boolean) = form.setButtonsEnabled(buttons, state)
internal fun runShowAwardPair(form: ABCScenesForm, index: Int) = form.showAwardPair(index)
internal fun runUpdateScoreText(form: ABCScenesForm) = form.updateScoreText()
internal fun runShowCongratImage(form: ABCScenesForm, type: Int) = form.showCongratImage(type)
