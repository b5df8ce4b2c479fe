/*
 * Runs a speaking drill that shows one vocabulary word at a time from a topic, plays its sound on
 * request and checks the learner's spoken attempt through the system speech recognizer. onCreate
 * loads the topic's words, shuffles them, hands them to Celebrations.sortPassedLast with the words
 * cached as passed, then shows the first one. The mic button launches recognition;
 * onActivityResult passes the first result to evaluateAnswer, which gives feedback and, on a
 * match, stores the word as passed and adds points. The shared currentIndex selects the word for
 * display, playback and checking, and prev and next wrap around the list.
 */
package com.ixtebex.germanforkid.funnyui

import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.string as ColorIds2
import com.ixtebex.germanforkid.R.id as DimenIds
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.layout as LayoutIds
import com.ixtebex.germanforkid.R.raw as StringIds
import app.vocab.Topic
import app.vocab.UserPrefs
import app.vocab.WordEntry as Word

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

import java.util.Collections

class SpeakForm : AppCompatActivity() , View.OnClickListener {
    /**
     * Stays null unless loadBannerAd runs, so the lifecycle methods reach it only through safe
     * calls.
     */
    private var adView: AdView? = null
    /**
     * Replaced in onCreate; its order after shuffling and sorting is the order that prev and next
     * walk through.
     */
    private var words = ArrayList<Word>()

    private var textWord: TextView? = null
    private var textPhonetic: TextView? = null
    private var btnPicture: ImageButton? = null
    private var textInfo: TextView? = null
    private var relReward: RelativeLayout? = null
    private var textScoreReward: TextView? = null
    private var txtScore: TextView? = null
    private lateinit var player: MediaPlayer
    private var topic: String = ""
    /**
     * Tags the recognizer launch so onActivityResult can tell that result apart from any other.
     */
    private val requestCode = 9910

    /**
     * Starts at -1 and is set to 0 in onCreate; showCurrentWord ignores any index outside 0 until
     * words.size.
     */
    private var currentIndex = -1

    /**
     * Asks only for the microphone, and only while it is not granted; the mic button calls this
     * again each time permission is still missing.
     */
    private fun requestRecordPermission() {
        val PERMISSIONS_STORAGE = arrayOf(
            Manifest.permission.RECORD_AUDIO
        )
        if (!Celebrations.hasPermissions(this , *PERMISSIONS_STORAGE)) {
            ActivityCompat.requestPermissions(
                this,
                PERMISSIONS_STORAGE,
                1
            )
        }
    }

    /**
     * Strips question marks, periods, exclamation marks and commas, lowercases and trims both
     * strings, then requires exact equality, so "Hund!" against "hund" matches, but inner spacing
     * must agree. A match plays the correct sound, records the word under the lowercased topic
     * with tag "14", adds 6 to both score and carry-over and shows the reward panel. A miss plays
     * the wrong sound. Both branches set the info color, while the caller sets the returned text.
     */
    private fun evaluateAnswer(spoken: String, expected: String): String {
        val cleanExpected = expected.replace("?", "")
            .replace(".", "")
            .replace("!", "")
            .replace(",", "").lowercase().trim { it <= ' ' }
        val cleanSpoken = spoken.replace("?", "")
            .replace(".", "")
            .replace("!", "")
            .replace(",", "").lowercase().trim { it <= ' ' }
        val isCorrect: Boolean = cleanExpected.equals(cleanSpoken, ignoreCase = true)
        val result: String = if (isCorrect) {
            player = MediaPlayer.create(this, StringIds.correct)
            Celebrations.prepareAndPlay(player)
            updateScoreText()
            val wd = words[currentIndex]
            val cacheFS = Celebrations.getCache()
            // The tag "14" must equal the one onCreate reads, or passed words would not be handed
            // back for sorting.
            cacheFS?.addWord(wd, topic.lowercase(), "14")
            textInfo!!.setTextColor(Color.rgb(52, 171, 81))
            UserPrefs.addScore(this, 6)
            Celebrations.setCarryOver(Celebrations.getCarryOver() + 6)
            Celebrations.convertCarryToPoints(this)
            updateScoreLabel()
            relReward!!.visibility = View.VISIBLE
            // String plus Int gives "+6".
            textScoreReward!!.text = "+" + 6
            "AWESOME!\nYour pronunciation is correct."
        } else {
            player = MediaPlayer.create(this, StringIds.wrong)
            Celebrations.prepareAndPlay(player)
            textInfo!!.setTextColor(Color.rgb(198, 48, 51))
            "WRONG!\nTRY AGAIN"
        }
        return result
    }

    /**
     * Creates the banner, adds it to the container and hides it if loading fails or setup throws.
     * NoClassDefFoundError is an Error rather than an Exception, so it needs its own catch.
     */
    private fun loadBannerAd() {
        try {
            val bannerPlaceHolder = findViewById<LinearLayout>(DimenIds.adContainer)
            adView = AdView(this)
            adView!!.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

            adView!!.adListener = object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }

            }

