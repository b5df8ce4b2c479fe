/*
 * Runs a four-choice fill-in-the-blank quiz that resumes from a saved position and saves each step
 * forward through UserPrefs. onCreate binds the views and routes every click to onClick, then
 * loadQuizState picks the list and index, showCurrentQuestion draws the question, and a banner ad
 * is added unless ads are hidden. A click on an answer button goes to checkAnswer, which scores a
 * correct pick, writes it into the blank and reveals Next after a delay. Next either advances
 * through goToNextQuestion or closes the screen once finished, and Reset asks before returning to
 * the first question. The answered and finished flags are the shared state that gate scoring and
 * decide what Next does.
 */
package com.ixtebex.germanforkid.funnyui

import app.language.QuizQuestion as QuizItem
import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.id as DimenIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.layout as LayoutIds
import app.vocab.UserPrefs
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import nl.dionsegijn.konfetti.KonfettiView

/**
 * Implementing View.OnClickListener lets the single onClick handler serve the back controls, the
 * four answers, Next and Reset.
 */
class FillBlankQuizForm : AppCompatActivity(), View.OnClickListener {

    /**
     * Stays null unless loadQuizState sets it, and showCurrentQuestion, checkAnswer and
     * goToNextQuestion all read it with !!, so it must be set before any of them runs.
     */
    private var quizList: ArrayList<QuizItem>? = null
    /**
     * Index of the question on screen; it starts from the saved value, so a reopened quiz
     * continues where it stopped, and any value at or past the list size shows the finished state.
     */
    private var currentIndex: Int= 0
    /**
     * Becomes true after the correct answer is picked, so further clicks neither score nor
     * recolour until the next question is drawn.
     */
    private var answered = false
    /**
     * True while the finished screen is shown, which turns Next into a way to close the screen.
     */
    private var finished = false

    private lateinit var txtQuestion: TextView
    private lateinit var btnAnswer1: Button
    private lateinit var btnAnswer2: Button
    private lateinit var btnAnswer3: Button
    private lateinit var btnAnswer4: Button
    private lateinit var btnNext: Button

    private var adView: AdView? = null
    private fun loadQuizState() {
        // The !! requires the launching intent to carry extras.
        val id = intent.extras!!.getInt("library_id")
        // Quiz data is only loaded for library 4
        if (id == 4) {
            quizList = Celebrations.loadFillBlankQuiz(this)
            currentIndex = UserPrefs.getCountryQuiz(this)
        }
    }

    private fun setupBannerAd() {
        try {
            val layout = findViewById<LinearLayout>(DimenIds.adContainer)
            val ad = AdView(this)
            this.adView = ad
            ad.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
            ad.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Hiding the view on failure leaves no empty strip; the adView field is
                    // already set when this callback can run.
                    adView!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            })
            ad.visibility = View.VISIBLE
            layout.addView(ad)

