/*
 * Stand-in for Google Play Billing's PurchasesResponseListener (the library is not served).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
