package com.ixtebex.germanforkid.funnyui

/**
 * Runnable for [ABCScenesForm] that calls [runSetupScene2].
 */
internal class Scene2SetupRunnable(private val form: ABCScenesForm) : Runnable {
    /**
     * This wraps the scene 2 setup so it can be posted with a delay.
     */
    override fun run() {
        runSetupScene2(form)
    }
}
