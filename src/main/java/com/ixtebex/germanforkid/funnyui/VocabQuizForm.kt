/*
 * Runs a four-choice vocabulary quiz screen. onCreate loads a word list for a topic or a course,
 * shuffles it and calls nextQuestion, which shows one word's prompt and image with its correct
 * definition mixed among up to three others. Taps go through onClick to answer_click, which either
 * marks a wrong button or scores the right one and plays feedback. The next or retry button then
 * runs startRetry, whose chained animations and listeners end in nextQuestion again.
 * current_index, wordList and the shared countdown timer link these steps, and in topic mode the
 * countdown also calls nextQuestion when it runs out.
 */
package com.ixtebex.germanforkid.funnyui

import com.bumptech.glide.request.RequestOptions
import com.ixtebex.germanforkid.R.anim as AttrIds
import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.id as DimenIds
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.layout as LayoutIds
import com.ixtebex.germanforkid.R.raw as RawIds
import app.vocab.Topic
import app.vocab.UserPrefs
import app.vocab.WordEntry

import android.animation.Animator
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import java.util.Collections
import java.util.Locale

/**
 * Acts as the click listener for every answer, navigation and course button, so all taps are
 * routed through onClick.
 */
class VocabQuizForm : androidx.appcompat.app.AppCompatActivity(), View.OnClickListener {
  private var adView: AdView? = null
  private lateinit var topicStr: String
  private lateinit var player: MediaPlayer
  private var answer1_button: Button? = null
  private var answer2_button: Button? = null
  private var answer3_button: Button? = null
  private var answer4_button: Button? = null
  private var icon_button: ImageButton? = null
  private var wordList: ArrayList<WordEntry>? = null
  /**
   * Starts at -1 because nextQuestion increments before reading, so the first question uses index
   * 0.
   */
  private var current_index = -1
  private var correct_count = 0
  private var finished = false
  /**
   * Countdown length in milliseconds for each question: 120000 ms is two minutes in topic mode,
   * and onCreate lowers it to 1000 for course mode.
   */
  private var quiz_duration = 120000
  /**
   * Tick period in milliseconds; each tick moves the progress bar, so 120000 / 100 gives 1200
   * updates per question.
   */
  private val timer_interval = 100
  private var timer: QuizCountDownTimer? = null
  private var progressBar: ProgressBar? = null
  private var quizLayout: RelativeLayout? = null
  private var starImage: ImageView? = null
  private var feedback_text: TextView? = null
  private var next_button: Button? = null
  /**
   * True when the intent extra "called_from_course" is set; it decides the word source, whether
   * the timer runs and how the end of the list is shown.
   */
  private var fromCourse = false
  private var courseId = 0
  private lateinit var relCourseResult: RelativeLayout
  private lateinit var btnCourseNext: Button
  private lateinit var txtForeignWord: TextView
  private var language = ""
  /**
   * Makes the first question wait 1000 ms before its reveal animations, against 500 ms for later
   * ones.
   */
  private var first_Q = true

  /**
   * Locks all four answers after a correct pick so the score cannot be added twice; nextQuestion
   * unlocks them again.
   */
  private fun disable_button() {
    this.answer1_button!!.isEnabled = false
    this.answer2_button!!.isEnabled = false
    this.answer3_button!!.isEnabled = false
    this.answer4_button!!.isEnabled = false
  }

  private fun enable_button() {
    this.answer1_button!!.isEnabled = true
    this.answer2_button!!.isEnabled = true
    this.answer3_button!!.isEnabled = true
    this.answer4_button!!.isEnabled = true
  }

