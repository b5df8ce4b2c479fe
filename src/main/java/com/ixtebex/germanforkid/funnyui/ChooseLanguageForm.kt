/*
 * An Android activity that lists languages as buttons, highlights the chosen one and hands its id
 * on to the intro or skips ahead. The chosen id lives in selectedLangId, which starts at "en". A
 * row click updates it and refreshes the adapter, and getView then repaints each visible row from
 * it. Continue passes the id to IntroAvatarForm as the "langid_intro" extra. Skip records
 * "show_intro" in the "MyApp" preferences and opens StartScreenForm in a fresh task. onCreate
 * reads that same flag and jumps straight to the Skip path once it is set.
 */
package com.ixtebex.germanforkid.funnyui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.language.LanguageObj
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.id as Ids
import com.ixtebex.germanforkid.R.layout as LayoutIds

class ChooseLanguageForm :
    AppCompatActivity(), View.OnClickListener
{

    private lateinit var languages: ArrayList<LanguageObj>
    private lateinit var continueButton: Button
    private lateinit var skipButton: Button
    private lateinit var listView: ListView
    // Matched against LanguageObj.langId both when a row is highlighted and when the list is
    // scrolled to the selection.
    private var selectedLangId: String = "en"
    private lateinit var adapter: LanguageAdapter

    // Does a linear search for the entry whose langId equals selectedLangId and scrolls the list
    // to its position. For example, "de" sits at index 10, which gives setSelection(10). "en"
    // returns at once without scrolling, and any exception is swallowed.
    private fun scrollToSelectedLanguage() {
        try {
            if (selectedLangId == "en") return

            for (i in languages.indices) {
                if (languages[i].langId.equals(selectedLangId)) {
                    listView.setSelection(i)
                    return
                }
            }

        } catch (e: Exception) {
        }
    }

    // Stored in each row view's tag so that recycled rows reuse their button instead of looking it
    // up again.
    private class ButtonHolder {
        var button: Button? = null
    }

    private inner class LanguageAdapter(
        context: Context?,
        textViewResourceId: Int,
        private val items: ArrayList<LanguageObj>?
    ) : ArrayAdapter<LanguageObj>(context!!, textViewResourceId, items!!) {
        /**
         * New rows are inflated and given the shared click listener once. Every call, new or
         * recycled, then rebinds the button's tag, font, text and background to the item at
         * position.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var holder: ButtonHolder
            val v: View

            if (convertView == null) {
                val inflater =
                    getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

                v = inflater.inflate(
                    LayoutIds.languageRow,
                    null
                )

                holder = ButtonHolder()
                holder.button = v.findViewById(Ids.btnLanguage)
                holder.button?.setOnClickListener(rowClickListener)
                v.tag = holder

            } else {
                v = convertView
                holder = v.tag as ButtonHolder
            }

            // items is the same list handed to the ArrayAdapter constructor, so positions line up
            // with the adapter's count.
            val item = items!![position]

            // onRowClicked reads this tag to learn which language was tapped.
            holder.button?.tag = item
            holder.button?.typeface = FontLoader.loadTypeface(
                "fonts/Dosis-Regular.ttf",
                getContext()
            )
            holder.button?.setText(item.langName)
            // The default background is reset first because a recycled row may still carry the
            // selected background from another item.
            holder.button?.setBackgroundResource(
                DrawableIds.languageButton
            )

            // highlight selected
            if (item.langId.equals(selectedLangId)) {
                holder.button?.setBackgroundResource(
                    DrawableIds.languageButtonSelected
                )
            }

            return v
        }
    }

    // A property initializer runs during construction, before onCreate, so this listener already
    // exists when getView attaches it.
    private val rowClickListener = View.OnClickListener { view ->
        onRowClicked(view)
    }

    private fun onRowClicked(view: View) {
        // The tag is the LanguageObj that getView last bound to this button.
        val id = (view.tag as LanguageObj).langId
        selectedLangId = id
        // refresh the list so highlight updates
        adapter!!.notifyDataSetChanged()
    }

    private fun setupAdapter() {
        try {
            // getView inflates languageRow itself, so this id is only the base ArrayAdapter's
            // constructor argument.
            val layoutResId = LayoutIds.languageRow
            adapter = LanguageAdapter(this, layoutResId, languages)

            listView!!.setAdapter(adapter)
        } catch (e: Exception) {
        }
    }

    private fun loadLanguages() {
        // Entries are kept in English alphabetical order, and each one's index is the row position
        // that scrollToSelectedLanguage selects.
        languages = ArrayList<LanguageObj>()
        languages.add(LanguageObj("ar", "Arabic (العربية)"))
        languages.add(LanguageObj("bn", "Bengali (বাংলা)"))
        languages.add(LanguageObj("cns", "Chinese - Simplified (简体中文)"))
        languages.add(LanguageObj("cnt", "Chinese - Traditional (繁体中文)"))
        languages.add(LanguageObj("cs", "Czech (Čeština)"))
        languages.add(LanguageObj("da", "Danish (Dansk)"))
        languages.add(LanguageObj("nl", "Dutch (Nederlands)"))
        languages.add(LanguageObj("en", "English"))
        languages.add(LanguageObj("fi", "Finnish (Suomi)"))
        languages.add(LanguageObj("fr", "French (Français)"))
        languages.add(LanguageObj("de", "German (Deutsch)"))
        languages.add(LanguageObj("gr", "Greek (Ελληνικά)"))
        languages.add(LanguageObj("he", "Hebrew (\u05e2\u05b4\u05d1\u05e8\u05b4\u05d9\u05ea)"))
        languages.add(LanguageObj("hi", "Hindi (हिन्दी)"))
        languages.add(LanguageObj("hu", "Hungarian (Magyar)"))
        languages.add(LanguageObj("id", "Indonesian (Bahasa Indonesia)"))
        languages.add(LanguageObj("it", "Italian (Italiano)"))
        languages.add(LanguageObj("ja", "Japanese (日本語)"))
        languages.add(LanguageObj("ko", "Korean (한국어)"))
        languages.add(LanguageObj("ms", "Malay (Bahasa Melayu)"))
        languages.add(LanguageObj("nb", "Norwegian (Norsk)"))
        languages.add(LanguageObj("po", "Polish (Polski)"))
        languages.add(LanguageObj("pt", "Portuguese (Português)"))
        languages.add(LanguageObj("ro", "Romanian (Română)"))
        languages.add(LanguageObj("ru", "Russian (Русский)"))
        languages.add(LanguageObj("es", "Spanish (Español)"))

        languages.add(LanguageObj("sv", "Swedish (Svenska)"))
        languages.add(LanguageObj("th", "Thai (ไทย)"))
        languages.add(LanguageObj("tr", "Turkish (Türk)"))
        languages.add(LanguageObj("uk", "Ukrainian (українська мова)"))

        languages.add(LanguageObj("vi", "Vietnamese (Tiếng Việt)"))
    }

    fun markIntroShown() {
        val sp = getSharedPreferences("MyApp", MODE_PRIVATE)
        // apply() writes asynchronously, and onCreate checks this flag on later launches.
        sp.edit().putBoolean("show_intro", true).apply()
    }

    override fun onClick(v: View?) {
        val id = v?.getId()
        // Continue leaves this activity on the back stack and does not mark the intro as shown.
        if (id == Ids.btnContinue) {
            val intent = Intent(this, IntroAvatarForm::class.java)
            intent.putExtra("langid_intro", selectedLangId)
            startActivity(intent)
        } else if (id == Ids.btnSkip) {
            markIntroShown()

            val intent = Intent(this, StartScreenForm::class.java)
            // Clearing the task means that Back from the start screen cannot return to this form.
            intent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TASK
                        or Intent.FLAG_ACTIVITY_NEW_TASK
            )
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.chooseLanguageForm)

        val sdk = Build.VERSION.SDK_INT

        // The status bar is colored on every version the code runs on, while the navigation bar is
        // colored only from O upward.
        getWindow().setStatusBarColor(
            Color.parseColor("#2F4B6E")
        )

        try {
            // Both branches apply the same color, and below O nothing is changed.
            if (sdk >= Build.VERSION_CODES.R) {
                getWindow().setNavigationBarColor(
                    Color.parseColor("#2F4B6E")
                )
            } else if (sdk >= Build.VERSION_CODES.O) {
                getWindow().setNavigationBarColor(
                    Color.parseColor("#2F4B6E")
                )
            }
        } catch (ignored: Exception) {

        }
        val textView = findViewById<TextView?>(Ids.txtTitle)
        textView!!.typeface = FontLoader.loadTypeface(
            "fonts/Dosis-Bold.ttf", this
        )

        // The buttons are looked up before the early return because onClick needs a view whose id
        // is btnSkip to take the Skip path.
        continueButton = findViewById<Button>(Ids.btnContinue)
        skipButton = findViewById<Button>(Ids.btnSkip)
        // Once the intro is done ("show_intro" true), the launcher goes home as Skip does.
        if (getSharedPreferences("MyApp", MODE_PRIVATE).getBoolean("show_intro", false)) return onClick(skipButton)

        // When that early return happens, these listeners, the list and the adapter are never set
        // up.
        continueButton!!.setOnClickListener(this)
        skipButton!!.setOnClickListener(this)

        continueButton!!.typeface = FontLoader.loadTypeface(
            "fonts/Dosis-Bold.ttf", this
        )
        skipButton!!.typeface = FontLoader.loadTypeface(
            "fonts/Dosis-Bold.ttf", this
        )

        // The list view must be assigned before setupAdapter attaches the adapter to it.
        listView = findViewById<ListView>(Ids.lstList)

        // ✅ Load Languages BEFORE setupAdapter()
        loadLanguages()

        // ✅ Setup Adapter AFTER load
        setupAdapter()

        // Then scroll to the selected language
        scrollToSelectedLanguage()
    }
}
