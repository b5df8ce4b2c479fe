/*
 * Shows the alphabet course as a scrolling map of rows, each with two letter buttons. Each button
 * is marked done or locked by comparing its level number with the stored progress from
 * UserPrefs.getAbcCourse. onCreate builds the fixed level list, slides in an explainer naming the
 * next lesson, attaches the adapter, scrolls to the current level and adds a banner ad unless ads
 * are hidden. Tapping an allowed button or Continue starts a timed animation chain: launchRocket,
 * then slideInBackground and animateRocketIn, then bounceRocket, then slideOutRocket, then
 * hideRocketAndOpenScene, which starts ABCScenesForm with the letter and level number. The
 * animating flag blocks a second launch until onResume clears it, and onResume also redraws the
 * rows and explainer so that new progress shows after a scene.
 */
package com.ixtebex.germanforkid.funnyui

import com.bumptech.glide.request.RequestOptions

import com.ixtebex.germanforkid.R.id as DimenIds
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import com.ixtebex.germanforkid.R.layout as LayoutIds
import app.vocab.UserPrefs
import app.vocab.FontLoader
import app.vocab.Celebrations

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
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

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat

import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdRequest

import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import java.util.ArrayList

class ABCMapForm : AppCompatActivity() , View.OnClickListener {

    private lateinit var lstList: ListView
    private var adView: AdView? = null
    private lateinit var data: ArrayList<CharacterItem>
    /**
     * Loaded lazily on first use and shared by the list buttons, the explainer text and the avatar
     * level text, so the font file is read once for all of them.
     */
    private val typeface by lazy { FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this) }
    private lateinit var adapter: CharacterAdapter
    private lateinit var relExplainer: RelativeLayout
    private lateinit var txtExplain: TextView
    /**
     * Sets where the course counts as finished: showExplainer takes the completed branch once
     * progress reaches 26, and onClick only launches Continue for a tag of 26 or less.
     */
    private val levelCount = 26
    /**
     * Assigned only in showExplainer's first two branches; when progress is at or past levelCount
     * it stays unassigned, but Continue is hidden in that case.
     */
    private lateinit var currentChar: String
    private var languageCode: String = ""
    private var courseTitle: String = ""
    private var helloText: String = ""
    private var firstLessonText: String = ""
    private var doingWellText: String = ""
    private var currentLessonText: String = ""
    private var amazingText: String = ""
    private var completedText: String = ""

    /**
     * Scans rows in order, testing the left number and then the right one, and returns that side's
     * letter; for example level 3 matches row (4, 3, "d", "c") and gives "c". Returns an empty
     * string when no row holds the level.
     */
    private fun getCharacterForLevel(level: Int): String {
        for (item in data) {
            if (item.leftNumber == level) return item.leftChar
            if (item.rightNumber == level) return item.rightChar
        }
        return ""
    }
    /**
     * Selects the first row that holds the stored progress number; for example progress 7 matches
     * row index 3, (8, 7). Progress 0 matches no row, so the list stays at the top.
     */
    private fun scrollToCurrentLevel() {
        val levelProgress = UserPrefs.getAbcCourse(this)
        // Traverse through the data list to find the position of the current level
        for (i in data.indices) {
            if (data[i].leftNumber == levelProgress || data[i].rightNumber == levelProgress) {
                // Position of the current level found, scroll to it
                lstList.setSelection(i)
                break
            }
        }
    }
    private fun loadLocalizedTexts() {
        // Keys and default texts go in as two parallel lists and the results are read by index.
        // Reordering either list without changing the seven assignments below would put the wrong
        // text in each field.
        val values = Celebrations.lookupValues(
            this,
            "localization/abc_map_form.txt",
            languageCode,
            arrayListOf("abc", "hello", "first_lesson", "doing_well", "current_lesson", "amazing", "completed_all"),
            arrayListOf(
                "ABC Course",
                "Hello!",
                "Let's learn the first lesson",
                "You're doing well",
                "Your current lesson",
                "Amazing",
                "You have completed all lessons"
            )
        )
        courseTitle = values[0]
        helloText = values[1]
        firstLessonText = values[2]
        doingWellText = values[3]
        currentLessonText = values[4]
        amazingText = values[5]
        completedText = values[6]
    }
    private fun closeScreen() {
        finish()
    }

    /**
     * Level numbers zigzag across the rows: 1 is on the left and 2 on the right, then 3 is on the
     * right and 4 on the left, and so on, so the path snakes down the map. The last argument
     * chooses the row background group; the rows use groups 0 to 3, and the umlaut and ß rows
     * carry numbers 27 to 30.
     */
    private fun populateLevels() {
        data = java.util.ArrayList()

        data.add(CharacterItem(1, 2, "a", "b", 0))
        data.add(CharacterItem(4, 3, "d", "c", 2))
        data.add(CharacterItem(5, 6, "e", "f", 1))

        data.add(CharacterItem(8, 7, "h", "g", 2))
        data.add(CharacterItem(9, 10, "i", "j", 1))
        data.add(CharacterItem(12, 11, "l", "k", 2))

        data.add(CharacterItem(13, 14, "m", "n", 1))
        data.add(CharacterItem(16, 15, "p", "o", 2))
        data.add(CharacterItem(17, 18, "q", "r", 1))

        data.add(CharacterItem(20, 19, "t", "s", 2))
        data.add(CharacterItem(21, 22, "u", "v", 1))
        data.add(CharacterItem(24, 23, "x", "w", 2))

        data.add(CharacterItem(25, 26, "y", "z", 1))
        data.add(CharacterItem(28, 27, "ö", "ä", 2))
        data.add(CharacterItem(29, 30, "ü", "ß", 3))
    }
    /**
     * An immutable row model. The adapter copies each number into its button's tag, and the click
     * handlers read it back from there.
     */
    class CharacterItem(leftNum: Int, rightNum: Int, leftChar: String, rightChar: String, nGroup: Int) {
        val leftNumber: Int
        val leftChar: String
        val rightNumber: Int
        val rightChar: String
        val group: Int

        init {
            leftNumber = leftNum
            this.leftChar = leftChar
            rightNumber = rightNum
            this.rightChar = rightChar
            group = nGroup
        }
    }

    private inner class CharacterAdapter(context: Context, resource: Int, private val items: ArrayList<CharacterItem>) : ArrayAdapter<CharacterItem>(context, resource, items) {
        /**
         * Reuses recycled row views through ViewHolder. Click listeners are attached only when a
         * row is inflated; this works because they read the level from the button tag, which is
         * rewritten on every bind. Progress is read again for each row; for example, with progress
         * 4, levels 1 to 4 show as done and the left button of row (5, 6) gets the arrow.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val v: View
            val holder: ViewHolder
            if (convertView == null) {
                val vi = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // Inflated without a parent, so the list sets the row's layout params when it adds
                // the row.
                v = vi.inflate(LayoutIds.abcMapItem, null)

                holder = ViewHolder()
                holder.leftBtn = v.findViewById(DimenIds.btnLeft) as Button
                holder.rightBtn= v.findViewById(DimenIds.btnRight) as Button
                // Set click listener
                holder.leftBtn.setOnClickListener(leftClickListener)
                holder.rightBtn.setOnClickListener(rightClickListener)
                holder.leftArrow = v.findViewById(DimenIds.imgLeftArrow) as ImageView
                holder.rightArrow = v.findViewById(DimenIds.imgRightArrow) as ImageView
                v.tag = holder
            } else {
                v = convertView
                holder = v.tag as ViewHolder
            }

            val item = items[position]
            val btnParent : RelativeLayout? = v.findViewById(DimenIds.relButtonParent)
            // A group outside 0 to 4 sets no background here, so a recycled row keeps the
            // background it had before.
            when (item.group) {
                0 -> btnParent?.setBackgroundResource(DrawableIds.rowBackgroundGroup0)
                1 -> btnParent?.setBackgroundResource(DrawableIds.rowBackgroundGroup1)
                2 -> btnParent?.setBackgroundResource(DrawableIds.rowBackgroundGroup2)
                3 -> btnParent?.setBackgroundResource(DrawableIds.rowBackgroundGroup3)
                4 -> btnParent?.setBackgroundResource(DrawableIds.rowBackgroundGroup4)
            }
            // Fades the group colour to 70 out of 255 so the letter buttons stand out against it.
            btnParent?.background?.alpha = 70
            holder.leftBtn.text = item.leftChar
            holder.rightBtn.text = item.rightChar

            // The tag is the only link from a button back to its level; onLeftItemClicked and
            // onRightItemClicked parse it with toString().toInt().
            holder.leftBtn.tag = item.leftNumber
            holder.rightBtn.tag = item.rightNumber


            holder.leftBtn.typeface = typeface
            holder.rightBtn.typeface = typeface

            val progress = UserPrefs.getAbcCourse(this@ABCMapForm)
            holder.leftBtn.setBackgroundResource(if(item.leftNumber <= progress) DrawableIds.bgDone else DrawableIds.bgLocked)
            holder.rightBtn.setBackgroundResource(if(item.rightNumber <= progress) DrawableIds.bgDone else DrawableIds.bgLocked)

            // Visibility is reset before each check because row views are recycled; without the
            // reset, a reused row could keep an arrow from the row it showed before.
            holder.leftArrow.visibility = View.INVISIBLE
            if (item.leftNumber == progress + 1) {
                holder.leftArrow.visibility = View.VISIBLE
                Celebrations.loadImage(this@ABCMapForm, holder.leftArrow, DrawableIds.imgArrow, 100, 100)
            }

            holder.rightArrow.visibility = View.INVISIBLE
            if (item.rightNumber == progress + 1) {
                holder.rightArrow.visibility = View.VISIBLE
                Celebrations.loadImage(this@ABCMapForm, holder.rightArrow, DrawableIds.imgArrow, 100, 100)
            }

            // A "-" letter hides its button. None of the rows in populateLevels use that value.
            holder.leftBtn.visibility = View.INVISIBLE
            if (item.leftChar != "-") {
                holder.leftBtn.visibility = View.VISIBLE
            }

            holder.rightBtn.visibility = View.INVISIBLE
            if (item.rightChar != "-") {
                holder.rightBtn.visibility = View.VISIBLE
            }
            return v
        }
    }

    private class ViewHolder {
        lateinit var leftBtn: Button
        lateinit var rightBtn: Button
        lateinit var leftArrow: ImageView
        lateinit var rightArrow: ImageView
    }

    /**
     * Any done level or the next one (number up to progress + 1) can be played. Later levels show
     * a dialog naming the next letter in uppercase. Example: with progress 2, tapping "d" (4)
     * fails because 4 > 3 and names 'C', while tapping "c" (3) launches the rocket.
     */
    private fun onLeftItemClicked (view : View) {
        val btn = view as Button
        val character = btn.text.toString()
        val progress =  UserPrefs.getAbcCourse(this)
        val number =  btn.tag.toString().toInt()
        if (number > progress  + 1) {
            Celebrations.showMessageDialog(this, "$currentLessonText: '${Celebrations.uppercaseChars(getCharacterForLevel(progress + 1))}'.", 105)
        } else {
            launchRocket(character, btn.tag.toString().toInt())
        }
    }

    /**
     * Creates the banner at runtime and adds it to adContainer. The listener shows the banner when
     * an ad loads and hides it when loading fails. NoClassDefFoundError is caught as well as
     * Exception, so a missing ads library or any setup error leaves the screen running with the
     * banner hidden.
     */
    private fun setupAds() {
        // Make ad view
        try {
            val parent = findViewById< LinearLayout>(DimenIds.adContainer)
            adView = AdView(this)
            adView!!.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
            })

            adView!!.visibility = View.VISIBLE
            parent.addView(adView)
            val adRequest = AdRequest.Builder().build()

            // Start loading the ad in the background.
            adView!!.setAdSize(Celebrations.getAdSize(this))
            adView!!.loadAd(adRequest)
        }catch (e : NoClassDefFoundError) {
            adView?.visibility = View.GONE
        }
        catch (e: Exception){
            adView?.visibility = View.GONE
        }
    }

    /**
     * Uses the same unlock rule as onLeftItemClicked, applied to the right-hand button of a row.
     */
    private fun onRightItemClicked (view : View) {
        val btn = view as Button
        val character = btn.text.toString()
        val progress =  UserPrefs.getAbcCourse(this)
        val number =  btn.tag.toString().toInt()
        if (number > progress  + 1) {
            Celebrations.showMessageDialog(this, "$currentLessonText: '${Celebrations.uppercaseChars(getCharacterForLevel(progress + 1))}'.", 105)
        } else {
            launchRocket(character, btn.tag.toString().toInt())
        }
    }
    /**
     * Must run after populateLevels, because the adapter wraps the data list. Any exception here
     * is swallowed, and the list is then left without an adapter.
     */
    private fun setupList () {
        try {
            adapter =  CharacterAdapter( this, LayoutIds.abcMapItem, data)
            lstList.adapter = adapter
        }
        catch (ex: Exception) {
        }
    }
    private fun onBounceEnd(animator: Animator) {

    }

    /**
     * With FLAG_ACTIVITY_NO_HISTORY the scene activity does not stay in the back stack once the
     * user leaves it. It receives the letter as "character" and the level number as "level".
     */
    private fun openScene (character : String, number : Int) {
        val i = Intent(this, com.ixtebex.germanforkid.funnyui.ABCScenesForm::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        i.putExtra("character", character)
        i.putExtra("level", number)
        startActivity(i)
    }

    /**
     * Property initialisers run when the activity is constructed, so both listeners already exist
     * when the adapter first binds a row.
     */
    private val rightClickListener = View.OnClickListener { view ->
        onRightItemClicked (view)
    }

    private val leftClickListener = View.OnClickListener { view ->
        onLeftItemClicked (view)
    }

    /**
     * Stores progress + 1 in Continue's tag and picks one of three messages. At progress 0 it
     * names "A" directly. Below levelCount it names the next letter; for example progress 5 gives
     * tag 6 and currentChar "F". Otherwise it shows the completed text and hides Continue.
     */
    private fun showExplainer() {
        val progress =  UserPrefs.getAbcCourse(this)
        val btnContinue = findViewById<Button>(DimenIds.btnContinue)
        btnContinue.tag = progress + 1

        if (progress == 0) {
            txtExplain.text = "$helloText\n$firstLessonText, \"A\"."
            currentChar = "A"
        } else if (progress < levelCount){
            currentChar = Celebrations.uppercaseChars(getCharacterForLevel(progress + 1))
            txtExplain.text = "$doingWellText\n$currentLessonText \"$currentChar\"."

        } else {
            txtExplain.text = "$amazingText\n$completedText"
            findViewById<Button>(DimenIds.btnContinue).visibility = View.INVISIBLE
        }

        // The panel is made visible before SlideInUp starts, so it animates in from below instead
        // of appearing suddenly.
        relExplainer.visibility = View.VISIBLE
        YoYo.with(Techniques.SlideInUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1000)
            .repeat(0)
            .onEnd {onExplainerSlideEnd(it)}
            .playOn(relExplainer)
    }

    private fun onExplainerSlideEnd(animator: Animator) {

    }

    /**
     * Runs when SlideOutDown ends, so the panel stays on screen until it has left the view.
     */
    private fun hideExplainer(animator: Animator) {
        relExplainer.visibility = View.INVISIBLE
    }


    /**
     * Copies the stored score into the avatar badge. onResume calls it too, so a score earned in a
     * scene shows on return.
     */
    private fun updateScore () {
        val level= UserPrefs.getScore(this)
        findViewById<TextView>(DimenIds.txtAvatarLevel).text = level.toString()
    }

    private lateinit var imgRocketCat: ImageView
    private lateinit var relRunningBgr: RelativeLayout
    /**
     * Set by launchRocket and cleared only in onResume, so taps made during the animation, or
     * before the scene returns, are ignored.
     */
    private var animating = false
    /**
     * Both views are hidden first so their animations start from invisible. The background
     * animation is posted at 1 ms and the rocket at 800 ms. The rocket then slides in for 600 ms,
     * the slide-out starts 500 ms after that, and the scene opens when the 500 ms slide-out ends.
     */
    private fun launchRocket(character: String, number: Int) {
        if (animating) return
        animating = true

        imgRocketCat.visibility = View.INVISIBLE
        relRunningBgr.visibility = View.INVISIBLE

        Handler(Looper.getMainLooper()).postDelayed({slideInBackground()}, 1)
        Handler(Looper.getMainLooper()).postDelayed({animateRocketIn(character, number)}, 800)
    }

    private fun animateRocketIn(character: String, number: Int) {
        YoYo.with(Techniques.SlideInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(600)
            .repeat(0)
            .onStart { showRocket(it) }
            .onEnd { bounceRocket(character, number, it) }
            .playOn(imgRocketCat)
    }

    private fun showRocket(animator: Animator) {
        imgRocketCat.visibility = View.VISIBLE
    }

    /**
     * The slide-out is timed by a 500 ms post, not by the end of the bounce, so it starts a fixed
     * time after the slide-in finishes.
     */
    private fun bounceRocket(character: String, number: Int, animator: Animator) {
        YoYo.with(Techniques.Bounce)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(200)
            .repeat(3)
            .playOn(imgRocketCat)

        Handler(Looper.getMainLooper()).postDelayed({slideOutRocket(character, number)}, 500)
    }

    private fun slideOutRocket(character: String, number: Int) {
        YoYo.with(Techniques.SlideOutRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .onEnd { hideRocketAndOpenScene(character, number, it)}
            .playOn(imgRocketCat)
    }

    /**
     * The rocket is hidden before the scene starts so it is not visible when the user comes back.
     * animating stays true until onResume.
     */
    private fun hideRocketAndOpenScene (character: String, number: Int, animator: Animator) {
        imgRocketCat.visibility = View.INVISIBLE
        openScene(character, number)
    }

    /**
     * BounceInRight makes the background visible through its onStart callback, so the background
     * appears only when its animation begins.
     */
    private fun slideInBackground() {
        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1000)
            .repeat(0)
            .onStart { showBackground(it) }
            .playOn(relRunningBgr)
    }

    private fun showBackground(animator: Animator) {
        relRunningBgr.visibility = View.VISIBLE
    }

    /**
     * Calls finish directly, so back behaves the same as btnBack and the avatar.
     */
    override fun onBackPressed() {
        closeScreen()
        return
    }
    /**
     * Back and avatar taps close the screen. Continue launches currentChar with the level in its
     * tag, but only when that level is levelCount or less. Hide slides the explainer out and makes
     * it invisible when the animation ends.
     */
    public override fun onClick(v: View) {
        val id = v.id
        if (id == DimenIds.btnBack  ||  id ==DimenIds.relAvatar){
            closeScreen()
        }
        else if (id == DimenIds.btnContinue){
            if (v.tag.toString().toInt() <= levelCount) {
                launchRocket(currentChar, v.tag.toString().toInt())
            }
        }
        else if (id == DimenIds.btnHideExplainer){
            YoYo.with(Techniques.SlideOutDown)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(1000)
                .repeat(0)
                .onEnd { hideExplainer(it) }
                .playOn(relExplainer)
        }
    }


    /**
     * The order matters. Texts must load before showExplainer uses them, views must be found
     * before any method touches them, and populateLevels must run before showExplainer (which
     * reads data through getCharacterForLevel) and before setupList.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.abcMapForm)
        window.statusBarColor = Color.parseColor("#64f38c")
        Celebrations.init(this)

        languageCode = UserPrefs.getLanguage(this)
        loadLocalizedTexts()

        relExplainer = findViewById(DimenIds.relExplainer)
        txtExplain = findViewById(DimenIds.txtExplain)
        txtExplain.typeface = typeface
        // Loads the explainer picture from the app's assets and shows the placeholder while
        // loading or on error. The image is resized to 160 by 160.
        Glide.with(this).load(Uri.parse("file:///android_asset/images/explainer.png")).apply( RequestOptions()
            .placeholder(DrawableIds.explainerPlaceholder).error(DrawableIds.explainerPlaceholder).override(160, 160)).into(findViewById<ImageView>(DimenIds.imgExplainer))


        val txtHeader = findViewById<TextView>(DimenIds.txtHeader)
        txtHeader.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        txtHeader.text = courseTitle

        val txtAvatarLevel = findViewById<View>(DimenIds.txtAvatarLevel) as? TextView
        txtAvatarLevel?.typeface = typeface


        val btnBack = findViewById<ImageButton>(DimenIds.btnBack)
        btnBack.setOnClickListener(this)



        val relAvatar = findViewById<RelativeLayout>(DimenIds.relAvatar)
        relAvatar.setOnClickListener(this)

        findViewById<Button>(DimenIds.btnContinue).setOnClickListener(this)
        findViewById<Button>(DimenIds.btnHideExplainer).setOnClickListener(this)
        findViewById<Button>(DimenIds.btnContinue).text = Celebrations.getContinueText(languageCode)
        // Lets the explainer text shrink from 18 sp down to 10 sp in 1 sp steps so long localized
        // messages fit.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(DimenIds.txtExplain), 10, 18, 1, TypedValue.COMPLEX_UNIT_SP)

        lstList = findViewById(DimenIds.lstList)
        imgRocketCat = findViewById(DimenIds.imgRocketCat)
        imgRocketCat.visibility = View.INVISIBLE
        relRunningBgr = findViewById(DimenIds.relRunningBgr)
        relRunningBgr.visibility = View.INVISIBLE

        populateLevels()
        showExplainer()
        setupList()
        updateScore()
        scrollToCurrentLevel()
        // Keeps the explainer image bouncing for as long as the screen is open; its end callback
        // does nothing.
        YoYo.with(Techniques.Bounce)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1000)
            .repeat(YoYo.INFINITE)
            .onEnd { onBounceEnd(it) }
            .playOn(findViewById<ImageView>(DimenIds.imgExplainer))

        // The banner is built only when the hide-ads setting is 0.
        if(UserPrefs.getHideAds(this) == 0 ) {
            setupAds()
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
    }

    public override fun onPause() {
        super.onPause()
    }

    /**
     * Also runs right after onCreate, so on first open updateScore and showExplainer run a second
     * time. After a scene it refreshes the badge, explainer and row states, clears animating so a
     * new launch is allowed, and hides the background left visible by the last launch. Exceptions
     * are swallowed.
     */
    public override fun onResume() {
        super.onResume()
        try {
            updateScore()
            showExplainer()
            adapter.notifyDataSetChanged()
            animating = false
            relRunningBgr.visibility = View.INVISIBLE
        }
        catch(ex: Exception) {

        }
    }
}
