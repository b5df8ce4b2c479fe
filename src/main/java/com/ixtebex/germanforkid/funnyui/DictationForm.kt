/*
 * Runs a spelling dictation screen where each word of a topic is played as audio and the child
 * rebuilds it by tapping shuffled letter buttons. onCreate binds the views, loads and orders the
 * topic's words, then calls showNextWord, which resets the per-word state, builds at least 16
 * letter buttons and plays the word. Each tap goes through selectLetter into checkAnswer, which on
 * a case-insensitive match awards points, records the word in the cache and shows the info and
 * reward panels; btnNext then advances currentIndex and the cycle repeats. The answer text and the
 * selectedButtons stack are kept in step so that deleteLastLetter can re-enable the button that
 * produced the removed letter. The shared flags audioPlaying and answered decide whether a replay
 * is allowed and whether it counts against listensLeft.
 */
package com.ixtebex.germanforkid.funnyui

import com.bumptech.glide.request.RequestOptions
import android.animation.Animator
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat
import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.layout as LayoutIds
import com.ixtebex.germanforkid.R.raw as SoundIds
import app.vocab.Topic
import app.vocab.UserPrefs
import com.ixtebex.germanforkid.R.id as ViewIds
import app.vocab.WordEntry
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import java.util.Locale
import java.util.Random
import kotlin.math.pow
import kotlin.math.sqrt
import org.apmem.tools.layouts.FlowLayout

class DictationForm : AppCompatActivity(), View.OnClickListener {

    /**
     * Word list for the topic; it stays null until onCreate fills it, and currentIndex points into
     * it.
     */
    private var words: ArrayList<WordEntry>? = null
    private var currentIndex: Int = 0
    private lateinit var topicStr: String

    /**
     * Buttons in the order they were tapped for the current answer, used as a stack so that
     * deleting a letter re-enables the matching button.
     */
    private var selectedButtons: ArrayList<Button>? = null
    /**
     * Reset to 5 for each word and reduced by one for each replay made before the word is
     * answered.
     */
    private var listensLeft = 5
    /**
     * Set while a word's audio is playing and cleared by the completion listener, so that replay
     * taps are ignored until playback ends.
     */
    private var audioPlaying = false
    /**
     * Becomes true once the current word is spelled correctly; after that, replays no longer
     * reduce listensLeft.
     */
    private var answered = false
    /**
     * Physical screen diagonal in inches, measured once in onCreate and used to pick the letter
     * button size.
     */
    private var screenDiagonal = 0.0
    /**
     * Assigned only when an answer is correct, where it plays the success sound.
     */
    private lateinit var player: MediaPlayer
    private var adView: AdView? = null

    private val defaultColor: Int = Color.rgb(24, 61, 184)
    private val correctColor: Int = Color.rgb(40, 174, 51)
    /**
     * Pool of filler letters that pads the letter buttons beyond the word's own letters.
     */
    private val alphabet = arrayOf(
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
        "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
        "U", "V", "W", "X", "Y", "Z"
    )

    private lateinit var txtScore: TextView
    private lateinit var btnNext: Button
    private lateinit var btnListen: ImageButton
    private lateinit var btnListenCount: ImageButton
    private lateinit var btnClearAnswer: ImageButton
    private lateinit var textAnswer: TextView
    private lateinit var buttonsContainer: FlowLayout
    private lateinit var relInfo: RelativeLayout
    private lateinit var relReward: RelativeLayout
    private lateinit var textScoreReward: TextView

    private lateinit var relHelp: RelativeLayout
    private lateinit var btnHelp: ImageButton