  /**
   * Picks the prompt text for the user's language by mapping each language code to one WordEntry
   * field. The code "de" and any unknown code give an empty prompt.
   */
  private fun getWord(wordEntry: WordEntry): String {
    return when (UserPrefs.getLanguage(this)) {
      "en" -> wordEntry.phonetic
      "cs" -> wordEntry.topicName
      "da" -> wordEntry.topicLabel
      "ar" -> wordEntry.topicKey
      "bn" -> wordEntry.relatedTerm2
      "cns" -> wordEntry.phraseOne
      "cnt" -> wordEntry.phraseTwo
      "de" -> ""
      "es" -> wordEntry.synonym
      "fi" -> wordEntry.subtitle
      "fr" -> wordEntry.spelling
      "gr" -> wordEntry.subtitleTwo
      "he" -> wordEntry.relatedTerm
      "hi" -> wordEntry.imageHint
      "hu" -> wordEntry.alias
      "id" -> wordEntry.note
      "it" -> wordEntry.extra
      "ja" -> wordEntry.usage
      "ko" -> wordEntry.tag
      "ms" -> wordEntry.wordClass
      "nb" -> wordEntry.phraseThree
      "nl" -> wordEntry.context
      "po" -> wordEntry.source
      "pt" -> wordEntry.translation
      "ro" -> wordEntry.sentenceTranslation
      "ru" -> wordEntry.category
      "sv" -> wordEntry.sentence
      "th" -> wordEntry.gameName
      "tr" -> wordEntry.hint
      "uk" -> wordEntry.synopsis
      "vi" -> wordEntry.definition
      else -> {return ""}
    }
  }

  private fun exit_quiz() {
    finish()
  }

  /**
   * Builds a banner AdView in code and adds it to adContainer; the listener hides it when loading
   * fails and shows it once loaded.
   */
  private fun setup_banner_ad() {
    try {
      val adContainer = this.findViewById<LinearLayout>(DimenIds.adContainer)
      val bannerAdView = AdView(this)
      this.adView = bannerAdView
      bannerAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000")
      bannerAdView.setAdListener(object : AdListener() {
        override fun onAdFailedToLoad(adError: LoadAdError) {
          adView!!.visibility = View.GONE
        }

        override fun onAdLoaded() {
          adView!!.visibility = View.VISIBLE
        }
      })
      bannerAdView.visibility = View.VISIBLE
      adContainer.addView(bannerAdView)
      val adRequest = AdRequest.Builder().build()
      // The size is set before loadAd, because the ad request is built and sent only after the
      // view knows its size.
      bannerAdView.setAdSize(Celebrations.getAdSize(this))
      bannerAdView.loadAd(adRequest)
    } catch (e: NoClassDefFoundError) {
      this.adView?.visibility = View.GONE
    } catch (e: Exception) {
      this.adView?.visibility = View.GONE
    }
  }

