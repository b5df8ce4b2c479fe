/*
 * Runs one lesson on a single character as a chain of screens in one ViewFlipper: a review box, a
 * tap-the-letter scene, a four-box letter hunt, a two-picture word quiz, a 35-cell letter grid, a
 * frog that climbs four rows of leaves, and a gift award that adds score and opens
 * CongratCompletionForm. onCreate reads the character, derives its audio name and capital form,
 * wires views to onClick and opens the review screen. onClick routes every tap. Continue buttons
 * store nextScene and either show a loaded interstitial, whose dismissal opens that scene, or open
 * the scene at once. The scenes share correctCount, inputLocked and player, so each scene's entry
 * method resets them.
 */
package com.ixtebex.germanforkid.funnyui

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat

import app.vocab.Celebrations
import app.vocab.FontLoader
import app.vocab.R
import app.vocab.UserPrefs
import app.vocab.WordEntry

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import nl.dionsegijn.konfetti.KonfettiView

import java.util.Locale

/**
 * Acts as its own click listener: every view given setOnClickListener(this) is dispatched by id in
 * onClick. The flipper children used are 0 tap-the-letter, 1 boxes, 2 word quiz, 3 grid, 4 award,
 * 5 review box and 6 frog jump.
 */
class ABCScenesForm : AppCompatActivity(), View.OnClickListener {

    // ─── Audio ───────────────────────────────────────────────────
    internal lateinit var player: MediaPlayer

    // ─── Ad Components ───────────────────────────────────────────
    private var adView: com.google.android.gms.ads.AdView? = null
    /**
     * Holds a loaded interstitial between loadInterstitialAd and showInterstitial. The continue
     * handlers treat null as no ad ready and open the next scene directly.
     */
    private var interstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd? = null

    // ─── Views: frogs ────────────────────────────────────────────
    internal lateinit var frog1: ImageView
    internal lateinit var frog2: ImageView

    // ─── Scene 1 ─────────────────────────────────────────────────
    internal lateinit var scene1Buttons: ArrayList<Button>
    /**
     * Five background drawables. shuffleScene1Colors indexes this list with one counter per tile,
     * so it needs at least as many entries as scene1Buttons (five and five here).
     */
    private lateinit var scene1Colors: ArrayList<Int>

    // ─── Scene 2 ─────────────────────────────────────────────────
    private lateinit var scene2Boxes: ArrayList<SceneBox>
    /**
     * Rebuilt every round from the lesson letter in lower case plus three distinct other letters.
     * The list is shuffled and then written into the box labels by index.
     */
    private lateinit var scene2Chars: ArrayList<String>

    // ─── Scene 3 ─────────────────────────────────────────────────
    private lateinit var scene3Pictures: ArrayList<Any>
    /**
     * Six pairs built by loadVocabLists, each holding one word that fits the letter and one wrong
     * word. vocabIndex walks through this list.
     */
    private lateinit var scene3VocabList: ArrayList<VocabSet>

    // ─── Scene 4 ─────────────────────────────────────────────────
    private lateinit var scene4Gems: ArrayList<ImageView>
    /**
     * The 35 grid cells built by buildScene4Data: 7 copies of the letter plus 28 other letters. A
     * cell's state flips from 0 to 1 when it is found, so each cell counts only once.
     */
    private lateinit var scene4Data: ArrayList<GridCell>

    // ─── Award ───────────────────────────────────────────────────
    private lateinit var awardGiftBoxes: ArrayList<ImageButton>
    /**
     * Parallel to awardGiftBoxes by index: sticker i belongs to gift i.
     */
    internal lateinit var awardStickers: ArrayList<ImageView>
    /**
     * Parallel to awardGiftBoxes by index. awardSticker writes the chosen gift's bonus into its
     * entry.
     */
    internal lateinit var awardBonusPoints: ArrayList<TextView>

    // ─── Frog-Jump ───────────────────────────────────────────────
    internal lateinit var frogJumpLevel1: ArrayList<Button>
    internal lateinit var frogJumpLevel2: ArrayList<Button>
    internal lateinit var frogJumpLevel3: ArrayList<Button>
    internal lateinit var frogJumpLevel4: ArrayList<Button>
    /**
     * The jumping frog. animateFrogJump moves it toward each correct leaf, and startFrogJump puts
     * it back below lilShadow1.
     */
    private lateinit var frogJump: ImageView
    /**
     * Placed over the tapped correct button in onFrogLeafTapped by copying the button's on-screen
     * position into this view's margins.
     */
    internal lateinit var correctLeaf: ImageView

    // ─── Frog / leaf state ───────────────────────────────────────
    internal var frogLevel = 0

    // ─── Score / sticker ─────────────────────────────────────────
    private var stickerIndex = 0
    /**
     * Shared by scenes. It counts correct boxes in scene 2, where 6 ends the scene, and found
     * cells in the grid, where 7 ends the scene and the count also indexes the gems. Each scene's
     * entry method sets it back to 0.
     */
    private var correctCount = 0

    // ─── Flags ───────────────────────────────────────────────────
    private var inputLocked = false