            adView!!.visibility = View.VISIBLE

            bannerPlaceHolder.addView(adView)

            // Create an ad request.
            val adRequest = AdRequest.Builder().build()
            // The size is set before loadAd, since AdMob needs both size and unit id before a
            // request.
            adView!!.setAdSize(Celebrations.getAdSize(this))

            adView!!.loadAd(adRequest)
        } catch (ex: NoClassDefFoundError) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        } catch (ex: Exception) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        }
    }

    /**
     * Starts the system recognizer with the expected word in its prompt; the transcript comes back
     * in onActivityResult under requestCode. If no app handles the intent, only a toast appears.
     */
    private fun startSpeechRecognition(expectedWord: String) {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "com.example.englishkid")
        // Recognition runs in German, so expected words are compared with what that recognizer
        // writes down.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "de-DE")
        // This is the value of RecognizerIntent.LANGUAGE_MODEL_FREE_FORM.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form")
        intent.putExtra(
            RecognizerIntent.EXTRA_PROMPT,
            "Repeat Word:\n" + expectedWord
        )
        try {
            startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, getString(ColorIds2.speechNotSupported), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Passing 0 for both width and height loads the image at its own size, while any other pair
     * resizes it, for example 100 by 100 for the mic button. Any exception, including the one from
     * a null button, is swallowed and leaves the button unchanged.
     */
    private fun loadButtonImage(btn:ImageButton? , resourceId:Int , width:Int , height:Int){
        try {
            if (width == 0 && height == 0) {
                Glide.with(this)
                    .load(resourceId)
                    .apply(
                        RequestOptions()
                            .placeholder(DrawableIds.imagePlaceholder)
                            .error(DrawableIds.imagePlaceholder)
                    )
                    .into(btn!!)
            } else {
                Glide.with(this)
                    .load(resourceId)
                    .apply(
                        RequestOptions()
                            .placeholder(DrawableIds.imagePlaceholder)
                            .error(DrawableIds.imagePlaceholder)
                            .override(width , height)
                    )
                    .into(btn!!)
            }
        }catch (ex:Exception){}
    }

    /**
     * Works like loadButtonImage but targets an ImageView.
     */
    private fun loadImageView(img:ImageView? , resourceId:Int , width:Int , height:Int){
        try {
            if (width == 0 && height == 0) {
                Glide.with(this)
                    .load(resourceId)
                    .apply(
                        RequestOptions()
                            .placeholder(DrawableIds.imagePlaceholder)
                            .error(DrawableIds.imagePlaceholder)
                    )
                    .into(img!!)
            } else {
                Glide.with(this)
                    .load(resourceId)
                    .apply(
                        RequestOptions()
                            .placeholder(DrawableIds.imagePlaceholder)
                            .error(DrawableIds.imagePlaceholder)
                            .override(width , height)
                    )
                    .into(img!!)
            }
        }catch (ex:Exception){}
    }


    /**
     * The layout must be set before any findViewById. The "Topic" extra is required, and a missing
     * one throws. The value "-" shows the title "Everything"; any other value must name a Topic
     * constant exactly, or valueOf throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.speakForm)

        val b = intent.extras!!
        topic = b.getString("Topic")!!

        Celebrations.init(this)

        val ttl = findViewById<TextView>(DimenIds.textTitle).apply {
            setTypeface(
                FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this@SpeakForm)
            )
        }
        ttl.text = if (!topic.equals("-" , ignoreCase = true)) Topic.valueOf(topic).getEnglishName() else "Everything"

        textWord = findViewById<View>(DimenIds.textWord) as TextView
        textPhonetic = findViewById<View>(DimenIds.textPhonetic) as TextView
        btnPicture = findViewById<View>(DimenIds.btnPicture) as ImageButton
        textInfo = findViewById<View>(DimenIds.textInfo) as TextView
        relReward = findViewById<View>(DimenIds.relReward) as RelativeLayout
        textScoreReward =
            findViewById<View>(DimenIds.textScoreReward) as TextView
        txtScore = findViewById<View>(DimenIds.txtScore) as TextView

        val btnSpeak = findViewById<View>(DimenIds.btnSound)
        btnSpeak.setOnClickListener(this)

        findViewById<View>(DimenIds.btnPicture).setOnClickListener(this)
        findViewById<View>(DimenIds.btnPrev).setOnClickListener(this)
        findViewById<View>(DimenIds.btnNext).setOnClickListener(this)
        findViewById<View>(DimenIds.btnBack).setOnClickListener(this)
        findViewById<View>(DimenIds.btnClose).setOnClickListener(this)
        (findViewById<View>(DimenIds.relBack) as RelativeLayout).setOnClickListener(this)
        findViewById<View>(DimenIds.btnMic).setOnClickListener(this)

        loadButtonImage(findViewById(DimenIds.btnMic) , DrawableIds.micButton , 100 , 100)
        loadButtonImage(findViewById(DimenIds.btnSound) , DrawableIds.soundButton , 80 , 80)
        loadImageView(findViewById(DimenIds.imgIcon) , DrawableIds.iconImage , 80 , 80)

        // The shuffle runs first, and the sorted list replaces it only if the cache step succeeds.
        words = Celebrations.getTopicWords(this , topic)
        Collections.shuffle(words)

        try{
            val cacheFS = Celebrations.getCache()!!
            // The key is trimmed here but not in evaluateAnswer, so stored and read keys agree
            // only when the topic has no surrounding spaces.
            val key = topic.trim().lowercase()
            val passedWords = cacheFS.getWords(key , "14")
            words = Celebrations.sortPassedLast(passedWords , words)
        }catch (ex:Exception){}

        // The index must be 0 before showCurrentWord, whose range check would skip -1.
        currentIndex = 0
        showCurrentWord()

        // With the microphone not yet granted, this call only requests it; the score text and
        // banner are not loaded here.
        if (!Celebrations.hasPermissions(
                this,
                Manifest.permission.RECORD_AUDIO
            )
        ) {
            requestRecordPermission()
        } else {
            updateScoreText()
            if (UserPrefs.getHideAds(this) == 0) {
                loadBannerAd()
            }
        }
    }

    // Show Score Text
    private fun updateScoreText() {
        txtScore!!.text = UserPrefs.getScore(this).toString()
    }

    // Update Score Label
    private fun updateScoreLabel() {
        txtScore!!.text = UserPrefs.getScore(this).toString()
    }

    /**
     * Each shown word resets the info text to grey "Tap to Speak" and hides the reward panel, so a
     * previous word's reward does not linger. The image comes from
     * assets/images/vocab/<imageName>.png at 200 by 200, with the placeholder on a missing file.
     */
    private fun showCurrentWord() {
        if (currentIndex >= 0 && currentIndex < words.size) {
            val wd: Word = words[currentIndex]

            textWord!!.text = wd.getWord().lowercase()
            textPhonetic!!.text = wd.getPhonetic()

            Glide.with(this)
                .load(Uri.parse("file:///android_asset/images/vocab/" + wd.getImageName() + ".png"))
                .apply(
                    RequestOptions()
                        .placeholder(DrawableIds.imagePlaceholder)
                        .error(DrawableIds.imagePlaceholder)
                        .override(200 , 200)
                )
                .into(btnPicture!!)

            textInfo!!.setTextColor(Color.rgb(160, 168, 163))
            textInfo!!.text = "Tap to Speak"
            relReward!!.visibility = View.INVISIBLE
        }
    }

    /**
     * Only an OK result with data is handled, so cancelling leaves "Tap to Speak" in place. Only
     * the first recognizer alternative is checked, so a correct word ranked second counts as
     * wrong.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode && requestCode == this.requestCode) {
            if (resultCode == RESULT_OK && data != null) {
                val matches =
                    data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                val spoken = matches!![0]

                val wd: Word = words[currentIndex]
                val expected = wd.getWord().lowercase()

                val result = evaluateAnswer(spoken, expected)
                textInfo!!.text = result
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Tapping either the sound button or the picture plays the current word, with a fresh
            // player assigned to the field each time.
            DimenIds.btnSound , DimenIds.btnPicture -> {
                player = MediaPlayer()
                val wd: Word = words[currentIndex]
                Celebrations.speakOrPlay(this, wd, null, player)
            }

            DimenIds.btnMic -> {
                if (!Celebrations.hasPermissions(this , Manifest.permission.RECORD_AUDIO)) {
                    requestRecordPermission()
                    return
                }
                val wd: Word = words[currentIndex]
                startSpeechRecognition(wd.getWord().lowercase())
            }

            // Wraps backward: with 10 words, index 0 goes to 9.
            DimenIds.btnPrev -> {
                var index = currentIndex
                if (index > 0) {
                    index--
                } else {
                    index = words.size - 1
                }
                currentIndex = index
                showCurrentWord()
            }

            // Wraps forward: with 10 words, index 9 goes back to 0.
            DimenIds.btnNext -> {
                var index = currentIndex
                if (index < words.size - 1) {
                    index += 1
                } else {
                    index = 0
                }
                currentIndex = index
                showCurrentWord()
            }

            // All three close controls simply end the activity.
            DimenIds.btnBack,DimenIds.btnClose,DimenIds.relBack -> finish()
        }
    }

    /**
     * Releases the banner if one exists; any error during release is ignored.
     */
    override fun onDestroy() {
        super.onDestroy()
        try{
            adView?.destroy()
        }catch (ex:Exception){}
    }

    /**
     * Pausing and resuming are forwarded to the banner and do nothing when there is none.
     */
    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }
}
