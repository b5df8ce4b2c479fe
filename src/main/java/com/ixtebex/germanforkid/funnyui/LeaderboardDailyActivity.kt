/*
 * Fetches a paged leaderboard from a server, shows it in a list, and lets the user step between
 * pages. onCreate binds the views and calls loadScores. loadScores disables the navigation buttons
 * and queues a ScoresRequest that posts the user's details and the current dayOffset. On a
 * response it rebuilds entries and sets a fresh LeaderboardAdapter. dayOffset, myRank and
 * scrollToMe are shared state: the click handlers set them before calling loadScores,
 * ScoresRequest reads dayOffset when building its body, and the response handler updates myRank.
 */
package com.ixtebex.germanforkid.funnyui

import com.bumptech.glide.request.RequestOptions

import androidx.appcompat.app.AppCompatActivity

import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.id as DimenIds
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.layout as LayoutIds
import app.vocab.UserPrefs

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.ads.AdView

import com.bumptech.glide.Glide

import com.ixtebex.germanforkid.App

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException

class LeaderboardDailyActivity : AppCompatActivity(), View.OnClickListener {
    private var scoreView: TextView? = null
    private var statusText: TextView? = null
    private var rankText: TextView? = null
    /**
     * Set true only by loadMyScoreDay, so the next loaded list jumps to the user's row; every
     * other navigation clears it.
     */
    private var scrollToMe: Boolean = false
    /**
     * Zero-based page index, so rows on page n carry ranks n*100+1 onward. It is internal so
     * ScoresRequest can send it as the "page" parameter.
     */
    internal var dayOffset: Int = 0
    /**
     * Rank the server reports for the current user; it stays 0 until a response includes one,
     * which keeps the "load me" button hidden.
     */
    private var myRank: Int = 0
    private var listView: ListView? = null
    private var loadingView: TextView? = null
    /**
     * Rebuilt on each response; index 0 is always a header row, so data rows start at index 1.
     */
    private var entries: ArrayList<ScoreEntry>? = null
    private var presenter: AdView? = null

    /**
     * Called with false before a request and with true on every completion path, so no new load
     * can be tapped while one is pending.
     */
    private fun setButtonsEnabled(enabled: Boolean) {
        (findViewById<View?>(DimenIds.todayButton) as Button).isEnabled = enabled
        (findViewById<View?>(DimenIds.switchRight) as Button).isEnabled = enabled
        (findViewById<View?>(DimenIds.switchLeft) as Button).isEnabled = enabled
        (findViewById<View?>(DimenIds.loadMeButton) as Button).isEnabled = enabled
    }

    private fun scrollToCurrentUser() {
        val currentUserId = UserPrefs.getUserId(this)
        var idx = 0
        // Linear scan; the header row's userId of -1 never matches a real id.
        for (e in entries!!) {
            if (e.userId == currentUserId) break
            idx++
        }
        // idx equals size only when no row matched, such as when the user is not on this page, and
        // then the list position is left unchanged.
        if (idx == entries!!.size) return

        // keep a few rows above the user's own row visible
        idx -= 3
        // Example: a user at index 10 selects index 7; at index 2 the result -1 clamps to 0.
        if (idx < 0) idx = 0

        val finalIdx = idx
        listView!!.setSelection(finalIdx)
    }

