/*
 * Shows a dialog listing a fixed set of languages, highlights the one saved in UserPrefs, and
 * saves whichever entry the user taps before closing. onCreate reads the saved code into
 * `language`, builds the list, attaches LanguageAdapter and then scrolls to the saved entry. Each
 * row is a button whose tag holds its LanguageObj, and one shared listener reads that tag to store
 * the choice. Both the highlighting and the scrolling compare against `language`, so it must be
 * read before the adapter is attached.
 */
package app.language

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import app.vocab.FontLoader
import app.vocab.R
import app.vocab.UserPrefs

class LanguageDialog(ctx: Context) : Dialog(ctx), View.OnClickListener {
    private val context: Context
    private lateinit var listView: ListView
    private lateinit var adapter: LanguageAdapter
    private lateinit var data: ArrayList<LanguageObj>
    /**
     * Empty until onCreate reads it from UserPrefs, so no row matches before then.
     */
    private var language: String = ""
    /**
     * One listener is shared by every row button, because the chosen entry comes from the button's
     * tag rather than from the row position.
     */
    private val clickListener = View.OnClickListener { v -> onItemClicked(this@LanguageDialog, v) }

    init {
        this.context = ctx
    }

    /**
     * Scrolls the saved language's row to the top of the list and leaves "en" at the default
     * scroll position. Any exception, such as touching data or listView before they are
     * initialized, is swallowed so the dialog still opens.
     */
    private fun selectCurrentLanguage() {
        try {
            if ("en" == language)
                return

            // This is a linear search where the first match wins. For example, a saved "fr" is
            // found at index 9, so the list calls setSelection(9).
            for (i in 0 until data.size) {
                if (data!![i].langId == language) {
                    listView!!.setSelection(i)
                    return
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The view's tag must be the LanguageObj that getView stored on the button. The dialog is
     * dismissed right after saving, so its list is never redrawn with the new choice.
     */
    private fun onItemClicked(dlg: LanguageDialog, v: View) {
        val obj = (v.tag as LanguageObj)
        UserPrefs.setLanguage(dlg.context, obj.langId)
        dlg.dismiss()
    }

    /**
     * If creating or attaching the adapter throws, the exception is swallowed and the list is left
     * without an adapter.
     */
    private fun setupAdapter() {
        try {
            val layout = R.layout.languageItem
            adapter = LanguageAdapter(context, layout, data)

            listView!!.setAdapter(adapter)
        } catch (exc: Exception) {
        } finally {
        }
    }

    /**
     * Builds a new list on each call. The order here is the display order and sets the indexes
     * that selectCurrentLanguage scrolls to. The first value of each entry is the code passed to
     * UserPrefs.setLanguage.
     */
    private fun loadLanguages() {
        data = ArrayList()
        data!!.add(LanguageObj("ar", "Arabic (العربية)"))
        data!!.add(LanguageObj("bn", "Bengali (বাংলা)"))
        data!!.add(LanguageObj("cns", "Chinese - Simplified (简体中文)"))
        data!!.add(LanguageObj("cnt", "Chinese - Traditional (繁体中文)"))
        data!!.add(LanguageObj("cs", "Czech (Čeština)"))
        data!!.add(LanguageObj("da", "Danish (Dansk)"))
        data!!.add(LanguageObj("nl", "Dutch (Nederlands)"))
        data!!.add(LanguageObj("en", "English"))
        data!!.add(LanguageObj("fi", "Finnish (Suomi)"))
        data!!.add(LanguageObj("fr", "French (Français)"))
        data!!.add(LanguageObj("de", "German (Deutsch)"))
        data!!.add(LanguageObj("gr", "Greek (Ελληνικά)"))
        data!!.add(LanguageObj("he", "Hebrew (עִברִית)"))
        data!!.add(LanguageObj("hi", "Hindi (हिन्दी)"))
        data!!.add(LanguageObj("hu", "Hungarian (Magyar)"))
        data!!.add(LanguageObj("id", "Indonesian (Bahasa Indonesia)"))
        data!!.add(LanguageObj("it", "Italian (Italiano)"))
        data!!.add(LanguageObj("ja", "Japanese (日本語)"))
        data!!.add(LanguageObj("ko", "Korean (한국어)"))
        data!!.add(LanguageObj("ms", "Malay (Bahasa Melayu)"))
        data!!.add(LanguageObj("nb", "Norwegian (Norsk)"))
        data!!.add(LanguageObj("po", "Polish (Polski)"))
        data!!.add(LanguageObj("pt", "Portuguese (Português)"))
        data!!.add(LanguageObj("ro", "Romanian (Română)"))
        data!!.add(LanguageObj("ru", "Russian (Русский)"))
        data!!.add(LanguageObj("es", "Spanish (Español)"))
        data!!.add(LanguageObj("sv", "Swedish (Svenska)"))
        data!!.add(LanguageObj("th", "Thai (ไทย)"))
        data!!.add(LanguageObj("tr", "Turkish (Türk)"))
        data!!.add(LanguageObj("uk", "Ukrainian (українська мова)"))
        data!!.add(LanguageObj("vi", "Vietnamese (Tiếng Việt)"))
    }

    /**
     * Only the close button registers this listener, so any other id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.closeButton -> dismiss()
        }
    }

    /**
     * The order matters: the layout must be set before findViewById, `language` must be read
     * before the adapter draws rows, and selection must come after the adapter holds data.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.languageDialog)

        // A transparent window background means only the layout's own drawing is visible.
        getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        language = UserPrefs.getLanguage(context)

        listView = findViewById<ListView>(R.id.languageList)

        val button = findViewById<ImageButton>(R.id.closeButton)
        button.setOnClickListener(this)


        loadLanguages()
        setupAdapter()

        selectCurrentLanguage()
    }

    /**
     * Caches the row button so recycled rows skip findViewById.
     */
    private class ViewHolder {
        var button: Button? = null
    }

    /**
     * Declared inner so it can read `language` and `clickListener`. A null items list throws when
     * the adapter is built, and setupAdapter catches that.
     */
    private inner class LanguageAdapter(context: Context, textViewResourceId: Int, private val items: ArrayList<LanguageObj>?) :
        ArrayAdapter<LanguageObj>(context, textViewResourceId, items!!) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val holder: ViewHolder
            // A row is inflated only when no recycled view is offered. The click listener is
            // attached once here because it does not depend on position.
            if (view == null) {
                val vi = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = vi.inflate(R.layout.languageItem, null)

                holder = ViewHolder()
                holder.button = view?.findViewById(R.id.itemButton)
                holder.button?.setOnClickListener(clickListener)
                view!!.setTag(holder)
            } else
                holder = view.tag as ViewHolder

            val obj = items!![position]

            holder.button?.setTag(obj)
            holder.button?.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Regular.ttf", getContext()))
            holder.button?.setText(obj.langName)

            // The background is reset first because a recycled view may still carry the selected
            // background from another row. Example: if the saved code is "de", only the German row
            // gets itemBackgroundSelected.
            holder.button?.setBackgroundResource(R.drawable.itemBackground)
            if (obj.langId == language)
                holder.button?.setBackgroundResource(R.drawable.itemBackgroundSelected)

            return view!!
        }
    }
}
