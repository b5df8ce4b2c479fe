/*
 * Shows a scrollable list of nouns, each with its singular and plural form as a picture and a word
 * button, and plays the matching pronunciation when any of them is tapped. Rows come from a
 * pipe-separated asset file that is parsed into Word objects once in onCreate and fed to
 * WordAdapter, which recycles row views through ViewHolder. Each button's tag carries its sound
 * name, so one shared click listener can play the right audio without knowing the row. The star
 * counter is refreshed from stored preferences, and a banner ad is added only when the hide-ads
 * preference is 0.
 */
package com.ixtebex.germanforkid.funnyui

import android.content.Context
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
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
import app.vocab.FontLoader
import vocab.R
import app.vocab.UserPrefs
import app.vocab.Celebrations.getAdSize
import app.vocab.Celebrations.loadVocabImage
import app.vocab.Celebrations.playAudio
import java.io.BufferedReader
import java.io.InputStreamReader

class PluralNounsForm : AppCompatActivity(), View.OnClickListener {

    /**
     * Reads the sound name from the tapped view's tag at click time, so it can be attached once
     * per inflated row and still follow whatever item the recycled row shows later.
     */
    private val clickListener = View.OnClickListener { v ->
        playSound(v)
    }

    private lateinit var words: ArrayList<Word>
    private lateinit var listView: ListView
    private var adView: AdView? = null
    private lateinit var adapter: WordAdapter
    private lateinit var player: MediaPlayer
    private lateinit var fontRegular: Typeface
    private lateinit var fontBold: Typeface

