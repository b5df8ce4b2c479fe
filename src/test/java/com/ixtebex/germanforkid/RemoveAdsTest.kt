/*
 * Checks that RemoveAdsForm hides ads only after a purchase that the test grants through
 * BillingClient.grantPurchaseForTest, and that the hide flag reaches another screen that has ads.
 * ServerRule runs a local server for each test. The @After step passes null, so every test starts
 * unpaid. banners() starts a new LeaderboardActivity on each call, so it reads the flag as it
 * stands at that moment.
 */
package com.ixtebex.germanforkid

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.vocab.UserPrefs
import com.android.billingclient.api.BillingClient
import com.google.android.gms.ads.AdView
import com.ixtebex.germanforkid.funnyui.LeaderboardActivity
import com.ixtebex.germanforkid.funnyui.RemoveAdsForm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** RemoveAdsForm on the billing stand-in: unpaid unless the test grants the purchase. */
@RunWith(RobolectricTestRunner::class)
class RemoveAdsTest {
    @get:Rule
    val server = ServerRule()

    @After
    fun unpaidAgain() = BillingClient.grantPurchaseForTest(null)

    /** The banners that a screen with ads holds (LeaderboardActivity's ad container). */
    private fun banners() = Screens.start(LeaderboardActivity::class.java).findViewById<ViewGroup>(R.id.ad_container)
        .let { box -> (0 until box.childCount).count { box.getChildAt(it) is AdView } }

    @Test
    fun onlyAGrantedPurchaseHidesTheAds() {
        val form = Screens.start(RemoveAdsForm::class.java)
        val offer = form.findViewById<View>(R.id.relRemoveAds)
        assertEquals(View.VISIBLE, offer.visibility)
        assertEquals("Remove ads", form.findViewById<TextView>(R.id.txtProductTitle).text.toString())
        assertTrue(form.findViewById<TextView>(R.id.txtProductPrice).text.contains("1.99"))

        // Without a granted purchase, a tap on the offer changes nothing: the hide flag stays 0,
        // the purchased panel stays invisible and one banner remains.
        offer.tap()
        Screens.idle()
        assertEquals(0, UserPrefs.getHideAds(form))
        assertEquals(View.INVISIBLE, form.findViewById<View>(R.id.lnrPurchased).visibility)
        assertEquals(1, banners())

        // Once the purchase is granted, the same tap sets the flag to 1 and shows the purchased
        // panel, and a new leaderboard then holds no banner.
        BillingClient.grantPurchaseForTest("remove_ads")
        offer.tap()
        Screens.idle()
        assertEquals(1, UserPrefs.getHideAds(form))
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.lnrPurchased).visibility)
        assertEquals(0, banners())
    }
}
