/*
 * Plays each part-two topic game under Robolectric, for the topics Animals and Fruits. Each test
 * opens its game through open, which goes from the topic menu to the game and checks the intent on
 * the way. It then makes one move that must not score, plays the right moves and checks the
 * points, the result screen and the reset after the next-round button. State outside the class is
 * shared by every round of a test: UserPrefs keeps the score and the Celebrations cache keeps
 * passed words. For that reason, points are always measured as a difference from a snapshot, and
 * leaveOnly seeds the cache so a game asks a chosen word first.
 */
package com.ixtebex.germanforkid

import android.app.Activity
import android.content.ClipData
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import app.vocab.Celebrations
import app.vocab.UserPrefs
import app.vocab.WordEntry
import com.ixtebex.germanforkid.funnyui.MatchGameForm
import com.ixtebex.germanforkid.funnyui.MatchGameNewForm
import com.ixtebex.germanforkid.funnyui.MatchTheHalvesForm
import com.ixtebex.germanforkid.funnyui.PictureMemoryForm
import com.ixtebex.germanforkid.funnyui.PuzzleGameForm
import com.ixtebex.germanforkid.funnyui.ShuffledWordForm
import com.ixtebex.germanforkid.funnyui.TopicActionsForm
import com.ixtebex.germanforkid.funnyui.WordBalloonForm
import com.ixtebex.germanforkid.funnyui.WordGameNewForm
import com.ixtebex.germanforkid.funnyui.WordMatchingForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.DragEventBuilder
import org.robolectric.shadows.ShadowChoreographer

/**
 * The topic games of part two, each opened from the topic menu (TopicActionsForm) of two topics
 * and played to its result: one wrong move, then the right ones, the points, the words passed
 * under the game's code, the result and the next round.
 */
@RunWith(RobolectricTestRunner::class)
class TopicGamesPartTwoTest {
    /**
     * A getter, so each use reads Screens.app again instead of keeping the value from
     * construction.
     */
    private val app get() = Screens.app
    /**
     * Re-read on every access, so a test takes `before` and asserts the difference, which ignores
     * points won by earlier rounds or topics in the same test.
     */
    private val score get() = UserPrefs.getScore(app)

    @Before
    fun device() {
        // Runs before every test method.
        Screens.prepareDevice()
    }

    /** Opens the topic menu, taps [menu] and starts the game it asks for; its ads fail. */
    private fun <T : Activity> open(topic: String, menu: Int, game: Class<T>, vararg extras: Pair<String, Any>): T {
        // Zeroed before each game is opened, so carryOver starts from 0 whatever an earlier round
        // in the same test left there.
        Celebrations.carryOver = 0
        val topicMenu = Screens.start(TopicActionsForm::class.java, "Topic" to topic)
        // The tap should make the topic menu start the game; Screens.next hands back that intent,
        // and the `!!` fails the test when no intent is returned.
        topicMenu.findViewById<View>(menu).tap()
        val intent = Screens.next(topicMenu)!!
        // The intent must name exactly the expected game class and carry the same topic string
        // under "Topic".
        assertEquals(game.name, intent.component!!.className)
        assertEquals(topic, intent.getStringExtra("Topic"))
        // Each extra is compared with equals against the boxed value in the intent, so the type
        // matters too: expecting `"words_count" to 6` fails if the menu put 6L there.
        for ((key, value) in extras) assertEquals(value, intent.extras!!.get(key))
        // The game is built from the menu's own intent, so it receives exactly the extras checked
        // above; setup() drives it through creation up to resumed.
        val screen = Robolectric.buildActivity(game, intent).setup().get()
        // Lets pending work run; then, when the layout has an adContainer, every child of it must
        // be GONE, and a layout without one skips the check.
        Screens.idle()
        (screen.findViewById<ViewGroup?>(R.id.adContainer))?.let { ads ->
            for (i in 0 until ads.childCount) assertEquals(View.GONE, ads.getChildAt(i).visibility)
        }
        return screen
    }

