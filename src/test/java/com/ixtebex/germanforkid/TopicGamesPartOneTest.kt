/*
 * Plays each topic game that TopicActionsForm opens, right to its end. For each game it checks the
 * score in UserPrefs, the words the game saves in Celebrations' cache under its game code, and the
 * menu's progress bar for that game. open starts the menu with a Topic extra, taps an entry and
 * starts the activity the menu asked for. The menu's controller is kept so that bar can pause and
 * resume it. Carry-over is reset before each test so that scoreAfter can predict the bonus points.
 */
package com.ixtebex.germanforkid

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.speech.RecognizerIntent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import app.vocab.Celebrations
import app.vocab.UserPrefs
import com.ixtebex.germanforkid.funnyui.GameHardForm
import com.ixtebex.germanforkid.funnyui.GameMediumForm
import com.ixtebex.germanforkid.funnyui.TopicActionsForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/**
 * The topic games of part one, each opened from the topic menu (TopicActionsForm) as a child
 * opens it, played to its end with right and wrong answers on Animals and Colors.
 */
@RunWith(RobolectricTestRunner::class)
class TopicGamesPartOneTest {
    private val app get() = Screens.app
    private lateinit var menu: ActivityController<TopicActionsForm>
    /**
     * Read again on every access. In these tests, level is the text a game shows for a word, word
     * is the key it saves as passed, and phonetic is the other text that the quizzes match.
     */
    private val animals get() = Celebrations.getTopicWords(app, "Animals")
    private val colors get() = Celebrations.getTopicWords(app, "Colors")

    @Before
    fun device() {
        Screens.prepareDevice()
        // With no carry-over at the start, scoreAfter is exact from the first answer. For example,
        // 2 points add no bonus until ten points have built up.
        Celebrations.setCarryOver(0)
    }

    /** The topic menu of [topic], and the game that its [entry] starts. */
    private fun open(topic: String, entry: Int): Activity {
        // Kept in the field so that bar() can later pause and resume this same menu.
        menu = Robolectric.buildActivity(TopicActionsForm::class.java, Intent(app, TopicActionsForm::class.java).putExtra("Topic", topic)).setup()
        Screens.idle()
        menu.get().findViewById<View>(entry).tap()
        return startNext(menu.get())
    }

    /** Starts the screen that [from] started last, with its extras. */
    private fun startNext(from: Activity): Activity {
        val intent = Screens.next(from)!!
        // Robolectric only records the intent that the menu sends. This builds and sets up the
        // activity that intent names.
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
        Screens.idle()
        return screen
    }

    /** The menu's bar for a game once the menu shows again (onResume reads ProgressDatabase). */
    private fun bar(id: Int): Int {
        // Pausing and then resuming makes the menu read ProgressDatabase again, so the bar shows
        // games played since the menu opened.
        menu.pause().resume()
        return menu.get().findViewById<ProgressBar>(id).progress
    }

    /**
     * game is the code a test passes, such as 5 for the easy listening game.
     */
    private fun passed(topic: String, game: String) = Celebrations.getCache()!!.getWords(topic, game).toSet()

    private fun score() = UserPrefs.getScore(app)

    /** The score after a right answer worth [points]: every ten points carried over give one more. */
    private fun scoreAfter(points: Int) = score() + points + (Celebrations.getCarryOver() + points) / 10

    private fun dialogTexts() = Screens.texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /** The banner stand-in loads nothing, and the screen hides the banner. */
    private fun assertBannerGone(screen: Activity, container: Int = R.id.adContainer) =
        assertEquals(View.GONE, screen.findViewById<ViewGroup>(container).getChildAt(0).visibility)

    /** Lets the games' sleeping threads run out in real time while the main looper moves on. */
    private fun waitUntil(done: () -> Boolean) = check(Screens.until(20_000, done)) { "the game did not go on" }

