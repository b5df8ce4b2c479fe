/*
 * Lists a topic's phrases, streams a sample recording of any phrase, and records and replays the
 * user's own attempt. onCreate reads the topic id from the intent, fills PhraseAdapter from an
 * asset file through readPhrases, and routes every button to onClick. Tapping a row goes to
 * onPhraseClick, which stores selectedPhrase and brings up the detail panel. The sample, record
 * and replay buttons all act on that stored phrase, so a row has to be tapped before they are
 * used. The players and the recorder live in fields shared by onClick, the media listeners and
 * onDestroy, which releases whatever is still held.
 */
package com.ixtebex.germanforkid.funnyui

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import app.language.LocalizedStrings as PhraseTranslations
import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.id as DimenIds
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import com.ixtebex.germanforkid.R.layout as LayoutIds
import app.vocab.UserPrefs

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

/**
 * The activity is its own click listener for the fixed buttons. List rows use itemClickListener
 * instead, because their click needs the row's tag.
 */
class SpeakingPhrasesForm : AppCompatActivity(), View.OnClickListener {
    private lateinit var txtText: TextView
    private lateinit var txtLoading: TextView
    private lateinit var btnPlayRecording: ImageButton
    private lateinit var btnPlaySampleAudio: ImageButton
    private lateinit var btnRecord: ImageButton
    private lateinit var relLoading: RelativeLayout
    private lateinit var relSpeakingDetail: RelativeLayout
    private lateinit var lstList: ListView
    private var adView: AdView? = null

    /**
     * Filled once by loadPhraseList. Each entry's position and isPlaying flags are changed in
     * place by the adapter and by playSample, and the list is then redrawn with
     * notifyDataSetChanged.
     */
    private var phraseItems: ArrayList<SpeakingPhrase>? = null
    private var phraseAdapter: PhraseAdapter? = null
    private var topicId: String? = null
    /**
     * Set only by onPhraseClick. The sample, record and replay handlers dereference it with !!, so
     * they depend on a row having been tapped first.
     */
    private var selectedPhrase: SpeakingPhrase? = null
    private var recorder: MediaRecorder? = null
    /**
     * isRecording and isRecordingPlaying drive the record and replay icons. They are reset
     * together on every stop or failure so the icons never show a stale state.
     */
    private var isRecording: Boolean = false
    private var isRecordingPlaying: Boolean = false
    private var samplePlayer: MediaPlayer? = null
    private var recordingPlayer: MediaPlayer? = null
    /**
     * Index of the row whose sample is loading or playing. Tapping the loading overlay uses it to
     * clear that row's playing mark.
     */
    private var currentIndex: Int = 0
    /**
     * Guard that lets only one sample load or play at a time. It is set in playSample and cleared
     * by the completion listener, the error listener, the catch block, or a tap on the overlay.
     */
    private var isSampleLoading: Boolean = false
    private var language: String = ""

    /**
     * Forwards a row click to onPhraseClick. The clicked view is the row's layout, whose tag the
     * adapter sets to its SpeakingPhrase.
     */
    private val itemClickListener = View.OnClickListener { itemView -> onPhraseClick(this, itemView) }

    /**
     * Creates a banner in the ad container. The listener hides the banner when loading fails and
     * shows it once an ad arrives.
     */
    private fun loadAd() {
        try {
            val adContainer = findViewById<LinearLayout>(DimenIds.adContainer)
            adView = AdView(this)
            adView!!.setAdUnitId("ca-app-pub-0000000000000000/0000000000")
            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            })
            adView!!.visibility = View.VISIBLE
            adContainer.addView(adView)