    /**
     * Asked again on each call, so it reflects the topic's current word list rather than a copy.
     */
    private fun words(topic: String) = Celebrations.getTopicWords(app, topic)

    /**
     * Uses the lowercased topic, e.g. "Animals" becomes "animals", the same key leaveOnly stores
     * under; a null cache fails the test at `!!`.
     */
    private fun passed(topic: String, game: String) = Celebrations.getCache()!!.getWords(topic.lowercase(), game)

    /** Marks every word of the topic but [word] as passed in [game], so the game asks [word] first. */
    private fun leaveOnly(topic: String, game: String, word: String): WordEntry {
        // Adds every other word of the topic under [game], e.g. all Animals words but "dog" under
        // "9", so [word] is the only one not yet passed.
        for (w in words(topic)) if (w.word != word) Celebrations.getCache()!!.addWord(w, topic.lowercase(), game)
        // Throws and fails the test if the topic has no entry with that word.
        return words(topic).first { it.word == word }
    }

    /**
     * A snapshot in child order; children added later are not in the list.
     */
    private fun children(group: ViewGroup) = (0 until group.childCount).map { group.getChildAt(it) }

    /**
     * True only for VISIBLE itself, so INVISIBLE and GONE both count as not shown; unlike isShown,
     * the parents' visibility is not consulted.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun clickCard(grid: GridView, position: Int) {
        grid.tapItem(position)
        Screens.idle()
    }

    /** Flips two cards that differ, then every pair whose [key] is the same. */
    private fun playPairs(grid: GridView, key: (WordEntry) -> String, afterWrongMove: () -> Unit) {
        // Read in adapter order, so an index in `cards` is also the grid position that is tapped.
        val cards = (0 until grid.adapter.count).map { grid.adapter.getItem(it) as WordEntry }
        clickCard(grid, 0)
        // Precondition: the grid holds at least two keys. If every card shared card 0's key,
        // indexOfFirst would give -1 and that position would be tapped.
        clickCard(grid, cards.indexOfFirst { key(it) != key(cards[0]) })
        // Runs while the mismatched pair is still the last move, so each game can check its own
        // reaction to it.
        afterWrongMove()
        // 1100 ms pass before any pair is flipped, so the game's handling of the mismatch is over
        // first.
        Screens.idle(1100)
        // For each key in first-seen order, taps the first two positions holding it: keys [a, b,
        // a, b] give taps 0, 2, then 1, 3. Every key must occur at least twice, or pair[1] throws;
        // a third copy is never tapped.
        for (k in cards.map(key).distinct()) {
            val pair = cards.indices.filter { key(cards[it]) == k }
            clickCard(grid, pair[0])
            clickCard(grid, pair[1])
        }
        // Waits 3500 ms after the last pair before the callers read the result screen.
        Screens.idle(3500)
    }

    @Test
    fun wordGameSpellsTheGermanWordFromLetterButtons() {
        // Both topics run in one test, so the score and the cache carry from Animals into Fruits.
        for ((topic, key) in listOf("Animals" to "dog", "Fruits" to "apple")) {
            // Under game code "9", only [key] is left unpassed, so it is the first word asked.
            val word = leaveOnly(topic, "9", key)
            val game = open(topic, R.id.menuWordGame, WordGameNewForm::class.java)
            Screens.idle(3000)
            // Every child of buttonsContainer must be a Button, or the cast fails.
            val letters = children(game.findViewById(R.id.buttonsContainer)).map { it as Button }
            // The letters to press are the uppercased level, one button per character; a level
            // "abc" is pressed as A, B, C.
            val answer = word.level.uppercase()
            // A letter other than the answer's first is tapped, so the attempt is wrong and Next
            // must stay hidden.
            letters.first { it.text.toString() != answer.take(1) }.tap()
            assertTrue(!game.shown(R.id.btnNext))
            game.findViewById<View>(R.id.btnClearAnswer).tap()
            assertEquals("", game.text(R.id.textAnswer))
            val before = score
            // Takes the first enabled button with each letter. This relies on a pressed button
            // becoming disabled, so a repeated letter such as the second P of "APPLE" goes to
            // another button.
            for (c in answer) letters.first { it.isEnabled && it.text.toString() == c.toString() }.tap()
            // A correctly spelled word is worth exactly 5 points.
            assertEquals(5, score - before)
            assertTrue(game.shown(R.id.btnNext))
            assertTrue(key in passed(topic, "9"))
            game.findViewById<View>(R.id.btnNext).tap()
            // After Next and 3000 ms, the answer field is empty again and Next is hidden.
            Screens.idle(3000)
            assertEquals("", game.text(R.id.textAnswer))
            assertTrue(!game.shown(R.id.btnNext))
        }
    }