    /**
     * One parsed line of the word file; fields are filled in file column order, index 0 to 7.
     */
    class Word(
        var imageSingular: String, // Image symbol for singular
        var imagePlural: String, // Image symbol for plural
        var singular: String, // singular word
        var singularPro: String,
        var singularSound: String, // singular word pronunciation
        var plural: String, // plural word
        var pluralPro: String,
        var pluralSound: String // plural word pronunciation
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plural_nouns)
        /**
         * Fonts must be loaded before setupList because getView applies fontBold to every row; a
         * null typeface throws here because of the non-null assertion.
         */
        fontBold = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", applicationContext)!!
        fontRegular = FontLoader.loadTypeface("fonts/Dosis-Regular.ttf", applicationContext)!!
        listView = findViewById(R.id.listView)
        val btnBack = findViewById<View>(R.id.btnBack)
        btnBack.setOnClickListener(this)
        val btnStars = findViewById<RelativeLayout>(R.id.btnStars)
        btnStars.setOnClickListener(this)
        /**
         * loadWords has to run before setupList, since the adapter is built from the words list
         * and an uninitialized lateinit list would throw.
         */
        loadWords()
        setupList()
        updateCounter()
        val hideAdsOption = UserPrefs.getHideAds(this)
        /**
         * When ads are hidden, adView stays null, which is why the lifecycle methods below check
         * it before use.
         */
        if (hideAdsOption == 0) loadAd()
    }

    public override fun onResume() {
        super.onResume()
        // Refreshes the star count whenever the screen returns, so score changes made elsewhere
        // show up; any exception here is caught and ignored.
        try {
            updateCounter()
            if (adView != null) adView!!.resume()
        } catch (e: Exception) {
        }
    }

    public override fun onPause() {
        super.onPause()
        if (adView != null) adView!!.pause()
    }

    public override fun onDestroy() {
        super.onDestroy()
        if (adView != null) {
            adView!!.destroy()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Both the star panel and the back button just close the screen.
            R.id.btnStars -> closeScreen()
            R.id.btnBack -> closeScreen()
        }
    }

    private fun closeScreen() {
        finish()
    }

    override fun onBackPressed() {
        closeScreen()
    }

    // Gets words from file.
    private fun loadWords() {
        words = ArrayList()
        val wordsFile = "data/plural.txt"
        val `is` = assets.open(wordsFile)
        BufferedReader(InputStreamReader(`is`, Charsets.UTF_8)).use { reader ->
            for (line in reader.readLines()) {
                // Blank lines and lines starting with // after trimming are skipped; every other
                // line must hold at least eight pipe-separated fields, e.g. eight values joined by
                // | give row[0] to row[7], while a shorter line throws an index error out of
                // onCreate. Extra fields are ignored.
                if (line.isNotEmpty() && !line.trim().startsWith("//")) {
                    val row = line.trim().split("|")
                    val word = Word(
                        row[0],
                        row[1],
                        row[2],
                        row[3],
                        row[4],
                        row[5],
                        row[6],
                        row[7]
                    )
                    words.add(word)
                }
            }
        }
    }

    /**
     * Caches the four row widgets so a recycled row is not searched with findViewById again; it is
     * stored in the row view's tag.
     */
    private class ViewHolder {
        lateinit var imageSingular: ImageButton
        lateinit var imagePlural: ImageButton
        lateinit var btnSingular: Button
        lateinit var btnPlural: Button
    }

    // This is the custom ArrayAdapter with custom list row
    private inner class WordAdapter(context: Context, textViewResourceId: Int, wordList: ArrayList<Word>) :
        ArrayAdapter<Word>(context, textViewResourceId, wordList) {
        private val items: ArrayList<Word> = wordList

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var v: View
            val holder: ViewHolder
            // A new row is inflated and wired to the shared listener only when there is no view to
            // recycle; otherwise the holder saved in the recycled view's tag is reused.
            if (convertView == null) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                v = inflater.inflate(R.layout.list_row3, null)
                holder = ViewHolder()
                holder.imageSingular = v.findViewById(R.id.btnImageS)
                holder.imagePlural = v.findViewById(R.id.btnImageP)
                holder.btnSingular = v.findViewById(R.id.btnWordS)
                holder.btnPlural = v.findViewById(R.id.btnWordP)
                holder.imageSingular.setOnClickListener(clickListener)
                holder.btnSingular.setOnClickListener(clickListener)
                holder.imagePlural.setOnClickListener(clickListener)
                holder.btnPlural.setOnClickListener(clickListener)
                v.tag = holder
            } else {
                v = convertView
                holder = convertView.tag as ViewHolder
            }
            val item = items[position]
            holder.btnSingular.typeface = fontBold
            // The tag is the sound name that playSound reads; the word button and the image of the
            // same form get the same tag, so tapping either plays the same audio.
            holder.btnSingular.tag = item.singularSound
            holder.btnSingular.text = item.singular
            holder.btnPlural.typeface = fontBold
            holder.btnPlural.tag = item.pluralSound
            holder.btnPlural.text = item.plural
            holder.imageSingular.tag = item.singularSound
            holder.imageSingular.tag = item.singularSound
            // Images are requested at 150 by 150 and reloaded on every bind, because a recycled
            // row may still show the previous item's picture.
            loadVocabImage(applicationContext, holder.imageSingular, item.imageSingular, 150, 150)
            holder.imagePlural.tag = item.pluralSound
            holder.imagePlural.tag = item.pluralSound
            loadVocabImage(applicationContext, holder.imagePlural, item.imagePlural, 150, 150)
            return v
        }
    }

    private fun setupList() { // Use this function to fill list with adapter.
        // Initialize the Adapter (Custom class to populate ListView)
        try {
            // Any exception while creating or assigning the adapter is caught and ignored, leaving
            // the list empty.
            adapter = WordAdapter(this, R.layout.list_row3, words)
            // Assign adapter to ListView
            listView.adapter = adapter
        } catch (e: Exception) {
        }
    }

    // Updates counter
    private fun updateCounter() {
        // Looks up the TextView on each call and shows the stored score as plain text.
        val txtGoodStars = findViewById<TextView>(R.id.txtGoodStars)
        val goodScore = UserPrefs.getScore(this)
        txtGoodStars.text = goodScore.toString()
    }

    private fun playSound(v: View) {
        // The tag is always set in getView before the row is shown, so the tapped view carries a
        // sound name here.
        val soundName = v.tag.toString()
        // initialize media player
        player = MediaPlayer()
        // A new MediaPlayer is created for each tap and replaces the reference in the player
        // field.
        playAudio(applicationContext, soundName, player)
    }

    private fun loadAd() {
        try {
            val adLayout = findViewById<LinearLayout>(R.id.adViewLayout)
            adView = AdView(this)
            adView!!.setAdUnitId("ca-app-pub-0000000000000000/0000000000")
            // The ad view is shown when an ad loads and hidden when loading fails, so an empty
            // banner does not take up space.
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
            })
            adView!!.visibility = View.VISIBLE
            adLayout.addView(adView)
            val adRequest = AdRequest.Builder().build()
            // The ad size is set before the request is passed to loadAd.
            adView!!.setAdSize(getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            if (adView != null) adView!!.visibility = View.GONE
        } catch (e: Exception) {
            if (adView != null) adView!!.visibility = View.GONE
        }
    }
}
