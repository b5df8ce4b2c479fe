/*
 * Stand-in for Google Mobile Ads' AdListener (play-services-ads is not served): the two
 * callbacks that the app overrides. The stand-in AdView only ever calls onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