  /**
   * Moves to the next word and builds its question. It also runs at the end of the list, where it
   * shows a finish dialog in topic mode and the course result panel in course mode.
   */
  private fun nextQuestion() {
    this.findViewById<View>(DimenIds.questionPanel).visibility = View.VISIBLE
    this.quizLayout!!.visibility = View.INVISIBLE
    // Turns the next and retry buttons back on, since startRetry disabled them to block repeated
    // taps during its transition.
    this.next_button!!.isEnabled = true
    this.findViewById<View>(DimenIds.retryButton).isEnabled = true
    val buttonList = ArrayList<String>()
    try {
      current_index++
      if (current_index < this.wordList!!.size) {
        enable_button()
        reset_button_color()
        val wordEntry = wordList!![current_index]
        Celebrations.loadVocabImage(
          this,
          icon_button,
          wordEntry.imageName, 250, 250
        )
        this.findViewById<TextView>(DimenIds.promptText).text = getWord(wordEntry)
        // buttonList starts with the correct definition, compared by the level field in the rest
        // of the file.
        buttonList.add(wordEntry.level)
        // Shuffles a copy so the order of wordList, and therefore current_index, is not disturbed.
        val shuffledData = this.wordList!!.clone() as ArrayList<WordEntry>
        Collections.shuffle(shuffledData)
        // Take up to three other definitions as wrong answers
        var addedDefinitions = 0
        for (data in shuffledData) {
          // Skips any entry whose definition matches the correct one ignoring case, so the correct
          // text cannot appear twice among the choices.
          if (!data.level.equals(
              wordEntry.level,
              true
            )
          ) {
            buttonList.add(data.level)
            addedDefinitions++
          }
          if (addedDefinitions >= 3) break
        }
        // Mixes the correct definition into a random slot. The four reads below need four entries,
        // so wordList must hold at least three other distinct definitions; otherwise the index
        // read throws and the empty catch ends the method.
        Collections.shuffle(buttonList)
        answer1_button!!.text = buttonList[0]
        answer2_button!!.text = buttonList[1]
        answer3_button!!.text = buttonList[2]
        answer4_button!!.text = buttonList[3]
        // Hides the buttons, icon and word while keeping their layout space; each reveal animation
        // makes its view visible again in its onStart callback.
        this.answer1_button?.visibility = View.INVISIBLE
        this.answer2_button?.visibility = View.INVISIBLE
        this.answer3_button?.visibility = View.INVISIBLE
        this.answer4_button?.visibility = View.INVISIBLE
        this.icon_button?.visibility = View.INVISIBLE
        this.txtForeignWord.visibility = View.INVISIBLE
        // For the first question the reveals start at 1000, 1200, 1400 and 1600 ms for the
        // answers, then 1700 ms for the icon and 1750 ms for the word; later questions start from
        // 500 ms, giving 500 to 1250 ms.
        val delay = if (first_Q) {
          first_Q = false
          1000L
        } else 500L

        // Reveal the answers, the icon and the word one after another
        Handler(Looper.getMainLooper()).postDelayed(Runnable { VocabQuizForm.animateAnswer1(this) }, delay)
        Handler(Looper.getMainLooper()).postDelayed(Runnable { VocabQuizForm.animateAnswer2(this) }, delay + 200)
        Handler(Looper.getMainLooper()).postDelayed(Runnable { VocabQuizForm.animateAnswer3(this) }, delay + 400)
        Handler(Looper.getMainLooper()).postDelayed(Runnable { VocabQuizForm.animateAnswer4(this) }, delay + 600)
        Handler(Looper.getMainLooper()).postDelayed(Runnable { VocabQuizForm.animateIcon(this) }, delay + 700)
        Handler(Looper.getMainLooper()).postDelayed(Runnable { VocabQuizForm.animateForeignWord(this) }, delay + 750)

        // In course mode the timer is never started, so questions there advance only through the
        // buttons.
        if (!this.fromCourse) {
          timer!!.start()
        }
      } else {
        if (!fromCourse) {
          Celebrations.showMessageDialog(this, "You've finished all quizzes.")
        } else {

          showCourseResult(true)
        }
      }
    } catch (e: Exception) {
    }
  }

  /**
   * Sets the feedback panel for a result: a correct answer shows green text, the star animation
   * and a "+2" bonus, while the other branch shows orange text and the mascot and clears the
   * bonus.
   */
  private fun showAnswerResult(isCorrect: Boolean) {
    if (isCorrect) {
      // Each call creates a new MediaPlayer and assigns it to player, replacing the previous
      // reference.
      this.player =
        MediaPlayer.create(this, RawIds.soundCorrect)
      Celebrations.prepareAndPlay(player)
      this.feedback_text!!.setTextColor(Color.rgb(53, 219, 68))
      this.feedback_text!!.text = "CORRECT"
      this.starImage!!.visibility = View.VISIBLE
      this.starImage!!.startAnimation(AnimationUtils.loadAnimation(this, AttrIds.styleAttr))
      this.findViewById<ImageView>(DimenIds.mascotImage).visibility = View.GONE
      this.findViewById<TextView>(DimenIds.bonusText).text = "+2"
      this.findViewById<View>(DimenIds.bonusLayout).visibility = View.VISIBLE
      this.findViewById<View>(DimenIds.bottomPanel).bringToFront()
    } else {
      this.player =
        MediaPlayer.create(this, RawIds.soundIncorrect)
      Celebrations.prepareAndPlay(player)
      this.feedback_text!!.setTextColor(Color.rgb(255, 99, 2))
      this.feedback_text!!.text = "TRY AGAIN"
      this.starImage!!.clearAnimation()
      this.starImage!!.visibility = View.INVISIBLE
      this.findViewById<ImageView>(DimenIds.mascotImage).visibility = View.VISIBLE
      this.findViewById<TextView>(DimenIds.bonusText).text = ""
      this.findViewById<View>(DimenIds.bonusLayout).visibility = View.GONE
    }
  }

