/*
 * Drives two screens through Robolectric after Screens.prepareDevice has copied the seed database
 * and loaded the fonts before each test. The quiz test starts FillBlankQuizForm with library_id
 * and title extras and answers by matching button text. It reads progress back through UserPrefs,
 * so it relies on the score and the saved question index lasting across a fresh start of the same
 * screen. The sentences test records media players first, so that the sound a tapped row plays can
 * be checked, and then filters the list through the search field.
 */
package com.ixtebex.germanforkid

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.vocab.UserPrefs
import com.ixtebex.germanforkid.funnyui.FillBlankQuizForm
import com.ixtebex.germanforkid.funnyui.SentencesForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import com.ixtebex.germanforkid.R.id as Ids

/** The country quiz and the sentence list, which no screen starts yet. */
@RunWith(RobolectricTestRunner::class)
class QuizAndSentencesTest {
    @Before
    fun device() = Screens.prepareDevice()

    @Test
    fun theCountryQuizFillsTheBlankAndKeepsItsPlace() {
        // The quiz loads its questions for library 4 only.
        var quiz = Screens.start(FillBlankQuizForm::class.java, "library_id" to 4, "title" to "Länder")
        // The four answer buttons. button() picks the one whose text matches, and single fails if
        // no button, or more than one, shows that text.
        val answers = listOf(Ids.btnAnswer1, Ids.btnAnswer2, Ids.btnAnswer3, Ids.btnAnswer4)
        fun question() = quiz.findViewById<TextView>(Ids.txtQuestion).text.toString()
        fun button(text: String) = answers.map { quiz.findViewById<Button>(it) }.single { it.text == text }
        assertEquals("Berlin ist die Hauptstadt von ...", question())
        // A wrong answer leaves the score at 0. The next tap, on the right answer, completes the
        // sentence and scores 1.
        button("Spanien").tap()
        assertEquals(0, UserPrefs.getScore(quiz))
        button("Deutschland").tap()
        assertEquals("Berlin ist die Hauptstadt von Deutschland", question())
        assertEquals(1, UserPrefs.getScore(quiz))
        // Runs the quiz's posts that fall within 2.5 s before Next is tapped. After Next,
        // getCountryQuiz holds 1, the index of the next question.
        Screens.idle(2500)
        quiz.findViewById<View>(Ids.btnNext).tap()
        assertEquals(1, UserPrefs.getCountryQuiz(quiz))

        // Opened again, it goes on at the second question, and on to the last one.
        quiz = Screens.start(FillBlankQuizForm::class.java, "library_id" to 4, "title" to "Länder")
        // Three more right answers bring the score to 1 + 3 = 4 and move the saved index past the
        // last question, which shows the closing text.
        for ((question, answer) in listOf("Paris" to "Frankreich", "Wien" to "Österreich", "Rom" to "Italien")) {
            assertEquals("$question ist die Hauptstadt von ...", question())
            button(answer).tap()
            Screens.idle(2500)
            quiz.findViewById<View>(Ids.btnNext).tap()
        }
        assertEquals("GOOD JOB!\nYou've completed all quizzes.", question())
        assertEquals(4, UserPrefs.getScore(quiz))

        // Reset asks first in an AlertDialog. Only after its positive button and an idle loop does
        // the quiz show the first question again, with its buttons visible and the index back at
        // 0.
        quiz.findViewById<View>(Ids.btnReset).tap()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).tap()
        Screens.idle()
        assertEquals("Berlin ist die Hauptstadt von ...", question())
        assertEquals(View.VISIBLE, button("Deutschland").visibility)
        assertEquals(0, UserPrefs.getCountryQuiz(quiz))
    }

    @Test
    fun sentencesAreListedSearchedAndSpoken() {
        // Must run before the row is tapped, so that the player the tap makes is kept.
        Screens.recordPlayers()
        val screen = Screens.start(SentencesForm::class.java)
        val list = screen.findViewById<ListView>(Ids.lstList)
        // Six sentences in all. texts() reads only visible views, so both the German and the
        // English of a sentence show on screen.
        assertEquals(6, list.count)
        assertTrue(Screens.texts(screen).containsAll(listOf("Wie heißt du?", "What is your name?")))
        // Only the row's relContent view is tapped. Its sound is matched by its offset in the
        // package.
        list.getChildAt(0).findViewById<View>(Ids.relContent).tap()
        assertTrue(Screens.playing("audio/wie_heisst_du.mp3"))

        val search = screen.findViewById<EditText>(Ids.txtSearch)
        // The list is looked up again after each change, so the count reads what it shows now:
        // upper-case DOG leaves one row, and zebra leaves none.
        search.setText("DOG")
        assertEquals(1, screen.findViewById<ListView>(Ids.lstList).count)
        search.setText("zebra")
        assertEquals(0, screen.findViewById<ListView>(Ids.lstList).count)
        // Clear empties the search, and all six rows come back.
        screen.findViewById<View>(Ids.btnClear).tap()
        assertEquals(6, screen.findViewById<ListView>(Ids.lstList).count)
    }
}
