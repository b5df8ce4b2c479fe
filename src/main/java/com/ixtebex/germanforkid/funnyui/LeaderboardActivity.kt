/*
 * Shows a paged online leaderboard of 100 ranks per page, with optional banner ads. loadScores
 * posts a ScoreRequest, which reads the user's stored data and dayOffset. It parses the JSON reply
 * into entries, a header row plus one ScoreEntry per score, and hands them to ScoreAdapter for the
 * ListView. The navigation buttons set dayOffset and scrollToMe before reloading. The buttons stay
 * disabled while a request is pending. The AdView kept in presenter follows the activity's pause,
 * resume and destroy.
 */
package com.ixtebex.germanforkid.funnyui

import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.id as Ids
import com.ixtebex.germanforkid.R.layout as Layouts
import app.vocab.UserPrefs

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixtebex.germanforkid.App

import com.android.volley.Response

import org.json.JSONArray
import org.json.JSONException

class LeaderboardActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Banner created by showAd; it stays null when ads are hidden, so the lifecycle methods call
     * it null-safely.
     */
    private var presenter: AdView? = null
    /**
     * Zero-based page index, where 0 means ranks 1-100. It is internal because ScoreRequest sends
     * it as the "page" parameter.
     */
    internal var dayOffset: Int = 0
    /**
     * Own rank from the last reply, or 0 until the server returns a row. It decides whether btn_me
     * shows and which page loadMyScoreDay opens.
     */
    private var myRank: Int = 0
    /**
     * Set only by loadMyScoreDay; when true, the next successful load scrolls the list to the
     * user's row.
     */
    private var scrollToMe: Boolean = false

    private lateinit var scoreView: TextView
    private lateinit var statusText: TextView
    private lateinit var rankText: TextView
    private lateinit var listView: ListView
    private lateinit var loadingView: TextView
    /**
     * Null until the first successful reply; index 0 is always the header row.
     */
    private var entries: ArrayList<ScoreEntry>? = null

    /**
     * One list row. rank is assigned after construction, and "#" marks the header row.
     */
    private inner class ScoreEntry internal constructor(
        val id: Int,
        val name: String,
        val score: String,
        val avatar: String,
    ) {
        var rank: String? = null
    }

    private inner class ScoreAdapter(
        context: Context,
        resource: Int,
        private val items: ArrayList<ScoreEntry>,
    ) : ArrayAdapter<ScoreEntry>(context, resource, items) {

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup,
        ): View {
            // Reuses a recycled row view when one is given, so every field below must be set on
            // each call.
            val view = convertView ?: (getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(Layouts.leaderboard_item, null)
            val entry = items[position]

            val itemRank = view.findViewById<TextView>(Ids.txt_rank)
            itemRank.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this@LeaderboardActivity))
            itemRank.text = entry.rank

            val itemName = view.findViewById<TextView>(Ids.txt_name)
            itemName.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this@LeaderboardActivity))
            itemName.text = entry.name

            val itemScore = view.findViewById<TextView>(Ids.txt_score)
            itemScore.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this@LeaderboardActivity))
            itemScore.text = entry.score

            val itemAvatar = view.findViewById<ImageView>(Ids.img_avatar)
            // The "*" avatar belongs to the header row. Clearing the image keeps a recycled view
            // from showing a previous avatar.
            if (entry.avatar == "*") {
                itemAvatar.setImageResource(0)
            } else {
                // Loads the avatar PNG from assets at 80x80, with the placeholder shown while
                // loading and on failure.
                val path = Celebrations.getAvatarName(entry.avatar)
                Glide.with(this@LeaderboardActivity)
                    .load(Uri.parse("file:///android_asset/images/avatars/$path.png"))
                    .apply(
                        RequestOptions()
                            .placeholder(DrawableIds.avatar_placeholder)
                            .error(DrawableIds.avatar_placeholder)
                            .override(80, 80)
                    )
                    .into(itemAvatar)
            }

            // The default colour is applied first so a recycled view loses the special colour of
            // the row it showed before.
            itemRank.setTextColor(Color.rgb(35, 181, 216))
            itemName.setTextColor(Color.rgb(35, 181, 216))
            itemScore.setTextColor(Color.rgb(35, 181, 216))

            // Rank "1" gets one colour, ranks 2 to 4 share another, and the header ("#") a third;
            // other ranks keep the default.
            when (entry.rank) {
                "1" -> {
                    itemRank.setTextColor(Color.rgb(172, 65, 183))
                    itemName.setTextColor(Color.rgb(172, 65, 183))
                    itemScore.setTextColor(Color.rgb(172, 65, 183))
                }
                "2", "3", "4" -> {
                    itemRank.setTextColor(Color.rgb(62, 168, 74))
                    itemName.setTextColor(Color.rgb(62, 168, 74))
                    itemScore.setTextColor(Color.rgb(62, 168, 74))
                }
                "#" -> {
                    itemRank.setTextColor(Color.rgb(227, 131, 27))
                    itemName.setTextColor(Color.rgb(227, 131, 27))
                    itemScore.setTextColor(Color.rgb(227, 131, 27))
                }
            }

            // The background is reset for recycled views, and the row whose id matches the stored
            // user id is highlighted.
            view.setBackgroundColor(Color.rgb(255, 255, 255))
            if (entry.id == UserPrefs.getUserId(this@LeaderboardActivity)) {
                view.setBackgroundColor(Color.rgb(177, 255, 106))
            }

            return view
        }
    }

    private fun setButtonsEnabled(enabled: Boolean) {
        findViewById<Button>(Ids.btn_first).isEnabled = enabled
        findViewById<Button>(Ids.btn_next).isEnabled = enabled
        findViewById<Button>(Ids.btn_previous).isEnabled = enabled
        findViewById<Button>(Ids.btn_me).isEnabled = enabled
    }

    /**
     * Linear search for the user's row, selecting three rows above it. For example, index 10
     * selects 7 and index 2 selects 0. Nothing happens if the user is not on this page.
     */
    private fun scrollToCurrentUser() {
        val userId = UserPrefs.getUserId(this)
        val count = entries!!.size
        var index = 0
        while (index < count) {
            if (entries!![index].id == userId) {
                // Leave a few rows above the current user visible
                val targetIndex = index - 3
                index = if (targetIndex >= 0) targetIndex else 0
                listView.setSelection(index)
                break
            }
            index++
        }
    }

    private fun loadScores() {
        try {
            // Loading is shown and the buttons disabled until a callback runs; each path below
            // re-enables them.
            loadingView.visibility = View.VISIBLE
            setStatusVisible(false)
            setButtonsEnabled(false)

            val listener = Response.Listener<String> { response ->
                try {
                    // The reply must be an array whose element 0 holds the user's own rank row and
                    // element 1 the page's score rows. Any other shape throws JSONException.
                    val data = JSONArray(response)
                    val myRow = data.getJSONArray(0)
                    val scoreRows = data.getJSONArray(1)

                    // Runs once the reply is parsed, so later requests post 0 as "addscore".
                    UserPrefs.setDailyScore(this, 0)

                    // With no own row, myRank and the rank label keep their previous values.
                    if (myRow.length() > 0) {
                        myRank = myRow.getJSONObject(0).getInt("rank")
                        rankText.text = "Me #" + myRow.getJSONObject(0).getInt("rank")
                    }

                    // The list is rebuilt on every reply, starting with a header entry whose id is
                    // -1.
                    entries = ArrayList()
                    entries!!.add(ScoreEntry(-1, "Name", "Score", "*").apply { rank = "#" })

                    var index = 0
                    val rowCount = scoreRows.length()
                    while (index < rowCount) {
                        // For example, index 2 on dayOffset 1 gets rank 103.
                        val item = scoreRows.getJSONObject(index)
                        val entry = ScoreEntry(
                            item.getInt("userid"),
                            item.getString("name"),
                            item.getInt("score").toString(),
                            item.getString("avatar"),
                        )
                        // Ranks continue across pages of 100 entries
                        entry.rank = (index++ + 1 + dayOffset * 100).toString()
                        entries!!.add(entry)
                    }

                    if (entries!!.size <= 0 && dayOffset > 0) {
                        dayOffset = 0
                    }

                    // "Me" is shown only when the server reported a positive rank.
                    findViewById<Button>(Ids.btn_me).visibility = View.INVISIBLE
                    if (myRank > 0) {
                        findViewById<Button>(Ids.btn_me).visibility = View.VISIBLE
                    }

                    val adapter = ScoreAdapter(this, Layouts.leaderboard_item, entries!!)
                    listView.adapter = adapter

                    if (scrollToMe) {
                        scrollToCurrentUser()
                    }

                    statusText.text = ""
                    // A stored user id of 0 clears the rank label and shows a prompt to set a
                    // name.
                    if (UserPrefs.getUserId(this) == 0) {
                        rankText.text = "Me#"
                        setStatusVisible(true)
                        statusText.text = "You need to set your name to submit your score"
                    }
                } catch (_: JSONException) {
                    setStatusVisible(true)
                    statusText.text = "Error. Please check your internet connection."
                    loadingView.visibility = View.GONE
                } finally {
                    setButtonsEnabled(true)
                    loadingView.visibility = View.GONE
                }
            }

            // Network failure takes the same visible path as a parse error.
            val errorListener = Response.ErrorListener {
                setStatusVisible(true)
                statusText.text = "Error. Please check your internet connection."
                loadingView.visibility = View.GONE
                setButtonsEnabled(true)
            }

            // ScoreRequest reads dayOffset and the preferences when its body is built, so callers
            // must set dayOffset before calling loadScores.
            val request = ScoreRequest(
                App.serverUrl("https://leaderboard.example/g4k/getscores_v5.php"),
                this,
                listener,
                errorListener,
            )
            App.getInstance()!!.addToRequestQueue(request, "get_scores")
        } catch (_: Exception) {
            loadingView.visibility = View.GONE
            setButtonsEnabled(true)
        }
    }

    /**
     * Builds a banner inside ad_container. The view is stored in presenter before the listener
     * runs, so the callbacks can show or collapse it. NoClassDefFoundError is caught on its own
     * because it is an Error, not an Exception.
     */
    private fun showAd() {
        try {
            val containerView: LinearLayout = findViewById(Ids.ad_container)
            val adView = AdView(this)
            presenter = adView
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
            adView.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    // The ad area is collapsed when loading fails.
                    presenter!!.setVisibility(View.GONE)
                }

                override fun onAdLoaded() {
                    presenter!!.setVisibility(View.VISIBLE)
                }
            })
            adView.setVisibility(View.VISIBLE)
            containerView.addView(adView)
            val request = AdRequest.Builder().build()
            // The size is set before loadAd, as the ad library needs it before loading.
            adView.setAdSize(Celebrations.getAdSize(this))
            adView.loadAd(request)
        } catch (_: NoClassDefFoundError) {
            presenter?.setVisibility(View.GONE)
        } catch (_: Exception) {
            presenter?.setVisibility(View.GONE)
        }
    }

    /**
     * No upper bound is checked; the server decides what a later page returns.
     */
    private fun nextDay() {
        try {
            scrollToMe = false
            dayOffset++
            loadScores()
        } catch (_: Exception) {
        }
    }

    /**
     * At page 0 nothing is reloaded.
     */
    private fun previousDay() {
        try {
            scrollToMe = false
            if (dayOffset > 0) {
                dayOffset--
                loadScores()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Collapses the status line by setting its height to 0 rather than changing visibility;
     * visible means 30 dp converted to pixels.
     */
    private fun setStatusVisible(visible: Boolean) {
        val layoutParams = statusText.layoutParams
        layoutParams.height = if (visible) Celebrations.intToDpPx(this, 30) else 0
        statusText.layoutParams = layoutParams
    }

    /**
     * Returns to page 0 without scrolling to the user.
     */
    private fun resetToToday() {
        try {
            scrollToMe = false
            dayOffset = 0
            loadScores()
        } catch (_: Exception) {
        }
    }

    /**
     * Shows the locally stored score, not the server's.
     */
    private fun showCoins() {
        scoreView.text = UserPrefs.getScore(this).toString()
    }

    /**
     * scrollToMe is set first so the reply handler scrolls to the user's row. A myRank of 0 gives
     * (0 - 1) / 100 = 0, which is page 0, because Kotlin integer division truncates toward zero.
     */
    private fun loadMyScoreDay() {
        try {
            scrollToMe = true
            // Selects the page that holds myRank. For example, rank 250 gives page 2 (ranks
            // 201-300), and rank 100 page 0.
            dayOffset = (myRank - 1) / 100
            if (dayOffset >= 0) {
                loadScores()
            }
        } catch (_: Exception) {
        }
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * Each navigation button changes the page state and reloads, except back, which finishes and
     * btn_daily, which opens the daily board.
     */
    override fun onClick(view: View) {
        val id = view.id
        when {
            id == Ids.btn_back || id == Ids.layout_back -> finish()
            id == Ids.btn_next -> nextDay()
            id == Ids.btn_previous -> previousDay()
            id == Ids.btn_first -> resetToToday()
            id == Ids.btn_me -> loadMyScoreDay()
            id == Ids.btn_daily -> startActivity(Intent(this, LeaderboardDailyActivity::class.java))
        }
    }

    /**
     * The lateinit views must be bound before setStatusVisible and loadScores, which use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layouts.activity_leaderboard)

        scoreView = findViewById(Ids.txt_score)
        statusText = findViewById(Ids.txt_message)
        rankText = findViewById(Ids.txt_my_rank)
        listView = findViewById(Ids.list_scores)
        loadingView = findViewById(Ids.txt_loading)

        loadingView.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
        loadingView.visibility = View.VISIBLE
        findViewById<Button>(Ids.btn_me).visibility = View.INVISIBLE
        setStatusVisible(false)

        findViewById<View>(Ids.btn_back).setOnClickListener(this)
        findViewById<RelativeLayout>(Ids.layout_back).setOnClickListener(this)
        findViewById<Button>(Ids.btn_next).setOnClickListener(this)
        findViewById<Button>(Ids.btn_previous).setOnClickListener(this)
        findViewById<Button>(Ids.btn_first).setOnClickListener(this)
        findViewById<Button>(Ids.btn_me).setOnClickListener(this)
        findViewById<Button>(Ids.btn_daily).setOnClickListener(this)

        statusText.text = ""
        showCoins()
        loadScores()
        // The ad is created only when the hide-ads preference is 0, so presenter may stay null.
        if (UserPrefs.getHideAds(this) == 0) {
            showAd()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.destroy()
    }

    override fun onPause() {
        super.onPause()
        presenter?.pause()
    }

    override fun onResume() {
        super.onResume()
        presenter?.resume()
    }
}
