/*
 * Posts the user's id, pending daily score, name, avatar and the activity's current page to the
 * leaderboard URL. It passes the response string or the error to the listeners
 * LeaderboardDailyActivity supplies.
 */
package com.ixtebex.germanforkid.funnyui

import app.vocab.UserPrefs

import com.android.volley.Request
import com.android.volley.Response

import java.util.HashMap

import com.android.volley.toolbox.StringRequest

internal class ScoresRequest(url: String, private val activity: LeaderboardDailyActivity, listener: Response.Listener<String>, errorListener: Response.ErrorListener) : StringRequest(Request.Method.POST, url, listener, errorListener) {

    /**
     * Volley calls this when building the body, so the page sent is dayOffset at that moment, and
     * the UserPrefs values are read fresh each time.
     */
    protected override fun getParams(): MutableMap<String, String>? {
        val params = HashMap<String, String>()
        params.put("userid", UserPrefs.getUserId(activity).toString())
        params.put("addscore", UserPrefs.getDailyScore(activity).toString())
        params.put("name", UserPrefs.getUserName(activity))
        params.put("avatar", UserPrefs.getUserAvatar(activity))
        params.put("page", activity.dayOffset.toString())

        return params
    }

    /**
     * The returned map replaces the request's headers, so only User-Agent is set.
     */
    override fun getHeaders(): MutableMap<String, String>? {
        val headers = HashMap<String, String>()
        headers.put("User-Agent", "Mozilla/5.0")
        return headers
    }
}