  /**
   * Gives each answer button its own fixed background color again, undoing the wrong or correct
   * backgrounds set by answer_click.
   */
  private fun reset_button_color() {
    this.answer1_button?.setBackgroundColor(Color.parseColor("#0F9FEF"))
    this.answer2_button?.setBackgroundColor(Color.parseColor("#1EA7F4"))
    this.answer3_button?.setBackgroundColor(Color.parseColor("#32B2F9"))
    this.answer4_button?.setBackgroundColor(Color.parseColor("#4EBCF9"))
  }

  /**
   * Must run before the first nextQuestion, because nextQuestion can call showCourseResult, which
   * reads the lateinit relCourseResult and btnCourseNext.
   */
  private fun setupCourseResultViews() {
    this.relCourseResult = this.findViewById<RelativeLayout>(DimenIds.courseResultLayout)
    this.relCourseResult.visibility = View.INVISIBLE
    (findViewById<View>(DimenIds.resultTitle) as TextView).setTypeface(
      FontLoader.loadTypeface(
        "fonts/Dosis-Bold.ttf",
        this
      )
    )
    (findViewById<View>(DimenIds.resultMessage) as TextView).setTypeface(
      FontLoader.loadTypeface(
        "fonts/Dosis-Bold.ttf",
        this
      )
    )
    this.btnCourseNext = this.findViewById<Button>(DimenIds.courseNextButton)
    this.btnCourseNext.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
    this.btnCourseNext.text = Celebrations.getContinueText(this.language)
    this.btnCourseNext.setOnClickListener(this)
  }

  /**
   * Shows the course result panel over the quiz. The passed case plays the pass sound with a
   * praise title, the other case shows FAIL with the try-again text, and both bounce the result
   * image in over 700 ms.
   */
  private fun showCourseResult(isPassed: Boolean) {
    this.relCourseResult.visibility = View.VISIBLE
    this.quizLayout!!.visibility = View.INVISIBLE
    if (isPassed) {
      Celebrations.loadImage(
        this,
        this.findViewById<ImageView>(DimenIds.resultImage),
        DrawableIds.passImage,
        200, 200
      )
      this.btnCourseNext.setBackgroundResource(DrawableIds.correctBackground)
      this.btnCourseNext.text = Celebrations.getContinueText(this.language)
      (findViewById<View>(DimenIds.resultTitle) as TextView).text =
        Celebrations.getPraiseWord(this.language)
      (findViewById<View>(DimenIds.resultMessage) as TextView).text = ""
      (findViewById<View>(DimenIds.resultTitle) as TextView).setTextColor(Color.rgb(46, 198, 70))
      this.player =
        MediaPlayer.create(this, RawIds.soundPass)
      Celebrations.prepareAndPlay(player)
    } else {
      Celebrations.loadImage(
        this,
        this.findViewById<ImageView>(DimenIds.resultImage),
        DrawableIds.failImage,
        200, 200
      )
      this.btnCourseNext.setBackgroundResource(DrawableIds.retryBackground)
      this.btnCourseNext.text = Celebrations.getTryAgainText(this.language)
      (findViewById<View>(DimenIds.resultTitle) as TextView).text = "FAIL"
      (findViewById<View>(DimenIds.resultMessage) as TextView).text = "You have to pass all words"
      (findViewById<View>(DimenIds.resultTitle) as TextView).setTextColor(Color.rgb(215, 20, 27))
      this.player =
        MediaPlayer.create(this, RawIds.soundFail)
      Celebrations.prepareAndPlay(player)
    }
    YoYo.with(Techniques.BounceIn).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
      .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(700).repeat(0)
      .playOn(this.findViewById<View>(DimenIds.resultImage))
  }

  /**
   * Loads a drawable into an ImageView with Glide, using a placeholder and error image. Both sizes
   * at 0 load at the view's size; any other pair is passed to override, so the 80 and 80 from
   * onCreate request an 80 by 80 image.
   */
  private fun loadImage(imageView: ImageView, resID: Int, width: Int, height: Int) {
    try {
      val loader: RequestBuilder<Drawable>
      if (width == 0 && height == 0) {
        loader = Glide.with(this)
          .load(resID)
          .apply(
            RequestOptions()
              .placeholder(DrawableIds.baseline_image_64)
              .error(DrawableIds.baseline_image_64)
          )
      } else {
        loader = Glide.with(this)
          .load(resID)
          .apply(
            RequestOptions()
              .placeholder(DrawableIds.baseline_image_64)
              .error(DrawableIds.baseline_image_64)
              .override(width, height)
          )
      }
      // Load failures inside the try are dropped, so the view keeps whatever it showed before.
      loader.into(imageView)
    } catch (e: Exception) {
    }
  }

