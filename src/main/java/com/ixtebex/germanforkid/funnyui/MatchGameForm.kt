/*
 * Runs a memory-style matching round over six face-down cards built from three topic words, each
 * placed twice. newGame shuffles the topic's words, doubles three of them into six card tags and
 * turns every card face down. imgPic_Click then plays each tapped card's word, counts picks in
 * pickedCount and compares the two picked words, flipping matched pairs to their picture. After
 * the third pair, showCompleted hides the board, awards three points and animates the completion
 * badge. Each card's tag holds its word entry: its done flag marks a pick in the current attempt,
 * and its learned flag marks a found pair.
 */
package com.ixtebex.germanforkid.funnyui

import com.ixtebex.germanforkid.R.anim as AttrIds
import com.ixtebex.germanforkid.R.id as DimenIds
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.WordEntry as EKObject
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.layout as LayoutIds
import com.ixtebex.germanforkid.R.raw as StringIds
import app.vocab.Topic
import app.vocab.UserPrefs.addScore
import app.vocab.Celebrations.bounceInLeft
import app.vocab.Celebrations.bounceInRight
import app.vocab.Celebrations.carryOver
import app.vocab.Celebrations.convertCarryToPoints
import app.vocab.Celebrations.getAdSize
import app.vocab.UserPrefs.getHideAds
import app.vocab.UserPrefs.getScore
import app.vocab.Celebrations.getTopicWords
import app.vocab.Celebrations.launchCustomConfetti
import app.vocab.Celebrations.loadImage
import app.vocab.Celebrations.loadVocabImage
import app.vocab.Celebrations.prepareAndPlay
import app.vocab.Celebrations.speakOrPlay
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import android.animation.Animator
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import nl.dionsegijn.konfetti.KonfettiView

/**
 * Handles the back, back-area and new-game buttons through onClick, while the six cards and the
 * restart button use their own lambdas.
 */
class MatchGameForm : AppCompatActivity(), View.OnClickListener {

