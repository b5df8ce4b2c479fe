/*
 * Walks one vocabulary lesson from the course map through every game in the chain. The chain at
 * level 2 runs picture pick, medium game, word game, shuffled word, match game, picture memory,
 * match the halves and puzzle. At level 1 it runs medium game, match game, picture memory and
 * puzzle. Each play function follows the intent handed in, finishes its game with correct answers,
 * and returns the next screen's intent after checking its class. Calls therefore nest innermost
 * first. All games use the six Colors words in words, in their fixed order. The stored course
 * counters, score and gifts are checked at the end of each chain.
 */
package com.ixtebex.germanforkid

import android.app.Activity
import android.content.Intent
import android.content.ClipData
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import app.vocab.UserPrefs
import app.vocab.WordEntry
import com.ixtebex.germanforkid.funnyui.CongratCompletionForm
import com.ixtebex.germanforkid.funnyui.MatchGameNewForm
import com.ixtebex.germanforkid.funnyui.MatchTheHalvesForm
import com.ixtebex.germanforkid.funnyui.PictureMemoryForm
import com.ixtebex.germanforkid.funnyui.PuzzleGameForm
import com.ixtebex.germanforkid.funnyui.ShuffledWordForm
import com.ixtebex.germanforkid.funnyui.WordGameNewForm
import com.ixtebex.germanforkid.funnyui.GameMediumForm
import com.ixtebex.germanforkid.funnyui.GetStickersForm
import com.ixtebex.germanforkid.funnyui.PicturePickForm
import com.ixtebex.germanforkid.funnyui.ReviewWordsForm
import com.ixtebex.germanforkid.funnyui.VocabMapForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The vocabulary course: a lesson from the map, its words, then the chain of games to the end. */
@RunWith(RobolectricTestRunner::class)
class VocabCourseTest {
    @Before
    fun device() = Screens.prepareDevice()

    private fun Activity.view(id: Int): View = findViewById(id)

    /**
     * Asserts that this activity's latest started intent targets the given class, and returns it
     * for the next game in the chain.
     */
    private fun Activity.next(screen: Class<*>): Intent {
        val intent = Screens.next(this)!!
        assertEquals(screen.name, intent.component!!.className)
        return intent
    }

