/*
 * Stand-in for Google Play Billing's BillingClient (billing 7.x API; the library is not served).
 * It connects at once and answers unpaid: no purchases are owned, product details are made up
 * from the ids asked for, and every purchase flow ends as cancelled by the user. Only a test can
 * change that, through grantPurchaseForTest. Answers arrive on the main thread, as on a device.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    /** The one-time product that a test has granted, or null: the store answers unpaid. */
    private static String grantedProductId;
    private static boolean grantedAcknowledged;

    /**
     * Test hook, never called by the app: from now on the store reports a PURCHASED, not yet
     * acknowledged purchase of productId (in queryPurchasesAsync and in a purchase flow for it).
     * null takes the purchase back, so that the store answers unpaid again.
     */
    public static void grantPurchaseForTest(String productId) {
        grantedProductId = productId;
        grantedAcknowledged = false;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Here build() accepts a null listener and a skipped enablePendingPurchases; the library's
         * build() throws in either case.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * There is no isReady check: the library answers a call on an unconnected client with
     * SERVICE_DISCONNECTED, and this stub answers OK.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = ProductType.INAPP.equals(params.getProductType()) ? ownedPurchases() : new ArrayList<>();
        mainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned));
    }

    /** Each product asked for, titled after its id, at one price in the device's currency. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            String id = product.getProductId();
            String words = id.replace('_', ' ');
            String title = words.isEmpty() ? words : Character.toUpperCase(words.charAt(0)) + words.substring(1);
            details.add(new ProductDetails(id, title, NumberFormat.getCurrencyInstance().format(1.99)));
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        boolean owned = grantedProductId != null && tokenFor(grantedProductId).equals(params.getPurchaseToken());
        if (owned) {
            grantedAcknowledged = true;
        }
        int code = owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }

    /**
     * The flow "opens" and closes at once: it ends as cancelled by the user, unless a test has
     * granted one of the products in it.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is never used; the library shows its purchase screen over it.
        boolean bought = grantedProductId != null && params.getProductIds().contains(grantedProductId);
        List<Purchase> owned = ownedPurchases();
        mainHandler.post(() -> {
            if (purchasesUpdatedListener == null) return;
            if (bought) {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), owned);
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    private static List<Purchase> ownedPurchases() {
        if (grantedProductId == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Collections.singletonList(
                new Purchase(grantedProductId, tokenFor(grantedProductId), grantedAcknowledged)));
    }

    private static String tokenFor(String productId) {
        return "test-purchase." + productId;
    }
}