    /**
     * One listening game: a wrong picture, then [right] right ones, each worth [points]; the other
     * questions run out of time. Returns the German words that the right answers showed. Where
     * the game has a check mark, only a right answer shows it.
     */
    private fun playListening(game: Activity, pictures: List<Int>, info: Int, right: Int, points: Int, check: Int = 0): Set<String> {
        // Each picture is tagged 0 if wrong and 1 if right, so the test can answer without knowing
        // the word.
        val buttons = pictures.map { game.findViewById<View>(it) }
        val shown = HashSet<String>()
        // The dialog that shows before play. The end dialog is told apart from it by identity.
        val dialog = ShadowDialog.getLatestDialog()
        repeat(right) {
            waitUntil { buttons[0].visibility == View.VISIBLE }
            val guide = game.findViewById<View>(info)
            // The guide's bottom, its top on screen plus its height, must lie within the window.
            // For example, 1700 + 100 fits in a window 1920 high.
            assertTrue("the guide shows whole", guide.onScreen()[1] + guide.height <= game.window.decorView.height)
            val before = score()
            buttons.first { it.tag == "0" }.tap()
            assertEquals(before, score())
            if (check != 0) assertFalse(game.findViewById<View>(check).isShown)
            val after = scoreAfter(points)
            buttons.first { it.tag == "1" }.tap()
            assertEquals(after, score())
            // A second tap on the right picture during the pause must add nothing.
            buttons.first { it.tag == "1" }.tap()
            assertEquals("a second tap in the pause earns nothing", after, score())
            if (check != 0) assertTrue(game.findViewById<View>(check).isShown)
            shown.add(game.findViewById<TextView>(info).text.toString())
            // Waits until the pictures hide between questions, so the next round sees a new
            // question.
            waitUntil { buttons[0].visibility != View.VISIBLE }
        }
        waitUntil { buttons[0].visibility == View.VISIBLE }
        // The other questions run out of time, until the game's end dialog shows.
        repeat(12) { if (ShadowDialog.getLatestDialog() === dialog) Screens.idle(121_000) }
        assertBannerGone(game)
        return shown
    }

    @Test
    fun listeningGamesGoFromEasyToMediumToHard() {
        val easy = open("Animals", R.id.menuGameEasy)
        // Two right answers in the easy game, at 2 points each.
        val heard = playListening(easy, listOf(R.id.btnPic1, R.id.btnPic2, R.id.btnPic3), R.id.infoText, 2, 2)
        // The texts shown must be the level texts of the animal words saved under code 5.
        assertEquals(heard, animals.filter { it.word in passed("animals", "5") }.map { it.level }.toSet())
        assertTrue(dialogTexts().contains("You've finished this test.\nWould you like to test the next level?"))
        // The next-level button finishes the easy game and asks for the medium one, which
        // startNext opens.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogNextButton).tap()
        assertTrue(easy.isFinishing)

        val medium = startNext(easy)
        assertTrue(medium is GameMediumForm)
        playListening(medium, listOf(R.id.imgPic1, R.id.imgPic2, R.id.imgPic3, R.id.imgPic4), R.id.txtInfo, 1, 3, R.id.imgCorrect)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogNextButton).tap()

