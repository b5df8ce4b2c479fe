/*
 * Runs a memory game in which each chosen word appears as two face-down picture cards in a grid,
 * and the player taps cards to find the pairs before a countdown ends. onCreate reads the mode
 * from the launching intent, builds the word pool and the timer, then calls startRound, which
 * deals the cards into CardAdapter. Each grid tap goes through onCardItemClick to flipCard, which
 * updates the card flags and shared counters; the adapter redraws from those flags. Matching every
 * pair, or the timer running out, leads to showRoundResult. In course mode the Next button instead
 * leads to showCourseResult and on to PictureMemoryForm, possibly after an interstitial ad.
 */
package com.ixtebex.germanforkid.funnyui

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.ixtebex.germanforkid.R.anim as AttrIds
import app.vocab.Celebrations
import app.vocab.FontLoader
import app.vocab.R
import app.vocab.Topic
import app.vocab.UserPrefs
import app.vocab.WordEntry

import com.bumptech.glide.Glide

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import nl.dionsegijn.konfetti.KonfettiView

/**
 * Activity that is both the screen and the click handler for its buttons; most of its state lives
 * in the fields below and is reset by startRound.
 */
class MatchGameNewForm : AppCompatActivity(), View.OnClickListener {

    private lateinit var textInfo: TextView
    private lateinit var textScore: TextView
    private lateinit var overlayScreen: RelativeLayout
    private lateinit var starImage: ImageView
    private lateinit var gridView: GridView

    private lateinit var topicStr: String
    private lateinit var player: MediaPlayer
    private var cards: ArrayList<WordEntry>? = null // All cards in play
    private var pool: ArrayList<WordEntry>? = null // Words to pick cards from

    /**
     * Kept between 0 and 2: it rises as unmatched cards are turned and returns to 0 once a second
     * card has been judged.
     */
    private var flippedCount = 0 // Cards flipped
    /**
     * Compared against wordsCount in flipCard; reaching it ends the round as completed.
     */
    private var matchedPairs = 0 // Pairs matched
    private var tries = 0
    private var adapter: CardAdapter? = null
    /**
     * Only a default: onCreate overwrites it from the "words_count" extra, and startRound lowers
     * it to the pool size when the pool is smaller.
     */
    private var wordsCount = 5
    /**
     * Card image size in pixels, set once in onCreate and applied to every inflated card view.
     */
    private var columnWidth: Int = 0
    /**
     * Cards of the pair being built; both are cleared to null after every second flip, whether or
     * not they match.
     */
    private var firstCard: WordEntry? = null
    private var secondCard: WordEntry? = null

    /**
     * Grid cells of the current pair, kept only so onCardItemClick can animate both cells after a
     * match.
     */
    private var firstView: View? = null
    private var secondView: View? = null
    /**
     * Checked in GameTimer.onFinish; when true, expiry does not trigger the result screen.
     */
    private var timeUp = false

    private var timeLimitMs = 90000 // Do 90 detik
    private val tickIntervalMs = 100

    /**
     * Created in onCreate after progressBar is found, because its init block writes to the
     * progress bar.
     */
    private var timer: GameTimer? = null
    private var progressBar: ProgressBar? = null
    /**
     * Set true only by the delayed finish in flipCard; showRoundResult reads it to choose between
     * the completed and time-over display.
     */
    private var completed = false
    /**
     * When true the round has no countdown, the Next button opens the course result instead of a
     * new round, and the words come from the course vocabulary.
     */
    private var calledFromCourse = false
    private var courseId = 0
    private lateinit var courseResultLayout: RelativeLayout
    private lateinit var nextButton: Button
    private lateinit var courseTitle: String
    private var interstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd? = null


