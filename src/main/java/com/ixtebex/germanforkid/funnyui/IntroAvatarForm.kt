/*
 * Shows an avatar picker grid as an intro step, then moves on to StartScreenForm. The adapter
 * loads each avatar picture from the app assets with Glide and shows a check mark on the cell
 * whose name matches the avatar saved in the "MyApp" shared preferences. Tapping an avatar image
 * or a grid cell stores that name and refreshes the grid, so the check mark moves. Both buttons
 * set the "show_intro" flag and open the start screen in a new task, passing on the incoming
 * language extra; Continue also passes the saved avatar.
 */
package com.ixtebex.germanforkid.funnyui

import com.bumptech.glide.request.RequestOptions

import app.vocab.Celebrations
import com.ixtebex.germanforkid.R.drawable as DrawableIds
import app.vocab.FontLoader
import com.ixtebex.germanforkid.R.id as Ids
import com.ixtebex.germanforkid.R.layout as Layouts
import app.vocab.NamedImage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import androidx.appcompat.app.AppCompatActivity

import java.util.ArrayList

class IntroAvatarForm : AppCompatActivity(), View.OnClickListener {

    private var avatarAdapter: AvatarAdapter? = null

    private lateinit var btnContinue: Button
    private lateinit var btnSkip: Button
    private lateinit var gridView: GridView

    /**
     * The non-null assertions make construction throw if the context or list is null, and getView
     * casts the context to Activity, so only an Activity may be passed.
     */
    inner class AvatarAdapter(
        context: Context?,
        private val layoutResId: Int,
        private val items: ArrayList<NamedImage>?
    ) : ArrayAdapter<NamedImage>(context!!, layoutResId, items!!) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val row: View
            val holder: ViewHolder
            // A new row is inflated against the parent without attaching it, and its holder is
            // stored in the row tag. Recycled rows reuse that holder, so the click listener is
            // attached once per inflated row.
            if (convertView == null) {
                val activity = context as Activity
                val inflater = activity.layoutInflater
                row = inflater.inflate(layoutResId, parent, false)
                holder = ViewHolder().apply {
                    setAvatarImage(row.findViewById<View>(Ids.t2) as ImageView)
                    getAvatarImage()!!.maxHeight = 100
                    getAvatarImage()!!.maxWidth = 100
                    setCheckImage(row.findViewById<View>(Ids.O8) as ImageView)
                    getAvatarImage()!!.setOnClickListener(itemClickListener)
                }
                row.tag = holder
            } else {
                row = convertView
                holder = convertView.tag as ViewHolder
            }
            val item = items!![position]
            // The avatar image carries its position for the click listener
            holder.getAvatarImage()!!.tag = position

            Glide.with(this@IntroAvatarForm)
                .load(Uri.parse("file:///android_asset/images/avatars/" + item.getImageName() + ".png"))
                .apply(RequestOptions().placeholder(DrawableIds.h1).error(DrawableIds.h1).override(180, 180))
                .into(holder.getAvatarImage()!!)

            // The check is hidden first because a recycled row may still show the check from the
            // item it displayed before.
            holder.getCheckImage()?.visibility = View.INVISIBLE

            // The match ignores case, and preferences are read once per bound cell. Until
            // something is saved, the value is ".", so a check appears only on an item with that
            // exact name.
            if (item.getName().equals(loadSavedAvatar(), ignoreCase = true)) {
                holder.getCheckImage()?.visibility = View.VISIBLE
            }

