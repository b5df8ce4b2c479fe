/*
 * Shows a fixed list of expression lessons with the stored score and an optional banner advert,
 * and opens a review screen for the lesson a row belongs to. onCreate builds the lesson list,
 * attaches ExpressionAdapter, fills the score, scrolls to the stored course and loads an ad only
 * when the hide-ads value is 0. Each time a row is drawn, the adapter reads the stored course
 * number and ticks every lesson whose id is at or below it. onResume refreshes the score and
 * rebinds the rows, so ticks and points reflect progress made elsewhere. A row's tag carries its
 * lesson id into the intent that opens the review screen.
 */
package com.ixtebex.germanforkid.funnyui

import com.bumptech.glide.request.RequestOptions
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.id as Ids
import com.ixtebex.germanforkid.R.layout as Layouts
import app.vocab.UserPrefs as PointsStore
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.bumptech.glide.Glide
import java.util.Locale

/**
 * The activity is the click listener for the back button and the back overlay, while lesson rows
 * use rowClickListener.
 */
class ExpressionMapForm : AppCompatActivity(), View.OnClickListener {

    // UI components set manually
    private lateinit var lstList: ListView
    /**
     * Stays null when ads are hidden, the container is missing or creation throws, so every
     * lifecycle call reaches it through ?. and is skipped then.
     */
    private var adView: AdView? = null

    // Lesson catalogue used by the list adapter
    private lateinit var data: ArrayList<Lesson>

    // Adapter backing the list view
    private lateinit var adapter: ExpressionAdapter

