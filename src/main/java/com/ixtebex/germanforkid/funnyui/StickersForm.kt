/*
 * Shows the child's collected stickers in three tabbed grids held by a ViewFlipper, with each cell
 * showing how many of that sticker are owned and either its full image or its "_w" variant.
 * onCreate wires the views, then setupGrids builds one item list and adapter per set from the
 * Celebrations cache, and selectTab(1) opens the first page. Only the numbered grid reacts to
 * taps: an owned sticker opens a detail panel with a large image, an entry animation and text read
 * from assets. Tapping that image replays a random animation, backText hides the panel, and the
 * back image or imgLeft closes the activity.
 */
package com.ixtebex.germanforkid.funnyui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import app.vocab.Celebrations
import app.vocab.FontLoader
import app.vocab.R

class StickersForm : AppCompatActivity(), View.OnClickListener {

    /**
     * Set in onCreate before setupGrids runs, because all three adapters read it for the count
     * labels while binding cells.
     */
    private lateinit var customFont: Typeface

    // One grid per sticker set
    private var numberedGrid: GridView? = null
    /**
     * Assigned by safe cast in setupGrids, so each stays null if its view is missing or is not a
     * GridView.
     */
    private var firstSetGrid: GridView? = null
    private var secondSetGrid: GridView? = null

    // Adapters
    private var numberedAdapter: NumberedStickerAdapter? = null
    private var firstSetAdapter: FirstSetStickerAdapter? = null
    private var secondSetAdapter: SecondSetStickerAdapter? = null

    // Sticker detail
    private lateinit var relDetail: RelativeLayout
    /**
     * The same view as R.id.stickerImage, so a tap on the detail image reaches onClick and plays a
     * random animation.
     */
    private lateinit var imgImage: ImageView
    private lateinit var textInfo: TextView

    // Tab buttons
    private lateinit var btnSet1: Button
    private lateinit var btnSet2: Button
    private lateinit var btnSet3: Button
    /**
     * Child index is the tab number minus one, as set in selectTab.
     */
    private lateinit var viewFlipper: ViewFlipper

    // Data
    private lateinit var data1: ArrayList<NumberedStickerItem>
    /**
     * One item per grid slot, in slot order; a slot with no cache entry keeps a count of 0.
     */
    private lateinit var data2: ArrayList<NamedStickerItem>
    private lateinit var data3: ArrayList<NamedStickerItem>

    /**
     * number runs from 1 to 36 and is passed through padNumber to build both the drawable name and
     * the info text path.
     */
    class NumberedStickerItem(val number: Int, var count: Int)
    /**
     * stickerName is used directly as the base file name under images/stickers in assets.
     */
    class NamedStickerItem(val stickerName: String, var count: Int)