    private lateinit var player: MediaPlayer
    /**
     * Number of cards picked in the current attempt, from 0 to 2; it is reset to 0 once two cards
     * are compared.
     */
    private var pickedCount: Int = 0
    /**
     * Pairs found this round; taps stop taking part in matching once this reaches 3.
     */
    private var matchedPairs: Int = 0
    /**
     * Word of the first pick in the current attempt, kept with firstButton so the first card can
     * be flipped when the pair matches.
     */
    private var firstCard: EKObject? = null
    private var secondCard: EKObject? = null
    /**
     * Raised on every second pick, whether or not the pair matches, and zeroed by newGame.
     */
    private var wrongTries: Int = 0
    private var firstButton: ImageButton? = null
    private lateinit var completedLayout: RelativeLayout
    private lateinit var starImage: ImageView
    private lateinit var scoreText: TextView
    private lateinit var feedbackText: TextView
    private lateinit var restartButton: ImageButton
    private lateinit var card1: ImageButton
    private lateinit var card2: ImageButton
    private lateinit var card3: ImageButton
    private lateinit var card4: ImageButton
    private lateinit var card5: ImageButton
    private lateinit var card6: ImageButton
    private lateinit var wordList: ArrayList<EKObject>
    private lateinit var topicStr: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.matchGame)
        // The launching intent must carry a "Topic" string; without extras or that key the
        // not-null assertions throw here.
        val bundle = intent.extras!!
        topicStr = bundle.getString("Topic")!!
        scoreText = findViewById(DimenIds.txtScore) as TextView
        scoreText.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this@MatchGameForm)
        feedbackText = findViewById(DimenIds.txtFeedback) as TextView
        feedbackText.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this@MatchGameForm)
        restartButton = findViewById(DimenIds.btnRestart) as ImageButton
        card1 = findViewById(DimenIds.card1) as ImageButton
        card2 = findViewById(DimenIds.card2) as ImageButton
        card3 = findViewById(DimenIds.card3) as ImageButton
        card4 = findViewById(DimenIds.card4) as ImageButton
        card5 = findViewById(DimenIds.card5) as ImageButton
        card6 = findViewById(DimenIds.card6) as ImageButton
        completedLayout = findViewById(DimenIds.completedLayout) as RelativeLayout
        completedLayout.visibility = View.INVISIBLE
        starImage = findViewById(DimenIds.imgStar) as ImageView
        setupViews()
        (findViewById(DimenIds.btnBack) as View).setOnClickListener(this)
        (findViewById(DimenIds.backLayout) as RelativeLayout).setOnClickListener(this)
        (findViewById(DimenIds.btnNewGame) as View).setOnClickListener(this)
        val language_label1 = findViewById(DimenIds.txtTitle) as TextView
        language_label1.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this@MatchGameForm)
        // "-" in any case gets the generic title; any other value must be a Topic constant name,
        // or valueOf throws IllegalArgumentException.
        if (!topicStr.equals("-", true))
            language_label1.text = Topic.valueOf(topicStr).englishName
        else
            language_label1.text = "Matching game"
        // All six cards share one handler that reads the card's word from its tag.
        card1.setOnClickListener { imgPic_Click(it) }
        card2.setOnClickListener { imgPic_Click(it) }
        card3.setOnClickListener { imgPic_Click(it) }
        card4.setOnClickListener { imgPic_Click(it) }
        card5.setOnClickListener { imgPic_Click(it) }
        card6.setOnClickListener { imgPic_Click(it) }
        restartButton.setOnClickListener { newGame(this@MatchGameForm) }

        // newGame must run before any card can be tapped, since imgPic_Click and resetCards cast
        // each card's tag to a word entry and a missing tag would fail the cast.
        newGame(this@MatchGameForm)
        updateScore()

        loadImage(this@MatchGameForm, findViewById<ImageView>(DimenIds.shakingImage), DrawableIds.shakingPicture, 160, 160)
        loadImage(this@MatchGameForm, findViewById<ImageView>(DimenIds.wobblingImage), DrawableIds.wobblingPicture, 160, 160)

        // Decorative loops: the shaking picture waits 3 s, then shakes over 3 s forever; the
        // wobbling one wobbles over 15 s forever.
        val shaker = YoYo.with(Techniques.Shake).pivot(java.lang.Float.MAX_VALUE, java.lang.Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
        shaker.delay(3000).duration((3 * 1000).toLong()).repeat(YoYo.INFINITE)
        shaker.playOn(findViewById(DimenIds.shakingImage))

        val shaker2 = YoYo.with(Techniques.Wobble).pivot(java.lang.Float.MAX_VALUE, java.lang.Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
        shaker2.delay(0).duration((15 * 1000).toLong()).repeat(YoYo.INFINITE)
        shaker2.playOn(findViewById(DimenIds.wobblingImage))

        // A stored hide-ads value of 0 means ads are shown; any other value leaves adView null,
        // which the lifecycle methods below check for.
        if (getHideAds(this@MatchGameForm) == 0)
            initAd()
    }

    private var adView: AdView? = null

    /**
     * Builds a banner in adContainer and requests an ad. The listener shows the banner only after
     * a load succeeds and hides it on failure, and any error during setup, including a missing ads
     * class, also hides it.
     */
    private fun initAd() {
        try {
            val adContainer = findViewById(DimenIds.adContainer) as LinearLayout
            adView = AdView(this@MatchGameForm)
            adView!!.setAdUnitId("ca-app-pub-0000000000000000/0000000000")
            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            })
            adView!!.setVisibility(View.VISIBLE)
            adContainer.addView(adView)
            val adRequest = AdRequest.Builder().build()
            adView!!.setAdSize(getAdSize(this@MatchGameForm))
            adView!!.loadAd(adRequest)
        }
        catch (e: NoClassDefFoundError) {adView?.visibility = View.GONE}
        catch (e: Exception) {adView?.visibility = View.GONE}
    }

    private fun exitGame() {
         finish()
    }

    /**
     * Turns every card whose pair is not yet found face down again and clears every card's done
     * flag, so the next attempt can pick any unmatched card. Matched cards keep their picture
     * because learned skips the reload.
     */
    private fun resetCards() {
        if (!(card1.tag as EKObject).learned) loadImage(this@MatchGameForm, card1, DrawableIds.cardBack, 150, 150)
        if (!(card2.tag as EKObject).learned) loadImage(this@MatchGameForm, card2, DrawableIds.cardBack, 150, 150)
        if (!(card3.tag as EKObject).learned) loadImage(this@MatchGameForm, card3, DrawableIds.cardBack, 150, 150)
        if (!(card4.tag as EKObject).learned) loadImage(this@MatchGameForm, card4, DrawableIds.cardBack, 150, 150)
        if (!(card5.tag as EKObject).learned) loadImage(this@MatchGameForm, card5, DrawableIds.cardBack, 150, 150)
        if (!(card6.tag as EKObject).learned) loadImage(this@MatchGameForm, card6, DrawableIds.cardBack, 150, 150)
        (card1.tag as EKObject).done = false
        (card2.tag as EKObject).done = false
        (card3.tag as EKObject).done = false
        (card4.tag as EKObject).done = false
        (card5.tag as EKObject).done = false
        (card6.tag as EKObject).done = false
    }

    /**
     * Sets fonts on the completion texts, hides the bubble, and loads the score icon, bubble and
     * star images once; the star is read from the app's assets at 150 by 150, with a placeholder
     * on failure.
     */
    private fun setupViews() {
        val hint = findViewById(DimenIds.completedTitle) as TextView
        hint.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this@MatchGameForm)
        val text = findViewById(DimenIds.pointsText) as TextView
        text.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this@MatchGameForm)
        val bubbleImage = findViewById<View>(DimenIds.bubbleImage)
        bubbleImage.visibility = View.GONE
        loadImage(findViewById<ImageView>(DimenIds.scoreIcon), DrawableIds.scoreIcon, 80, 80)
        loadImage(findViewById<ImageView>(DimenIds.bubbleImage), DrawableIds.bubble, 120, 120)
        val source = "file:///android_asset/images/star1.png"
        val starPath = Uri.parse(source)
        val compObj = Glide.with(this@MatchGameForm)
        val comp2 = compObj.load(starPath)
        val requestOptions = RequestOptions()
        requestOptions.placeholder(DrawableIds.placeholder).error(DrawableIds.placeholder)
        requestOptions.override(150, 150)
        val comp3 = comp2.apply(requestOptions)
        comp3.into(starImage)
    }

    /**
     * Plays the star animation only when the star is visible, then raises the completion badge
     * above its sibling views.
     */
    private fun animateStar() {
        if (starImage.visibility == View.VISIBLE)
            starImage.startAnimation(AnimationUtils.loadAnimation(this@MatchGameForm, AttrIds.styleAttr))
        (findViewById(DimenIds.completedBadge) as View).bringToFront()
    }

    /**
     * Loads a drawable resource into the view through Glide. Passing 0 for both sizes keeps the
     * image's own size, and any other pair resizes it. Failures, including a null view, are
     * swallowed so a missing image never stops the game.
     */
    private fun loadImage(imgView: ImageView?, resId: Int, resizeX: Int, resizeY: Int) {
        try {
            val compObj = Glide.with(this@MatchGameForm)
            val comp2 = compObj.load(resId)
            val requestOptions = RequestOptions()
            requestOptions.placeholder(DrawableIds.placeholder).error(DrawableIds.placeholder)
            if (!(resizeX == 0 && resizeY == 0)) requestOptions.override(resizeX, resizeY)
            val comp3 = comp2.apply(requestOptions)
            comp3.into(imgView!!)
        } catch (e: Exception) {}
    }

    /**
     * Every tap shakes the card for 0.8 s and speaks or plays its word, even for matched cards.
     * Only unmatched cards not yet picked in this attempt take part in matching, and only while
     * fewer than three pairs are found.
     */
    fun imgPic_Click(v: View) {
        val shaker = YoYo.with(Techniques.Shake).pivot(java.lang.Float.MAX_VALUE, java.lang.Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
        shaker.delay(0).duration((0.8 * 1000).toLong()).repeat(0)
        shaker.playOn(v)
        val _word = v.tag as EKObject
        // A new player is created for each tap and handed to speakOrPlay.
        player = MediaPlayer()

        speakOrPlay(this@MatchGameForm, _word, null, player)

        // Found pairs only replay their sound.
        if (_word.learned) return
        // done blocks a second tap on the same card within one attempt, so a card can't be matched
        // with itself.
        if (!_word.done && matchedPairs < 3) {
            feedbackText.text = ""
            if (pickedCount < 2) {
                pickedCount++
                val btn = v as ImageButton
                loadImage(this@MatchGameForm, btn, DrawableIds.cardSelected, 150, 150)
                // The first pick stores both the word and the button; the second pick stores only
                // the word, because v is still available as the second button.
                if (pickedCount == 1) {
                    firstCard = _word
                    firstButton = btn
                    _word.done = true
                } else {
                    secondCard = _word
                    _word.done = true
                    ++wrongTries
                }
                if (pickedCount == 2) {
                    // Cards match when their words are equal ignoring case. For example, "Hund"
                    // then "hund" is a match: matchedPairs goes from 0 to 1 and both cards show
                    // their picture. "Hund" then "Katze" shows WRONG! and both cards flip back.
                    if (firstCard!!.word.lowercase().equals(secondCard!!.word.lowercase(), true)) {
                        ++matchedPairs
                        // resetCards runs before learned is set, so it also loads the card back
                        // onto both matched cards; the picture loads below come after it.
                        resetCards()
                        pickedCount = 0
                        firstCard = null
                        secondCard = null
                        feedbackText.text = "COMPLETED"
                        _word.learned = true
                        (firstButton!!.tag as EKObject).learned = true
                        loadVocabImage(this@MatchGameForm, v as ImageView, (v.tag as EKObject).imageName, 200, 200)
                        loadVocabImage(this@MatchGameForm, firstButton!!, (firstButton!!.tag as EKObject).imageName, 200, 200)
                        // Confetti bursts from both matched cards on the shared confetti view.
                        launchCustomConfetti(this@MatchGameForm, findViewById(DimenIds.konfettiView) as KonfettiView, v, 3f, 4f, 500, 8, 1000 / 20)
                        launchCustomConfetti(this@MatchGameForm, findViewById(DimenIds.konfettiView) as KonfettiView, firstButton!!, 3f, 4f, 500, 8, 1000 / 20)
                        // On the third pair, the completion screen appears 3 s later, leaving time
                        // for the confetti; errors inside showCompleted are ignored.
                        if (matchedPairs >= 3) {
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    try {
                                        showCompleted()
                                    } catch (e: Exception) {}
                                }
                            }, 3000)
                        }
                    } else {
                        // A mismatch flips both picked cards back and starts a new attempt;
                        // matchedPairs stays unchanged.
                        resetCards()
                        pickedCount = 0
                        firstCard = null
                        secondCard = null
                        feedbackText.text = "WRONG!"
                    }
                }
            } else {
                pickedCount = 0
                firstCard = null
                secondCard = null
                resetCards()
            }
        }
    }

    /**
     * Reveals the completion badge when its entrance animation starts. showCompleted hides the
     * badge first, so it only appears together with its bounce-in.
     */
    private class CompletionAnimationListener(private val form: MatchGameForm
    ) : Animator.AnimatorListener {
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationStart(animation: Animator) {
            // Visibility is set in a posted runnable, so it runs on a later pass of the current
            // thread's message queue rather than inside the animator callback.
            Handler().post(RevealViewRunnable(
                form
            ))
        }
        private class RevealViewRunnable constructor(private val form: MatchGameForm
        ) : Runnable {
            override fun run() {
                (form.findViewById(DimenIds.completedBadge) as View).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Swaps the board for the completion layout, plays the completion sound, adds three points and
     * animates the title and badge.
     */
    private fun showCompleted() {
        (findViewById(DimenIds.gameBoard) as View).visibility = View.INVISIBLE

        player = MediaPlayer.create(this@MatchGameForm, StringIds.completedSound)
        prepareAndPlay(player)

        (findViewById(DimenIds.pointsText) as TextView).text = "+3"
        // addScore stores the points, and updateScore below reads the stored total back, so it
        // must come after this call.
        addScore(this@MatchGameForm, 3)

        // The same three points are also added to carryOver, which convertCarryToPoints then
        // processes.
        carryOver += 3
        convertCarryToPoints(this@MatchGameForm)

        updateScore()
        feedbackText.text = "COMPLETED"
        card1.visibility = View.VISIBLE
        card2.visibility = View.VISIBLE
        card3.visibility = View.VISIBLE
        card4.visibility = View.VISIBLE
        card5.visibility = View.VISIBLE
        card6.visibility = View.VISIBLE
        try {
            (findViewById(DimenIds.completedBadge) as View).visibility = View.INVISIBLE
            val youYo = YoYo.with(bounceInLeft).pivot(java.lang.Float.MAX_VALUE, java.lang.Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
            youYo.delay(0).duration(700).repeat(0)
            youYo.playOn(findViewById(DimenIds.completedTitle))
            // The badge bounce starts 500 ms after the 700 ms title bounce begins, so the two
            // overlap by 200 ms.
            Handler().postDelayed({
                val youYo2 = YoYo.with(bounceInRight).pivot(java.lang.Float.MAX_VALUE, java.lang.Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
                youYo2.delay(0).duration(500).repeat(0)
                youYo2.withListener(CompletionAnimationListener(
                    this@MatchGameForm
                ))
                youYo2.playOn(findViewById(DimenIds.completedBadge))
            }, 500)
        } catch (e: Exception) {}
        // animateStar runs right away, before the delayed badge bounce starts.
        animateStar()
        completedLayout.visibility = View.VISIBLE
    }

    private fun updateScore() {
        scoreText.text = getScore(this@MatchGameForm).toString()
    }

    /**
     * Starts a fresh round: shows the board, zeroes the counters, builds the six-card deck from
     * the topic's words and deals it face down. The restart and new-game buttons also call it.
     */
    private fun newGame(context: Context) {
        (findViewById(DimenIds.gameBoard) as View).visibility = View.VISIBLE
        completedLayout.visibility = View.INVISIBLE
        pickedCount = 0
        matchedPairs = 0
        wrongTries = 0
        restartButton.visibility = View.INVISIBLE
        // The topic must yield at least six words, since slots 3 to 5 are overwritten and six
        // cards are dealt.
        wordList = getTopicWords(context, topicStr)
        wordList.shuffle()
        // Copy the first three words into slots 3..5 so each one appears twice, then keep six cards
        wordList[3] = wordList[0].copy()
        wordList[4] = wordList[1].copy()
        wordList[5] = wordList[2].copy()
        // dropLast removes size minus six entries, leaving exactly six; for example, ten words
        // lose the last four.
        wordList = (wordList.dropLast(wordList.size-6) as? ArrayList<EKObject>)!!
        // The second shuffle spreads out the duplicated pairs, which would otherwise sit exactly
        // three slots apart.
        wordList.shuffle()
        feedbackText.text = "Tap to hear"
        card1.tag = wordList[0]
        card2.tag = wordList[1]
        card3.tag = wordList[2]
        card4.tag = wordList[3]
        card5.tag = wordList[4]
        card6.tag = wordList[5]
        resetCards()
    }

    /**
     * The back button and the back area both finish the activity; new-game restarts the round in
     * place.
     */
    override fun onClick(v: View) {
        val btnId = v.id
        if (btnId == DimenIds.btnBack || btnId == DimenIds.backLayout) exitGame()
        else if (btnId == DimenIds.btnNewGame) {
            newGame(this@MatchGameForm)
        }
    }

    /**
     * adView is non-null only when ads were set up, so each lifecycle method forwards to it only
     * then.
     */
    public override fun onDestroy() {
        super.onDestroy()
        try {if (adView != null) adView!!.destroy() } catch (e: Exception) {}
    }

    override fun onResume() {
        super.onResume()
        if (adView != null) adView!!.resume()
    }

    override fun onPause() {
        super.onPause()
        if (adView != null) adView!!.pause()
    }

    /**
     * A back press finishes the activity directly through exitGame.
     */
    override fun onBackPressed() {
        exitGame()
    }
}
