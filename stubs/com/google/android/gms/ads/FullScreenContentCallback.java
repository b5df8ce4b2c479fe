/*
 * Stand-in for Google Mobile Ads' FullScreenContentCallback (play-services-ads is not served):
 * the callbacks that the app overrides. No interstitial loads, so none of them is called.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