    /**
     * Requests an interstitial ad and stores it in interstitialAd when it arrives; on a load
     * error, or if the ads classes cannot be loaded at all, the field stays null and the course
     * Next button goes straight to the next activity.
     */
    private fun loadInterstitialAd() {
        try {
            val adRequest = com.google.android.gms.ads.AdRequest.Builder().build()
            com.google.android.gms.ads.interstitial.InterstitialAd.load(
                this,
                "ca-app-pub-0000000000000000/0000000000",
                adRequest,
                object : com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: com.google.android.gms.ads.LoadAdError) {
                        interstitialAd = null
                    }

                    override fun onAdLoaded(ad: com.google.android.gms.ads.interstitial.InterstitialAd) {
                        interstitialAd = ad
                    }
                })
        } catch (e: NoClassDefFoundError) {
        } catch (e: Exception) {
        }
    }




    /**
     * Handles one tap on the card at position and returns a code for onCardItemClick: -1 for an
     * already matched card, 1 after the first card of a pair, 2 after a match, and 0 after a
     * mismatch or after turning a card back.
     */
    private fun flipCard(position: Int): Int {
        // Each tap first plays the card's word, even if the card is already matched.
        val we = cards!![position]
        player = MediaPlayer()
        Celebrations.speakOrPlay(this, we, null, player)
        textInfo.text = ""
        // Matched cards stay face up and are ignored.
        if (we.learned) {
            return -1
        }

        // Tapping a card that is already turned turns it back and undoes its count, so with one
        // card turned this returns 0.
        if (we.done) {
            we.done = false
            flippedCount--
            adapter?.notifyDataSetChanged()
            return flippedCount
        }

        we.done = true
        var result = 0
        // Example: with flippedCount 0 a tap makes it 1 and stores firstCard; the next tap makes
        // it 2 and triggers the comparison below.
        if (flippedCount < 2) {
            flippedCount++

            if (flippedCount == 1) {
                firstCard = we
                textInfo.text="WAITING"
            } else {
                secondCard = we
            }

            if (flippedCount == 2) {
                // Cards match when their words are equal ignoring case, so the two copies of one
                // entry always match.
                if (firstCard?.word.equals(secondCard?.word, true)) {
                    matchedPairs++
                    resetUnmatchedCards()
                    // Card matches
                    flippedCount = 0
                    textInfo.text="MATCHED"
                    firstCard?.learned = true
                    secondCard?.learned = true

                    firstCard = null
                    secondCard = null
                    // The finish is delayed 3 seconds so the match animation and confetti can play
                    // before the result overlay covers the grid.
                    if (matchedPairs >= wordsCount) {
                        val handler = Handler()
                        handler.postDelayed({
                            try {

                                completed = true
                                showRoundResult()
                            } catch (ex: Exception) {

                            }
                        }, 3000)
                    }
                    result = 2
                } else {
                    // Card does not match, flip back both cards
                    resetUnmatchedCards()
                    flippedCount = 0
                    firstCard = null
                    secondCard = null
                    textInfo.text = "WRONG"
                }
            } else {
                result = flippedCount
            }
        } else {
            resetUnmatchedCards()
            flippedCount = 0
            firstCard = null
            secondCard = null
        }

        // Redraws the grid so every card image reflects the flags changed above.
        adapter?.notifyDataSetChanged()
        return result
    }

    /**
     * Opens the next course activity with six words; levels 1 and 2 send the same extras, and any
     * other level starts nothing.
     */
    private fun startPictureMemory(){
        var ac : Intent
        if(level==1){
            ac = Intent(this,PictureMemoryForm::class.java)
            // FLAG_ACTIVITY_NO_HISTORY keeps the started activity out of the back stack once the
            // user leaves it.
            ac.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            ac.putExtra("level",level)
            ac.putExtra("called_from_course",true)
            ac.putExtra("course_id",courseId)
            ac.putExtra("words_count",6)
            ac.putExtra("course_title",courseTitle)
            startActivity(ac)
        } else if (level==2){
            ac = Intent(this,PictureMemoryForm::class.java)
            ac.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            ac.putExtra("level",level)
            ac.putExtra("called_from_course",true)
            ac.putExtra("course_id",courseId)
            ac.putExtra("words_count",6)
            ac.putExtra("course_title",courseTitle)
            startActivity(ac)
        }
    }

    /**
     * Shakes the tapped cell, then acts on the flipCard code: it remembers the first cell,
     * celebrates both cells after a match, and returns early on -1 so stored views stay as they
     * were.
     */
    private fun onCardItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        YoYo.with(Techniques.Shake)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE) //center horizontal, then center vertical
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0) // no delay
            .duration(800)
            .repeat(0)
            .playOn(view)
        var flc = flipCard(position)
        when (flc) {
            // A mismatch or a turned-back card falls through to the clearing of both stored views
            // below.
            0 -> {}
            1 -> {
                firstView = view
                return
            }
            2 -> {
                secondView = view
                // firstView may be null if the first card of the pair was turned back and picked
                // again, so each cell is checked before it is animated.
                if (firstView != null) {
                    YoYo.with(Techniques.RubberBand)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE) // Center horizontal and vertical
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(500)
                        .duration(2000)
                        .repeat(0)
                        .playOn(firstView) // Apply animation to the given view
                    val konf = findViewById<KonfettiView>(R.id.konfettiExplosion)
                    Celebrations.launchCustomConfetti(this, konf, firstView!!, 3f, 4f, 500, 8, 50)
                }
                if (secondView != null) {
                    YoYo.with(Techniques.RubberBand)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE) // Center horizontal and vertical
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(500)
                        .duration(2000)
                        .repeat(0)
                        .playOn(secondView) // Apply animation to the given view
                    var konf = this.findViewById<KonfettiView>(R.id.konfettiExplosion)
                    Celebrations.launchCustomConfetti(this, konf, secondView!!, 3f, 4f, 500, 8, 50)
                }

            }
            else -> return
        }
        // Reached only for codes 0 and 2, so no stale view carries over into the next pair.
        firstView = null
        secondView = null
    }

    /**
     * With all set, both flags are cleared on every card for a new deal; otherwise only unmatched
     * cards are turned face down and matched ones keep their state.
     */
    private fun resetUnmatchedCards(all: Boolean = false) {
        if(all){
            for (i in cards!!.indices) {
                cards!![i].done = false
                cards!![i].learned = false
            }
        } else {
            for (i in cards!!.indices) {
                if (!cards!![i].learned) {
                    cards!![i].done = false
                }
            }
        }
    }

    /**
     * Cancelling the countdown here keeps onFinish from opening the result overlay after the
     * screen is gone.
     */
    public override fun onDestroy() {
        super.onDestroy()
        try{
            timer?.cancel()
        }catch(ex:Exception){
        }
    }

    /**
     * Prepares the course result panel, hidden until showCourseResult, and routes its button to
     * onClick.
     */
    private fun initCourseViews(){
        courseResultLayout = this.findViewById<RelativeLayout>(R.id.layoutCourseResult)
        courseResultLayout.visibility = View.INVISIBLE
        var ctv = this.findViewById<TextView>(R.id.lblCorrectAnswer)
        ctv.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        ctv = this.findViewById<TextView>(R.id.lblResultCourseMessage)
        ctv.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        nextButton = this.findViewById<Button>(R.id.btnCourseNext)
        nextButton.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        nextButton.setOnClickListener(this)
    }

    /**
     * Sets up the round result overlay and loads the star image from the app assets with Glide.
     */
    private fun initResultViews() {
        var tv = this.findViewById<TextView>(R.id.lblResultMessage)
        tv.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        tv = this.findViewById<TextView>(R.id.lblResultScore)
        tv.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        val btheader = this.findViewById<View>(R.id.viewHeaderBg)
        btheader.visibility = View.GONE

        var requestBuilder  = Glide.with(this)
            .load(Uri.parse("file:///android_asset/images/star1.png"))

        requestBuilder.into(starImage)
    }
    /**
     * The star animates only when showRoundResult has made it visible, that is after a completed
     * round.
     */
    private fun animateStar(){
        if(starImage.getVisibility()==View.VISIBLE) {
            starImage.startAnimation(  android.view.animation.AnimationUtils.loadAnimation(this, AttrIds.styleAttr) )
        }
        // Bring the next button to the front
        var rl = this.findViewById<View>(R.id.layoutNext)
        // Raised above the other overlay views so the Next button can be tapped.
        rl.bringToFront()
    }

    /**
     * Shows the course pass or fail panel in place of the round overlay; onClick always passes
     * true.
     */
    private fun showCourseResult(completed:Boolean){
        courseResultLayout.visibility = View.VISIBLE
        overlayScreen.visibility = View.INVISIBLE
        val lg = this.findViewById<View>(R.id.linearLayout8)
        lg.visibility = View.VISIBLE
        if(completed) {
            Celebrations.loadImage(this, this.findViewById(R.id.imgCourseResult), R.drawable._pass_complete, 200, 200)
            // Kept hidden until the delayed bounce-in below, which makes it visible when its
            // animation starts, 3 seconds later.
            nextButton.visibility= View.INVISIBLE
            nextButton.setBackgroundResource(R.drawable.next)
            nextButton.text = "CONTINUE"
            val handler = Handler()
            handler.postDelayed({
                YoYo
                    .with(Techniques.BounceInDown)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(1000)
                    .repeat(0)
                    .onStart { animator: Animator? ->
                        nextButton.visibility = View.VISIBLE
                    }
                    .playOn(nextButton)
            }, 3000)

            this.findViewById<TextView>(R.id.lblCorrectAnswer).text = "WELL-DONE"
            this.findViewById<TextView>(R.id.lblResultCourseMessage).text = ""
            this.findViewById<TextView>(R.id.lblCorrectAnswer).setTextColor(Color.rgb(46,198,70))
            player= MediaPlayer.create(this, R.raw.win)
            Celebrations.prepareAndPlay(player)
            // Course progress is stored per level, and only when this course id is beyond the
            // saved course for that level.
            if(level==1) {
                if (courseId > UserPrefs.getVocabCoursePre(this)) {
                    UserPrefs.setVocabCourseScenePre(this, 2)
                }
            }
            else if(level==2){
                if (courseId > UserPrefs.getVocabCourse(this)) {
                    UserPrefs.setVocabCourseScene(this, 5)
                }
            }
            val konf = findViewById<KonfettiView>(R.id.konfettiExplosion)
            Celebrations.celebrateLong(konf)
        } else {
            Celebrations.loadImage(this, this.findViewById(R.id.imgCourseResult), R.drawable.sad, 200, 200)
            nextButton.setBackgroundResource(R.drawable.repeat)
            nextButton.text = "Try again"
            this.findViewById<TextView>(R.id.lblCorrectAnswer).text = "FAIL"
            this.findViewById<TextView>(R.id.lblResultCourseMessage).text = "You have to pass all words"
            this.findViewById<TextView>(R.id.lblCorrectAnswer).setTextColor(Color.rgb(215,20,27))
            player=MediaPlayer.create(this, R.raw.fail)
            Celebrations.prepareAndPlay(player)
        }
        YoYo.with(Techniques.BounceIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE) // Center both horizontally and vertically
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(700)
            .repeat(0)
            .playOn(this.findViewById(R.id.imgCourseResult))

    }

    /**
     * Shows a loaded interstitial; the activity moves on only when the ad is dismissed, while the
     * other callbacks just drop the used ad.
     */
    private fun showInterstitialThenNext() {
        val ad = this.interstitialAd ?: return
        ad.setFullScreenContentCallback(object : com.google.android.gms.ads.FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                interstitialAd = null
                startPictureMemory()
            }
            override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                interstitialAd = null
            }
            override fun onAdShowedFullScreenContent() {
                interstitialAd = null
            }
        })
        ad.show(this)
    }

    /**
     * Stops the countdown, fills the result overlay for a completed or timed-out round, then hides
     * the grid container and shows the overlay.
     */
    private fun showRoundResult() {
        timer!!.cancel()
        if(completed) {
            this.findViewById<TextView>(R.id.lblResultMessage).text = "COMPLETED"
            this.findViewById<TextView>(R.id.lblResultMessage).setTextColor(Color.rgb(58,173,73))

            starImage.visibility = View.VISIBLE

            player= MediaPlayer.create(this, R.raw.completed)
            Celebrations.prepareAndPlay(player)
            // A completed round is worth 4 points: they are added to the stored score and to the
            // carry-over before the score label is refreshed.
            this.findViewById<TextView>(R.id.lblResultScore).text = "+4"
            UserPrefs.addScore(this,4)
            Celebrations.setCarryOver( Celebrations.getCarryOver() + 4 )
            Celebrations.convertCarryToPoints(this)
            updateScore()
            textInfo.text="COMPLETED"
        }
        else
        {
            this.findViewById<TextView>(R.id.lblResultMessage).text = "TIME OVER"
            this.findViewById<TextView>(R.id.lblResultMessage).setTextColor(Color.rgb(221,61,55))

            starImage.visibility = View.INVISIBLE

            this.findViewById<TextView>(R.id.lblResultScore).text = "+0"
        }

        try{
            //Reset Next button visiblity to Invisible
            this.findViewById<View>(R.id.layoutNext).visibility = View.INVISIBLE
            YoYo.with(Celebrations.getBounceInLeft())
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(700)
                .repeat(0)
                .playOn(this.findViewById(R.id.lblResultMessage))
            val handler = Handler()
            handler.postDelayed ({
                revealNextButton()
            }, 500)
        }catch(ex:Exception){}
        animateStar()
        this.findViewById<View>(R.id.linearLayout8).visibility = View.INVISIBLE
        overlayScreen.visibility = View.VISIBLE

    }

    /**
     * The visibility change is posted from onAnimationStart so the Next area appears only as its
     * entry animation begins.
     */
    private fun revealNextButton(){
        YoYo.with(Celebrations.getBounceInRight())
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    Handler().post { this@MatchGameNewForm.findViewById<View>(R.id.layoutNext).visibility = View.VISIBLE }
                }

                override fun onAnimationEnd(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            }).playOn(this.findViewById(R.id.layoutNext))
    }

    /**
     * Called from the timer's onFinish; clearing completed makes the overlay show time over.
     */
    private fun handleTimeExpired() {
        completed = false
        showRoundResult()
    }

    private fun updateScore(){
        textScore.text =  UserPrefs.getScore(this).toString()
    }

    /**
     * Deals a fresh round: resets counters and flags, picks words from the shuffled pool, and
     * starts the countdown outside course mode.
     */
    private fun startRound(context: Context){
        this.findViewById<View>(R.id.linearLayout8).visibility = View.VISIBLE
        overlayScreen.visibility = View.INVISIBLE
        flippedCount = 0
        matchedPairs = 0
        tries = 0
        completed = false
        // Example: with words_count 6 and a pool of 4 words, wordsCount becomes 4 and stays 4 for
        // later rounds.
        if(wordsCount>pool!!.size) wordsCount = pool!!.size

        // Get random words from the selected topic
        // Take randomly words count
        pool!!.shuffle()
        cards= ArrayList()
        // Each chosen word is added twice with copy(), so the grid holds 2 × wordsCount cards.
        for(i in 0 until wordsCount)
        {
            cards!!.add(pool!![i].copy())
            cards!!.add(pool!![i].copy())
        }

        cards!!.shuffle()
        textInfo.text="Tap to hear"

        // The deal must start with every card face down and unmatched.
        resetUnmatchedCards(true)
        adapter = CardAdapter(this, R.layout.picture_match_item, cards)
        gridView.adapter = adapter
        // In course mode the timer is never started, so that round ends only when all pairs are
        // found.
        if(!calledFromCourse) {
            timer!!.start()
        }

    }

    /**
     * Home, New Game and Back close the screen; Next starts another round or shows the course
     * result; the course button shows an ad first when one is loaded.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.btnHome || id == R.id.btnNewGame || id == R.id.layoutBack) {
            finish()
        } else if(id==R.id.btnNext){
            if(!calledFromCourse) {
                startRound(this)
            } else {
                showCourseResult(true)
            }

        } else if(id==R.id.btnCourseNext){
            if (interstitialAd != null) {
                showInterstitialThenNext()
            } else {
                startPictureMemory()
            }
        }
    }
    /**
     * Read from the "level" extra; it selects the stored course progress and the next activity.
     */
    private var level = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picture_match)
        // The intent extras are required; a launch without them fails here.
        level = intent.extras!!.getInt("level")
        progressBar = findViewById<ProgressBar>(R.id.progressBar)
        topicStr=""
        if(intent.extras!!.containsKey("called_from_course")) {
            calledFromCourse = intent.extras!!.getBoolean("called_from_course")
        }
        if(calledFromCourse){
            courseId = intent.extras!!.getInt("course_id")
            courseTitle = intent.extras!!.getString("course_title")!!
            // The timer is created with this limit, but in course mode it is not started and the
            // progress bar is hidden.
            timeLimitMs = 1000
            progressBar!!.visibility = View.INVISIBLE
            this.findViewById<Button>(R.id.btnNewGame).visibility = View.INVISIBLE
        } else {
            topicStr = intent.extras!!.getString("Topic")!!
        }
        wordsCount = intent.extras!!.getInt("words_count")
        // A six-word game uses 100 dp card cells; any other count gives 0 before the conversion to
        // pixels.
        columnWidth = if (wordsCount==6) 100 else 0
        columnWidth = Celebrations.intToDpPx(this, columnWidth)
        // Back button
        this.findViewById<ImageButton>(R.id.btnHome).setOnClickListener(this)
        this.findViewById<RelativeLayout>(R.id.layoutBack).setOnClickListener(this)
        this.findViewById<Button>(R.id.btnNext).setOnClickListener(this)
        this.findViewById<Button>(R.id.btnNewGame).setOnClickListener(this)

        textInfo = this.findViewById<TextView>(R.id.txtInfo)
        textScore = this.findViewById<TextView>(R.id.txtScore)
        textInfo.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        textScore.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        gridView = findViewById<GridView>(R.id.gridView)


        gridView.columnWidth = columnWidth

        overlayScreen = this.findViewById<RelativeLayout>(R.id.layoutOverlay)
        overlayScreen.visibility = View.INVISIBLE
        this.starImage = this.findViewById<ImageView>(R.id.imgResultStar)

        val tv = this.findViewById<TextView>(R.id.txtSelectedTopic)
        tv.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        // A topic of "-", in any case, shows "Picture Match"; any other topic must name a Topic
        // constant, or valueOf throws.
        tv.text = if(calledFromCourse) intent.extras!!.getString("course_title") else if(topicStr.equals("-",true)) "Picture Match" else  Topic.valueOf(topicStr).englishName



        initResultViews()
        // Must run after progressBar is set and before startRound, which starts this timer.
        timer = GameTimer(timeLimitMs.toLong(), tickIntervalMs.toLong())
        updateScore()
        initCourseViews()
        // Course mode loads the course vocabulary by id, otherwise the words of the chosen topic;
        // startRound needs this pool.
        pool= if(!calledFromCourse) {
            Celebrations.getTopicWords(this,topicStr)
        } else {
            Celebrations.loadVocabulary(this,courseId)
        }

        gridView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            onCardItemClick(parent, view, position, id)
        }

        // Start a game
        startRound(this)
        Celebrations.loadImage(this, this.findViewById(R.id.imageLeaf), R.drawable.leaf, 160, 160)
        Celebrations.loadImage(this, this.findViewById(R.id.imageFlower), R.drawable.flower, 160, 160)

        YoYo.with(Techniques.Shake)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(3000)
            .duration(3000)
            .repeat(YoYo.INFINITE)
            .playOn(this.findViewById(R.id.imageLeaf))

        YoYo.with(Techniques.Wobble)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(15000)
            .repeat(YoYo.INFINITE)
            .playOn(this.findViewById(R.id.imageFlower))

        // Ads are requested only when the stored hide-ads setting is 0.
        if(UserPrefs.getHideAds(this)==0)
            loadInterstitialAd()

    }


    // ViewHolder
    class ViewHolder {
        /**
         * Cached card image so a recycled row skips findViewById.
         */
        var imageView: ImageView? = null
    }

    /**
     * Draws each card from its flags: cover when face down, a turned-card image when done, and the
     * word's picture when learned.
     */
    inner class CardAdapter(// Cards
        context: Context?, private val layoutResId: Int, private val cards: ArrayList<WordEntry>?
    ) : ArrayAdapter<WordEntry?>(context!!, layoutResId, cards!!) {



        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View  {
            var convertView = convertView
            val holder: ViewHolder
            if (convertView == null) {
                val inflater = (context as Activity).layoutInflater
                convertView = inflater.inflate(layoutResId, parent, false)
                holder = ViewHolder()
                holder.imageView = convertView.findViewById(R.id.imageCard)
                // Size is set only when the view is first inflated; recycled views keep the size
                // they already have.
                holder.imageView!!.layoutParams.width = columnWidth
                holder.imageView!!.layoutParams.height = columnWidth
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            val card = cards!![position]
            // The cover is loaded first and then replaced, so a recycled view never keeps the
            // previous card's picture.
            Celebrations.loadImage(this@MatchGameNewForm, holder.imageView!!, R.drawable.covercard, 150, 150)
            // learned is checked before done, so a matched card shows its picture whatever its
            // done flag.
            if (card.learned) {
                Celebrations.loadVocabImage(this@MatchGameNewForm, holder.imageView!!, card.imageName, 200, 200)
            } else if (card.done) {
                Celebrations.loadImage(this@MatchGameNewForm, holder.imageView!!, R.drawable.currentcard, 150, 150)
            }
            return convertView
        }
    }
    /**
     * Countdown that mirrors the remaining time on the progress bar and opens the time-over result
     * when it finishes.
     */
    private inner class GameTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        init {
            // Example: a 90000 ms limit gives the bar a max of 90000, and each 100 ms tick sets
            // progress to the remaining milliseconds.
            progressBar!!.max = millisInFuture.toInt()
            progressBar!!.progress = millisInFuture.toInt()
        }

        override fun onTick(millisUntilFinished: Long) {
            progressBar!!.progress = millisUntilFinished.toInt()
        }

        override fun onFinish() {
            try {
                // Skipped while the activity is finishing, so no result overlay is opened on a
                // closing screen.
                if(!isFinishing) {
                    progressBar!!.progress = 0
                    if (!timeUp) {
                        handleTimeExpired()
                    }
                }
            }catch(ex:Exception){}
        }
    }
}
