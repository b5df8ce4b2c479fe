/*
 * Looks up an English word on a server and shows the answer in a dialog as formatted HTML text.
 * onCreate binds the views, puts the constructor's word into the input and fetches at once if that
 * word is non-empty. The search button and the keyboard's Enter or Done action copy the input into
 * `word` and fetch again. fetchDefinition queues a POST WordRequest that reads `word` back from
 * the dialog, so `word` must be set before each request. Success goes to parseResponse and failure
 * to showNetworkError, and each of these hides the progress view.
 */
package com.ixtebex.germanforkid

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.id as Ids
import com.ixtebex.germanforkid.R.layout as Layouts

class DefinitionDialog(private val context: Context?, private var word: String?) : Dialog(context!!), View.OnClickListener {

    private var closeButton: Button? = null
    private var statusView: TextView? = null
    private var wordInput: EditText? = null
    private var searchButton: ImageButton? = null
    /**
     * Found with a safe cast in onCreate, so it may stay null; every use of it is null-safe.
     */
    private var progressView: TextView? = null

    /**
     * Shows the loading state, then queues the request. The word is read in WordRequest.getParams
     * when Volley builds the body, not when the request object is created here.
     */
    private fun fetchDefinition() {
        try {
            progressView?.visibility = View.VISIBLE
            statusView!!.text = "LOADING..."

            val request = WordRequest(
                App.serverUrl("https://api.example/americanenglish/getenword_v2.php"),
                this,
                Response.Listener<String> { response -> parseResponse(response) },
                Response.ErrorListener { error -> showNetworkError(error) }
            )

            App.getInstance()!!.addToRequestQueue(request, "get_definition")
        } catch (e: Exception) {
            // Any exception while building or queuing the request ends in the same text as a
            // Volley failure.
            statusView!!.text = "Network Error"
            progressView?.visibility = View.INVISIBLE
        }
    }

    /**
     * Expects an object holding the arrays "meanings", "samples" and "synonyms". Each element's
     * "row" is a JSON string that is parsed a second time. Synonyms and samples are joined to a
     * meaning by case-insensitive synsetid, and one HTML block is built per meaning.
     */
    private fun parseResponse(s: String) {
        try {
            val root = JSONObject(s)
            val meanings = root.getJSONArray("meanings")
            val samples = root.getJSONArray("samples")
            val synonyms = root.getJSONArray("synonyms")
            var result = ""

            if (meanings.length() > 0) {
                for (i in 0 until meanings.length()) {
                    val row = meanings.getJSONObject(i).getString("row")
                    val meaning = JSONObject(row)
                    // Despite its name, this holds the meaning's synsetid, which is the join key
                    // for both inner loops.
                    val wordName = meaning.getString("synsetid").trim { it <= ' ' }
                    var synonymText = "-<b>Synonyms</b>: "
                    var hasSynonyms = false
                    var hasSamples = false

                    for (j in 0 until synonyms.length()) {
                        val synonymRow = synonyms.getJSONObject(j).getString("row")
                        val synonym = JSONObject(synonymRow)
                        val senseKey = synonym.getString("sensekey")
                        // word part of the sense key, before the '%'
                        val synonymWord = senseKey.substring(0, senseKey.indexOf("%")).trim { it <= ' ' }
                        val wordSense = synonym.getString("synsetid").trim { it <= ' ' }

                        // The looked-up word itself is left out, so it never lists itself as a
                        // synonym; underscores become spaces, e.g. "big_apple" shows as "big
                        // apple".
                        if (wordSense.equals(wordName, ignoreCase = true) && !synonymWord.equals(word!!, ignoreCase = true)) {
                            synonymText += synonymWord.replace("_", " ") + ", "
                            hasSynonyms = true
                        }
                    }

                    // Removes the trailing separator: "…: big, large, " trims to "…: big, large,"
                    // and the last character is then dropped.
                    if (synonymText.trim { it <= ' ' }.endsWith(",")) {
                        synonymText = synonymText.trim { it <= ' ' }.substring(0, synonymText.trim { it <= ' ' }.length - 1)
                    }

                    // The header is always built but is only added to the result when at least one
                    // sample matched.
                    var sampleText = "-<b>Examples</b>:<br>"
                    for (k in 0 until samples.length()) {
                        val sampleRow = samples.getJSONObject(k).getString("row")
                        val sample = JSONObject(sampleRow)
                        val sampleWord = sample.getString("synsetid").trim { it <= ' ' }

                        if (sampleWord.equals(wordName, ignoreCase = true)) {
                            sampleText += "&nbsp&nbsp;+&nbsp;" + Celebrations.capitalizeSentence(sample.getString("sample")) + "<br>"
                            hasSamples = true
                        }
                    }

                    // Unknown part-of-speech codes give an empty label after the bullet.
                    result += "<b><font color='Blue'> &bull; " + expandPartOfSpeech(meaning.getString("pos")) + "</font></b><br>"
                    result += "-" + meaning.getString("definition") + "<br>"

                    if (hasSynonyms) {
                        result += "<font color='#ad4427'>$synonymText</font><br>"
                    }

                    // Each meaning block ends with a line break whether or not it has samples,
                    // which keeps the blocks apart.
                    result += if (hasSamples) {
                        "<font color='#157315'>$sampleText</font><br>"
                    } else {
                        "<br>"
                    }
                }
            } else {
                // An empty meanings array is reported as not found rather than as an error.
                result = "&nbsp;<b>NOT FOUND</b>"
            }

            statusView!!.text = Celebrations.parseHtmlText(result)
            progressView?.visibility = View.INVISIBLE
        } catch (ex: JSONException) {
            statusView!!.text = "SERVER ERROR"
            progressView?.visibility = View.INVISIBLE
        } catch (throwable: Throwable) {
            throw throwable
        }
    }

