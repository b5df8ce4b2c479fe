/*
 * Shows a course's vocabulary one word at a time with picture, word text, a per-language secondary
 * line and tappable letter tiles, and acts as the hub that launches the course's games. onCreate
 * reads course_id, course_title and level from the intent, loads the word list, wires the buttons
 * to onClick and shows the first word. nextWord, previousWord and image swipes move a wrapping
 * wordIndex, and showCurrentWord swaps the content inside an exit animation's end callback. The
 * Spell button starts a chain of playLetterSound calls that share wordPartIndex and letterIndex
 * across MediaPlayer completion callbacks, while the shared player field is released before each
 * new word. Step buttons and the start animation choose a game from stored course and scene
 * values: level 1 uses the Pre values and four steps, level 2 the plain values and eight.
 */
package com.ixtebex.germanforkid.funnyui

import android.animation.Animator
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Display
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
import com.ixtebex.germanforkid.R.id as Ids
import com.ixtebex.germanforkid.R.layout as Layouts
import app.vocab.SwipeTouchListener
import app.vocab.UserPrefs
import app.vocab.WordEntry

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

class ReviewWordsForm : AppCompatActivity(), View.OnClickListener {

	/**
	 * Compared against 4.7 in buildLetterTiles to pick an 18 or 9 pixel gap between letter tiles.
	 */
	private var screenSize: Double = 0.toDouble()
	private var language: String = "en"
	private var hearLabel: String = ""
	private var spellLabel: String = ""
	private var readyLabel: String = ""
	private var tapToSpeakLabel: String = ""
	private var speakLabel: String = ""
	private var learningLabel: String = ""
	private var startLabel: String = ""
	/**
	 * Shared by word speech, letter taps and spelling; each new sound replaces it, and the start
	 * branch, showCurrentWord and onDestroy release it only after checking it was ever assigned,
	 * since lateinit access before assignment throws.
	 */
	private lateinit var player: MediaPlayer
	/**
	 * Holds the pending 200 ms step that triggers the next letter of the spelling chain.
	 */
	private var handler: Handler? = null
	private var adView: AdView? = null

	private lateinit var data: ArrayList<WordEntry>
	/**
	 * Index into data; onCreate sets it to -1 just before nextWord so the first shown word is
	 * index 0.
	 */
	private var wordIndex: Int = 0
	private var courseId: Int = 0
	private var level: Int = 0
	/**
	 * Set by nextWord and previousWord; showCurrentWord reads it to pick roll transitions for
	 * forward moves and rotate-up-left ones for backward moves.
	 */
	private var forward: Boolean = false
	private lateinit var imgMonkeyRight: ImageView
	private lateinit var btnImage: ImageButton
	private lateinit var textWord: TextView
	private lateinit var textSubWord: TextView
	private lateinit var btnReady: Button
	private lateinit var btnSpell: Button
	private lateinit var courseTitle: String
	/**
	 * Keeps a second start sequence from overlapping a running one; cleared in the slide-out end
	 * callback and again in onResume.
	 */
	private var isAnimation: Boolean = false
	/**
	 * Together with letterIndex, marks the letter being spelled: which space-separated part of the
	 * word (and so which tile row) and which character inside it.
	 */
	private var wordPartIndex: Int = 0
	private var letterIndex: Int = 0
	private var wordRowOne: LinearLayout? = null
	private var wordRowTwo: LinearLayout? = null
	private var wordRowThree: LinearLayout? = null
	/**
	 * Holds all eight step buttons at first; for level 1 onCreate trims it to four, so from then
	 * on an index follows the visible order rather than the layout ids.
	 */
	private lateinit var btnSteps: ArrayList<Button>