    @Test
    fun shuffledWordIsRebuiltBySwappingTiles() {
        for ((topic, key, lang) in listOf(Triple("Animals", "cat", "en"), Triple("Fruits", "pear", "de"))) {
            // The language is set before the game opens, because the guide text checked below
            // depends on it.
            UserPrefs.setLanguage(app, lang)
            val word = leaveOnly(topic, "16", key)
            val game = open(topic, R.id.menuShuffledWord, ShuffledWordForm::class.java)
            val guide = if (lang == "de") "Tippe auf 2 Buchstaben, um sie zu tauschen" else "Tap any 2 letters to exchange their places"
            assertEquals(guide, game.text(R.id.guide_text_view))
            // The views are looked up anew on each call; rows 1 to 3 are read in order.
            fun tiles() = listOf(R.id.row1_view, R.id.row2_view, R.id.row3_view).map { children(game.findViewById(it)).map { t -> t as TextView } }
            // Rows are joined with single spaces and the ends trimmed: rows "CAT", "", "" give
            // "CAT  ", which trims to "CAT".
            fun text() = tiles().joinToString(" ") { row -> row.joinToString("") { it.text } }.trim()
            val rows = tiles()
            // Word r of the answer is expected in row r, tile p holding its character p.
            val target = word.level.uppercase().split(" ")
            val before = score
            val row = rows[0]
            // Finds the first pair a < b in row 0 whose tiles differ and whose swap would not give
            // the answer. The character indices line up with text() only because row 0 starts that
            // string and each tile holds one character.
            val (i, j) = row.indices.flatMap { a -> row.indices.map { a to it } }.first { (a, b) ->
                a < b && row[a].text != row[b].text && text().toCharArray().also { it[a] = row[b].text[0]; it[b] = row[a].text[0] }
                    .concatToString() != target.joinToString(" ")
            }
            row[i].tap(); row[j].tap()
            // A swap that leaves the word unsolved earns nothing.
            assertEquals(before, score)
            // Sorts each row in place by swaps: a wrong tile at p is tapped with the first later
            // tile holding the needed letter. For "TAC" aiming at "CAT", p = 0 swaps T with C, and
            // positions 1 and 2 are then already right.
            for ((r, tiles) in rows.withIndex()) for (p in tiles.indices) {
                if (tiles[p].text.toString() == target[r][p].toString()) continue
                tiles[p].tap()
                tiles.drop(p + 1).first { it.text.toString() == target[r][p].toString() }.tap()
            }
            assertEquals("COMPLETED", game.text(R.id.titleText))
            assertEquals("+5", game.text(R.id.bonusText))
            assertEquals(5, score - before)
            assertTrue(key in passed(topic, "16"))
            // The solved text is kept so the next round must show different tiles.
            val solved = text()
            game.findViewById<View>(R.id.btnNext).tap()
            assertNotEquals(solved, text())
        }
    }

