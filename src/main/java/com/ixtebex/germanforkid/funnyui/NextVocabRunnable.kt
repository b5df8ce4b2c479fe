package com.ixtebex.germanforkid.funnyui

/**
 * Runnable for [ABCScenesForm] that calls [runShowNextVocab].
 */
internal class NextVocabRunnable(private val form: ABCScenesForm) : Runnable {
    /**
     * This wraps showing the next vocab so it can be posted with a delay.
     */
    override fun run() {
        runShowNextVocab(form)
    }
}
