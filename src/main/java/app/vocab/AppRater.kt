/*
 * Counts app launches in the "apprater" shared preferences and, from the LAUNCH_LIMIT-th launch
 * onward, asks the Play in-app review API for a review on every launch. If no ReviewInfo can be
 * obtained, it falls back to a custom rating dialog, unless the user earlier chose Rate or No
 * thanks, which store "dontshowagain". The review request completes asynchronously, so
 * onReviewFlowReady runs after countLaunchAndPrompt has already committed the counter.
 */
package app.vocab

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import app.vocab.Celebrations.intToDpPx
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

object AppRater {
    /**
     * This is the launch number at which prompting starts; the stored count is capped just above
     * it.
     */
    private const val LAUNCH_LIMIT = 3L
    private const val PACKAGE_NAME = "com.ixtebex.germanforkid"

    /**
     * Counts app launches and asks for a review once the launch limit is reached.
     */
    fun countLaunchAndPrompt(mContext: Activity) {
        val prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE)
        val editor = prefs.edit()

        // Increment launch counter
        var launch_count = prefs.getLong("launch_count", 0) + 1
        // Worked example: stored values 0 and 1 become 1 and 2. Stored 2 becomes 3, which reaches
        // the limit and is saved as 4. From then on, 4 + 1 = 5 is capped back to 4, so the counter
        // never grows without bound.
        if (launch_count >= LAUNCH_LIMIT) {
            launch_count = LAUNCH_LIMIT + 1
        }

        editor.putLong("launch_count", launch_count)

        // Because of the cap, this holds on the third launch and on every launch after it.
        if (launch_count >= LAUNCH_LIMIT) {
            requestReview(mContext)
        }

        editor.commit()
    }

    /**
     * Starts fetching ReviewInfo, and the result is handled later in onReviewFlowReady.
     */
    fun requestReview(activity: Activity) {
        val manager = ReviewManagerFactory.create(activity.applicationContext)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task -> onReviewFlowReady(manager, activity, task) }
    }

    private fun onReviewFlowReady(manager: ReviewManager, activity: Activity, request: Task<ReviewInfo>) {
        if (request.isSuccessful) { // We got the ReviewInfo object
            val reviewInfo = request.result
            val flow = manager.launchReviewFlow(activity, reviewInfo)
            flow.addOnCompleteListener { task -> onLaunchReviewDone(task) }
        } else { // The review flow is not available, fall back to the rating dialog
            val prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE)
            if (!prefs.getBoolean("dontshowagain", false)) {
                val editor = prefs.edit()
                // The dialog's Rate and No thanks buttons write and commit "dontshowagain"
                // themselves when clicked.
                showRatingDialog(activity, editor)
                editor.commit()
            }
        }
    }

    /**
     * Nothing is done when the in-app review flow ends.
     */
    private fun onLaunchReviewDone(task: Task<Void>) {
    }

    /**
     * Any exception while building the dialog is swallowed, so a failure just means no dialog
     * appears. If editor is null, the Rate and No thanks buttons do not record the choice.
     */
    fun showRatingDialog(activity: Activity, editor: SharedPreferences.Editor?) {
        try {
            val dialog = Dialog(activity, R.style.dialogStyle)
            dialog.setContentView(R.layout.rating_dialog)

            val container = dialog.findViewById(R.id.container) as RelativeLayout
            val params = container.layoutParams
            params.height = intToDpPx(activity, 240)

            var dialogWindow = dialog.window
            dialogWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


            // style the words
            var temp = dialog.findViewById(R.id.ratingtext) as TextView
            temp.typeface = FontLoader.loadTypeface("fonts/Dosis-Regular.ttf", activity)


            // `temp` is typed as TextView so the same variable can hold both the text view and the
            // Buttons, since Button extends TextView.
            temp = dialog.findViewById(R.id.rate) as Button
            temp.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", activity)
            temp.setOnClickListener { v -> onRateClicked(editor, activity, dialog, v) }

            temp = dialog.findViewById(R.id.later) as Button
            temp.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", activity)
            temp.setOnClickListener { v -> onLaterClicked(dialog, v) }

            temp = dialog.findViewById(R.id.cancel) as Button
            temp.typeface = FontLoader.loadTypeface("fonts/Dosis-Bold.ttf", activity)
            temp.text = "No, thanks"
            temp.setOnClickListener { v -> onNoThanksClicked(editor, dialog, v) }

            // The dialog is not shown when the activity is already finishing.
            if (!activity.isFinishing) dialog.show()
        } catch (exc: Exception) {
        }
    }

    /**
     * Records "dontshowagain", then opens the store listing through the market scheme. If no
     * activity handles that scheme, it opens the web listing instead.
     */
    private fun onRateClicked(
        editor: SharedPreferences.Editor?,
        activity: Activity,
        dialog: Dialog,
        it: View?,
    ) {
        if (editor != null) {
            editor.putBoolean("dontshowagain", true)
            editor.commit()
        }

        try {
            val i = Intent(Intent.ACTION_VIEW, (Uri.parse("market://details?id=$PACKAGE_NAME")))
            activity.startActivity(i)
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW, (Uri.parse(
                        "https://play.google.com/store/apps/details?id=$PACKAGE_NAME")))
            )
        }

        dialog.dismiss()
    }

    /**
     * Nothing is stored here, so the fallback dialog can appear again on a later launch.
     */
    private fun onLaterClicked(dialog: Dialog, it: View?) {
        dialog.dismiss()
    }

    private fun onNoThanksClicked(editor: SharedPreferences.Editor?, dialog: Dialog, it: View?) {
        if (editor != null) {
            editor.putBoolean("dontshowagain", true)
            editor.commit()
        }
        dialog.dismiss()
    }
}
