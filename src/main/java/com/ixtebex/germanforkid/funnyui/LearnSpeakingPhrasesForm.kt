/*
 * Shows a scrollable list of spoken phrases for one topic and plays each phrase's audio clip from
 * the app's assets when its row is tapped. onCreate reads the topic id and title from the
 * launching intent. setupList then parses the asset file speaking/<topicId>.txt through
 * readPhrases into SpeakingPhrase items, which PhraseAdapter draws either as tappable phrase rows
 * or as plain labels. A tap goes through itemClickListener to playSentence, which marks the row as
 * playing until the MediaPlayer completion listener clears it again; the shared playing flag lets
 * only one clip run at a time. A banner ad is added unless the stored preference hides ads.
 */
package com.ixtebex.germanforkid.funnyui

import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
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
import app.vocab.FontLoader
import common.R
import app.vocab.UserPrefs
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.ArrayList

class LearnSpeakingPhrasesForm : AppCompatActivity(), View.OnClickListener {

    /**
     * One list row; isPlaying and index are mutable because playback and the adapter change them
     * after parsing, and index stays -1 until the adapter first binds the row.
     */
    class SpeakingPhrase(val phraseEn: String, val phraseFo: String, val phraseID: String,
                         var isPlaying: Boolean, var index: Int)

    /**
     * Set once in onCreate from the "topic_id" extra; it names both the phrase file and the prefix
     * of every audio file name.
     */
    private var topicId: String = ""
    private lateinit var listView: ListView
    private var adapter: PhraseAdapter? = null
    /**
     * Null until setupList succeeds; playSentence indexes into it with the row position that the
     * adapter stored.
     */
    private var phrases: ArrayList<SpeakingPhrase>? = null
    private val boldTypeface by lazy { FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this) }
    private val regularTypeface by lazy { FontLoader.loadTypeface("fonts/Dosis-Regular.ttf", this) }
    private var adView: AdView? = null

    /**
     * Replaced by a new instance on every accepted playSentence call and released by its own
     * completion listener.
     */
    private lateinit var player: MediaPlayer
    /**
     * True from the moment a clip is requested until it completes or fails to start; while true,
     * further taps are ignored.
     */
    private var playing = false

    /**
     * Row taps land here, and the tag set by PhraseAdapter is the row's SpeakingPhrase, so
     * phraseID "x" in topic "t" plays the asset t.x.mp3.
     */
    private val itemClickListener = View.OnClickListener {view ->
        val phrase = view.tag as SpeakingPhrase
        playSentence("$topicId.${phrase.phraseID}.mp3", phrase.index)
    }

    override fun onBackPressed() {
        closeForm()
    }

    override fun onClick(v: View) {
        val id = v.id
        // The back image button and the layout around it share this handler, so a tap on either
        // one closes the screen.
        if (id == R.id.btnGoBack || id == R.id.relGoBack) {
            closeForm()
        }
    }

    private fun closeForm() {
        finish()
    }

    private fun loadAd() {
        try {
            val bannerContainer = findViewById<LinearLayout>(R.id.bannerContainer)
            adView = AdView(this)
            adView!!.setAdUnitId("ca-app-pub-0000000000000000/0000000000")
            // The view starts visible; the listener hides it if loading fails and shows it again
            // once an ad arrives.
            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            })
            adView!!.visibility = View.VISIBLE
            bannerContainer.addView(adView)
            val adRequest = AdRequest.Builder().build()
            // The size is set before loadAd because a banner needs a size before a request is
            // sent.
            adView!!.setAdSize(Celebrations.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (ignored: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (ex: Exception) {
            adView?.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learn_speaking_phrases)
        val extras = intent.extras
        // Both extras are required: a missing bundle, "topic_id" or "title" ends in a
        // NullPointerException from the !! operators.
        topicId = extras!!.getString("topic_id")!!
        findViewById<TextView>(R.id.txtTitle).typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        val btnGoBack = findViewById<ImageButton>(R.id.btnGoBack)
        btnGoBack.setOnClickListener(this)
        val relGoBack = findViewById<RelativeLayout>(R.id.relGoBack)
        relGoBack.setOnClickListener(this)
        (findViewById<View>(R.id.txtScore) as? TextView)?.setTypeface(boldTypeface)
        listView = findViewById<ListView>(R.id.lstLessons)
        val extras1 = intent.extras
        findViewById<TextView>(R.id.txtTitle).setText(extras1!!.getString("title"))
        setupList()
        updateScore()
        // Ads load only when the stored hide-ads preference is 0; any other value skips the banner
        // entirely.
        if (UserPrefs.getHideAds(this) == 0) {
            loadAd()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun setupList() {
        try {
            // If readPhrases returns null, phrases!! throws and the catch leaves the list without
            // an adapter, so the screen shows no rows.
            phrases = readPhrases(this, "speaking/$topicId.txt")
            adapter = PhraseAdapter(this, R.layout.topic_word_item, phrases!!)
            listView.adapter = adapter
        } catch (ignored: Exception) {}
    }

    fun playSentence(sentenceID: String, index: Int) {
        try {
            // A tap while another clip is playing returns here without touching the list or the
            // player.
            if(playing) {
                return
            } else {
                playing = true
            }

            // Marking the row before playback starts lets the adapter repaint it in the highlight
            // colour right away.
            phrases!![index].isPlaying = true
            adapter!!.notifyDataSetChanged()
            player = MediaPlayer()
            // On completion the player frees itself and the row returns to normal, which opens
            // playSentence to new taps again.
            player.setOnCompletionListener { mp ->
                playing = false
                mp.release()
                phrases!![index].isPlaying = false
                adapter!!.notifyDataSetChanged()
            }
            // prepareAsync returns at once, so playback starts from this callback when preparation
            // finishes.
            player.setOnPreparedListener { mp -> mp.start() }
            // openFd yields a descriptor plus an offset and length inside the packaged assets,
            // which is why setDataSource receives all three; it works only for assets stored
            // uncompressed.
            val afd = assets.openFd("speaking_audios/" + sentenceID)
            player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            player.prepareAsync()
        } catch (e: Exception) {
            // Any failure while opening or preparing clears the flag and the highlight so that the
            // next tap can try again.
            playing = false
            phrases!![index].isPlaying = false
            adapter!!.notifyDataSetChanged()
        }

    }

    // Lines containing "//" are skipped; lines split by '|' become playable phrases, other lines become labels.
    private fun readPhrases(context: Context, filePath: String?): ArrayList<SpeakingPhrase>? {
        try {
            val words = ArrayList<SpeakingPhrase>()
            val assetManager = context.assets
            val inputStream = assetManager.open(filePath!!)
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            var line: String? = bufferedReader.readLine()
            while (line != null) {
                // A line is dropped if its trimmed text holds "//" anywhere, not only at its
                // start.
                if (!line.trim().contains("//") && line.trim().length > 0) {
                    // Fields are not trimmed, so spaces around each '|' stay in the stored text.
                    val parts = line.split('|')
                    if (parts.size > 1) {
                        val en = parts[0]
                        val fo = parts[1]
                        val id = parts[2]
                        // The arguments are placed by position: the line "x|y|z" gives phraseID
                        // "x", phraseEn "y" and phraseFo "z", so the first field names the audio
                        // file and the third is the text shown.
                        words.add(SpeakingPhrase(fo, id, en, false, -1))
                    }
                    else {
                        // A label keeps its trimmed text in phraseEn with an empty phraseID, which
                        // the adapter uses to tell labels from phrases.
                        words.add(SpeakingPhrase(line.trim(), "", "", false, -1))
                    }
                }
                line = bufferedReader.readLine()
            }
            bufferedReader.close()
            inputStream.close()
            return words
        } catch (ignored: Exception) {
            return null
        }

    }

    /**
     * Binds each SpeakingPhrase to a recycled topic_word_item row, showing either the tappable
     * phrase block or the label text.
     */
    private inner class PhraseAdapter(context: Context, textViewResourceId: Int, private val items: ArrayList<SpeakingPhrase>) : ArrayAdapter<SpeakingPhrase>(context, textViewResourceId, items) {
        override fun getView(position: Int, v: View?, parent: ViewGroup): View {
            var v = v
            var holder: PhraseViewHolder? = null
            // A new row is inflated and its child views are cached in a PhraseViewHolder on the
            // row's tag; the click listener is attached only once and reads the phrase from the
            // block's tag at tap time.
            if (v == null) {
                val vi = this@LearnSpeakingPhrasesForm.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                v = vi.inflate(R.layout.topic_word_item, null)
                holder = PhraseViewHolder()
                holder.txtPhrase = v!!.findViewById<TextView>(R.id.txtPhrase)
                holder.relPhrase = v.findViewById<LinearLayout>(R.id.relPhrase)
                holder.relPhrase.setOnClickListener(itemClickListener)
                holder.txtLabel = v.findViewById<TextView>(R.id.txtLabel)
                v.tag = holder
            } else {
                holder = v.tag as PhraseViewHolder?
            }
            val phrase = items[position]
            // Writing the position back here is what gives playSentence its index.
            phrase.index = position
            if (phrase.phraseID != "") {
                // The tag is refreshed on each bind because recycled rows move between phrases.
                holder?.relPhrase?.tag = items[position]
                holder?.relPhrase?.visibility = View.VISIBLE
                holder?.txtLabel?.visibility = View.INVISIBLE
                holder?.txtPhrase?.setTypeface(boldTypeface)
                holder?.txtPhrase?.text = phrase.phraseFo
                // The base colour is set every time, so a recycled row that was highlighted loses
                // the highlight unless this phrase is playing.
                holder?.relPhrase?.setBackgroundColor(Color.parseColor("#757577"))
                if (items[position].isPlaying) {
                    holder?.relPhrase?.setBackgroundColor(Color.parseColor("#4EA9F4"))
                }
            } else {
                // Labels hide the phrase block; INVISIBLE, unlike GONE, still keeps its space in
                // the layout.
                holder?.relPhrase?.visibility = View.INVISIBLE
                holder?.txtLabel?.visibility = View.VISIBLE
                holder?.txtLabel?.text = items[position].phraseEn
            }
            return v
        }
    }

    /**
     * Caches a row's views so getView skips repeated lookups on recycled rows.
     */
    private class PhraseViewHolder {
        lateinit var txtPhrase: TextView
        lateinit var relPhrase: LinearLayout
        lateinit var txtLabel: TextView
    }


    /**
     * Reads the score from UserPrefs on each call; only onCreate calls it here, so the number does
     * not refresh while the screen stays open.
     */
    private fun updateScore() {
        findViewById<TextView>(R.id.txtScore).text = UserPrefs.getScore(this).toString()
    }
}