    private fun loadScores() {
        try {
            // Show the loading label and collapse the status line until the request finishes.
            loadingView!!.visibility = View.VISIBLE
            setStatusVisible(false)
            setButtonsEnabled(false)

            val url = App.serverUrl("https://leaderboard.example/g4k/get_daily_scores.php")
            val stringRequest3 = ScoresRequest(url,
                this,
                l@{ response ->
                    try {
                        // The response is expected as a two-element array: [0] holds the user's
                        // own entry (possibly empty) and [1] holds this page's rows. Any other
                        // shape throws JSONException and takes the catch path.
                        val scoreList = JSONArray(response!!)
                        val myScore = scoreList.getJSONArray(0)
                        val otherScores = scoreList.getJSONArray(1)

                        // The request posted the daily score as "addscore"; clearing it once a
                        // response parses keeps the next request from sending it again.
                        UserPrefs.setDailyScore(this, 0)
                        // Empty when the server returns no entry for this user, which leaves
                        // myRank and rankText as they were after the previous load.
                        if (myScore.length() > 0) {
                            this.myRank = myScore.getJSONObject(0).getInt("rank")
                            rankText!!.text = "Me #" + myScore.getJSONObject(0).getInt("rank")
                        }

                        entries = ArrayList()
                        // Header row: avatar "*" makes the adapter clear the image, and rank "#"
                        // gives it its own color.
                        val titleItem = ScoreEntry(-1, "Name", "Score", "*")
                        titleItem.rank = "#"
                        entries!!.add(titleItem)

                        for (i in 0 until otherScores.length()) {
                            val item = otherScores.getJSONObject(i)
                            val s = ScoreEntry(item.getInt("userid"), item.getString("name"), item.getInt("score").toString(), item.getString("avatar"))
                            // each page holds 100 ranks
                            s.rank = ((dayOffset * 100) + i + 1).toString()
                            entries!!.add(s)
                        }

                        if ((entries!!.size <= 0) && (dayOffset > 0)) {
                            dayOffset = 0
                        }

                        // Shown only once a positive rank is known, since loadMyScoreDay derives
                        // the page from it.
                        findViewById<Button>(DimenIds.loadMeButton).visibility = View.INVISIBLE
                        if (myRank > 0) {
                            findViewById<Button>(DimenIds.loadMeButton).visibility = View.VISIBLE
                        }

                        // A new adapter per response resets the list position, which is why
                        // scrolling to the user runs after it.
                        val adapter = LeaderboardAdapter(this, LayoutIds.listcelly, entries!!)
                        listView!!.adapter = adapter

                        if (scrollToMe) {
                            scrollToCurrentUser()
                        }

                        statusText!!.text = ""

                        // A user id of 0 is treated as unregistered: the rank is blanked and the
                        // status line asks for a name.
                        if (UserPrefs.getUserId(this) == 0) {
                            rankText!!.text = ""
                            setStatusVisible(true)
                            statusText!!.text = "You need to set your name to submit your score"
                        }
                    } catch (ex: JSONException) {
                        setStatusVisible(true)
                        statusText!!.text = "Error. Please check your internet connection."
                        loadingView!!.visibility = View.GONE
                    } finally {
                        // finally also runs after the catch, so buttons are re-enabled and loading
                        // is hidden whether parsing succeeded or not.
                        setButtonsEnabled(true)
                        loadingView!!.visibility = View.GONE
                    }
                }, l@{
            // Volley error path: same recovery as a parse failure.
            setStatusVisible(true)
            statusText!!.text = "Error. Please check your internet connection."
            loadingView!!.visibility = View.GONE
            setButtonsEnabled(true)
        })

            // Queued under the tag "get_scores"; the outer catch covers failures while building or
            // queueing the request.
            App.getInstance()!!
                .addToRequestQueue(stringRequest3, "get_scores")
        } catch (ex: Exception) {
            loadingView!!.visibility = View.GONE
            setButtonsEnabled(true)
        }
    }

    /**
     * One leaderboard row; rank is assigned after construction and must be set before getView
     * reads it.
     */
    private inner class ScoreEntry(val userId: Int, val name: String, val score: String, val avatar: String) {
        lateinit var rank: String
    }