    /**
     * Order matters: customFont and the detail views are bound before setupGrids, whose adapters
     * use them, and the panel is hidden before the first tab is shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stickers)
        Celebrations.init(this)
        // The !! throws if FontLoader returns null, so the activity cannot start without this
        // font.
        customFont = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", this)!!

        (findViewById<View>(R.id.title) as? TextView)?.setTypeface(customFont)
        (findViewById<View>(R.id.backText) as? TextView)?.setTypeface(customFont)
        findViewById<ImageButton>(R.id.backImage).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.imgLeft).setOnClickListener(this)
        // backText is registered as a listener too, but onClick uses it to close the detail panel,
        // not the activity.
        findViewById<Button>(R.id.backText).setOnClickListener(this)

        findViewById<ImageView>(R.id.stickerImage).setOnClickListener(this)

        btnSet1 = findViewById(R.id.setButton1)
        btnSet2 = findViewById(R.id.setButton2)
        btnSet3 = findViewById(R.id.setButton3)
        viewFlipper = findViewById(R.id.viewFlipper)

        btnSet1.setOnClickListener(this)
        btnSet2.setOnClickListener(this)
        btnSet3.setOnClickListener(this)

        relDetail = findViewById(R.id.relDetail)
        imgImage = findViewById(R.id.stickerImage)
        textInfo = findViewById(R.id.infoText)
        textInfo.setTypeface(FontLoader.loadTypeface("fonts/Dosis-Regular.ttf", this)!!)

        // Stays hidden until showStickerDetail opens it for an owned sticker; a backText tap hides
        // it again.
        relDetail.visibility = View.INVISIBLE

        setupGrids()
        selectTab(1)
    }

    // ── Random animation when the sticker image is tapped ──
    private fun playRandomAnimation() {
        // Indexes 0 to 4 each pick one technique; any other value from the helper falls back to
        // Bounce.
        val idx = Celebrations.randomInt(0, 4)
        val technique: Techniques = when (idx) {
            0 -> Techniques.Shake
            1 -> Techniques.Tada
            2 -> Techniques.Pulse
            3 -> Techniques.Bounce
            4 -> Techniques.Flash
            else -> Techniques.Bounce
        }
        // Float.MAX_VALUE is the library's pivot value for the view's center; repeat(0) plays the
        // 800 ms effect once.
        YoYo.with(technique)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(800)
            .repeat(0)
            .playOn(imgImage)
    }

    /**
     * Grids are looked up before loadStickerData, which attaches an adapter to each of them.
     */
    private fun setupGrids() {
        numberedGrid = findViewById<View>(R.id.stickerGrid1) as? GridView
        firstSetGrid = findViewById<View>(R.id.stickerGrid2) as? GridView
        secondSetGrid = findViewById<View>(R.id.stickerGrid3) as? GridView

        loadStickerData()

        // Click listener
        numberedGrid!!.setOnItemClickListener { _, _, position, _ ->
            val item = numberedAdapter!!.getItem(position)
            showStickerDetail(item!!)
        }
    }

    /**
     * For each slot, the matching cache entry is found by a linear scan, and the first match wins
     * because of the break. All three sets share one try, so any exception, such as a null cache
     * hitting !!, quietly ends loading, and later sets get no adapter.
     */
    private fun loadStickerData() {
        try {
            // Set 1 - Numbered stickers
            val counts1 = Celebrations.getCache()!!.getStickerCounts()
            data1 = arrayListOf()
            // Example: if the cache has an entry with number 7 and count 3, slot 7 shows 3 with
            // the full image; if no entry has number 7, it shows 0 with the "_w" image.
            for (i in 1..36) {
                val item = NumberedStickerItem(i, 0)
                for (entry in counts1) {
                    if (entry.number == i) {
                        item.count = entry.count
                        break
                    }
                }
                data1.add(item)
            }
            numberedAdapter = NumberedStickerAdapter(this, R.layout.gridview_sticker, data1)
            numberedGrid!!.adapter = numberedAdapter

            // Set 2 - First set stickers
            val counts2 = Celebrations.getCache()!!.getStickerNames()
            data2 = arrayListOf()
            // Set 2 has 45 slots whose names come from getCharacterImageName. Each cache entry is
            // matched by exact name, so a name that differs in spelling or case leaves the count
            // at 0.
            for (i in 1..45) {
                val name = Celebrations.getCharacterImageName(i)
                val item = NamedStickerItem(name, 0)
                for (entry in counts2) {
                    if (entry.stickerName == item.stickerName) {
                        item.count = entry.count
                        break
                    }
                }
                data2.add(item)
            }
            firstSetAdapter = FirstSetStickerAdapter(this, R.layout.gridview_sticker, data2)
            firstSetGrid!!.adapter = firstSetAdapter

            // Set 3 - Second set stickers
            val counts3 = Celebrations.getCache()!!.getS3StickerNames()
            data3 = arrayListOf()
            // 18 slots named by getStickerImageName and matched by exact name, as in set 2.
            for (i in 1..18) {
                val name = Celebrations.getStickerImageName(i)
                val item = NamedStickerItem(name, 0)
                for (entry in counts3) {
                    if (entry.stickerName == item.stickerName) {
                        item.count = entry.count
                        break
                    }
                }
                data3.add(item)
            }
            secondSetAdapter = SecondSetStickerAdapter(this, R.layout.gridview_sticker, data3)
            secondSetGrid!!.adapter = secondSetAdapter
        } catch (e: Exception) {
        }
    }

