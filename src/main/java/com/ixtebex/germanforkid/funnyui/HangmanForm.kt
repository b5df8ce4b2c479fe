/*
 * Runs a hangman guessing round over a topic's vocabulary entries, using each entry's level text
 * as the hidden word. onCreate loads and orders the word list, then setupRound masks the next word
 * with underscores and builds a shuffled set of letter buttons. Each button tap goes to
 * onLetterGuessed, which reveals matching positions or counts a mistake, and ends the round at ten
 * mistakes or a full reveal. The continue button leads back to setupRound, either directly or
 * after an interstitial ad is dismissed. roundIndex, mistakes, maskedWord and wordList are the
 * state these methods share.
 */
package com.ixtebex.germanforkid.funnyui

import app.vocab.Celebrations
import app.vocab.ColorIds
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.id as Ids
import com.ixtebex.germanforkid.R.layout as Layouts
import app.vocab.UserPrefs as PointsStore
import com.ixtebex.germanforkid.R.raw as StringIds
import app.vocab.Topic
import app.vocab.WordEntry

import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import org.apmem.tools.layouts.FlowLayout

import java.util.Locale

import kotlin.math.pow
import kotlin.math.sqrt

class HangmanForm : AppCompatActivity(), View.OnClickListener {
    private lateinit var player: MediaPlayer
    private lateinit var resultLayout: RelativeLayout
    /**
     * Index into wordList of the current word; onCreate sets it to -1 so that the increment in
     * setupRound lands on 0 for the first round.
     */
    private var roundIndex = 0
    /**
     * Wrong guesses in the current round; 10 ends the round, and updateHangmanImage maps each
     * count to a drawing stage.
     */
    private var mistakes = 0
    private var wordList: ArrayList<WordEntry>? = null
    private lateinit var topic: String
    /**
     * Physical screen diagonal in inches, read by addLetterButton to pick the button size, so it
     * must be set before setupRound builds buttons.
     */
    private var screenDiagonal = 0.0

    private lateinit var scoreText: TextView
    private lateinit var letterLayout: FlowLayout
    private lateinit var maskedWordView: TextView
    private lateinit var continueButton: Button
    private lateinit var hangmanImage: ImageView
    private lateinit var wordImage: ImageView
    private lateinit var soundButton: ImageButton
    /**
     * Same length as the current word, with an underscore at every position not yet revealed;
     * onLetterGuessed writes guessed characters into it by index.
     */
    private lateinit var maskedWord: String

    private var bannerAd: AdView? = null
    private var interstitialAd: InterstitialAd? = null

    /**
     * Pool used by setupRound to pad the letter choices with letters not in the word.
     */
    private val alphabet = arrayOf(
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
        "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layouts.hangmanForm)

        // The caller must pass a Topic extra; the value "-" means all topics and titles the screen
        // "Everything".
        topic = intent.extras!!.getString("Topic")!!
        Celebrations.init(this)

        val titleText = findViewById<TextView>(Ids.titleText)
        titleText.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        titleText.text = if (!topic.equals("-", true)) {
            Topic.valueOf(topic!!).englishName
        } else {
            "Everything"
        }

        screenDiagonal = getScreenDiagonal()

        scoreText = findViewById(Ids.scoreText)
        letterLayout = findViewById(Ids.letterLayout)
        maskedWordView = findViewById(Ids.maskedWordText)
        continueButton = findViewById(Ids.continueButton)
        resultLayout = findViewById(Ids.resultLayout)
        hangmanImage = findViewById(Ids.hangmanImage)
        wordImage = findViewById(Ids.wordImage)
        wordImage.visibility = View.INVISIBLE
        soundButton = findViewById(Ids.soundButton)
        loadButtonImage(soundButton, DrawableIds.soundIcon, 80, 80)

        findViewById<View>(Ids.backButton).setOnClickListener(this)
        (findViewById<View>(Ids.backLayout) as RelativeLayout).setOnClickListener(this)

        maskedWordView.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        continueButton.typeface = FontLoader.loadTypeface("fonts/Dosis-Regular.ttf", this)
        scoreText.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        continueButton.setOnClickListener(this)
        soundButton.setOnClickListener(this)
        findViewById<View>(Ids.wordInfoButton).setOnClickListener(this)

        // The order matters: the word list must be loaded before setupRound reads it.
        updateScore()
        roundIndex = -1
        loadWordList()
        setupRound()

        // Ads are requested only when the stored hide-ads flag is 0.
        if (PointsStore.getHideAds(this) == 0) {
            loadInterstitialAd()
            loadBannerAd()
        }
    }