    // Typefaces loaded once and shared with each row
    private val boldTypeface by lazy { FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this) }
    /**
     * Lazy, so each font loads on first use after the activity has a context, and every row then
     * shares these two instances instead of loading its own.
     */
    private val regularTypeface by lazy { FontLoader.loadTypeface("fonts/Dosis-Regular.ttf", this) }

    // Receives row clicks and opens the matching lesson form
    private val rowClickListener = View.OnClickListener { v ->
        PointsStore.getExpressionCourse(this)
        val intent = Intent(this, ReviewExpressionsForm::class.java)
        // With NO_HISTORY the review screen is finished once the user leaves it, so it is not kept
        // on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        // The tag is the lesson id set in getView, so parsing its string form gives back the Int;
        // a row for lesson 7 sends course_id 7 and the title Celebrations returns for 7.
        val moduleId = Integer.parseInt(v.tag.toString())
        intent.putExtra("course_id", moduleId)
        intent.putExtra("course_title", Celebrations.getExpressionTitle(moduleId))
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layouts.activityExpressionMap)
        // Runs before the later Celebrations calls in this class, getAdSize and
        // getExpressionTitle.
        Celebrations.init(this)

        val sampleText = findViewById<TextView>(Ids.txtTitle)
        sampleText.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        val scoreDisplay = findViewById<View>(Ids.txtScore) as? TextView
        scoreDisplay?.typeface = boldTypeface

        val backButton = findViewById<ImageButton>(Ids.btnBack)
        backButton.setOnClickListener(this)

        val backOverlay = findViewById<RelativeLayout>(Ids.relBack)
        backOverlay.setOnClickListener(this)

        lstList = findViewById<ListView>(Ids.lstList)

        // Order matters: data must exist before setupAdapter reads it, and selectCurrentLesson
        // runs after the adapter is attached so setSelection has rows to move to.
        populateLessons()
        setupAdapter()
        updateScore()
        selectCurrentLesson()

        // Any stored value other than 0 skips the advert entirely and leaves adView null.
        if (PointsStore.getHideAds(this) == 0) {
            loadBannerAd()
        }
    }

    // Adapter that renders each lesson row and resolves tick states
    private inner class ExpressionAdapter(
        context: Context,
        layoutId: Int,
        private val items: ArrayList<Lesson>
    ) : ArrayAdapter<Lesson>(context, layoutId, items) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var rowView = convertView
            val holder: ViewHolder

            // A new row is inflated and its children are looked up once, then the holder is stored
            // in the row's tag; a recycled convertView reuses that holder and skips the lookups.
            if (rowView == null) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                rowView = inflater.inflate(Layouts.rowExpressionMap, null)
                holder = ViewHolder()
                holder.relRowContent = rowView.findViewById(Ids.relRowContent)
                holder.relRowContent.setOnClickListener(rowClickListener)
                holder.textTitle = rowView.findViewById(Ids.txtRowTitle)
                holder.textSubtitle = rowView.findViewById(Ids.txtRowSubtitle)
                holder.imgTick = rowView.findViewById(Ids.imgTick)
                holder.imgIcon = rowView.findViewById(Ids.imgIcon)
                rowView.tag = holder
            } else {
                holder = rowView.tag as ViewHolder
            }

            val lesson = items[position]
            holder.relRowContent.setBackgroundResource(lesson.backgroundRes)
            // Titles that contain a line break keep it after uppercasing, so those rows show the
            // title on two lines.
            holder.textTitle.text = lesson.lessonTitle.uppercase(Locale.getDefault())
            holder.textSubtitle.text = lesson.subtitle
            // Reset on every bind, because a recycled row may now show a different lesson and
            // rowClickListener reads the id from this tag.
            holder.relRowContent.tag = lesson.id

            holder.textTitle.typeface = boldTypeface
            holder.textSubtitle.typeface = regularTypeface
            holder.textTitle.setTextColor(lesson.titleColor)
            holder.textSubtitle.setTextColor(lesson.subtitleColor)

            // Glide loads the drawable scaled to 150 by 150 pixels into the recycled icon view,
            // replacing any earlier image.
            Glide.with(context)
                .load(lesson.imageRes)
                .apply(RequestOptions().override(150, 150))
                .into(holder.imgIcon)

            val highestCourse = PointsStore.getExpressionCourse(this@ExpressionMapForm)
            // With a stored course of 5, lessons 1 to 5 show the tick and lessons 6 to 19 hide it;
            // INVISIBLE keeps the tick's space, so row layout does not shift.
            val tickVisibility = if (lesson.id > highestCourse) View.INVISIBLE else View.VISIBLE
            holder.imgTick.visibility = tickVisibility

            return rowView
        }

        // Cache that keeps track of each list row view references
        private inner class ViewHolder {
            lateinit var relRowContent: RelativeLayout
            lateinit var textTitle: TextView
            lateinit var textSubtitle: TextView
            lateinit var imgTick: ImageView
            lateinit var imgIcon: ImageView
        }
    }

    // Model describing a single expression lesson item as presented in the map
    class Lesson(
        val id: Int,
        val lessonTitle: String,
        val backgroundRes: Int,
        val titleColor: Int,
        val imageRes: Int,
        val subtitle: String,
        val subtitleColor: Int
    )

    // Scrolls the list to the learner's current lesson
    private fun selectCurrentLesson() {
        val currentLesson = PointsStore.getExpressionCourse(this)
        /**
         * Matches by lesson id, not by position; if no lesson has the stored id, for example 0,
         * the list keeps its default scroll position.
         */
        for (i in data.indices) {
            val lesson = data[i]
            if (lesson.id == currentLesson) {
                lstList.setSelection(i)
                break
            }
        }
    }

    // Closes the form and returns to the previous screen
    private fun closeForm() {
        finish()
    }

    // Populates the in-memory lesson list that backs the list view
    private fun populateLessons() {
        data = ArrayList()
        data.add(Lesson(1, "What's your name?", DrawableIds.rowBgGreen, Color.rgb(8, 182, 25), DrawableIds.imgYourName, "My name is Daniel.", Color.rgb(8, 182, 25)))
        data.add(Lesson(2, "Greetings", DrawableIds.rowBgCoral, Color.rgb(241, 117, 105), DrawableIds.imgGreetings, "Hello, how are you?", Color.rgb(241, 117, 105)))
        data.add(Lesson(3, "Goodbye", DrawableIds.rowBgBrown, Color.rgb(182, 136, 34), DrawableIds.imgGoodbye, "Bye bye!", Color.rgb(182, 136, 34)))
        data.add(Lesson(4, "Describing People", DrawableIds.rowBgBlue, Color.rgb(109, 165, 210), DrawableIds.imgDescribingPeople, "He has got big eyes.", Color.rgb(109, 165, 210)))
        data.add(Lesson(5, "Ask about things", DrawableIds.rowBgTeal, Color.rgb(71, 185, 180), DrawableIds.imgAskAboutThings, "These are pens.", Color.rgb(71, 185, 180)))
        data.add(Lesson(6, "Possessives", DrawableIds.rowBgPurple, Color.rgb(195, 97, 199), DrawableIds.imgPossessives, "She\u00a0has a cat.\u00a0Her\u00a0cat is nice.", Color.rgb(195, 97, 199)))
        data.add(Lesson(7, "Colors", DrawableIds.rowBgPink, Color.rgb(226, 89, 153), DrawableIds.imgColors, "His shorts are blue.", Color.rgb(226, 89, 153)))
        data.add(Lesson(8, "My Favourite Things", DrawableIds.rowBgGreen, Color.rgb(8, 182, 25), DrawableIds.imgFavouriteThings, "He likes coconut.", Color.rgb(8, 182, 25)))
        data.add(Lesson(9, "Talking About Jobs", DrawableIds.rowBgBrown, Color.rgb(182, 136, 34), DrawableIds.imgJobs, "He is a firefighter.", Color.rgb(182, 136, 34)))
        data.add(Lesson(10, "Yes/No Questions", DrawableIds.rowBgGrey, Color.rgb(137, 139, 132), DrawableIds.imgYesNoQuestions, "Do you like cats?", Color.rgb(137, 139, 132)))
        data.add(Lesson(11, "How Old Are You?", DrawableIds.rowBgCoral, Color.rgb(241, 117, 105), DrawableIds.imgHowOld, "I\u2019m ten years old.", Color.rgb(241, 117, 105)))
        data.add(Lesson(12, "How Many?", DrawableIds.rowBgBlue, Color.rgb(109, 165, 210), DrawableIds.imgHowMany, "How many sweets did you eat?", Color.rgb(109, 165, 210)))
        data.add(Lesson(13, "How Much?", DrawableIds.rowBgPink, Color.rgb(226, 89, 153), DrawableIds.imgHowMuch, "How much is the pen?", Color.rgb(226, 89, 153)))
        data.add(Lesson(14, "Can you do it?", DrawableIds.rowBgTeal, Color.rgb(71, 185, 180), DrawableIds.imgCanYouDoIt, "I can speak English.", Color.rgb(71, 185, 180)))
        data.add(Lesson(15, "Asking people \nto do things", DrawableIds.rowBgBrown, Color.rgb(182, 136, 34), DrawableIds.imgAskingPeople, "Can you help me, please?", Color.rgb(182, 136, 34)))
        data.add(Lesson(16, "Make requests", DrawableIds.rowBgGreen, Color.rgb(8, 182, 25), DrawableIds.imgRequests, "Can I sit here, please?", Color.rgb(8, 182, 25)))
        data.add(Lesson(17, "Asking and telling \nthe time", DrawableIds.rowBgGrey, Color.rgb(137, 139, 132), DrawableIds.imgTime, "It\u2019s six o\u2019clock.", Color.rgb(137, 139, 132)))
        data.add(Lesson(18, "How is the weather?", DrawableIds.rowBgBlue, Color.rgb(109, 165, 210), DrawableIds.imgWeather, "It\u2019s sunny.", Color.rgb(109, 165, 210)))
        data.add(Lesson(19, "There is. There are", DrawableIds.rowBgPurple, Color.rgb(195, 97, 199), DrawableIds.imgThereIsThereAre, "There's a cup on the table.", Color.rgb(195, 97, 199)))
    }

    // Loads a banner advert into the ad container
    private fun loadBannerAd() {
        try {
            val parent = findViewById<LinearLayout>(Ids.adContainer)
            // Without the container no AdView is created and adView stays null.
            parent?.let {
                val ad = AdView(this)
                adView = ad
                ad.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                // The ad is shown only once it loads and removed from the layout with GONE if
                // loading fails.
                ad.setAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        adView?.visibility = View.GONE
                    }

                    override fun onAdLoaded() {
                        adView?.visibility = View.VISIBLE
                    }
                })
                ad.visibility = View.VISIBLE
                it.addView(ad)
                val request = AdRequest.Builder().build()
                // Size and unit id are set before loadAd, which the ads library requires before a
                // request can be made.
                ad.setAdSize(Celebrations.getAdSize(this))
                ad.loadAd(request)
            }
        } catch (_: NoClassDefFoundError) {
            // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch to
            // hide the ad when ad classes cannot be loaded at runtime.
            adView?.visibility = View.GONE
        } catch (_: Exception) {
            adView?.visibility = View.GONE
        }
    }

    // Binds the lesson data to the adapter so the list view can render rows
    private fun setupAdapter() {
        // If this throws, adapter stays uninitialised and the list shows no rows; onResume's
        // notifyDataSetChanged then throws, and its own catch absorbs that.
        try {
            val rowLayout = Layouts.rowExpressionMap
            adapter = ExpressionAdapter(this, rowLayout, data)
            lstList.adapter = adapter
        } catch (_: Exception) {
        }
    }

    // Keeps the total score text synchronised with persisted points
    private fun updateScore() {
        val scoreView = findViewById<TextView>(Ids.txtScore)
        scoreView.text = PointsStore.getScore(this).toString()
    }

    /**
     * Back press finishes the form, the same as the on-screen back controls.
     */
    override fun onBackPressed() {
        closeForm()
    }

    override fun onClick(v: View) {
        val viewId = v.id
        // Any other view id is ignored.
        if (viewId == Ids.btnBack || viewId == Ids.relBack) {
            closeForm()
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume runs after onCreate and again on returning from a review screen;
        // notifyDataSetChanged makes getView re-read the stored course so new ticks appear.
        try {
            updateScore()
            adView?.resume()
            adapter.notifyDataSetChanged()
        } catch (_: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses the ad's work while the activity is not in the foreground; onResume resumes it.
        adView?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ad view when the activity is destroyed; nothing happens if no ad was
        // created.
        adView?.destroy()
    }
}
