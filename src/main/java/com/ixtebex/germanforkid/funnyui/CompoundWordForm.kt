/*
 * Runs a compound-word quiz. Each item is shown as four picture buttons: the player taps the
 * picture for the compound's first part, then the one for its second part. The compound then
 * appears with its picture, its sound and confetti, and the score goes up by one point. Items are
 * loaded and shuffled once in onCreate and then walked in order by index. showCurrentWord resets
 * the round, handleAnswer moves the shared step counter, and updateStep redraws the screen for
 * that step. After the last item the next button becomes a back button that closes the screen.
 */
package com.ixtebex.germanforkid.funnyui

import app.language.QuizItem
import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.id as DimenIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.layout as LayoutIds
import app.vocab.UserPrefs
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import java.util.Collections
import nl.dionsegijn.konfetti.KonfettiView

class CompoundWordForm : AppCompatActivity(), View.OnClickListener {
    /**
     * Quiz items in play order; filled by loadWords and read at index by showCurrentWord,
     * updateStep and the audio handlers.
     */
    private lateinit var words: ArrayList<QuizItem>

    private lateinit var compoundWordText: TextView
    private lateinit var finalCompoundText: TextView
    private lateinit var picture1: ImageButton
    private lateinit var picture2: ImageButton
    private lateinit var picture3: ImageButton
    private lateinit var picture4: ImageButton
    private lateinit var compoundImage: ImageButton
    private lateinit var nextButton: Button
    private lateinit var relCompound: RelativeLayout

    /**
     * Position of the current item in words; only advance moves it, and it stops at words.size -
     * 1.
     */
    private var index: Int = 0
    /**
     * Set on the correct second pick; while true, handleAnswer ignores picture taps until
     * showCurrentWord clears it for the next item.
     */
    private var answered: Boolean = false
    /**
     * Set by showFinished; switches the next button from advancing to closing the screen.
     */
    private var finished: Boolean = false
    private var adView: AdView? = null
    private var step: Int = 0 // 0: select first word, 1: select second word, 2: show compound word in large with image
    /**
     * Correct answers for steps 0 and 1, copied from the item's first two parts before those parts
     * are shuffled.
     */
    private lateinit var firstPart: String
    private lateinit var secondPart: String

    private lateinit var player: MediaPlayer

    private fun close() {
        finish()
    }
    private fun loadWords() {
        this.words = Celebrations.loadQuizItems(this)
        // Shuffles in place, so each opening of the screen plays the items in a new order,
        // starting at the first one.
        Collections.shuffle(words)
        this.index = 0
    }
    /**
     * Adds a banner to the ad container and requests an ad. The listener shows the banner when an
     * ad loads and hides it on failure, and an exception or a missing ads class during setup hides
     * it rather than ending the screen.
     */
    private fun setupAds() {
        try {
            val layout = findViewById<LinearLayout>(DimenIds.adContainer)
            adView = AdView(this)
            adView!!.setAdUnitId("ca-app-pub-0000000000000000/0000000000")

            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
            })

            adView!!.setVisibility(View.VISIBLE)
            layout.addView(adView)

