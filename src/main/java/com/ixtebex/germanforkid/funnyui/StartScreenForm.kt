/*
 * Drives the app's home screen: it prepares local storage and legacy settings, binds every menu
 * control to one click handler, and keeps the profile, gift badge, language labels and ad-free
 * flag current on each resume. Billing, consent and a version check run asynchronously, and their
 * callbacks are sent through companion helpers that take the activity as a parameter. A shared
 * foreground flag gates the update dialog, and an atomic flag keeps the ads SDK from being
 * initialized twice. Decorative YoYo animations chain into an endless loop across the avatar, the
 * course buttons and the kids decoration.
 */
package com.ixtebex.germanforkid.funnyui

import android.animation.Animator
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.germanforkid.App
import com.ixtebex.germanforkid.FunController
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import app.language.LanguageDialog
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import com.ixtebex.germanforkid.R.id as Ids
import com.ixtebex.germanforkid.R.layout as Layouts
import com.ixtebex.germanforkid.R.style as Styles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The activity is its own click listener for every control and its own purchases listener for the
 * billing client, so all taps and purchase updates arrive at the overrides below.
 */
class StartScreenForm : AppCompatActivity(), View.OnClickListener, PurchasesUpdatedListener {
    private lateinit var btnAvatar: ImageButton
    private lateinit var btnABCCourse: ImageButton
    private lateinit var btnVocabCourse: ImageButton
    private lateinit var btnPreschoolVocabCourse: ImageButton
    private lateinit var btnStart: Button
    private lateinit var btnMore: Button
    private lateinit var btnBookmarks: ImageButton
    private lateinit var relDecoKids: RelativeLayout
    private lateinit var textWelcome: TextView
    private lateinit var textScore: TextView
    private lateinit var btnGift: ImageButton
    private lateinit var textGifts: TextView
    /**
     * Holds only the most recently created player; each course-button tap replaces it with a new
     * MediaPlayer.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Set by updateLanguage from stored preferences, then read by updateLanguageLabels and by the
     * update dialog, so updateLanguage must run before either of them.
     */
    private lateinit var userLanguage: String

    /**
     * Built in setupBillingClient during onCreate, used by queryPurchases and handlePurchases, and
     * closed in onDestroy.
     */
    private lateinit var billingClient: BillingClient

    private lateinit var consentInformation: ConsentInformation
    /**
     * Flips to true the first time initAds runs, so the consent callback and the direct check in
     * setupConsent can't both start the ads SDK.
     */
    private val adsStarted = AtomicBoolean(false)

