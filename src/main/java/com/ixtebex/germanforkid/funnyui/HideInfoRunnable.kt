/*
 * Hides the GameEasyForm info banner once showFeedback's slide-out animation ends.
 */
package com.ixtebex.germanforkid.funnyui

import android.view.View

internal class HideInfoRunnable(private val form: GameEasyForm) : Runnable {
    override fun run() {
        form.infoLayout.setVisibility(View.INVISIBLE)
    }
}
