package app.vocab

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.speech.tts.TextToSpeech
import android.text.Spanned
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import app.language.QuizItem
import app.language.QuizPart
import app.language.QuizQuestion
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdSize
import com.ixtebex.germanforkid.funnyui.VocabMapForm
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size
import java.io.File
import java.util.Locale
import kotlin.random.Random

/**
 * The helpers every screen shares: the progress database, the carry-over points, pictures,
 * sounds, animations, confetti, dialogs, localized labels, the word and lesson loaders, and the
 * sticker and avatar tables. Data files are UTF-8 assets, one record a line, fields split by "|",
 * blank lines and "//" comment lines skipped (assetLines); each loader documents its format.
 */
object Celebrations {

    // ─── Progress database ───────────────────────────────────────

    /** The shared progress database, null until init has opened it. */
    @JvmField
    var cache: ProgressDatabase? = null

    /**
     * Opens ProgressDatabase on filesDir/data.db, the copy of the seed asset files/data.db that
     * StartScreenForm makes. The full path matters: the helper creates no table itself.
     */
    fun init(ctx: Context) {
        val path = ctx.filesDir.path + File.separator + ProgressDatabase.getDbName()
        // Reopens only when the path differs, so calling init from every screen keeps one helper
        // and its connection.
        if (cache?.databaseName != path) cache = ProgressDatabase(ctx.applicationContext, path, null, 1)
    }

    fun getCache(): ProgressDatabase? = cache

    // ─── Carry-over points ───────────────────────────────────────

    /** Bonus points earned and not yet turned into score; kept in memory only. */
    @JvmField
    var carryOver = 0

    /**
     * Example: a carry of 27 adds 2 points and leaves 7.
     */
    private const val CARRY_PER_POINT = 10

    fun getCarryOver(): Int = carryOver

    fun setCarryOver(value: Int) {
        carryOver = value
    }

    /** Every 10 carried points become one more score point; the remainder stays carried over. */
    fun convertCarryToPoints(ctx: Context) {
        val bonus = carryOver / CARRY_PER_POINT
        // A carry under 10, or a negative one, changes nothing.
        if (bonus > 0) {
            UserPrefs.addScore(ctx, bonus)
            carryOver %= CARRY_PER_POINT
        }
    }

    // ─── Pictures ────────────────────────────────────────────────

    private fun sized(w: Int, h: Int) = if (w > 0 && h > 0) RequestOptions().override(w, h) else RequestOptions()

    /** Loads a drawable into the view (if there is one) at w x h pixels (0 keeps its own size). */
    fun loadImage(ctx: Context, iv: ImageView?, resId: Int, w: Int = 0, h: Int = 0) {
        // A null view is skipped; a zero or negative w or h loads at the drawable's own size (see
        // sized).
        if (iv != null) Glide.with(ctx).load(resId).apply(sized(w, h)).into(iv)
    }

