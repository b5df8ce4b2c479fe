/*
 * Shows a searchable list of sentence pairs read from a bundled text asset, and plays a row's
 * audio clip when that row is tapped. onCreate loads every sentence into data, binds a
 * SentenceAdapter to the list, then wires the search box so each text change rebuilds the adapter
 * over a filtered copy of data, leaving data as the unchanged source for every filter. Rows are
 * recycled through ViewHolder, and each row's content view carries its audio file name in its tag
 * for itemClickListener to read. The ad banner is set up only when the hide-ads preference reads
 * 0.
 */
package com.ixtebex.germanforkid.funnyui

import android.content.Context
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.id as DimenIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.layout as LayoutIds
import app.vocab.UserPrefs

class SentencesForm : AppCompatActivity(), View.OnClickListener {
    private var adView: AdView? = null
    private lateinit var fontBold: Typeface
    private lateinit var fontNormal: Typeface
    private lateinit var lstList: ListView
    private lateinit var data: ArrayList<Sentence>
    private lateinit var txtSearch: EditText
    private lateinit var adapter: SentenceAdapter
    private lateinit var player: MediaPlayer
    /**
     * Reads the audio file name that getView stored in the tapped row's tag, and creates a new
     * MediaPlayer for each tap, replacing the one held in player.
     */
    private val itemClickListener: View.OnClickListener = View.OnClickListener { view ->
        val audioFile = view.tag.toString()
        player = MediaPlayer()
        Celebrations.playAudio(applicationContext, audioFile, player)
    }

    private fun filterSentences(filter: String) {
        // Only the English text is matched, as a case-insensitive substring: filter "Dog" matches
        // "the dog runs". An empty filter binds data itself rather than a copy, which restores the
        // full list.
        val filtered = if (filter.isEmpty()) {
            data
        } else {
            data.filterTo(ArrayList()) {
                it.enText.lowercase().contains(
                    filter.lowercase(),
                    false
                )
            }
        }
        // A new adapter is built on every text change instead of filtering the current one in
        // place.
        adapter = SentenceAdapter(this, LayoutIds.sentenceItem, filtered)
        lstList.adapter = adapter
    }

    private fun closeScreen() {
        finish()
    }

    // Each line is "foreign|english|audio"; lines starting with "//" are skipped.
    private fun loadSentences() {
        data = ArrayList()
        // The whole file is read into memory, and use closes the reader before parsing starts.
        val lines = assets.open("data/sentences/sentences.txt").bufferedReader().use { it.readLines() }
        for (line in lines) {
            // The check runs on the trimmed line, so an indented "//" line is skipped too.
            if (line.isNotEmpty() && !line.trim().toString().startsWith(
                    "//",
                    false
                )
            ) {
                // A limit of 0 leaves the number of pieces unlimited. "a|b|c.mp3" gives
                // foreignText "a", enText "b" and audioFile "c.mp3". Fields beyond the third are
                // ignored, and a line with fewer than three fields throws at arr[2].
                val arr = line.trim().toString().split(
                    "|",
                    ignoreCase = false,
                    limit = 0
                )
                val sentence = Sentence(arr[0], arr[1], arr[2])
                data.add(sentence)
            }
        }
    }

    private fun setupAdBanner() {
        try {
            val adContainerView = findViewById<LinearLayout>(DimenIds.adContainer)
            adView = AdView(this)
            adView?.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
            // The banner is shown as soon as it is added, and is hidden again if the load fails.
            adView?.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
            })
            adView?.setVisibility(View.VISIBLE)
            adContainerView.addView(adView)
            val adRequest = AdRequest.Builder().build()
            adView?.setAdSize(Celebrations.getAdSize(this))
            adView?.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        } catch (e: Exception) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        }
    }

    private fun setupAdapter() {
        try {
            // Binds the full list, and any exception here is swallowed.
            adapter = SentenceAdapter(this, LayoutIds.sentenceItem, data)
            lstList.adapter = adapter
        } catch (ex: Exception) {
        }
    }
    class Sentence(
        val foreignText: String,
        val enText: String,
        val audioFile: String
    )

    /**
     * items is either the full data list or a filtered copy from filterSentences.
     */
    private inner class SentenceAdapter(context: Context, resource: Int, private val items: ArrayList<Sentence>) : ArrayAdapter<Sentence>(context, resource, items) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val holder: ViewHolder
            // Inflation, view lookup and attaching the click listener happen once per new row.
            // Recycled rows get their holder back from the tag.
            if (convertView == null) {
                val vi = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = vi.inflate(LayoutIds.sentenceItem, null)
                holder = ViewHolder()
                holder.relContent = convertView.findViewById(DimenIds.relContent)
                holder.txtTitle = convertView.findViewById(DimenIds.txtTitle)
                holder.txtSubtitle = convertView.findViewById(DimenIds.txtSubtitle)
                holder.relContent.setOnClickListener(itemClickListener)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            val item = items[position]
            // The tag is reset on every bind, so a recycled row plays its current sentence's clip.
            holder.relContent.tag = item.audioFile
            // getView needs both fonts, so onCreate must load them before the adapter draws any
            // row.
            holder.txtTitle.typeface = fontBold
            holder.txtSubtitle.typeface = fontNormal

            holder.txtTitle.text = item.foreignText
            holder.txtSubtitle.text = item.enText

            return convertView
        }
    }

    private class ViewHolder {
        lateinit var relContent: RelativeLayout
        lateinit var txtTitle: TextView
        lateinit var txtSubtitle: TextView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.sentencesForm)
        // The !! makes onCreate throw if either font fails to load.
        fontBold = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", applicationContext)!!
        fontNormal = FontLoader.loadTypeface("fonts/Dosis-Regular.ttf", applicationContext)!!
        lstList = findViewById(DimenIds.lstList)
        findViewById<View>(DimenIds.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.relBack).setOnClickListener(this)
        txtSearch = findViewById(DimenIds.txtSearch)
        findViewById<ImageButton>(DimenIds.btnClear).setOnClickListener(this)

        // data must be loaded before setupAdapter and the search watcher, because both read it.
        loadSentences()
        setupAdapter()

        txtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
                filterSentences(charSequence.toString())
            }

            override fun afterTextChanged(editable: Editable) {}
        })

        // Touching the list hides the keyboard. Returning false leaves the touch to the list, so
        // scrolling and row clicks still work.
        lstList.setOnTouchListener { _, _ ->
            try {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(txtSearch.windowToken, 0)
            } catch (ex: Exception) {
            }
            false
        }

        if (UserPrefs.getHideAds(this) == 0) {
            setupAdBanner()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onBackPressed() {
        // Calls finish directly instead of the default back handling.
        closeScreen()
    }

    override fun onClick(view: View) {
        val id = view.id
        if (id == DimenIds.btnClear) {
            // Clearing the text fires onTextChanged, which restores the full list through
            // filterSentences("").
            txtSearch.setText("")
            return
        }
        if (id == DimenIds.btnBack || id == DimenIds.relBack) {
            closeScreen()
        }
    }
}
