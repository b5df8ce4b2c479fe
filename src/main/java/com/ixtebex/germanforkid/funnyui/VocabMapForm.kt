/*
 * Shows a scrollable map of vocabulary lessons for one level, two lessons per row, with locked or
 * unlocked word backgrounds, an arrow on the next lesson and an explainer panel that names the
 * lesson to do next. onCreate reads the level from the intent and loads the localized texts and
 * the course entries into data. It then builds the explainer, the list adapter and the score, and
 * scrolls to the stored progress. Progress is read from UserPrefs each time it is needed rather
 * than cached, so onResume only has to refresh the score, the explainer and the rows after a
 * lesson. Tapping an allowed lesson or Continue plays a timed rocket animation, guarded by the
 * animating flag, and then opens ReviewWordsForm with the level, lesson id and German title.
 */
package com.ixtebex.germanforkid.funnyui

import com.bumptech.glide.request.RequestOptions
import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.id as Ids
import com.ixtebex.germanforkid.R.layout as Layouts
import app.vocab.UserPrefs

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat

/** Shows the map of vocab lessons for a level */
class VocabMapForm : AppCompatActivity(), View.OnClickListener {

    /** Data holder for a single item in the list */
    class VocabItem(
            val leftId: Int, val rightId: Int,                          // 1st column ID and 2nd column ID
            val leftText: String, val rightText: String,                // 1st column word and 2nd
            val leftImage: String, val rightImage: String,              // 1st column image and 2nd
            var stars: Int,                                             // Number of stars to highlight
            val translation: HashMap<String, String>)                   // Translation of leftText and rightText set