  /**
   * Called from the timer's onFinish, so an unanswered question moves on when time runs out.
   */
  private fun advanceQuiz() {
    this.nextQuestion()
  }

  private fun updateScore() {
    this.findViewById<TextView>(DimenIds.scoreLabel).text =
      UserPrefs.getScore(this)
        .toString()
  }

  /**
   * Handles both the next and retry buttons: it disables them, slides the feedback text out over
   * 300 ms, and after 300 ms calls animateThenNext, whose listener finally calls nextQuestion.
   */
  fun startRetry() {
    this.next_button!!.isEnabled = false
    this.findViewById<View>(DimenIds.retryButton).isEnabled = false
    try {
      YoYo.with(Celebrations.slideOutLeft)
        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
        .interpolate(AccelerateDecelerateInterpolator())
        .delay(0)
        .duration(300)
        .repeat(0)
        .playOn(this.feedback_text)
      // Handler() with no looper posts to the current thread's looper, which is the main thread
      // here since this runs from a click.
      Handler().postDelayed(Runnable { VocabQuizForm.animateThenNext(this) }, 300)
    } catch (e: Exception) {
    }
  }

  /**
   * Checks a tapped answer against the current word's definition, ignoring case. A wrong pick gets
   * the wrong background and error sound while the buttons stay enabled for another try and the
   * timer keeps running.
   */
  fun answer_click(v: View) {
    if (this.current_index < this.wordList!!.size) {
      val selectedText = (v as Button).text.toString()
      val isMatch =
        selectedText.equals((this.wordList!![this.current_index]).level, true)
      if (!isMatch) {
        v.setBackgroundResource(DrawableIds.wrongBackground)
        this.player =
          MediaPlayer.create(this, RawIds.soundError)
        Celebrations.prepareAndPlay(player)
      } else {
        // Swaps the question panel for the result layout before showing the correct-answer
        // feedback.
        this.findViewById<View>(DimenIds.questionPanel).visibility = View.INVISIBLE
        this.quizLayout!!.visibility = View.VISIBLE
        showAnswerResult(true)
        v.setBackgroundResource(DrawableIds.correctBackground)
        // A correct answer adds 2 to the stored score and 2 to Celebrations.carryOver before
        // convertCarryToPoints is called.
        this.correct_count++
        UserPrefs.addScore(this, 2)
        Celebrations.setCarryOver(Celebrations.carryOver + 2)
        Celebrations.convertCarryToPoints(this)
        // In topic mode the answered word is added to the cache under the lowercase topic and the
        // key "10", the same key onCreate reads to find passed words.
        if (!this.fromCourse) {
          val cacheManager = Celebrations.cache
          if (cacheManager != null) {
            val word = this.wordList!![this.current_index]
            val topicName = this.topicStr.lowercase(Locale.getDefault())
            cacheManager.addWord(word, topicName, "10")
          }
        }
        this.updateScore()
        disable_button()
        // Stops the countdown so its onFinish cannot call nextQuestion while feedback is on
        // screen.
        this.timer!!.cancel()
        try {
          // The bottom panel is hidden now and made visible again by ShowButtonsListener when its
          // bounce-in animation starts 500 ms later.
          findViewById<View>(DimenIds.bottomPanel).visibility = View.INVISIBLE
          YoYo.with(Celebrations.bounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(700)
            .repeat(0)
            .playOn(this.feedback_text)
          Handler().postDelayed(Runnable { VocabQuizForm.playFeedbackAnimation(this) }, 500)
        } catch (e: Exception) {
        }
      }
    }
  }

  /**
   * Back closes the screen directly instead of using the default handling.
   */
  override fun onBackPressed() {
    this.exit_quiz()
  }

  /**
   * Routes each tap by view id: the four answers go to answer_click, next and retry both go to
   * startRetry, and the back controls and the course result button close the screen.
   */
  override fun onClick(v: View) {
    when (v.id) {
      DimenIds.answer1, DimenIds.answer2,
      DimenIds.answer3, DimenIds.answer4 -> answer_click(v)

      DimenIds.nextButton, DimenIds.retryButton -> startRetry()

      DimenIds.backButton, DimenIds.backLayout -> exit_quiz()

      DimenIds.courseNextButton -> exit_quiz()
    }
  }

  /**
   * Reads the mode from the intent extras, which must be present since they are read with !!, and
   * in topic mode the "Topic" string must be present too. It then binds views and fonts, loads and
   * orders the words, creates the timer and shows the first question.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(LayoutIds.activityVocabQuiz)
    this.language = UserPrefs.getLanguage(this)
    this.progressBar = this.findViewById<ProgressBar>(DimenIds.progressBar)
    this.topicStr = ""
    if (this.intent.extras!!.containsKey("called_from_course")) {
      this.fromCourse = this.intent.extras!!.getBoolean("called_from_course")
    }
    if (this.fromCourse) {
      this.courseId = this.intent.extras!!.getInt("course_id")
      // In course mode the timer is never started and its progress bar is hidden, so this shorter
      // duration only sets the bar's range.
      this.quiz_duration = 1000
      this.progressBar!!.visibility = View.INVISIBLE
    } else {
      this.topicStr = this.intent.extras!!.getString("Topic")!!
    }
    Celebrations.init(this)
    var typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
    (this.findViewById<View>(DimenIds.scoreLabel) as TextView).setTypeface(typeface)
    this.answer1_button = this.findViewById<Button>(DimenIds.answer1)
    this.answer1_button!!.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
    this.answer2_button = this.findViewById<Button>(DimenIds.answer2)
    this.answer2_button!!.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
    this.answer3_button = this.findViewById<Button>(DimenIds.answer3)
    this.answer3_button!!.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
    this.answer4_button = this.findViewById<Button>(DimenIds.answer4)
    this.answer4_button!!.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
    this.icon_button = this.findViewById<ImageButton>(DimenIds.iconButton)
    this.txtForeignWord = this.findViewById<TextView>(DimenIds.promptText)
    loadImage(this.findViewById<ImageView>(DimenIds.bonusLayout), DrawableIds.bonusImage, 80, 80)
    loadImage(this.findViewById<ImageView>(DimenIds.mascotImage), DrawableIds.failImage, 120, 120)
    this.quizLayout = this.findViewById<RelativeLayout>(DimenIds.quizLayout)
    this.quizLayout!!.visibility = View.INVISIBLE
    this.starImage = this.findViewById<ImageView>(DimenIds.starImage)
    Glide.with(this)
      .load(Uri.parse("file:///android_asset/images/star1_1.png"))
      .apply(
        RequestOptions()
          .placeholder(DrawableIds.baseline_image_64)
          .error(DrawableIds.baseline_image_64)
          .override(150, 150)
      )
      .into(this.starImage!!)
    this.feedback_text = this.findViewById<TextView>(DimenIds.feedbackText)
    this.feedback_text?.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
    this.next_button = this.findViewById<Button>(DimenIds.nextButton)
    this.next_button?.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this))
    this.next_button?.text = Celebrations.getContinueText(this.language)
    this.next_button!!.setOnClickListener(this)
    this.findViewById<View>(DimenIds.retryButton).setOnClickListener(this)
    (findViewById<View>(DimenIds.bonusText) as TextView).setTypeface(
      FontLoader.loadTypeface(
        "fonts/Dosis-Bold.ttf",
        this
      )
    )
    Celebrations.playTadaOnce(this.findViewById<View>(DimenIds.bottomPanel))
    Celebrations.playBounceOnce(this.findViewById<View>(DimenIds.nextButton))
    this.answer1_button!!.setOnClickListener(this)
    this.answer2_button!!.setOnClickListener(this)
    this.answer3_button!!.setOnClickListener(this)
    this.answer4_button!!.setOnClickListener(this)
    this.findViewById<View>(DimenIds.backButton).setOnClickListener(this)
    this.findViewById<View>(DimenIds.backLayout).setOnClickListener(this)
    typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
    (this.findViewById<View>(DimenIds.questionTitle) as TextView).setTypeface(typeface)
    if (!this.fromCourse) {
      // The topic "-" gets a generic title; any other value goes through Topic.valueOf, which
      // throws if no enum constant has that exact name.
      if (!this.topicStr.equals("-", true)) {
        (this.findViewById<View>(DimenIds.questionTitle) as TextView).text =
          Celebrations.getLocalizedTopicName(Topic.valueOf(this.topicStr), this.language)
      } else {
        (this.findViewById<View>(DimenIds.questionTitle) as TextView).text =
          "Pick the right vocab"
      }
    } else {
      (findViewById<View>(DimenIds.questionTitle) as TextView).text =
        this.intent.extras!!.getString("course_title")
    }
    this.setupCourseResultViews()
    // The timer must exist before nextQuestion runs, since nextQuestion calls timer!!.start() in
    // topic mode.
    this.wordList = if (!this.fromCourse) Celebrations.getTopicWords(this, this.topicStr) else Celebrations.loadVocabulary(
      this, this.courseId)
    this.timer = QuizCountDownTimer(this.quiz_duration.toLong(), this.timer_interval.toLong())
    this.updateScore()
    // Shuffles in place first; in topic mode the shuffled list is then passed with the cached
    // passed words to sortPassedLast, and its result becomes wordList.
    Collections.shuffle(this.wordList!!)
    if (!this.fromCourse) {
      try {
        val cacheManager = Celebrations.cache
        val topicName = this.topicStr.trim().lowercase(Locale.getDefault())
        // Any exception here, including a null cache, keeps the plain shuffled list.
        val passedWords = cacheManager!!.getWords(topicName, "10")
        this.wordList = Celebrations.sortPassedLast(passedWords, this.wordList!!)
      } catch (e: Exception) {
      }
    }
    this.nextQuestion()
    // The banner is set up only when getHideAds returns 0.
    if (UserPrefs.getHideAds(this) == 0) {
      setup_banner_ad()
    }
  }

  /**
   * Cancels the countdown so its onFinish cannot call nextQuestion after the screen is destroyed.
   */
  override fun onDestroy() {
    super.onDestroy()
    if (this.timer != null) {
      this.timer?.cancel()
    }
  }

  /**
   * Inner class so its callbacks can reach the activity's progressBar and advanceQuiz. The bar's
   * maximum is the total time in milliseconds, and each tick sets the remaining time, so the bar
   * empties as time runs out.
   */
  private inner class QuizCountDownTimer(totalTime: Long, interval: Long) :
    CountDownTimer(totalTime, interval) {
    init {
      val timeAsInt = totalTime.toInt()
      progressBar!!.max = timeAsInt
      progressBar!!.progress = timeAsInt
    }

    /**
     * Calls advanceQuiz unless finished is set, and the remaining time is shown as 0.
     */
    override fun onFinish() {
      progressBar!!.progress = 0
      if (!finished) {
        advanceQuiz()
      }
    }

    override fun onTick(millisUntilFinished: Long) {
      progressBar!!.progress = millisUntilFinished.toInt()
    }
  }

  companion object {
    /**
     * Bounces the bottom panel in over 500 ms, and its listener makes the panel visible when the
     * animation starts.
     */
    private fun playFeedbackAnimation(context: VocabQuizForm) {
      YoYo.with(Celebrations.bounceInRight)
        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
        .interpolate(AccelerateDecelerateInterpolator())
        .delay(0)
        .duration(500)
        .repeat(0)
        .withListener(VocabQuizForm.ShowButtonsListener(context))
        .playOn(context.findViewById<View>(DimenIds.bottomPanel))
    }

    /**
     * Each answer reveal bounces its button up over 500 ms and makes it visible in onStart, so the
     * button appears only when its animation begins.
     */
    private fun animateAnswer1(context: VocabQuizForm) {
      YoYo.with(Techniques.BounceInUp)
        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
        .interpolate(AccelerateDecelerateInterpolator())
        .delay(0)
        .duration(500)
        .repeat(0)
        .onStart { animator -> showAnswer1(context, animator) }
        .playOn(context.answer1_button)
    }

    private fun showAnswer1(context: VocabQuizForm, animator: Animator) {
      context.answer1_button?.visibility = View.VISIBLE
    }

    /**
     * Zooms the prompt word in over 500 ms and makes it visible as the animation starts;
     * nextQuestion schedules it last.
     */
    private fun animateForeignWord(context: VocabQuizForm) {
      val composer = YoYo.with(Techniques.ZoomIn).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
        .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500).repeat(
          0
        )
        .onStart { animator -> showForeignWord(context, animator) }
      composer.playOn(context.txtForeignWord)
    }

    private fun showForeignWord(context: VocabQuizForm, animator: Animator) {
      context.txtForeignWord.visibility = View.VISIBLE
    }

    private fun animateAnswer2(context: VocabQuizForm) {
      YoYo.with(Techniques.BounceInUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
        .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500).repeat(0)
        .onStart { animator -> showAnswer2(context, animator) }
        .playOn(context.answer2_button)
    }

    private fun showAnswer2(context: VocabQuizForm, animator: Animator) {
      context.answer2_button?.visibility = View.VISIBLE
    }

    private fun animateAnswer3(context: VocabQuizForm) {
      YoYo.with(Techniques.BounceInUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
        .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500).repeat(0)
        .onStart { animator -> showAnswer3(context, animator) }
        .playOn(context.answer3_button)
    }

    private fun showAnswer3(context: VocabQuizForm, animator: Animator) {
      context.answer3_button?.visibility = View.VISIBLE
    }

    private fun animateAnswer4(context: VocabQuizForm) {
      YoYo.with(Techniques.BounceInUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
        .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500).repeat(0)
        .onStart { animator -> showAnswer4(context, animator) }
        .playOn(context.answer4_button)
    }

    private fun showAnswer4(context: VocabQuizForm, animator: Animator) {
      context.answer4_button?.visibility = View.VISIBLE
    }

    /**
     * Zooms the word's image in over 500 ms, making it visible as the animation starts.
     */
    private fun animateIcon(context: VocabQuizForm) {
      YoYo.with(Techniques.ZoomIn).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
        .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500).repeat(0)
        .onStart { animator -> showIcon(context, animator) }
        .playOn(context.icon_button)
    }