            var adRequest = AdRequest.Builder().build()
            adView!!.setAdSize(Celebrations.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            adView?.let { it.setVisibility(View.GONE) }
        } catch (e: Exception){
            adView?.let { it.setVisibility(View.GONE) }
        }
    }

    private fun advance() {
        // Moves on while an item remains; e.g. with 5 items, index 3 goes to 4, but at index 4 the
        // finished screen is shown instead.
        if (index < words.size - 1) {
            index++
            showCurrentWord()
        } else {
            showFinished()
        }
    }
    private fun showFinished() {
        compoundWordText.visibility = View.VISIBLE
        relCompound.visibility= View.INVISIBLE
        // From here the next button closes the screen instead of calling advance again.
        finished = true
        compoundWordText.text = "GOOD JOB!\nYou've completed all quizzes."
        nextButton.text = "BACK"

        // Hide images
        picture1.visibility = View.INVISIBLE
        picture2.visibility = View.INVISIBLE
        picture3.visibility = View.INVISIBLE
        picture4.visibility = View.INVISIBLE
    }

    private fun showCurrentWord() {
        // Clears the green and red tints left on the pictures by the previous item's answers.
        picture1.setBackgroundColor(Color.TRANSPARENT)
        picture2.setBackgroundColor(Color.TRANSPARENT)
        picture3.setBackgroundColor(Color.TRANSPARENT)
        picture4.setBackgroundColor(Color.TRANSPARENT)

        answered = false
        nextButton.visibility = View.INVISIBLE
        // Each round starts at step 0, with the next button hidden until the second part is
        // answered.
        step = 0
        val w = words[index]

        // The item's first two parts are the answers and the others are decoys. They are captured
        // before the shuffle because it reorders the item's own list, so the answers can land on
        // any picture. The item needs at least four parts.
        firstPart = w.wordParts[0].word
        secondPart = w.wordParts[1].word
        Collections.shuffle(w.wordParts);

        Celebrations.loadVocabImage(this, picture1, w.wordParts[0].pic, 150, 150)
        Celebrations.loadVocabImage(this, picture2, w.wordParts[1].pic, 150, 150)
        Celebrations.loadVocabImage(this, picture3, w.wordParts[2].pic, 150, 150)
        Celebrations.loadVocabImage(this, picture4, w.wordParts[3].pic, 150, 150)

        // Each picture's tag holds its part's word, which handleAnswer compares with firstPart or
        // secondPart.
        picture1.setTag(w.wordParts[0].word)
        picture2.setTag(w.wordParts[1].word)
        picture3.setTag(w.wordParts[2].word)
        picture4.setTag(w.wordParts[3].word)

        updateStep()
    }

    private fun updateScore() {
        findViewById<TextView>(DimenIds.txtScore).text = UserPrefs.getScore(this).toString()
    }

    /**
     * Steps 0 and 1 show the part text to find, and step 2 replaces that prompt with the compound
     * panel; any other step value leaves the view unchanged.
     */
    private fun updateStep() {
        if (step == 0) {
            // Show only first part text
            compoundWordText.visibility = View.VISIBLE
            relCompound.visibility= View.INVISIBLE
            compoundWordText.text = firstPart
        } else if (step == 1) {
            // Show second part text
            compoundWordText.visibility = View.VISIBLE
            relCompound.visibility= View.INVISIBLE
            compoundWordText.text = secondPart
            YoYo.with(Techniques.RollIn)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(2000)
                .repeat(0)
                .playOn(compoundWordText)
        } else if (step == 2) {
            // Show compound word with its image
            compoundWordText.visibility = View.INVISIBLE
            relCompound.visibility= View.VISIBLE
            // The compound as the item stores it, e.g. "Haustür" for the parts "Haus" and "Tür".
            finalCompoundText.text = words[index].word
            Celebrations.loadVocabImage(this, compoundImage, words[index].pic, 160, 160)

            YoYo.with(Techniques.BounceInDown)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(1000)
                .repeat(0)
                .playOn(compoundImage)

            // Confetti plays once per item, since step 2 is reached only through a correct second
            // pick.
            val viewKonfetti: KonfettiView = findViewById(DimenIds.viewKonfetti)
            Celebrations.celebrateShort(viewKonfetti)
        }
    }

    /**
     * Checks a tapped picture against the part the current step wants. E.g. with Haus and Tür,
     * tapping Haus at step 0 turns it green and moves to step 1. Tapping Tür then adds a point,
     * plays the compound's sound and moves to step 2. A wrong picture turns red and the step
     * stays.
     */
    private fun handleAnswer(b: ImageButton) {
        if (answered) return

        val tagText = b.tag.toString()
        // Stays empty at step 2, but answered is already true then, so that case returns above.
        var expected = ""
        if (step == 0) {
            expected = firstPart
        } else if (step == 1) {
            expected = secondPart
        }

        // Prevent selecting the same word twice in step 1
        if (step == 1 && tagText == firstPart) {
            // ignore: don't advance
            return
        }
        // Compares ignoring case, so a tag that differs from the answer only in letter case still
        // counts as correct.
        if (tagText.equals(expected, true)) {
            // correct
            if (step == 1) {
                // Scoring, audio and the next button happen only on the second correct pick, so
                // each item adds at most one point.
                answered = true
                nextButton.visibility = View.VISIBLE
                UserPrefs.addScore(this, 1)
                updateScore()
                player = MediaPlayer()
                var url = words[index].sound
                Celebrations.playAudio(this, url, player)
            }

            b.setBackgroundColor(Color.parseColor("#99F7A9"))
            // Step 0 becomes 1 and step 1 becomes 2; updateStep then shows the matching prompt.
            step++
            updateStep()
        } else {
            // incorrect
            b.setBackgroundColor(Color.parseColor("#F79178"))
        }
    }

    override fun onBackPressed() {
        close()
    }

    override fun onClick(v: View) {
        val id = v.id

        // Both the back icon and the layout around it close the screen.
        if (id == DimenIds.btnBack || id == DimenIds.relBack) {
            close()
            return
        }

        if (id == DimenIds.imgPic1 || id == DimenIds.imgPic2 || id == DimenIds.imgPic3 || id == DimenIds.imgPic4) {
            val b = v as ImageButton
            handleAnswer(b)
            return
        }

        if (id == DimenIds.btnNext) {
            // Before the end the button advances; once showFinished has set finished, it closes
            // the screen.
            if (!finished) { // show next or back
                advance()
            } else {
                finish()
            }
            return
        }

        if (id == DimenIds.imgCompound) { // play audio for the compound word
            // Tapping the compound picture replays the current item's sound with a new player.
            player = MediaPlayer()
            var url = words[index].sound
            Celebrations.playAudio(this, url, player)
            return
        }
    }

    /**
     * Views must be bound, and words loaded, before showCurrentWord, because it reads those
     * lateinit fields. Ads come last and only when the hide-ads preference is 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.compoundWordForm)
        val title = findViewById<TextView>(DimenIds.txtTitle)
        val titleFont = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        title.typeface = titleFont

        // setup views
        val back = findViewById<ImageButton>(DimenIds.btnBack)
        back.setOnClickListener(this)
        val back2 = findViewById<RelativeLayout>(DimenIds.relBack)
        back2.setOnClickListener(this)

        compoundWordText = findViewById(DimenIds.txtCompoundWord)
        compoundWordText.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        finalCompoundText = findViewById(DimenIds.txtCompoundWordFinal)
        finalCompoundText.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        picture1 = findViewById(DimenIds.imgPic1)
        picture2 = findViewById(DimenIds.imgPic2)
        picture3 = findViewById(DimenIds.imgPic3)
        picture4 = findViewById(DimenIds.imgPic4)

        compoundImage = findViewById(DimenIds.imgCompound)
        compoundImage.setOnClickListener(this) // listen to play the audio

        nextButton = findViewById(DimenIds.btnNext)

        picture1.setOnClickListener(this)
        picture2.setOnClickListener(this)
        picture3.setOnClickListener(this)
        picture4.setOnClickListener(this)
        nextButton.setOnClickListener(this)

        relCompound = findViewById(DimenIds.relCompound)

        updateScore()
        loadWords()
        showCurrentWord()

        val hideAds = UserPrefs.getHideAds(this)
        if (hideAds == 0) {
            setupAds()
        }
    }

    /**
     * Lifecycle calls are passed to the banner only when one was created; onResume also catches
     * any exception the resume call throws.
     */
    override fun onDestroy() {
        super.onDestroy()
        adView?.let { it.destroy() }
    }
    override fun onPause() {
        super.onPause()
        adView?.let { it.pause() }
    }
    override fun onResume() {
        super.onResume()

        if (adView != null) {
            try {
                adView!!.resume()
            } catch (e: Exception){

            }
        }
    }
}
