/*
 * Shows a fixed menu of maths lessons and opens the matching lesson screen when one is tapped.
 * loadLessons fills the list in code, and setupList hands it to LessonAdapter, which draws each
 * row with a title, an upper-cased subtitle and a picture that Glide loads from the app's assets.
 * A row tap stores the lesson in selectedLesson, and openLesson turns its level into an intent for
 * the counting or calculating screen. The header score is read from UserPrefs when the screen is
 * created and again on every resume.
 */
package com.ixtebex.germanforkid.funnyui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdView
import app.vocab.Celebrations
import app.vocab.FontLoader
import common.R
import app.vocab.UserPrefs
import java.util.ArrayList
import java.util.Locale

class MathsForm : AppCompatActivity(), View.OnClickListener {

    /**
     * level is the key that openLesson switches on, and imageName is the asset file name without
     * its folder or .png extension.
     */
    class MathsLesson(val level: Int, val title: String, val subtitle: String, val imageName: String)

    private lateinit var listView: ListView
    private var adapter: LessonAdapter? = null
    private var lessons: ArrayList<MathsLesson>? = null
    private val boldTypeface by lazy { FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this) }
    private var adView: AdView? = null
    /**
     * Set by the row click just before openLesson reads it; stays null until the first tap.
     */
    private var selectedLesson: MathsLesson? = null

    override fun onBackPressed() {
        closeForm()
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.btnGoBack || id == R.id.relGoBack) {
            closeForm()
        }
    }

    private fun closeForm() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maths)

        Celebrations.init(this)

        findViewById<TextView>(R.id.txtTitle).typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        (findViewById<View>(R.id.txtScore) as? TextView)?.setTypeface(boldTypeface)
        findViewById<ImageButton>(R.id.btnGoBack).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relGoBack).setOnClickListener(this)
        listView = findViewById<ListView>(R.id.lstLessons)
        // The clicked item is the MathsLesson itself, because the adapter is backed by the lessons
        // list.
        listView.setOnItemClickListener { parent, view1, position, id ->
            val o = listView.getItemAtPosition(position)
            selectedLesson = o as MathsLesson
            openLesson()
        }
        // loadLessons must run before setupList, which dereferences lessons with !!.
        loadLessons()
        setupList()
        updateScore()
    }

    override fun onResume() {
        super.onResume()
        try {
            // Re-reading the score here refreshes the header each time the screen returns to the
            // foreground, for example after a lesson screen it started is closed.
            updateScore()
            adView?.resume()
        } catch (ignored: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
    }

    private fun loadLessons() {
        lessons = ArrayList()
        // Levels need not be consecutive: 8 is the calculating lesson, and openLesson needs a
        // matching branch for each level added here.
        lessons!!.add(MathsLesson(1, "COUNTING - Level 1", "Kindergarten Math", "maths_count_one"))
        lessons!!.add(MathsLesson(2, "COUNTING - Level 2", "Kindergarten Math", "maths_count_two"))
        lessons!!.add(MathsLesson(3, "COUNTING - Level 3", "Kindergarten Math", "maths_count_three"))
        lessons!!.add(MathsLesson(8, "CALCULATING", "Kindergarten Math", "maths_calculating"))
    }

    private fun setupList() {
        try {
            adapter = LessonAdapter(this, R.layout.maths_item, lessons!!)
            listView.adapter = adapter
        } catch (ignored: Exception) {
        }
    }

    private fun openLesson() {
        if (selectedLesson == null) {
            return
        }
        // Levels 1 to 3 all open MathsCountingForm and pass the same level; level 8 opens
        // MathsCalculatingForm with level 1, so the extra is not always the list's level. Unknown
        // levels do nothing.
        when (selectedLesson!!.level) {
            1 -> {
                val intent = Intent(this, MathsCountingForm::class.java)
                intent.putExtra("level", 1)
                startActivity(intent)
            }
            2 -> {
                val intent1 = Intent(this, MathsCountingForm::class.java)
                intent1.putExtra("level", 2)
                startActivity(intent1)
            }
            3 -> {
                val intent3 = Intent(this, MathsCountingForm::class.java)
                intent3.putExtra("level", 3)
                startActivity(intent3)
            }
            8 -> {
                val intent8 = Intent(this, MathsCalculatingForm::class.java)
                intent8.putExtra("level", 1)
                startActivity(intent8)
            }
            else -> {}
        }
    }

    /**
     * Builds each row from maths_item without a view holder, so child views are looked up again on
     * every bind.
     */
    private inner class LessonAdapter(context: Context, textViewResourceId: Int, private val lessons: ArrayList<MathsLesson>) : ArrayAdapter<MathsLesson>(context, textViewResourceId, lessons) {
        override fun getView(position: Int, v: View?, parent: ViewGroup): View {
            var v = v
            val lesson = lessons[position]
            if (v == null) {
                val vi = this@MathsForm.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                v = vi.inflate(R.layout.maths_item, null)
            }
            // selReview is reset to white on every bind, whether the row is new or recycled; the
            // ?. call skips layouts without that view.
            if (v != null) {
                val selReview = v.findViewById<View>(R.id.selReview)
                selReview?.setBackgroundColor(Color.WHITE)
            }
            val imgLesson = v!!.findViewById<ImageView>(R.id.imgLesson)
            val txtTitle = v.findViewById<TextView>(R.id.txtLessonTitle)
            val txtNotes = v.findViewById<TextView>(R.id.txtNotes)
            txtTitle.text = lesson.title
            txtTitle.typeface = boldTypeface
            // Upper-casing uses the device locale, so the same subtitle can come out differently
            // depending on the language setting.
            txtNotes.text = lesson.subtitle.uppercase(Locale.getDefault())
            txtNotes.typeface = boldTypeface
            Glide.with(this@MathsForm).load(Uri.parse("file:///android_asset/images/vocab/" + lesson.imageName + ".png")).apply(RequestOptions().placeholder(R.drawable.rabbit).error(R.drawable.rabbit).override(100, 100)).into(imgLesson)
            return v
        }
    }

    /**
     * Writes the stored score into the header; onCreate and onResume both call it.
     */
    private fun updateScore() {
        findViewById<TextView>(R.id.txtScore).text = UserPrefs.getScore(this).toString()
    }
}