    @Test
    fun wordBalloonPopsTheMissingLetters() {
        // Frames follow the clock, so the balloons rise for their seconds instead of at once.
        ShadowChoreographer.setPaused(true)
        // Animals opens the one-letter balloon game and Fruits the two-letter one; the hidden
        // count also picks the game code, 1 giving "19" and 2 giving "20".
        for ((topic, menu, hidden) in listOf(Triple("Animals", R.id.menuWordBalloonOne, 1), Triple("Fruits", R.id.menuWordBalloonTwo, 2))) {
            val code = if (hidden == 1) "19" else "20"
            val word = leaveOnly(topic, code, "apple".takeIf { topic == "Fruits" } ?: "horse")
            // The menu must pass the hidden-letter count as "poscount".
            val game = open(topic, menu, WordBalloonForm::class.java, "poscount" to hidden)
            Screens.idle(1000)
            assertTrue(!game.shown(R.id.relOverlay))
            val answer = word.level.uppercase()
            val masked = game.text(R.id.txtWord)
            // The masked word must be as long as the answer, index for index: answer "ABC" and
            // mask "A_C" give missing ["B"].
            val missing = answer.indices.filter { masked[it] == '_' }.map { answer[it].toString() }
            assertEquals(hidden, missing.size)
            val balloons = children(game.findViewById(R.id.relContent)).map { it as Button }
            // Pops a balloon whose letter is not missing, which must leave "4" tries shown.
            balloons.first { it.text.toString() !in missing }.tap()
            assertEquals("4", game.text(R.id.btnTries))
            val before = score
            // Only one balloon is popped per distinct letter, and popped balloons are skipped by
            // the VISIBLE filter. For the word to come out whole, a letter missing twice must be
            // filled in both places by one pop.
            for (letter in missing.distinct()) balloons.first { it.visibility == View.VISIBLE && it.text.toString() == letter }.tap()
            Screens.idle(1000)
            assertEquals(answer, game.text(R.id.txtWord))
            assertEquals("CORRECT", game.text(R.id.txtCorrect))
            // One hidden letter is worth 3 points, two are worth 5.
            val points = if (hidden == 1) 3 else 5
            assertEquals("+$points", game.text(R.id.txtBonus))
            assertEquals(points, score - before)
            assertTrue(word.word in passed(topic, code))
            assertTrue(game.shown(R.id.relOverlay))
            game.findViewById<View>(R.id.btnContinue).tap()
            assertTrue(!game.shown(R.id.relOverlay))
            // After Continue a new masked word is shown, so an underscore is back.
            assertTrue('_' in game.text(R.id.txtWord))
            Screens.idle(100) // a frame: the word and the top bar were raised above the result
            assertTrue("the top bar stays above the word", game.findViewById<View>(R.id.relTopBar).onScreen()[1] < game.findViewById<View>(R.id.txtWord).onScreen()[1])
        }
    }

    @Test
    fun matchGameFindsThreePairsOfCards() {
        for (topic in listOf("Animals", "Fruits")) {
            val game = open(topic, R.id.menuMatchGame, MatchGameForm::class.java)
            // The six card views carry their WordEntry in the tag, which is read back to pair
            // them.
            val cards = listOf(R.id.card1, R.id.card2, R.id.card3, R.id.card4, R.id.card5, R.id.card6).map { game.findViewById<View>(it) }
            fun word(v: View) = (v.tag as WordEntry).word
            // Every card's word must come from the topic's list.
            assertTrue(words(topic).map { it.word }.containsAll(cards.map(::word)))
            cards[0].tap()
            cards.first { word(it) != word(cards[0]) }.tap()
            assertEquals("WRONG!", game.text(R.id.txtFeedback))
            val before = score
            // For each distinct word, taps every card holding it, in view order, so each pair is
            // tapped back to back.
            for (w in cards.map(::word).distinct()) cards.filter { word(it) == w }.forEach { it.tap() }
            Screens.idle(3500)
            // Three pairs finished earn 3 points.
            assertEquals("+3", game.text(R.id.pointsText))
            assertEquals(3, score - before)
            assertTrue(game.shown(R.id.completedLayout))
            game.findViewById<View>(R.id.btnNewGame).tap()
            assertTrue(!game.shown(R.id.completedLayout))
            // A new game resets the feedback line to its starting prompt.
            assertEquals("Tap to hear", game.text(R.id.txtFeedback))
        }
    }

