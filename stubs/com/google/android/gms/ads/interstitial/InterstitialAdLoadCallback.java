/*
 * Stand-in for Google Mobile Ads' InterstitialAdLoadCallback (play-services-ads is not served):
 * the two callbacks that the app overrides. The stand-in only ever calls onAdFailedToLoad.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
