/*
 * Shows a course's expressions one card at a time. onCreate reads the course id and title from the
 * intent extras, loads the entries through Celebrations, and shows the first card by setting the
 * index to -1 and stepping forward. The previous and next controls move a wrap-around index and
 * call showCurrentCard, which slides the old card out and fills the image, texts and sound for the
 * new index only when that animation ends. One MediaPlayer field is shared by card display,
 * tap-to-replay and teardown. The ready button and the expression controls open the builder screen
 * with the same course extras.
 */
package com.ixtebex.germanforkid.funnyui

import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.id as DimenIds
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.ExpressionEntry
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.layout as LayoutIds
import app.vocab.UserPrefs

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import androidx.appcompat.app.AppCompatActivity

import java.util.Locale

/**
 * Handles all clicks itself in onClick, so every control registered in onCreate must have its id
 * matched there.
 */
class ReviewExpressionsForm : AppCompatActivity(), View.OnClickListener {

    private var adView: AdView? = null
    /**
     * Course id read from the intent extras; passed to the expression loader and forwarded to the
     * builder screen.
     */
    private var courseId: Int = 0
    /**
     * Position of the shown card in expressions; onCreate sets it to -1 so that the first nextCard
     * lands on 0.
     */
    private var currentIndex: Int = 0
    private lateinit var expressions: ArrayList<ExpressionEntry>
    /**
     * Direction of the last move; chooses which side the slide-out and bounce-in animations use.
     */
    private var forward: Boolean = false
    private lateinit var courseTitle: String
    private lateinit var readyButton: Button
    private lateinit var wordText: TextView
    private lateinit var imageButton: ImageButton
    /**
     * Player for the current card's sound; replaced by each playSound call and released on
     * completion, on card change or in onDestroy.
     */
    private var mediaPlayer: MediaPlayer? = null
    private lateinit var progressText: TextView
    private lateinit var progressLayout: RelativeLayout
    private val typeface: Typeface by lazy { FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this) }

    /**
     * Builds a banner at runtime and adds it to the ad container. The listener shows the banner on
     * load and hides it on failure. Any exception, including a missing ads class, hides the banner
     * if it was already created.
     */
    private fun loadAd() {
        try {
            val adContainer = findViewById<LinearLayout>(DimenIds.adContainer)
            val bannerAdView = AdView(this)
            this.adView = bannerAdView
            bannerAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000")
            bannerAdView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    this@ReviewExpressionsForm.adView!!.setVisibility(View.VISIBLE)
                }
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    this@ReviewExpressionsForm.adView!!.setVisibility(View.GONE)
                }
            })
            bannerAdView.setVisibility(View.VISIBLE)
            adContainer.addView(bannerAdView)
            val adRequest = AdRequest.Builder().build()
            // The size comes from Celebrations and is set before loadAd is called.
            bannerAdView.setAdSize(Celebrations.getAdSize(this))
            bannerAdView.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            this.adView?.setVisibility(View.GONE)
        } catch (e: Exception) {
            this.adView?.setVisibility(View.GONE)
        }
    }

    private fun loadExpressions() {
        try {
            expressions = Celebrations.loadExpressions(this, courseId)
        } catch (e: Exception) {
        }
    }

    /**
     * Advances with wrap-around: from the last index it goes back to 0, so with 3 entries the
     * order is 0, 1, 2, 0. With an empty list it sets 0 and the card shows nothing.
     */
    private fun nextCard() {
        forward = true
        if (currentIndex < expressions.size - 1) {
            currentIndex++
        } else {
            currentIndex = 0
        }
        showCurrentCard()
    }

    /**
     * Opens the builder for the same course; NO_HISTORY keeps the builder off the back stack once
     * the user leaves it.
     */
    private fun openExpressionBuilder() {
        val intent = Intent(this, ExpressionBuilderForm::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.putExtra("course_id", courseId)
        intent.putExtra("course_title", courseTitle)
        startActivity(intent)
    }

    /**
     * Called from the completion listener set in playSound; it releases the player it is given and
     * clears the shared field.
     */
    private fun releaseMediaPlayer(player: MediaPlayer) {
        try {
            player.release()
            mediaPlayer = null
        } catch (e: Exception) {
        }
    }

    /**
     * Steps back with wrap-around: from 0 it jumps to the last index, so with 3 entries the order
     * is 2, 1, 0, 2.
     */
    private fun previousCard() {
        forward = false
        if (currentIndex > 0) {
            currentIndex--
        } else {
            currentIndex = expressions.size - 1
        }
        showCurrentCard()
    }

    /**
     * Stops the previous sound, then plays the slide-out on the image. The new card's content is
     * set only in the end callback, so the old card stays visible while it leaves.
     */
    private fun showCurrentCard() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer?.stop()
                mediaPlayer?.release()
            }
        } catch (e: IllegalStateException) {
        }
        // Forward moves slide out to the right and bounce in from the left; backward moves mirror
        // both.
        var hideTechniques = Techniques.SlideOutRight
        var showTechniques = Techniques.BounceInLeft
        if (!forward) {
            hideTechniques = Techniques.SlideOutLeft
            showTechniques = Techniques.BounceInRight
        }
        val yoYo = YoYo.with(hideTechniques).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(200)
            .repeat(0)
        yoYo.withListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                try {
                    // Guards the empty list, where currentIndex is 0 but no entry exists.
                    if (currentIndex < expressions.size) {
                        val entry = expressions[currentIndex]
                        // The image is looked up by the entry's image name under the assets
                        // folder, shows the placeholder while loading or when missing, and is
                        // sized to 250 by 250.
                        Glide.with(this@ReviewExpressionsForm)
                            .load(Uri.parse("file:///android_asset/images/expressions/" + entry.getImageName() + ".png"))
                            .apply(RequestOptions().placeholder(DrawableIds.expressionPlaceholder).error(DrawableIds.expressionPlaceholder).override(250, 250))
                            .into(imageButton)
                        // "^" marks a line break, "@" markers are dropped
                        wordText.setText(entry.getExpression().replace("^", "\n").replace("@", ""))
                        findViewById<TextView>(DimenIds.descriptionText).setText(entry.getSubExpression().replace("^", "\n").replace("@", ""))
                        // The card's sound starts each time a card is shown, after its texts are
                        // set.
                        playSound(this@ReviewExpressionsForm, entry.getAudioName(), "expression_sounds")
                        YoYo.with(showTechniques).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(400)
                            .repeat(0).playOn(imageButton)
                        YoYo.with(Techniques.BounceInDown).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(400)
                            .repeat(0).playOn(wordText)
                    }
                    // The ready button is visible only on the last card and hidden on every other;
                    // with a single entry that is the first card shown.
                    if (currentIndex == expressions.size - 1) {
                        readyButton.setVisibility(View.VISIBLE)
                        YoYo.with(Techniques.BounceIn).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(400)
                            .repeat(0).playOn(readyButton)
                    } else {
                        readyButton.setVisibility(View.INVISIBLE)
                    }
                } catch (e: Exception) {
                }
            }
        })
        yoYo.playOn(imageButton)
    }

    /**
     * Shows the score stored in UserPrefs; called once from onCreate.
     */
    private fun showProgress() {
        findViewById<TextView>(DimenIds.scoreText).setText(UserPrefs.getScore(this).toString())
    }

    /**
     * Opens the mp3 at folder/name, with the name lowercased in the default locale, and plays it
     * from the asset's offset and length. A missing file or any other error is swallowed, and no
     * sound plays.
     */
    fun playSound(context: Context, fileName: String, folder: String) {
        try {
            val afd = context.getAssets().openFd("$folder/${fileName.lowercase(Locale.getDefault())}.mp3")
            val startOffset = afd.getStartOffset()
            val fileDescriptor = afd.getLength()
            // The new player is kept in the field so that a later card change or onDestroy can
            // stop or release it.
            val mediaPlayer = MediaPlayer()
            this.mediaPlayer = mediaPlayer
            mediaPlayer.setDataSource(afd.fileDescriptor, startOffset, fileDescriptor)
            this.mediaPlayer?.prepare()
            this.mediaPlayer?.start()
            this.mediaPlayer?.setOnCompletionListener { mp -> releaseMediaPlayer(mp) }
        } catch (e: Exception) {
        }
    }

    /**
     * The close controls finish at once. The other controls move cards, open the builder, or
     * bounce the image and replay the current sound.
     */
    override fun onClick(view: View) {
        val id = view.id
        if (id == DimenIds.closeButton || id == DimenIds.closeLayout) {
            finish()
            return
        }
        if (id == DimenIds.previousButton || id == DimenIds.previousLayout) {
            previousCard()
        } else if (id == DimenIds.nextButton || id == DimenIds.nextLayout) {
            nextCard()
        } else if (id == DimenIds.expressionButton || id == DimenIds.expressionLayout || id == DimenIds.readyButton) {
            openExpressionBuilder()
        } else if (id == DimenIds.cardImageButton) {
            YoYo.with(Techniques.Bounce).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(400)
                .repeat(0).playOn(imageButton)
            // The bounds check covers the empty list and the -1 start value.
            if (currentIndex >= 0 && currentIndex < expressions.size) {
                playSound(this, expressions[currentIndex].getAudioName(), "expression_sounds")
            }
        }
    }

    /**
     * Both extras are required: a missing bundle or title throws here.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(LayoutIds.reviewExpressions)
        courseId = getIntent().getExtras()!!.getInt("course_id")
        courseTitle = getIntent().getExtras()!!.getString("course_title")!!

        // Celebrations is set up before the expressions and the ad size are taken from it.
        Celebrations.init(this)

        findViewById<TextView>(DimenIds.titleText).setTypeface(
            FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
        (findViewById<View>(DimenIds.scoreText) as? TextView)?.setTypeface(typeface)

        findViewById<ImageButton>(DimenIds.closeButton).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.closeLayout).setOnClickListener(this)

        findViewById<TextView>(DimenIds.expressionButton).setTypeface(typeface)
        wordText = findViewById(DimenIds.wordText)
        wordText.setTypeface(typeface)

        findViewById<ImageButton>(DimenIds.previousButton).setOnClickListener(this)
        findViewById<ImageButton>(DimenIds.nextButton).setOnClickListener(this)
        findViewById<Button>(DimenIds.expressionButton).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.previousLayout).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.nextLayout).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.expressionLayout).setOnClickListener(this)

        progressText = findViewById(DimenIds.progressText)
        progressText.setTypeface(typeface)
        progressLayout = findViewById(DimenIds.progressLayout)
        // The progress panel is hidden on this screen.
        progressLayout.setVisibility(View.GONE)

        imageButton = findViewById(DimenIds.cardImageButton)
        imageButton.setOnClickListener(this)

        readyButton = findViewById(DimenIds.readyButton)
        readyButton.setTypeface(typeface)
        readyButton.setOnClickListener(this)

        // Order matters: expressions must be loaded before nextCard reads its size, and -1 makes
        // that first step land on index 0 with the forward animation.
        loadExpressions()
        showProgress()
        currentIndex = -1
        nextCard()

        // A hide-ads value of 0 requests the banner; any other value skips it.
        if (UserPrefs.getHideAds(this) == 0) {
            loadAd()
        }
    }

    /**
     * Frees the banner and the current player when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
        mediaPlayer?.release()
    }

    /**
     * Back only finishes this screen.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * The banner is paused and resumed with the activity; errors on resume are ignored.
     */
    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    override fun onResume() {
        super.onResume()
        try {
            adView?.resume()
        } catch (e: Exception) {
        }
    }
}