    @Test
    fun soundMatchFindsSixPairsBeforeTheTimeRunsOut() {
        for (topic in listOf("Animals", "Fruits")) {
            // Six words are asked for and 12 cells expected, each word appearing on two cards.
            val game = open(topic, R.id.menuMatchGameNew, MatchGameNewForm::class.java, "words_count" to 6)
            val grid = game.findViewById<GridView>(R.id.gridView)
            assertEquals(12, grid.adapter.count)
            val before = score
            // Cards pair up by the same word, and the wrong move must show "WRONG".
            playPairs(grid, { it.word }) { assertEquals("WRONG", game.text(R.id.txtInfo)) }
            assertEquals("COMPLETED", game.text(R.id.lblResultMessage))
            assertEquals("+4", game.text(R.id.lblResultScore))
            assertEquals(4, score - before)
            assertTrue(game.shown(R.id.layoutOverlay))
            game.findViewById<View>(R.id.btnNext).tap()
            assertTrue(!game.shown(R.id.layoutOverlay))
            assertEquals("Tap to hear", game.text(R.id.txtInfo))
        }
    }

    @Test
    fun wordMatchingPairsEachWordWithItsPicture() {
        for (topic in listOf("Animals", "Fruits")) {
            // Eight words give 16 cards.
            val game = open(topic, R.id.menuWordMatching, WordMatchingForm::class.java, "words_count" to 8)
            val grid = game.findViewById<GridView>(R.id.gridView)
            val cards = (0 until grid.adapter.count).map { grid.adapter.getItem(it) as WordEntry }
            assertEquals(16, cards.size)
            // Takes the card image of the first two grid cells.
            val (first, second) = listOf(0, 1).map { grid.row(it).findViewById<View>(R.id.cardImage) }
            // onScreen()[0] is the horizontal position; the gap from the first card's right edge
            // to the second card's left edge must be at least 4.
            assertTrue("the cards stand apart", second.onScreen()[0] - first.onScreen()[0] - first.width >= 4)
            // For each level, the cards holding it must carry both values of `hard`, one true and
            // one false.
            for (w in cards.map { it.level }.distinct()) assertEquals(setOf(true, false), cards.filter { it.level == w }.map { it.hard }.toSet())
            val before = score
            // Cards pair by level here, and the mismatch must add no points.
            playPairs(grid, { it.level }) { assertEquals(0, score - before) }
            assertEquals("COMPLETED", game.text(R.id.titleText))
            assertEquals("+6", game.text(R.id.pointsText))
            assertEquals(6, score - before)
            assertTrue(game.shown(R.id.overlayScreen))
            game.findViewById<View>(R.id.replayButton).tap()
            // The replay needs 1000 ms before the overlay is gone and the prompt is reset.
            Screens.idle(1000)
            assertTrue(!game.shown(R.id.overlayScreen))
            assertEquals("Tap to match", game.text(R.id.textInfo))
        }
    }