    /** Opens lesson 1 on the map of the level, after trying locked lesson 2, and reads its words. */
    private fun openLesson(level: Int): Intent {
        val map = Screens.start(VocabMapForm::class.java, "level" to level)
        assertTrue(Screens.texts(map).containsAll(listOf("die Farben (1)", "die Tiere (1)", "die Früchte (1)")))
        val row = map.findViewById<ListView>(R.id.lstList).getChildAt(0)
        row.findViewById<View>(R.id.txtRight).tap()
        Screens.idle()
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.endsWith("'die Farben (1)'.") })
        ShadowDialog.getLatestDialog().dismiss()
        row.findViewById<View>(R.id.txtLeft).tap()
        Screens.idle(3000)
        val review = Screens.follow(map.next(ReviewWordsForm::class.java))
        // Spell says the first word letter by letter from its tiles, Spell staying off meanwhile.
        Screens.idle(1000)
        val tiles = review.findViewById<ViewGroup>(R.id.wordRowOne)
        // The first word, "rot", is shown as one tile per letter.
        assertEquals(listOf("R", "O", "T"), (0 until tiles.childCount).map { (tiles.getChildAt(it) as TextView).text.toString() })
        review.click(R.id.btnSpell, 200)
        // Spell is disabled while the letters are spoken and is enabled again after 2 s.
        assertFalse(review.view(R.id.btnSpell).isEnabled)
        Screens.idle(2000)
        assertTrue(review.view(R.id.btnSpell).isEnabled)
        val seen = ArrayList<String>()
        // Six words are read but Next is tapped only five times, so the last word is read without
        // moving past it.
        repeat(6) {
            Screens.idle(1000)
            seen.add(review.text(R.id.textWord))
            if (it < 5) review.click(R.id.btnNext, 0)
        }
        // The review must show the words in the same order as words.
        assertEquals(words, seen)
        review.click(R.id.btnReady, 2500)
        // Level 1 goes straight to the medium game, while level 2 first plays picture pick.
        return review.next(if (level == 1) GameMediumForm::class.java else PicturePickForm::class.java)
    }

    /** Picks the picture of the word asked, each time, the first time once wrong. */
    private fun playPicturePick(intent: Intent): Intent {
        val game = Screens.follow(intent)
        val options = listOf(R.id.btnOption1, R.id.btnOption2, R.id.btnOption3, R.id.btnOption4, R.id.btnOption5,
            R.id.btnOption6, R.id.btnOption7, R.id.btnOption8, R.id.btnOption9)
        repeat(6) {
            Screens.idle(1600)
            val asked = game.text(R.id.txtQuestion).lowercase()
            // Only in the first round is a wrong option tapped, whose tag is not the asked word in
            // lower case, before the right one.
            if (it == 0) game.click(options.first { game.view(it).tag != asked }, 1000)
            game.click(options.first { game.view(it).tag == asked }, 1500)
            // The feedback must still read CORRECT after an earlier wrong pick in the same round.
            assertEquals("CORRECT", game.text(R.id.txtFeedback))
            game.click(R.id.btnNext, 1000)
        }
        Screens.idle(4500)
        game.click(R.id.btnCourseNext, 0)
        return game.next(GameMediumForm::class.java)
    }

    private val words = listOf("rot", "blau", "grün", "gelb", "schwarz", "rosa")

    /** Picks the picture of the word it says, round by round. */
    private fun playGameMedium(intent: Intent): Intent {
        val game = Screens.follow(intent)
        val level = intent.getIntExtra("level", 0)
        val choices = listOf(R.id.imgPic1, R.id.imgPic2, R.id.imgPic3, R.id.imgPic4)
        repeat(6) {
            Screens.idle(3000)
            // The right picture is the one whose tag is "1".
            game.click(choices.first { game.view(it).tag == "1" }, 0)
            // The game hides the pictures from a thread of its own, 1.5 s later.
            Screens.until { game.view(R.id.imgPic1).visibility != View.VISIBLE }
        }
        Screens.idle(6000)
        game.click(R.id.btnCourseNext, 0)
        // The branch follows the level carried by the intent, so level 1 goes on to the match
        // game.
        return game.next(if (level == 1) MatchGameNewForm::class.java else WordGameNewForm::class.java)
    }

    /** Spells each word of the lesson, in order, from its letter buttons. */
    private fun playWordGame(intent: Intent): Intent {
        val game = Screens.follow(intent)
        for (word in words) {
            Screens.idle(2500)
            val letters = game.findViewById<ViewGroup>(R.id.buttonsContainer)
            // Each letter takes the first enabled button with that text. The enabled check keeps a
            // button that was already used from being picked again. For "grün" this includes "Ü".
            for (c in word.uppercase()) {
                (0 until letters.childCount).map { letters.getChildAt(it) as Button }
                    .first { it.isEnabled && it.text == c.toString() }.tap()
            }
            assertEquals(word.uppercase(), game.text(R.id.textAnswer))
            game.click(R.id.btnNext, 0)
        }
        return game.next(ShuffledWordForm::class.java)
    }

    /** Puts the shuffled letters of each word back in order, two at a time. */
    private fun playShuffledWord(intent: Intent): Intent {
        val game = Screens.follow(intent)
        // Three rounds cover the six words.
        repeat(3) {
            val row = game.findViewById<ViewGroup>(R.id.row1_view)
            val tiles = (0 until row.childCount).map { row.getChildAt(it) as TextView }
            // The word is found by comparing sorted letters with the tiles' letters, which works
            // because no two lesson words share the same letters.
            val word = words.first { w -> w.uppercase().toList().sorted() == tiles.flatMap { it.text.toList() }.sorted() }.uppercase()
            // Selection sort by taps: tile i, then the first later tile with the needed letter.
            // The test expects each pair of taps to swap the two tiles, so O T R becomes R T O and
            // then R O T.
            for (i in word.indices) {
                if (tiles[i].text == word[i].toString()) continue
                tiles[i].tap()
                tiles.drop(i + 1).first { it.text == word[i].toString() }.tap()
            }
            Screens.idle(1000)
            game.click(R.id.btnNext, 500)
        }
        Screens.idle(4500)
        game.click(R.id.btnCourseNext, 0)
        return game.next(MatchGameNewForm::class.java)
    }

    private fun clickCard(grid: GridView, position: Int) {
        grid.tapItem(position)
    }

    /** Turns up pairs of cards until the six pairs are found, once a wrong pair. */
    private fun playMatchGame(intent: Intent): Intent {
        val game = Screens.follow(intent)
        val grid = game.findViewById<GridView>(R.id.gridView)
        val cards = (0 until grid.adapter.count).map { (grid.adapter.getItem(it) as WordEntry).word }
        clickCard(grid, 0)
        // The first card and the first card with a different word form a wrong pair.
        clickCard(grid, cards.indexOfFirst { it != cards[0] })
        assertEquals("WRONG", game.text(R.id.txtInfo))
        // Each word appears on exactly two cards, so its first and last index are a pair. The word
        // from the wrong try is matched here too.
        for (word in cards.distinct()) {
            clickCard(grid, cards.indexOf(word))
            clickCard(grid, cards.lastIndexOf(word))
            Screens.idle(100)
        }
        Screens.idle(4000)
        game.click(R.id.btnNext, 0)
        Screens.idle(4500)
        game.click(R.id.btnCourseNext, 0)
        return game.next(PictureMemoryForm::class.java)
    }

    /** The memory game: the same pairs, with pictures. */
    private fun playPictureMemory(intent: Intent): Intent {
        val game = Screens.follow(intent)
        val grid = game.findViewById<GridView>(R.id.gameArea)
        // The pair key here is each card's level, not its word.
        val cards = (0 until grid.adapter.count).map { (grid.adapter.getItem(it) as WordEntry).level }
        for (word in cards.distinct()) {
            clickCard(grid, cards.indexOf(word))
            clickCard(grid, cards.lastIndexOf(word))
            Screens.idle(100)
        }
        Screens.idle(4500)
        game.click(R.id.next_button, 1000)
        Screens.idle(4500)
        game.click(R.id.course_next_button, 0)
        // Level 1 goes from memory to the puzzle, while other levels first play match the halves.
        return game.next(if (intent.getIntExtra("level", 0) == 1) PuzzleGameForm::class.java else MatchTheHalvesForm::class.java)
    }

    /** Joins each word's first half to its second half. */
    private fun playMatchTheHalves(intent: Intent): Intent {
        val game = Screens.follow(intent)
        val lefts = listOf(R.id.L1, R.id.M1, R.id.N1, R.id.O1, R.id.P1)
        val rights = listOf(R.id.R1, R.id.S1, R.id.T1, R.id.U1, R.id.V1)
        for (left in lefts) {
            val word = (game.view(left).tag as WordEntry).level
            game.click(left, 0)
            // The right half is the visible tile whose text is the word from index length/2 on.
            // For example, "schwarz" (7 letters) gives "warz" and "rot" gives "ot".
            game.click(rights.first { game.view(it).visibility == View.VISIBLE && game.text(it) == word.substring(word.length / 2) }, 700)
            assertEquals("CORRECT!", game.text(R.id.h8))
            game.click(R.id.C, 700)
        }
        game.click(R.id.Q1, 0)
        Screens.idle(4500)
        game.click(R.id.M, 0)
        return game.next(PuzzleGameForm::class.java)
    }

    /** Puts the four parts of a picture back in their places. */
    private fun playPuzzle(intent: Intent): Activity {
        val game = Screens.follow(intent)
        val parts = game.findViewById<ViewGroup>(R.id.images_container)
        val slots = listOf(R.id.btnPic1, R.id.btnPic2, R.id.btnPic3, R.id.btnPic4)
        for (part in (0 until parts.childCount).map { parts.getChildAt(it) }) {
            // Each part's tag is the index of the slot it belongs to.
            val index = part.tag as Int
            part.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0f, 0f, 0))
            // A move touch on the part, then a drop on its slot whose ClipData carries the same
            // index as text.
            game.view(slots[index]).dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DROP, 0f, 0f, 0f, 0f, 0, part, null,
                ClipData.newPlainText("index", index.toString()), null, null, true))
        }
        game.click(R.id.btn_continue, 4500)
        // The puzzle screen is returned rather than an intent, so each test taps its own closing
        // button.
        return game
    }

    @Test
    fun lessonAtLevelTwo() {
        val score = UserPrefs.getScore(Screens.app)
        // The calls run innermost first, starting with openLesson(2) and ending with the puzzle.
        val puzzle = playPuzzle(playMatchTheHalves(playPictureMemory(playMatchGame(playShuffledWord(playWordGame(playGameMedium(playPicturePick(openLesson(2)))))))))
        // After the lesson, the course counter reads 1 and the scene counter is back at 0.
        assertEquals(1, UserPrefs.getVocabCourse(Screens.app))
        assertEquals(0, UserPrefs.getVocabCourseScene(Screens.app))
        // The word game's saved place is back at the first word, for the next lesson.
        assertEquals(0, UserPrefs.getWordGame(Screens.app))
        assertEquals(1, UserPrefs.getGifts(Screens.app))
        // The score must rise by more than the 180 that the congratulation screen shows.
        assertTrue(UserPrefs.getScore(Screens.app) > score + 180)
        puzzle.click(R.id.btn_course_next, 0)
        val congrat = Screens.follow(puzzle.next(CongratCompletionForm::class.java))
        assertTrue(Screens.texts(congrat).containsAll(listOf("+180", "die Farben (1)")))
    }

    @Test
    fun preschoolLessonEndsWithASticker() {
        // The level 1 chain skips picture pick, word game, shuffled word and match the halves.
        val puzzle = playPuzzle(playPictureMemory(playMatchGame(playGameMedium(openLesson(1)))))
        // A preschool lesson advances its own counter and leaves the level 2 course at 0.
        assertEquals(1, UserPrefs.getVocabCoursePre(Screens.app))
        assertEquals(0, UserPrefs.getVocabCourse(Screens.app))
        puzzle.click(R.id.card_get_sticker, 0)
        assertEquals(GetStickersForm::class.java.name, Screens.next(puzzle)!!.component!!.className)
        // The map now opens lesson 2 of the preschool course.
        val map = Screens.start(VocabMapForm::class.java, "level" to 1)
        // The entry that refused in openLesson now opens, and it must carry course_id 2.
        map.findViewById<ListView>(R.id.lstList).getChildAt(0).findViewById<View>(R.id.txtRight).tap()
        Screens.idle(3000)
        assertEquals(2, map.next(ReviewWordsForm::class.java).getIntExtra("course_id", 0))
    }
}