    /**
     * Loaded on first use, once the activity has its context (during construction it has none);
     * every row and the explainer reuse this one instance.
     */
    private val dosisBoldFont: Typeface by lazy { FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this) }

    // View references
    private lateinit var lstList: ListView
    private lateinit var adView: AdView
    private lateinit var adapter: WordAdapter
    private lateinit var relRunningBgr: RelativeLayout
    private lateinit var imgRocketCat: ImageView
    private lateinit var relExplainer: RelativeLayout
    private lateinit var txtExplain: TextView

    private lateinit var data: ArrayList<VocabItem>
    /**
     * Level 1 selects the preschool progress, colors and title, and level 2 selects the hard ones;
     * any other value gets progress 1 in the when lookups and keeps the layout's default styling.
     */
    private var level = 1
    /**
     * Set when a rocket animation starts so that further taps are ignored; only onResume clears
     * it, so it stays set while the lesson screen is open.
     */
    private var animating = false
    /**
     * Language code from UserPrefs; "en" and "de" get special subtitle handling in the rows, and
     * any other code becomes the suffix of translation keys such as "l_" plus the code.
     */
    private var language = ""

    // Text dependent onthe localization files
    private var titleText = ""
    private var easyText = ""
    private var hardText = ""
    private var preschoolText = ""

    /**
     * These six texts build the explainer message in showExplainer, and currentLessonText is also
     * used in the dialog for lessons that are still locked.
     */
    private var helloText = ""
    private var firstLessonText = ""
    private var doingWellText = ""
    private var currentLessonText = ""
    private var amazingText = ""
    private var completedAllText = ""

    /** Keeps the views of a list row, which shows two words */
    private class ViewHolder {
        lateinit var leftBtn: ImageButton
        lateinit var leftText: TextView
        lateinit var leftSubtitle: TextView
        lateinit var leftArrow: ImageView

        lateinit var rightBtn: ImageButton
        lateinit var rightText: TextView
        lateinit var rightSubtitle: TextView
        lateinit var rightArrow: ImageView

        lateinit var relLeftText: RelativeLayout
        lateinit var relRightText: LinearLayout
    }

    /** Custom array adapter with custom UI */
    private inner class WordAdapter(context: Context,
                                    textViewResourceId: Int,
                                    private val items: ArrayList<VocabItem>) :
            ArrayAdapter<VocabItem>(context, textViewResourceId, items) {

        /**
         * Reuses convertView and its ViewHolder when the list recycles a row. A recycled row keeps
         * the previous item's backgrounds, visibilities and tags, so every property below is reset
         * for the current item instead of only being changed away from the default.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

            var v = convertView
            val holder: ViewHolder
            if (v == null) {
                val vi = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                v = vi.inflate(Layouts.vocabMapItem, null)

                // Keep ui references
                holder = ViewHolder()

                // Buttons and texts of both columns
                holder.leftBtn = v.findViewById(Ids.btnLeft) as ImageButton
                holder.rightBtn = v.findViewById(Ids.btnRight) as ImageButton
                // The button and the word text of a column share one listener, so a tap on either
                // reads the lesson id from the tags set further down.
                holder.leftBtn.setOnClickListener(leftClickListener)
                holder.rightBtn.setOnClickListener(rightClickListener)
                holder.leftText = v.findViewById(Ids.txtLeft) as TextView
                holder.rightText = v.findViewById(Ids.txtRight) as TextView
                holder.leftText.setOnClickListener(leftClickListener)
                holder.rightText.setOnClickListener(rightClickListener)
                holder.leftArrow = v.findViewById(Ids.imgLeftArrow) as ImageView
                holder.rightArrow = v.findViewById(Ids.imgRightArrow) as ImageView
                holder.leftSubtitle = v.findViewById(Ids.txtLeftSubtitle) as TextView
                holder.rightSubtitle = v.findViewById(Ids.txtRightSubtitle) as TextView

                // Keep this reference for background changes
                holder.relLeftText = v.findViewById(Ids.relLeftText) as RelativeLayout
                holder.relRightText = v.findViewById(Ids.relRightText) as LinearLayout
                // Stored on the row view so that a recycled convertView can skip all the lookups
                // above.
                v.tag = holder

            } else {
                holder = v.tag as ViewHolder
            }

            val item = items[position]

            // Color the background based on stars
            val bgLayout = v.findViewById<View>(Ids.relRowBackground) as RelativeLayout?
            if (item.stars == 0) {
                bgLayout?.setBackgroundResource(DrawableIds.rowBgStars0)
            } else if (item.stars == 1) {
                bgLayout?.setBackgroundResource(DrawableIds.rowBgStars1)
            } else if (item.stars == 2) {
                bgLayout?.setBackgroundResource(DrawableIds.rowBgStars2)
            } else if (item.stars == 3) {
                bgLayout?.setBackgroundResource(DrawableIds.rowBgStars3)
            } else if (item.stars == 4) {
                bgLayout?.setBackgroundResource(DrawableIds.rowBgStars4)
            }
            val background = bgLayout?.background
            // An alpha of 70 out of 255 keeps the star color faint behind the word boxes.
            background?.alpha = 70

            // Set words (non german words aren't here, so populate them from translation map)
            if (language == "en") {     // English comes from left and right words
                // For English the item's own words serve as subtitles. For other languages the
                // keys are "l_" or "r_" plus the code, and a missing key leaves the subtitle
                // empty.
                holder.leftSubtitle.setText(item.leftText)
                holder.rightSubtitle.setText(item.rightText)
            } else {    // Other languages come from translation map
                holder.leftSubtitle.setText(item.translation.get("l_" + language))
                holder.rightSubtitle.setText(item.translation.get("r_" + language))
            }

            // The German word always comes from the translation map, for every language.
            holder.leftText.setText(item.translation.get("l_de"))
            holder.rightText.setText(item.translation.get("r_de"))

            // The lesson ids go on both the button and the text, so the shared listener parses the
            // same number from either view.
            holder.leftBtn.tag = item.leftId
            holder.rightBtn.tag = item.rightId

            // Tags carry the lesson ids for the click listeners
            holder.leftText.tag = item.leftId
            holder.rightText.tag = item.rightId

            // Set custom font to texts
            holder.leftText.typeface = dosisBoldFont
            holder.rightText.typeface = dosisBoldFont

            // Load images into buttons
            Celebrations.loadVocabImage(this@VocabMapForm, holder.leftBtn, item.leftImage, 120, 120)
            Celebrations.loadVocabImage(this@VocabMapForm, holder.rightBtn, item.rightImage, 120, 120)

            // Locked background by default
            holder.relLeftText.setBackgroundResource(DrawableIds.textBgLocked)
            holder.relRightText.setBackgroundResource(DrawableIds.textBgLocked)

            // Progress is reread for each row, so after a lesson notifyDataSetChanged alone is
            // enough to restyle the list. For example, with progress 5 lessons 1 to 5 get the
            // unlocked box, lesson 6 gets the arrow, and 7 and above stay locked.
            val currentCourse = when (level) {
                1 -> UserPrefs.getVocabCoursePre(this@VocabMapForm)
                2 -> UserPrefs.getVocabCourse(this@VocabMapForm)
                else -> 1
            }

            // Unlocked left word
            if (item.leftId <= currentCourse) {
                holder.relLeftText.setBackgroundResource(DrawableIds.textBgUnlocked)
            }

            // Unlocked right word
            if (item.rightId <= currentCourse) {
                holder.relRightText.setBackgroundResource(DrawableIds.textBgUnlocked)
            }

            // Hide the buttons of placeholder words
            holder.leftBtn.visibility = View.VISIBLE
            holder.leftText.visibility = View.VISIBLE
            if (item.leftText.contains("_", true))
            {
                holder.leftBtn.visibility = View.INVISIBLE
                holder.leftText.visibility = View.INVISIBLE
            }

            holder.rightBtn.visibility = View.VISIBLE
            holder.rightText.visibility = View.VISIBLE
            if (item.rightText.contains("_", true)) {
                holder.rightBtn.visibility = View.INVISIBLE
                holder.rightText.visibility = View.INVISIBLE
            }

            holder.leftArrow.visibility = View.INVISIBLE
            // Only the next lesson gets the arrow, and only while its id is below 80. With
            // progress 79, for example, lesson 80 shows no arrow.
            if (item.leftId == currentCourse + 1 && item.leftId < 80) {
                holder.leftArrow.visibility = View.VISIBLE
                Celebrations.loadImage(this@VocabMapForm, holder.leftArrow, DrawableIds.currentLessonArrow, 100, 100)
            }

            holder.rightArrow.visibility = View.INVISIBLE
            if (item.rightId == currentCourse + 1 && item.rightId < 80) {
                holder.rightArrow.visibility = View.VISIBLE
                Celebrations.loadImage(this@VocabMapForm, holder.rightArrow, DrawableIds.currentLessonArrow, 100, 100)
            }

            // Hide subtitles when the language is German
            holder.leftSubtitle.visibility = View.VISIBLE
            if (language == "de")
                holder.leftSubtitle.visibility = View.GONE

            holder.rightSubtitle.visibility = View.VISIBLE
            if (language == "de")
                holder.rightSubtitle.visibility = View.GONE

            // v is assigned in both branches above, so it is never null here.
            return v!!
        }
    }

    /**
     * Back behaves exactly like the close buttons.
     */
    override fun onBackPressed() {
        closeScreen()
    }

    /** Respond to user's clicks from the buttons and close icon */
    override fun onClick(v: View) {
        val id = v.id
        when (id) {

            // Close the screen
            Ids.btnBack, Ids.relBack -> closeScreen()

            // The tag is the Int stored by showExplainer, progress plus one, so parsing its string
            // gives the next lesson. Tags up to 80 start it; after every lesson is done the tag is
            // 81 and the tap does nothing.
            Ids.btnContinue -> {
                // Continue with the next lesson
                if (Integer.parseInt(v.tag.toString()) <= 80)
                    startRocketAnimation(level, Integer.parseInt(v.tag.toString()), getGermanWord(Integer.parseInt(v.tag.toString())))
            }

            // Hide the explainer
            Ids.btnHideExplainer -> YoYo.with(Techniques.SlideOutDown).pivot(java.lang.Float.MAX_VALUE, java.lang.Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1000).repeat(0)
                    .onEnd { relExplainer.visibility = View.INVISIBLE }
                    .playOn(relExplainer)
        }

    }

    /** Populate the screen texts based on the localization files */
    private fun loadLocalization() {

        // Keys and the second list line up index by index, and the results are read back by those
        // same indices. A new text therefore means appending to both lists and reading the next
        // index.
        val values = Celebrations.lookupValues(this, "localization/vocab_map_form.txt", language,
                arrayListOf("vocab", "easy", "hard", "preschool",
                        "hello", "first_lesson", "doing_well", "current_lesson", "amazing", "completed_all"),
                arrayListOf("Vocab", "Easy", "Hard", "Preschool",
                        "Hello!", "Let's learn the first lesson", "You're doing well", "Your current lesson", "Amazing", "You have completed all lessons"))

        // Index order must match the key order above; for example, values[7] is "current_lesson".
        titleText= values[0]
        easyText= values[1]
        hardText= values[2]
        preschoolText= values[3]

        helloText= values[4]
        firstLessonText= values[5]
        doingWellText= values[6]
        currentLessonText= values[7]
        amazingText= values[8]
        completedAllText= values[9]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layouts.vocabMapForm)
        // The !! throws if the activity is started without extras; a missing "level" key reads as
        // 0, which the when blocks treat as an unknown level.
        level = intent.extras!!.getInt("level")

        // Initialized before any other Celebrations helper is used on this screen.
        Celebrations.init(this)
        language = UserPrefs.getLanguage(this)

        // Explainer ui
        relExplainer = findViewById<View>(Ids.relExplainer) as RelativeLayout
        txtExplain = findViewById<View>(Ids.txtExplain) as TextView
        txtExplain.typeface = dosisBoldFont

        // Update titles based on language
        loadLocalization()

        // Load image
        var assetPath: String? = "file:///android_asset/images/explainer.png"
        // Placeholder and error use the same drawable, so an unreadable asset leaves the
        // placeholder in place; the image is sized to 160 by 160.
        var options = RequestOptions().placeholder(DrawableIds.explainerPlaceholder).error(DrawableIds.explainerPlaceholder).override(160, 160)
        Glide.with(this).load(Uri.parse(assetPath)).apply(options).into(findViewById<View>(Ids.imgExplainer) as ImageView)

        // Rocket animation
        imgRocketCat = findViewById<View>(Ids.imgRocketCat) as ImageView
        // The rocket and its running background stay hidden until startRocketAnimation reveals
        // them.
        imgRocketCat.visibility = View.INVISIBLE

        relRunningBgr = findViewById<View>(Ids.relRunningBgr) as RelativeLayout
        relRunningBgr.visibility = View.INVISIBLE


        // Only levels 1 and 2 change the status bar and the running background color.
        when (level) {
            1 -> {window.statusBarColor = Color.parseColor("#0575E6")
                relRunningBgr.setBackgroundColor(Color.parseColor("#0066ff"))}
            2 -> {window.statusBarColor = Color.parseColor("#919164")
                relRunningBgr.setBackgroundColor(Color.parseColor("#009999"))}}


        // Get ui references
        val topicLabel = findViewById<View>(Ids.txtTitle) as TextView
        topicLabel.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        when (level) {
            // The title is built from localized texts, so loadLocalization has to run before this
            // block.
            1 -> {findViewById<TextView>(Ids.txtTitle).text = "$titleText - $preschoolText"
                findViewById<RelativeLayout>(Ids.relHeader).setBackgroundResource(DrawableIds.headerBgPreschool)
                findViewById<LinearLayout>(Ids.linMain).setBackgroundResource(DrawableIds.mainBgPreschool)}
            2 -> {findViewById<TextView>(Ids.txtTitle).text = "$titleText - $hardText"
                findViewById<RelativeLayout>(Ids.relHeader).setBackgroundResource(DrawableIds.headerBgHard)
                findViewById<LinearLayout>(Ids.linMain).setBackgroundResource(DrawableIds.mainBgHard)}}

        // Use the custom font for the score
        val ban = findViewById<View>(Ids.txtScore)
        if (ban is TextView)
            ban.typeface = dosisBoldFont

        findViewById<ImageButton>(Ids.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(Ids.relBack).setOnClickListener(this)
        findViewById<Button>(Ids.btnContinue).setOnClickListener(this)
        findViewById<Button>(Ids.btnHideExplainer).setOnClickListener(this)
        findViewById<Button>(Ids.btnContinue).text = Celebrations.getContinueText(language)

        // Lets long localized explainer messages shrink from 18 down to 10 in steps of 1 so they
        // fit the panel.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(Ids.txtExplain), 10, 18, 1,2)

        lstList = findViewById<View>(Ids.lstList) as ListView

        // loadData must come first: showExplainer looks up German words in data, and setupList
        // hands the same list to the adapter.
        loadData()

        showExplainer()

        setupList()

        updateScore()

        // Scroll the list to the current word
        scrollToCurrentWord()



        // Explainer animation
        YoYo.with(Techniques.Bounce)
                .pivot(java.lang.Float.MAX_VALUE, java.lang.Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0).duration(1000)
                .repeat(YoYo.INFINITE).onEnd {

                }
                .playOn(findViewById<View>(Ids.imgExplainer))



            // Ads are only created while the stored hide flag is 0.
            if (UserPrefs.getHideAds(this) == 0) {
                initAd()
            }

    }

    override fun onResume() {
        super.onResume()
        // Also runs right after onCreate. Any exception is swallowed, which skips the remaining
        // lines, including the reset of animating.
        try {
            updateScore()
            showExplainer()
            // Rows reread progress from UserPrefs, so redrawing them shows lessons unlocked in the
            // lesson screen.
            adapter.notifyDataSetChanged()

            // Allow starting a new lesson again
            animating = false
            // The running background is left visible by the rocket animation and is hidden here
            // when the user comes back.
            relRunningBgr.visibility = View.INVISIBLE
        } catch (ex: Exception) {

        }

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /** Start the chosen lesson if it is unlocked, otherwise point to the current one */
    private val rightClickListener = View.OnClickListener { view ->

        // Current word may need unlock
        val currentCourse = when (level) {
            1 -> UserPrefs.getVocabCoursePre(this)
            2 -> UserPrefs.getVocabCourse(this)
            else -> 1
        }

        // Any lesson up to progress plus one may start, so finished lessons can be replayed. With
        // progress 5, tapping 3 or 6 starts the lesson, while tapping 7 shows a dialog naming
        // lesson 6.
        val word = Integer.parseInt(view.tag.toString())
        if(word > currentCourse + 1) {
            Celebrations.showMessageDialog(this, "$currentLessonText: '${getGermanWord(currentCourse + 1)}'.", 110)
        }
        else {
            val key = Integer.parseInt(view.tag.toString())
            startRocketAnimation(level, key, getGermanWord(Integer.parseInt(view.tag.toString())))
        }
    }

    /** Start the chosen lesson if it is unlocked, otherwise point to the current one */
    private val leftClickListener = View.OnClickListener { view ->

        // Current word may need unlock
        val currentCourse = when (level) {
            1 -> UserPrefs.getVocabCoursePre(this)
            2 -> UserPrefs.getVocabCourse(this)
            else -> 1
        }

        // Same rule as rightClickListener, applied to the left column's ids.
        val word = Integer.parseInt(view.tag.toString())
        if(word > currentCourse + 1) {
            Celebrations.showMessageDialog(this, "$currentLessonText: '${getGermanWord(currentCourse + 1)}'.", 110)
        }
        else {
            val key = Integer.parseInt(view.tag.toString())
            startRocketAnimation(level, key, getGermanWord(Integer.parseInt(view.tag.toString())))
        }
    }

    /** Play the rocket animation, then open the lesson */
    private fun startRocketAnimation(form: Int, key: Int, courseTitle: String) {

        // Only one animation at a time; a second tap during the sequence, or while the lesson is
        // open, returns here.
        if(animating)
            return
        animating = true

        // Hide rocket first
        imgRocketCat.visibility = View.INVISIBLE

        // Hide background
        relRunningBgr.visibility = View.INVISIBLE

        // Start animation after delay
        Handler(Looper.getMainLooper()).postDelayed({
            // The running background bounces in over 1000 ms, starting 1 ms after the tap, and
            // only becomes visible when that animation starts.
            YoYo.with(Techniques.BounceInRight)
                    .pivot(java.lang.Float.MAX_VALUE, java.lang.Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0).duration(1000)
                    .repeat(0).onStart { relRunningBgr.visibility = View.VISIBLE}
                    .playOn(relRunningBgr)
        }, 1)

        Handler(Looper.getMainLooper()).postDelayed({
            // The rocket slides in at 800 ms over 600 ms. When that ends it bounces (200 ms,
            // repeated 3 times), and 500 ms later it slides out over 500 ms, so the lesson opens
            // about 2.4 seconds after the tap.
            YoYo.with(Techniques.SlideInLeft)
                    .pivot(java.lang.Float.MAX_VALUE, java.lang.Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0).duration(600).onStart { imgRocketCat.visibility = View.VISIBLE}
                    .repeat(0).onEnd {

                        YoYo.with(Techniques.Bounce)
                                .pivot(java.lang.Float.MAX_VALUE, java.lang.Float.MAX_VALUE)
                                .interpolate(AccelerateDecelerateInterpolator())
                                .delay(0).duration(200)
                                .repeat(3)
                                .playOn(imgRocketCat)

                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed({
                            YoYo.with(Techniques.SlideOutRight)
                                    .pivot(java.lang.Float.MAX_VALUE, java.lang.Float.MAX_VALUE)
                                    .onEnd {
                                        imgRocketCat.visibility = View.INVISIBLE
                                        // The lesson screen opens only once the slide-out has
                                        // finished; animating stays true until onResume.
                                        openReviewWords(form, key, courseTitle)
                                    }
                                    .interpolate(AccelerateDecelerateInterpolator())
                                    .delay(0).duration(500)
                                    .repeat(0)
                                    .playOn(imgRocketCat)
                        }, 500)



                    }
                    .playOn(imgRocketCat)
        }, 800)
    }

    /** Returns the German word of the lesson with the given id */
    private fun getGermanWord(id: Int): String {

        // Linear scan over the entries; within each entry the left id is checked before the right
        // one, and the first match wins.
        for (entry in data) {

            if (entry.leftId == id) {
                // The !! throws if a matching entry has no German translation under that key.
                return entry.translation.get("l_de")!!
            }

            if (entry.rightId == id) {
                return entry.translation.get("r_de")!!
            }
        }

        // Returns an empty string when no entry has this id, for example when progress plus one
        // lies past the last entry.
        return ""
    }

    /** Move the list to the current word */
    private fun scrollToCurrentWord() {
        // Scrolls to the row holding the stored progress itself, not the next lesson; if no row
        // contains that id, setSelection is never called and the list keeps its position.
        val currentCourse = if (level == 1) UserPrefs.getVocabCoursePre(this) else UserPrefs.getVocabCourse(this)
        // Find id in left or right columns and highlight the first match
        for (i in 0 until data.size) {
            if (data[i].leftId == currentCourse || data[i].rightId == currentCourse) {
                lstList.setSelection(i)
                break
            }
        }
    }

    /** Show the explainer with a hint about the next lesson */
    private fun showExplainer() {

        // Here 0 means no lesson is done yet; values of 80 or more count as everything completed.
        val highestLesson = when (level) {
            1 -> UserPrefs.getVocabCoursePre(this)
            2 -> UserPrefs.getVocabCourse(this)
            else -> 1
        }

        // Jump into the next word, must be current course + 1
        val continueButton = findViewById<View>(Ids.btnContinue) as Button
        // Stored as an Int; onClick parses its string form back when Continue is tapped.
        continueButton.tag = highestLesson + 1

        // Encourage getting started
        if (highestLesson == 0) {
            // With no progress the first lesson is named by fixed German text rather than looked
            // up in data.
            txtExplain.text = """$helloText!
$firstLessonText, "die Farben (1)"."""
        } else if (highestLesson < 80) {
            // With progress 12, for example, the tag is 13 and the message names lesson 13's
            // German word.
            txtExplain.text = """$doingWellText.
$currentLessonText: "${getGermanWord(continueButton.tag as Int)}"."""
        } else {
            // The Continue button is made invisible in this branch only.
            txtExplain.text = """$amazingText!
$completedAllText."""
            // All lessons done, hide the continue button
            findViewById<Button>(Ids.btnContinue).visibility = View.INVISIBLE
        }

        // Made visible before sliding in, so a panel hidden by btnHideExplainer comes back.
        relExplainer.visibility = View.VISIBLE

        YoYo.with(Techniques.SlideInUp).pivot(java.lang.Float.MAX_VALUE, java.lang.Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0).duration(1000)
                .repeat(0).onEnd {

                }
                .playOn(relExplainer)
    }

    /** Attach the adapter to the list */
    private fun setupList() {
        try {
            // The adapter reads the same list object as data, so notifyDataSetChanged shows
            // changes made to its entries. If an exception is swallowed here, adapter stays
            // uninitialized and onResume's block stops at its catch.
            adapter = WordAdapter(this, Layouts.vocabMapItem, data)
            lstList.adapter = adapter

        } catch (ex: Exception) {

        }
    }

    /** Display the total score */
    private fun updateScore() {
        val tv = findViewById<View>(Ids.txtScore) as TextView
        // Concatenating with an empty string turns the numeric score into text.
        tv.text= "" + UserPrefs.getScore(this)
    }

    /** Close the current screen */
    private fun closeScreen() {
        // finish alone closes the map and returns to the previous screen in the back stack.
        finish()
    }

    /****************************************************************
     *  Data
     ***************************************************************/

    /** Load the course entries */
    private fun loadData() {

        // Replaces the list wholesale; it must happen before the adapter is created, because the
        // adapter keeps this list object.
        data = Celebrations.loadCourseEntries(this)

        // first throws NoSuchElementException if no entries were loaded. The first entry's stars
        // are forced to 0, so its row always shows the zero-star background whatever value was
        // loaded.
        val firstEntry = data.first()
        firstEntry.stars = 0
    }

    /** Init ad */
    private fun initAd() {
            try {
                // The ad is added at runtime into this container from the layout.
                val layout = findViewById<View>(Ids.adContainer) as LinearLayout

                adView = AdView(this)
                // The unit id has to be set before loadAd is called below.
                adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                adView.setAdListener(object : AdListener() {
                    // A failed load hides the view, and a loaded ad shows it again.
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        adView.setVisibility(View.GONE)
                    }

                    override fun onAdLoaded() {
                        adView.visibility = View.VISIBLE
                    }
                })
                adView.visibility = View.VISIBLE

                layout.addView(adView)

                val adUnitBuilder = AdRequest.Builder()
                val ad = adUnitBuilder.build()
                val adSize = Celebrations.getAdSize(this)
                // The size is set after the view is added but before loadAd, which needs both the
                // size and the unit id.
                adView.setAdSize(adSize)
                adView.loadAd(ad)

            } catch (ex: NoClassDefFoundError) {
                // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch.
                // The isInitialized check covers failures that happen before adView is assigned.
                if(this::adView.isInitialized)
                    adView.visibility = View.GONE

            } catch (ex: Exception) {
                // Hide the ad if it could not be set up
                if(this::adView.isInitialized)
                    adView.visibility = View.GONE

            }
    }

    /** Open the review screen for the chosen lesson */
    private fun openReviewWords(form: Int, key: Int, courseTitle: String) {
        val i = Intent(this, ReviewWordsForm::class.java)
        // With NO_HISTORY the review screen is finished as soon as the user leaves it, so
        // navigation comes back to this map, whose onResume refreshes progress and clears
        // animating.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        // ReviewWordsForm receives the level, the lesson id and the German title under these three
        // keys.
        i.putExtra("level", form)
        i.putExtra("course_id", key)
        i.putExtra("course_title", courseTitle)
        startActivity(i)
    }
}