    private inner class LeaderboardAdapter(context: Context, textViewResourceId: Int, private val items: ArrayList<ScoreEntry>) : ArrayAdapter<ScoreEntry>(context, textViewResourceId, items) {
        /**
         * Rows are recycled through convertView, so text colors and background are reset on every
         * call before the rank- and user-specific ones are applied. Without the reset, a reused
         * row would keep its old highlight.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var v = convertView

            if (v == null) {
                val vi = this@LeaderboardDailyActivity.getSystemService("layout_inflater") as LayoutInflater
                v = vi.inflate(LayoutIds.listcelly, null)
            }

            val o = items[position]
            val tt1 = v!!.findViewById<View?>(DimenIds.positionText) as TextView
            tt1.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this@LeaderboardDailyActivity)
            tt1.text = o.rank

            val tt2 = v.findViewById<View?>(DimenIds.nameText) as TextView
            tt2.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this@LeaderboardDailyActivity)
            tt2.text = o.name

            val tt3 = v.findViewById<View?>(DimenIds.scoreText) as TextView
            tt3.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this@LeaderboardDailyActivity)
            tt3.text = o.score

            val image = v.findViewById<View?>(DimenIds.avatarImage) as ImageView
            if (o.avatar == "*") {
                // "*" marks the header row; resource 0 clears any avatar left over from a recycled
                // view.
                image.setImageResource(0)
            } else {
                // Loads the avatar from app assets by the name Celebrations.getAvatarName returns,
                // showing a placeholder while loading and on failure, sized 80x80.
                Glide.with(this@LeaderboardDailyActivity).load(Uri.parse("file:///android_asset/images/avatars/" + Celebrations.getAvatarName(o.avatar) + ".png")).apply(RequestOptions().placeholder(DrawableIds.avatarPlaceholder).error(
                    DrawableIds.avatarPlaceholder).override(80, 80)).into(image)
            }

            tt1.setTextColor(Color.rgb(35, 181, 216))
            tt2.setTextColor(Color.rgb(35, 181, 216))
            tt3.setTextColor(Color.rgb(35, 181, 216))

            // Ranks are compared as strings: "1" gets its own color, "2" to "4" share one, and "#"
            // is the header.
            when (o.rank) {
                "1" -> {
                    tt1.setTextColor(Color.rgb(172, 65, 183))
                    tt2.setTextColor(Color.rgb(172, 65, 183))
                    tt3.setTextColor(Color.rgb(172, 65, 183))
                }
                "2" -> {
                    tt1.setTextColor(Color.rgb(62, 168, 74))
                    tt2.setTextColor(Color.rgb(62, 168, 74))
                    tt3.setTextColor(Color.rgb(62, 168, 74))
                }
                "3" -> {
                    tt1.setTextColor(Color.rgb(62, 168, 74))
                    tt2.setTextColor(Color.rgb(62, 168, 74))
                    tt3.setTextColor(Color.rgb(62, 168, 74))
                }
                "4" -> {
                    tt1.setTextColor(Color.rgb(62, 168, 74))
                    tt2.setTextColor(Color.rgb(62, 168, 74))
                    tt3.setTextColor(Color.rgb(62, 168, 74))
                }
                "#" -> {
                    tt1.setTextColor(Color.rgb(227, 131, 27))
                    tt2.setTextColor(Color.rgb(227, 131, 27))
                    tt3.setTextColor(Color.rgb(227, 131, 27))
                }
            }

            v.setBackgroundColor(Color.rgb(255, 255, 255))
            // The current user's row gets a highlight background.
            if (o.userId == UserPrefs.getUserId(this@LeaderboardDailyActivity)) {
                v.setBackgroundColor(Color.rgb(177, 255, 106))
            }

            return v
        }
    }

    override fun onBackPressed() {
        this.finish()
    }

    override fun onClick(v: View) {
        if (v.id == DimenIds.backButton || v.id == DimenIds.backLayout) {
            this.finish()
        } else if (v.id == DimenIds.switchRight) {
            nextDay()
        } else if (v.id == DimenIds.switchLeft) {
            previousDay()
        } else if (v.id == DimenIds.todayButton) {
            resetToToday()
        } else if (v.id == DimenIds.loadMeButton) {
            loadMyScoreDay()
        }
    }

    /**
     * Only previousDay checks the range; this step increments without a bound.
     */
    private fun nextDay() {
        try {
            scrollToMe = false
            dayOffset++
            loadScores()
        } catch (ex: Exception) {
        }
    }

    private fun previousDay() {
        try {
            scrollToMe = false
            // At page 0 the tap does nothing, not even a reload.
            if (dayOffset > 0) {
                dayOffset--
                loadScores()
            }
        } catch (ex: Exception) {
        }
    }

    private fun setStatusVisible(visible: Boolean) {
        val mlp = statusText!!.layoutParams
        // The status line is collapsed by zero height rather than by visibility; its shown height
        // comes from Celebrations.intToDpPx(this, 30).
        mlp.height = if (visible) Celebrations.intToDpPx(this, 30) else 0
        statusText?.layoutParams = mlp
    }

    private fun resetToToday() {
        try {
            scrollToMe = false
            dayOffset = 0
            loadScores()
        } catch (ex: Exception) {
        }
    }

    private fun showCoins() {
        scoreView!!.text = UserPrefs.getScore(this).toString()
    }

    private fun loadMyScoreDay() {
        try {
            scrollToMe = true
            // Integer division maps rank to page: rank 250 gives 249/100 = 2, rank 100 gives 0,
            // and rank 101 gives 1. The list then scrolls to the user's row.
            dayOffset = (myRank - 1) / 100
            if (dayOffset >= 0) {
                loadScores()
            }
        } catch (ex: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.leaderboardlayout)

        // All views must be bound before loadScores, since its callbacks dereference them with !!.
        this.scoreView = findViewById(DimenIds.scoreText)
        this.statusText = findViewById(DimenIds.statusText)
        this.rankText = findViewById(DimenIds.rankText)
        this.listView = findViewById(DimenIds.listView)
        // The loading label is the view with id badgeText.
        this.loadingView = findViewById(DimenIds.badgeText)

        this.loadingView!!.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        this.loadingView!!.visibility = View.VISIBLE
        (findViewById<View?>(DimenIds.loadMeButton) as Button).visibility = View.INVISIBLE
        this.setStatusVisible(false)

        findViewById<View>(DimenIds.backButton).setOnClickListener(this)
        (findViewById<View>(DimenIds.backLayout) as RelativeLayout).setOnClickListener(this)

        findViewById<Button>(DimenIds.switchRight).setOnClickListener(this)
        findViewById<Button>(DimenIds.switchLeft).setOnClickListener(this)
        findViewById<Button>(DimenIds.todayButton).setOnClickListener(this)
        findViewById<Button>(DimenIds.loadMeButton).setOnClickListener(this)

        statusText!!.text = ""
        // Shows the stored score from UserPrefs in scoreView.
        showCoins()
        loadScores()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (presenter != null) {
            presenter!!.destroy()
        }
    }

    override fun onPause() {
        super.onPause()
        if (presenter != null) {
            presenter!!.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (presenter != null) {
            presenter!!.resume()
        }
    }
}
