/*
 * Tests both leaderboards against the test server. postScore sends other children's scores as form
 * data, and setChild writes the child's own id, name, total and daily score to UserPrefs. The
 * started screen posts that score and fills its list once the server answers. rows renders every
 * adapter row as "rank name score" text, the first row being the header, so whole rankings compare
 * as lists. The tests cover the ranking with the child marked, paging the daily board by hundreds,
 * and a child without a name who is not submitted.
 */
package com.ixtebex.germanforkid

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ListView
import android.widget.TextView
import app.vocab.UserPrefs
import com.ixtebex.germanforkid.funnyui.LeaderboardActivity
import com.ixtebex.germanforkid.funnyui.LeaderboardDailyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL

/** LeaderboardActivity and LeaderboardDailyActivity post the child's score and show the ranking. */
@RunWith(RobolectricTestRunner::class)
class LeaderboardTest {
    @get:Rule
    val server = ServerRule()

    /** Another child's score, posted to the server as the app does. */
    private fun postScore(userId: Int, name: String, score: Int, today: Int) {
        // Posts to the same script the screens use, so these entries rank alongside the child's
        // own.
        val connection = URL(server.server.url() + "/g4k/getscores_v5.php").openConnection() as HttpURLConnection
        connection.doOutput = true
        // addscore carries today's points and score the total; the daily board ranks by the first,
        // the main board by the second.
        connection.outputStream.use { it.write("userid=$userId&score=$score&addscore=$today&name=$name&avatar=Cat".toByteArray()) }
        assertEquals(200, connection.responseCode)
    }

    /** Each row of the list as "rank name score", with "me" after the child's own row. */
    private fun rows(list: ListView, rank: Int, name: Int, score: Int) = (0 until list.adapter.count).map {
        // Each row is built fresh from the adapter rather than taken from the screen, so rows
        // beyond the visible part are read too.
        val row = list.adapter.getView(it, null, list)
        val text = listOf(rank, name, score).joinToString(" ") { id -> row.findViewById<TextView>(id).text }
        // The child's own row is recognised by this exact background colour.
        if ((row.background as ColorDrawable).color == Color.rgb(177, 255, 106)) "$text me" else text
    }

    private fun setChild(id: Int, name: String, score: Int, today: Int) {
        UserPrefs.setUserId(Screens.app, id)
        UserPrefs.setUserName(Screens.app, name)
        UserPrefs.setScore(Screens.app, score)
        UserPrefs.setDailyScore(Screens.app, today)
    }

    @Test
    fun scoresArePostedAndTheRankingComesBackWithMeMarked() {
        postScore(7, "Ben", 500, 30)
        postScore(8, "Lea", 50, 5)
        setChild(4242, "Mia", 120, 20)

        val board = Screens.start(LeaderboardActivity::class.java)
        val list = board.findViewById<ListView>(R.id.list_scores)
        // The list has no adapter until the server's answer arrives, so the test waits for one.
        assertTrue(Screens.until { list.adapter != null })
        assertEquals(listOf("# Name Score", "1 Ben 500", "2 Mia 120 me", "3 Lea 50"), rows(list, R.id.txt_rank, R.id.txt_name, R.id.txt_score))
        assertEquals("Me #2", board.findViewById<TextView>(R.id.txt_my_rank).text.toString())
        assertEquals(View.VISIBLE, board.findViewById<View>(R.id.btn_me).visibility)
        // Once the board has posted, the daily score kept on the device is back to 0.
        assertEquals(0, UserPrefs.getDailyScore(board))

        board.findViewById<View>(R.id.btn_daily).tap()
        assertEquals(LeaderboardDailyActivity::class.java.name, Screens.next(board)!!.component!!.className)
        // 15 more points today; the daily board then shows 35, the 20 already posted plus these
        // 15, which puts Mia above Ben's 30.
        UserPrefs.addScore(board, 15)
        val daily = Screens.start(LeaderboardDailyActivity::class.java)
        val today = daily.findViewById<ListView>(R.id.listView)
        assertTrue(Screens.until { today.adapter != null })
        assertEquals(listOf("# Name Score", "1 Mia 35 me", "2 Ben 30", "3 Lea 5"), rows(today, R.id.positionText, R.id.nameText, R.id.scoreText))
        assertEquals("Me #1", daily.findViewById<TextView>(R.id.rankText).text.toString())
        // Me reloads the page that holds the child's rank.
        val page = today.adapter
        daily.findViewById<View>(R.id.loadMeButton).tap()
        // A new adapter instance shows that the page was reloaded; the child's row is then second,
        // after the header.
        assertTrue(Screens.until { today.adapter !== page })
        assertEquals("1 Mia 35 me", rows(today, R.id.positionText, R.id.nameText, R.id.scoreText)[1])
    }

    @Test
    fun theDailyBoardPagesByHundredsAndMeOpensTheChildsPage() {
        // 150 players score 999 down to 850 today and Mia scores 1, so she ranks 151st, on the
        // second page of 100.
        for (i in 1..150) postScore(i, "P$i", 0, 1000 - i)
        setChild(4242, "Mia", 0, 1)

        val daily = Screens.start(LeaderboardDailyActivity::class.java)
        val list = daily.findViewById<ListView>(R.id.listView)
        assertTrue(Screens.until { list.adapter != null })
        val ranks = (1..150).map { "$it P$it ${1000 - it}" } + "151 Mia 1 me"
        // Taps a paging button, waits until a new adapter replaces the page, and returns its rows
        // without the header.
        fun tap(button: Int): List<String> {
            val page = list.adapter
            daily.click(button)
            assertTrue(Screens.until { list.adapter !== page })
            return rows(list, R.id.positionText, R.id.nameText, R.id.scoreText).drop(1)
        }
        // Right shows ranks 101 to 151, left goes back to 1 to 100, and Me returns to the page
        // that holds rank 151.
        assertEquals(ranks.subList(100, 151), tap(R.id.switchRight))
        assertEquals(ranks.subList(0, 100), tap(R.id.switchLeft))
        assertEquals(ranks.subList(100, 151), tap(R.id.loadMeButton))
    }

    @Test
    fun aChildWithoutANameIsAskedForOneAndNotRanked() {
        postScore(7, "Ben", 500, 30)
        // With these values neither board submits or lists the child, and each shows the message
        // asking for a name.
        setChild(0, ".", 90, 10)

        val board = Screens.start(LeaderboardActivity::class.java)
        val list = board.findViewById<ListView>(R.id.list_scores)
        assertTrue(Screens.until { list.adapter != null })
        assertEquals(listOf("# Name Score", "1 Ben 500"), rows(list, R.id.txt_rank, R.id.txt_name, R.id.txt_score))
        assertEquals("You need to set your name to submit your score", board.findViewById<TextView>(R.id.txt_message).text.toString())
        // With no own rank to jump to, Me is hidden.
        assertEquals(View.INVISIBLE, board.findViewById<View>(R.id.btn_me).visibility)

        val daily = Screens.start(LeaderboardDailyActivity::class.java)
        val today = daily.findViewById<ListView>(R.id.listView)
        assertTrue(Screens.until { today.adapter != null })
        assertEquals(listOf("# Name Score", "1 Ben 30"), rows(today, R.id.positionText, R.id.nameText, R.id.scoreText))
        assertEquals("You need to set your name to submit your score", daily.findViewById<TextView>(R.id.statusText).text.toString())
    }
}
