/*
 * Defines the leaderboard's Volley POST request: the form body carries the user's stored progress
 * and the page index held by LeaderboardActivity.
 */
package com.ixtebex.germanforkid.funnyui

import app.vocab.UserPrefs

import com.android.volley.Request
import com.android.volley.Response

import com.android.volley.toolbox.StringRequest

class ScoreRequest internal constructor(
    url: String,
    private val context: LeaderboardActivity,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener,
) : StringRequest(Request.Method.POST, url, listener, errorListener) {

    /**
     * Replaces all headers with a single User-Agent.
     */
    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "Mozilla/5.0"
        return headers
    }

    /**
     * Values are read on each call, so the body reflects the preferences and dayOffset at send
     * time. The name and avatar may be null.
     */
    override fun getParams(): Map<String, String?> {
        val params: MutableMap<String, String?> = HashMap()
        params["userid"] = UserPrefs.getUserId(context).toString()
        params["score"] = UserPrefs.getScore(context).toString()
        params["addscore"] = UserPrefs.getDailyScore(context).toString()
        params["name"] = UserPrefs.getUserName(context)
        params["avatar"] = UserPrefs.getUserAvatar(context)
        params["abccourse"] = UserPrefs.getAbcCourse(context).toString()
        params["vocabcourse"] = UserPrefs.getVocabCourse(context).toString()
        params["preschool"] = UserPrefs.getVocabCoursePre(context).toString()
        // The page currently selected in the activity.
        params["page"] = context.dayOffset.toString()
        return params
    }
}
