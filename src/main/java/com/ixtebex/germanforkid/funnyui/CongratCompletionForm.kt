/*
 * Shows a course-completion screen with localized congratulation texts, the course title and the
 * points earned, and closes when the player continues or goes back. onCreate reads the course
 * type, level and title from the launching intent's extras, which must be present, and chooses the
 * points label from them. The language preference is read first in onCreate because every
 * localized text depends on it, including the one set by showCompleteInfo. A banner ad is added
 * only when the hide-ads preference is 0.
 */
package com.ixtebex.germanforkid.funnyui

import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.id as DimenIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.layout as LayoutIds
import app.vocab.UserPrefs
import android.os.Bundle
import android.view.View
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

class CongratCompletionForm : AppCompatActivity(), View.OnClickListener {
    private var adView: AdView? = null
    private var level : Int = 0
    private var courseType : Int = 0
    private var courseTitle : String = ""
    private var language: String = "en"

    /**
     * Looks up the single complete_info key in the localization file for the current language and
     * shows the first value returned.
     */
    private fun showCompleteInfo() {
        val strings = Celebrations.lookupValues(this, "localization/abc_scenes_form.txt", language, arrayListOf("complete_info"))
        val title = findViewById<TextView>(DimenIds.txtCompleteInfo)
        title.text = strings[0]
    }

    private fun close() {
        finish()
    }

    /**
     * Adds a banner to the ad container and requests an ad. The listener shows the banner when an
     * ad loads and hides it on failure, and an exception or a missing ads class during setup hides
     * it.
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

    override fun onBackPressed() {
        close()
    }

    override fun onClick(v: View) {
        val id = v.id

        if (id == DimenIds.btnBack || id == DimenIds.relBack) {
            close()
            return
        }

        if (id == DimenIds.btnContinue) {
            finish()
            return
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.congratCompletionForm)

        language = UserPrefs.getLanguage(this)
        // The extras must exist or the !! throws. A missing course_type reads as 0 through
        // Bundle's default, which takes the first branch.
        courseType = intent.extras!!.getInt("course_type")

        // Course type 0 shows +60. Any other type shows +100 for level 1 and +180 for every other
        // level; e.g. level 2 shows +180.
        if(courseType==0) {
            // course_title is required in both branches; a missing value throws at the !!.
            courseTitle = intent.extras!!.getString("course_title")!!
            val score = findViewById<TextView>(DimenIds.txtPoints)
            score.setText("+" + 60)

        } else {
            level = intent.extras!!.getInt("level")
            val score = findViewById<TextView>(DimenIds.txtPoints)
            score.setText("+" + if(level==1) 100 else 180)

            courseTitle = intent.extras!!.getString("course_title")!!
        }

        val back = findViewById<ImageButton>(DimenIds.btnBack)
        back.setOnClickListener(this)
        val back2 = findViewById<RelativeLayout>(DimenIds.relBack)
        back2.setOnClickListener(this)

        findViewById<TextView>(DimenIds.txtTitle).setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this));
        findViewById<TextView>(DimenIds.txtCompleteInfo).setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this));
        findViewById<TextView>(DimenIds.txtPoints).setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this));
        findViewById<TextView>(DimenIds.txtCourseTitle).setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this));
        findViewById<TextView>(DimenIds.txtCongrats).setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this));
        // btnContinue is a Button, which is a subclass of TextView, so it takes the font the same
        // way.
        findViewById<TextView>(DimenIds.btnContinue).setTypeface(FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this));

        findViewById<Button>(DimenIds.btnContinue).setOnClickListener(this);
        findViewById<Button>(DimenIds.btnContinue).setText(Celebrations.getContinueText(language));
        findViewById<TextView>(DimenIds.txtCongrats).setText(Celebrations.getCongratulationsText(language));
        findViewById<TextView>(DimenIds.txtCourseTitle).setText(courseTitle);

        // Runs after language is set, so the info text uses the user's language.
        showCompleteInfo();

        val hideAds = UserPrefs.getHideAds(this)
        if (hideAds == 0) {
            setupAds()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
    override fun onPause() {
        super.onPause()
    }
    /**
     * adView is non-null only when setupAds ran in onCreate, so resume is passed on only in that
     * case.
     */
    override fun onResume() {
        super.onResume()
        if(adView != null) {
            adView!!.resume()
        }
    }
}