    /**
     * The order matters here: storage and legacy prefs are prepared and intent extras are saved
     * before any view reads them, and updateProfileUi and updateLanguage then pick up those saved
     * values.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be applied before super.onCreate and setContentView so the inflated
        // views use it.
        setTheme(Styles.appTheme)
        super.onCreate(savedInstanceState)
        setContentView(Layouts.activityStartScreen)

        // Set statusbar color programmatically
        val sdk = Build.VERSION.SDK_INT
        val window = window
        // The status bar is tinted on every API level; the navigation bar is tinted only on API 26
        // (O) and up, and below that it keeps the theme default.
        window.statusBarColor = Color.parseColor("#C67F05")

        // Set NavigationBar color programmatically
        try {
            if (sdk >= Build.VERSION_CODES.R) {
                window.navigationBarColor = Color.parseColor("#E4E08B")
            } else if (sdk >= Build.VERSION_CODES.O) {
                window.navigationBarColor = Color.parseColor("#E4E08B")
            }
        } catch (e: Exception) {
        }
        // Copies the bundled progress database out of assets on first launch only; an existing
        // copy is never overwritten, so saved progress survives later launches.
        copyAssetIfMissing(this, app.vocab.ProgressDatabase.getDbName())
        // Create the directory if doesn't exist
        var txt = File(
            getExternalFilesDir(null),
            "fables" // name of the new folder
        )
        // mkdirs creates missing parent folders too; an existing folder is left as it is.
        if (!txt.exists()) {
            txt.mkdirs()
        }
        // Create the directory if doesn't exist
        txt = File(
            getExternalFilesDir(null),
            "speaking_rec" // name of the new folder
        )
        if (!txt.exists()) {
            txt.mkdirs()
        }
        try {
            // Legacy migration runs only while no user id preference exists and the old
            // instance.txt is still present, and the file is deleted after a successful migration.
            // If migration throws, the catch below skips the delete, so it is tried again on the
            // next launch.
            val settings = getSharedPreferences("user_instance_data", MODE_PRIVATE)
            if (!settings.contains("user_instance_data_user_id")) {
                val iPath = filesDir.path
                if (File("$iPath${File.separator}instance.txt").exists()) {
                    migrateLegacyData()
                    File("$iPath${File.separator}instance.txt").delete()
                }
            }
        } catch (e: Exception) {
        }
        // init must come before getCache; the safe calls skip table creation when no cache is
        // available.
        app.vocab.Celebrations.init(this)
        app.vocab.Celebrations.getCache()?.createStickersTable()
        app.vocab.Celebrations.getCache()?.createStickersV2Table()

        // Setup billing client
        setupBillingClient()

        // Language and avatar chosen on the intro flow arrive as extras and are saved before the
        // UI reads preferences, so the first render already shows them.
        if (intent.hasExtra("langid_intro")) {
            val langIntro = intent.getStringExtra("langid_intro")!!
            app.vocab.UserPrefs.setLanguage(this, langIntro)
        }
        if (intent.hasExtra("avatar_intro")) {
            val avaIntro = intent.getStringExtra("avatar_intro")!!
            app.vocab.UserPrefs.setUserAvatar(this, avaIntro)
        }
        textWelcome = findViewById(Ids.textWelcome)
        textWelcome.typeface = app.vocab.FontLoader.loadTypeface("fonts/FredokaOne-Regular.ttf", this)
        btnAvatar = findViewById(Ids.btnAvatar)
        btnAvatar.setOnClickListener(this)
        btnStart = findViewById(Ids.btnStart)
        btnStart.typeface = app.vocab.FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        btnStart.setOnClickListener(this)
        relDecoKids = findViewById(Ids.relDecoKids)
        btnMore = findViewById(Ids.btnMore)
        btnMore.typeface = app.vocab.FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        btnMore.setOnClickListener(this)
        btnABCCourse = findViewById(Ids.btnABCCourse)
        btnABCCourse.setOnClickListener(this)
        btnVocabCourse = findViewById(Ids.btnVocabCourse)
        btnVocabCourse.setOnClickListener(this)
        btnPreschoolVocabCourse = findViewById(Ids.btnPreschoolVocabCourse)
        btnPreschoolVocabCourse.setOnClickListener(this)
        val topics = findViewById<Button>(Ids.btnSpeakingTopics)
        topics.typeface = app.vocab.FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        topics.setOnClickListener(this)
        btnBookmarks = findViewById(Ids.btnBookmarks)
        btnBookmarks.setOnClickListener(this)
        val shareButton = findViewById<ImageButton>(Ids.btnSpeakingTopicsIcon)
        shareButton.setOnClickListener(this)
        textScore = findViewById(Ids.textScore)
        textScore.typeface = app.vocab.FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        // The welcome text opens the user-name screen as well, the same as the avatar button; see
        // onClick.
        textWelcome.setOnClickListener(this)
        (findViewById<View>(Ids.textPreschool) as TextView).also { it.typeface = app.vocab.FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this) }
        (findViewById<View>(Ids.textAlphabet) as TextView).also { it.typeface = app.vocab.FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this) }
        (findViewById<View>(Ids.textCourse) as TextView).also { it.typeface = app.vocab.FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this) }
        btnGift = findViewById(Ids.btnGift)
        btnGift.setOnClickListener(this)

        app.vocab.Celebrations.loadImage(this, btnGift, DrawableIds.giftIcon, 100, 100)
        app.vocab.Celebrations.loadImage(this, findViewById<ImageButton>(Ids.btnStickers), DrawableIds.stickersIcon, 100, 100)
        textGifts = findViewById(Ids.textGifts)
        textGifts.typeface = app.vocab.FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        // Uniform autosize lets each label shrink from 18sp (15sp for Remove Ads) down to 8sp in
        // 1sp steps so that translated text fits the button.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById(Ids.btnRemoveAds), 8, 15, 1, TypedValue.COMPLEX_UNIT_SP)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById(Ids.btnMore), 8, 18, 1, TypedValue.COMPLEX_UNIT_SP)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById(Ids.btnStart), 8, 18, 1, TypedValue.COMPLEX_UNIT_SP)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById(Ids.btnSpeakingTopics), 8, 18, 1, TypedValue.COMPLEX_UNIT_SP)

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById(Ids.btnMore), 8, 18, 1, TypedValue.COMPLEX_UNIT_SP)

// Apply fonts to labels
        findViewById<TextView>(Ids.textWordsSentences).typeface = app.vocab.FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(Ids.textLanguageNote).typeface = app.vocab.FontLoader.loadTypeface("fonts/Dosis-Regular.ttf", this)
        findViewById<TextView>(Ids.textUserName).typeface = app.vocab.FontLoader.loadTypeface("fonts/Dosis-Regular.ttf", this)
        findViewById<TextView>(Ids.textLeaderboard).typeface = app.vocab.FontLoader.loadTypeface("fonts/Dosis-Regular.ttf", this)

        findViewById<TextView>(Ids.textMaths).typeface = app.vocab.FontLoader.loadTypeface("fonts/Dosis-Regular.ttf", this)
        findViewById<TextView>(Ids.textWordList).typeface = app.vocab.FontLoader.loadTypeface("fonts/Dosis-Regular.ttf", this)

        // Each menu item has a layout, an image and a text view, and all three are wired to the
        // same destination, so a tap anywhere on the item behaves the same.
        findViewById<View>(Ids.layoutUserName).setOnClickListener(this)
        findViewById<View>(Ids.imgUserName).setOnClickListener(this)
        findViewById<View>(Ids.textUserName).setOnClickListener(this)

        findViewById<View>(Ids.layoutLeaderboard).setOnClickListener(this)
        findViewById<View>(Ids.imgLeaderboard).setOnClickListener(this)
        findViewById<View>(Ids.textLeaderboard).setOnClickListener(this)

        findViewById<View>(Ids.layoutMaths).setOnClickListener(this)
        findViewById<View>(Ids.imgMaths).setOnClickListener(this)
        findViewById<View>(Ids.textMaths).setOnClickListener(this)

        findViewById<View>(Ids.layoutWordList).setOnClickListener(this)
        findViewById<View>(Ids.imgWordList).setOnClickListener(this)
        findViewById<View>(Ids.textWordList).setOnClickListener(this)

        findViewById<View>(Ids.extraView).setOnClickListener(this)
        findViewById<View>(Ids.btnExpressionCourse).setOnClickListener(this)
        findViewById<View>(Ids.btnInactive).setOnClickListener(this)
        findViewById<View>(Ids.btnStickers).setOnClickListener(this)

        findViewById<TextView>(Ids.textLanguage).typeface = app.vocab.FontLoader.loadTypeface("fonts/Dosis-Regular.ttf", this)
        findViewById<TextView>(Ids.textLanguage).setOnClickListener(this)

        findViewById<Button>(Ids.btnRemoveAds).setOnClickListener(this)

        findViewById<ImageButton>(Ids.btnPictureMemory).setOnClickListener(this)

        // These steps start the endless avatar animation chain, fill in the language labels, start
        // the async version check, and let AppRater count this launch.
        updateProfileUi()
        playAvatarAnimation()
        updateLanguage()
        checkAppVersion()
        app.vocab.AppRater.countLaunchAndPrompt(this)
        // Consent is requested last; ads are only initialized after canRequestAds reports true,
        // either here or in the consent form callback.
        setupConsent()
    }


    /**
     * Maps the tapped view's id to a target screen. Branches that don't launch anything (the
     * inactive button, the language dialog, unknown ids) return early, and every other branch
     * falls through to the single startActivity at the end.
     */
    override fun onClick(v: View) {
        // This local value shadows the activity's own intent property inside onClick, so the
        // extras set below go only to the screen being launched.
        val intent: Intent
        val i = v.id
        if (i == Ids.layoutUserName || i == Ids.imgUserName || i == Ids.textUserName || i == Ids.btnAvatar || i == Ids.textWelcome) { //show user name activity
            intent = Intent(this, UserNameActivity::class.java)
        } else if (i == Ids.layoutLeaderboard || i == Ids.imgLeaderboard || i == Ids.textLeaderboard) {
            intent = Intent(this, LeaderboardActivity::class.java)
        } else if (i == Ids.imgMaths || i == Ids.layoutMaths || i == Ids.textMaths) {
            intent = Intent(this, MathsForm::class.java)
        } else if (i == Ids.layoutWordList || i == Ids.imgWordList || i == Ids.textWordList) {
            intent = Intent(this, WordListActivity::class.java)
        } else if (i == Ids.btnStart) {
            // The Start and Bookmarks buttons are disabled so that a second tap can't open a
            // second copy of the game; onResume enables them again.
            btnStart.isEnabled = false
            intent = Intent(this, FunController::class.java)
            intent.putExtra("bookmarked", false)
        } else if (i == Ids.btnBookmarks) {
            btnBookmarks.isEnabled = false
            intent = Intent(this, FunController::class.java)
            intent.putExtra("bookmarked", true)
        } else if (i == Ids.btnMore) {
            intent = Intent(this, CuteLessonsForm::class.java)
        } else if (i == Ids.btnInactive) {
            // This control is wired up only to absorb taps; it launches nothing.
            return
        } else if (i == Ids.btnABCCourse) {
            // Each course button makes a fresh player and plays its named intro clip from the
            // sys_audios folder while the course map opens.
            mediaPlayer = MediaPlayer()
            app.vocab.Celebrations.playCourseAudio(this, "abc_course", "sys_audios", mediaPlayer!!)
            intent = Intent(this, ABCMapForm::class.java)
        } else if (i == Ids.btnStickers) {
            intent = Intent(this, StickersForm::class.java)
        } else if (i == Ids.btnGift) {
            intent = Intent(this, GetStickersForm::class.java)
        } else if (i == Ids.btnVocabCourse) {
            mediaPlayer = MediaPlayer()
            app.vocab.Celebrations.playCourseAudio(this, "vocab_course", "sys_audios", mediaPlayer!!)
            // versionName is force-unwrapped, so a null version name throws here; the version is
            // passed to setNewSignFlag with false.
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName!!
            app.vocab.Celebrations.setNewSignFlag(this, version, false)
            intent = Intent(this, VocabMapForm::class.java)
            // Both course buttons open VocabMapForm, and only the level extra tells them apart: 2
            // for the vocab course and 1 for the preschool course.
            intent.putExtra("level", 2)
        } else if (i == Ids.btnPreschoolVocabCourse) {
            mediaPlayer = MediaPlayer()
            app.vocab.Celebrations.playCourseAudio(this, "preschool", "sys_audios", mediaPlayer!!)
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName!!
            app.vocab.Celebrations.setNewSignFlag(this, version, false)
            intent = Intent(this, VocabMapForm::class.java)
            intent.putExtra("level", 1)
        } else if (i == Ids.btnExpressionCourse) {
            mediaPlayer = MediaPlayer()
            app.vocab.Celebrations.playCourseAudio(this, "expressions", "sys_audios", mediaPlayer!!)
            intent = Intent(this, ExpressionMapForm::class.java)
        } else if (i == Ids.btnSpeakingTopics || i == Ids.btnSpeakingTopicsIcon) {
            intent = Intent(this, SpeakingTopicsForm::class.java)
        } else if (i == Ids.btnPictureMemory) {
            // Opens the memory game in unlimited mode with 6 words and the topic marker "-u-".
            intent = Intent(this, PictureMemoryForm::class.java)
            intent.putExtra("is_unlimited_match", true)
            intent.putExtra("words_count", 6)
            intent.putExtra("Topic", "-u-")
        } else if (i == Ids.btnRemoveAds) {
            intent = Intent(this, RemoveAdsForm::class.java)
        } else if (i == Ids.textLanguage) {
            // The dialog changes the language on its own, and its dismiss listener refreshes the
            // labels, so no screen is launched here.
            showLanguageDialog()
            return
        } else {
            return
        }
        startActivity(intent)
    }

