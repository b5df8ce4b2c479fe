/*
 * Checks the More screen's lesson list: each row's two titles, the progress bar on themed topics,
 * and the screen each row opens. Two SolarSystem words are added to the cache first, so that
 * topic's bar shows progress 2 against a maximum of 12 per topic entry. Rows are built from the
 * adapter and tapped one by one on the same screen.
 */
package com.ixtebex.germanforkid

import android.view.View
import android.widget.ListView
import android.widget.ProgressBar
import app.vocab.Celebrations
import app.vocab.Topic
import app.vocab.UserPrefs
import com.ixtebex.germanforkid.funnyui.CuteLessonsForm
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Home -> More (CuteLessonsForm): the themed lessons and the small games. */
@RunWith(RobolectricTestRunner::class)
class MoreLessonsTest {
    @Before
    fun device() {
        Screens.prepareDevice()
    }

    @Test
    fun lessonsShowTheirProgressAndOpenTheirScreens() {
        val app = Screens.app
        UserPrefs.setLanguage(app, "fr")
        // The two topic words added under "solarsystem" are the progress the SolarSystem row
        // reports.
        for (word in Celebrations.getTopicWords(app, "SolarSystem").take(2)) Celebrations.getCache()!!.addWord(word, "solarsystem", "6")

        val screen = Screens.start(CuteLessonsForm::class.java)
        val list = screen.findViewById<ListView>(R.id.lessonList)
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        // Row 1 is a plain lesson, titled in German and in the chosen French, with no progress
        // bar.
        assertEquals(listOf("Nomen im Plural", "Les noms au pluriel"), Screens.texts(rows[1]))
        assertEquals(View.INVISIBLE, rows[1].findViewById<View>(R.id.itemProgress).visibility)
        assertEquals(listOf(Topic.SolarSystem.germanName, Topic.SolarSystem.frenchAltName), Screens.texts(rows[5]))
        val solar = rows[5].findViewById<ProgressBar>(R.id.itemProgress)
        // The bar's maximum is 12 for each entry of the topic, and its progress is the 2 words
        // added.
        assertEquals(listOf(Celebrations.countTopicEntries(app, "SolarSystem") * 12, 2), listOf(solar.max, solar.progress))

        val opened = rows.indices.map { position ->
            list.tapItem(position)
            val next = Screens.next(screen)!!
            // Each opened screen is written as its class name, followed by ":" and the Topic extra
            // when one is sent.
            next.component!!.shortClassName.substringAfterLast('.') + (next.getStringExtra("Topic")?.let { ":$it" } ?: "")
        }
        assertEquals(
            listOf("MatrixGameForm", "PluralNounsForm", "CompoundWordForm") + listOf(
                "PrepositionsOfPlace", "FairyTales", "SolarSystem", "AncientGreece", "AncientEgypt", "DailyRoutines",
                "Landmarks", "PartsOfHorse", "HealthyBreakfast", "SummerTime"
            ).map { "TopicActionsForm:$it" },
            opened
        )
    }
}