            val adRequest = AdRequest.Builder().build()
            // The size comes from Celebrations and is set just before loadAd is called.
            adView!!.setAdSize(Celebrations.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (_: NoClassDefFoundError) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        } catch (_: Exception) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        }
    }

    private fun loadPhraseList() {
        // The asset path is built from the topic id, so each topic has its own phrase file under
        // speaking/.
        phraseItems = readPhrases(this, "speaking/$topicId.txt")
        phraseAdapter = PhraseAdapter(this, LayoutIds.speakingPhraseItem, phraseItems!!)
        lstList.setAdapter(phraseAdapter)
    }

    override fun onClick(view: View) {
        val id = view.id
        // Both the back button and the back layout close the screen.
        if (id == DimenIds.btnBack || id == DimenIds.layoutBack) {
            finish()
        } else if (id == DimenIds.btnClose) {
            // Slides the detail panel down. The onEnd callback then makes it INVISIBLE, and that
            // state is what onPhraseClick checks before animating the panel back in.
            YoYo.with(Techniques.SlideOutDown)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L)
                .duration(200L)
                .repeat(0)
                .onStart { animator ->
                    relSpeakingDetail.visibility = View.VISIBLE
                }
                .onEnd { animator ->
                    relSpeakingDetail.visibility = View.INVISIBLE
                }
                .playOn(relSpeakingDetail)
        } else if (id == DimenIds.relLoading) {
            // Tapping the overlay hides it and clears the loading guard and the current row's
            // highlight, so a new playSample call is accepted.
            try {
                relLoading.visibility = View.INVISIBLE
                if (currentIndex >= 0) {
                    isSampleLoading = false
                    phraseItems!![currentIndex].isPlaying = false
                    phraseAdapter!!.notifyDataSetChanged()
                }
            } catch (_: Exception) {
            }
        } else if (id == DimenIds.btnPlaySampleAudio) {
            // The file name is "<topic>.<phraseId>.mp3". The position comes from the last getView
            // binding of that row.
            playSample("$topicId.${selectedPhrase!!.phraseId}.mp3", selectedPhrase!!.position)
        } else if (id == DimenIds.btnRecord) {
            // A single button toggles recording. startRecording sets isRecording only after the
            // recorder has started, so a failure there leaves the flag false.
            try {
                if (!isRecording) {
                    startRecording()
                } else {
                    stopRecording()
                    isRecording = false
                    btnRecord.setImageResource(DrawableIds.record)
                    isRecordingPlaying = false
                    btnPlayRecording.setImageResource(DrawableIds.playRecording)
                }
            } catch (_: Exception) {
                isRecording = false
                isRecordingPlaying = false
                btnRecord.setImageResource(DrawableIds.record)
            }
        } else if (id == DimenIds.btnPlayRecording) {
            try {
                // This path has to match the one written by startRecording and checked in
                // onPhraseClick: speaking_rec/<topic>_<phraseId>.3gp in the app's external files
                // directory.
                val path = "${getExternalFilesDir(null)!!.absolutePath}/speaking_rec/${topicId}_${selectedPhrase!!.phraseId}.3gp"
                // Without a saved recording the replay button does nothing.
                if (!File(path).exists()) return
                if (!isRecordingPlaying) {
                    // Preparation is asynchronous, and playback starts only in the prepared
                    // listener. The listeners are registered after prepareAsync, on the field, and
                    // are registered again if the button is tapped while preparation is still
                    // under way.
                    if (recordingPlayer == null) {
                        val localRecordingPlayer = MediaPlayer()
                        localRecordingPlayer.setDataSource(path)
                        localRecordingPlayer.prepareAsync()
                        recordingPlayer = localRecordingPlayer
                    }
                    // When playback completes, the player is released and the field is cleared, so
                    // the next tap builds a new player.
                    recordingPlayer?.setOnCompletionListener { mp ->
                        isRecordingPlaying = false
                        btnPlayRecording.setImageResource(DrawableIds.playRecording)
                        recordingPlayer?.release()
                        recordingPlayer = null
                    }
                    recordingPlayer?.setOnPreparedListener { mp ->
                        isRecordingPlaying = true
                        btnPlayRecording.setImageResource(DrawableIds.playRecordingActive)
                        recordingPlayer?.start()
                    }
                } else {
                    // A tap during playback stops and discards the player instead of pausing it.
                    isRecordingPlaying = false
                    recordingPlayer?.stop()
                    recordingPlayer?.release()
                    recordingPlayer = null
                    btnPlayRecording.setImageResource(DrawableIds.playRecording)
                }
            } catch (_: Exception) {
                isRecordingPlaying = false
                btnPlayRecording.setImageResource(DrawableIds.playRecording)
            }
        }
    }

    /**
     * Works on the passed form rather than on this, except in the animation's onStart callback.
     */
    private fun onPhraseClick(form: SpeakingPhrasesForm, itemView: View) {
        form.selectedPhrase = itemView.tag as SpeakingPhrase
        // The detail text is the German text of the phrase, taken from the phraseData it was
        // parsed into.
        form.txtText.text = form.selectedPhrase!!.phraseData!!.getGerman()

        val path = "${form.getExternalFilesDir(null)!!.absolutePath}/speaking_rec/${form.topicId}_${form.selectedPhrase!!.phraseId}.3gp"
        // The replay icon is shown disabled when this phrase has no recording file yet.
        val imgPlay = if (!File(path).exists()) DrawableIds.playRecordingDisabled else DrawableIds.playRecording
        form.btnPlayRecording.setImageResource(imgPlay)

        // Switching phrases drops any replay player left from the previous phrase, so replay
        // always uses the new phrase's file.
        form.isRecordingPlaying = false
        form.recordingPlayer?.release()
        form.recordingPlayer = null
        // The bounce-in runs only when the panel is hidden. Tapping another row while the panel is
        // open just updates its content.
        if (form.relSpeakingDetail.visibility == View.INVISIBLE) {
            YoYo.with(Techniques.BounceInUp)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L)
                .duration(400L)
                .repeat(0)
                .onStart { animator ->
                    relSpeakingDetail.visibility = View.VISIBLE
                }
                .playOn(form.relSpeakingDetail)
        }
    }

    /**
     * Streams one sample with a MediaPlayer. The overlay shows loading, then playing, then is
     * hidden on completion; on error it stays up with the error code. The row at position is
     * marked playing for as long as the sample is active.
     */
    private fun playSample(fileName: String, position: Int) {
        try {
            // A tap while another sample is active is ignored, not queued.
            if (isSampleLoading) return
            isSampleLoading = true
            currentIndex = position

            txtLoading.text = "Loading..."
            relLoading.setBackgroundColor(Color.parseColor("#185CE4"))
            relLoading.visibility = View.VISIBLE

            phraseItems!![position].isPlaying = true
            phraseAdapter!!.notifyDataSetChanged()

            val localSamplePlayer = MediaPlayer()
            samplePlayer = localSamplePlayer
            localSamplePlayer.setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build()
            )

            val headers = HashMap<String, String>()
            headers["User-Agent"] = "Mozilla/5.0"

            // The URL is built from the topic id and the file name, then passed through
            // App.serverUrl before it is parsed.
            val uri = Uri.parse(com.ixtebex.germanforkid.App.serverUrl("https://audio.example/speaking_german/$topicId/$fileName"))
            // setDataSource with request headers is looked up and called reflectively
            val method = localSamplePlayer.javaClass.getMethod(
                "setDataSource",
                Context::class.java,
                Uri::class.java,
                MutableMap::class.java
            )
            method.invoke(localSamplePlayer, this, uri, headers)

            // Playback starts only once preparation finishes, and the overlay then switches from
            // loading to playing.
            localSamplePlayer.setOnPreparedListener { mp ->
                txtLoading.text = "Playing..."
                relLoading.setBackgroundColor(Color.parseColor("#0EBF29"))
                mp.start()
            }
            localSamplePlayer.prepareAsync()

            // Completion releases the player and clears the field only if it still refers to this
            // player. That keeps onDestroy from releasing it a second time.
            localSamplePlayer.setOnCompletionListener { mp ->
                isSampleLoading = false
                mp.release()
                if (samplePlayer === mp) samplePlayer = null
                phraseItems!![position].isPlaying = false
                phraseAdapter!!.notifyDataSetChanged()
                relLoading.visibility = View.INVISIBLE
            }

            // Returning true marks the error as handled, so the MediaPlayer does not also call the
            // completion listener. The overlay is left visible with the error code until the user
            // taps it.
            localSamplePlayer.setOnErrorListener { mp, what, extra ->
                isSampleLoading = false
                mp.release()
                if (samplePlayer === mp) samplePlayer = null
                phraseItems!![position].isPlaying = false
                phraseAdapter!!.notifyDataSetChanged()

                relLoading.setBackgroundColor(Color.parseColor("#D62E59"))
                relLoading.visibility = View.VISIBLE
                txtLoading.text = "Error (Code $what)"
                true
            }
        } catch (_: Exception) {
            // A failure before the listeners take over clears the guard and the highlight so
            // another sample can be tried.
            isSampleLoading = false
            phraseItems!![position].isPlaying = false
            phraseAdapter!!.notifyDataSetChanged()
            relLoading.visibility = View.INVISIBLE
        }
    }

    /**
     * Expects one entry per line. Lines that are blank or start with "//" are skipped, and a line
     * without "|" becomes a section header. Any exception, including a line with fewer than thirty
     * fields, makes the whole call return null instead of a partial list.
     */
    private fun readPhrases(context: Context, fileName: String): ArrayList<SpeakingPhrase>? {
        try {
            val list = ArrayList<SpeakingPhrase>()
            val inputStream = context.assets.open(fileName)
            val br = BufferedReader(InputStreamReader(inputStream))
            var line: String?
            while (br.readLine().also { line = it } != null) {
                if (!line!!.trim().startsWith("//") && line!!.trim().isNotEmpty()) {
                    // Field 0 is the phrase id and field 1 is the English text. Fields 2 to 29
                    // each look like "key=text", and only the part after the first "=" is kept.
                    // The language is decided by the field's position, not by its key: for
                    // "es=Hola", fields[2] yields "Hola" for Spanish whatever the key says.
                    val fields = line!!.split("|")
                    if (fields.size > 1) {
                        val phraseId = fields[0].trim()
                        val phrase = fields[1].trim()
                        val d = PhraseTranslations()
                        d.setEnglish(phrase)
                        d.setSpanish(fields[2].trim().split("=")[1].trim())
                        d.setFrench(fields[3].trim().split("=")[1].trim())
                        d.setPortuguese(fields[4].trim().split("=")[1].trim())
                        // Index 5 feeds setGerman, which is the text shown in txtPhrase and txtText,
                        // not a translation; "de" in getLocalizedPhrase returns "" because of
                        // this.
                        d.setGerman(fields[5].trim().split("=")[1].trim())
                        d.setTurkish(fields[6].trim().split("=")[1].trim())
                        d.setArabic(fields[7].trim().split("=")[1].trim())
                        d.setVietnamese(fields[8].trim().split("=")[1].trim())
                        d.setHindi(fields[9].trim().split("=")[1].trim())
                        d.setItalian(fields[10].trim().split("=")[1].trim())
                        d.setDutch(fields[11].trim().split("=")[1].trim())
                        d.setIndonesian(fields[12].trim().split("=")[1].trim())
                        d.setJapanese(fields[13].trim().split("=")[1].trim())
                        d.setRussian(fields[14].trim().split("=")[1].trim())
                        d.setKorean(fields[15].trim().split("=")[1].trim())
                        d.setSwedish(fields[16].trim().split("=")[1].trim())
                        d.setFinnish(fields[17].trim().split("=")[1].trim())
                        d.setRomanian(fields[18].trim().split("=")[1].trim())
                        d.setThai(fields[19].trim().split("=")[1].trim())
                        d.setBengali(fields[20].trim().split("=")[1].trim())
                        d.setMalay(fields[21].trim().split("=")[1].trim())
                        d.setNorwegian(fields[22].trim().split("=")[1].trim())
                        d.setCzech(fields[23].trim().split("=")[1].trim())
                        d.setGreek(fields[24].trim().split("=")[1].trim())
                        d.setDanish(fields[25].trim().split("=")[1].trim())
                        d.setUkrainian(fields[26].trim().split("=")[1].trim())
                        d.setHungarian(fields[27].trim().split("=")[1].trim())
                        d.setPolish(fields[28].trim().split("=")[1].trim())
                        d.setChinese(fields[29].trim().split("=")[1].trim())

                        list.add(SpeakingPhrase(phraseId, phrase, d))
                    } else {
                        // A header entry has an empty id and no translations. That empty id is how
                        // getView tells headers from phrases.
                        list.add(SpeakingPhrase("", line!!.trim(), null))
                    }
                }
            }
            // Closing happens only on the success path.
            br.close()
            inputStream.close()
            return list
        } catch (_: Exception) {
            return null
        }
    }

    /**
     * Uses request code 1. startRecording returns right after calling this, so the user has to tap
     * record again once permission is granted.
     */
    private fun requestAudioPermission() {
        if (!Celebrations.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), 1)
        }
    }

    private fun startRecording() {
        if (!Celebrations.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            requestAudioPermission()
            return
        }

        // Configuration runs in the order MediaRecorder requires: source, output format, encoder,
        // output file, then prepare and start.
        val localRecorder = MediaRecorder()
        localRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        localRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        localRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        // The folder is created before the output file is set, because the recorder cannot create
        // missing directories itself.
        File("${getExternalFilesDir(null)!!.absolutePath}/speaking_rec").mkdirs()
        // Recording again for the same phrase writes over the earlier file, since the name depends
        // only on topic and phrase id.
        localRecorder.setOutputFile("${getExternalFilesDir(null)!!.absolutePath}/speaking_rec/${topicId}_${selectedPhrase!!.phraseId}.3gp")
        localRecorder.prepare()
        localRecorder.start()
        recorder = localRecorder
        isRecording = true
        btnRecord.setImageResource(DrawableIds.recordActive)
    }

    /**
     * Safe to call when nothing is recording, because each step uses a null-safe call.
     */
    private fun stopRecording() {
        recorder?.stop()
        recorder?.release()
        recorder = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.speakingPhrases)
        // Header, topic id and language are read before loadPhraseList, because the asset path and
        // each row's translation depend on them.
        getWindow().setStatusBarColor(Color.parseColor("#054D68"))

        language = UserPrefs.getLanguage(this)
        requestAudioPermission()

        val txtHeader = findViewById<TextView>(DimenIds.txtHeader)
        // The intent must carry "title" and "topic_id" extras. A missing extras bundle fails here.
        txtHeader.text = intent.extras!!.getString("title")

        topicId = intent.extras!!.getString("topic_id")

        lstList = findViewById<ListView>(DimenIds.lstList)

        findViewById<View>(DimenIds.btnBack).setOnClickListener(this)
        findViewById<View>(DimenIds.layoutBack).setOnClickListener(this)

        relLoading = findViewById<RelativeLayout>(DimenIds.relLoading)
        relLoading.visibility = View.INVISIBLE
        relLoading.setOnClickListener(this)
        txtLoading = findViewById<TextView>(DimenIds.txtLoading)

        // The list is filled before the detail views are looked up. That works because getView
        // only uses the row views and the language field.
        loadPhraseList()

        relSpeakingDetail = findViewById<RelativeLayout>(DimenIds.relSpeakingDetail)
        findViewById<ImageButton>(DimenIds.btnClose).setOnClickListener(this)
        txtText = findViewById<TextView>(DimenIds.txtText)
        btnPlaySampleAudio = findViewById<ImageButton>(DimenIds.btnPlaySampleAudio)
        btnRecord = findViewById<ImageButton>(DimenIds.btnRecord)
        btnPlayRecording = findViewById<ImageButton>(DimenIds.btnPlayRecording)

        btnPlaySampleAudio.setOnClickListener(this)
        btnRecord.setOnClickListener(this)
        btnPlayRecording.setOnClickListener(this)

        // The panel starts hidden, so the first row tap runs the bounce-in animation.
        relSpeakingDetail.visibility = View.INVISIBLE

        // Ads load only when the stored preference value is 0.
        if (UserPrefs.getHideAds(this) == 0) {
            loadAd()
        }
    }

    /**
     * Releases whatever is still held. A recorder that is still running is stopped first, and the
     * surrounding catch ignores any failure from stop on one that never started cleanly.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            // The sample player is released here while it is still loading or playing; a finished
            // or failed player has already released itself and cleared this field in its listener.
            if (samplePlayer != null) {
                samplePlayer!!.release()
                samplePlayer = null
            }
            if (recordingPlayer != null) {
                recordingPlayer!!.release()
                recordingPlayer = null
            }
            if (recorder != null) {
                recorder!!.stop()
                recorder!!.release()
                recorder = null
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Maps the language code from UserPrefs to one stored translation. A null code, an unknown
     * code, or a null translation set returns "", and getView then hides the translation line.
     */
    fun getLocalizedPhrase(lang: String?, d: PhraseTranslations?): String {
        if (d == null) return ""
        if (lang != null) {
            when (lang) {
                "en" -> return d.getEnglish()
                "de" -> return ""
                "ar" -> return d.getArabic()
                "cns" -> return d.getChinese()
                "cs" -> return d.getCzech()
                "nl" -> return d.getDutch()
                "fi" -> return d.getFinnish()
                "fr" -> return d.getFrench()
                "hu" -> return d.getHungarian()
                "hi" -> return d.getHindi()
                "id" -> return d.getIndonesian()
                "it" -> return d.getItalian()
                "ko" -> return d.getKorean()
                "ja" -> return d.getJapanese()
                "ms" -> return d.getMalay()
                "pt" -> return d.getPortuguese()
                "ro" -> return d.getRomanian()
                "ru" -> return d.getRussian()
                "es" -> return d.getSpanish()
                "da" -> return d.getDanish()
                "bn" -> return d.getBengali()
                "sv" -> return d.getSwedish()
                "vi" -> return d.getVietnamese()
                "tr" -> return d.getTurkish()
                "nb" -> return d.getNorwegian()
                "gr" -> return d.getGreek()
                "th" -> return d.getThai()
                "po" -> return d.getPolish()
                "uk" -> return d.getUkrainian()
            }
        }

        return ""
    }

    /**
     * position stays -1 until the adapter first binds the item. isPlaying chooses the row
     * background.
     */
    private class SpeakingPhrase(phraseID: String, phrase: String, d: PhraseTranslations?) {
        val phraseId: String = phraseID
        var position: Int = -1
        var isPlaying: Boolean = false
        val phrase: String = phrase
        val phraseData: PhraseTranslations? = d
    }

    /**
     * An inner class, so it can use the activity's language, itemClickListener and
     * getLocalizedPhrase.
     */
    private inner class PhraseAdapter(
        context: Context,
        resourceId: Int,
        items: ArrayList<SpeakingPhrase>
    ) : ArrayAdapter<SpeakingPhrase>(context, resourceId, items) {
        private val phrases: ArrayList<SpeakingPhrase> = items

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: ContentViewHolder
            // Rows are inflated only when none can be recycled. The click listener is attached
            // once at inflation and finds the current item through the tag set on each bind.
            if (convertView == null) {
                val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = inflater.inflate(LayoutIds.speakingPhraseItem, null)
                holder = ContentViewHolder()
                holder.txtPhrase = view.findViewById<TextView>(DimenIds.txtPhrase)
                holder.txtTranslation = view.findViewById<TextView>(DimenIds.txtTranslation)
                holder.txtHeader = view.findViewById<TextView>(DimenIds.txtSection)
                holder.layoutRoot = view.findViewById<RelativeLayout>(DimenIds.layoutPhrase)
                holder.layoutRoot?.setOnClickListener(itemClickListener)
                view.tag = holder
            } else {
                holder = convertView.tag as ContentViewHolder
                view = convertView
            }

            val item = phrases[position]
            // Records the row index so the sample button can later tell playSample which row to
            // highlight.
            item.position = position
            if (item.phraseId !== "") {
                holder.layoutRoot!!.visibility = View.VISIBLE
                holder.txtHeader!!.visibility = View.INVISIBLE

                // The tag is refreshed on every bind, so a recycled row reports the item it now
                // shows, not the one it was created for.
                holder.layoutRoot!!.tag = item
                holder.txtPhrase?.text = item.phraseData?.getGerman()

                val translation = getLocalizedPhrase(language, item.phraseData)
                holder.txtTranslation?.text = translation
                holder.txtTranslation?.visibility = View.VISIBLE
                // An empty translation collapses the line with GONE so it takes no space.
                if (translation == "") {
                    holder.txtTranslation?.visibility = View.GONE
                }
                // The plain background is set first so a recycled row does not keep the playing
                // background of a previous item.
                holder.layoutRoot?.setBackgroundResource(DrawableIds.phraseItemBackground)
                if (item.isPlaying) holder.layoutRoot?.setBackgroundResource(DrawableIds.phraseItemBackgroundPlaying)
            } else {
                // Header rows hide the phrase layout but keep its space, and show the section text
                // instead.
                holder.layoutRoot?.visibility = View.INVISIBLE
                holder.txtHeader!!.visibility = View.VISIBLE
                holder.txtHeader!!.text = item.phrase
            }
            return view
        }
    }

    /**
     * Caches the row's views in the row's tag so they are looked up only once per inflated view.
     */
    private class ContentViewHolder {
        var txtPhrase: TextView? = null
        var txtTranslation: TextView? = null

        var txtHeader: TextView? = null
        var layoutRoot: RelativeLayout? = null
    }
}