        val hard = startNext(medium)
        assertTrue(hard is GameHardForm)
        playListening(hard, listOf(R.id.imgPic1, R.id.imgPic2, R.id.imgPic3, R.id.imgPic4, R.id.imgPic5, R.id.imgPic6), R.id.txtInfo, 1, 4)
        assertTrue(dialogTexts().contains("You've finished the max level."))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDialogOk).tap()
        assertTrue(hard.isFinishing)

        // 2 x 2 + 3 + 4 points, and one more for the ten carried over.
        assertEquals(12, score())
        // Each bar counts the words saved for its game: 2, 1 and 1, one per right answer. The
        // Colors topic has none saved under code 5.
        assertEquals(listOf(2, 1, 1), listOf(R.id.progressGameEasy, R.id.progressGameMedium, R.id.progressGameHard).map { bar(it) })
        assertEquals(0, passed("colors", "5").size)
    }

    @Test
    fun picturePickAsksEveryWordOfTheTopic() {
        val pick = open("Colors", R.id.menuPicturePick)
        // Each option's tag is its word in lower case, so the right option is found from the
        // question text.
        val question = pick.findViewById<TextView>(R.id.txtQuestion)
        val options = listOf(R.id.btnOption1, R.id.btnOption2, R.id.btnOption3, R.id.btnOption4, R.id.btnOption5,
            R.id.btnOption6, R.id.btnOption7, R.id.btnOption8, R.id.btnOption9).map { pick.findViewById<View>(it) }
        val asked = HashSet<String>()
        repeat(colors.size) {
            asked.add(question.text.toString())
            val right = options.first { it.tag == question.text.toString().lowercase() }
            // A wrong option is tapped on the first question only, and it leaves the score at 0.
            if (asked.size == 1) {
                options.first { it !== right }.tap()
                assertEquals(0, score())
            }
            right.tap()
            Screens.idle(1000)
            assertEquals("CORRECT", pick.findViewById<TextView>(R.id.txtFeedback).text)
            // Once every word of the topic is known, the hint says so.
            assertEquals(asked.size == colors.size, pick.findViewById<View>(R.id.txtHint).isShown)
            repeat(2) { pick.findViewById<View>(R.id.btnNext).tap() } // a second tap skips no question
            Screens.idle(1000)
        }
        assertEquals(colors.map { it.level }.toSet(), asked)
        // 2 points for each word, plus a carry-over bonus of 2, which holds for this topic's word
        // count.
        assertEquals(2 * colors.size + 2, score())
        assertBannerGone(pick)
        // At the end an alert asks whether to play again. Its negative button finishes the game.
        val again = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Do you want to play again?", shadowOf(again).message)
        again.getButton(AlertDialog.BUTTON_NEGATIVE).tap()
        Screens.idle()
        assertTrue(pick.isFinishing)
        assertEquals(colors.size, bar(R.id.progressPicturePick))
    }

    @Test
    fun speakChecksWhatTheRecogniserHeard() {
        // The permission must be granted before the mic button starts the recogniser.
        shadowOf(app as android.app.Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val speak = open("Animals", R.id.menuSpeak)
        val info = speak.findViewById<TextView>(R.id.textInfo)
        // say taps the mic and checks that the request asks for German speech (de-DE). It then
        // returns a single result string, as the recogniser would.
        fun say(spoken: String) {
            speak.findViewById<View>(R.id.btnMic).tap()
            val ask = shadowOf(speak).nextStartedActivityForResult
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.intent.action)
            assertEquals("de-DE", ask.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
            shadowOf(speak).receiveResult(ask.intent, Activity.RESULT_OK,
                Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(spoken)))
        }
        val first = speak.findViewById<TextView>(R.id.textWord).text.toString()
        say("pumpkin")
        assertEquals("WRONG!\nTRY AGAIN", info.text)
        assertEquals(0, score())
        // The word in upper case with a trailing ! still counts as right, and a right answer is
        // worth 6 points.
        say(first.uppercase() + "!")
        assertEquals("AWESOME!\nYour pronunciation is correct.", info.text)
        assertEquals(6, score())
        speak.findViewById<View>(R.id.btnNext).tap()
        val second = speak.findViewById<TextView>(R.id.textWord).text.toString()
        say(second)
        // Only the two right answers are saved under code 14. The wrong word, pumpkin, saves
        // nothing.
        assertEquals(setOf(first, second), passed("animals", "14"))
        assertBannerGone(speak)
        speak.findViewById<View>(R.id.btnClose).tap()
        assertTrue(speak.isFinishing)
        assertEquals(2, bar(R.id.progressSpeak))
    }

    @Test
    fun dictationSpellsEveryWordWithTheLetterButtons() {
        val dictation = open("Colors", R.id.menuDictation)
        val letters = dictation.findViewById<ViewGroup>(R.id.buttonsContainer)
        val answer = dictation.findViewById<TextView>(R.id.textAnswer)
        val reward = dictation.findViewById<View>(R.id.relReward)
        // Only the enabled letter buttons: a letter in use is disabled until it is taken back.
        fun buttons() = (0 until letters.childCount).map { letters.getChildAt(it) as Button }.filter { it.isEnabled }
        // For each character, taps an enabled button showing its upper-case letter. It returns
        // false at the first letter it cannot find.
        fun type(text: String) = text.all { c -> buttons().firstOrNull { it.text == c.uppercaseChar().toString() }?.tap() != null }
        repeat(colors.size) {
            // The help shows after 3 s; it gives the last letter, and a tap writes it.
            Screens.idle(3000)
            dictation.findViewById<View>(R.id.btnHelp).tap()
            // The last-letter button's text holds that letter at index 1.
            val last = dictation.findViewById<TextView>(R.id.btnLastLetter).text[1]
            // The candidates are the colour words not yet passed whose shown text ends in that
            // letter. More than one may match, so each is tried in turn.
            val open = colors.filter { it.word !in passed("colors", "15") && it.level.last().uppercaseChar() == last }
            for (word in open) {
                // Types the text without its last letter, then lets the last-letter button add
                // that letter.
                if (type(word.level.dropLast(1))) dictation.findViewById<View>(R.id.btnLastLetter).tap()
                if (reward.visibility == View.VISIBLE) break
                // Not this word: the child takes the letters back.
                while (answer.text.isNotEmpty()) dictation.findViewById<View>(R.id.btnClearAnswer).tap()
                assertTrue(buttons().size == letters.childCount)
            }
            assertEquals(View.VISIBLE, reward.visibility)
            dictation.findViewById<View>(R.id.btnNext).tap()
        }
        assertEquals(colors.map { it.word }.toSet(), passed("colors", "15"))
        // 5 points for each word, plus a carry-over bonus of 5 at this topic's word count.
        assertEquals(5 * colors.size + 5, score())
        assertBannerGone(dictation)
        assertEquals(colors.size, bar(R.id.progressDictation))
    }

    @Test
    fun vocabQuizAsksTheGermanWordForEachPicture() {
        val quiz = open("Animals", R.id.menuVocabQuiz)
        val answers = listOf(R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4).map { quiz.findViewById<Button>(it) }
        val prompt = quiz.findViewById<TextView>(R.id.promptText)
        // The prompt shows a word's phonetic text. The right answer is that word's level text, and
        // every button shows some animal's level text.
        repeat(animals.size) { i ->
            Screens.idle(2000)
            val word = animals.first { it.phonetic == prompt.text.toString() }
            assertTrue(answers.all { a -> animals.any { it.level == a.text.toString() } })
            if (i == 0) {
                answers.first { it.text != word.level }.tap()
                assertEquals(0, score())
            }
            answers.first { it.text == word.level }.tap()
            assertEquals("CORRECT", quiz.findViewById<TextView>(R.id.feedbackText).text)
            // Next and Try again both go on, once: the other button tapped after it skips no word.
            listOf(R.id.nextButton, R.id.retryButton).let { if (i % 2 == 0) it else it.reversed() }.forEach { quiz.findViewById<View>(it).tap() }
            Screens.idle(1000)
        }
        assertEquals(animals.map { it.word }.toSet(), passed("animals", "10"))
        assertTrue(dialogTexts().contains("You've finished all quizzes."))
        assertBannerGone(quiz)
        assertEquals(animals.size, bar(R.id.progressVocabQuiz))
    }

    @Test
    fun wordTranslationQuizAsksTheTranslationOfEachGermanWord() {
        val quiz = open("Colors", R.id.menuWordTranslation)
        val answers = listOf(R.id.answer_button1, R.id.answer_button2, R.id.answer_button3, R.id.answer_button4).map { quiz.findViewById<Button>(it) }
        repeat(colors.size) { i ->
            Screens.idle(2000)
            // Here the shown word is the level text and the answers are phonetic texts, the
            // reverse of the vocab quiz.
            val word = colors.first { it.level == quiz.findViewById<TextView>(R.id.WordValue).text.toString() }
            if (i == 0) {
                answers.first { it.text != word.phonetic }.tap()
                assertEquals(0, score())
            }
            answers.first { it.text == word.phonetic }.tap()
            Screens.idle(1000)
            assertEquals("CORRECT", quiz.findViewById<TextView>(R.id.FeedbackTxt).text)
            // The order of Next and the love button alternates from word to word, so each one is
            // checked going first.
            listOf(R.id.btn_next, R.id.love_button).let { if (i % 2 == 0) it else it.reversed() }.forEach { quiz.findViewById<View>(it).tap() }
            Screens.idle(1000)
        }
        assertEquals(2 * colors.size + 2, score())
        assertTrue(dialogTexts().contains("You've finished all quizzes."))
        assertBannerGone(quiz, R.id.banner_container)
        // It keeps its words under the word quiz's code, as the first commit has it.
        assertEquals(colors.size, bar(R.id.progressVocabQuiz))
    }

    @Test
    fun oddOneOutHidesOneWordOfAnotherTopic() {
        val odd = open("Animals", R.id.menuOddOneOut)
        val answers = listOf(R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnAnswer4, R.id.btnAnswer5).map { odd.findViewById<Button>(it) }
        val topicWords = animals.map { it.level }
        // One wrong pick, then two right ones. The right answer is the only button whose text is
        // not an animal's level text.
        for (pickRight in listOf(false, true, true)) {
            val outsiders = answers.filter { it.text.toString() !in topicWords }
            assertEquals(1, outsiders.size)
            val after = if (pickRight) scoreAfter(3) else score()
            (if (pickRight) outsiders[0] else answers.first { it !in outsiders }).tap()
            assertEquals(after, score())
            // After any pick every answer is disabled, until Next is tapped.
            assertTrue(answers.none { it.isEnabled })
            odd.findViewById<View>(R.id.btnNext).tap()
        }
        assertBannerGone(odd)
        odd.findViewById<View>(R.id.btnClose).tap()
        assertTrue(odd.isFinishing)
    }

    @Test
    fun hangmanSavesTheMonkeyWithEveryWord() {
        val hangman = open("Colors", R.id.menuHangman)
        val letters = hangman.findViewById<ViewGroup>(R.id.letterLayout)
        val masked = hangman.findViewById<TextView>(R.id.maskedWordText)
        val next = hangman.findViewById<View>(R.id.continueButton)
        fun press(letter: Char) = (0 until letters.childCount).map { letters.getChildAt(it) as Button }
            .first { it.text == letter.toString() }.tap()
        fun buttonLetters() = (0 until letters.childCount).map { (letters.getChildAt(it) as Button).text[0] }
        var rounds = 0
        // Goes on until every colour word is saved under code 17. The check ends the loop by
        // failing at round 30.
        while (passed("colors", "17").size < colors.size) {
            check(++rounds < 30)
            // The word info tells the child the word.
            hangman.findViewById<View>(R.id.wordInfoButton).tap()
            // The word info dialog's title is the word, upper-cased to match the letter buttons.
            val word = shadowOf(ShadowDialog.getLatestDialog()).title.map { it.uppercaseChar() }
            ShadowDialog.getLatestDialog().dismiss()
            // The letters on the keyboard that are not in the word. The first round taps up to ten
            // of them.
            val wrong = buttonLetters().filter { it !in word }
            val before = score()
            val after = scoreAfter(5)
            if (rounds == 1) {
                // The first word is lost: ten wrong letters.
                wrong.take(10).forEach { press(it) }
                assertFalse(masked.text.contains(word[0]))
                assertEquals(before, score())
            } else {
                // One wrong letter, then each distinct letter of the word once. The masked text
                // then shows every letter, separated by spaces.
                press(wrong[0])
                word.distinct().forEach { press(it) }
                assertEquals(word.joinToString(" "), masked.text.toString())
                assertEquals(after, score())
            }
            // Continue shows after a won round and after a lost one.
            assertEquals(View.VISIBLE, next.visibility)
            next.tap()
        }
        assertBannerGone(hangman)
        assertEquals(colors.size, bar(R.id.progressHangman))
    }
}
