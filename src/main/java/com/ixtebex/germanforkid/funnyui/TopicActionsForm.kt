/*
 * Shows the activity menu for one vocabulary topic, or for all topics when the "Topic" extra is
 * "-", and launches the chosen game activity with that topic passed on. onCreate reads the topic
 * and loads per-game progress and the entry counts that serve as progress maximums. It then styles
 * and wires every menu tile and locks the tiles that the topic or the German language setting does
 * not support. Finally it fills in the bookmark, title, score, progress bars and localized labels,
 * and may start a banner ad. Clicks go through onClick, which turns a view id into a string game
 * code held in menuId and hands it to openGame; the same codes key the progress map, so a new code
 * needs matching entries in both places. onResume repeats the score and progress refresh so that
 * values changed by a finished game appear on return.
 */
package com.ixtebex.germanforkid.funnyui

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.id as DimenIds
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.layout as LayoutIds
import app.vocab.Topic
import app.vocab.UserPrefs

/**
 * Registers itself as the click listener for every tile, both back controls and the bookmark
 * button, so all taps arrive in onClick.
 */
class TopicActionsForm : AppCompatActivity(), View.OnClickListener {
    /**
     * Null until loadBannerAd runs, and stays null when ads are hidden; the catch blocks use a
     * safe call because the failure can happen before this is assigned.
     */
    private var mAdView: AdView? = null

    /**
     * Raw value of the "Topic" extra; "-" (compared ignoring case) selects all-topics mode, in
     * which progress is not shown and the object list and odd-one-out tiles are unavailable.
     */
    private lateinit var topicStr: String
    /**
     * Game code chosen in onClick and read at once by openGame, so it is always set before use;
     * the same strings are the keys of progressData.
     */
    private lateinit var menuId: String
    /**
     * Per-game progress counts keyed by game code (for example "14" for speaking, "9" for the word
     * game), read from the cache for the lowercased topic.
     */
    private lateinit var progressData: HashMap<String, Int>
    /**
     * Number of entries in the topic, used as the maximum for every progress bar except the word
     * game; stays 0 in all-topics mode, where the bars are never filled.
     */
    private var maxProgress = 0
    /**
     * Maximum for the word game bar (code "9"), taken from the count of short entries in the
     * topic's file, with maxProgress used when that count is 0.
     */
    private var maxProgressAlt = 0
    /**
     * Its tag holds the bookmark state as 0 or 1; updateBookmarkState sets it in onCreate before
     * the button can be clicked, and toggleBookmark reads it.
     */
    private lateinit var btnBookmark: ImageButton
    /**
     * Replaced in onCreate by the user's setting, then used to pick the label language in
     * setupLabels.
     */
    private var language: String = "en"