	/**
	 * Loaded once on first use and reused for the title-area buttons and word text;
	 * buildLetterTiles and the title still load the font on each call.
	 */
	private val typeface: Typeface by lazy { FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this) }

	/**
	 * Labels come back by position, so the codes list, the defaults list and the assignments below
	 * must keep the same order; adding a label means extending all three at the same index.
	 */
	private fun loadLabels() {
		val codes = arrayListOf(
			"hear", "spell", "ready", "learning",
			"tap_to_speak", "speak", "start")
		val defaults = arrayListOf(
			"Hear", "Spell", "Ready", "Learning",
			"Tap to speak", "Speak", "Start")
		val values = Celebrations.lookupValues(
			this,
			"localization/review_word_form.txt",
			language,
			codes,
			defaults)

		hearLabel = values[0]
		spellLabel = values[1]
		readyLabel = values[2]
		learningLabel = values[3]
		tapToSpeakLabel = values[4]
		speakLabel = values[5]
		startLabel = values[6]
	}

	private fun hideAdView() {
		adView?.visibility = View.GONE
	}

	private fun closeScreen() {
		finish()
	}

	/**
	 * Only levels 1 and 2 have a game path; any other level value makes the start sequence end
	 * without opening anything.
	 */
	private fun openCourseGame() {
		when (level) {
			1 -> openLevel1Game()
			2 -> openLevel2Game()
		}
	}

	/**
	 * Plays the mascot sequence that leads into the next game: a swing runs on the image at once,
	 * after 10 ms a bounce-in makes it visible, and after 1500 ms a 300 ms slide-out hides it,
	 * clears the guard and calls openCourseGame.
	 */
	private fun showMonkey() {
		if (isAnimation) return
		isAnimation = true
		imgMonkeyRight.visibility = View.INVISIBLE
		if (imgMonkeyRight.visibility == View.INVISIBLE) {
			YoYo.with(Techniques.Swing)
				.pivot(Float.MAX_VALUE, Float.MAX_VALUE)
				.interpolate(AccelerateDecelerateInterpolator())
				.delay(0L)
				.duration(1000L)
				.repeat(15)
				.playOn(imgMonkeyRight)

			// A fresh main-thread Handler is used so the delayed steps run on the UI thread
			// regardless of the member handler used by spelling.
			android.os.Handler(Looper.getMainLooper()).postDelayed({
				YoYo.with(Techniques.BounceInRight)
					.pivot(Float.MAX_VALUE, Float.MAX_VALUE)
					.interpolate(AccelerateDecelerateInterpolator())
					.delay(0L)
					.duration(1000L)
					.repeat(0)
					.onStart { imgMonkeyRight.visibility = View.VISIBLE }
					.playOn(imgMonkeyRight)
			}, 10L)

			android.os.Handler(Looper.getMainLooper()).postDelayed({
				YoYo.with(Techniques.SlideOutRight)
					.pivot(Float.MAX_VALUE, Float.MAX_VALUE)
					.interpolate(AccelerateDecelerateInterpolator())
					.delay(0L)
					.duration(300L)
					.repeat(0)
					.onEnd {
						imgMonkeyRight.visibility = View.INVISIBLE
						isAnimation = false
						openCourseGame()
					}
					.playOn(imgMonkeyRight)
			}, 1500L)
		}
	}

	override fun onClick(v: View) {
		val id = v.id
		when {
			id == Ids.btnBack || id == Ids.layoutBack -> {
				closeScreen()
			}
			id == Ids.btnPrevious || id == Ids.layoutPrevious -> {
				previousWord()
			}
			id == Ids.btnNext || id == Ids.layoutNext -> {
				nextWord()
			}
			// Start, its layout and Ready all lead to the same path: stop any playing sound,
			// restore the Spell button in case spelling was running, then run the mascot sequence.
			id == Ids.btnStart || id == Ids.layoutStart || id == Ids.btnReady -> {
				try { if (::player.isInitialized) player.release() } catch (ex: Exception) {}
				btnSpell.isEnabled = true
				btnSpell.setBackgroundResource(
					DrawableIds.spellButton)
				showMonkey()
			}
			id == Ids.btnHear -> {
				speakCurrentWord()
			}
			// Spelling restarts from the first letter of the first part; disabling the button both
			// blocks a second chain and makes letter tiles ignore taps until the chain ends.
			id == Ids.btnSpell -> {
				wordPartIndex = 0
				letterIndex = 0
				btnSpell.isEnabled = false
				btnSpell.setBackgroundResource(
					DrawableIds.spellButtonDisabled)
				playLetterSound()
			}
			// Each step opens only when the course is not past it yet or it is the current scene
			id == Ids.btnStep1 -> {
				// Step 1 maps to scene 0 of the plain progress values. Example: courseId 5 with
				// stored course 4 and scene 0 opens the game; scene 3 blocks it; any courseId not
				// above the stored course always opens it.
				val sceneComplete = (courseId > UserPrefs.getVocabCourse(
					this@ReviewWordsForm) &&
					UserPrefs.getVocabCourseScene(this@ReviewWordsForm) != 0)
				if (sceneComplete) return
				launchCourseForm(PicturePickForm::class.java, null)
			}
			id == Ids.btnStep2 -> {
				// For level 1 this button is the first of four steps and checks the Pre values
				// against scene 0; for level 2 it is the second of eight and checks scene 1.
				if (level == 1) {
					val complete = (courseId > UserPrefs.getVocabCoursePre(
						this@ReviewWordsForm) &&
						UserPrefs.getVocabCourseScenePre(this@ReviewWordsForm) != 0)
					if (complete) return
					launchCourseForm(GameMediumForm::class.java, null)
				} else if (level == 2) {
					val complete = (courseId > UserPrefs.getVocabCourse(
						this@ReviewWordsForm) &&
						UserPrefs.getVocabCourseScene(this@ReviewWordsForm) != 1)
					if (complete) return
					launchCourseForm(GameMediumForm::class.java, null)
				}
			}
			// Scene 2 of the plain values; level 1 hides this button, but its click listener is
			// still attached.
			id == Ids.btnStep3 -> {
				val complete = (courseId > UserPrefs.getVocabCourse(
					this@ReviewWordsForm) &&
					UserPrefs.getVocabCourseScene(this@ReviewWordsForm) != 2)
				if (complete) return
				launchCourseForm(WordGameNewForm::class.java, null)
			}
			id == Ids.btnStep4 -> {
				val complete = (courseId > UserPrefs.getVocabCourse(
					this@ReviewWordsForm) &&
					UserPrefs.getVocabCourseScene(this@ReviewWordsForm) != 3)
				if (complete) return
				launchCourseForm(ShuffledWordForm::class.java, null)
			}
			id == Ids.btnStep5 -> {
				// Level 1 treats this as Pre scene 1 and level 2 as scene 4; both launch the
				// matching game with a word count of 6.
				if (level == 1) {
					val complete = (courseId > UserPrefs.getVocabCoursePre(
						this@ReviewWordsForm) &&
						UserPrefs.getVocabCourseScenePre(this@ReviewWordsForm) != 1)
					if (complete) return
					launchCourseForm(MatchGameNewForm::class.java, 6)
				} else if (level == 2) {
					val complete = (courseId > UserPrefs.getVocabCourse(
						this@ReviewWordsForm) &&
						UserPrefs.getVocabCourseScene(this@ReviewWordsForm) != 4)
					if (complete) return
					launchCourseForm(MatchGameNewForm::class.java, 6)
				}
			}
			id == Ids.btnStep6 -> {
				// Level 1 treats this as Pre scene 2 and level 2 as scene 5; both pass a word
				// count of 6.
				if (level == 1) {
					val complete = (courseId > UserPrefs.getVocabCoursePre(
						this@ReviewWordsForm) &&
						UserPrefs.getVocabCourseScenePre(this@ReviewWordsForm) != 2)
					if (complete) return
					launchCourseForm(PictureMemoryForm::class.java, 6)
				} else if (level == 2) {
					val complete = (courseId > UserPrefs.getVocabCourse(
						this@ReviewWordsForm) &&
						UserPrefs.getVocabCourseScene(this@ReviewWordsForm) != 5)
					if (complete) return
					launchCourseForm(PictureMemoryForm::class.java, 6)
				}
			}
			// Scene 6 of the plain values, used only in the eight-step layout.
			id == Ids.btnStep7 -> {
				val complete = (courseId > UserPrefs.getVocabCourse(
					this@ReviewWordsForm) &&
					UserPrefs.getVocabCourseScene(this@ReviewWordsForm) != 6)
				if (complete) return
				launchCourseForm(MatchTheHalvesForm::class.java, null)
			}
			id == Ids.btnStep8 -> {
				// The last step in both layouts: Pre scene 3 for level 1, scene 7 for level 2.
				if (level == 1) {
					val complete = (courseId > UserPrefs.getVocabCoursePre(
						this@ReviewWordsForm) &&
						UserPrefs.getVocabCourseScenePre(this@ReviewWordsForm) != 3)
					if (complete) return
					launchCourseForm(PuzzleGameForm::class.java, null)
				} else if (level == 2) {
					val complete = (courseId > UserPrefs.getVocabCourse(
						this@ReviewWordsForm) &&
						UserPrefs.getVocabCourseScene(this@ReviewWordsForm) != 7)
					if (complete) return
					launchCourseForm(PuzzleGameForm::class.java, null)
				}
			}
		}
	}

	/**
	 * Every game receives the same course context (level, course id and title, and a flag that it
	 * came from a course); words_count is only added when a count is given, so games launched with
	 * null get no such extra at all.
	 */
	private fun launchCourseForm(target: Class<*>, wordsCount: Int?) {
		val intent = Intent(this, target)
		// The game activity is left out of the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
		intent.putExtra("level", level)
		intent.putExtra("called_from_course", true)
		intent.putExtra("course_id", courseId)
		if (wordsCount != null) {
			intent.putExtra("words_count", wordsCount)
		}
		intent.putExtra("course_title", courseTitle)
		startActivity(intent)
	}

	/**
	 * When courseId is not above the stored course, the first game is opened. Otherwise the stored
	 * scene picks one of eight games; a scene outside 0 to 7 launches nothing.
	 */
	private fun openLevel2Game() {
		val done = (courseId > UserPrefs.getVocabCourse(this))
		if (!done) {
			launchCourseForm(PicturePickForm::class.java, null)
			return
		}
		val scene = UserPrefs.getVocabCourseScene(this)
		when (scene) {
			0 -> launchCourseForm(PicturePickForm::class.java, null)
			1 -> launchCourseForm(GameMediumForm::class.java, null)
			2 -> launchCourseForm(WordGameNewForm::class.java, null)
			3 -> launchCourseForm(ShuffledWordForm::class.java, null)
			4 -> launchCourseForm(MatchGameNewForm::class.java, 6)
			5 -> launchCourseForm(PictureMemoryForm::class.java, 6)
			6 -> launchCourseForm(MatchTheHalvesForm::class.java, null)
			7 -> launchCourseForm(PuzzleGameForm::class.java, null)
		}
	}

	/**
	 * The level-1 counterpart of openLevel2Game: it uses the Pre values and a four-game sequence
	 * that starts with GameMediumForm, and a scene outside 0 to 3 launches nothing.
	 */
	private fun openLevel1Game() {
		val done = (courseId > UserPrefs.getVocabCoursePre(this))
		if (!done) {
			launchCourseForm(GameMediumForm::class.java, null)
			return
		}
		val scene = UserPrefs.getVocabCourseScenePre(this)
		when (scene) {
			0 -> launchCourseForm(GameMediumForm::class.java, null)
			1 -> launchCourseForm(MatchGameNewForm::class.java, 6)
			2 -> launchCourseForm(PictureMemoryForm::class.java, 6)
			3 -> launchCourseForm(PuzzleGameForm::class.java, null)
		}
	}

	/**
	 * Fills one row with square tiles, one per character, sized from the screen width in pixels.
	 */
	private fun buildLetterTiles(
		row: LinearLayout?,
		word: String) {

		val point = Point()
		val display: Display = windowManager.defaultDisplay
		display.getSize(point)
		val wordLength = word.length
		// Tile side is width divided by letter count minus 10, capped by a base size. Example on a
		// 1080 px screen: "HUND" gives 260, capped to 1080/8 = 135; a 9-letter part gives 110,
		// capped to 1080/10 - 10 = 98. An empty part divides by zero and throws, which
		// buildWordRows catches.
		var tileSize: Int = point.x / wordLength - 10
		var baseSize = point.x / 8

		// Lengths 8 to 11 shrink the cap to width/(length+1) minus 10, so long words still fit;
		// other lengths keep width/8.
		when (wordLength) {
			8 -> baseSize = point.x / 9 - 10
			9 -> baseSize = point.x / 10 - 10
			10 -> baseSize = point.x / 11 - 10
			11 -> baseSize = point.x / 12 - 10
		}
		if (tileSize >= baseSize) {
			tileSize = baseSize
		}

		// Clearing first keeps tiles from an earlier word from staying in the row.
		row?.removeAllViews()

		for (j in 0 until wordLength) {
			val tile = TextView(this)
			tile.setBackgroundResource(DrawableIds.letterTile)
			tile.typeface = FontLoader.loadTypeface(
				"fonts/Dosis-Bold.ttf", this)
			tile.includeFontPadding = false
			tile.text = Celebrations.uppercaseChars(word[j].toString())

			tile.gravity = Gravity.CENTER
			tile.setTextColor(Color.rgb(255, 255, 255))

			val lp = LinearLayout.LayoutParams(tileSize, tileSize)
			val maxPx = 200
			// Letters auto-size between 1 and 200 px in 1 px steps, so the glyph fills whatever
			// tile size was computed above.
			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tile, 1, maxPx, 1, 1)

			// Only tiles after the first get a left margin, so the row has no leading gap.
			if (j > 0) {
				if (screenSize > 4.7f) {
					lp.leftMargin = 18
				} else {
					lp.leftMargin = 9
				}
			}

			lp.gravity = Gravity.CENTER
			tile.layoutParams = lp
			tile.gravity = Gravity.CENTER
			tile.tag = 1
			tile.setPadding(2, 2, 2, 2)
			// Tapping a tile plays that letter only while spelling is idle, since the Spell button
			// is disabled for the whole spelling chain.
			tile.setOnClickListener {
				if (btnSpell.isEnabled) {
					player = MediaPlayer()
					val letter = tile.text.toString()
					Celebrations.playLetterAudio(this, letter, player)

					YoYo.with(Techniques.Bounce)
						.pivot(Float.MAX_VALUE, Float.MAX_VALUE)
						.interpolate(AccelerateDecelerateInterpolator())
						.delay(0L)
						.duration(200L)
						.repeat(0)
						.playOn(it)
				}
			}
			row?.addView(tile)
		}
	}

	/**
	 * Any failure while building the rows is caught here, leaving the rows as far as they were
	 * built.
	 */
	private fun buildWordRows(word: String) {
		try {
			wordRowOne?.removeAllViews()
			wordRowTwo?.removeAllViews()
			wordRowThree?.removeAllViews()

			// The word is split on single spaces into at most three rows; a fourth or later part
			// gets no tiles, and two spaces in a row produce an empty part.
			val parts = word.split(" ")

			buildLetterTiles(wordRowOne, parts[0])
			if (parts.size >= 2) {
				buildLetterTiles(wordRowTwo, parts[1])
			}
			if (parts.size >= 3) {
				buildLetterTiles(wordRowThree, parts[2])
			}
		} catch (ex: Exception) {}
	}

	/**
	 * The ad stays visible only when it loads; a load failure, or any error while building it,
	 * hides the view.
	 */
	private fun loadAd() {
		try {
			val container = findViewById<LinearLayout>(Ids.adContainer)
			adView = AdView(this)
			adView?.setAdUnitId(
				"ca-app-pub-0000000000000000/0000000000")

			adView?.setAdListener(object : AdListener() {
				override fun onAdFailedToLoad(adError: LoadAdError) {
					hideAdView()
				}
				override fun onAdLoaded() {
					adView?.visibility = View.VISIBLE
				}
			})

			adView?.visibility = View.VISIBLE
			container.addView(adView)

			val adRequest = AdRequest.Builder().build()
			adView?.setAdSize(Celebrations.getAdSize(this))
			adView?.loadAd(adRequest)
		} catch (ex: NoClassDefFoundError) {
			hideAdView()
		} catch (ex: Exception) {
			hideAdView()
		}
	}

	/**
	 * Falls back to an empty list so later code can rely on data being initialized and guard on
	 * data.size alone.
	 */
	private fun loadWordData() {
		try {
			data = Celebrations.loadVocabulary(this, courseId)
		} catch (ex: Exception) {
			data = ArrayList()
		}
	}

	/**
	 * Colours the eight level-2 step buttons in a light-to-dark green gradient.
	 */
	private fun updateEightStepButtons() {
		val colors = arrayOf(
			Color.parseColor("#63FF7E"),
			Color.parseColor("#47EC52"),
			Color.parseColor("#3FD547"),
			Color.parseColor("#36B93E"),
			Color.parseColor("#169924"),
			Color.parseColor("#12801E"),
			Color.parseColor("#106E1A"),
			Color.parseColor("#285B20")
		)
		val unreachedColor = Color.parseColor("#C0C2BE")

		// When courseId is above the stored course, steps before the stored scene are green, the
		// rest grey, and the step at the scene shakes for 31 runs. Example: scene 3 greens steps 0
		// to 2, greys 3 to 7 and shakes step 3. Otherwise every step is green.
		val done = (courseId > UserPrefs.getVocabCourse(this))
		if (done) {
			val scene = UserPrefs.getVocabCourseScene(this)

			var k = 0
			while (k < scene) {
				btnSteps[k].setBackgroundColor(colors[k])
				k++
			}
			var m = scene
			while (m < 8) {
				btnSteps[m].setBackgroundColor(unreachedColor)
				m++
			}

			// A scene of 8 means every step is done, so there is no button to shake.
			if (scene < 8) {
				YoYo.with(Techniques.Shake)
					.pivot(Float.MAX_VALUE, Float.MAX_VALUE)
					.interpolate(AccelerateDecelerateInterpolator())
					.delay(0L)
					.duration(1000L)
					.repeat(30)
					.playOn(btnSteps[scene])
			}
			return
		}

		var j = 0
		while (j < 8) {
			btnSteps[j].setBackgroundColor(colors[j])
			j++
		}
	}

	/**
	 * The four-step version for level 1, reading the Pre course and scene values; it needs
	 * btnSteps to hold the four trimmed buttons, which onCreate arranges before onResume runs.
	 */
	private fun updateFourStepButtons() {
		val activeColors = arrayOf(
			Color.parseColor("#63FF7E"),
			Color.parseColor("#47EC52"),
			Color.parseColor("#3FD547"),
			Color.parseColor("#36B93E")
		)
		val unreachedColor = Color.parseColor("#C0C2BE")

		val done = (courseId > UserPrefs.getVocabCoursePre(this))
		if (done) {
			val scene = UserPrefs.getVocabCourseScenePre(this)

			var k = 0
			while (k < scene) {
				btnSteps[k].setBackgroundColor(activeColors[k])
				k++
			}
			var m = scene
			while (m < 4) {
				btnSteps[m].setBackgroundColor(unreachedColor)
				m++
			}

			if (scene < 4) {
				YoYo.with(Techniques.Shake)
					.pivot(Float.MAX_VALUE, Float.MAX_VALUE)
					.interpolate(AccelerateDecelerateInterpolator())
					.delay(0L)
					.duration(1000L)
					.repeat(30)
					.playOn(btnSteps[scene])
			}
			return
		}

		var j = 0
		while (j < 4) {
			btnSteps[j].setBackgroundColor(activeColors[j])
			j++
		}
	}

	/**
	 * Wraps from the last word back to 0. With an empty list, data.size - 1 is -1, so the index
	 * becomes 0 and showCurrentWord's guard skips the content.
	 */
	private fun nextWord() {
		forward = true

		if (wordIndex < data.size - 1) {
			wordIndex++
		} else {
			wordIndex = 0
		}

		showCurrentWord()
	}

	private fun previousWord() {
		forward = false

		// Wraps from the first word to the last; with empty data wordIndex stays 0, and 0 < 0 fails
		// in the show step's guard.
		if (wordIndex > 0) {
			wordIndex--
		} else {
			wordIndex = maxOf(data.size - 1, 0)
		}

		showCurrentWord()
	}

	// Plays the current letter and then moves on letter by letter through all word parts
	private fun playLetterSound() {
		// Each call plays one letter; its completion callback advances the indices and posts the
		// next call 200 ms later. Example: "DER HUND" plays D, E, R, then H, U, N, D, and after
		// the last letter re-enables Spell.
		try {
			val parts = data[wordIndex].level.split(" ")

			// Stops the chain if the word changed to one with fewer parts.
			if (wordPartIndex >= parts.size) return
			animateCurrentLetter()
			val word = parts[wordPartIndex]
			val letter = word[letterIndex].toString()
			val letterPlayer = MediaPlayer()
			player = letterPlayer
			// Letter audio is read from the app's assets by lowercased letter; a missing file
			// throws, and the catch below re-enables Spell so the button is not left disabled.
			val afd = assets.openFd("audio/${letter.lowercase()}_2.mp3")
			letterPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)

			letterPlayer.setOnCompletionListener { mp ->
				mp.release()
				// The tile is reset before the indices move, so it reverts the letter that just
				// finished, not the next one.
				resetLetterTile()

				if (letterIndex < word.length - 1) {
					letterIndex++
				} else {
					if (wordPartIndex < parts.size - 1) {
						wordPartIndex++
						letterIndex = 0
					} else {
						btnSpell.isEnabled = true
						btnSpell.setBackgroundResource(
							DrawableIds.spellButton)
						return@setOnCompletionListener
					}
				}

				// The delayed next step goes through the handler field, which now refers to the
				// Handler created for the latest step.
				handler = Handler()
				handler?.postDelayed({ playLetterSound() }, 200L)
			}

			letterPlayer.setOnPreparedListener { mp -> mp.start() }
			letterPlayer.prepareAsync()
		} catch (ex: Exception) {
			btnSpell.isEnabled = true
			btnSpell.setBackgroundResource(
				DrawableIds.spellButton)
		}
	}

	/**
	 * Highlights and bounces the tile matching wordPartIndex and letterIndex; a fourth part has no
	 * row, so its letters play without animation.
	 */
	private fun animateCurrentLetter() {
		try {
			val row = when (wordPartIndex) {
				0 -> wordRowOne
				1 -> wordRowTwo
				2 -> wordRowThree
				else -> return
			}

			val tile = row?.getChildAt(letterIndex)
			tile?.setBackgroundResource(DrawableIds.letterTileHighlight)

			YoYo.with(Techniques.Bounce)
				.pivot(Float.MAX_VALUE, Float.MAX_VALUE)
				.interpolate(AccelerateDecelerateInterpolator())
				.delay(0L)
				.duration(200L)
				.repeat(0)
				.playOn(row?.getChildAt(letterIndex))
		} catch (ex: Exception) {}
	}

	/**
	 * Restores the plain tile background on the tile highlighted by animateCurrentLetter, using
	 * the same row choice.
	 */
	private fun resetLetterTile() {
		try {
			val row = when (wordPartIndex) {
				0 -> wordRowOne
				1 -> wordRowTwo
				2 -> wordRowThree
				else -> return
			}
			row?.getChildAt(letterIndex)
				?.setBackgroundResource(DrawableIds.letterTile)
		} catch (ex: Exception) {}
	}

	/**
	 * The bounce always runs, but sound plays only for a valid index, so an empty list animates
	 * without speaking.
	 */
	private fun speakCurrentWord() {
		try {
			YoYo.with(Techniques.Bounce)
				.pivot(Float.MAX_VALUE, Float.MAX_VALUE)
				.interpolate(AccelerateDecelerateInterpolator())
				.delay(0L)
				.duration(400L)
				.repeat(0)
				.playOn(btnImage)

			if (wordIndex < 0 || wordIndex >= data.size) return

			player = MediaPlayer()
			val word = data[wordIndex]
			Celebrations.speakOrPlay(this, word, null, player)
		} catch (ex: Exception) {}
	}

	/**
	 * Changes the word in two phases: the exit animation runs on the image, and only its end
	 * callback loads the new picture, text, tiles and speech, so the swap happens while the image
	 * is out of view.
	 */
	private fun showCurrentWord() {
		// Stops the previous word's or letter's sound and restores the Spell button, since a new
		// word needs spelling to be available from its start.
		try { if (::player.isInitialized) player.release() } catch (ex: Exception) {}
		btnSpell.isEnabled = true
		btnSpell.setBackgroundResource(
			DrawableIds.spellButton)

		var out = Techniques.RollOut
		var inTechnique = Techniques.RollIn

		if (!forward) {
			out = Techniques.RotateOutUpLeft
			inTechnique = Techniques.RotateInUpLeft
		}

		YoYo.with(out)
			.pivot(Float.MAX_VALUE, Float.MAX_VALUE)
			.interpolate(AccelerateDecelerateInterpolator())
			.delay(0L)
			.duration(200L)
			.repeat(0)
			.withListener(object : Animator.AnimatorListener {
				override fun onAnimationCancel(animation: Animator) {}

				override fun onAnimationEnd(animation: Animator) {
					// Guards against an empty list, where wordIndex 0 is not below size 0.
					if (wordIndex < data.size) {
						val word = data[wordIndex]
						Celebrations.loadVocabImage(this@ReviewWordsForm, btnImage, word.imageName, 200, 200)
						textWord.text = word.level
						// The word's text field is shared with playLetterSound, so the tiles built
						// here line up with the letters it spells.
						setSubWordText(word)
						buildWordRows(word.level)
						player = MediaPlayer()
						Celebrations.speakOrPlay(this@ReviewWordsForm, word, null, player)

						YoYo.with(inTechnique)
							.pivot(Float.MAX_VALUE, Float.MAX_VALUE)
							.interpolate(AccelerateDecelerateInterpolator())
							.delay(0L)
							.duration(400L)
							.repeat(0)
							.playOn(btnImage)

						YoYo.with(Techniques.BounceInDown)
							.pivot(Float.MAX_VALUE, Float.MAX_VALUE)
							.interpolate(AccelerateDecelerateInterpolator())
							.delay(0L)
							.duration(400L)
							.repeat(0)
							.playOn(textWord)
					}

					// Ready appears only on the last word, so the learner reaches the games after
					// going through the list. With one word, index 0 equals size - 1 and Ready
					// shows at once; with none it stays hidden.
					if (wordIndex == data.size - 1) {
						btnReady.visibility = View.VISIBLE
						YoYo.with(Techniques.BounceIn)
							.pivot(Float.MAX_VALUE, Float.MAX_VALUE)
							.interpolate(AccelerateDecelerateInterpolator())
							.delay(0L)
							.duration(400L)
							.repeat(0)
							.playOn(btnReady)
					} else {
						btnReady.visibility = View.INVISIBLE
					}
				}

				override fun onAnimationRepeat(animation: Animator) {}

				override fun onAnimationStart(animation: Animator) {}
			})
			.playOn(btnImage)
	}

	private fun showScore() {
		findViewById<TextView>(Ids.textScore).text = UserPrefs.getScore(this).toString()
	}

	/**
	 * Picks which word field fills the secondary line for the saved language; "de" clears it, and
	 * an unlisted code leaves the previous word's text in place.
	 */
	private fun setSubWordText(word: WordEntry) {
		when (UserPrefs.getLanguage(this)) {
			"en" -> textSubWord.text = word.phonetic
			"fr" -> textSubWord.text = word.spelling
			"es" -> textSubWord.text = word.synonym
			"hi" -> textSubWord.text = word.imageHint
			"hu" -> textSubWord.text = word.alias
			"pt" -> textSubWord.text = word.translation
			"ro" -> textSubWord.text = word.sentenceTranslation
			"ru" -> textSubWord.text = word.category
			"sv" -> textSubWord.text = word.sentence
			"ar" -> textSubWord.text = word.topicKey
			"cs" -> textSubWord.text = word.topicName
			"da" -> textSubWord.text = word.topicLabel
			"de" -> textSubWord.text = ""
			"fi" -> textSubWord.text = word.subtitle
			"it" -> textSubWord.text = word.extra
			"id" -> textSubWord.text = word.note
			"ja" -> textSubWord.text = word.usage
			"ko" -> textSubWord.text = word.tag
			"ms" -> textSubWord.text = word.wordClass
			"po" -> textSubWord.text = word.source
			"uk" -> textSubWord.text = word.synopsis
			"tr" -> textSubWord.text = word.hint
			"vi" -> textSubWord.text = word.definition
			"he" -> textSubWord.text = word.relatedTerm
			"bn" -> textSubWord.text = word.relatedTerm2
			"gr" -> textSubWord.text = word.subtitleTwo
			"nl" -> textSubWord.text = word.context
			"nb" -> textSubWord.text = word.phraseThree
			"th" -> textSubWord.text = word.gameName
			"cns" -> textSubWord.text = word.phraseOne
			"cnt" -> textSubWord.text = word.phraseTwo
		}
	}


	override fun onPause() {
		super.onPause()
	}

	/**
	 * Refreshes step colours each time the screen returns, so progress saved by a game shows.
	 * Clearing the guard lets the start sequence run again even if an earlier one never reached
	 * its end callback.
	 */
	override fun onResume() {
		super.onResume()
		try {
			isAnimation = false

			if (level == 1) {
				updateFourStepButtons()
			} else if (level == 2) {
				updateEightStepButtons()
			}
		} catch (ex: Exception) {}
	}

	override fun onBackPressed() {
		closeScreen()
	}

	/**
	 * Sets up views in an order the later calls need: btnSpell, textWord, textSubWord, btnImage
	 * and btnReady must be assigned before nextWord, because showCurrentWord and its end callback
	 * use them.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(Layouts.reviewWordsForm)

		// course_id, course_title and level are required; a missing extras bundle or title throws
		// here.
		courseId = intent.extras!!.getInt("course_id")
		courseTitle = intent.extras!!.getString("course_title")!!
		level = intent.extras!!.getInt("level")

		// Rows are nullable, so a layout without one of them just gets no tiles for that part.
		wordRowOne = findViewById<View>(Ids.wordRowOne) as? LinearLayout
		wordRowTwo = findViewById<View>(Ids.wordRowTwo) as? LinearLayout
		wordRowThree = findViewById<View>(Ids.wordRowThree) as? LinearLayout


		btnSpell = findViewById<View>(Ids.btnSpell) as Button

		Celebrations.init(this)
		language = UserPrefs.getLanguage(this)
		loadLabels()

		findViewById<TextView>(Ids.textTitle).typeface =
			FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
		findViewById<TextView>(Ids.textTitle).text = learningLabel

		(findViewById<View>(Ids.textScore) as? TextView)?.typeface = typeface
		(findViewById<View>(Ids.btnHear) as? Button)?.typeface = typeface
		(findViewById<View>(Ids.btnSpell) as? Button)?.typeface = typeface

		findViewById<ImageButton>(Ids.btnBack)
			.setOnClickListener(this)

		findViewById<RelativeLayout>(Ids.layoutBack)
			.setOnClickListener(this)

		findViewById<TextView>(Ids.btnStart).typeface = typeface

		textWord = findViewById<View>(Ids.textWord) as TextView
		textWord.typeface = typeface

		textSubWord = findViewById<View>(Ids.textSubWord) as TextView

		findViewById<ImageButton>(Ids.btnPrevious)
			.setOnClickListener(this)

		findViewById<ImageButton>(Ids.btnNext)
			.setOnClickListener(this)

		findViewById<Button>(Ids.btnStart)
			.setOnClickListener(this)

		findViewById<RelativeLayout>(Ids.layoutPrevious)
			.setOnClickListener(this)

		findViewById<RelativeLayout>(Ids.layoutNext)
			.setOnClickListener(this)

		findViewById<RelativeLayout>(Ids.layoutStart)
			.setOnClickListener(this)

		findViewById<Button>(Ids.btnHear)
			.setOnClickListener(this)

		findViewById<Button>(Ids.btnSpell)
			.setOnClickListener(this)

		imgMonkeyRight = findViewById<View>(Ids.imgMonkeyRight) as ImageView
		imgMonkeyRight.visibility = View.INVISIBLE

		// Filled in layout order; onClick, updateEightStepButtons and hideStep all depend on this
		// order.
		btnSteps = ArrayList()
		btnSteps.add(findViewById(Ids.btnStep1))
		btnSteps.add(findViewById(Ids.btnStep2))
		btnSteps.add(findViewById(Ids.btnStep3))
		btnSteps.add(findViewById(Ids.btnStep4))
		btnSteps.add(findViewById(Ids.btnStep5))
		btnSteps.add(findViewById(Ids.btnStep6))
		btnSteps.add(findViewById(Ids.btnStep7))
		btnSteps.add(findViewById(Ids.btnStep8))

		for (btn in btnSteps) {
			btn.setOnClickListener(this)
		}

		// Runs before the level is checked, so level 1 is first coloured as eight steps; onResume
		// later recolours the trimmed four.
		updateEightStepButtons()

		btnImage = findViewById<View>(Ids.btnImage) as ImageButton
		// Swiping right on the image moves to the next word and swiping left to the previous one.
		btnImage.setOnTouchListener(object : SwipeTouchListener(this) {
			override fun onSwipeRight() {
				nextWord()
			}

			override fun onSwipeLeft() {
				previousWord()
			}
		})
		btnReady = findViewById<View>(Ids.btnReady) as Button
		btnReady.typeface = typeface
		btnReady.setOnClickListener(this)

		loadWordData()

		showScore()

		// With -1, the first nextWord lands on index 0 and uses the forward transition.
		wordIndex = -1
		nextWord()

		// Level 1 shows four steps: buttons 1, 3, 4 and 7 (indexes 0, 2, 3, 6) are collapsed to
		// zero width. This must happen before the list is trimmed, while indexes still match the
		// layout.
		if (level == 1) {
			hideStep(0)
			hideStep(2)
			hideStep(3)
			hideStep(6)

			// The hidden buttons are dropped by their layout label text, leaving steps 2, 5, 6 and
			// 8, which are then relabelled 1 to 4 in order.
			btnSteps.removeAll { btn ->
				btn.text == "1" ||
					btn.text == "3" ||
					btn.text == "4" ||
					btn.text == "7"
			}

			btnSteps[0].text = "1"
			btnSteps[1].text = "2"
			btnSteps[2].text = "3"
			btnSteps[3].text = "4"
		}

		findViewById<Button>(Ids.btnHear).text = hearLabel
		btnSpell.text = spellLabel
		btnReady.text = readyLabel
		findViewById<Button>(Ids.btnStart).text = startLabel
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
			findViewById(Ids.btnHear),
			12, 22, 1, 2)

		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
			btnSpell,
			12, 22, 1, 2)

		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
			btnReady,
			12, 22, 1, 2)


		// An ad is requested only when the stored hide-ads value is 0.
		val hideAds = UserPrefs.getHideAds(this)

		if (hideAds == 0) {
			loadAd()
		}
	}

	private fun hideStep(i: Int) {
		btnSteps[i].layoutParams.width = 0
	}

	/**
	 * Releases the last sound player when the screen is destroyed; a player that was never
	 * assigned is skipped.
	 */
	override fun onDestroy() {
		super.onDestroy()
		try { if (::player.isInitialized) player.release() } catch (ex: Exception) {}
	}
}
