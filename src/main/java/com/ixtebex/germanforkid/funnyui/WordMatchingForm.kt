/*
 * Runs a timed memory-matching game for one topic: up to cardCount words are each copied twice
 * into a shuffled grid, and the player reveals cards two at a time. A pair matches when both
 * cards' level strings are equal, ignoring case. onCreate wires the views and a 90-second
 * GameTimer, then startGame builds the deck. Taps go through onCardClick, which leaves the game
 * rules to flipCard and animates the views it reports back. Card state lives in the done and
 * learned flags of the copied Word objects, which CardAdapter reads to draw each card. Matching
 * every pair, or the timer running out, leads to showEndScreen, and the replay button animates the
 * result away and calls startGame again.
 */
package com.ixtebex.germanforkid.funnyui

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.germanforkid.R.anim as AttrIds
import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.id as Ids
import com.ixtebex.germanforkid.R.layout as Layouts
import app.vocab.UserPrefs as PointsStore
import com.ixtebex.germanforkid.R.raw as StringIds
import app.vocab.Topic
import app.vocab.WordEntry as Word
import java.util.Collections

class WordMatchingForm : AppCompatActivity(), View.OnClickListener {
    private var adapter: CardAdapter? = null
    private var attempts = 0
    /**
     * Pairs per round, read from the intent. startGame lowers it to the topic's word count when
     * there are fewer words, and the lowered value is kept for later replays.
     */
    private var cardCount = 5
    /**
     * Deck for the current round, holding two copies of each chosen word, so its size is twice
     * cardCount; each startGame builds it again.
     */
    private lateinit var cards: ArrayList<Word>
    /**
     * Pixel size used for both the width and the height of every card image in CardAdapter.
     */
    private var columnWidth = 0
    private var countDownTimer: GameTimer? = null
    /**
     * Pending picks of the current turn. They are cleared after a match, when the mismatch pause
     * ends, or by the reset branch in flipCard.
     */
    private var firstCard: Word? = null
    /**
     * Grid views of the current picks, kept only so both can be animated when a pair matches. The
     * first pick's view stays here until the next tap is handled.
     */
    private var firstFlippedCard: View? = null
    /**
     * Picks in the current turn. It is 0 or 1 between taps, because flipCard sets it back to 0 as
     * soon as a second card is taken.
     */
    private var flippedCount = 0
    private lateinit var progressBar: ProgressBar
    private var secondCard: Word? = null
    private var secondFlippedCard: View? = null
    private lateinit var topicStr: String
    private var words: ArrayList<Word>? = null
    private lateinit var gridView: GridView
    /**
     * Pairs found this round; reaching cardCount schedules the win.
     */
    private var matches = 0
    private var timeExpired = false
    private var won = false
    /**
     * Set to false for the one-second pause after a mismatch; flipCard ignores every tap while it
     * is false.
     */
    private var canFlip = false
    private lateinit var overlayScreen: RelativeLayout
    private lateinit var star1: ImageView
    private lateinit var textInfo: TextView
    private lateinit var textScore: TextView
    /**
     * Reassigned on every tap and on a win. onCardClick assigns it before calling flipCard, which
     * reads it, so the lateinit field is set by the time it is used.
     */
    private lateinit var player: MediaPlayer
    /**
     * A 90 s round; with 100 ms ticks the progress bar gets about 900 updates.
     */
    private val timeLimitMs = 90000L
    private val tickMs = 100L
    override fun onClick(v: View) {
        val id = v.id
        // Back, close and a tap anywhere on the root layout all end the screen.
        if (id == Ids.backButton || id == Ids.closeButton || id == Ids.rootLayout) {
            finish()
        } else if (id == Ids.replayButton) {
            try {
                YoYo.with(Celebrations.slideOutLeft)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0L)
                    .duration(300L)
                    .repeat(0)
                    .playOn(findViewById<View>(Ids.titleText)
                )
                // The 300 ms delay equals the title's slide-out duration, so the restart animation
                // begins just as the title finishes leaving.
                Handler().postDelayed({ animateOverlayOutThenRestart() }, 300L)
            } catch (ignored: Exception) {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layouts.wordMatching)
        // Both extras are required: the !! throws if the intent has no extras or no Topic string.
        // A missing words_count reads as 0.
        topicStr = intent.extras!!.getString("Topic")!!
        cardCount = intent.extras!!.getInt("words_count")
        // Six or eight pairs get 100 dp card images; any other count passes 0 to the conversion.
        columnWidth = if (cardCount == 6 || cardCount == 8) 100 else 0
        columnWidth = Celebrations.intToDpPx(this, columnWidth)
        findViewById<ImageButton>(Ids.backButton).setOnClickListener(this)
        (findViewById<View>(Ids.rootLayout) as RelativeLayout).setOnClickListener(this)
        findViewById<ImageButton>(Ids.replayButton).setOnClickListener(this)
        findViewById<ImageButton>(Ids.closeButton).setOnClickListener(this)
        textInfo = findViewById(Ids.textInfo)
        textScore = findViewById(Ids.textScore)
        textInfo.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        textScore.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        gridView = findViewById(Ids.gridView)
        gridView.setColumnWidth(columnWidth)
        progressBar = findViewById<View>(Ids.progressBar) as ProgressBar
        overlayScreen = findViewById(Ids.overlayScreen)
        overlayScreen.visibility = View.INVISIBLE
        star1 = findViewById(Ids.star1)
        val topicTitle = findViewById<TextView>(Ids.topicTitle)
        topicTitle.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        // A topic of "-" (in any case) gets the generic title. Any other value must be a Topic
        // constant name, or valueOf cannot resolve it.
        val topic = when {
            !topicStr.equals("-", true) -> Topic.valueOf(topicStr).englishName
            else -> "Word Matching"
        }
        topicTitle.text = topic
        setupViews()
        // The order matters here: progressBar is already found, which the GameTimer init block
        // needs because it writes the bar's max and progress.
        countDownTimer = GameTimer(timeLimitMs, tickMs)
        updateScoreText()
        // words must be loaded before startGame, which reads it with !!.
        words = Celebrations.getTopicWords(this, topicStr)
        gridView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            this.onCardClick(parent, view, position, id)
        }
        startGame(this)
        Celebrations.loadImage(this, findViewById<ImageView>(Ids.mascotImage)
            , DrawableIds.mascot, 160, 160
        )
        Celebrations.loadImage(this, findViewById<ImageView>(Ids.wobbleImage)
            , DrawableIds.decoration, 160
            , 160
        )
        // The mascot shakes in 3 s cycles after a 3 s delay, and the decoration wobbles over 15 s;
        // both repeat without end.
        YoYo.with(Techniques.Shake)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(3000L)
            .duration(3000L)
            .repeat(YoYo.INFINITE)
            .playOn(findViewById<View>(Ids.mascotImage)
        )
        YoYo.with(Techniques.Wobble)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(15000L)
            .repeat(YoYo.INFINITE)
            .playOn(findViewById<View>(Ids.wobbleImage)
        )
    }
    override fun onDestroy() {
        super.onDestroy()
        try {
            // Cancelling stops onTick and onFinish from touching the views after the activity is
            // destroyed.
            if (countDownTimer != null) {
                countDownTimer?.cancel()
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Bounces the result panel in from the right over 500 ms. showEndScreen has hidden the panel,
     * and a posted runnable shows it only once this animation has started.
     */
    private fun animateResultIn() {
        YoYo.with(Celebrations.bounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L).duration(500L)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    Handler().post {
                        val resultPanel = findViewById<View>(Ids.resultPanel)
                        resultPanel.visibility = View.VISIBLE
                    }
                }

                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            .playOn(findViewById<View>(Ids.resultPanel)
        )
    }

    /**
     * With allCards true, both flags are cleared on every card for a new round. With false, only
     * cards not yet learned are turned face down, so matched pairs stay visible. Example: with one
     * pair learned and one other card done, false leaves the pair as it is and clears the other
     * card's done flag.
     */
    private fun resetCards(allCards: Boolean) {
        if (allCards) {
            for (i in cards.indices) {
                cards[i].done = false
                cards[i].learned = false
            }
        } else {
            for (i in cards.indices) {
                if (!cards[i].learned) {
                    cards[i].done = false
                }
            }
        }
    }

    /**
     * Applies the bold font to the result texts, hides the info badge and loads the star image
     * from the app assets with Glide.
     */
    private fun setupViews() {
        val titleText = findViewById<TextView>(Ids.titleText)
        titleText.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        val pointsText = findViewById<TextView>(Ids.pointsText)
        pointsText.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<View>(Ids.infoBadge).visibility = View.GONE
        Glide.with(this)
            .load(Uri.parse("file:///android_asset/images/star1.png"))
            .into(star1)
    }

    /**
     * Plays the star animation only if the win branch made the star visible, then raises the
     * result panel above its siblings so it is drawn on top.
     */
    private fun showStar() {
        if (star1.visibility == View.VISIBLE) {
            val animation = AnimationUtils.loadAnimation(this, AttrIds.starAnimation)
            star1.startAnimation(animation)
        }
        findViewById<View>(Ids.resultPanel)
            .bringToFront()
    }

    private fun showEndScreen() {
        // Cancelling the timer first keeps onFinish from firing after the round has ended.
        countDownTimer!!.cancel()
        if (won) {
            findViewById<TextView>(Ids.titleText)
                .text = "COMPLETED"
            findViewById<TextView>(Ids.titleText)
                .setTextColor(Color.rgb(58, 173, 73))
            star1.visibility = View.VISIBLE
            player = MediaPlayer.create(this, StringIds.winSound)
            Celebrations.prepareAndPlay(player)
            findViewById<TextView>(Ids.pointsText)
                .text = "+6"
            // A win stores 6 points and adds the same 6 to Celebrations.carryOver before running
            // its conversion. The score label is then refreshed from the stored total.
            PointsStore.addScore(this, 6)
            Celebrations.carryOver += 6
            Celebrations.convertCarryToPoints(this)
            updateScoreText()
            textInfo.text = "COMPLETED"
        } else {
            findViewById<TextView>(Ids.titleText)
                .text = "TIME OVER"
            findViewById<TextView>(Ids.titleText)
                .setTextColor(Color.rgb(221, 61, 55))
            star1.visibility = View.INVISIBLE
            findViewById<TextView>(Ids.pointsText)
                .text = "+0"
        }
        showStar()
        // The board is hidden, and the overlay fades in over 500 ms; it only becomes visible once
        // the fade has started.
        findViewById<View>(Ids.gameContent)
            .visibility = View.INVISIBLE
        YoYo.with(Techniques.FadeIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(500L)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    Handler().post {
                        overlayScreen.visibility = View.VISIBLE
                    }
                }

                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            .playOn(overlayScreen)
        // The result panel is hidden here while the title bounces in from the left.
        // animateResultIn brings the panel in 500 ms later.
        try {
            findViewById<View>(Ids.resultPanel)
                .visibility = View.INVISIBLE
            YoYo.with(Celebrations.bounceInLeft)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L)
                .duration(700L)
                .repeat(0)
                .playOn(findViewById<View>(Ids.titleText)
            )
            Handler().postDelayed({ animateResultIn() }, 500L)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Slides the result panel out to the right over 300 ms. A new round starts only when the slide
     * ends, so startGame resets the views after the animation has finished.
     */
    private fun animateOverlayOutThenRestart() {
        YoYo.with(Celebrations.slideOutRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L).duration(300L)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    Handler().post { startGame(applicationContext) }
                }
                override fun onAnimationStart(animation: Animator) {
                    Handler().post {
                        val resultPanel = findViewById<View>(Ids.resultPanel)
                        resultPanel.visibility = View.VISIBLE
                    }
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            .playOn(findViewById<View>(Ids.resultPanel)
        )
    }

    /**
     * Plays the tap sound and shakes the tapped card, then acts on flipCard's result. A result of
     * 1 keeps the view as the first pick, and 2 rubber-bands both picked views. A result of 0 just
     * clears the kept views, and -1 (an ignored tap) returns and leaves them as they were.
     */
    private fun onCardClick(adapterView: AdapterView<*>?, cardView: View, position: Int, id: Long) {
        // Each tap creates a new MediaPlayer. It has to be assigned before flipCard, which passes
        // player on to Celebrations.speakOrPlay.
        player = MediaPlayer.create(this, StringIds.tapSound)
        Celebrations.prepareAndPlay(player)
        YoYo.with(Techniques.Shake)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(800L)
            .repeat(0)
            .playOn(cardView)
        val flipResult: Int = this.flipCard(position)
        when (flipResult) {
            0 -> {}
            1 -> {
                firstFlippedCard = cardView
                return
            }
            2 -> {
                secondFlippedCard = cardView
                // Both matched cards wait 500 ms and then rubber-band for 2 s.
                firstFlippedCard?.let {
                    YoYo.with(Techniques.RubberBand)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(500L)
                        .duration(2000L)
                        .repeat(0).playOn(it)
                }
                secondFlippedCard?.let {
                    YoYo.with(Techniques.RubberBand)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(500L)
                        .duration(2000L)
                        .repeat(0).playOn(it)
                }
            }
            else -> return
        }
        // Reached for results 0 and 2: the turn is over, so neither view is kept for the next tap.
        firstFlippedCard = null
        secondFlippedCard = null
    }


    private fun onTimeUp() {
        // A timeout always counts as a loss.
        won = false
        showEndScreen()
    }

    private fun startGame(context: Context) {
        findViewById<View>(Ids.gameContent).visibility = View.VISIBLE
        overlayScreen.visibility = View.INVISIBLE
        flippedCount = 0
        matches = 0
        attempts = 0
        won = false
        canFlip = true
        // Example: cardCount 6 with a topic of only 4 words lowers cardCount to 4, so the deck
        // gets 8 cards.
        if (cardCount > words!!.size) {
            cardCount = words!!.size
        }
        // Shuffling words first picks a random set of cardCount words each round. Shuffling cards
        // afterwards scatters the two copies of each word across the grid.
        Collections.shuffle(words!!)
        cards = ArrayList()
        var i = 0
        while (i < cardCount) {
            val copy: Word = words!![i].copy()
            copy.hard = false
            cards.add(copy)
            val copy2: Word = words!![i].copy()
            copy.hard = true
            cards.add(copy2)
            i++
        }
        Collections.shuffle(cards)
        textInfo.text = "Tap to match"
        // Every card starts face down and unmatched, whatever flags the copies came with.
        resetCards(true)
        // A new adapter is made each round and bound to that round's cards list.
        adapter = CardAdapter(this, Layouts.cardItem, cards)
        gridView.adapter = adapter
        // Calling start() on the same GameTimer runs the full 90 s countdown again.
        countDownTimer!!.start()
    }

    // Returns -1 when the tap is ignored, 1 after the first pick, 2 for a matched pair and 0 otherwise.
    private fun flipCard(position: Int): Int {
        val card = cards[position]
        // The tapped card goes to Celebrations.speakOrPlay before any check, so even an ignored
        // tap on a face-up card reaches it.
        Celebrations.speakOrPlay(this, card, null, player)
        textInfo.text = ""
        // Cards that are learned or already face up, and taps during the mismatch pause, return -1
        // before any state changes.
        if (card.learned || card.done) return -1
        if (!canFlip) return -1
        // The result starts at 2 and stays 2 only for a match; every other path overwrites it.
        var result = 2
        if (flippedCount < 2) {
            flippedCount++
            if (flippedCount == 1) {
                firstCard = card
                card.done = true
                // First pick: the card turns face up and its level string shows in textInfo.
                textInfo.text = firstCard?.level
            } else {
                secondCard = card
                card.done = true
                adapter?.notifyDataSetChanged()
            }
            if (flippedCount != 2) {
                result = flippedCount
            } else if (firstCard?.level.equals(secondCard?.level, true)) {
                player = MediaPlayer()
                Celebrations.speakOrPlay(this, firstCard!!, null, player)
                matches++
                resetCards(false)
                flippedCount = 0
                textInfo.text = firstCard?.level
                firstCard?.learned = true
                secondCard?.learned = true
                firstCard = null
                secondCard = null
                // After the last pair, the win screen is shown 3 s later; the timer keeps running
                // until showEndScreen cancels it.
                if (matches >= cardCount) {
                    Handler().postDelayed({
                        try {
                            won = true
                            showEndScreen()
                        } catch (ignored: Exception) {
                        }
                    }, 3000L)
                }
            } else {
                // Mismatch: taps are blocked for 1 s while both picks stay face up. Then the
                // delayed task turns them face down and clears the picks before it allows taps
                // again.
                flippedCount = 0
                canFlip = false
                Handler().postDelayed({
                    try {
                        firstCard?.done = false
                        secondCard?.done = false
                        adapter?.notifyDataSetChanged()
                        firstCard = null
                        secondCard = null
                    } catch (ignored: Exception) {
                    }
                    canFlip = true
                }, 1000L)
                result = 0
            }
        } else {
            // With flippedCount already at 2 or more, the tap flips nothing. Unlearned cards turn
            // face down and the pick state is cleared.
            resetCards(false)
            flippedCount = 0
            firstCard = null
            secondCard = null
            result = 0
        }
        // Redraws the grid so the adapter shows the new done and learned flags.
        adapter?.notifyDataSetChanged()
        return result
    }

    private fun updateScoreText() {
        // Reads the stored total, so it includes points added in showEndScreen.
        textScore.text = PointsStore.getScore(this).toString()
    }

    /**
     * Drives the progress bar in milliseconds. The init block sets max and progress to the full 90
     * 000, and each 100 ms tick sets progress to the time left. onFinish empties the bar and ends
     * the round as lost, unless the activity is finishing.
     */
    private inner class GameTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            try {
                if (this@WordMatchingForm.isFinishing) return
                progressBar.progress = 0
                // timeExpired is checked before onTimeUp.
                if (!timeExpired) {
                    onTimeUp()
                }
            } catch (ignored: Exception) {
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            progressBar.progress = millisUntilFinished.toInt()
        }

        init {
            // toInt() holds 90 000 without overflow.
            val totalMs = millisInFuture.toInt()
            progressBar.max = totalMs
            progressBar.progress = totalMs
        }
    }

    /**
     * Draws every card face down by default and face up only when it is done or learned.
     */
    inner class CardAdapter(
        context: Context,
        private val layoutId: Int,
        private val cards: ArrayList<Word>) : ArrayAdapter<Word>(context, layoutId, cards) {
        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            var view : View? = view
            val viewHolder: ViewHolder
            // A view is inflated and its holder cached on first use; recycled views get their
            // holder back from the tag.
            if (view == null) {
                view =(context as Activity).layoutInflater.inflate(layoutId, parent, false)
                viewHolder = ViewHolder()
                viewHolder.imageView = view.findViewById<View>(Ids.cardImage) as ImageView
                // Both sides of the image use columnWidth, so every card image is square.
                viewHolder.imageView!!.layoutParams.width = columnWidth
                viewHolder.imageView!!.layoutParams.height = columnWidth
                viewHolder.textView = view.findViewById<View>(Ids.cardText) as TextView
                view.tag = viewHolder
            } else {
                viewHolder = view.tag as ViewHolder
            }
            val word = cards[position]
            // Every bind starts from the card back and the default visibilities, because a
            // recycled view may still show another card's face.
            Celebrations.loadImage(this@WordMatchingForm
                , viewHolder.imageView!!
                , DrawableIds.cardBack, 150, 150)
            viewHolder.imageView?.visibility = View.VISIBLE
            viewHolder.textView?.visibility = View.INVISIBLE
            // A face-up card with hard false shows its word's image; one with hard true hides the
            // image and shows the level text.
            if (word.learned || word.done) {
                if (!word.hard) {
                    viewHolder.imageView?.visibility = View.VISIBLE
                    viewHolder.textView?.visibility = View.INVISIBLE
                    Celebrations.loadVocabImage(this@WordMatchingForm, viewHolder.imageView!!,
                        word.imageName, 200, 200)
                } else {
                    viewHolder.imageView?.visibility = View.INVISIBLE
                    viewHolder.textView?.visibility = View.VISIBLE
                    viewHolder.textView?.text = word.level
                }
            }
            return view!!
        }
    }

    /**
     * Holds a card view's image and text, so getView does not have to look them up on every bind.
     */
    class ViewHolder {
        var imageView: ImageView? = null
        var textView: TextView? = null
    }
}