            return row
        }
    }

    class ViewHolder {
        private var avatarImage: ImageView? = null
        private var checkImage: ImageView? = null

        fun getAvatarImage(): ImageView? = avatarImage
        fun getCheckImage(): ImageView? = checkImage

        fun setAvatarImage(v: ImageView?) { avatarImage = v }
        fun setCheckImage(v: ImageView?) { checkImage = v }
    }

    /**
     * All avatar images share this listener, which reads the position from the view tag set in
     * getView.
     */
    private val itemClickListener = View.OnClickListener { v ->
        val position = v.tag as Int
        selectAvatarAt(position)
        avatarAdapter?.notifyDataSetChanged()
        // The pulse plays on the tapped image only; the grid refresh above redraws the check
        // marks.
        YoYo.with(Techniques.Pulse)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateInterpolator())
            .delay(0)
            .duration(200)
            .repeat(2)
            .onEnd { /* no-op */ }
            .playOn(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layouts.C)

        val sdkInt = Build.VERSION.SDK_INT
        window.statusBarColor = Color.parseColor("#2F4B6E")
        try {
            // Below API O the navigation bar color is left unchanged; any exception here is
            // swallowed.
            if (sdkInt >= Build.VERSION_CODES.R) {
                window.navigationBarColor = Color.parseColor("#2F4B6E")
            } else if (sdkInt >= Build.VERSION_CODES.O) {
                window.navigationBarColor = Color.parseColor("#2F4B6E")
            }
        } catch (e: Exception) {
            // navigation bar color is optional
        }

        btnContinue = findViewById(Ids.E)
        btnSkip     = findViewById(Ids.i1)

        val titleIntro = findViewById<TextView>(Ids.J8)
        titleIntro.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        btnContinue.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)
        btnSkip.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)

        btnContinue.setOnClickListener(this)
        btnSkip.setOnClickListener(this)

        gridView = findViewById<View>(Ids.p2) as GridView
        // The avatar list comes from Celebrations and must be non-null, or the adapter constructor
        // throws.
        avatarAdapter = AvatarAdapter(this, Layouts.n0, Celebrations.getAvatarList())
        gridView.adapter = avatarAdapter
        // Tapping a grid cell selects the avatar the same way as tapping its image, but without
        // the pulse animation.
        gridView.setOnItemClickListener(AdapterView.OnItemClickListener { _, _, position, _ ->
            selectAvatarAt(position)
            avatarAdapter?.notifyDataSetChanged()
        })
    }

    override fun onClick(view: View?) {
        val intent: Intent
        // Clicks from views other than the two buttons return without starting an activity.
        when (view?.id) {
            Ids.E -> {
                markIntroShown()
                intent = Intent(this, StartScreenForm::class.java)
                // Continue forwards the language and the chosen avatar; Skip forwards the language
                // only.
                intent.putExtra("langid_intro", getIntent().getStringExtra("langid_intro"))
                intent.putExtra("avatar_intro", loadSavedAvatar())
            }
            Ids.i1 -> {
                markIntroShown()
                intent = Intent(this, StartScreenForm::class.java)
                intent.putExtra("langid_intro", getIntent().getStringExtra("langid_intro"))
            }
            else -> return
        }
        // Clearing the task means pressing Back on the start screen does not return to this
        // screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    private fun selectAvatarAt(position: Int) {
        // Throws if the adapter is missing or has no item at this position.
        val item = avatarAdapter!!.getItem(position)!!
        saveAvatar(item.getName())
    }

    /* ---------------- persistence ---------------- */

    private fun loadSavedAvatar(): String {
        val prefs = getSharedPreferences("MyApp", Context.MODE_PRIVATE)
        // Returns "." when no avatar has been saved yet.
        return prefs.getString("intro_avatar", ".")!!
    }

    private fun saveAvatar(newAvatar: String) {
        // apply() updates the in-memory preferences at once and writes to disk later, so the
        // notifyDataSetChanged call that follows already reads the new name.
        getSharedPreferences("MyApp", Context.MODE_PRIVATE)
            .edit().putString("intro_avatar", newAvatar).apply()
    }

    /**
     * Both buttons call this before leaving, so "show_intro" is true whichever way the screen is
     * left.
     */
    fun markIntroShown() {
        getSharedPreferences("MyApp", Context.MODE_PRIVATE)
            .edit().putBoolean("show_intro", true).apply()
    }

}
