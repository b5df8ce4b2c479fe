/*
 * Stand-in for Google Play Billing's PurchasesUpdatedListener (the library is not served). The
 * purchase list is null when a flow ends without a purchase.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