    /**
     * Creates one square letter button and adds it to the flow container; a click passes through
     * onLetterButtonClicked to selectLetter.
     */
    private fun addLetterButton(letter: String) {
        // On a 1080x1920 screen at 420 dpi the diagonal is about sqrt(2.57² + 4.57²) ≈ 5.24
        // inches, so 50 is used; only screens of 4.7 inches or less get 26.
        val fontSize = if (screenDiagonal <= 4.7f) 26 else 50
        val btn = Button(this)
        btn.text = Celebrations.uppercaseChars(letter)
        // Text auto-sizes uniformly from 1 to 200 in steps of 1, in unit 1
        // (TypedValue.COMPLEX_UNIT_DIP), so the letter fills the button whatever its size.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(btn, 1, 200, 1, 1)
        btn.setTextColor(Color.rgb(52, 53, 54))
        btn.setPadding(0, 0, 0, 0)
        btn.setBackgroundResource(DrawableIds.letter_button)

        // Width and height are equal: the pixel value Celebrations.spToPx returns for 30sp, plus
        // the diagonal-based fontSize added as raw pixels.
        val buttonWidth = Celebrations.spToPx(30f, this) + fontSize
        val params = FlowLayout.LayoutParams(buttonWidth, buttonWidth)
        params.setMargins(10, 10, 0, 0)
        btn.layoutParams = params
        btn.gravity = Gravity.CENTER
        btn.setOnClickListener { onLetterButtonClicked(it) }
        buttonsContainer.addView(btn)
    }

    // Appends the last letter of the current word as a hint
    private fun fillNextLetter() {
        // The hint letter is appended to the text but not pushed onto selectedButtons, and
        // checkAnswer runs so that a hint which completes the word still counts as correct; any
        // exception is swallowed.
        try {
            btnClearAnswer.visibility = RelativeLayout.VISIBLE
            textAnswer.text = "" + textAnswer.text + words!![currentIndex].level.trim()
                .last().uppercaseChar().toString()
            checkAnswer()
        } catch (e: Exception) {
        }
    }

    /**
     * Compares the trimmed answer with the trimmed level string of the current entry, ignoring
     * case; nothing happens unless they match.
     */
    private fun checkAnswer() {
        val text = textAnswer.text.toString().trim()
        if (text.equals(
                words!![currentIndex].level.trim(),
                true
            )
        ) {
            relInfo.setBackgroundResource(DrawableIds.info_correct_bg)
            YoYo.with(Techniques.BounceInLeft)
                .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L)
                .duration(800L)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        // Posting through a Handler makes the info panel visible on the next pass
                        // of the looper, after the bounce animation has started.
                        Handler().post(ShowInfoRunnable(this@DictationForm))
                    }

