package com.ixtebex.germanforkid.funnyui

import android.view.View

/**
 * Runnable for [ABCScenesForm] that makes the Scene 3 result panel visible.
 */
internal class ShowScene3ResultRunnable(private val form: ABCScenesForm) : Runnable {
    /**
     * The panel is only shown here; it is never hidden again in this code.
     */
    override fun run() {
        val view = getRelScene3Result(form)
        view.visibility = View.VISIBLE
    }
}
