/*
 * Lets the user buy the one-time "remove_ads" in-app product through Play Billing and shows
 * whether it is already owned. onCreate shows a loading state and connects the billing client.
 * Once connected, existing purchases are checked first: an owned one sets the hide-ads preference,
 * shows the purchased panel and gets acknowledged if needed; otherwise product details are fetched
 * and the offer is shown. Tapping the offer launches the billing flow with the stored product
 * details, and its result returns through onPurchasesUpdated. Billing callbacks reach the views
 * through Handler posts to the main looper.
 */
package com.ixtebex.germanforkid.funnyui

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ixtebex.germanforkid.R.id as DimenIds
import com.ixtebex.germanforkid.R.layout as LayoutIds
import app.vocab.UserPrefs
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

class RemoveAdsForm : AppCompatActivity(), View.OnClickListener, PurchasesUpdatedListener {

    private lateinit var billingClient: BillingClient
    private lateinit var relRemoveAds: RelativeLayout
    private lateinit var txtProductTitle: TextView
    private lateinit var txtProductPrice: TextView
    private lateinit var lnrPurchased: LinearLayout
    private lateinit var txtLoading: TextView
    /**
     * Assigned only when showProductDetails finds the "remove_ads" entry; startPurchase reads it,
     * and the offer panel that triggers startPurchase stays invisible until then.
     */
    private lateinit var removeAdsProductDetail: ProductDetails

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.removeAdsForm)

        relRemoveAds = findViewById(DimenIds.relRemoveAds)
        txtProductTitle = findViewById(DimenIds.txtProductTitle)
        txtProductPrice = findViewById(DimenIds.txtProductPrice)
        lnrPurchased = findViewById(DimenIds.lnrPurchased)
        txtLoading = findViewById(DimenIds.txtLoading)

        findViewById<RelativeLayout>(DimenIds.relClose).setOnClickListener(this)
        findViewById<ImageButton>(DimenIds.btnClose).setOnClickListener(this)
        relRemoveAds.setOnClickListener(this)

        // Both panels start hidden and only the loading text shows, until a billing answer decides
        // which panel replaces it.
        relRemoveAds.setVisibility(View.INVISIBLE)
        lnrPurchased.setVisibility(View.INVISIBLE)
        txtLoading.setVisibility(View.VISIBLE)

        setupBillingClient()
    }

    private fun setupBillingClient() {
        // The listener is this activity, so results of launchBillingFlow arrive in
        // onPurchasesUpdated; pending-purchase support is enabled for one-time products.
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .build()
            )
            .setListener(this)
            .build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Purchases are queried before product details, so an existing owner goes straight
                // to the purchased panel instead of seeing the offer.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryPurchases()
                } else {
                    // Posted to the main looper because the Toast is shown from the billing
                    // callback.
                    Handler(mainLooper).post {
                        Toast.makeText(this@RemoveAdsForm, "Please check your internet and try again.", Toast.LENGTH_LONG).show()
                    }

                }
            }

            // Shows the same message; the form keeps whatever panel it had, often the loading
            // text.
            override fun onBillingServiceDisconnected() {
                Toast.makeText(this@RemoveAdsForm, "Please check your internet and try again.", Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun queryProductDetails() {
        // Returns silently when the client is not connected, which leaves the loading text
        // visible.
        if (!billingClient.isReady) return

        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId("remove_ads")
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        )
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()
        val form = this
        billingClient.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            onProductDetailsResult(form, billingResult, productDetailsList)
        }
    }

    private fun onProductDetailsResult(form: RemoveAdsForm, billingResult: BillingResult, productDetailsList: List<ProductDetails>) {
        // Any non-OK result is ignored, so the loading text stays on screen.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            form.showProductDetails(productDetailsList)
        }
    }

    private fun showProductInfo(form: RemoveAdsForm, prod: ProductDetails) {
        form.relRemoveAds.setVisibility(View.VISIBLE)
        form.txtLoading.setVisibility(View.INVISIBLE)
        form.txtProductTitle.setText(prod.title)
        // The !! relies on the product being a one-time INAPP product, as queryProductDetails
        // requests it; a null offer would throw here.
        form.txtProductPrice.setText(prod.oneTimePurchaseOfferDetails!!.formattedPrice)
    }

    private fun showProductDetails(productDetailsList: List<ProductDetails>) {
        relRemoveAds.setVisibility(View.INVISIBLE)
        lnrPurchased.setVisibility(View.INVISIBLE)
        val form = this
        // Only the first entry with the id "remove_ads" is used; if none matches, nothing is shown
        // and the loading text remains.
        for (prod in productDetailsList) {
            if (prod.productId == "remove_ads") {
                removeAdsProductDetail = prod
                Handler(mainLooper).post { showProductInfo(form, prod) }
                break
            }
        }
    }

    private fun queryPurchases() {
        val form = this
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        ) { billingResult, purchases ->
            onPurchasesQueried(form, billingResult, purchases)
        }
    }

    private fun onPurchasesQueried(form: RemoveAdsForm, billingResult: BillingResult, purchases: List<Purchase>) {
        // The billingResult is not inspected; the choice rests only on the list, and an empty list
        // goes straight to the product query.
        if (purchases.size > 0) {
            for (purchase in purchases) {
                // Purchases in any other state, such as pending, are skipped, so the offer is
                // shown for them.
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    if (purchase.products.contains("remove_ads")) {
                        // The hide-ads flag is stored before the panel switch, so other screens
                        // read it even if this form closes early.
                        UserPrefs.setHideAds(form, 1)
                        Handler(form.mainLooper).post { showPurchasedLayout(form) }
                        // Google Play refunds purchases that stay unacknowledged, so an owned but
                        // unacknowledged purchase is acknowledged here too.
                        if (!purchase.isAcknowledged) {
                            val ackParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                                .build()
                            form.billingClient.acknowledgePurchase(ackParams) { ackResult ->
                                onAcknowledgeResult(ackResult)
                            }
                        }
                        // Already purchased: the product offer is not needed
                        return
                    }
                }
            }
            // Reached when no PURCHASED purchase contains "remove_ads", so the offer is fetched
            // and shown.
            form.queryProductDetails()
        } else {
            form.queryProductDetails()
        }
    }

    private fun showPurchasedLayout(form: RemoveAdsForm) {
        form.relRemoveAds.setVisibility(View.INVISIBLE)
        form.lnrPurchased.setVisibility(View.VISIBLE)
        form.txtLoading.setVisibility(View.INVISIBLE)
    }

    /**
     * The acknowledgement result is not acted on; a failed acknowledgement is retried on the next
     * visit because queryPurchases sees it as unacknowledged again.
     */
    private fun onAcknowledgeResult(billingResult: BillingResult) {
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // Each returned purchase is handled; a cancel by the user and every other error leave the
        // screen unchanged.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
        } else {
        }
    }

    /**
     * Unlike onPurchasesQueried, this does not check the product id: any purchase in the PURCHASED
     * state sets the hide-ads flag and shows the purchased panel.
     */
    private fun handlePurchase(purchase: Purchase) {
        try {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                UserPrefs.setHideAds(this, 1)
                val form = this
                Handler(mainLooper).post { showPurchaseSuccess(form) }
            }
            // Acknowledgement follows the UI update; any exception in either step is discarded.
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged) {
                    val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    billingClient.acknowledgePurchase(acknowledgeParams) { result ->
                        onAcknowledgeResultHandled(result)
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    private fun showPurchaseSuccess(form: RemoveAdsForm) {
        form.relRemoveAds.setVisibility(View.INVISIBLE)
        form.lnrPurchased.setVisibility(View.VISIBLE)
        form.txtLoading.setVisibility(View.INVISIBLE)
    }

    /**
     * The acknowledgement result is ignored, as in onAcknowledgeResult.
     */
    private fun onAcknowledgeResultHandled(billingResult: BillingResult) {
    }

    /**
     * Builds the flow from removeAdsProductDetail alone, so it depends on showProductDetails
     * having run first.
     */
    private fun startPurchase() {
        try {
            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(removeAdsProductDetail)
                    .build()
            )
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()
            billingClient.launchBillingFlow(this, billingFlowParams)
        } catch (ex: Exception) {
            // If the product details were never loaded, reading the lateinit field throws and its
            // message is shown here instead of opening the flow.
            Toast.makeText(this, ex.message, Toast.LENGTH_LONG).show()
        }
    }

    private fun closeForm() {
        finish()
    }

    /**
     * Back simply closes the form, the same as the close buttons.
     */
    override fun onBackPressed() {
        closeForm()
    }

    override fun onClick(v: View) {
        // Both the close button and its surrounding layout close the form; only the offer layout
        // starts a purchase.
        if (v.id == DimenIds.btnClose || v.id == DimenIds.relClose) {
            closeForm()
        } else if (v.id == DimenIds.relRemoveAds) {
            startPurchase()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the billing connection opened in onCreate; any exception from it is discarded
        // while the activity is destroyed.
        try {
            billingClient.endConnection()
        } catch (_: Exception) {
        }
    }
}