            val request = AdRequest.Builder().build()
            // The size is set after the request is built but before loadAd is called.
            ad.setAdSize(Celebrations.getAdSize(this))
            ad.loadAd(request)
        } catch (e: NoClassDefFoundError) {
            // If the failure came before the AdView was created, there is nothing to hide.
            if (this.adView == null) return
            adView!!.visibility = View.GONE
        } catch (e: Exception) {
            if (this.adView == null) return
            adView!!.visibility = View.GONE
        }
    }

    private fun showCurrentQuestion() {
        val quizzes = quizList!!
        // Past the last question the finished state shows; an empty list goes straight to it.
        if (this.currentIndex >= quizzes.size) {
            showFinishedState()
        } else {
            // Both flags are cleared so the new question can be scored and Next advances again.
            answered = false
            finished = false
            btnNext.text = "NEXT"
            for (b in listOf(btnAnswer1, btnAnswer2, btnAnswer3, btnAnswer4)) b.visibility = View.VISIBLE
            // Next stays hidden until a correct answer reveals it.
            btnNext.visibility = View.INVISIBLE
            txtQuestion.text = quizzes[currentIndex].question


            // The colours are reset for every question because checkAnswer paints the clicked
            // button green or red.
            btnAnswer1.setBackgroundColor(Color.parseColor("#076C7A"))
            btnAnswer2.setBackgroundColor(Color.parseColor("#076C7A"))
            btnAnswer3.setBackgroundColor(Color.parseColor("#076C7A"))
            btnAnswer4.setBackgroundColor(Color.parseColor("#076C7A"))

            btnAnswer1.setTextColor(Color.parseColor("#5BF1ED"))
            btnAnswer2.setTextColor(Color.parseColor("#5BF1ED"))
            btnAnswer3.setTextColor(Color.parseColor("#5BF1ED"))
            btnAnswer4.setTextColor(Color.parseColor("#5BF1ED"))


            // Each question needs at least four answers; answer i always goes to button i+1.
            btnAnswer1.text = quizzes[currentIndex].answers[0]
            btnAnswer2.text = quizzes[currentIndex].answers[1]
            btnAnswer3.text = quizzes[currentIndex].answers[2]
            btnAnswer4.text = quizzes[currentIndex].answers[3]
        }
    }

    /**
     * The answer buttons are hidden here; showCurrentQuestion shows them again, for example after a
     * reset.
     */
    private fun showFinishedState() {
        finished = true
        txtQuestion.text = "GOOD JOB!\nYou've completed all quizzes."
        btnNext.text = "BACK"
        btnAnswer1.visibility = View.INVISIBLE
        btnAnswer2.visibility = View.INVISIBLE
        btnAnswer3.visibility = View.INVISIBLE
        btnAnswer4.visibility = View.INVISIBLE
    }

    /**
     * The comparison ignores case. A wrong pick only turns red and costs nothing, and several
     * wrong picks are allowed before the right one.
     */
    private fun checkAnswer(clicked: Button) {
        if (answered) return
        val selected = clicked.text.toString()
        if (selected.equals(quizList!![currentIndex].correctAnswer, true)) {
            answered = true
            UserPrefs.addScore(this, 1)
            clicked.setBackgroundColor(Color.parseColor("#25A72E"))
            clicked.setTextColor(Color.WHITE)

            // Fill the blank in the question with the chosen answer
            val ss = txtQuestion.text.toString()
            // Replaces every "..." with the picked text, matching case exactly; for example, "The
            // ... is red" with "ball" becomes "The ball is red".
            val text = ss.replace("...", selected, false)
            txtQuestion.text = text
            val konfettiView = findViewById<KonfettiView>(DimenIds.konfettiView)
            Celebrations.celebrateShort(konfettiView)

            // Next appears 2000 ms later, after the celebration, and bounces in over 1000 ms.
            Handler().postDelayed({ 
                 btnNext.visibility = View.VISIBLE
                 YoYo.with(Techniques.BounceInUp)
                     .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                     .interpolate(AccelerateDecelerateInterpolator())
                     .duration(1000)
                     .playOn(findViewById(DimenIds.btnNext))
            }, 2000)
        } else {
            clicked.setBackgroundColor(Color.parseColor("#E0433D"))
            clicked.setTextColor(Color.WHITE)
        }
    }

    private fun goToNextQuestion() {
        val quizzes = quizList!!
        // With 10 questions, index 8 moves to 9 and saves 9. At index 9 the finished screen shows
        // without saving anything, so reopening the quiz shows question 9 again.
        if (currentIndex < quizzes.size - 1) {
            currentIndex++
            UserPrefs.setCountryQuiz(this, currentIndex)
            showCurrentQuestion()
        } else {
            showFinishedState()
        }
    }

    private fun closeQuiz() {
        finish()
    }

    /**
     * The system back key closes the screen just like the on-screen back controls.
     */
    override fun onBackPressed() {
        closeQuiz()
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == DimenIds.btnBack || id == DimenIds.layoutBack) {
            closeQuiz()
        } else if (id == DimenIds.btnAnswer1 || id == DimenIds.btnAnswer2 || id == DimenIds.btnAnswer3 || id == DimenIds.btnAnswer4) {
            checkAnswer(v as Button)
        } else if (id == DimenIds.btnNext) {
            // Once finished, Next is labelled BACK and closes the screen.
            if (finished) finish()
            else goToNextQuestion()
        } else if (id == DimenIds.btnReset) {
            // Reset progress
            val dialogBuilder = AlertDialog.Builder(this)
            dialogBuilder.setTitle("Quiz")
            dialogBuilder.setMessage("Do you want to reset the game?")
            // Shared by both buttons; only the positive one resets
            val listener = DialogInterface.OnClickListener { _: DialogInterface?, which: Int ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Both the in-memory index and the saved value are reset; the score added
                    // through addScore is left as it is.
                    currentIndex = 0
                    UserPrefs.setCountryQuiz(this, 0)
                    showCurrentQuestion()
                }
            }
            dialogBuilder.setPositiveButton("YES", listener)
            dialogBuilder.setNegativeButton("NO", listener)

            val dialog = dialogBuilder.create()
            dialog.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityFillBlankQuiz)
        // The title gets the bold font, and its text comes from the "title" extra.
        var tv = findViewById<TextView>(DimenIds.txtTitle)
        tv.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(DimenIds.txtTitle).text = intent.extras!!.getString("title")
        findViewById<ImageButton>(DimenIds.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(DimenIds.layoutBack).setOnClickListener(this)
        txtQuestion = findViewById(DimenIds.txtQuestion)
        btnAnswer1 = findViewById(DimenIds.btnAnswer1)
        btnAnswer2 = findViewById(DimenIds.btnAnswer2)
        btnAnswer3 = findViewById(DimenIds.btnAnswer3)
        btnAnswer4 = findViewById(DimenIds.btnAnswer4)
        btnNext = findViewById(DimenIds.btnNext)
        txtQuestion.typeface = FontLoader.loadTypeface("fonts/Dosis-Regular.ttf", this)
        btnAnswer1.typeface = FontLoader.loadTypeface("fonts/Dosis-Regular.ttf", this)
        btnAnswer2.typeface = FontLoader.loadTypeface("fonts/Dosis-Regular.ttf", this)
        btnAnswer3.typeface = FontLoader.loadTypeface("fonts/Dosis-Regular.ttf", this)
        btnAnswer4.typeface = FontLoader.loadTypeface("fonts/Dosis-Regular.ttf", this)
        btnNext.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<Button>(DimenIds.btnReset).typeface = FontLoader.loadTypeface("fonts/Dosis-Regular.ttf", this)
        btnAnswer1.setOnClickListener(this)
        btnAnswer2.setOnClickListener(this)
        btnAnswer3.setOnClickListener(this)
        btnAnswer4.setOnClickListener(this)
        btnNext.setOnClickListener(this)
        findViewById<Button>(DimenIds.btnReset).setOnClickListener(this)

        // The views are bound first because showCurrentQuestion writes to them, and loadQuizState
        // runs before it because it fills quizList.
        loadQuizState()
        showCurrentQuestion()
        // The banner is built only when getHideAds returns 0.
        if (UserPrefs.getHideAds(this) == 0) {
            setupBannerAd()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // ?. skips the call when no ad was created.
        adView?.destroy()
    }

    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    override fun onResume() {
        super.onResume()
        try {
            // Any exception from resume is swallowed, so it cannot break the return to this
            // screen.
            adView?.resume()
        } catch (_: Exception) {
        }
    }
}