    @Test
    fun pictureMemoryFromTheTopicMenuAndFromHome() {
        fun fromTopic(topic: String) = open(topic, R.id.menuPictureMemory, PictureMemoryForm::class.java, "words_count" to 8)
        // Home's shortcut (StartScreenForm, btnPictureMemory): six random words from six topics.
        fun fromHome() = Screens.start(PictureMemoryForm::class.java, "is_unlimited_match" to true, "words_count" to 6, "Topic" to "-u-")
            .also { home ->
                assertEquals("Random Match", home.text(R.id.txtLevel))
                // The first 12 cells of the home game must hold six different words.
                val homeWords = (0 until 12).map { (home.findViewById<GridView>(R.id.gameArea).adapter.getItem(it) as WordEntry).word }
                assertEquals(6, homeWords.distinct().size)
            }
        // Each game is opened when the one before has ended: its clock runs from the start.
        for ((game, pairs) in sequenceOf({ fromTopic("Animals") to 8 }, { fromTopic("Fruits") to 8 }, { fromHome() to 6 }).map { it() }) {
            val grid = game.findViewById<GridView>(R.id.gameArea)
            assertEquals(2 * pairs, grid.adapter.count)
            val before = score
            // Zeroed here as well, because the home game is started directly and not through open,
            // which does the zeroing otherwise.
            Celebrations.carryOver = 0
            // Cards pair by level; the mismatch must score nothing.
            playPairs(grid, { it.level }) { assertEquals(0, score - before) }
            assertEquals("COMPLETED", game.text(R.id.overlay_title))
            // All three games show "+6" and add 6 points, whether they had 8 or 6 pairs.
            assertEquals("+6", game.text(R.id.time_remaining_value))
            // isShown also requires every parent to be visible, unlike shown.
            assertTrue(game.findViewById<View>(R.id.time_remaining_value).isShown)
            assertEquals(6, score - before)
            assertTrue(game.shown(R.id.overlay_screen))
            game.findViewById<View>(R.id.next_button).tap()
            Screens.idle(1000)
            assertTrue(!game.shown(R.id.overlay_screen))
            // After Next, the grid is filled again with the same number of cards.
            assertEquals(2 * pairs, grid.adapter.count)
        }
    }

    @Test
    fun matchTheHalvesJoinsFiveWords() {
        // Frames follow the clock a frame at a time, so the pair's picture slides for its half second.
        ShadowChoreographer.setPaused(true)
        // Steps the clock 20 ms at a time: 400 gives 20 steps. Integer division drops a remainder,
        // so 30 gives a single step.
        fun frames(millis: Int) = repeat(millis / 20) { Screens.idle(20) }
        for (topic in listOf("Animals", "Fruits")) {
            val game = open(topic, R.id.menuMatchHalves, MatchTheHalvesForm::class.java)
            val lefts = listOf(R.id.L1, R.id.M1, R.id.N1, R.id.O1, R.id.P1).map { game.findViewById<Button>(it) }
            val rights = listOf(R.id.R1, R.id.S1, R.id.T1, R.id.U1, R.id.V1).map { game.findViewById<Button>(it) }
            // A left half plus a right half is correct only when the two texts joined make one of
            // these levels.
            val levels = words(topic).map { it.level }
            lefts[0].tap()
            // Chooses a right half that joined to the first left makes no level, so the attempt is
            // wrong.
            rights.first { "${lefts[0].text}${it.text}" !in levels }.tap()
            assertEquals("WRONG!", game.text(R.id.h8))
            val before = score
            for (left in lefts) {
                // The matching right half is the visible one whose text, appended to the left's,
                // equals the left's own level: "AB" and "CD" match a level "ABCD".
                val right = rights.first { it.visibility == View.VISIBLE && "${left.text}${it.text}" == (left.tag as WordEntry).level }
                // For each left half after the first, the pair is first tapped during the
                // slide-out of the previous picture, 200 ms after C. It must not be taken, and 400
                // ms more are let pass before the real attempt.
                if (left != lefts[0]) {
                    left.tap()
                    right.tap()
                    assertTrue("a pair tapped while the last picture slides out is not taken", right.visibility == View.VISIBLE)
                    frames(400)
                }
                left.tap()
                right.tap()
                assertEquals("CORRECT!", game.text(R.id.h8))
                assertTrue(game.shown(R.id.n6))
                val instruction = game.findViewById<View>(R.id.h8)
                // The picture's top must lie at or below the bottom of the instruction line.
                assertTrue("the pair's picture leaves the result readable", game.findViewById<View>(R.id.n6).onScreen()[1] >= instruction.onScreen()[1] + instruction.height)
                // Dismisses the pair's picture.
                game.findViewById<View>(R.id.C).tap()
                frames(200)
            }
            // Lets the last picture slide out before the result is read.
            frames(400)
            assertEquals("COMPLETE", game.text(R.id.h8))
            // The result lists the five levels joined with newlines, in the order of the left
            // buttons.
            assertEquals(lefts.joinToString("\n") { (it.tag as WordEntry).level }, game.text(R.id.v8))
            assertEquals(3, score - before)
            assertTrue(game.shown(R.id.Q1))
            // Q1 starts over: the prompt returns and every left half is visible again.
            game.findViewById<View>(R.id.Q1).tap()
            assertEquals("Match the halves.", game.text(R.id.h8))
            assertTrue(lefts.all { it.visibility == View.VISIBLE })
        }
    }