    private fun showNetworkError(error: VolleyError) {
        statusView!!.text = "Network Error"
        progressView?.visibility = View.INVISIBLE
    }

    /**
     * Fires on an Enter key event or on IME Done. Empty trimmed input is ignored without a
     * message, unlike the search button, which shows "EMPTY". Returning false leaves the event to
     * default handling.
     */
    private fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
            word = wordInput!!.text.toString().trim()
            if (word!!.isNotEmpty()) {
                fetchDefinition()
            }
        }
        return false
    }

    /**
     * Input is trimmed first, and both "a" and "s" map to "adj".
     */
    private fun expandPartOfSpeech(value: String): String {
        return when (value.trim()) {
            "r" -> "adv"
            "a", "s" -> "adj"
            "n" -> "noun"
            "v" -> "verb"
            else -> ""
        }
    }

    override fun onBackPressed() {
        dismiss()
    }

    /**
     * Both buttons share this listener and are told apart by view id.
     */
    override fun onClick(v: View) {
        when (v.id) {
            Ids.btnClose -> dismiss()

            Ids.btnSearch -> {
                word = wordInput!!.text.toString().trim { it <= ' ' }
                if (word!!.isNotEmpty()) {
                    fetchDefinition()
                } else {
                    statusView!!.text = "EMPTY"
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(1)
        setContentView(Layouts.dialogDefinition)
        statusView = findViewById<View>(Ids.txtResult) as TextView
        wordInput = findViewById<View>(Ids.edtWord) as EditText
        searchButton = findViewById<View>(Ids.btnSearch) as ImageButton
        progressView = findViewById<View>(Ids.txtLoading) as? TextView

        wordInput!!.setText(word)
        wordInput!!.setOnEditorActionListener { textView, actionId, event ->
            onEditorAction(textView, actionId, event)
        }

        // A safe cast, so a missing close button simply gets no listener.
        closeButton = findViewById<View>(Ids.btnClose) as? Button
        closeButton?.setOnClickListener(this)
        searchButton!!.setOnClickListener(this)

        // Opening the dialog with a non-empty word starts the lookup straight away.
        if (word!!.isNotEmpty()) {
            fetchDefinition()
        }
    }

    /**
     * Keeps a reference to the dialog so the POST body uses the current `word`.
     */
    class WordRequest(
        url: String,
        private val dialog: DefinitionDialog,
        listener: Response.Listener<String>,
        errorListener: Response.ErrorListener
    ) : StringRequest(Request.Method.POST, url, listener, errorListener) {
        // POST body: the looked-up word, trimmed and lowercased
        override fun getParams(): Map<String, String> {
            val params: MutableMap<String, String> = HashMap()
            // For example " Hello " is sent as "hello", lowercased with the device's default
            // locale.
            params["w"] = dialog.word!!.trim { it <= ' ' }.lowercase(Locale.getDefault())
            return params
        }
    }
}