    /** Loads a drawable at w x h pixels as the view's background. */
    fun loadButtonBackground(ctx: Context, btn: View, resId: Int, w: Int, h: Int) {
        // The target fixes the decode size at w x h; Glide.with ties the load to ctx's lifecycle.
        Glide.with(ctx).load(resId).into(object : CustomTarget<Drawable>(w, h) {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                btn.background = resource
            }

            // On clear the view takes the placeholder, possibly null, so it stops showing a
            // drawable Glide may reuse.
            override fun onLoadCleared(placeholder: Drawable?) {
                btn.background = placeholder
            }
        })
    }

    /** Loads the word picture assets/images/vocab/<imageName>.png into the view, if there is one. */
    fun loadVocabImage(ctx: Context, iv: ImageView?, imageName: String, w: Int = 0, h: Int = 0) {
        if (iv != null) Glide.with(ctx).load(Uri.parse("file:///android_asset/images/vocab/$imageName.png")).apply(sized(w, h)).into(iv)
    }

    /**
     * Unlike the view loader, a missing picture throws here; the stream is closed once decoded.
     */
    fun loadVocabImage(ctx: Context, imageName: String): Bitmap =
        ctx.assets.open("images/vocab/$imageName.png").use { BitmapFactory.decodeStream(it) }

    /** Cuts the bitmap into n x n parts, numbered row by row from the top left, none yet placed. */
    fun splitBitmap(bmp: Bitmap, n: Int): ArrayList<ImageSlot> {
        // Integer division drops the remainder: a 301 x 301 bitmap with n = 3 gives 100 x 100
        // parts, leaving out the last pixel row and column. n must be positive.
        val w = bmp.width / n
        val h = bmp.height / n
        val parts = ArrayList<ImageSlot>()
        for (row in 0 until n) for (col in 0 until n) {
            // Example: with n = 3, the part at row 1, column 2 is number 5.
            parts.add(ImageSlot(row * n + col, Bitmap.createBitmap(bmp, col * w, row * h, w, h), false))
        }
        return parts
    }

    /**
     * Gives 0 when no drawable has that name.
     */
    fun getDrawableId(ctx: Context, name: String): Int = ctx.resources.getIdentifier(name, "drawable", ctx.packageName)

    // ─── Sounds ──────────────────────────────────────────────────

    /** Starts a player made by MediaPlayer.create (already prepared) and releases it at the end. */
    fun prepareAndPlay(mp: MediaPlayer?) {
        // Every failure is swallowed; a null player does nothing.
        try {
            // Set before start, so the player is released after one play and cannot be started
            // again.
            mp?.setOnCompletionListener { it.release() }
            mp?.start()
        } catch (_: Exception) {
        }
    }

    /** Plays assets/<folder>/<name lower-cased>.mp3 on the player; a missing sound plays nothing. */
    fun playCourseAudio(ctx: Context, name: String, folder: String, mp: MediaPlayer) {
        // The caller hands in a fresh player each time: it is released after one play, and
        // setDataSource on a used one throws, which the catch swallows.
        try {
            // Lower-cased with Locale.ROOT so the file name does not change with the device
            // language.
            ctx.assets.openFd("$folder/${name.lowercase(Locale.ROOT)}.mp3").use {
                // The descriptor points into the app package, so offset and length pick out the
                // asset; the player keeps its own handle, so closing the descriptor afterwards is
                // allowed.
                mp.setDataSource(it.fileDescriptor, it.startOffset, it.length)
            }
            mp.setOnCompletionListener { it.release() }
            mp.prepare()
            mp.start()
        } catch (_: Exception) {
        }
    }

    /** A word, letter or topic sound: assets/audio/<name lower-cased>.mp3. */
    fun playAudio(ctx: Context, name: String, mp: MediaPlayer) = playCourseAudio(ctx, name, "audio", mp)

    /** A letter as it is spelled: audio/<letter>_2.mp3, as ReviewWordsForm spells a word. */
    fun playLetterAudio(ctx: Context, letter: String, mp: MediaPlayer) = playAudio(ctx, letter + "_2", mp)

    /** Plays the word's sound; a word marked reviewed has none, and a given voice says it instead. */
    fun speakOrPlay(ctx: Context, word: WordEntry, tts: TextToSpeech?, mp: MediaPlayer) {
        // A reviewed word is spoken from its German text (level, the de slot) with the word as
        // utterance id; QUEUE_FLUSH cuts off speech still playing. With no voice it stays silent.
        if (!word.reviewed) playAudio(ctx, word.audioName, mp)
        else tts?.speak(word.level, TextToSpeech.QUEUE_FLUSH, null, word.word)
    }

    // ─── Animations ──────────────────────────────────────────────

    @JvmField
    val bounceInLeft: Techniques = Techniques.BounceInLeft

    @JvmField
    val bounceInRight: Techniques = Techniques.BounceInRight

    @JvmField
    val slideOutLeft: Techniques = Techniques.SlideOutLeft

    @JvmField
    val slideOutRight: Techniques = Techniques.SlideOutRight

    fun getBounceInLeft() = bounceInLeft

    fun getBounceInRight() = bounceInRight

    fun getSlideOutLeft() = slideOutLeft

    fun getSlideOutRight() = slideOutRight

    fun playTadaOnce(v: View) {
        // repeat(0) plays the animation once, for 0.7 s.
        YoYo.with(Techniques.Tada).duration(700).repeat(0).playOn(v)
    }

    fun playBounceOnce(v: View) {
        YoYo.with(Techniques.Bounce).duration(700).repeat(0).playOn(v)
    }

    /** Tada four times over, on a solved word's picture. */
    fun playTadaLooping(v: View) {
        // repeat(3) plays it 4 times, 4 s in all.
        YoYo.with(Techniques.Tada).duration(1000).repeat(3).playOn(v)
    }

    // ─── Confetti ────────────────────────────────────────────────

    private val confettiColors = intArrayOf(Color.YELLOW, Color.GREEN, Color.MAGENTA, Color.CYAN, Color.rgb(255, 140, 0))

    /**
     * Directions 0..359 degrees spread pieces every way; sizes are in dp.
     */
    private fun confetti(kv: KonfettiView, minSpeed: Float, maxSpeed: Float, timeToLive: Long, sizeDp: Int) =
        kv.build().addColors(*confettiColors).setDirection(0.0, 359.0).setSpeed(minSpeed, maxSpeed)
            .setFadeOutEnabled(true).setTimeToLive(timeToLive).addShapes(Shape.Square, Shape.Circle)
            .addSizes(Size(sizeDp))

    /** Confetti falling from the whole top edge for 3 s. */
    fun celebrateLong(kv: KonfettiView) {
        confetti(kv, 1f, 5f, 2000L, 12).setPosition(-50f, kv.width + 50f, -50f, -50f).streamFor(300, 3000L)
    }

    /** The same for 1 s. */
    fun celebrateShort(kv: KonfettiView) {
        confetti(kv, 1f, 5f, 2000L, 12).setPosition(-50f, kv.width + 50f, -50f, -50f).streamFor(300, 1000L)
    }

    /**
     * 100 pieces, each living 1 s.
     */
    fun launchConfetti(ctx: Context, kv: KonfettiView, anchor: View) =
        launchCustomConfetti(ctx, kv, anchor, 1f, 5f, 1000L, 10, 100)

    /**
     * 300 faster pieces, each living 2.5 s.
     */
    fun launchLongConfetti(ctx: Context, kv: KonfettiView, anchor: View) =
        launchCustomConfetti(ctx, kv, anchor, 1f, 6f, 2500L, 10, 300)

    /** One burst of confetti from the middle of the anchor view. */
    fun launchCustomConfetti(
        ctx: Context, kv: KonfettiView, anchor: View, minSpeed: Float, maxSpeed: Float,
        timeToLive: Long, sizeDp: Int, particles: Int
    ) {
        // Both positions are on-screen, so their difference places the anchor in kv's coordinates:
        // anchor at (300, 900), view at (0, 200), anchor 100 x 50 gives a burst at (350, 725).
        val at = getScreenLocation(anchor)
        val origin = getScreenLocation(kv)
        confetti(kv, minSpeed, maxSpeed, timeToLive, sizeDp)
            .setPosition(at[0] - origin[0] + anchor.width / 2f, at[1] - origin[1] + anchor.height / 2f)
            .burst(particles)
    }

    // ─── Dialogs (layouts dialog_message, dialog_titled, dialog_update, word_dialog) ──

    private fun openDialog(ctx: Context, layout: Int, heightDp: Int): Dialog {
        val dialog = Dialog(ctx, R.style.dialogStyle)
        dialog.setContentView(layout)
        dialog.show()
        // Sized once showing: full width, heightDp turned into pixels (120 dp is 315 px at density
        // 2.625).
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, intToDpPx(ctx, heightDp))
        return dialog
    }

    /** A message with one button, btnDialogOk, which closes it unless the caller sets another action. */
    fun showMessageDialog(ctx: Context, message: String, heightDp: Int = 120): Dialog {
        // The dialog is already showing; a caller's own listener on btnDialogOk replaces the
        // dismiss.
        val dialog = openDialog(ctx, R.layout.dialog_message, heightDp)
        dialog.findViewById<TextView>(R.id.dialogMessage).text = message
        dialog.findViewById<View>(R.id.btnDialogOk).setOnClickListener { dialog.dismiss() }
        return dialog
    }

    /** A title and a message with two buttons: dialogNextButton (the caller's action) and dialogCloseButton. */
    fun showTitledDialog(ctx: Context, title: String, message: String, heightDp: Int): Dialog {
        // No listener is set on dialogNextButton; the caller adds it.
        val dialog = openDialog(ctx, R.layout.dialog_titled, heightDp)
        dialog.findViewById<TextView>(R.id.dialogTitle).text = title
        dialog.findViewById<TextView>(R.id.dialogMessage).text = message
        dialog.findViewById<View>(R.id.dialogCloseButton).setOnClickListener { dialog.dismiss() }
        return dialog
    }

    /** The "new version" dialog, labelled from localization/update.txt; the caller joins btnUpdate. */
    fun showUpdateDialog(ctx: Context, language: String): Dialog {
        // Labels come back in key order, so [0] is the message, [1] the update button, [2] the
        // later button; a missing file gives the English defaults.
        val labels = lookupValues(
            ctx, "localization/update.txt", language, listOf("message", "update", "later"),
            listOf("A new version of the app is available.", "Update", "Later")
        )
        val dialog = openDialog(ctx, R.layout.dialog_update, 160)
        dialog.findViewById<TextView>(R.id.dialogMessage).text = labels[0]
        dialog.findViewById<TextView>(R.id.btnUpdate).text = labels[1]
        val later = dialog.findViewById<TextView>(R.id.dialogCloseButton)
        later.text = labels[2]
        later.setOnClickListener { dialog.dismiss() }
        return dialog
    }

    /** The word's picture under its German word, as WordListActivity's word dialog shows it. */
    fun showWordDialog(ctx: Context, word: WordEntry) {
        // Unlike openDialog, this keeps the default dialog style and size, and shows only after
        // its content is set.
        val dialog = Dialog(ctx)
        dialog.setContentView(R.layout.word_dialog)
        dialog.setTitle(word.level)
        loadVocabImage(ctx, dialog.findViewById(R.id.image), word.imageName)
        dialog.findViewById<View>(R.id.dismiss).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    // ─── Localized labels ────────────────────────────────────────

    private fun byLanguage(pairs: String) = pairs.split("|").associate { it.substringBefore("=") to it.substringAfter("=") }

    /**
     * Codes are the app's own set (cns and cnt for Chinese, gr, po among them). A text must not
     * contain "|", which splits the pairs; only the first "=" splits code from text.
     */
    private val continueTexts = byLanguage(
        "en=Continue|de=Weiter|ar=متابعة|bn=চালিয়ে যাও|cns=继续|cnt=繼續|cs=Pokračovat|da=Fortsæt|nl=Doorgaan|" +
            "fi=Jatka|fr=Continuer|gr=Συνέχεια|he=המשך|hi=आगे बढ़ो|hu=Tovább|id=Lanjut|it=Continua|ja=つづける|" +
            "ko=계속|ms=Teruskan|nb=Fortsett|po=Dalej|pt=Continuar|ro=Continuă|ru=Продолжить|es=Continuar|" +
            "sv=Fortsätt|th=ต่อไป|tr=Devam|uk=Продовжити|vi=Tiếp tục"
    )
    private val tryAgainTexts = byLanguage(
        "en=Try again|de=Nochmal versuchen|ar=حاول مرة أخرى|bn=আবার চেষ্টা করো|cns=再试一次|cnt=再試一次|" +
            "cs=Zkus to znovu|da=Prøv igen|nl=Probeer opnieuw|fi=Yritä uudelleen|fr=Réessaie|gr=Δοκίμασε ξανά|" +
            "he=נסה שוב|hi=फिर से कोशिश करो|hu=Próbáld újra|id=Coba lagi|it=Riprova|ja=もういちど|ko=다시 해 보자|" +
            "ms=Cuba lagi|nb=Prøv igjen|po=Spróbuj jeszcze raz|pt=Tente de novo|ro=Mai încearcă|" +
            "ru=Попробуй ещё раз|es=Inténtalo otra vez|sv=Försök igen|th=ลองอีกครั้ง|tr=Tekrar dene|" +
            "uk=Спробуй ще раз|vi=Thử lại"
    )
    private val praiseWords = byLanguage(
        "en=Good job!|de=Super gemacht!|ar=أحسنت!|bn=শাবাশ!|cns=做得好！|cnt=做得好！|cs=Výborně!|" +
            "da=Godt klaret!|nl=Goed gedaan!|fi=Hienoa!|fr=Bravo !|gr=Μπράβο!|he=כל הכבוד!|hi=शाबाश!|" +
            "hu=Ügyes vagy!|id=Hebat!|it=Bravo!|ja=よくできました！|ko=잘했어요!|ms=Syabas!|nb=Bra jobbet!|" +
            "po=Brawo!|pt=Muito bem!|ro=Bravo!|ru=Молодец!|es=¡Buen trabajo!|sv=Bra jobbat!|th=เก่งมาก!|" +
            "tr=Aferin!|uk=Молодець!|vi=Giỏi lắm!"
    )
    private val congratulationsTexts = byLanguage(
        "en=Congratulations!|de=Herzlichen Glückwunsch!|ar=تهانينا!|bn=অভিনন্দন!|cns=恭喜！|cnt=恭喜！|" +
            "cs=Gratulujeme!|da=Tillykke!|nl=Gefeliciteerd!|fi=Onnittelut!|fr=Félicitations !|" +
            "gr=Συγχαρητήρια!|he=מזל טוב!|hi=बधाई हो!|hu=Gratulálunk!|id=Selamat!|it=Congratulazioni!|" +
            "ja=おめでとう！|ko=축하해요!|ms=Tahniah!|nb=Gratulerer!|po=Gratulacje!|pt=Parabéns!|ro=Felicitări!|" +
            "ru=Поздравляем!|es=¡Felicidades!|sv=Grattis!|th=ยินดีด้วย!|tr=Tebrikler!|uk=Вітаємо!|vi=Chúc mừng!"
    )
    private val giftOpenHints = byLanguage(
        "en=Open a gift to get a sticker|de=Öffne ein Geschenk und hol dir einen Sticker|" +
            "ar=افتح هدية لتحصل على ملصق|bn=স্টিকার পেতে একটি উপহার খোলো|cns=打开礼物，得到贴纸|" +
            "cnt=打開禮物，得到貼紙|cs=Otevři dárek a získej samolepku|da=Åbn en gave og få et klistermærke|" +
            "nl=Open een cadeau en krijg een sticker|fi=Avaa lahja ja saat tarran|" +
            "fr=Ouvre un cadeau pour gagner un autocollant|gr=Άνοιξε ένα δώρο για ένα αυτοκόλλητο|" +
            "he=פתח מתנה וקבל מדבקה|hi=स्टिकर पाने के लिए उपहार खोलो|hu=Nyiss ki egy ajándékot egy matricáért|" +
            "id=Buka hadiah untuk dapat stiker|it=Apri un regalo per avere un adesivo|" +
            "ja=プレゼントをあけてシールをもらおう|ko=선물을 열고 스티커를 받아요|ms=Buka hadiah untuk dapatkan pelekat|" +
            "nb=Åpne en gave og få et klistremerke|po=Otwórz prezent i zdobądź naklejkę|" +
            "pt=Abra um presente e ganhe um adesivo|ro=Deschide un cadou și primești un abțibild|" +
            "ru=Открой подарок и получи наклейку|es=Abre un regalo para conseguir una pegatina|" +
            "sv=Öppna en present och få ett klistermärke|th=เปิดของขวัญเพื่อรับสติกเกอร์|" +
            "tr=Çıkartma için bir hediye aç|uk=Відкрий подарунок і отримай наліпку|vi=Mở quà để nhận nhãn dán"
    )

    /**
     * An unknown code falls back to English; every table holds "en", so getValue does not throw.
     */
    fun getContinueText(lang: String): String = continueTexts[lang] ?: continueTexts.getValue("en")

    fun getTryAgainText(lang: String): String = tryAgainTexts[lang] ?: tryAgainTexts.getValue("en")

    fun getPraiseWord(lang: String): String = praiseWords[lang] ?: praiseWords.getValue("en")

    fun getCongratulationsText(lang: String): String = congratulationsTexts[lang] ?: congratulationsTexts.getValue("en")

    fun getGiftOpenHint(lang: String): String = giftOpenHints[lang] ?: giftOpenHints.getValue("en")

    /** The topic's name in the language with this code (the app's 31 codes), or "". */
    fun getLocalizedTopicName(topic: Topic, lang: String): String = when (lang) {
        "en" -> topic.englishName
        "de" -> topic.germanName
        "fr" -> topic.frenchAltName
        "es" -> topic.spanishName
        "ar" -> topic.arabicName
        "id" -> topic.indonesianName
        "ru" -> topic.russianName
        "vi" -> topic.vietnameseName
        "pt" -> topic.portugueseName
        "ja" -> topic.japaneseName
        "ko" -> topic.koreanName
        "it" -> topic.italianName
        "tr" -> topic.turkishName
        "ms" -> topic.malayName
        "th" -> topic.thaiName
        "po" -> topic.polishName
        "nl" -> topic.dutchName
        "sv" -> topic.swedishName
        "ro" -> topic.romanianName
        "hi" -> topic.hindiName
        "cs" -> topic.czechName
        "cns" -> topic.chineseSimplifiedName
        "cnt" -> topic.chineseTraditionalName
        "he" -> topic.hebrewName
        "gr" -> topic.greekName
        "nb" -> topic.norwegianName
        "da" -> topic.danishName
        "fi" -> topic.finnishName
        "bn" -> topic.bengaliName
        "uk" -> topic.ukrainianName
        "hu" -> topic.hungarianName
        else -> ""
    }

    /**
     * Localization file (assets/localization/<name>.txt), one key a line:
     *   key|en=Search topics|de=Themen suchen|fr=...
     * Gives one value per key, in key order: the lang text, else the en text, else the default at
     * the key's place, else "".
     */
    fun lookupValues(
        ctx: Context, assetPath: String, lang: String, keys: List<String>, defaults: List<String> = emptyList()
    ): ArrayList<String> {
        // A key repeated in the file keeps its last line; keys, codes and texts are trimmed.
        val table = assetLines(ctx, assetPath).associate { line ->
            line.substringBefore("|").trim() to pairs(line.split("|").drop(1))
        }
        // Example: keys ["update", "later"], lang "fr", and a file holding only "update|en=Update"
        // give ["Update", defaults[1] or ""].
        return keys.mapIndexedTo(ArrayList()) { i, key ->
            table[key]?.get(lang) ?: table[key]?.get("en") ?: defaults.getOrNull(i) ?: ""
        }
    }

    // ─── Data files ──────────────────────────────────────────────

    /** The asset's lines, trimmed, less blank and "//" lines; none if the file is missing. */
    private fun assetLines(ctx: Context, path: String): List<String> = try {
        // Read as UTF-8 whatever the platform charset; a missing or unreadable file gives no lines
        // rather than an error.
        ctx.assets.open(path).bufferedReader(Charsets.UTF_8).use { r ->
            r.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("//") }
        }
    } catch (_: Exception) {
        emptyList()
    }

    /** "code=text" fields as a map. */
    private fun pairs(fields: List<String>) =
        fields.filter { "=" in it }.associate { it.substringBefore("=").trim() to it.substringAfter("=").trim() }

    /** The WordEntry slot that each language code fills (en goes to phonetic, in the constructor). */
    private val slots: Map<String, (WordEntry, String) -> Unit> = mapOf(
        "de" to WordEntry::setLevel, "fr" to WordEntry::setSpelling, "es" to WordEntry::setSynonym,
        "ar" to WordEntry::setTopicKey, "hi" to WordEntry::setImageHint, "he" to WordEntry::setRelatedTerm,
        "hu" to WordEntry::setAlias, "ru" to WordEntry::setCategory, "fi" to WordEntry::setSubtitle,
        "nl" to WordEntry::setContext, "uk" to WordEntry::setSynopsis, "sv" to WordEntry::setSentence,
        "gr" to WordEntry::setSubtitleTwo, "po" to WordEntry::setSource, "nb" to WordEntry::setPhraseThree,
        "it" to WordEntry::setExtra, "pt" to WordEntry::setTranslation, "bn" to WordEntry::setRelatedTerm2,
        "cnt" to WordEntry::setPhraseTwo, "cns" to WordEntry::setPhraseOne, "ja" to WordEntry::setUsage,
        "id" to WordEntry::setNote, "ro" to WordEntry::setSentenceTranslation, "vi" to WordEntry::setDefinition,
        "tr" to WordEntry::setHint, "cs" to WordEntry::setTopicName, "ms" to WordEntry::setWordClass,
        "ko" to WordEntry::setTag, "da" to WordEntry::setTopicLabel, "th" to WordEntry::setGameName,
        "plural" to WordEntry::setExample
    )

    /**
     * Word list (vocab/<topic>.txt, course/<courseId>.txt, and any list given by path), one word a
     * line:
     *   word|imageName|audioName|en=dog|de=der Hund|plural=dogs|fr=le chien|es=el perro|...
     * word is the key (lower-case English, unique); imageName is images/vocab/<imageName>.png and
     * audioName audio/<audioName>.mp3. Each code=text pair fills the slot of that language code
     * (slots); plural= fills example. meaning is set to the given topic.
     */
    internal fun parseWords(ctx: Context, lines: List<String>, topic: String): ArrayList<WordEntry> {
        val words = ArrayList<WordEntry>()
        for (line in lines) {
            val fields = line.split("|").map { it.trim() }
            // A line needs word, imageName and audioName; shorter lines are skipped without error.
            if (fields.size < 3) continue
            // Fields without "=" are dropped; a code given twice keeps its last text.
            val texts = pairs(fields.drop(3))
            // The en text goes to the constructor; a word without one gets "".
            val word = WordEntry(ctx, fields[0], texts["en"] ?: "", fields[1], fields[2])
            // Codes with no slot, en among them, are ignored.
            for ((code, text) in texts) slots[code]?.invoke(word, text)
            word.meaning = topic
            words.add(word)
        }
        return words
    }

    /** The word list at this asset path, each word's meaning set to topic. */
    fun loadAssetItems(ctx: Context, assetFile: String, topic: String): ArrayList<WordEntry> =
        parseWords(ctx, assetLines(ctx, assetFile), topic)

    /**
     * Locale.ROOT, so "Animals" maps to vocab/animals.txt in any device language.
     */
    fun topicFileName(topic: String): String = "vocab/${topic.lowercase(Locale.ROOT)}.txt"

    /** The words of a Topic constant (in any case), or of every topic for "-". */
    fun getTopicWords(ctx: Context, topic: String): ArrayList<WordEntry> {
        // "-", spaces allowed, gives every topic's words one after another in Topic order.
        if (topic.trim() == "-") {
            return Topic.values().flatMapTo(ArrayList()) { getTopicWords(ctx, it.name) }
        }
        // meaning takes the constant's own spelling; a name matching no constant is kept as given
        // and its file still loads.
        val name = Topic.values().firstOrNull { it.name.equals(topic, true) }?.name ?: topic
        return loadAssetItems(ctx, topicFileName(topic), name)
    }

    /** The words of one vocabulary-course lesson, course/<courseId>.txt. */
    fun loadVocabulary(ctx: Context, courseId: Int): ArrayList<WordEntry> = loadAssetItems(ctx, "course/$courseId.txt", "")

    @JvmStatic
    fun countTopicEntries(ctx: Context, topic: String): Int = getTopicWords(ctx, topic).size

    /** The words that the word game (WordGameNewForm) plays: every word of the file. */
    fun countShortEntries(ctx: Context, fileName: String): Int = loadAssetItems(ctx, fileName, "").size

    /** Passed words (trimmed, lower-cased) go last; the others keep their order. */
    fun sortPassedLast(passed: List<String>, words: List<WordEntry>): ArrayList<WordEntry> {
        // passed must already be trimmed and lower-cased, since only the words are. Each group
        // keeps its order: words a, b, c with b passed give a, c, b.
        val (done, open) = words.partition { it.word.trim().lowercase() in passed }
        return ArrayList(open + done)
    }

    /** A word of another category-0 topic whose German text differs from the given words'. */
    fun pickRandomWord(ctx: Context, topic: String, exclude: ArrayList<WordEntry>): WordEntry {
        // The German texts to avoid, so a word equal in German to a given one never comes back.
        val levels = exclude.map { it.level }
        // The sequence loads topics only until one yields a word; first() throws when no other
        // topic has one left.
        return Topic.values().filter { it.categoryId == 0 && !it.name.equals(topic, true) }.shuffled().asSequence()
            .mapNotNull { other -> getTopicWords(ctx, other.name).filter { it.level !in levels }.randomOrNull() }
            .first()
    }

    /** The category-0 topics, sorted by English name. */
    fun getSortedTopics(): ArrayList<TopicView> =
        ArrayList(Topic.values().filter { it.categoryId == 0 }.map { TopicView(it) }.sortedWith(WordComparator()))

    @JvmStatic
    fun getCategoryTopicCount(categoryId: Int): Int = Topic.values().count { it.categoryId == categoryId }

    /**
     * How many of getGameProgress's 12 games the topic menu opens for the topic (TopicActionsForm
     * locks the others), so that a topic played through in every game fills its bar.
     */
    @JvmStatic
    fun getTopicGameCount(topicLower: String): Int = when (topicLower) {
        "alphabet" -> 5
        "daysofweek", "easter", "dailyroutines" -> 11
        else -> 12
    }

    /** The topic's large picture under images/large_images/, named by its key; "" when it has none. */
    fun getTopicImageFile(topic: String): String = getTopicKey(topic).let { if (it.isEmpty()) "" else "$it.png" }

    /** The name of the topic's own sound (audio/<key>.mp3), as the topic grid plays it. */
    fun getTopicKey(topic: String): String = Topic.valueOf(topic).key

    /**
     * Position i holds lesson i + 1; getExpressionTitle gives "" for 0 or anything above 19.
     */
    private val expressionTitles = listOf(
        "What's your name?", "Greetings", "Goodbye", "Describing People", "Ask about things", "Possessives",
        "Colors", "My Favourite Things", "Talking About Jobs", "Yes/No Questions", "How Old Are You?",
        "How Many?", "How Much?", "Can you do it?", "Asking people to do things", "Make requests",
        "Asking and telling the time", "How is the weather?", "There is. There are"
    )

    /** The title of expression lesson 1..19, as ExpressionMapForm lists them. */
    fun getExpressionTitle(moduleId: Int): String = expressionTitles.getOrElse(moduleId - 1) { "" }

    /**
     * Course map, data/vocab_course.txt, one row of two lessons a line:
     *   leftId|rightId|leftText|rightText|leftImage|rightImage|stars|l_de=die Farben (1)|r_de=...|l_fr=...
     * Texts are English, images are vocabulary pictures, stars (0..4) colour the row, and l_<code>
     * / r_<code> give each side in another language (l_de and r_de are needed).
     */
    fun loadCourseEntries(ctx: Context): ArrayList<VocabMapForm.VocabItem> =
        assetLines(ctx, "data/vocab_course.txt").mapTo(ArrayList()) { line ->
            val f = line.split("|").map { it.trim() }
            // Fields 0..6 are required and ids and stars must be numbers: a short or bad line
            // throws and the whole map fails to load. The remaining fields become the l_/r_
            // language map.
            VocabMapForm.VocabItem(
                f[0].toInt(), f[1].toInt(), f[2], f[3], f[4], f[5], f[6].toInt(), HashMap(pairs(f.drop(7)))
            )
        }

    /**
     * Expression lesson, expressions/<courseId>.txt, one expression a line:
     *   expression|subExpression|imageName|audioName
     * "^" breaks a line and "@" marks a word; images/expressions/<imageName>.png and
     * expression_sounds/<audioName>.mp3.
     */
    fun loadExpressions(ctx: Context, courseId: Int): ArrayList<ExpressionEntry> =
        assetLines(ctx, "expressions/$courseId.txt").mapIndexedTo(ArrayList()) { i, line ->
            val f = line.split("|").map { it.trim() }
            // i counts only kept lines, from 0, so comment lines do not shift it; fewer than four
            // fields throws.
            ExpressionEntry(f[0], f[1], f[2], i, f[3])
        }

    /** The word tiles of an expression: its words without the "^" and "@" marks. */
    fun splitWords(expression: String): Array<String> =
        expression.replace("^", " ").replace("@", "").trim().split(Regex("\\s+")).toTypedArray()

    /**
     * Compound words, data/compound_words.txt, one a line:
     *   Haustür|haustuer|haustuer|Haus|house|Tür|door|Baum|tree|Ball|ball
     * the word, its picture (images/vocab) and sound (audio), then word|picture pairs: the two
     * parts in order, then at least two wrong parts.
     */
    fun loadQuizItems(ctx: Context): ArrayList<QuizItem> = assetLines(ctx, "data/compound_words.txt").mapTo(ArrayList()) { line ->
        val f = line.split("|").map { it.trim() }
        // For the example line (11 fields) pairs start at 3, 5, 7 and 9: Haus/house, Tür/door,
        // Baum/tree, Ball/ball. A lone trailing field is dropped.
        val parts = (3 until f.size - 1 step 2).mapTo(ArrayList()) { QuizPart(f[it], f[it + 1], "") }
        QuizItem(f[0], f[1], f[2], parts)
    }

    /**
     * Fill-in-the-blank country quiz, data/country_quiz.txt, one question a line:
     *   Berlin ist die Hauptstadt von ...|Deutschland|Frankreich|Spanien|Italien|Deutschland
     * the question with "..." for the blank, four answers, then the right one.
     */
    fun loadFillBlankQuiz(ctx: Context): ArrayList<QuizQuestion> = assetLines(ctx, "data/country_quiz.txt").mapTo(ArrayList()) { line ->
        val f = line.split("|").map { it.trim() }
        // The answers are every field between the question and the last one, which repeats the
        // right answer; a line holding only a question throws.
        QuizQuestion(f[0], ArrayList(f.subList(1, f.size - 1)), f.last())
    }

    /** The whole text of an asset (a sticker's text, data/stickers/sticker_NN.txt), or "". */
    fun readAssetText(ctx: Context, assetPath: String): String = try {
        // The text is trimmed; any failure gives "".
        ctx.assets.open(assetPath).bufferedReader(Charsets.UTF_8).use { it.readText().trim() }
    } catch (_: Exception) {
        ""
    }

    /** The lines of filesDir/<fileName> (instance.txt holds key=value lines), or null. */
    fun readLocalFile(ctx: Context, fileName: String): ArrayList<String>? = try {
        // Read as UTF-8; null, not an empty list, tells a missing file from an empty one.
        ArrayList(File(ctx.filesDir, fileName).readLines())
    } catch (_: Exception) {
        null
    }

    // ─── Stickers and avatars ────────────────────────────────────

    fun padNumber(n: Int): String = String.format(Locale.ROOT, "%02d", n)

    /** Sticker i (1..45) of the character set: images/stickers/character_NN.png (and _w). */
    fun getCharacterImageName(i: Int): String = "character_" + padNumber(i)

    /** Sticker i (1..18) of the third set: images/stickers/s3_NN.png (and _w). */
    fun getStickerImageName(i: Int): String = "s3_" + padNumber(i)

    /**
     * The first entry, Bear, stands in for any unknown stored name; the list order is the picker's
     * order.
     */
    private val avatars = listOf("Bear", "Cat", "Dog", "Fox", "Frog", "Lion", "Monkey", "Owl", "Panda", "Penguin", "Rabbit", "Tiger")

    /** The avatars to pick from: the stored name and its picture, images/avatars/avatar_<name>.png. */
    fun getAvatarList(): ArrayList<NamedImage> = avatars.mapTo(ArrayList()) { NamedImage(it, getAvatarName(it)) }

    /** The picture of a stored avatar name; an unknown name gets the first avatar's. */
    fun getAvatarName(avatar: String): String =
        "avatar_" + (avatars.firstOrNull { it.equals(avatar, true) } ?: avatars[0]).lowercase(Locale.ROOT)

    /**
     * Example: a stored "CAT" gives avatar_cat, an unknown name avatar_bear.
     */
    fun getUserAvatarName(ctx: Context): String = getAvatarName(UserPrefs.getUserAvatar(ctx))

    // ─── Units, text, numbers ────────────────────────────────────

    fun intToDpPx(ctx: Context, dp: Int): Int = Math.round(dp * ctx.resources.displayMetrics.density)

    /**
     * Scaled sp, so the result follows the user's font size setting.
     */
    fun spToPx(sp: Float, ctx: Context): Int =
        Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, ctx.resources.displayMetrics))

    /**
     * Fills [x, y] with the view's top left corner on screen.
     */
    fun getScreenLocation(v: View): IntArray = IntArray(2).also { v.getLocationOnScreen(it) }

    /** Each letter upper-cased on its own, so a word keeps its length ("ß" stays one letter). */
    fun uppercaseChars(s: String): String = String(s.map { it.uppercaseChar() }.toCharArray())

    /**
     * One char can upper-case to two, so "ßen" becomes "SSen".
     */
    fun capitalizeSentence(s: String): String = s.replaceFirstChar { it.uppercase() }

    /**
     * Legacy mode separates block elements, such as paragraphs, with two newlines.
     */
    fun parseHtmlText(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)

    /** A random number from min to max, both included. */
    fun randomInt(min: Int, max: Int): Int = Random.nextInt(min, max + 1)

    /** count different random numbers from min to max. */
    fun shuffledRange(min: Int, max: Int, count: Int): IntArray = (min..max).shuffled().take(count).toIntArray()

    /**
     * With no permissions given this is true.
     */
    fun hasPermissions(ctx: Context, vararg perms: String): Boolean =
        perms.all { ContextCompat.checkSelfPermission(ctx, it) == PackageManager.PERMISSION_GRANTED }

    /** Keeps whether the "new" mark shows for this app version. */
    fun setNewSignFlag(ctx: Context, version: String, show: Boolean) {
        // The version is part of the key, so each version keeps its own flag; apply writes in the
        // background.
        ctx.getSharedPreferences("user_instance_data", Context.MODE_PRIVATE).edit()
            .putBoolean("user_instance_data_new_sign_$version", show).apply()
    }

    /** An anchored banner as wide as the screen. */
    fun getAdSize(activity: Activity): AdSize {
        val metrics = activity.resources.displayMetrics
        // Width in dp: 1080 px at density 2.625 is 411 dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (metrics.widthPixels / metrics.density).toInt())
    }
}