    private fun addLetterButton(letter: String) {
        // This value is not the font size, which is fixed at 30 sp below; it is added to
        // spToPx(30f) to give the square side, so screens of 4.7 inches or less get side 26 +
        // spToPx(30f) and larger ones 50 + spToPx(30f).
        val textSize = if (screenDiagonal <= 4.7f) 26 else 50
        val button = Button(this)
        button.text = Celebrations.uppercaseChars(letter)
        button.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
        button.setTextColor(Color.rgb(52, 53, 54))
        button.setPadding(0, 0, 0, 0)
        button.setBackgroundResource(DrawableIds.letterButton)

        val size = textSize + Celebrations.spToPx(30f, this)
        val layoutParams = FlowLayout.LayoutParams(size, size)
        layoutParams.setMargins(10, 10, 0, 0)
        button.layoutParams = layoutParams
        button.gravity = Gravity.CENTER
        // The button itself is passed so the guess handler can disable it and read its letter.
        button.setOnClickListener { onLetterGuessed(it as Button) }

        letterLayout.addView(button)
    }

    private fun updateHangmanImage() {
        // Counts 0 and 1 share the first stage; any count above 10 returns without changing the
        // image.
        val imageId = when (mistakes) {
            0, 1 -> DrawableIds.hangmanStage1
            2 -> DrawableIds.hangmanStage2
            3 -> DrawableIds.hangmanStage3
            4 -> DrawableIds.hangmanStage4
            5 -> DrawableIds.hangmanStage5
            6 -> DrawableIds.hangmanStage6
            7 -> DrawableIds.hangmanStage7
            8 -> DrawableIds.hangmanStage8
            9 -> DrawableIds.hangmanStage9
            10 -> DrawableIds.hangmanStage10
            else -> return
        }
        loadImageInto(hangmanImage, imageId, 170, 170)
    }

    private fun setLetterEnabled(button: Button, enabled: Boolean) {
        button.isEnabled = enabled
        button.setBackgroundResource(if (enabled) DrawableIds.letterButton else DrawableIds.letterButtonDisabled)
    }

    /**
     * Produces one underscore per character, spaces included, so "AB C" becomes "____".
     */
    private fun createBlankWord(word: String, spaces: IntArray?): String {
        val builder = StringBuilder()
        for (i in word) {
            builder.append("_")
        }
        return builder.toString()
    }

    /**
     * Pixels divided by dots per inch gives inches per side; for example 1080x1920 at 480 dpi
     * gives 2.25 and 4.0, and sqrt(5.0625 + 16) is about 4.59, below the 4.7 threshold.
     */
    private fun getScreenDiagonal(): Double {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        return sqrt((width.toDouble() / metrics.xdpi).pow(2.0) + (height.toDouble() / metrics.ydpi).pow(2.0))
    }

    /**
     * Puts a space after each character and trims the last one, so "A_C" is shown as "A _ C" and
     * underscores stay distinguishable.
     */
    private fun formatDisplayText(word: String): String {
        var spaced = ""
        for (char in word) {
            spaced += "$char "
        }
        return Celebrations.uppercaseChars(spaced.trim { it <= ' ' })
    }