    // ─── Font ────────────────────────────────────────────────────
    private val dosisFont by lazy { FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this) }

    // ─── Intent extras / core state ──────────────────────────────
    private lateinit var strChar: String
    /**
     * Display form of the capital letter, set in onCreate. ß gets the capital ẞ there, because
     * String.uppercase() would turn it into SS.
     */
    private lateinit var strCharUppercase: String
    /**
     * Name used for the letter's audio and for the word-quiz asset file. It is the character
     * itself, or a_umlaut, o_umlaut, u_umlaut or bb_umlaut for ä, ö, ü and ß.
     */
    private lateinit var strCharAudio: String
    /**
     * Read from the level intent extra in onCreate.
     */
    internal var level = 0

    // ─── Indexes ─────────────────────────────────────────────────
    internal var buttonIndex = 0
    /**
     * Index of the pair on screen. restartScene3 sets it to -1 so that the first showNextVocab
     * shows pair 0. Once the quiz is done it equals the list size, which the quiz branches of
     * onClick check.
     */
    private var vocabIndex = 0

    // ─── Views: TextViews ────────────────────────────────────────
    internal lateinit var textInfo1: TextView
    private lateinit var textExample1: TextView
    private lateinit var textExample2: TextView
    private lateinit var textInfo2: TextView
    private lateinit var textInfo3: TextView
    private lateinit var textInfo4: TextView

    // ─── Views: Buttons ──────────────────────────────────────────
    internal lateinit var btnContinue1: Button

    // ─── Views: Scene-3 ──────────────────────────────────────────
    internal lateinit var relScene3Result: RelativeLayout
    private lateinit var textScene3Result: TextView

    // ─── Views: Scene-4 ──────────────────────────────────────────
    private lateinit var gridScene4: GridView

    /**
     * Recreated by every showScene4 call, so a replay starts from a new list with all cells white.
     */
    private lateinit var scene4GridAdapter: GridAdapter

    // ─── Views: Review / congrat ─────────────────────────────────
    private lateinit var txtReviewText1: TextView
    private lateinit var txtReviewText2: TextView
    /**
     * One celebration image per type passed to showCongratImage (1, 2 and 3). All three start
     * hidden.
     */
    private lateinit var imgCongrat1: ImageView
    private lateinit var imgCongrat2: ImageView
    private lateinit var imgCongrat3: ImageView
    private lateinit var imgMonkeyRight: ImageView

    // ─── Views: Magic Box ────────────────────────────────────────
    private lateinit var imgMagicBox: ImageView

    // ─── Views: ViewFlipper ──────────────────────────────────────
    private lateinit var viewFlipper: ViewFlipper

    // ─── Flags ───────────────────────────────────────────────────
    private var monkeyRunning = false
    /**
     * When set, the frog choices come from digits instead of letters, and the review screen skips
     * the lower-case line.
     */
    internal var useNumbers = false
    /**
     * Shared by every grid label through GridAdapter. The label's tag holds its adapter position,
     * which indexes scene4Data.
     */
    private val gridClickListener : View.OnClickListener = View.OnClickListener{v ->

        val clickedChar = v as TextView
        val index = clickedChar.tag as Int
        // The rubber-band bounce plays on every tap, before the lock check. Taps after completion
        // still animate but score nothing.
        YoYo.with(Techniques.RubberBand)
            .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(500L)
            .repeat(0)
            .playOn(clickedChar)

        if (inputLocked) return@OnClickListener

        val charStr = clickedChar.text.toString()

        // A match needs the label text to equal the letter, ignoring case. The cells hold the
        // letter in lower case, so a cell b matches a strChar of B.
        if (charStr.equals(strChar, true)) {
            // State 0 means not yet found. A second tap on a found cell skips this block and falls
            // through to the fail sound below.
            if (scene4Data[index].state == 0) {
                correctCount++
                clickedChar.setTextColor(Color.YELLOW)
                scene4Data[index].state = 1

                // Worked example: on the third find correctCount becomes 3, so gem index 2
                // switches to the round_stones_097 picture.
                Celebrations.loadImage(
                    this@ABCScenesForm,
                    scene4Gems[correctCount - 1],
                    R.drawable.round_stones_097,
                    w = 100,
                    h = 100
                )

                YoYo.with(Techniques.BounceInDown)
                    .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0L)
                    .duration(700L)
                    .repeat(0)
                    .playOn(scene4Gems[correctCount - 1])

                // With seven gems this fires on the seventh find, matching the seven letter cells
                // from buildScene4Data. Input stays locked until another scene's entry method
                // clears it.
                if (correctCount >= scene4Gems.size) {
                    inputLocked = true
                    Handler().postDelayed(ButtonsEntranceRunnable(this@ABCScenesForm), 3000L)
                    textInfo4.text = "COMPLETED"
                    player = MediaPlayer.create(this@ABCScenesForm, R.raw.success_drum_roll)
                    Celebrations.prepareAndPlay(player)
                    Celebrations.celebrateLong(findViewById(R.id.viewKonfettiScene4))
                    YoYo.with(Techniques.Swing)
                        .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0L)
                        .duration(800L)
                        .repeat(0)
                        .playOn(findViewById(R.id.imageMonkeyLeft))
                    showCongratImage(3)
                    return@OnClickListener
                }
                // A new find that does not finish the grid speaks the letter through strCharAudio.
                player = MediaPlayer()
                Celebrations.playAudio(this@ABCScenesForm, strCharAudio, player)
                return@OnClickListener
            }
        }
        // Reached for any label that is not the letter, and for a letter cell that was already
        // found.
        player = MediaPlayer.create(this@ABCScenesForm, R.raw.fail)
        Celebrations.prepareAndPlay(player)
    }
    // ─── Strings from localization ───────────────────────────────
    private var playAgainText = ""
    private var completeText = ""
    private var openGiftText = ""
    private var congratText = ""
    private var completeInfoText = ""

    // ─── Character arrays ────────────────────────────────────────
    private var letters = arrayOf(
        "A","B","C","D","E","F","G","H","I","J","K","L","M",
        "N","O","P","Q","R","S","T","U","V","W","X","Y","Z"
    )
    /**
     * Pool for the frog leaves when useNumbers is set.
     */
    private var digits = arrayOf("0","1","2","3","4","5","6","7","8","9")

    // ─── Routing state ───────────────────────────────────────────
    private var nextScene = 1
    /**
     * Replaced in onCreate by UserPrefs.getLanguage before loadLocalization and the
     * continue-button texts use it.
     */
    private var language = "en"

    // ─── Gift images ─────────────────────────────────────────────
    private fun getGiftImageId(giftIndex: Int): Int = when (giftIndex) {
        0 -> R.drawable.gift_162
        1 -> R.drawable.gift_168
        2 -> R.drawable.gift_002
        else -> 0
    }

    /**
     * Draws a sticker number, stores it in stickerIndex and resolves the drawable by the name
     * sticker_ plus Celebrations.padNumber of that number. Each call overwrites stickerIndex, so
     * any code that needs the number must read it before the next call.
     */
    private fun randomStickerId(): Int {
        stickerIndex = Celebrations.randomInt(1, 36)
        return Celebrations.getDrawableId(this, "sticker_${Celebrations.padNumber(stickerIndex)}")
    }

    /**
     * Bonus for one opened gift, from Celebrations.randomInt(30, 60). awardSticker adds it to the
     * saved score.
     */
    private fun randomBonusPoints(): Int = Celebrations.randomInt(30, 60)

    // ─── Data helpers ────────────────────────────────────────────
    private fun getCharWord(): String = when (strChar.lowercase(Locale.getDefault())) {
        "a" -> "ANT"
        "b" -> "BEE"
        "c" -> "CAT"
        "d" -> "DOG"
        "e" -> "ELEPHANT"
        "f" -> "FROG"
        "g" -> "GIRAFFE"
        "h" -> "HIPPO"
        "i" -> "ICE CREAM"
        "j" -> "JELLYFISH"
        "k" -> "KANGAROO"
        "l" -> "LION"
        "m" -> "MONKEY"
        "n" -> "NURSE"
        "o" -> "OWL"
        "p" -> "PRINCESS"
        "q" -> "QUEEN"
        "r" -> "RABBIT"
        "s" -> "STRAWBERRY"
        "t" -> "TURTLE"
        "u" -> "UMBRELLA"
        "v" -> "VAMPIRE"
        "w" -> "WOLF"
        "x" -> "XYLOPHONE"
        "y" -> "SEAHORSE"
        "z" -> "ZEBRA"
        "ä" -> "SNAKE"
        "ü" -> "BEAVER"
        "ö" -> "ALLIGATOR"
        "ß" -> "PIG"
        "ñ" -> "NURSE"
        else -> ""
    }

    /**
     * Expects the asset to yield at least twelve entries: 0 to 5 are words for the letter and 6 to
     * 11 are wrong words. The wrong words are shuffled, and right word i is paired with shuffled
     * wrong word i, giving six pairs.
     */
    private fun loadVocabLists() {
        scene3VocabList = ArrayList()
        // Named like the letter's sound (a_umlaut for "ä"): aapt packs no asset with a non-ASCII name.
        val fileName = "abc_scene3_${strCharAudio.lowercase(Locale.getDefault())}.txt"
        val lines = Celebrations.loadAssetItems(this@ABCScenesForm, fileName, "")
        val wrongWords = ArrayList<WordEntry>()
        for (i in 6 until 12) wrongWords.add(lines[i])
        wrongWords.shuffle()
        for (i in 0 until 6) {
            val pair = arrayListOf(lines[i], wrongWords[i])
            scene3VocabList.add(VocabSet(pair))
        }
        // Shuffling the list varies the question order. The left/right order inside each pair is
        // shuffled later, in showNextVocab.
        scene3VocabList.shuffle()
    }

    /**
     * Keys and defaults are parallel lists, and the five values come back in key order, so
     * values[0] is the play_again text. A new string needs an entry appended to both lists and a
     * read of the new index.
     */
    private fun loadLocalization() {
        val keys = arrayListOf("play_again", "complete", "open_gift", "congrat", "complete_info")
        val defaults = arrayListOf("Play again", "Complete", "Open a gift to get a sticker", "Congratulations", "You have completed the lesson")
        val values = Celebrations.lookupValues(this@ABCScenesForm, "localization/abc_scenes_form.txt", language, keys, defaults)
        playAgainText = values[0]
        completeText = values[1]
        openGiftText = values[2]
        congratText = values[3]
        completeInfoText = values[4]
    }

    // ─── Scene initialization helpers ────────────────────────────
    private fun initScene1Colors() {
        scene1Colors = arrayListOf(
            R.drawable.begin_and_end_of_color,
            R.drawable.begin_and_end_of_color1,
            R.drawable.begin_and_end_of_color2,
            R.drawable.begin_and_end_of_color3,
            R.drawable.begin_and_end_of_color4
        )
    }

    /**
     * Puts all four boxes back to the footprint picture and sets their tags to 0, undoing the
     * snowflake or frog a tap left. onScene2BoxTapped treats tag 1 as already tapped.
     */
    private fun initScene2Boxes() {
        Celebrations.loadImage(this@ABCScenesForm, scene2Boxes[0].button, R.drawable.footprints_086, w = 150, h = 150)
        Celebrations.loadImage(this@ABCScenesForm, scene2Boxes[1].button, R.drawable.footprints_086, w = 150, h = 150)
        Celebrations.loadImage(this@ABCScenesForm, scene2Boxes[2].button, R.drawable.footprints_086, w = 150, h = 150)
        Celebrations.loadImage(this@ABCScenesForm, scene2Boxes[3].button, R.drawable.footprints_086, w = 150, h = 150)
        for (box in scene2Boxes) {
            box.button.tag = 0
        }
    }

    /**
     * Replays the frog scene and relies on setupFrogScene having bound the frog, the leaf and the
     * row views. It puts the frog back below lilShadow1 with zero margins, re-enables all twelve
     * leaves, blanks every row and fills only row 4.
     */
    private fun startFrogJump() {
        frogJump.visibility = View.VISIBLE
        frog2.visibility = View.INVISIBLE
        correctLeaf.visibility = View.INVISIBLE
        findViewById<RelativeLayout>(R.id.relFrogFailed).visibility = View.INVISIBLE
        // Margins left by earlier jumps are zeroed so that the layout rules alone place the frog
        // again.
        val params = frogJump.layoutParams as RelativeLayout.LayoutParams
        params.topMargin = 0
        params.leftMargin = 0
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        params.addRule(RelativeLayout.BELOW, R.id.lilShadow1)
        frogJump.layoutParams = params
        setButtonsEnabled(frogJumpLevel1, true)
        setButtonsEnabled(frogJumpLevel2, true)
        setButtonsEnabled(frogJumpLevel3, true)
        setButtonsEnabled(frogJumpLevel4, true)
        // Rows 1 to 3 are blanked so only the row being played shows characters. Each lower row is
        // filled when onFrogLeafTapped moves down to it.
        clearFrogLevel1()
        clearFrogLevel2()
        clearFrogLevel3()
        clearFrogLevel4()
        frogLevel = 4
        setupChoicesForFrog(4)
    }

    // ─── setupChoicesForFrog ─────────────────────────────────────
    private fun setupChoicesForFrog(level: Int) {
        val allChoices = if (!useNumbers) letters.toMutableList() else digits.toMutableList()
        allChoices.shuffle()
        val chosen = ArrayList<String>()
        chosen.add(strChar)
        var added = 1
        for (item in allChoices) {
            if (item.equals(strChar, true)) continue
            chosen.add(item)
            // added starts at 1 to count the lesson character, so the loop stops after two
            // distractors, one for each remaining button.
            if (++added >= 3) break
        }
        chosen.shuffle()
        val buttons = when (level) {
            1 -> frogJumpLevel1
            2 -> frogJumpLevel2
            3 -> frogJumpLevel3
            4 -> frogJumpLevel4
            else -> return
        }
        bindChoices(chosen, buttons)
    }

    /**
     * Assumes choices holds at least as many entries as buttons (three each here). Every button
     * gets tag 0, and the lesson character's button gets tag 1, which onFrogLeafTapped reads as
     * the right leaf.
     */
    private fun bindChoices(choices: ArrayList<String>, buttons: ArrayList<Button>) {
        for ((idx, btn) in buttons.withIndex()) {
            // Each choice is lowered first and then maybe raised again, so every leaf shows a
            // random case whatever case the pool stored.
            val display = maybeUppercase(choices[idx].lowercase())
            btn.text = display
            btn.tag = 0
            if (choices[idx].equals(strChar, true)) btn.tag = 1
        }
    }

    /**
     * Upper-cases the text when Celebrations.randomInt(0, 1) gives a non-zero value; otherwise the
     * text is returned unchanged.
     */
    private fun maybeUppercase(s: String) = if (Celebrations.randomInt(0, 1) != 0) s.uppercase() else s

    // ─── Scene navigation ────────────────────────────────────────
    private fun finishScene() = finish()

    /**
     * Loads asynchronously, and interstitialAd stays null until onAdLoaded runs, so a continue tap
     * before then goes straight to the next scene. NoClassDefFoundError is caught separately from
     * Exception because it is an Error, raised when the ads classes cannot be loaded at run time.
     */
    private fun loadInterstitialAd() {
        try {
            val request = com.google.android.gms.ads.AdRequest.Builder().build()
            com.google.android.gms.ads.interstitial.InterstitialAd.load(this, "ca-app-pub-0000000000000000/1111111111", request,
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
     * Tag 1 on a box means it was already tapped this round, so the same box is never judged
     * twice. The verdict comes only when the pulse animation ends. A wrong box turns to snowflakes
     * and plays the fail sound, with input left open. A right box locks input, counts, and plays
     * praise and confetti, then either ends the scene at six or sets up the next round after 2000
     * ms.
     */
    private fun onScene2BoxTapped(boxIndex: Int) {
        if (Integer.parseInt(scene2Boxes[boxIndex].button.tag.toString()) == 1) return
        scene2Boxes[boxIndex].button.tag = 1
        if (inputLocked) return
        // The label text is captured at tap time, so the verdict in onAnimationEnd judges the
        // label that was tapped.
        val boxLabel = scene2Boxes[boxIndex].label.text.toString()
        // A 100 ms pulse with repeat(15) gives a short suspense before the answer.
        YoYo.with(Techniques.Pulse)
            .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(100L)
            .repeat(15)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(arg0: Animator) {}
                override fun onAnimationRepeat(arg0: Animator) {}
                override fun onAnimationCancel(arg0: Animator) {}
                override fun onAnimationEnd(arg0: Animator) {
                    // Compared ignoring case, so a lower-case label matches strChar in either
                    // case.
                    if (!strChar.equals(boxLabel, true)) {
                        Celebrations.loadImage(this@ABCScenesForm, scene2Boxes[boxIndex].button, R.drawable.snowflakes_090, w = 150, h = 150)
                        textInfo2.text = "WRONG - TRY AGAIN"
                        player = MediaPlayer.create(this@ABCScenesForm, R.raw.fail)
                        Celebrations.prepareAndPlay(player)
                        return
                    }
                    correctCount++
                    YoYo.with(Techniques.Wave)
                        .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0L)
                        .duration(500L)
                        .repeat(0)
                        .playOn(findViewById(R.id.imgScene2_A))
                    Celebrations.loadImage(this@ABCScenesForm, scene2Boxes[boxIndex].button, R.drawable.frog_full_on_leaf_jumping_083, w = 150, h = 150)
                    YoYo.with(Techniques.Wave)
                        .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0L)
                        .duration(500L)
                        .repeat(0)
                        .playOn(scene2Boxes[boxIndex].button)
                    // Input is locked after a correct box. It is unlocked again by the next
                    // round's setupScene2 (through Scene2SetupRunnable) or by restarting.
                    inputLocked = true
                    textInfo2.text = playRandomPraise()
                    val konfettiScene2 = findViewById<KonfettiView>(R.id.viewKonfettiScene2)
                    val boxParent = scene2Boxes[boxIndex].button.parent as RelativeLayout
                    Celebrations.launchConfetti(this@ABCScenesForm, konfettiScene2, boxParent)
                    // Six right answers end the scene. Each came from a round built by
                    // setupScene2, so the sixth correct tap posts ButtonPairEntranceRunnable
                    // instead of another Scene2SetupRunnable.
                    if (correctCount >= 6) {
                        textInfo2.text = "COMPLETED"
                        Handler().postDelayed(ButtonPairEntranceRunnable(this@ABCScenesForm), 3000L)
                        player = MediaPlayer.create(this@ABCScenesForm, R.raw.success_drum_roll)
                        Celebrations.prepareAndPlay(player)
                        Celebrations.celebrateLong(findViewById(R.id.viewKonfettiScene2))
                        showCongratImage(2)
                    } else {
                        Handler().postDelayed(Scene2SetupRunnable(this@ABCScenesForm), 2000L)
                    }
                }
            }).playOn(scene2Boxes[boxIndex].button)
    }
    /**
     * Bounces the frog in place, then after 1000 ms adds a SlideToTargetPreDrawListener for the
     * target view to the frog's ViewTreeObserver. The observer is fetched inside the delayed
     * block, at the moment the listener is added.
     */
    private fun animateFrogJump(frog: View, target: View) {
        YoYo.with(Techniques.Bounce)
            .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(200L)
            .repeat(5)
            .playOn(frog)
        Handler(Looper.getMainLooper()).postDelayed({
            val moveOnPreDraw = frog.getViewTreeObserver()
            moveOnPreDraw.addOnPreDrawListener(SlideToTargetPreDrawListener(frog, target, this@ABCScenesForm))
        }, 1000)
    }
    /**
     * Does nothing when no ad is loaded; callers check for null and open the scene themselves in
     * that case. Only dismissal moves the lesson on, through nextScene. Dismissal also clears the
     * reference and starts loading the next ad.
     */
    private fun showInterstitial() {
        interstitialAd?.let { ad ->
            ad.setFullScreenContentCallback(object : com.google.android.gms.ads.FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    interstitialAd = null
                    loadInterstitialAd()
                    // The scene that should follow the ad is picked from nextScene.
                    if (nextScene == 2) {
                        showScene2Boxes()
                    } else if (nextScene == 3) {
                        restartScene3()
                    } else if (nextScene == 4) {
                        showScene4()
                    }
                }

                override fun onAdFailedToShowFullScreenContent(p0: com.google.android.gms.ads.AdError) {
                    interstitialAd = null
                }

                override fun onAdShowedFullScreenContent() {
                    interstitialAd = null
                }
            })
            interstitialAd?.show(this)
        }
    }
    /**
     * The monkey swings in place, enters from the right after 10 ms and slides out after 1500 ms.
     * Only the end of the 300 ms slide-out clears monkeyRunning and opens the scene, about 1.8 s
     * after the tap. A nextSceneFlag of 1 opens the tap-the-letter scene and 2 opens the boxes;
     * any other value only ends the run.
     */
    private fun playMonkeyAnimation(nextSceneFlag: Int) {
        if (monkeyRunning) return
        monkeyRunning = true
        imgMonkeyRight.visibility = View.INVISIBLE
        if (imgMonkeyRight.visibility == View.INVISIBLE) {
            YoYo.with(Techniques.Swing)
                .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L)
                .duration(1000L)
                .repeat(15)
                .playOn(imgMonkeyRight)
            Handler(Looper.getMainLooper()).postDelayed({
                YoYo.with(Techniques.BounceInRight)
                    .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0L)
                    .duration(1000L)
                    .repeat(0)
                    .onStart { imgMonkeyRight.visibility = View.VISIBLE }
                    .playOn(imgMonkeyRight)
            }, 10)
            Handler(Looper.getMainLooper()).postDelayed({
                YoYo.with(Techniques.SlideOutRight)
                    .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0L)
                    .duration(300L)
                    .repeat(0)
                    .onEnd {
                        imgMonkeyRight.visibility = View.INVISIBLE
                        monkeyRunning = false
                        when (nextSceneFlag) {
                            1 -> showScene1()
                            2 -> showScene2Boxes()
                        }
                    }
                    .playOn(imgMonkeyRight)
            }, 1500)
        }
    }
    /**
     * Adds a new AdView to the banner container, sizes it with Celebrations.getAdSize and requests
     * an ad. The listener hides the view on failure and shows it on load. adView is assigned
     * before the calls that can throw, so the catch blocks can hide whatever view was already
     * created.
     */
    private fun setupBannerAd() {
        try {
            val bannerLayout = findViewById<LinearLayout>(R.id.bannerContainerABCForm)
            val newAdView = com.google.android.gms.ads.AdView(this)
            adView = newAdView
            newAdView.setAdUnitId("ca-app-pub-0000000000000000/2222222222")
            newAdView.setAdListener(object : com.google.android.gms.ads.AdListener() {
                override fun onAdFailedToLoad(adError: com.google.android.gms.ads.LoadAdError) {
                    adView!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            })
            newAdView.visibility = View.VISIBLE
            bannerLayout.addView(newAdView)
            val request = com.google.android.gms.ads.AdRequest.Builder().build()
            val adSize = Celebrations.getAdSize(this)
            newAdView.setAdSize(adSize)
            newAdView.loadAd(request)
        } catch (e: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (e: Exception) {
            adView?.visibility = View.GONE
        }
    }

    // ─── Scene 1 ─────────────────────────────────────────────────
    private fun showScene1() {
        viewFlipper.displayedChild = 0
        btnContinue1.visibility = View.INVISIBLE
        textInfo1.text = "TAP ON '" + strCharUppercase + "'"
        textExample1.text = strChar.uppercase(Locale.getDefault())
        val word = getCharWord()
        textExample2.text = word.substring(1)
        findViewById<Button>(R.id.btnScene1Again).visibility = View.INVISIBLE
        scene1Buttons.shuffle()
        shuffleScene1Colors()
        scene1Buttons.shuffle()
        for (i in scene1Buttons.indices) {
            scene1Buttons[i].tag = 0
            scene1Buttons[i].visibility = View.INVISIBLE
        }
        scene1Buttons[0].visibility = View.VISIBLE
        bounceView(scene1Buttons[0])
        buttonIndex = 0
        // This local copy holds the lower-case form and shadows the field for the rest of the
        // method.
        val strChar = this@ABCScenesForm.strChar.lowercase(Locale.getDefault())
        // The letter a uses a fixed toy picture. Every other character loads the vocabulary image
        // named after its word, so ICE CREAM becomes icecream.
        if (strChar == "a") {
            Celebrations.loadImage(
                this@ABCScenesForm,
                findViewById<ImageView>(R.id.imageScene1_A),
                R.drawable.toys_038,
                w = 200,
                h = 200
            )
        } else {
            Celebrations.loadVocabImage(
                this@ABCScenesForm,
                findViewById(R.id.imageScene1_A),
                getCharWord().lowercase(Locale.getDefault()).replace(" ", ""),
                w = 200,
                h = 200
            )
        }
    }

    /**
     * Writes the capital letter on every tile and gives each tile the next background from the
     * freshly shuffled list, one per tile in list order.
     */
    private fun shuffleScene1Colors() {
        scene1Colors.shuffle()
        var colorIdx = 0
        for (btn in scene1Buttons) {
            btn.text = strCharUppercase
            btn.setBackgroundResource(scene1Colors[colorIdx])
            colorIdx++
        }
    }

    /**
     * Repeats with YoYo.INFINITE, so the bounce does not stop on its own.
     */
    internal fun bounceView(view: View) {
        YoYo.with(Techniques.Bounce)
            .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(1500L)
            .repeat(YoYo.INFINITE)
            .playOn(view)
    }

    /**
     * Play-again form of showScene1. It does the same tile reset but leaves the example word and
     * picture as the first entry set them.
     */
    private fun resetScene1() {
        viewFlipper.displayedChild = 0
        textInfo1.text = "TAP ON '" + strCharUppercase + "'"
        btnContinue1.visibility = View.INVISIBLE
        findViewById<Button>(R.id.btnScene1Again).visibility = View.INVISIBLE
        scene1Buttons.shuffle()
        shuffleScene1Colors()
        scene1Buttons.shuffle()
        for (i in scene1Buttons.indices) {
            scene1Buttons[i].visibility = View.INVISIBLE
            scene1Buttons[i].tag = 0
        }
        scene1Buttons[0].visibility = View.VISIBLE
        bounceView(scene1Buttons[0])
        buttonIndex = 0
    }

    /**
     * Entry and replay of the word quiz. It zeroes the count, reloads and reshuffles the six pairs
     * from the asset, and sets vocabIndex to -1 so that showNextVocab lands on pair 0.
     */
    private fun restartScene3() {
        viewFlipper.displayedChild = 2
        correctCount = 0
        loadVocabLists()
        vocabIndex = -1
        showNextVocab()
    }

    /**
     * Plays one of seven praise clips and returns its caption, chosen by Celebrations.randomInt(0,
     * 6). Any value outside 0 to 6 returns AMAZING without a sound. Scene 2 shows the caption; the
     * word quiz plays only the sound and ignores the caption.
     */
    private fun playRandomPraise(): String {
        val praiseIdx = Celebrations.randomInt(0, 6)
        when (praiseIdx) {
            0 -> {
                player = MediaPlayer.create(this@ABCScenesForm, R.raw.amazing)
                Celebrations.prepareAndPlay(player)
                return "AMAZING"
            }
            1 -> {
                player = MediaPlayer.create(this@ABCScenesForm, R.raw.well_done)
                Celebrations.prepareAndPlay(player)
                return "WELL-DONE"
            }
            2 -> {
                player = MediaPlayer.create(this@ABCScenesForm, R.raw.correct)
                Celebrations.prepareAndPlay(player)
                return "CORRECT"
            }
            3 -> {
                player = MediaPlayer.create(this@ABCScenesForm, R.raw.good)
                Celebrations.prepareAndPlay(player)
                return "GOOD"
            }
            4 -> {
                player = MediaPlayer.create(this@ABCScenesForm, R.raw.awesome)
                Celebrations.prepareAndPlay(player)
                return "AWESOME"
            }
            5 -> {
                player = MediaPlayer.create(this@ABCScenesForm, R.raw.nice)
                Celebrations.prepareAndPlay(player)
                return "NICE"
            }
            6 -> {
                player = MediaPlayer.create(this@ABCScenesForm, R.raw.wonderful)
                Celebrations.prepareAndPlay(player)
                return "WONDERFUL"
            }
        }
        return "AMAZING"
    }

    // ─── Scene 2: find the letter ────────────────────────────────
    internal fun setupScene2() {
        scene2Chars = ArrayList()
        textInfo2.text = "TAP ON '" + strChar.lowercase(Locale.getDefault()) + "'"
        findViewById<Button>(R.id.btnScene2Continue).visibility = View.INVISIBLE
        findViewById<Button>(R.id.btnScene2Again).visibility = View.INVISIBLE
        initScene2Boxes()
        inputLocked = false
        scene2Chars.add(strChar.lowercase(Locale.getDefault()))
        val remaining = ArrayList(letters.asList())
        remaining.shuffle()
        var picked = 0
        var i = 0
        // The loop also stops at the end of the pool, but 26 letters with at most one excluded
        // always give three picks.
        while (picked < 3 && i < remaining.size) {
            val candidate = remaining[i].lowercase(Locale.getDefault())
            if (!scene2Chars.contains(candidate)) {
                scene2Chars.add(remaining[i].lowercase(Locale.getDefault()))
                picked++
            }
            i++
        }
        scene2Chars.shuffle()
        // Buttons and labels start hidden. Each button appears as its entrance animation starts
        // and its label once the animation ends, in box order 0 to 3.
        for (k in scene2Boxes.indices) {
            scene2Boxes[k].label.text = scene2Chars[k]
            scene2Boxes[k].button.visibility = View.INVISIBLE
            scene2Boxes[k].label.visibility = View.INVISIBLE
        }
        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(300L)
            .repeat(0)
            .onStart { scene2Boxes[0].button.visibility = View.VISIBLE }
            .onEnd {
                scene2Boxes[0].label.visibility = View.VISIBLE
                YoYo.with(Techniques.BounceInRight)
                    .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0L)
                    .duration(300L)
                    .repeat(0)
                    .onStart { scene2Boxes[1].button.visibility = View.VISIBLE }
                    .onEnd {
                        scene2Boxes[1].label.visibility = View.VISIBLE
                        YoYo.with(Techniques.BounceInLeft)
                            .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(0L)
                            .duration(300L)
                            .repeat(0)
                            .onStart { scene2Boxes[2].button.visibility = View.VISIBLE }
                            .onEnd {
                                scene2Boxes[2].label.visibility = View.VISIBLE
                                YoYo.with(Techniques.BounceInRight)
                                    .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
                                    .interpolate(AccelerateDecelerateInterpolator())
                                    .delay(0L)
                                    .duration(300L)
                                    .repeat(0)
                                    .onStart { scene2Boxes[3].button.visibility = View.VISIBLE }
                                    .onEnd { scene2Boxes[3].label.visibility = View.VISIBLE }
                                    .playOn(scene2Boxes[3].button)
                            }
                            .playOn(scene2Boxes[2].button)
                    }
                    .playOn(scene2Boxes[1].button)
            }.playOn(scene2Boxes[0].button)
    }

    /**
     * Replay from the play-again button. It reuses the boxes bound by showScene2Boxes, so that
     * method must have run first.
     */
    private fun startScene2() {
        viewFlipper.displayedChild = 1
        correctCount = 0
        setupScene2()
    }

    /**
     * First entry into the boxes scene. It binds the four box views, sets this activity as their
     * click listener, loads the frog picture and starts round one.
     */
    private fun showScene2Boxes() {
        viewFlipper.displayedChild = 1
        correctCount = 0
        scene2Boxes = arrayListOf(
            SceneBox(findViewById(R.id.imageButtonScene2_A), findViewById(R.id.textScene2_A)),
            SceneBox(findViewById(R.id.imageButtonScene2_B), findViewById(R.id.textScene2_B)),
            SceneBox(findViewById(R.id.imageButtonScene2_C), findViewById(R.id.textScene2_C)),
            SceneBox(findViewById(R.id.imageButtonScene2_D), findViewById(R.id.textScene2_D))
        )
        findViewById<ImageButton>(R.id.imageButtonScene2_A).setOnClickListener(this)
        findViewById<ImageButton>(R.id.imageButtonScene2_B).setOnClickListener(this)
        findViewById<ImageButton>(R.id.imageButtonScene2_C).setOnClickListener(this)
        findViewById<ImageButton>(R.id.imageButtonScene2_D).setOnClickListener(this)
        Celebrations.loadImage(this@ABCScenesForm, findViewById(R.id.imgScene2_A), R.drawable.frog_645, w = 200, h = 200)
        setupScene2()
    }

    // ─── Scene 3: Vocabulary matching ────────────────────────────
    internal fun showNextVocab() {
        vocabIndex++
        if (vocabIndex < scene3VocabList.size) {
            inputLocked = false
            findViewById<Button>(R.id.btnScene3Continue).visibility = View.INVISIBLE
            findViewById<Button>(R.id.btnScene3Again).visibility = View.INVISIBLE
            relScene3Result.visibility = View.INVISIBLE
            scene3VocabList[vocabIndex].words.shuffle()
            scene3Pictures = arrayListOf(findViewById(R.id.btnScene3Option1), findViewById(R.id.btnScene3Option2))
            // Picture k shows words[k], and onClick reads words[0] and words[1] for the option and
            // sound buttons, so the shuffle above must come before both.
            for (k in 0..1) Celebrations.loadVocabImage(this, scene3Pictures[k] as ImageView, scene3VocabList[vocabIndex].words[k].imageName, 150, 150)
            return
        }
        textScene3Result.text = "COMPLETED"
        Handler().postDelayed({
            YoYo.with(Techniques.BounceInRight)
                .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L)
                .duration(1000L)
                .repeat(0)
                .onStart { findViewById<Button>(R.id.btnScene3Continue).visibility = View.VISIBLE }
                .playOn(findViewById(R.id.btnScene3Continue))
            YoYo.with(Techniques.BounceInLeft)
                .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L)
                .duration(1000L)
                .repeat(0)
                .onStart { findViewById<Button>(R.id.btnScene3Again).visibility = View.VISIBLE }
                .playOn(findViewById(R.id.btnScene3Again))
        }, 3000)
        player = MediaPlayer.create(this@ABCScenesForm, R.raw.success_drum_roll)
        Celebrations.prepareAndPlay(player)
        Celebrations.celebrateLong(findViewById(R.id.viewKonfettiScene3))
        showCongratImage(1)
    }

    /**
     * An answer is right when the chosen word, trimmed and lower-cased, contains the lesson letter
     * anywhere; for strChar c, CAT is right. A right answer locks input and shows the word, while
     * a wrong one keeps input open for another try. The card slides in either way, and only a
     * locked state at the end of its animation posts NextVocabRunnable after 2000 ms.
     */
    private fun checkVocabAnswer(chosen: String) {
        if (inputLocked) return
        val chosenLower = chosen.trim().lowercase(Locale.getDefault())
        val targetLower = strChar.trim().lowercase(Locale.getDefault())
        if (chosenLower.contains(targetLower)) {
            inputLocked = true
            relScene3Result.setBackgroundResource(R.drawable.sticker171)
            textScene3Result.text = chosen
            playRandomPraise()
        } else {
            inputLocked = false
            relScene3Result.setBackgroundResource(R.drawable.sticker134)
            textScene3Result.text = "WRONG - TRY AGAIN"
            player = MediaPlayer.create(this@ABCScenesForm, R.raw.wrong_answer)
            Celebrations.prepareAndPlay(player)
        }
        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(800L)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(arg0: Animator) {
                    Handler().post(ShowScene3ResultRunnable(this@ABCScenesForm))
                }

                override fun onAnimationEnd(arg0: Animator) {
                    if (inputLocked) {
                        Handler().postDelayed(NextVocabRunnable(this@ABCScenesForm), 2000L)
                    }
                }

                override fun onAnimationCancel(arg0: Animator) {}
                override fun onAnimationRepeat(arg0: Animator) {}
            })
            .playOn(relScene3Result)
    }

    // ─── Scene 4: Grid search ────────────────────────────────────
    private fun showScene4() {
        viewFlipper.displayedChild = 3
        inputLocked = false
        correctCount = 0
        findViewById<Button>(R.id.btnScene4Continue).visibility = View.GONE
        findViewById<Button>(R.id.btnScene4Again).visibility = View.GONE
        gridScene4 = findViewById(R.id.gridViewScene4)
        textInfo4.text = "Find the letter '" + strChar.lowercase(Locale.getDefault()) + "'"
        scene4Gems = arrayListOf(
            findViewById(R.id.imageGem0),
            findViewById(R.id.imageGem1),
            findViewById(R.id.imageGem2),
            findViewById(R.id.imageGem3),
            findViewById(R.id.imageGem4),
            findViewById(R.id.imageGem5),
            findViewById(R.id.imageGem6)
        )
        for (gem in scene4Gems) {
            Celebrations.loadImage(this@ABCScenesForm, gem, R.drawable.gems_153, w = 100, h = 100)
        }
        buildScene4Data()
        val rowLayout = R.layout.grid_row
        scene4GridAdapter = GridAdapter(this, rowLayout, scene4Data)
        gridScene4.adapter = scene4GridAdapter
    }

    /**
     * Adds seven cells holding the letter in lower case. It then appends other letters from a
     * shuffled A to Z, wrapping around, until 28 have been added, and shuffles all 35 cells. For a
     * letter in A to Z each pass yields 25, so the walk wraps and three letters appear twice. For
     * a character outside A to Z all 26 qualify, so two letters repeat.
     */
    private fun buildScene4Data() {
        scene4Data = ArrayList()
        val allLetters = ArrayList(letters.asList())
        allLetters.shuffle()
        var i = 0
        while (i < 7) {
            scene4Data.add(GridCell(strChar.lowercase(Locale.getDefault()), 0))
            i++
        }
        var charIdx = -1
        var added = 0
        while (true) {
            // Wrapping to 0 lets the walk continue past the end of the shuffled list.
            charIdx++
            if (charIdx >= allLetters.size) charIdx = 0
            if (!allLetters[charIdx].equals(strChar, true)) {
                scene4Data.add(GridCell(allLetters[charIdx].lowercase(Locale.getDefault()), 0))
                added++
                if (added >= 28) break
            }
        }
        scene4Data.shuffle()
    }

    // ─── Frog leaf jump ──────────────────────────────────────────
    private fun setupFrogScene() {
        viewFlipper.displayedChild = 6
        frogJump = findViewById(R.id.imageFrogJumping)
        frog1 = findViewById(R.id.imgFrog1)
        frog2 = findViewById(R.id.imgFrog2)
        correctLeaf = findViewById(R.id.imgLeafScene7)
        frog2.visibility = View.INVISIBLE
        correctLeaf.visibility = View.INVISIBLE
        findViewById<RelativeLayout>(R.id.relFrogFailed).visibility = View.INVISIBLE
        frogJumpLevel1 = arrayListOf(
            findViewById(R.id.btnRightLevel1),
            findViewById(R.id.btnLeft1Level1),
            findViewById(R.id.btnLeft2Level1)
        )
        frogJumpLevel2 = arrayListOf(
            findViewById(R.id.btnRightLevel2),
            findViewById(R.id.btnLeft1Level2),
            findViewById(R.id.btnLeft2Level2)
        )
        frogJumpLevel3 = arrayListOf(
            findViewById(R.id.btnRightLevel3),
            findViewById(R.id.btnLeft1Level3),
            findViewById(R.id.btnLeft2Level3)
        )
        frogJumpLevel4 = arrayListOf(
            findViewById(R.id.btnRightLevel4),
            findViewById(R.id.btnLeft1Level4),
            findViewById(R.id.btnLeft2Level4)
        )
        for (btn in frogJumpLevel1) btn.setOnClickListener(this)
        for (btn in frogJumpLevel2) btn.setOnClickListener(this)
        for (btn in frogJumpLevel3) btn.setOnClickListener(this)
        for (btn in frogJumpLevel4) btn.setOnClickListener(this)
        clearFrogLevel1()
        clearFrogLevel2()
        clearFrogLevel3()
        clearFrogLevel4()
        frogLevel = 4
        setupChoicesForFrog(4)
    }
    /**
     * Only a button tagged 1 in the row of the current frogLevel counts; taps on other rows or on
     * wrong leaves do nothing. A right tap disables the row, marks it with the leaf, speaks the
     * letter and sends the frog there. After 2200 ms the next row down is filled. After row 1,
     * frogLevel becomes -1 and the frog jumps to imgFrog22 instead.
     */
    private fun onFrogLeafTapped(view: View) {
        val row = when (frogLevel) {
            1 -> frogJumpLevel1
            2 -> frogJumpLevel2
            3 -> frogJumpLevel3
            4 -> frogJumpLevel4
            else -> return
        }
        // view.tag == 1 compares the boxed tag with 1 by equality. The identity check against the
        // row keeps taps on any row other than the current one from counting.
        if (view.tag == 1 && row.any { it === view }) {
            setButtonsEnabled(row, false)
            correctLeaf.visibility = View.VISIBLE
            val viewPos = IntArray(2)
            view.getLocationOnScreen(viewPos)
            val lp = correctLeaf.layoutParams as RelativeLayout.LayoutParams
            // The leaf goes to the button's screen position, raised by the button's height. A
            // button at (300, 900) with height 120 gives margins of 300 and 780.
            lp.leftMargin = viewPos[0]
            lp.topMargin = viewPos[1] - view.getHeight()
            correctLeaf.layoutParams = lp
            YoYo.with(Techniques.Bounce)
                .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .duration(400L)
                .playOn(correctLeaf)
            player = MediaPlayer()
            Celebrations.playAudio(this@ABCScenesForm, strChar, player)
            animateFrogJump(frogJump, view)
            // The next row is filled only after 2200 ms, by which time the 1000 ms delay in
            // animateFrogJump has passed and the slide listener has been registered.
            Handler(Looper.getMainLooper()).postDelayed({
                if (frogLevel > 1) {
                    frogLevel = frogLevel - 1
                    setupChoicesForFrog(frogLevel)
                } else {
                    frogLevel = -1
                    val destView = findViewById<View>(R.id.imgFrog22)
                    animateFrogJump(frogJump, destView)
                }
            }, 2200)
        }
    }
    /**
     * Blanks the three button texts of row 1; the three similar methods below do the same for rows
     * 2 to 4.
     */
    private fun clearFrogLevel1() {
        for (btn in frogJumpLevel1) {
            btn.text = ""
        }
    }

    private fun clearFrogLevel2() {
        for (btn in frogJumpLevel2) {
            btn.text = ""
        }
    }

    private fun clearFrogLevel3() {
        for (btn in frogJumpLevel3) {
            btn.text = ""
        }
    }

    private fun clearFrogLevel4() {
        for (btn in frogJumpLevel4) {
            btn.text = ""
        }
    }

    // ─── Frog button helpers ─────────────────────────────────────
    internal fun setButtonsEnabled(buttons: ArrayList<Button>, state: Boolean) {
        for (btn in buttons) {
            btn.setEnabled(state)
        }
    }

    // ─── Award screen ────────────────────────────────────────────
    private fun setupAwardScreen() {
        viewFlipper.displayedChild = 4
        inputLocked = false
        awardGiftBoxes = arrayListOf(
            findViewById(R.id.imageGift1),
            findViewById(R.id.imageGift2),
            findViewById(R.id.imageGift3)
        )
        awardGiftBoxes[0].tag = 0
        awardGiftBoxes[1].tag = 1
        awardGiftBoxes[2].tag = 2
        awardStickers = arrayListOf(
            findViewById(R.id.imageSticker1),
            findViewById(R.id.imageSticker2),
            findViewById(R.id.imageSticker3)
        )
        awardBonusPoints = arrayListOf(
            findViewById(R.id.textBonus1),
            findViewById(R.id.textBonus2),
            findViewById(R.id.textBonus3)
        )
        findViewById<Button>(R.id.btnScene7Continue).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.textAwardInfo).setTypeface(dosisFont)
        for (box in awardGiftBoxes) {
            box.setOnClickListener(this)
        }
        for (bonus in awardBonusPoints) {
            bonus.visibility = View.INVISIBLE
            bonus.setTypeface(dosisFont)
        }
        for (sticker in awardStickers) {
            sticker.visibility = View.INVISIBLE
        }
        Celebrations.loadImage(this@ABCScenesForm, awardGiftBoxes[0], R.drawable.gift_162_closed, w = 150, h = 150)
        Celebrations.loadImage(this@ABCScenesForm, awardGiftBoxes[1], R.drawable.gift_168_closed, w = 150, h = 150)
        Celebrations.loadImage(this@ABCScenesForm, awardGiftBoxes[2], R.drawable.gift_002_closed, w = 150, h = 150)
    }

    /**
     * Given the gift the child opened, reveals the other two; for incorrectIndex 1 the others are
     * 0 and 2. Each of them opens to its gift picture, gets a new random sticker, zooms in and
     * fades to 0.4 alpha so the chosen gift stands out. Any other index maps both sides to 0.
     */
    internal fun showAwardPair(incorrectIndex: Int) {
        val leftOther: Int
        val rightOther: Int
        when (incorrectIndex) {
            0 -> { leftOther = 1; rightOther = 2 }
            1 -> { leftOther = 0; rightOther = 2 }
            2 -> { leftOther = 0; rightOther = 1 }
            else -> { leftOther = 0; rightOther = 0 }
        }
        Celebrations.loadImage(this@ABCScenesForm, awardGiftBoxes[leftOther], getGiftImageId(leftOther), w = 150, h = 150)
        Celebrations.loadImage(this@ABCScenesForm, awardGiftBoxes[rightOther], getGiftImageId(rightOther), w = 150, h = 150)
        Celebrations.loadImage(this@ABCScenesForm, awardStickers[leftOther], randomStickerId(), w = 150, h = 150)
        Celebrations.loadImage(this@ABCScenesForm, awardStickers[rightOther], randomStickerId(), w = 150, h = 150)
        awardStickers[leftOther].visibility = View.VISIBLE
        awardStickers[rightOther].visibility = View.VISIBLE
        YoYo.with(Techniques.ZoomInUp)
            .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(800L)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(arg0: Animator) {}
                override fun onAnimationRepeat(arg0: Animator) {}
                override fun onAnimationCancel(arg0: Animator) {}
                override fun onAnimationEnd(arg0: Animator) {
                    awardStickers[leftOther].alpha = 0.4f
                }
            }).playOn(awardStickers[leftOther])
        YoYo.with(Techniques.ZoomInUp)
            .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(800L)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(arg0: Animator) {}
                override fun onAnimationRepeat(arg0: Animator) {}
                override fun onAnimationCancel(arg0: Animator) {}
                override fun onAnimationEnd(arg0: Animator) {
                    awardStickers[rightOther].alpha = 0.4f
                }
            }).playOn(awardStickers[rightOther])
    }

    /**
     * Opens one gift; the lock allows one pick until setupAwardScreen runs again. It shows and
     * saves the bonus, loads a random sticker and records its number, then pulses the gift. When
     * the pulse ends it plays the reward sound, shows the opened gift and zooms the sticker in
     * with AwardBounceListener.
     */
    private fun awardSticker(giftIndex: Int) {
        if (inputLocked) return
        inputLocked = true
        val bonus = randomBonusPoints()
        awardBonusPoints[giftIndex].text = "+$bonus Points"
        UserPrefs.addScore(this@ABCScenesForm, bonus)
        Celebrations.loadImage(this@ABCScenesForm, awardStickers[giftIndex], randomStickerId(), w = 170, h = 170)
        // recordStickerUse reads stickerIndex right after the randomStickerId call above, since
        // any later draw overwrites it. When getCache returns null, nothing is recorded.
        val pool = Celebrations.getCache()
        pool?.recordStickerUse(stickerIndex)
        YoYo.with(Techniques.Pulse)
            .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(100L)
            .repeat(12)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(arg0: Animator) {}
                override fun onAnimationRepeat(arg0: Animator) {}

                override fun onAnimationEnd(arg0: Animator) {
                    player = MediaPlayer.create(this@ABCScenesForm, R.raw.reward)
                    Celebrations.prepareAndPlay(player)
                    Celebrations.loadImage(this@ABCScenesForm, awardGiftBoxes[giftIndex], getGiftImageId(giftIndex), w = 170, h = 170)
                    YoYo.with(Techniques.ZoomInUp)
                        .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0L)
                        .duration(800L)
                        .repeat(0)
                        .withListener(AwardBounceListener(this@ABCScenesForm, giftIndex))
                        .playOn(awardStickers[giftIndex])
                    awardStickers[giftIndex].visibility = View.VISIBLE
                }
                override fun onAnimationCancel(arg0: Animator) {}
            }).playOn(awardGiftBoxes[giftIndex])
    }

    /**
     * Central router for every view wired with setOnClickListener(this), matched by id in order.
     * Continue buttons move the lesson forward, again buttons rerun a scene's entry method, and
     * the other branches pass taps to the scene handlers.
     */
    override fun onClick(view: View) {
        val id = view.id
        when {
            id == R.id.imageBackScene1 || id == R.id.relToolbarBack -> {
                finishScene()
            }
            id == R.id.textScene1_A || id == R.id.textScene1_B ||
            id == R.id.textScene1_C || id == R.id.textScene1_D ||
            id == R.id.textScene1_E -> {
                playCharSound(view as TextView)
            }
            id == R.id.btnScene1Continue -> {
                nextScene = 2
                playMonkeyAnimation(2)
            }
            id == R.id.imageButtonScene2_A -> onScene2BoxTapped(0)
            id == R.id.imageButtonScene2_B -> onScene2BoxTapped(1)
            id == R.id.imageButtonScene2_C -> onScene2BoxTapped(2)
            id == R.id.imageButtonScene2_D -> onScene2BoxTapped(3)
            id == R.id.btnScene2Continue -> {
                // x, y and z skip scene 3 and go to scene 4; the other letters go to scene 3.
                val isSpecial = strChar.equals("x", true) ||
                        strChar.equals("y", true) ||
                        strChar.equals("z", true)
                if (isSpecial) {
                    nextScene = 4
                    if (interstitialAd != null) showInterstitial() else showScene4()
                } else {
                    nextScene = 3
                    if (interstitialAd != null) showInterstitial() else restartScene3()
                }
            }
            id == R.id.btnScene3Option1 -> {
                // After the last pair, vocabIndex equals the list size, so option and sound taps
                // then do nothing.
                if (vocabIndex >= scene3VocabList.size) return
                checkVocabAnswer(scene3VocabList[vocabIndex].words[0].getWord())
            }
            id == R.id.btnScene3Option2 -> {
                if (vocabIndex >= scene3VocabList.size) return
                checkVocabAnswer(scene3VocabList[vocabIndex].words[1].getWord())
            }
            id == R.id.btnScene3Sound1 -> {
                if (vocabIndex >= scene3VocabList.size) return
                player = MediaPlayer()
                Celebrations.playAudio(this@ABCScenesForm, scene3VocabList[vocabIndex].words[0].getAudioName(), player)
            }
            id == R.id.btnScene3Sound2 -> {
                if (vocabIndex >= scene3VocabList.size) return
                player = MediaPlayer()
                Celebrations.playAudio(this@ABCScenesForm, scene3VocabList[vocabIndex].words[1].getAudioName(), player)
            }
            id == R.id.btnScene3Continue -> {
                nextScene = 4
                if (interstitialAd != null) showInterstitial() else showScene4()
            }
            // Continue from the grid goes to the frog scene; the award screen follows from
            // btnScene7To8.
            id == R.id.btnScene4Continue -> setupFrogScene()
            id == R.id.btnScene4Again -> showScene4()
            id == R.id.btnScene3Again -> restartScene3()
            id == R.id.btnScene2Again -> startScene2()
            id == R.id.btnScene1Again -> resetScene1()
            // The gift's tag, set in setupAwardScreen, is its index.
            id == R.id.imageGift1 || id == R.id.imageGift2 || id == R.id.imageGift3 -> {
                awardSticker(Integer.parseInt(view.tag.toString()))
            }
            // The speaker on the review screen replays the letter and bounces both letter forms.
            id == R.id.imageButtonSpeaker -> {
                player = MediaPlayer()
                Celebrations.playAudio(this@ABCScenesForm, strCharAudio, player)
                YoYo.with(Techniques.Bounce)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0L)
                    .duration(800L)
                    .playOn(txtReviewText1)
                YoYo.with(Techniques.Bounce)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0L)
                    .duration(800L)
                    .playOn(txtReviewText2)
            }
            // Continue from the review screen starts the monkey run, which then opens the
            // tap-the-letter scene.
            id == R.id.btnScene4To5 -> playMonkeyAnimation(1)
            // Ending the lesson adds a fixed 60 to the saved score and to the carry-over, converts
            // the carry-over, and starts CongratCompletionForm with the letter as course_title.
            // FLAG_ACTIVITY_NO_HISTORY keeps that screen out of the back stack once the user
            // leaves it. This activity is not finished here.
            id == R.id.btnScene7Continue -> {
                UserPrefs.addScore(this@ABCScenesForm, 60)
                Celebrations.setCarryOver(Celebrations.getCarryOver() + 60)
                Celebrations.convertCarryToPoints(this@ABCScenesForm)
                var nextIntent: Intent
                nextIntent = Intent(this@ABCScenesForm, CongratCompletionForm::class.java)
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                nextIntent.putExtra("course_type", 0)
                nextIntent.putExtra("course_title", strChar)
                startActivity(nextIntent)
            }
            id == R.id.btnRightLevel4 || id == R.id.btnLeft1Level4 ||
            id == R.id.btnLeft2Level4 || id == R.id.btnRightLevel1 ||
            id == R.id.btnLeft1Level1 || id == R.id.btnLeft2Level1 ||
            id == R.id.btnRightLevel2 || id == R.id.btnLeft1Level2 ||
            id == R.id.btnLeft2Level2 || id == R.id.btnRightLevel3 ||
            id == R.id.btnLeft1Level3 || id == R.id.btnLeft2Level3 -> {
                onFrogLeafTapped(view)
            }
            // Replays the frog scene from the top through startFrogJump.
            id == R.id.btnScene7Again -> {
                startFrogJump()
            }
            id == R.id.btnScene7To8 -> setupAwardScreen()
        }
    }

    // ─── Nested types ────────────────────────────────────────────
    class SceneBox(btn: ImageButton, txt: TextView) {
        var button: ImageButton = btn
            private set
        var label: TextView = txt
            private set
    }

    /**
     * One quiz question: two WordEntry items, a right word and a wrong word. showNextVocab
     * shuffles this list in place.
     */
    class VocabSet(vocabList: ArrayList<WordEntry>) {
        var words: ArrayList<WordEntry> = vocabList
            private set
    }

    /**
     * One grid letter and its state, 0 for not found and 1 for found. state is mutable so the
     * click listener can mark a find.
     */
    inner class GridCell(charVal: String, var state: Int) {
        var charValue: String = charVal
            private set
    }
    /**
     * Requires a non-null context and item list; the !! operators throw at construction otherwise.
     */
    inner class GridAdapter(
        context: Context?,
        private val layoutResId: Int,
        private val items: ArrayList<GridCell>?
    ) : ArrayAdapter<GridCell>(context!!, layoutResId, items!!) {

        /**
         * Inflates a row only when no recycled view is given, and caches its label in a ViewHolder
         * stored as the view's tag. Binding runs every time: text, position tag, font and a colour
         * from state. A recycled label therefore reports the current cell's position, and found
         * cells stay yellow after scrolling.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convView = convertView
            val holder: ViewHolder
            if (convView == null) {
                val inflater = (context as Activity).layoutInflater
                convView = inflater.inflate(layoutResId, parent, false)
                holder = ViewHolder()
                holder.label = convView.findViewById<View>(R.id.gridItemText) as TextView
                // The listener is attached once, at inflation, and reads the position from the tag
                // set below on each bind.
                holder.label?.setOnClickListener(gridClickListener)
                convView.tag = holder
            } else {
                holder = convView.tag as ViewHolder
            }
            val cell = items!![position]
            holder.label?.text = cell.charValue
            holder.label?.tag = position
            holder.label?.setTypeface(dosisFont)
            if (cell.state == 0) {
                holder.label?.setTextColor(Color.WHITE)
            } else if (cell.state == 1) {
                holder.label?.setTextColor(Color.YELLOW)
            }
            return convView!!
        }
    }

    class ViewHolder {
        var label: TextView? = null
    }

    /**
     * Reads the lesson character and level from the intent extras; a missing extras bundle or
     * missing character throws. It derives the audio name and display capital, binds shared views
     * and listeners, and sets localized button texts and auto-sizing. It hides the congrat images
     * and the monkey, then opens the review screen, which plays the letter's sound. Ads are set up
     * only when UserPrefs.getHideAds returns 0.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.abc_scenes_form)
        Celebrations.init(this)
        language = UserPrefs.getLanguage(this)
        loadLocalization()
        strChar = intent.extras!!.getString("character")!!
        level = intent.extras!!.getInt("level")
        strCharAudio = strChar
        // Only these four characters are renamed; every other character serves as its own audio
        // name.
        if (strChar == "ä") strCharAudio = "a_umlaut"
        else if (strChar == "ö") strCharAudio = "o_umlaut"
        else if (strChar == "ü") strCharAudio = "u_umlaut"
        else if (strChar == "ß") strCharAudio = "bb_umlaut"
        strCharUppercase = when (strCharAudio.equals("bb_umlaut", true)) {
            true -> "ẞ"
            else -> strChar.uppercase()
        }
        findViewById<TextView>(R.id.textToolbar).text = "Letter '" + strChar.lowercase(Locale.getDefault()) + "'"
        (findViewById<View>(R.id.textToolbar) as TextView).typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        (findViewById<View>(R.id.textScore) as? TextView)?.typeface = dosisFont
        btnContinue1 = findViewById(R.id.btnScene1Continue)
        btnContinue1.typeface = dosisFont
        btnContinue1.setOnClickListener(this)
        findViewById<Button>(R.id.btnScene2Continue).setOnClickListener(this)
        findViewById<Button>(R.id.btnScene3Continue).setOnClickListener(this)
        findViewById<Button>(R.id.btnScene4Continue).setOnClickListener(this)
        findViewById<Button>(R.id.btnScene7Continue).setOnClickListener(this)
        findViewById<Button>(R.id.btnScene7To8).setOnClickListener(this)
        findViewById<Button>(R.id.btnScene7Again).setOnClickListener(this)
        (findViewById<View>(R.id.imageBackScene1) as ImageButton).setOnClickListener(this)
        (findViewById<View>(R.id.relToolbarBack) as RelativeLayout).setOnClickListener(this)
        viewFlipper = findViewById(R.id.viewFlipperABC)
        textInfo1 = findViewById(R.id.textScene1Info)
        textInfo1.setTypeface(dosisFont)
        textExample1 = findViewById(R.id.textScene1_Example1)
        textExample1.setTypeface(dosisFont)
        textExample2 = findViewById(R.id.textScene1_Example2)
        textExample2.setTypeface(dosisFont)
        textInfo2 = findViewById(R.id.textScene2Info)
        textInfo2.setTypeface(dosisFont)
        textInfo3 = findViewById(R.id.textInfo)
        textInfo3.setTypeface(dosisFont)
        textInfo4 = findViewById(R.id.textScene4Info)
        textInfo4.setTypeface(dosisFont)
        findViewById<TextView>(R.id.textScene3Header).setTypeface(dosisFont)
        relScene3Result = findViewById(R.id.relScene3Result)
        textScene3Result = findViewById(R.id.textScene3Result)

        scene1Buttons = arrayListOf(
            findViewById(R.id.textScene1_A),
            findViewById(R.id.textScene1_B),
            findViewById(R.id.textScene1_C),
            findViewById(R.id.textScene1_D),
            findViewById(R.id.textScene1_E)
        )
        initScene1Colors()
        findViewById<Button>(R.id.btnScene4Again).setOnClickListener(this)
        findViewById<Button>(R.id.btnScene3Again).setOnClickListener(this)
        findViewById<Button>(R.id.btnScene2Again).setOnClickListener(this)
        findViewById<Button>(R.id.btnScene1Again).setOnClickListener(this)
        findViewById<Button>(R.id.btnScene1Continue).setText(Celebrations.getContinueText(language))
        findViewById<Button>(R.id.btnScene2Continue).setText(Celebrations.getContinueText(language))
        findViewById<Button>(R.id.btnScene3Continue).setText(Celebrations.getContinueText(language))
        findViewById<Button>(R.id.btnScene4Continue).setText(Celebrations.getContinueText(language))
        findViewById<Button>(R.id.btnScene7Continue).setText(Celebrations.getContinueText(language))
        findViewById<Button>(R.id.btnScene4To5).setText(Celebrations.getContinueText(language))
        findViewById<Button>(R.id.btnScene7To8).setText(Celebrations.getContinueText(language))
        findViewById<Button>(R.id.btnScene1Again).setText(playAgainText)
        findViewById<Button>(R.id.btnScene2Again).setText(playAgainText)
        findViewById<Button>(R.id.btnScene3Again).setText(playAgainText)
        findViewById<Button>(R.id.btnScene4Again).setText(playAgainText)
        findViewById<Button>(R.id.btnScene7Again).setText(playAgainText)
        // Uniform auto-size from 12 to 22 in steps of 1, with unit 2 (TypedValue.COMPLEX_UNIT_SP),
        // lets long localized texts fit the buttons.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(R.id.btnScene1Continue), 12, 22, 1, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(R.id.btnScene2Continue), 12, 22, 1, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(R.id.btnScene3Continue), 12, 22, 1, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(R.id.btnScene4Continue), 12, 22, 1, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(R.id.btnScene7Continue), 12, 22, 1, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(R.id.btnScene4To5), 12, 22, 1, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(R.id.btnScene1Again), 12, 22, 1, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(R.id.btnScene2Again), 12, 22, 1, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(R.id.btnScene3Again), 12, 22, 1, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(R.id.btnScene4Again), 12, 22, 1, 2)
        // The tiles use this activity as their listener, so onClick routes them to playCharSound.
        for (btn in scene1Buttons) {
            btn.setOnClickListener(this)
            btn.typeface = dosisFont
            btn.includeFontPadding = false
        }
        imgCongrat1 = findViewById(R.id.imageCongrat1)
        imgCongrat2 = findViewById(R.id.imageCongrat2)
        imgCongrat3 = findViewById(R.id.imageCongrat3)
        imgCongrat1.visibility = View.INVISIBLE
        imgCongrat2.visibility = View.INVISIBLE
        imgCongrat3.visibility = View.INVISIBLE
        imgMonkeyRight = findViewById(R.id.imageMonkeyRight)
        imgMonkeyRight.visibility = View.INVISIBLE
        // The review screen is the first one shown: it switches to flipper child 5 and starts its
        // entrance.
        setupMagicBoxScene()
        updateScoreText()
        if (UserPrefs.getHideAds(this@ABCScenesForm) == 0) {
            setupBannerAd()
            loadInterstitialAd()
        }
    }

    /**
     * Shows the saved score from UserPrefs in the toolbar.
     */
    internal fun updateScoreText() {
        val score = UserPrefs.getScore(this@ABCScenesForm)
        findViewById<TextView>(R.id.textScore).text = score.toString()
    }

    /**
     * Timeline: the letter is spoken at once, and after 1000 ms the box drops in. It then bounces
     * with repeat(7), and its picture turns into a card. After another 300 ms the capital rises,
     * and finishReviewEntrance continues from there.
     */
    private fun setupMagicBoxScene() {
        viewFlipper.displayedChild = 5
        imgMagicBox = findViewById(R.id.imageMagicBox)
        Celebrations.loadImage(this@ABCScenesForm, imgMagicBox, R.drawable.box_111)
        imgMagicBox.visibility = View.INVISIBLE
        txtReviewText1 = findViewById(R.id.textScene5)
        txtReviewText1.setTypeface(dosisFont)
        txtReviewText1.text = strCharUppercase
        txtReviewText2 = findViewById(R.id.textScene6)
        txtReviewText2.setTypeface(dosisFont)
        txtReviewText2.text = strChar.lowercase()
        txtReviewText1.visibility = View.INVISIBLE
        txtReviewText2.visibility = View.INVISIBLE
        findViewById<ImageButton>(R.id.imageButtonSpeaker).visibility = View.INVISIBLE
        findViewById<Button>(R.id.btnScene4To5).visibility = View.INVISIBLE
        findViewById<Button>(R.id.btnScene4To5).setTypeface(dosisFont)
        findViewById<ImageButton>(R.id.imageButtonSpeaker).setOnClickListener(this)
        findViewById<Button>(R.id.btnScene4To5).setOnClickListener(this)
        player = MediaPlayer()
        Celebrations.playAudio(this@ABCScenesForm, strCharAudio, player)
        Handler(Looper.getMainLooper()).postDelayed({
            YoYo.with(Techniques.BounceInDown)
                .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L)
                .duration(400L)
                .repeat(0)
                .onStart { imgMagicBox.visibility = View.VISIBLE }
                .onEnd {
                    YoYo.with(Techniques.Bounce)
                        .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0L)
                        .duration(200L)
                        .repeat(7)
                        .onEnd {
                            Celebrations.loadImage(this@ABCScenesForm, imgMagicBox, R.drawable.card_118)
                            Handler(Looper.getMainLooper()).postDelayed({
                                YoYo.with(Techniques.BounceInUp)
                                    .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
                                    .interpolate(AccelerateDecelerateInterpolator())
                                    .duration(500L)
                                    .repeat(0)
                                    .onStart { txtReviewText1.visibility = View.VISIBLE }
                                    .onEnd { finishReviewEntrance() }
                                    .playOn(txtReviewText1)
                            }, 300)
                        }.playOn(imgMagicBox)
                }.playOn(imgMagicBox)
        }, 1000)
    }

    /**
     * When useNumbers is false, the lower-case letter rises first, and only then do the continue
     * and speaker buttons appear. When useNumbers is set, the buttons appear at once.
     */
    private fun finishReviewEntrance() {
        if (!useNumbers) {
            YoYo.with(Techniques.BounceInUp)
                .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .duration(500L)
                .repeat(0)
                .onStart { txtReviewText2.visibility = View.VISIBLE }
                .onEnd {
                    findViewById<Button>(R.id.btnScene4To5).visibility = View.VISIBLE
                    YoYo.with(Techniques.BounceIn)
                        .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0L)
                        .duration(800L)
                        .playOn(findViewById(R.id.btnScene4To5))
                    findViewById<ImageButton>(R.id.imageButtonSpeaker).visibility = View.VISIBLE
                    YoYo.with(Techniques.BounceIn)
                        .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0L)
                        .duration(800L)
                        .playOn(findViewById(R.id.imageButtonSpeaker))
                }
                .playOn(txtReviewText2)
        } else {
            findViewById<Button>(R.id.btnScene4To5).visibility = View.VISIBLE
            YoYo.with(Techniques.BounceIn)
                .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L)
                .duration(800L)
                .playOn(findViewById(R.id.btnScene4To5))
            findViewById<ImageButton>(R.id.imageButtonSpeaker).visibility = View.VISIBLE
            YoYo.with(Techniques.BounceIn)
                .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L)
                .duration(800L)
                .playOn(findViewById(R.id.imageButtonSpeaker))
        }
    }

    /**
     * Type 1, 2 or 3 picks an image and hides the other two; any other type uses image 1 and hides
     * nothing. It acts only if the chosen image is hidden, so a repeat call while it is showing is
     * ignored. The image swings without end, bounces up at once and slides down after 3000 ms,
     * ending hidden so it can be shown again.
     */
    internal fun showCongratImage(type: Int) {
        var congratView: ImageView = imgCongrat1
        when (type) {
            1 -> { congratView = imgCongrat1; imgCongrat2.visibility = View.INVISIBLE; imgCongrat3.visibility = View.INVISIBLE }
            2 -> { congratView = imgCongrat2; imgCongrat1.visibility = View.INVISIBLE; imgCongrat3.visibility = View.INVISIBLE }
            3 -> { congratView = imgCongrat3; imgCongrat1.visibility = View.INVISIBLE; imgCongrat2.visibility = View.INVISIBLE }
        }
        if (congratView.visibility == View.INVISIBLE) {
            YoYo.with(Techniques.Swing)
                .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L)
                .duration(1200L)
                .repeat(YoYo.INFINITE)
                .playOn(congratView)
            val theView = congratView
            Handler(Looper.getMainLooper()).postDelayed({
                YoYo.with(Techniques.BounceInUp)
                    .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0L)
                    .duration(500L)
                    .repeat(0)
                    .onStart { theView.visibility = View.VISIBLE }
                    .playOn(theView)
            }, 0)
            Handler(Looper.getMainLooper()).postDelayed({
                YoYo.with(Techniques.SlideOutDown)
                    .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0L)
                    .duration(400L)
                    .repeat(0)
                    .onEnd { theView.visibility = View.INVISIBLE }
                    .playOn(theView)
            }, 3000)
        }
    }

    /**
     * Each tile plays once: tag 1 marks it used until resetScene1 or showScene1 clears it. It
     * speaks the letter, swings the picture and zooms the tile away with SceneEndListener. It also
     * shows a congrat image picked by Celebrations.randomInt(1, 3).
     */
    private fun playCharSound(charView: TextView) {
        if (Integer.parseInt(charView.tag.toString()) == 1) return
        charView.tag = 1
        player = MediaPlayer()
        Celebrations.playAudio(this@ABCScenesForm, strCharAudio, player)
        YoYo.with(Techniques.Swing)
            .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(1200L)
            .repeat(0)
            .playOn(findViewById(R.id.imageScene1_A))
        YoYo.with(Techniques.ZoomOutUp)
            .pivot(Float.MAX_VALUE,  Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(1000L)
            .repeat(0)
            .withListener(SceneEndListener(charView, this@ABCScenesForm))
            .playOn(charView)
        showCongratImage(Celebrations.randomInt(1, 3))
    }

    /**
     * This override and the two below only call the superclass.
     */
    public override fun onDestroy() {
        super.onDestroy()
    }

    public override fun onPause() {
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
    }

    /**
     * Back leaves the lesson at once, from any scene.
     */
    override fun onBackPressed() {
        finishScene()
    }
}