    /**
     * First link of a loop: the avatar RubberBand, then Tada on the ABC button, Bounce on
     * preschool, Pulse on vocab, Swing on the decoration, and back to the start. One cycle lasts
     * 500 + 500 + 500 + 700 + 500 + 1200 = 3900 ms.
     */
    private fun playAvatarAnimation() {
        YoYo.with(Techniques.RubberBand)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(500)
            .duration(500)
            .repeat(0)
            .onEnd { animator -> playAbcCourseAnimation(this@StartScreenForm, animator) }
            .playOn(btnAvatar)
    }

    /**
     * Pulses the view four repeats after the given delay; LoopAnimatorListener then restarts the
     * animator each time it ends, so the pulse never stops. Any failure is ignored.
     */
    private fun pulseView(view: View, delay: Long) {
        try {
            YoYo.with(Techniques.Pulse)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(delay)
                .duration(500)
                .repeat(4)
                .withListener(LoopAnimatorListener())
                .playOn(view)
        } catch (e: Exception) {
        }
    }

    /**
     * Gives endless animation by calling start again from onAnimationEnd; the other callbacks do
     * nothing.
     */
    private class LoopAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {}
        override fun onAnimationEnd(animator: Animator) {
            // Listener: re-start animator again.
            try {
                // A restart can throw if the animator can no longer run, and that exception is
                // ignored so the view simply stops pulsing.
                animator.start()
            } catch (e: Exception) {
            }
        }