    /**
     * Loaded at its first use, once the activity has a context (not while it is constructed).
     */
    private val typeface: Typeface by lazy { FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this) }

    /**
     * Flips the bookmark between its two tag states and writes the new state to the cache first.
     * If the cache reports false, the method returns before touching the tag or the icon, so the
     * icon keeps matching what was stored.
     */
    private fun toggleBookmark() {
        val resId: Int
        // Tag 0 means not bookmarked; any other tag value is treated as bookmarked and gets
        // cleared.
        if (btnBookmark.tag == 0) {
            if (!Celebrations.getCache()?.setBookmarkTopic(topicStr, true)!!) return
            btnBookmark.tag = 1
            resId = DrawableIds.bookmarkOn
        } else {
            if (!Celebrations.getCache()?.setBookmarkTopic(topicStr, false)!!) return
            btnBookmark.tag = 0
            resId = DrawableIds.bookmarkOff
        }
        // Reached only after a successful write; resId was picked in the same branch as the new
        // tag.
        btnBookmark.setBackgroundResource(resId)
    }

    /**
     * Ends the activity and returns to whatever started it; the back button, the back layout and
     * the system back press all come here.
     */
    private fun closeForm() = finish()

    override fun onBackPressed() = closeForm()

    /**
     * The title is always shown in upper case whatever the caller passes, so "All Topics" becomes
     * "ALL TOPICS".
     */
    private fun setTitleText(text: String) {
        findViewById<TextView>(DimenIds.txtTitle).text = text.uppercase()
    }


    /**
     * Creates a banner AdView, adds it to the adContainer layout and requests an ad. The unit id
     * and size are set before loadAd, as the Mobile Ads SDK needs. The listener hides the view
     * when loading fails, so no empty space is left, and shows it when an ad arrives.
     */
    private fun loadBannerAd() {
        try {
            val adContainerView = findViewById<LinearLayout>(DimenIds.adContainer)
            mAdView = AdView(this)
            mAdView!!.apply {
                setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                setAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        mAdView!!.visibility = View.GONE
                    }

                    override fun onAdLoaded() {
                        mAdView!!.visibility = View.VISIBLE
                    }
                })
                // Made visible before the request; the listener decides the final visibility once
                // loading ends.
                visibility = View.VISIBLE
                adContainerView.addView(this)
                val adRequest = AdRequest.Builder().build()
                // The size comes from Celebrations.getAdSize for this activity.
                setAdSize(Celebrations.getAdSize(this@TopicActionsForm))
                loadAd(adRequest)
            }
        } catch (e: NoClassDefFoundError) {
            mAdView?.visibility = View.GONE
        } catch (e: Exception) {
            mAdView?.visibility = View.GONE
        }
    }

    /**
     * Sets which game tiles can be used for the current topic. Every lock overlay is first hidden
     * and every menu enabled, and the topic checks below only add locks. The result therefore
     * depends only on topicStr, and overlapping checks never undo each other. Example: "Alphabet"
     * matches three blocks and ends with picture pick, translation, word game, shuffled word,
     * hangman, vocab quiz and both balloon tiles locked. Topic names are compared ignoring case.
     */
    private fun applyTopicVisibility() {
        // Defaults: hide all lock overlays and enable all menus
        findViewById<View>(DimenIds.lockPicturePick).visibility = View.INVISIBLE
        findViewById<View>(DimenIds.menuPicturePick).isEnabled = true
        findViewById<View>(DimenIds.lockWordGame).visibility = View.INVISIBLE
        findViewById<View>(DimenIds.menuWordGame).isEnabled = true
        findViewById<View>(DimenIds.lockShuffledWord).visibility = View.INVISIBLE
        findViewById<View>(DimenIds.menuShuffledWord).isEnabled = true
        findViewById<View>(DimenIds.lockHangman).visibility = View.INVISIBLE
        findViewById<View>(DimenIds.menuHangman).isEnabled = true
        findViewById<View>(DimenIds.lockVocabQuiz).visibility = View.INVISIBLE
        findViewById<View>(DimenIds.menuVocabQuiz).isEnabled = true
        findViewById<View>(DimenIds.lockWordBalloon).visibility = View.INVISIBLE
        // Both word balloon menus share the single lockWordBalloon overlay.
        findViewById<View>(DimenIds.menuWordBalloonOne).isEnabled = true
        findViewById<View>(DimenIds.menuWordBalloonTwo).isEnabled = true
        findViewById<View>(DimenIds.lockOddOneOut).visibility = View.INVISIBLE
        findViewById<View>(DimenIds.menuOddOneOut).isEnabled = true
        findViewById<View>(DimenIds.lockPuzzle).visibility = View.INVISIBLE
        findViewById<View>(DimenIds.menuPuzzle).isEnabled = true
        findViewById<View>(DimenIds.lockWordTranslation).visibility = View.INVISIBLE
        findViewById<View>(DimenIds.menuWordTranslation).isEnabled = true

        // All Topics
        if (topicStr.equals("-", true)) {
            // In all-topics mode the object list tile is removed from the layout with GONE rather
            // than locked, and odd-one-out is locked.
            findViewById<View>(DimenIds.menuObjectList).visibility = View.GONE
            findViewById<View>(DimenIds.menuOddOneOut).isEnabled = false
            findViewById<View>(DimenIds.lockOddOneOut).visibility = View.VISIBLE
        }

        // Alphabet / DaysOfWeek / Easter: lock picture pick and translation quiz
        if (topicStr.equals("Alphabet", true) || topicStr.equals("DaysOfWeek", true)
            || topicStr.equals("Easter", true)
        ) {
            // A disabled view does not call its click listener, so setting isEnabled to false is
            // what stops these tiles from opening; the lock overlay is only the visible sign.
            findViewById<View>(DimenIds.menuPicturePick).isEnabled = false
            findViewById<View>(DimenIds.lockPicturePick).visibility = View.VISIBLE
            findViewById<View>(DimenIds.lockWordTranslation).visibility = View.VISIBLE
            findViewById<View>(DimenIds.menuWordTranslation).isEnabled = false
        }

        // Alphabet / DailyRoutines: lock word game
        if (topicStr.equals("Alphabet", true)) {
            findViewById<View>(DimenIds.menuWordGame).isEnabled = false
            findViewById<View>(DimenIds.lockWordGame).visibility = View.VISIBLE
        } else if (topicStr.equals("DailyRoutines", true)) {
            findViewById<View>(DimenIds.menuWordGame).isEnabled = false
            findViewById<View>(DimenIds.lockWordGame).visibility = View.VISIBLE
        }

        // Colors: lock puzzle
        if (topicStr.equals("Colors", true)) {
            // Colors is the only topic that locks the puzzle.
            findViewById<View>(DimenIds.menuPuzzle).isEnabled = false
            findViewById<View>(DimenIds.lockPuzzle).visibility = View.VISIBLE
        }

        // Alphabet: lock the word games
        if (topicStr.equals("Alphabet", true)) {
            findViewById<View>(DimenIds.menuShuffledWord).isEnabled = false
            findViewById<View>(DimenIds.lockShuffledWord).visibility = View.VISIBLE
            findViewById<View>(DimenIds.menuHangman).isEnabled = false
            findViewById<View>(DimenIds.lockHangman).visibility = View.VISIBLE
            findViewById<View>(DimenIds.menuVocabQuiz).isEnabled = false
            findViewById<View>(DimenIds.lockVocabQuiz).visibility = View.VISIBLE
            findViewById<View>(DimenIds.menuWordBalloonOne).isEnabled = false
            findViewById<View>(DimenIds.menuWordBalloonTwo).isEnabled = false
            findViewById<View>(DimenIds.lockWordBalloon).visibility = View.VISIBLE
            // For Alphabet this whole row is removed from the layout with GONE, so it takes no
            // space.
            findViewById<View>(DimenIds.alphabetHiddenRow)
                .visibility = View.GONE
        }
    }


    /**
     * Reloads progressData from the cache for the lowercased topic so that onResume picks up
     * progress a game has saved. In all-topics mode it returns early. Any exception, including a
     * null cache or result reaching the !!, leaves the previous map in place.
     */
    private fun loadProgressData() {
        try {
            // Here the topic is trimmed before it is compared with "-".
            if (topicStr.trim().equals("-", true)) return
            progressData =
                Celebrations.getCache()?.getGameProgress(topicStr.lowercase())!!
        } catch (_: Exception) {
            // ignore silently
        }
    }

    /**
     * Sets each bar's maximum and, when the map has that game's code, its value and a rounded
     * percentage label. Example: code "14" with value 7 and maxProgress 20 gives 7 * 100.0 / 20 =
     * 35.0, so the label reads "35%". Any exception stops the remaining bars and is ignored.
     */
    private fun updateProgressBars() {
        try {
            if (topicStr.trim().equals("-", true)) return

            findViewById<ProgressBar>(DimenIds.progressSpeak).max = maxProgress
            // A code missing from the map leaves that bar's previous value and label unchanged;
            // only the maximum is updated.
            if (progressData.containsKey("14")) {
                findViewById<ProgressBar>(DimenIds.progressSpeak).progress =
                    (progressData["14"]!! as Number).toInt()
                findViewById<TextView>(DimenIds.txtProgressSpeak).text =
                    "${Math.round((progressData["14"]!! as Number).toInt() * 100.0 / maxProgress)}%"
            }

            findViewById<ProgressBar>(DimenIds.progressDictation).max = maxProgress
            if (progressData.containsKey("15")) {
                findViewById<ProgressBar>(DimenIds.progressDictation).progress =
                    (progressData["15"]!! as Number).toInt()
                findViewById<TextView>(DimenIds.txtProgressDictation).text =
                    "${Math.round((progressData["15"]!! as Number).toInt() * 100.0 / maxProgress)}%"
            }

            findViewById<ProgressBar>(DimenIds.progressPicturePick).max = maxProgress
            if (progressData.containsKey("13")) {
                findViewById<ProgressBar>(DimenIds.progressPicturePick).progress =
                    (progressData["13"]!! as Number).toInt()
                findViewById<TextView>(DimenIds.txtProgressPicturePick).text =
                    "${Math.round((progressData["13"]!! as Number).toInt() * 100.0 / maxProgress)}%"
            }

            findViewById<ProgressBar>(DimenIds.progressGameEasy).max = maxProgress
            if (progressData.containsKey("5")) {
                findViewById<ProgressBar>(DimenIds.progressGameEasy).progress =
                    (progressData["5"]!! as Number).toInt()
                findViewById<TextView>(DimenIds.txtProgressGameEasy).text =
                    "${Math.round((progressData["5"]!! as Number).toInt() * 100.0 / maxProgress)}%"
            }

            findViewById<ProgressBar>(DimenIds.progressGameMedium).max = maxProgress
            if (progressData.containsKey("6")) {
                findViewById<ProgressBar>(DimenIds.progressGameMedium).progress =
                    (progressData["6"]!! as Number).toInt()
                findViewById<TextView>(DimenIds.txtProgressGameMedium).text =
                    "${Math.round((progressData["6"]!! as Number).toInt() * 100.0 / maxProgress)}%"
            }

            findViewById<ProgressBar>(DimenIds.progressGameHard).max = maxProgress
            if (progressData.containsKey("7")) {
                findViewById<ProgressBar>(DimenIds.progressGameHard).progress =
                    (progressData["7"]!! as Number).toInt()
                findViewById<TextView>(DimenIds.txtProgressGameHard).text =
                    "${Math.round((progressData["7"]!! as Number).toInt() * 100.0 / maxProgress)}%"
            }

            // The word game uses maxProgressAlt for both the bar maximum and the percentage, so 6
            // of 12 short entries shows "50%".
            findViewById<ProgressBar>(DimenIds.progressWordGame).max = maxProgressAlt
            if (progressData.containsKey("9")) {
                findViewById<ProgressBar>(DimenIds.progressWordGame).progress =
                    (progressData["9"]!! as Number).toInt()
                findViewById<TextView>(DimenIds.txtProgressWordGame).text =
                    "${Math.round((progressData["9"]!! as Number).toInt() * 100.0 / maxProgressAlt)}%"
            }

            findViewById<ProgressBar>(DimenIds.progressShuffledWord).max = maxProgress
            if (progressData.containsKey("16")) {
                findViewById<ProgressBar>(DimenIds.progressShuffledWord).progress =
                    (progressData["16"]!! as Number).toInt()
                findViewById<TextView>(DimenIds.txtProgressShuffledWord).text =
                    "${Math.round((progressData["16"]!! as Number).toInt() * 100.0 / maxProgress)}%"
            }

            findViewById<ProgressBar>(DimenIds.progressHangman).max = maxProgress
            if (progressData.containsKey("17")) {
                findViewById<ProgressBar>(DimenIds.progressHangman).progress =
                    (progressData["17"]!! as Number).toInt()
                findViewById<TextView>(DimenIds.txtProgressHangman).text =
                    "${Math.round((progressData["17"]!! as Number).toInt() * 100.0 / maxProgress)}%"
            }

            findViewById<ProgressBar>(DimenIds.progressVocabQuiz).max = maxProgress
            if (progressData.containsKey("10")) {
                findViewById<ProgressBar>(DimenIds.progressVocabQuiz).progress =
                    (progressData["10"]!! as Number).toInt()
                findViewById<TextView>(DimenIds.txtProgressVocabQuiz).text =
                    "${Math.round((progressData["10"]!! as Number).toInt() * 100.0 / maxProgress)}%"
            }

            findViewById<ProgressBar>(DimenIds.progressWordBalloonOne).max = maxProgress
            if (progressData.containsKey("19")) {
                findViewById<ProgressBar>(DimenIds.progressWordBalloonOne).progress =
                    (progressData["19"]!! as Number).toInt()
                findViewById<TextView>(DimenIds.txtProgressWordBalloonOne).text =
                    "${Math.round((progressData["19"]!! as Number).toInt() * 100.0 / maxProgress)}%"
            }

            findViewById<ProgressBar>(DimenIds.progressWordBalloonTwo).max = maxProgress
            if (progressData.containsKey("20")) {
                findViewById<ProgressBar>(DimenIds.progressWordBalloonTwo).progress =
                    (progressData["20"]!! as Number).toInt()
                findViewById<TextView>(DimenIds.txtProgressWordBalloonTwo).text =
                    "${Math.round((progressData["20"]!! as Number).toInt() * 100.0 / maxProgress)}%"
            }

        } catch (_: Exception) {
            // ignore silently
        }
    }

    /**
     * Reads the stored bookmark flag and sets both the tag and the icon to match, which gives
     * toggleBookmark its starting state.
     */
    private fun updateBookmarkState() {
        if (Celebrations.getCache()!!.isBookmarkedTopic(topicStr)) {
            btnBookmark.tag = 1
            btnBookmark.setBackgroundResource(DrawableIds.bookmarkOn)
        } else {
            btnBookmark.tag = 0
            btnBookmark.setBackgroundResource(DrawableIds.bookmarkOff)
        }
    }

    /**
     * Looks up 20 label keys in localization/topic_action.txt for the current language. The
     * results are used by position, so index n matches the nth key in the list, and reordering the
     * keys needs the same change in the assignments below.
     */
    private fun setupLabels() {
        val l = Celebrations.lookupValues(
            this, "localization/topic_action.txt", language,
            listOf(
                "dictionary", "pronunciation", "listen_write", "pick_a_picture",
                "listening", "easy", "medium", "hard",
                "1_pic_1_word", "rebuild_words", "save_monkey", "word_quiz",
                "sound_match", "word_balloon", "word_pic_match", "pic_match",
                "odd_one_out", "match_halves", "puzzle", "word_translation"
            ),
        )

        findViewById<TextView>(DimenIds.lblDictionary).text = l[0] as CharSequence
        findViewById<TextView>(DimenIds.lblPronunciation).text = l[1] as CharSequence
        findViewById<TextView>(DimenIds.lblListenWrite).text = l[2] as CharSequence
        findViewById<TextView>(DimenIds.lblPickPicture).text = l[3] as CharSequence
        findViewById<TextView>(DimenIds.lblListening).text = l[4] as CharSequence
        findViewById<TextView>(DimenIds.lblEasy).text = l[5] as CharSequence
        findViewById<TextView>(DimenIds.lblMedium).text = l[6] as CharSequence
        findViewById<TextView>(DimenIds.lblHard).text = l[7] as CharSequence
        findViewById<TextView>(DimenIds.lblOnePicOneWord).text = l[8] as CharSequence
        findViewById<TextView>(DimenIds.lblRebuildWords).text = l[9] as CharSequence
        findViewById<TextView>(DimenIds.lblSaveMonkey).text = l[10] as CharSequence
        findViewById<TextView>(DimenIds.lblWordQuiz).text = l[11] as CharSequence
        findViewById<TextView>(DimenIds.lblSoundMatch).text = l[12] as CharSequence
        // The sound match and word balloon difficulty labels reuse the shared "easy" and "medium"
        // texts at indexes 5 and 6.
        findViewById<TextView>(DimenIds.lblSoundMatchEasy).text = l[5] as CharSequence
        findViewById<TextView>(DimenIds.lblSoundMatchMedium).text = l[6] as CharSequence
        findViewById<TextView>(DimenIds.lblWordBalloon).text = l[13] as CharSequence
        findViewById<TextView>(DimenIds.lblWordBalloonEasy).text = l[5] as CharSequence
        findViewById<TextView>(DimenIds.lblWordBalloonMedium).text = l[6] as CharSequence
        findViewById<TextView>(DimenIds.lblWordPicMatch).text = l[14] as CharSequence
        findViewById<TextView>(DimenIds.lblPicMatch).text = l[15] as CharSequence
        findViewById<TextView>(DimenIds.lblOddOneOut).text = l[16] as CharSequence
        findViewById<TextView>(DimenIds.lblMatchHalves).text = l[17] as CharSequence
        findViewById<TextView>(DimenIds.lblPuzzle).text = l[18] as CharSequence
        findViewById<TextView>(DimenIds.lblWordTranslation).text = l[19] as CharSequence

        // Longer labels shrink uniformly from 22sp down to 12sp in 1sp steps to fit their views.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById(
                DimenIds.lblWordPicMatch,
            ), 12, 22, 1, TypedValue.COMPLEX_UNIT_SP,
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById(
                DimenIds.lblPicMatch,
            ), 12, 22, 1, TypedValue.COMPLEX_UNIT_SP,
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById(
                DimenIds.lblRebuildWords,
            ), 12, 22, 1, TypedValue.COMPLEX_UNIT_SP,
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById(
                DimenIds.lblWordTranslation,
            ), 12, 22, 1, TypedValue.COMPLEX_UNIT_SP,
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById(
                DimenIds.lblRebuildWords,
            ), 12, 22, 1, TypedValue.COMPLEX_UNIT_SP,
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById(
                DimenIds.lblOnePicOneWord,
            ), 12, 22, 1, TypedValue.COMPLEX_UNIT_SP,
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById(
                DimenIds.lblOddOneOut,
            ), 12, 22, 1, TypedValue.COMPLEX_UNIT_SP,
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById(
                DimenIds.lblWordPicMatch,
            ), 12, 22, 1, TypedValue.COMPLEX_UNIT_SP,
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById(
                DimenIds.lblMatchHalves,
            ), 12, 22, 1, TypedValue.COMPLEX_UNIT_SP,
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById(
                DimenIds.lblPicMatch,
            ), 12, 22, 1, TypedValue.COMPLEX_UNIT_SP,
        )
    }

    /**
     * Order matters here. The topic and Celebrations.init come before any cache access. The reset
     * in applyTopicVisibility runs before the German-language lock, so that lock is not undone.
     * updateBookmarkState runs before the bookmark button can receive a click.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.topicActions)

        // Both !! make the start fail if the activity is launched without a "Topic" string extra.
        topicStr = intent.extras!!.getString("Topic")!!
        language = UserPrefs.getLanguage(this)
        window.statusBarColor = Color.parseColor("#516395")
        // Initialised before getCache and the count helpers below are called.
        Celebrations.init(this)
        // Loaded even in all-topics mode so that progressData is initialised; updateProgressBars
        // returns before reading it when the topic is "-".
        progressData =
            Celebrations.getCache()?.getGameProgress(topicStr.lowercase())!!

        if (!topicStr.equals("-", true)) {
            // The entry counts set the progress maximums; for "-" both stay 0.
            maxProgress = Celebrations.countTopicEntries(this, topicStr)
            maxProgressAlt =
                Celebrations.countShortEntries(this, Celebrations.topicFileName(topicStr))

            // Fall back to the regular maximum when there are no entries
            if (maxProgressAlt == 0) {
                // Example: a topic with 25 entries and no short entries gets 25 for both maximums.
                maxProgressAlt = maxProgress
            }
        } else {
            // All topics: hide the progress panels
            findViewById<View>(DimenIds.panelProgressSpeak).visibility =
                View.INVISIBLE
            // INVISIBLE keeps each panel's space, so the tile layout does not shift between topic
            // mode and all-topics mode.
            findViewById<View>(DimenIds.panelProgressDictation).visibility =
                View.INVISIBLE
            findViewById<View>(DimenIds.panelProgressPicturePick).visibility =
                View.INVISIBLE
            findViewById<View>(DimenIds.panelProgressGameEasy).visibility =
                View.INVISIBLE
            findViewById<View>(DimenIds.panelProgressGameMedium).visibility =
                View.INVISIBLE
            findViewById<View>(DimenIds.panelProgressGameHard).visibility =
                View.INVISIBLE
            findViewById<View>(DimenIds.panelProgressWordGame).visibility =
                View.INVISIBLE
            findViewById<View>(DimenIds.panelProgressShuffledWord).visibility =
                View.INVISIBLE
            findViewById<View>(DimenIds.panelProgressHangman).visibility =
                View.INVISIBLE
            findViewById<View>(DimenIds.panelProgressVocabQuiz).visibility =
                View.INVISIBLE
            findViewById<View>(DimenIds.panelProgressWordBalloonOne).visibility =
                View.INVISIBLE
            findViewById<View>(DimenIds.panelProgressWordBalloonTwo).visibility =
                View.INVISIBLE
        }

        // Set up custom font
        findViewById<TextView>(DimenIds.txtTitle).typeface = typeface
        (findViewById<View?>(DimenIds.txtScore) as? TextView)?.typeface = typeface
        // The back button and the layout around it both route to onClick, where either one closes
        // the form.
        findViewById<ImageButton>(DimenIds.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.layoutBack).setOnClickListener(this)
        // The title, the score and every tile label share the same lazily loaded typeface, which
        // is loaded on its first use just above.
        findViewById<TextView>(DimenIds.lblDictionary).typeface = typeface
        findViewById<TextView>(DimenIds.lblPronunciation).typeface = typeface
        findViewById<TextView>(DimenIds.lblListenWrite).typeface = typeface
        findViewById<TextView>(DimenIds.lblPickPicture).typeface = typeface
        findViewById<TextView>(DimenIds.lblListening).typeface = typeface
        findViewById<TextView>(DimenIds.lblEasy).typeface = typeface
        findViewById<TextView>(DimenIds.lblMedium).typeface = typeface
        findViewById<TextView>(DimenIds.lblHard).typeface = typeface
        findViewById<TextView>(DimenIds.lblOnePicOneWord).typeface = typeface
        findViewById<TextView>(DimenIds.lblRebuildWords).typeface = typeface
        findViewById<TextView>(DimenIds.lblSaveMonkey).typeface = typeface
        findViewById<TextView>(DimenIds.lblWordQuiz).typeface = typeface
        findViewById<TextView>(DimenIds.lblSoundMatch).typeface = typeface
        findViewById<TextView>(DimenIds.lblSoundMatchEasy).typeface = typeface
        findViewById<TextView>(DimenIds.lblSoundMatchMedium).typeface = typeface
        findViewById<TextView>(DimenIds.lblWordBalloon).typeface = typeface
        findViewById<TextView>(DimenIds.lblWordBalloonEasy).typeface = typeface
        findViewById<TextView>(DimenIds.lblWordBalloonMedium).typeface = typeface
        findViewById<TextView>(DimenIds.lblWordPicMatch).typeface = typeface
        findViewById<TextView>(DimenIds.lblPicMatch).typeface = typeface
        findViewById<TextView>(DimenIds.lblOddOneOut).typeface = typeface
        findViewById<TextView>(DimenIds.lblMatchHalves).typeface = typeface
        findViewById<TextView>(DimenIds.lblPuzzle).typeface = typeface
        findViewById<TextView>(DimenIds.lblWordTranslation).typeface = typeface

        // Every tile reports to onClick; tiles locked later in applyTopicVisibility keep this
        // listener, but because they are disabled they do not fire it.
        findViewById<RelativeLayout>(DimenIds.menuObjectList).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.menuSpeak).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.menuDictation).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.menuPicturePick).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.menuGameEasy).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.menuGameMedium).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.menuGameHard).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.menuWordGame).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.menuShuffledWord).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.menuHangman).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.menuVocabQuiz).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.menuMatchGame).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.menuMatchGameNew).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.menuWordBalloonOne).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.menuWordBalloonTwo).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.menuWordMatching).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.menuPictureMemory).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.menuOddOneOut).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.menuMatchHalves).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.menuPuzzle).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.menuWordTranslation).setOnClickListener(this)

        // Each tile icon is loaded through Celebrations.loadImage with the same 100 by 100
        // arguments.
        Celebrations.loadImage(
            this,
            findViewById<ImageView>(DimenIds.imgDictionary),
            DrawableIds.iconDictionary,
            100,
            100,
        )
        Celebrations.loadImage(
            this,
            findViewById<ImageView>(DimenIds.imgPronunciation),
            DrawableIds.iconPronunciation,
            100,
            100,
        )
        Celebrations.loadImage(
            this,
            findViewById<ImageView>(DimenIds.imgListenWrite),
            DrawableIds.iconListenWrite,
            100,
            100,
        )
        Celebrations.loadImage(
            this,
            findViewById<ImageView>(DimenIds.imgPickPicture),
            DrawableIds.iconPickPicture,
            100,
            100,
        )
        Celebrations.loadImage(
            this,
            findViewById<ImageView>(DimenIds.imgListening),
            DrawableIds.iconListening,
            100,
            100,
        )
        Celebrations.loadImage(
            this,
            findViewById<ImageView>(DimenIds.imgOnePicOneWord),
            DrawableIds.iconOnePicOneWord,
            100,
            100,
        )
        Celebrations.loadImage(
            this,
            findViewById<ImageView>(DimenIds.imgRebuildWords),
            DrawableIds.iconRebuildWords,
            100,
            100,
        )
        Celebrations.loadImage(
            this,
            findViewById<ImageView>(DimenIds.imgSaveMonkey),
            DrawableIds.iconSaveMonkey,
            100,
            100,
        )
        Celebrations.loadImage(
            this,
            findViewById<ImageView>(DimenIds.imgWordQuiz),
            DrawableIds.iconWordQuiz,
            100,
            100,
        )
        Celebrations.loadImage(
            this,
            findViewById<ImageView>(DimenIds.imgSoundMatch),
            DrawableIds.iconSoundMatch,
            100,
            100,
        )
        Celebrations.loadImage(
            this,
            findViewById<ImageView>(DimenIds.imgWordBalloon),
            DrawableIds.iconWordBalloon,
            100,
            100,
        )
        Celebrations.loadImage(
            this,
            findViewById<ImageView>(DimenIds.imgWordPicMatch),
            DrawableIds.iconWordPicMatch,
            100,
            100,
        )
        Celebrations.loadImage(
            this,
            findViewById<ImageView>(DimenIds.imgPicMatch),
            DrawableIds.iconPicMatch,
            100,
            100,
        )
        Celebrations.loadImage(
            this,
            findViewById<ImageView>(DimenIds.imgOddOneOut),
            DrawableIds.iconOddOneOut,
            100,
            100,
        )
        Celebrations.loadImage(
            this,
            findViewById<ImageView>(DimenIds.imgMatchHalves),
            DrawableIds.iconMatchHalves,
            100,
            100,
        )
        Celebrations.loadImage(
            this,
            findViewById<ImageView>(DimenIds.imgPuzzle),
            DrawableIds.iconPuzzle,
            100,
            100,
        )
        Celebrations.loadImage(
            this,
            findViewById<ImageView>(DimenIds.imgWordTranslation),
            DrawableIds.iconWordTranslation,
            100,
            100,
        )

        // Runs after the listeners are set; it changes only enabled state and visibility, not the
        // listeners.
        applyTopicVisibility()

        btnBookmark = findViewById(DimenIds.btnBookmark)
        btnBookmark.setOnClickListener(this)
        updateBookmarkState()

        // Topic.valueOf needs topicStr to match an enum constant exactly, case included, and
        // throws otherwise. The "-" check ignores case, so only the all-topics value skips the
        // lookup.
        setTitleText(if (!topicStr.equals("-", true)) Topic.valueOf(topicStr).getEnglishName() else "All Topics")
        // Score and progress are filled here from the map loaded above; onResume repeats this
        // right away, because it also runs once after onCreate.
        updateScore()
        updateProgressBars()
        setupLabels()

        // Lock the translation quiz when the language is German
        if (UserPrefs.getLanguage(this) == "de") {
            // This comes after applyTopicVisibility so that its reset does not clear the lock;
            // onResume never calls that reset, so the lock stays in place.
            findViewById<View>(DimenIds.lockWordTranslation).visibility = View.VISIBLE
            findViewById<View>(DimenIds.menuWordTranslation).isEnabled = false
        }

        // Banner ads are requested only when the hide-ads setting is 0.
        if (UserPrefs.getHideAds(this) == 0) loadBannerAd()
    }

    /**
     * Runs after onCreate and again each time the user returns from a game, refreshing the score
     * and reloading and redrawing progress. Errors are swallowed, so a failed refresh leaves the
     * previous values on screen.
     */
    override fun onResume() {
        super.onResume()

        try {
            updateScore()
            // load game progress data
            loadProgressData()
            // update progress bar
            updateProgressBars()

        } catch (ex: Exception) {
        }
    }

    /**
     * Shows the stored score as a plain number.
     */
    private fun updateScore() {
        findViewById<TextView>(DimenIds.txtScore).text = UserPrefs.getScore(this).toString()
    }

    //Determine user selected game, then open the new intent
    private fun openGame() {
        // Most codes pick a target class and share the tail below, which copies the "Topic" extra
        // unchanged. Codes that need extra settings build and start their own intent and return.
        // "82" passes words_count 6, "19" and "20" pass poscount 1 and 2 to the same balloon
        // activity, and "21" and "22" pass words_count 8. An unknown code returns without starting
        // anything.
        val i: Intent = when (menuId) {
            "0" -> Intent(this, ObjectListForm::class.java)
            "5" -> Intent(this, GameEasyForm::class.java)
            "6" -> Intent(this, GameMediumForm::class.java)
            "7" -> Intent(this, GameHardForm::class.java)
            "9" -> Intent(this, WordGameNewForm::class.java)
            "10" -> Intent(this, VocabQuizForm::class.java)
            "11" -> Intent(this, OddOneOutForm::class.java)
            "12" -> Intent(this, MatchTheHalvesForm::class.java)
            "13" -> Intent(this, PicturePickForm::class.java)
            "14" -> Intent(this, SpeakForm::class.java)
            "15" -> Intent(this, DictationForm::class.java)
            "16" -> Intent(this, ShuffledWordForm::class.java)
            "17" -> Intent(this, HangmanForm::class.java)
            "81" -> Intent(this, MatchGameForm::class.java)
            "82" -> {
                val i = Intent(this, MatchGameNewForm::class.java)
                i.putExtra("Topic", intent.extras!!.getString("Topic"))
                i.putExtra("words_count", 6)
                startActivity(i)
                return
            }

            "19" -> {
                val i = Intent(this, WordBalloonForm::class.java)
                i.putExtra("Topic", intent.extras!!.getString("Topic"))
                i.putExtra("poscount", 1)
                startActivity(i)
                return
            }

            "20" -> {
                val i = Intent(this, WordBalloonForm::class.java)
                i.putExtra("Topic", intent.extras!!.getString("Topic"))
                i.putExtra("poscount", 2)
                startActivity(i)
                return
            }

            "21" -> {
                val i = Intent(this, WordMatchingForm::class.java)
                i.putExtra("Topic", intent.extras!!.getString("Topic"))
                i.putExtra("words_count", 8)
                startActivity(i)
                return
            }

            "22" -> {
                val i = Intent(this, PictureMemoryForm::class.java)
                i.putExtra("Topic", intent.extras!!.getString("Topic"))
                i.putExtra("words_count", 8)
                startActivity(i)
                return
            }

            "23" -> Intent(this, PuzzleGameForm::class.java)
            "24" -> Intent(this, WordTranslationQuizForm::class.java)
            else -> return
        }

        // The topic passed on is the raw extra this activity received, not the lowercased form
        // used for progress lookups.
        i.putExtra("Topic", intent.extras!!.getString("Topic"))
        startActivity(i)
    }

    /**
     * Maps the clicked view's id to a game code and opens that game. The back controls and the
     * bookmark button do their own action and return before menuId is assigned, so menuId always
     * holds the last game tapped.
     */
    override fun onClick(v: View) {
        menuId = when (v.id) {
            DimenIds.btnBack, DimenIds.layoutBack -> {
                closeForm()
                return
            }

            DimenIds.menuObjectList -> "0"
            DimenIds.menuSpeak -> "14"
            DimenIds.menuDictation -> "15"
            DimenIds.menuPicturePick -> "13"
            DimenIds.menuGameEasy -> "5"
            DimenIds.menuGameMedium -> "6"
            DimenIds.menuGameHard -> "7"
            DimenIds.menuWordGame -> "9"
            DimenIds.menuShuffledWord -> "16"
            DimenIds.menuHangman -> "17"
            DimenIds.menuVocabQuiz -> "10"
            DimenIds.menuMatchGame -> "81"
            DimenIds.menuMatchGameNew -> "82"
            // The bookmark button is handled in the same when, but it returns early and never
            // reaches openGame.
            DimenIds.btnBookmark -> {
                toggleBookmark()
                return
            }

            DimenIds.menuWordBalloonOne -> "19"
            DimenIds.menuWordBalloonTwo -> "20"
            DimenIds.menuWordMatching -> "21"
            DimenIds.menuPictureMemory -> "22"
            DimenIds.menuOddOneOut -> "11"
            DimenIds.menuMatchHalves -> "12"
            DimenIds.menuPuzzle -> "23"
            DimenIds.menuWordTranslation -> "24"
            else -> return
        }

        // Reached only for tile clicks, after menuId has been set.
        openGame()
    }
}