                    override fun onAnimationEnd(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                }).playOn(relInfo)

            // The success state locks the round: the clear button becomes a check icon and is
            // disabled, and every letter button is disabled.
            textAnswer.setTextColor(correctColor)
            loadButtonIcon(btnClearAnswer, DrawableIds.ic_correct, 60, 60)
            btnClearAnswer.isEnabled = false
            setLetterButtonsEnabled(false)

            btnNext.visibility = RelativeLayout.VISIBLE
            // Each correct word adds 5 to the stored score and 5 to Celebrations.carryOver before
            // convertCarryToPoints runs, and the score label is then refreshed from UserPrefs.
            UserPrefs.addScore(this, 5)
            Celebrations.setCarryOver(Celebrations.carryOver + 5)
            Celebrations.convertCarryToPoints(this@DictationForm)
            txtScore.text = UserPrefs.getScore(this).toString() + ""
            // Setting answered makes later replays free; the listen counter is hidden and the
            // listen button is re-enabled.
            answered = true
            btnListenCount.visibility = RelativeLayout.INVISIBLE
            btnListen.isEnabled = true
            loadButtonIcon(btnListen, DrawableIds.ic_listen, 100, 100)
            relReward.visibility = RelativeLayout.VISIBLE
            // A new MediaPlayer is created for the success sound on every correct answer.
            player = MediaPlayer.create(applicationContext, SoundIds.correct_answer)
            Celebrations.prepareAndPlay(player)

            val scoreTextView: View = findViewById(ViewIds.relReward)
            Celebrations.playTadaOnce(scoreTextView)

            val cache = Celebrations.cache
            // The solved word is stored under the lowercased topic with the key "15", the same key
            // onCreate reads back to order the list.
            cache?.addWord(words!![currentIndex], topicStr.lowercase(Locale.getDefault()), "15")
        }
    }

    /**
     * Undoes the last letter: it shortens the text by one character and pops and re-enables the
     * last selected button.
     */
    private fun deleteLastLetter() {
        try {
            if (textAnswer.text.toString().isEmpty()) {
                return
            }
            textAnswer.text =
                textAnswer.text.toString().substring(0, textAnswer.text.toString().length - 1)
            // If selectedButtons is empty, for example when the only letter came from the hint,
            // the index is -1 and the access throws, so the catch below runs.
            val btn: Button = selectedButtons!![selectedButtons!!.size - 1]
            setLetterButtonEnabled(btn, true)
            selectedButtons!!.removeAt(selectedButtons!!.size - 1)

            if (textAnswer.text.toString().isEmpty()) {
                btnClearAnswer.visibility = RelativeLayout.INVISIBLE
            }
        } catch (e: Exception) {
            // The fallback re-enables every letter button, so the child can keep tapping even if
            // text and stack no longer match.
            setLetterButtonsEnabled(true)
        }
    }

    private fun onLetterButtonClicked(v: View) {
        val btn = v as Button
        selectLetter(btn)
    }

    /**
     * Hides the help panel and turns btnLastLetter into a label such as "'D' is the last letter";
     * tapping it then calls fillNextLetter.
     */
    private fun showLastLetterHint() {
        try {
            relHelp.visibility = RelativeLayout.INVISIBLE
            findViewById<Button>(ViewIds.btnLastLetter).visibility = RelativeLayout.VISIBLE
            val lastLetter = findViewById<Button>(ViewIds.btnLastLetter)
            lastLetter.text = "'" + words!![currentIndex].level.trim()
                .last().uppercaseChar().toString() + "' is the last letter"
        } catch (e: Exception) {
        }
    }

    /**
     * Only children that are Buttons are changed; any other view in the container is skipped.
     */
    private fun setLetterButtonsEnabled(enabled: Boolean) {
        for (i in 0 until buttonsContainer.childCount) {
            if (buttonsContainer.getChildAt(i) is Button) {
                val btn = buttonsContainer.getChildAt(i) as Button
                setLetterButtonEnabled(btn, enabled)
            }
        }
    }

    /**
     * The background is switched together with the enabled state, so a disabled letter looks
     * greyed out.
     */
    private fun setLetterButtonEnabled(btn: Button, enabled: Boolean) {
        btn.isEnabled = enabled
        btn.setBackgroundResource(if (enabled) DrawableIds.letter_button else DrawableIds.letter_button_disabled)
    }

    /**
     * Converts the pixel size into inches using the separate x and y densities and returns the
     * diagonal by Pythagoras.
     */
    private fun getScreenDiagonal(): Double {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels
        val screenWidthInInches = screenWidth.toDouble() / displayMetrics.xdpi
        val screenHeightInInches = screenHeight.toDouble() / displayMetrics.ydpi
        return sqrt(
            screenWidthInInches.pow(2.0) +
                    screenHeightInInches.pow(2.0)
        )
    }

    /**
     * Builds a banner in adContainer that is shown when an ad loads and hidden when loading fails.
     */
    private fun loadAd() {
        try {
            val adContainer: LinearLayout = findViewById(ViewIds.adContainer)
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
            val adRequest = AdRequest.Builder()
                .build()
            // The ad size comes from Celebrations.getAdSize and is set after the view is added,
            // but before loadAd is called.
            adView!!.setAdSize(Celebrations.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (e: Exception) {
            adView?.visibility = View.GONE
        }
    }

    // Plays the audio of the given word
    private fun playWordAudio(entry: WordEntry, decreaseListenCount: Boolean) {
        // The file is read from assets/audio/<audioName in lowercase>.mp3 through a file
        // descriptor with offset and length, so it can be played from inside the APK.
        try {
            audioPlaying = true
            if (decreaseListenCount) {
                listensLeft--
            }
            // Audio plays only when entry.reviewed is false; otherwise the flag is cleared at once
            // and nothing is heard.
            if (!entry.reviewed) {
                val afd = assets.openFd(
                    "audio/" + entry.audioName.lowercase(Locale.getDefault()) + ".mp3"
                )
                val startOffset = afd.startOffset
                val declaredLength = afd.length
                val mediaPlayer = MediaPlayer()
                mediaPlayer.setDataSource(afd.fileDescriptor, startOffset, declaredLength)
                mediaPlayer.prepare()
                mediaPlayer.start()
                // The completion listener clears audioPlaying and releases the player, so each
                // playback uses its own MediaPlayer.
                mediaPlayer.setOnCompletionListener {
                    audioPlaying = false
                    it.release()
                }
            } else {
                audioPlaying = false
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Hides the help panel and brings it back with a bounce after 3000 ms on the main looper.
     */
    private fun showHelpDelayed() {
        relHelp.visibility = RelativeLayout.INVISIBLE
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            showHelpAnimated()
        }, 3000)
    }

    private fun showHelpAnimated() {
        relHelp.visibility = RelativeLayout.VISIBLE
        YoYo.with(Techniques.BounceInRight)
            .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(1000L)
            .repeat(0).playOn(relHelp)
    }

    /**
     * Loads a drawable into the button with Glide; when w and h are both 0 no override is applied,
     * otherwise the image is resized to w by h, and the placeholder is used both while loading and
     * on error.
     */
    private fun loadButtonIcon(btn: ImageButton?, icon: Int, w: Int, h: Int) {
        try {
            if ((w == 0) && (h == 0)) {
                Glide.with(this).load(icon)
                    .apply(RequestOptions().placeholder(DrawableIds.placeholder)
                        .error(DrawableIds.placeholder)).into(btn!!)
            } else {
                Glide.with(this)
                    .load(icon)
                    .apply(
                        RequestOptions().placeholder(DrawableIds.placeholder)
                            .error(DrawableIds.placeholder).override(w, h)
                    ).into(btn!!)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Same as loadButtonIcon but for an ImageView; a null view makes the !! throw, and the catch
     * swallows it.
     */
    private fun loadImageIcon(img: ImageView?, icon: Int, w: Int, h: Int) {
        try {
            if ((w == 0) && (h == 0)) {
                Glide.with(this).load(icon)
                    .apply(RequestOptions().placeholder(DrawableIds.placeholder)
                        .error(DrawableIds.placeholder)).into(img!!)
            } else {
                Glide.with(this)
                    .load(icon)
                    .apply(
                        RequestOptions().placeholder(DrawableIds.placeholder)
                            .error(DrawableIds.placeholder).override(w, h)
                    ).into(img!!)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Sets up the round for words[currentIndex] by resetting the UI and state, rebuilding the
     * letter buttons and playing the word.
     */
    private fun showNextWord() {
        // When the index has run past the end, the list is reshuffled and play starts over from
        // the first entry.
        if (currentIndex >= words!!.size) {
            currentIndex = 0
            words!!.shuffle()
        }
        // This guard skips the whole setup when the word list is empty.
        if (currentIndex <= words!!.size - 1) {
            findViewById<Button>(ViewIds.btnLastLetter).visibility = RelativeLayout.INVISIBLE
            showHelpDelayed()
            // The info panel slides out, and HideInfoRunnable hides it once the animation ends.
            YoYo.with(Celebrations.slideOutLeft).pivot(
                YoYo.CENTER_PIVOT,
                YoYo.CENTER_PIVOT
            )
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L)
                .duration(300L)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        Handler().post(HideInfoRunnable(this@DictationForm))
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                }).playOn(relInfo)

            // Every per-word flag and view is reset here, so that nothing from the previous answer
            // carries over.
            relReward.visibility = RelativeLayout.INVISIBLE
            textAnswer.text = ""
            listensLeft = 5
            loadButtonIcon(btnListenCount, DrawableIds.ic_listen_count, 80, 80)
            loadButtonIcon(btnListen, DrawableIds.ic_listen, 100, 100)
            textAnswer.setTextColor(defaultColor)
            loadButtonIcon(btnClearAnswer, DrawableIds.ic_clear, 0, 0)
            btnClearAnswer.isEnabled = true
            btnClearAnswer.visibility = RelativeLayout.INVISIBLE
            btnNext.text = "Next Vocabulary"
            val currentPoints = UserPrefs.getScore(this)
            txtScore.text = currentPoints.toString() + ""
            audioPlaying = false
            answered = false
            // The list is created on first use and cleared afterwards, so it is never null once a
            // word has been shown.
            if (selectedButtons == null) {
                selectedButtons = ArrayList()
            } else {
                selectedButtons!!.clear()
            }
            // A level string of 17 characters or fewer is shown at 34sp and longer ones at 22sp.
            textAnswer.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                if (words!![currentIndex].level.trim().length <= 17) 34F else 22F
            )
            val currentWord: WordEntry = words!![currentIndex]
            val buttonLetters = ArrayList<String>()
            for (i in 0 until currentWord.level.length) {
                buttonLetters.add("" + currentWord.level[i])
            }
            // Pads the letters up to 16 with random letters from the alphabet, which may repeat; a
            // 4-letter word such as HUND gets 12 fillers, while a word of 16 or more letters gets
            // none.
            if (buttonLetters.size < 16) {
                // make remaining letters
                val fillCount = 16 - buttonLetters.size
                for (i in 0..<fillCount) {
                    val n = Random().nextInt(alphabet.size)
                    buttonLetters.add(alphabet[n])
                }
            }
            // Shuffling mixes the real letters among the fillers before any button is created.
            buttonLetters.shuffle()

            buttonsContainer.removeAllViews()
            for (letter in buttonLetters) {
                addLetterButton(letter)
            }
            // The first play of a word does not count against listensLeft.
            playWordAudio(words!![currentIndex], false)
        }
    }

    /**
     * Ignores taps while audio is playing; before the word is solved each replay reduces
     * listensLeft, and after it is solved replays are free.
     */
    private fun replayWord() {
        try {
            if (audioPlaying) {
                return
            }
            if (answered) {
                playWordAudio(words!![currentIndex], false)
            } else {
                playWordAudio(words!![currentIndex], true)
            }
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Appends the tapped letter, disables that button and checks the answer, so the word is
     * accepted as soon as it is spelled.
     */
    private fun selectLetter(btn: Button) {
        try {
            // Input stops at 30 characters.
            if (textAnswer.text.toString().length >= 30) return
            textAnswer.text = "" + textAnswer.text + btn.text
            selectedButtons!!.add(btn)
            btnClearAnswer.visibility = RelativeLayout.VISIBLE
            setLetterButtonEnabled(btn, false)
            checkAnswer()
        } catch (e: Exception) {
        }
    }

    /**
     * Routes clicks from every view that registered this activity as its listener.
     */
    override fun onClick(v: View) {
        if (v.id == ViewIds.btnBack || v.id == ViewIds.relBack) {
            finish()
        } else if (v.id == ViewIds.btnNext) {
            // Advances the index and wraps to 0 after the last word; for 3 words the order is 0,
            // 1, 2, 0.
            currentIndex = if (currentIndex < words!!.size - 1) ++currentIndex else 0
            showNextWord()
        } else if (v.id == ViewIds.btnListen || v.id == ViewIds.btnListenCount) {
            replayWord()
        } else if (v.id == ViewIds.btnClearAnswer) {
            deleteLastLetter()
        } else if (v.id == ViewIds.btnBack) {
            finish()
        } else if (v.id == ViewIds.relHelp || v.id == ViewIds.btnHelp) {
            showLastLetterHint()
        } else if (v.id == ViewIds.btnLastLetter) {
            fillNextLetter()
        }
    }

    /**
     * The intent must carry a "Topic" extra, otherwise the !! calls throw; Celebrations.init runs
     * before the word list and cache are read.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.dictation_form)
        val passedData: Bundle = intent.extras!!
        topicStr = passedData.getString("Topic")!!
        Celebrations.init(this)

        screenDiagonal = getScreenDiagonal()
        val txtTitle: TextView = findViewById(ViewIds.txtTitle)
        txtTitle.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        // "-" (in any case) gives the title "Everything"; any other value must be the exact name
        // of a Topic constant, because valueOf throws for names that do not match.
        txtTitle.text = if (!topicStr.equals("-", true)) Topic.valueOf(
            topicStr
        ).englishName else "Everything"

        findViewById<ImageButton>(ViewIds.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.relBack).setOnClickListener(this)
        loadImageIcon(findViewById(ViewIds.imgHeader), DrawableIds.ic_header, 60, 60)
        relReward = findViewById(ViewIds.relReward)
        textScoreReward = findViewById(ViewIds.textScoreReward)
        textScoreReward.text = "+5"
        txtScore = findViewById(ViewIds.txtScore)
        btnNext = findViewById(ViewIds.btnNext)
        btnListen = findViewById(ViewIds.btnListen)
        btnListenCount = findViewById(ViewIds.btnListenCount)

        btnClearAnswer = findViewById(ViewIds.btnClearAnswer)
        textAnswer = findViewById(ViewIds.textAnswer)
        buttonsContainer = findViewById(ViewIds.buttonsContainer)
        relInfo = findViewById(ViewIds.relInfo)

        val txtInfo: TextView = findViewById(ViewIds.txtInfo)
        txtInfo.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        relInfo.visibility = RelativeLayout.INVISIBLE
        relHelp = findViewById(ViewIds.relHelp)
        btnHelp = findViewById(ViewIds.btnHelp)
        relHelp.setOnClickListener(this)
        btnHelp.setOnClickListener(this)
        findViewById<Button>(ViewIds.btnLastLetter).setOnClickListener(this)
        btnNext.setOnClickListener(this)
        btnListen.setOnClickListener(this)
        btnListenCount.setOnClickListener(this)
        btnClearAnswer.setOnClickListener(this)
        btnClearAnswer.visibility = RelativeLayout.INVISIBLE
        // The topic's words are shuffled first and may then be reordered using the cached solved
        // words.
        words = Celebrations.getTopicWords(this, topicStr)
        words!!.shuffle()

        // If the cache is null or the lookup throws, the shuffled list is kept unchanged.
        try {
            val cache = Celebrations.cache!!
            val passedWords = cache.getWords(
                topicStr.trim().lowercase(
                    Locale.getDefault()
                ), "15"
            )
            words = Celebrations.sortPassedLast(passedWords, words!!)
        } catch (e: Exception) {
        }

        currentIndex = 0
        // Views, listeners and words are all set by this point, as showNextWord needs them.
        showNextWord()
        if (UserPrefs.getHideAds(this) == 0) {
            loadAd()
        }
    }

    /**
     * Hides the info panel when it runs; it is posted after the slide-out animation ends.
     */
    private class HideInfoRunnable(private val form: DictationForm) : Runnable {
        override fun run() {
            form.relInfo.visibility = RelativeLayout.INVISIBLE
        }
    }

    /**
     * Makes the info panel visible when it runs; any exception is swallowed.
     */
    private class ShowInfoRunnable(private val form: DictationForm) : Runnable {
        override fun run() {
            try {
                form.relInfo.visibility = RelativeLayout.VISIBLE
            } catch (e: Exception) {
            }
        }
    }
}