    /**
     * Tabs 1 to 3 map to flipper children 0 to 2. The active tab's button gets one color and the
     * other two share a second color. ViewFlipper wraps an out-of-range index, and then no button
     * colors change.
     */
    private fun selectTab(set: Int) {
        viewFlipper.displayedChild = set - 1
        when (set) {
            1 -> {
                btnSet1.setTextColor(Color.parseColor("#3A78FF"))
                btnSet2.setTextColor(Color.parseColor("#ADC6E3"))
                btnSet3.setTextColor(Color.parseColor("#ADC6E3"))
            }
            2 -> {
                btnSet2.setTextColor(Color.parseColor("#3A78FF"))
                btnSet1.setTextColor(Color.parseColor("#ADC6E3"))
                btnSet3.setTextColor(Color.parseColor("#ADC6E3"))
            }
            3 -> {
                btnSet2.setTextColor(Color.parseColor("#ADC6E3"))
                btnSet1.setTextColor(Color.parseColor("#ADC6E3"))
                btnSet3.setTextColor(Color.parseColor("#3A78FF"))
            }
        }
    }

    /**
     * Does nothing for unowned stickers (count 0 or less). Both the image resource and the asset
     * text use the same padded name, so image and text stay paired, e.g. "sticker_" plus
     * padNumber(5).
     */
    private fun showStickerDetail(sticker: NumberedStickerItem) {
        if (sticker.count > 0) {
            relDetail.visibility = View.VISIBLE // VISIBLE = 0
            // Using the placeholder as the error image means a missing drawable still shows
            // something.
            val opt = RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
            Glide.with(this)
                .load(Celebrations.getDrawableId(this, "sticker_" + Celebrations.padNumber(sticker.number)))
                .apply(opt.override(220, 220))
                .into(imgImage)
            // Drops the image in over 600 ms, running alongside the Glide load.
            YoYo.with(Techniques.BounceInDown)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(600)
                .repeat(0)
                .playOn(imgImage)
            textInfo.text = Celebrations.readAssetText(this, "data/stickers/sticker_" + Celebrations.padNumber(sticker.number) + ".txt")
        }
    }

    /**
     * These overrides only call super and add no behavior.
     */
    override fun onStart() { super.onStart() }
    override fun onResume() { super.onResume() }
    override fun onStop() { super.onStop() }