        override fun onAnimationCancel(animator: Animator) {}
        override fun onAnimationRepeat(animator: Animator) {}
    }

    /**
     * A single 1000 ms drop-in bounce for the avatar on each resume, with no follow-up.
     */
    private fun animateAvatarIn() {
        try {
            YoYo.with(Techniques.BounceInDown)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(1000)
                .repeat(0)
                .playOn(btnAvatar)
        } catch (e: Exception) {
        }
    }

    /**
     * Kept as a separate step after the button style is set; it only forwards to
     * updateLanguageLabels.
     */
    private fun updateLabels() {
        updateLanguageLabels()
    }

    /**
     * Queues a Volley POST on the app-wide request queue under the tag "check_app_version". The
     * response goes to handleVersionResponse, and network errors are dropped.
     */
    private fun checkAppVersion() {
        try {
            val versionRequest = VersionCheckRequest(
                Response.Listener<String> { response -> handleVersionResponse(this, response) },
                Response.ErrorListener { error -> ignoreError(error) })
            // The app instance is force-unwrapped; if it is null the throw is caught below and the
            // check is skipped.
            val app = App.getInstance()!!
            app.addToRequestQueue(versionRequest, "check_app_version")
        } catch (e: Exception) {
        }
    }

    /**
     * Shows the gift button whenever at least one gift exists, and shows the count label only from
     * two upward. For example, 1 gift shows the button with no number, 3 gifts show the button
     * with "3", and 0 hides both.
     */
    private fun updateGiftBadge() {
        val n = app.vocab.UserPrefs.getGifts(this)

        // Show the button when gifts exist (including the first one).
        if (n > 0) {
            btnGift.visibility = View.VISIBLE
            if (n == 1) {
                textGifts.visibility = View.INVISIBLE
            } else {
                textGifts.visibility = View.VISIBLE
            }
            textGifts.text = n.toString()
        } else {
            btnGift.visibility = View.INVISIBLE
            textGifts.visibility = View.INVISIBLE
        }
        // The pulse is started on every call, even when the button is hidden.
        pulseView(btnGift, 3000)
    }

    /**
     * Copies assets/files/<filename> to internal storage under the same name, and only when the
     * destination doesn't exist yet; an IOException is printed and start-up continues.
     */
    private fun copyAssetIfMissing(context: Context, filename: String) {
        val destPath = context.filesDir.path + File.separator + filename
        if (!File(destPath).exists()) {
            try {
                // The source path in assets has the files/ prefix, while the destination is
                // directly under filesDir.
                copyAssetToFile(context, "files/$filename", destPath)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Throws IOException when the asset is missing or the destination can't be written; the only
     * caller catches it.
     */
    @Throws(IOException::class)
    private fun copyAssetToFile(context: Context, assetName: String, destFilePath: String) {
        // 1. Open asset stream
        val assetStream = context.assets.open(assetName)
        // 2. Create destination stream
        val destStream = FileOutputStream(destFilePath)
        // 3. Copy
        copyStream(assetStream, destStream)
        // 4. Clean up
        destStream.flush()
        destStream.close()
        assetStream.close()
    }

    @Throws(IOException::class)
    private fun copyStream(input: InputStream, output: OutputStream) {
        // Copies in chunks of 5120 bytes; for example, a 12 KB asset takes three reads of 5120,
        // 5120 and 2048 bytes.
        val buffer = ByteArray(5 * 1024) // 5kb, adjust as needed
        var read: Int
        // read returns -1 at end of stream, which ends the loop; the bytes read in each pass are
        // written before the next read overwrites the buffer.
        while (input.read(buffer).also { read = it } > 0) {
            output.write(buffer, 0, read)
        }
    }

    /**
     * The value "." stands for "not set": an unset or empty avatar loads the bundled default at
     * 150x150, and any other value loads the matching PNG from assets at 180x180. An unset name
     * shows "Hallo!". Errors leave the views as they were.
     */
    private fun updateProfileUi() {
        try {
            val avatar = app.vocab.UserPrefs.getUserAvatar(this)
            val userName = app.vocab.UserPrefs.getUserName(this)
            val score = app.vocab.UserPrefs.getScore(this)
            val requestBuilder: RequestBuilder<Drawable>
            // Both the "." and the empty-string checks lead to the default avatar.
            if (avatar.equals(".", ignoreCase = true) || avatar.equals("", ignoreCase = true)) {
                requestBuilder = Glide.with(this)
                    .load(DrawableIds.avatarDefault)
                    .apply(RequestOptions().override(150, 150))
            } else {
                requestBuilder = Glide.with(this)
                    .load("file:///android_asset/images/avatars/" + app.vocab.Celebrations.getUserAvatarName(this) + ".png")
                    .apply(RequestOptions().override(180, 180))
            }
            requestBuilder.into(btnAvatar)
            // Only the "." marker counts as no name here, so an empty name is shown as empty text.
            if (!userName.equals(".", ignoreCase = true)) {
                textWelcome.text = userName
            } else {
                textWelcome.text = "Hallo!"
            }
            textScore.text = score.toString()
        } catch (e: Exception) {
        }
    }

    /**
     * Reads the old instance.txt line by line as key=value and copies each known key into
     * UserPrefs; lines with unknown keys are skipped.
     */
    private fun migrateLegacyData() {
        // A null result from readLocalFile throws here, which aborts the migration through the
        // caller's catch.
        val records = app.vocab.Celebrations.readLocalFile(this, "instance.txt")!!
        for (record in records) {
            // Splitting on "=" drops trailing empty pieces, so "user_name=" gives one item, and
            // items[1] then throws. A value that itself contains "=" keeps only the text before
            // its second "=".
            val items = record.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            when {
                // The prefixes include "=", so "vocab_course=" doesn't match a
                // "vocab_course_scene=" line. Numeric values that fail to parse throw
                // NumberFormatException.
                record.startsWith("user_id=") -> app.vocab.UserPrefs.setUserId(this, items[1].toInt())
                record.startsWith("user_name=") -> app.vocab.UserPrefs.setUserName(this, items[1])
                record.startsWith("user_avatar=") -> app.vocab.UserPrefs.setUserAvatar(this, items[1])
                record.startsWith("score=") -> app.vocab.UserPrefs.setScore(this, items[1].toInt())
                record.startsWith("abc_course=") -> app.vocab.UserPrefs.setAbcCourse(this, items[1].toInt())
                record.startsWith("gifts=") -> app.vocab.UserPrefs.setGifts(this, items[1].toInt())
                record.startsWith("vocab_course=") -> app.vocab.UserPrefs.setVocabCourse(this, items[1].toInt())
                record.startsWith("vocab_course_scene=") -> app.vocab.UserPrefs.setVocabCourseScene(this, items[1].toInt())
                record.startsWith("expression_course=") -> app.vocab.UserPrefs.setExpressionCourse(this, items[1].toInt())
            }
        }
    }

    /**
     * Pending one-time purchases are enabled, and this activity receives purchase updates through
     * onPurchasesUpdated.
     */
    private fun setupBillingClient() {
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .setListener(this)
            .build()
        // The connection is asynchronous; once setup succeeds, purchases are queried. onResume
        // also queries, and that query can run before the connection is ready.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    onBillingConnected(this@StartScreenForm)
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // User canceled
        } else {
        }
    }

    /**
     * Asks for owned in-app products and passes the result to handlePurchases, which updates the
     * hide-ads flag.
     */
    private fun queryPurchases() {
        try {
            val queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
            // The result code isn't checked here or in handlePurchases; only the purchase list
            // decides the outcome.
            billingClient.queryPurchasesAsync(queryPurchasesParams) { billingResult: BillingResult, purchases: List<Purchase> ->
                handlePurchases(this, billingResult, purchases)
            }
        } catch (e: Exception) {}
    }

    /**
     * Tries the store app through the market scheme first, and falls back to the store web page
     * when no app can handle that scheme.
     */
    private fun openPlayStore() {
        try {
            this@StartScreenForm.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.ixtebex.germanforkid")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            // This fallback isn't guarded, so ActivityNotFoundException propagates if no browser
            // is present either.
            this@StartScreenForm.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.ixtebex.germanforkid")
                )
            )
        }
    }

    /**
     * Flags the consent request as under the age of consent. The update runs asynchronously, and
     * on success the consent form is loaded and shown if required.
     */
    private fun setupConsent() {
        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(true)
            .build()
        // Holds the consent state read by canRequestAds here and in onConsentFormDismissed.
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        consentInformation.requestConsentInfoUpdate(
            this,
            params,
            ConsentInformation.OnConsentInfoUpdateSuccessListener { loadConsentForm(this) },
            ConsentInformation.OnConsentInfoUpdateFailureListener { error -> ignoreConsentError(error) })
        // Consent saved from an earlier session can already allow ads, so initialization can start
        // without waiting for the form; adsStarted prevents a second start when the form callback
        // also succeeds.
        if (consentInformation.canRequestAds()) initAds()
    }
    /**
     * getAndSet makes the check and the flag update one atomic step, so only the first caller gets
     * past it.
     */
    private fun initAds() {
        if (adsStarted.getAndSet(true)) return
        // Initialize the ads SDK off the main thread
        CoroutineScope(Dispatchers.IO).launch {
            // Runs on the IO dispatcher so start-up isn't blocked; the completion callback is
            // empty.
            MobileAds.initialize(this@StartScreenForm) {}
        }
    }

    /**
     * Reloads the stored language code, styles the language button with a background and an
     * English name for that code, then refreshes the localized labels. A code with no branch
     * leaves the button unchanged but still refreshes the labels.
     */
    private fun updateLanguage() {
        userLanguage = app.vocab.UserPrefs.getLanguage(this)
        val langButton = findViewById<TextView>(Ids.textLanguage)
        // Several codes share one background drawable, so only the text tells them apart.
        when (userLanguage) {
            "ar" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangAr)
                langButton.text = "Arabic"
            }
            "de" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangDe)
                langButton.text = "German"
            }
            "en" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangEn)
                langButton.text = "English"
            }
            "es" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangEs)
                langButton.text = "Spanish"
            }
            "fr" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangBn)
                langButton.text = "French"
            }
            "hi" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangAr)
                langButton.text = "Hindi"
            }
            "po" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangPo)
                langButton.text = "Polish"
            }
            "pt" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangPo)
                langButton.text = "Portuguese"
            }
            "ro" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangId)
                langButton.text = "Romanian"
            }
            "ru" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangRu)
                langButton.text = "Russian"
            }
            "tr" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangDe)
                langButton.text = "Turkish"
            }
            "bn" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangBn)
                langButton.text = "Bengali"
            }
            "it" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangAr)
                langButton.text = "Italian"
            }
            "nl" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangKo)
                langButton.text = "Dutch"
            }
            "id" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangId)
                langButton.text = "Indonesian"
            }
            "ko" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangKo)
                langButton.text = "Korean"
            }
            "ja" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangJa)
                langButton.text = "Japanese"
            }
            "vi" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangCs)
                langButton.text = "Vietnamese"
            }
            "he" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangBn)
                langButton.text = "Hebrew"
            }
            "th" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangBn)
                langButton.text = "Thai"
            }
            "ms" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangEs)
                langButton.text = "Malay"
            }
            "nb" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangCs)
                langButton.text = "Norwegian"
            }
            "sv" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangBn)
                langButton.text = "Swedish"
            }
            "da" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangCs)
                langButton.text = "Danish"
            }
            "fi" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangCs)
                langButton.text = "Finnish"
            }
            "cs" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangCs)
                langButton.text = "Czech"
            }
            "gr" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangCs)
                langButton.text = "Greek"
            }
            "hu" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangBn)
                langButton.text = "Hungarian"
            }
            "uk" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangBn)
                langButton.text = "Ukrainian"
            }
            "cns" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangCs)
                langButton.text = "Chinese (Si)"
            }
            "cnt" -> {
                langButton.setBackgroundResource(DrawableIds.bgLangCs)
                langButton.text = "Chinese (Tr)"
            }
        }
        // This runs after userLanguage is assigned, because updateLanguageLabels looks up its
        // strings with that code.
        updateLabels()
    }

    /**
     * Looks up eight home-screen keys for the current language and assigns the results by position
     * to eight views.
     */
    private fun updateLanguageLabels() {
        // The result is indexed by the position of each key in this list, so the list and the
        // assignments below have to stay in the same order.
        val langRes = app.vocab.Celebrations.lookupValues(this, "localization/home.txt", userLanguage,
            arrayListOf("topics", "more", "sentences", "remove_ads", "words_sentences", "alphabet", "preschool", "course"))
        // Index 0 comes from the "topics" key, index 1 from "more", index 2 from "sentences" and
        // index 3 from "remove_ads", in that key-list order.
        findViewById<Button>(Ids.btnStart).text = langRes[0]
        findViewById<Button>(Ids.btnMore).text = langRes[1]
        findViewById<Button>(Ids.btnSpeakingTopics).text = langRes[2]
        findViewById<Button>(Ids.btnRemoveAds).text = langRes[3]

        findViewById<TextView>(Ids.textWordsSentences).text = langRes[4]
        findViewById<TextView>(Ids.textAlphabet).text = langRes[5]
        findViewById<TextView>(Ids.textPreschool).text = langRes[6]
        findViewById<TextView>(Ids.textCourse).text = langRes[7]

        // The language note is shown for every language except "de".
        findViewById<TextView>(Ids.textLanguageNote).visibility = View.VISIBLE
        if (userLanguage == "de") {
            findViewById<TextView>(Ids.textLanguageNote).visibility = View.INVISIBLE
        }
    }

    /**
     * The dismiss listener re-runs updateLanguage so that a choice made in the dialog takes effect
     * right away.
     */
    private fun showLanguageDialog() {
        val dialog = LanguageDialog(this)
        dialog.setOnDismissListener { updateLanguage() }
        dialog.show()
    }

    /**
     * The billing connection is released when the activity goes away; any exception from
     * endConnection is ignored.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            billingClient.endConnection()
        } catch (e: Exception) {}
    }

    /**
     * All refresh steps share one try block, so if one step throws, the steps after it are skipped
     * on this resume.
     */
    override fun onResume() {
        super.onResume()
        try {
            // This re-enables the buttons disabled in onClick once the user comes back from the
            // launched screen.
            btnStart.isEnabled = true
            btnBookmarks.isEnabled = true
            updateProfileUi()
            animateAvatarIn()
            updateGiftBadge()
            updateLanguage()
            // Purchases are queried again on every resume so that a purchase made on another
            // screen updates the hide-ads flag.
            queryPurchases()
        } catch (e: Exception) {}
    }

    /**
     * isForeground lives in the companion object, so it is shared by every instance of this
     * screen; onStart sets it and onStop clears it.
     */
    override fun onStart() {
        super.onStart()
        isForeground = true
    }

    override fun onStop() {
        super.onStop()
        isForeground = false
    }

    /**
     * A POST whose getParams returns null, which sends no form parameters. Its only customization
     * is the User-Agent header.
     */
    private class VersionCheckRequest(listener: Response.Listener<String>, errorListener: Response.ErrorListener)
        : StringRequest(Request.Method.POST, App.serverUrl("https://updates.example/g4k/getinfo.php"), listener, errorListener) {
        override fun getParams(): Map<String, String>? = null
        @Throws(AuthFailureError::class)
        override fun getHeaders(): Map<String, String> {
            val headers = mutableMapOf<String, String>()
            // The request is sent with a fixed browser-style User-Agent value.
            headers["User-Agent"] = "Mozilla/5.0"
            return headers
        }
    }

    companion object {
        /**
         * Read by handleVersionResponse so that the update dialog is only shown while this screen
         * is between onStart and onStop.
         */
        private var isForeground = false

        /**
         * Each link below plays one animation on a different view and starts the next link from
         * onEnd; the animator passed in isn't used.
         */
        private fun playAbcCourseAnimation(form: StartScreenForm, animator: Animator) {
            YoYo.with(Techniques.Tada)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .onEnd { a -> playPreschoolAnimation(form, a) }
                .playOn(form.btnABCCourse)
        }

        private fun playPreschoolAnimation(form: StartScreenForm, animator: Animator) {
            YoYo.with(Techniques.Bounce)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(700)
                .repeat(0)
                .onEnd { a -> playVocabAnimation(form, a) }
                .playOn(form.btnPreschoolVocabCourse)
        }

        private fun playVocabAnimation(form: StartScreenForm, animator: Animator) {
            YoYo.with(Techniques.Pulse)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .onEnd { a -> playDecoAnimation(form, a) }
                .playOn(form.btnVocabCourse)
        }

        private fun playDecoAnimation(form: StartScreenForm, animator: Animator) {
            YoYo.with(Techniques.Swing)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(1200)
                .repeat(0)
                .onEnd { a -> restartAvatarAnimation(form, a) }
                .playOn(form.relDecoKids)
        }

        /**
         * Closes the loop by starting the avatar animation again, which leads back to
         * playAbcCourseAnimation.
         */
        private fun restartAvatarAnimation(form: StartScreenForm, animator: Animator) {
            form.playAvatarAnimation()
        }

        /**
         * Expects a JSON array whose first object has a "ver" string. Any difference from the
         * installed versionName, ignoring case, shows the update dialog; this includes a server
         * version older than the installed one.
         */
        private fun handleVersionResponse(form: StartScreenForm, response: String) {
            try {
                // Malformed JSON, an empty array or a missing "ver" throws JSONException, which is
                // caught below, and nothing is shown.
                val versionArray = JSONArray(response)
                val version: String = try {
                    val pInfo = form.packageManager.getPackageInfo(form.packageName, 0)
                    pInfo.versionName!!
                } catch (e1: PackageManager.NameNotFoundException) {
                    e1.printStackTrace()
                    return
                }
                // The comparison is on plain strings, so "1.2" and "1.2.0" count as different
                // versions.
                if (!version.equals(versionArray.getJSONObject(0).getString("ver"), ignoreCase = true)) {
                    //show update dialog
                    if (isForeground)
                        // The Update button in the returned dialog is wired to open the store
                        // listing.
                        app.vocab.Celebrations.showUpdateDialog(form, form.userLanguage).findViewById<Button>(Ids.btnUpdate)
                            .setOnClickListener { v -> onUpdateClick(form, v) }
                }
            } catch (_: JSONException) { }
        }

        private fun onUpdateClick(form: StartScreenForm, view: View) {
            form.openPlayStore()
        }

        private fun ignoreError(error: VolleyError) {
            // Do Nothing
        }

        /**
         * Only runs after a successful billing setup; it triggers the first purchase query.
         */
        private fun onBillingConnected(form: StartScreenForm) {
            form.queryPurchases()
        }

        /**
         * Only a purchase in state 1 (the billing library's PURCHASED value) that includes the
         * "remove_ads" product turns ads off. Anything else, including an empty list, stores 0 and
         * turns ads back on.
         */
        private fun handlePurchases(form: StartScreenForm, billingResult: BillingResult, purchases: List<Purchase>) {
            // Pending purchases have a different state, so they don't count yet.
            val purchase = purchases.firstOrNull { it.purchaseState == 1 && it.products.contains("remove_ads") }
            if (purchase == null) {
                // Returns before acknowledgement, because there is no purchase to acknowledge.
                app.vocab.UserPrefs.setHideAds(form, 0)
                return
            }
            app.vocab.UserPrefs.setHideAds(form, 1)

            // Only unacknowledged purchases are acknowledged, so a purchase that is already
            // acknowledged isn't sent again on later resumes.
            if (!purchase.isAcknowledged) {
                val ackPurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                form.billingClient.acknowledgePurchase(ackPurchaseParams.build()) { result: BillingResult ->
                    onAcknowledged(result)
                }
            }
        }

        private fun onAcknowledged(billingResult: BillingResult) {
            // Purchase acknowledged
        }

        /**
         * Shows the consent form only if the platform reports one is required; either way the
         * callback then re-checks canRequestAds.
         */
        private fun loadConsentForm(form: StartScreenForm) {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(form) { formError -> onConsentFormDismissed(form, formError) }
        }

        /**
         * Called whether or not the form was shown or failed; ads start only if consent now allows
         * them.
         */
        private fun onConsentFormDismissed(form: StartScreenForm, formError: FormError?) {
            if (form.consentInformation.canRequestAds()) form.initAds()
        }

        private fun ignoreConsentError(error: FormError) {
            // Do Nothing
        }
    }
}