    /**
     * The loaded ad is kept in interstitialAd for the continue button; a load failure leaves it
     * null, and errors thrown while requesting are swallowed so the round continues without ads.
     */
    private fun loadInterstitialAd() {
        try {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        interstitialAd = null
                    }

                    override fun onAdLoaded(ad: InterstitialAd) {
                        interstitialAd = ad
                    }
                })
        } catch (_: NoClassDefFoundError) {

        } catch (_: Exception) {

        }
    }

    /**
     * The banner is added to adContainer and hidden again if loading fails or anything here
     * throws.
     */
    private fun loadBannerAd() {
        try {
            val container = findViewById<View>(Ids.adContainer) as LinearLayout
            bannerAd = AdView(this)
            bannerAd!!.setAdUnitId("YOUR_BANNER_AD_UNIT_ID")
            bannerAd!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    bannerAd!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    bannerAd!!.visibility = View.VISIBLE
                }
            })
            bannerAd!!.visibility = View.VISIBLE
            container.addView(bannerAd)
            val adRequest = AdRequest.Builder().build()
            bannerAd!!.setAdSize(Celebrations.getAdSize(this))
            bannerAd!!.loadAd(adRequest)
        } catch (_: NoClassDefFoundError) {
            if (bannerAd != null) {
                bannerAd!!.visibility = View.GONE
            }
        } catch (_: Exception) {
            if (bannerAd != null) {
                bannerAd!!.visibility = View.GONE
            }
        }
    }

    /**
     * The list is shuffled first, then reordered by sortPassedLast using the cached rows for this
     * topic under the "17" key; if the cache is missing or any step throws, the shuffled order is
     * kept.
     */
    private fun loadWordList() {
        wordList = Celebrations.getTopicWords(this, topic)
        wordList?.shuffle()
        try {
            val rows = Celebrations.getCache()!!.getWords(topic.trim().lowercase(Locale.getDefault()), "17")
            wordList = Celebrations.sortPassedLast(rows, wordList!!)
        } catch (_: Exception) {
        }
    }

    private fun advanceRound() {
        setupRound()
    }

    /**
     * Glide shows the placeholder while loading and on error; a 0 by 0 size loads without a size
     * override, and exceptions are ignored.
     */
    private fun loadButtonImage(button: ImageButton, imageId: Int, width: Int, height: Int) {
        try {
            var options = RequestOptions().placeholder(DrawableIds.imagePlaceholder)
            val request = if (width == 0 && height == 0) {
                options = options.error(DrawableIds.imagePlaceholder)
                Glide.with(this).load(imageId).apply(options)
            } else {
                options = options.error(DrawableIds.imagePlaceholder).override(width, height)
                Glide.with(this).load(imageId).apply(options)
            }
            request.into(button)
        } catch (_: Exception) {
        }
    }

    /**
     * Same loading rules as loadButtonImage, but into a plain ImageView.
     */
    private fun loadImageInto(imageView: ImageView, imageId: Int, width: Int, height: Int) {
        try {
            var options = RequestOptions().placeholder(DrawableIds.imagePlaceholder)
            val request = if (width == 0 && height == 0) {
                options = options.error(DrawableIds.imagePlaceholder)
                Glide.with(this).load(imageId).apply(options)
            } else {
                options = options.error(DrawableIds.imagePlaceholder).override(width, height)
                Glide.with(this).load(imageId).apply(options)
            }
            request.into(imageView)
        } catch (_: Exception) {
        }
    }

    /**
     * The callback is set before show, so dismissal reloads the next ad and advances the round,
     * while a failed show only clears the reference.
     */
    private fun showInterstitialAd() {
        if (interstitialAd == null) {
            return
        }

        interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                interstitialAd = null
                loadInterstitialAd()
                advanceRound()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                interstitialAd = null
            }

            override fun onAdShowedFullScreenContent() {
                interstitialAd = null
            }
        }

        interstitialAd?.show(this)
    }

    private fun updateScore() {
        scoreText.text = PointsStore.getScore(this).toString()
    }

    /**
     * When the last index has been played, the index wraps to -1 and the list is reshuffled; for a
     * list of 3 with index 2 it resets, then the increment below selects 0.
     */
    private fun setupRound() {
        if (roundIndex >= wordList!!.size - 1) {
            roundIndex = -1
            wordList!!.shuffle()
        }

        // After the wrap the index is -1, so this returns only when the list is empty.
        if (roundIndex >= wordList!!.size - 1) {
            return
        }

        continueButton.visibility = View.INVISIBLE
        updateScore()
        resultLayout.setBackgroundColor(ContextCompat.getColor(this, ColorIds.colorSurface))
        mistakes = 0
        updateHangmanImage()
        hangmanImage.visibility = View.VISIBLE
        wordImage.visibility = View.INVISIBLE
        soundButton.visibility = View.INVISIBLE
        roundIndex++

        var currentWord = wordList!![roundIndex].level
        currentWord = Celebrations.uppercaseChars(currentWord.trim { it <= ' ' })
        maskedWord = createBlankWord(currentWord, null)
        maskedWordView.text = formatDisplayText(maskedWord)

        // Collects each distinct character of the word once, in first-seen order; any character,
        // including a space, gets its own button.
        val uniqueLetters = ArrayList<String>()
        for (char in currentWord) {
            val letter = char.toString()
            if (!uniqueLetters.contains(letter)) {
                uniqueLetters.add(letter)
            }
        }

        // Pad the choices with random letters until there are 20 buttons
        if (uniqueLetters.size < 20) {
            // Stops when enough letters are added or the alphabet runs out; a word like "HAUS" has
            // 4 distinct letters, so 16 are drawn from the shuffled A to Z, skipping H, A, U and
            // S, and a word with 20 or more distinct letters gets none.
            val needed = 20 - uniqueLetters.size
            val extraLetters = ArrayList(alphabet.toList())
            extraLetters.shuffle()
            var added = 0
            var index = 0
            while (added < needed && index < extraLetters.size) {
                val letter = extraLetters[index]
                if (!uniqueLetters.contains(letter)) {
                    uniqueLetters.add(letter)
                    added++
                }
                index++
            }
        }
        // Shuffled so the word's own letters are not grouped at the start.
        uniqueLetters.shuffle()

        // Buttons from the previous round are removed before the new set is added.
        letterLayout.removeAllViews()
        for (letter in uniqueLetters) {
            addLetterButton(letter)
        }
    }

    private fun onLetterGuessed(button: Button) {
        // Taps after the round has ended, by ten mistakes or by a full reveal, are ignored.
        if (mistakes == 10) {
            return
        }
        if (!maskedWord.contains("_")) {
            return
        }
        setLetterEnabled(button, false)
        var currentWord = wordList!![roundIndex].level
        currentWord = currentWord.trim { it <= ' ' }
        val letter = button.text.toString()
        val updatedWord = StringBuilder(maskedWord)
        var found = false

        // Every matching position is revealed, so guessing L in "BALL" fills indexes 2 and 3; the
        // word's own character is written, and case is ignored in the match.
        for (i in currentWord.indices) {
            if (currentWord[i].toString().equals(letter, ignoreCase = true)) {
                updatedWord.setCharAt(i, currentWord[i])
                found = true
            }
        }

        if (found) {
            maskedWord = updatedWord.toString()
        } else {
            mistakes++
            updateHangmanImage()
        }
        maskedWordView.text = formatDisplayText(maskedWord!!)

        // Reaching ten mistakes shows the accent background, the continue button and the fail
        // sound.
        if (mistakes == 10) {
            resultLayout.setBackgroundColor(ContextCompat.getColor(this, ColorIds.colorAccent))
            continueButton.visibility = View.VISIBLE
            player = MediaPlayer.create(this, StringIds.failSound)
            Celebrations.prepareAndPlay(player)
            continueButton.text = "CONTINUE"
        }

        // The round is won once the revealed text equals the trimmed word, ignoring case, which is
        // only possible when no underscores remain.
        val guessedWord = maskedWord.trim { it <= ' ' }
        val targetWord = wordList!![roundIndex].level.trim { it <= ' ' }
        if (guessedWord.equals(targetWord, ignoreCase = true)) {
            resultLayout.setBackgroundColor(ContextCompat.getColor(this, ColorIds.colorPrimary))
            // A win adds 5 points to the stored score and 5 to the carry-over, which
            // convertCarryToPoints then processes before the score is redrawn.
            PointsStore.addScore(this, 5)
            Celebrations.setCarryOver(Celebrations.getCarryOver() + 5)

            Celebrations.convertCarryToPoints(this)

            updateScore()
            continueButton.visibility = View.VISIBLE
            continueButton.text = "CONTINUE"
            // The hangman drawing is swapped for the word's picture, and the sound button becomes
            // available for the word's audio.
            hangmanImage.visibility = View.INVISIBLE
            wordImage.visibility = View.VISIBLE
            Celebrations.loadVocabImage(applicationContext, wordImage, wordList!![roundIndex].imageName, 200, 200)
            soundButton.visibility = View.VISIBLE
            Celebrations.playTadaLooping(wordImage)
            player = MediaPlayer.create(this, StringIds.successSound)
            Celebrations.prepareAndPlay(player)

            // The solved word is recorded under the lowercased topic and the "17" key, the same
            // key loadWordList passes to sortPassedLast.
            Celebrations.getCache()?.addWord(wordList!![roundIndex], topic.lowercase(Locale.getDefault()), "17")
        }
    }

    override fun onClick(view: View) {
        val id = view.id
        if (id == Ids.continueButton) {
            // When an interstitial is loaded, the round advances only after it is dismissed;
            // otherwise it advances right away.
            if (interstitialAd != null) {
                showInterstitialAd()
            } else {
                advanceRound()
            }
        } else if (id == Ids.soundButton) {
            val entry = wordList!![roundIndex]
            // A fresh MediaPlayer is made for each tap and given to playAudio with the current
            // entry's audio name.
            player = MediaPlayer()
            Celebrations.playAudio(this, entry.audioName, player)
        } else if (id == Ids.wordInfoButton) {
            Celebrations.showWordDialog(this, wordList!![roundIndex])
        } else if (id == Ids.backButton || id == Ids.backLayout) {
            // Both the back button and its surrounding layout close the screen.
            finish()
        }
    }
}