    private fun showIcon(context: VocabQuizForm, animator: Animator) {
      context.icon_button?.visibility = View.VISIBLE
    }

    /**
     * Second half of the startRetry transition: slides the bottom panel out over 300 ms, and
     * NextQuestionListener loads the next question when the slide ends.
     */
    private fun animateThenNext(context: VocabQuizForm) {
      YoYo.with(Celebrations.slideOutRight)
        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
        .interpolate(AccelerateDecelerateInterpolator())
        .delay(0)
        .duration(300)
        .repeat(0)
        .withListener(VocabQuizForm.NextQuestionListener(context))
        .playOn(context.findViewById<View>(DimenIds.bottomPanel))
    }
  }

  /**
   * Shows the bottom panel when the slide-out starts and posts nextQuestion when it ends, so the
   * new question is built only after the panel has left.
   */
  private class NextQuestionListener(private val context: VocabQuizForm) :
    Animator.AnimatorListener {
    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
      Handler().post(VocabQuizForm.NextQuestionListener.NextQuestionRunnable(this.context))
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
      Handler().post(VocabQuizForm.NextQuestionListener.ShowLayoutRunnable(this.context))
    }

    private class ShowLayoutRunnable(private val context: VocabQuizForm) :
      Runnable {
      override fun run() {
        this.context.findViewById<View>(DimenIds.bottomPanel).visibility = View.VISIBLE
      }
    }

    private class NextQuestionRunnable(private val context: VocabQuizForm) :
      Runnable {
      override fun run() {
        this.context.nextQuestion()
      }
    }
  }

  /**
   * Only the start callback acts: it posts a runnable that makes the bottom panel visible again
   * after answer_click hid it.
   */
  private class ShowButtonsListener(private val context: VocabQuizForm) :
    Animator.AnimatorListener {
    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
      Handler().post(VocabQuizForm.ShowButtonsListener.ShowViewRunnable(this.context))
    }

    private class ShowViewRunnable(private val context: VocabQuizForm) : Runnable {
      override fun run() {
        this.context.findViewById<View>(DimenIds.bottomPanel).visibility = View.VISIBLE
      }
    }
  }
}