    @Test
    fun puzzlePutsTheFourPiecesOfThePictureBack() {
        for (topic in listOf("Animals", "Fruits")) {
            val game = open(topic, R.id.menuPuzzle, PuzzleGameForm::class.java)
            assertEquals("Play again", game.text(R.id.btn_clear))
            val tray = game.findViewById<ViewGroup>(R.id.images_container)
            val slots = listOf(R.id.btnPic1, R.id.btnPic2, R.id.btnPic3, R.id.btnPic4).map { game.findViewById<View>(it) }
            // Acts out one drag: a move on the piece, a drop on the slot carrying the piece's tag
            // as the clip text, then DRAG_ENDED with a successful result sent to every slot.
            fun drag(piece: View, slot: View) {
                Screens.idle(50) // a frame: the pieces are laid out before a finger can move them
                // A move event at time 0 and position (1, 1) on the piece, with no meta state.
                piece.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1f, 1f, 0))
                slot.dispatchDragEvent(
                    DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                        .setClipData(ClipData.newPlainText("index", piece.tag.toString())).build()
                )
                for (s in slots) s.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setResult(true).build())
                Screens.idle()
            }
            val pieces = children(tray)
            // The tray holds exactly the tags 0 to 3, in any order.
            assertEquals(listOf(0, 1, 2, 3), pieces.map { it.tag as Int }.sorted())
            Screens.idle(50)
            // Every piece must be shown, with its bottom edge inside the window's height.
            for (piece in pieces) assertTrue("the piece shows whole", piece.isShown && piece.onScreen()[1] + piece.height <= game.window.decorView.height)
            // The first piece goes to its place and leaves the tray; the others go one place off.
            drag(pieces.first { it.tag == 0 }, slots[0])
            // The dropped image is drawn at the slot's full width.
            assertEquals("the piece fills its slot", slots[0].width, (slots[0] as ImageView).drawable.bounds.width())
            assertEquals(View.INVISIBLE, pieces.first { it.tag == 0 }.visibility)
            // Sends piece 1 to slots[2], piece 2 to slots[3] and piece 3 to slots[1], so each one
            // lands in a wrong slot.
            for (i in 1..3) drag(pieces.first { it.tag == i }, slots[i % 3 + 1])
            val before = score
            // With wrong pieces placed, Continue stays hidden.
            assertTrue(!game.shown(R.id.btn_continue))
            // Clearing resets the tag of every slot to -1.
            game.findViewById<View>(R.id.btn_clear).tap()
            assertEquals(listOf(-1, -1, -1, -1), slots.map { it.tag })
            // The tray's children are read again after the clear, and each piece goes to the slot
            // whose index is its tag.
            for (piece in children(tray)) drag(piece, slots[piece.tag as Int])
            assertEquals("CORRECT", game.text(R.id.txt_info))
            assertEquals("+3", game.text(R.id.txtReward))
            assertEquals(3, score - before)
            // The word shown must be one of the topic's levels.
            assertTrue(game.text(R.id.txtWord) in words(topic).map { it.level })
            assertTrue(game.shown(R.id.btn_continue))
            game.findViewById<View>(R.id.btn_continue).tap()
            // Continue refills the tray with four pieces and empties the word.
            assertEquals(4, tray.childCount)
            assertEquals("", game.text(R.id.txtWord))
        }
    }
}