    /**
     * Dispatches on view id; ids not listed here are ignored.
     */
    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            R.id.backImage, R.id.imgLeft -> finish()
            R.id.backText -> relDetail.visibility = View.INVISIBLE
            R.id.stickerImage -> playRandomAnimation()
            R.id.setButton1 -> selectTab(1)
            R.id.setButton2 -> selectTab(2)
            R.id.setButton3 -> selectTab(3)
        }
    }

    // ── Adapter for numbered stickers (set 1) ──
    private inner class NumberedStickerAdapter(
        context: Context, private val layoutResource: Int,
        private val items: ArrayList<NumberedStickerItem>
    ) : ArrayAdapter<NumberedStickerItem>(context, layoutResource, items) {

        /**
         * On the first inflation, the holder is stored in the view's tag and then reused from the
         * tag for recycled cells. The count is always shown, zero included. Owned stickers load
         * the full drawable at 170 px, and unowned ones load the "_w" drawable at 150 px.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val holder: ViewHolder
            if (view == null) {
                // The adapter is built with the activity as its context, so this cast holds.
                val inflater = (context as Activity).layoutInflater
                view = inflater.inflate(layoutResource, parent, false)
                holder = ViewHolder()
                holder.countView = view!!.findViewById(R.id.stickerCount)
                holder.imageView = view.findViewById(R.id.stickerThumb)
                // These limits take effect only if the layout enables adjustViewBounds on the
                // thumbnail.
                holder.imageView!!.maxHeight = 120
                holder.imageView!!.maxWidth = 120
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }
            val item = items[position]
            holder.countView!!.typeface = customFont
            holder.countView!!.text = item.count.toString()

            val opt = RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
            if (item.count > 0) {
                Glide.with(this@StickersForm)
                    .load(Celebrations.getDrawableId(this@StickersForm, "sticker_" + Celebrations.padNumber(item.number)))
                    .apply(opt.override(170, 170))
                    .into(holder.imageView!!)
            } else {
                // The "_w" suffix names the image used for a sticker not yet owned.
                Glide.with(this@StickersForm)
                    .load(Celebrations.getDrawableId(this@StickersForm, "sticker_" + Celebrations.padNumber(item.number) + "_w"))
                    .apply(opt.override(150, 150))
                    .into(holder.imageView!!)
            }
            return view
        }
    }

    // ── Adapter for first set stickers ──
    private inner class FirstSetStickerAdapter(
        context: Context, private val layoutResource: Int,
        private val items: ArrayList<NamedStickerItem>
    ) : ArrayAdapter<NamedStickerItem>(context, layoutResource, items) {

        /**
         * Same holder reuse and owned or unowned choice as the numbered adapter, but images come
         * from asset files named after stickerName rather than from drawable resources.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val holder: ViewHolder
            if (view == null) {
                val inflater = (context as Activity).layoutInflater
                view = inflater.inflate(layoutResource, parent, false)
                holder = ViewHolder()
                holder.countView = view!!.findViewById(R.id.stickerCount)
                holder.imageView = view.findViewById(R.id.stickerThumb)
                holder.imageView!!.maxHeight = 120
                holder.imageView!!.maxWidth = 120
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }
            val item = items[position]
            holder.countView!!.typeface = customFont
            holder.countView!!.text = item.count.toString()

            val opt = RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
            if (item.count > 0) {
                Glide.with(this@StickersForm)
                    .load("file:///android_asset/images/stickers/${item.stickerName}.png")
                    .apply(opt.override(170, 170))
                    .into(holder.imageView!!)
            } else {
                Glide.with(this@StickersForm)
                    .load("file:///android_asset/images/stickers/${item.stickerName}_w.png")
                    .apply(opt.override(150, 150))
                    .into(holder.imageView!!)
            }
            return view
        }
    }

    // ── Adapter for second set stickers ──
    private inner class SecondSetStickerAdapter(
        context: Context, private val layoutResource: Int,
        private val items: ArrayList<NamedStickerItem>
    ) : ArrayAdapter<NamedStickerItem>(context, layoutResource, items) {

        /**
         * Same as the first-set adapter and the same asset folder, so names in sets 2 and 3 share
         * one file namespace.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val holder: ViewHolder
            if (view == null) {
                val inflater = (context as Activity).layoutInflater
                view = inflater.inflate(layoutResource, parent, false)
                holder = ViewHolder()
                holder.countView = view!!.findViewById(R.id.stickerCount)
                holder.imageView = view.findViewById(R.id.stickerThumb)
                holder.imageView!!.maxHeight = 120
                holder.imageView!!.maxWidth = 120
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }
            val item = items[position]
            holder.countView!!.typeface = customFont
            holder.countView!!.text = item.count.toString()

            val opt = RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
            if (item.count > 0) {
                Glide.with(this@StickersForm)
                    .load("file:///android_asset/images/stickers/${item.stickerName}.png")
                    .apply(opt.override(170, 170))
                    .into(holder.imageView!!)
            } else {
                Glide.with(this@StickersForm)
                    .load("file:///android_asset/images/stickers/${item.stickerName}_w.png")
                    .apply(opt.override(150, 150))
                    .into(holder.imageView!!)
            }
            return view
        }
    }

    /**
     * Holds a cell's two child views so getView skips findViewById when a cell is recycled; it is
     * shared by all three adapters.
     */
    class ViewHolder {
        var countView: TextView? = null
        var imageView: ImageView? = null
    }
}
