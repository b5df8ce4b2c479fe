/*
 * Stand-in for Google Mobile Ads' LoadAdError (play-services-ads is not served): the failure that
 * the stand-in AdView and InterstitialAd report for every load.
 */
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
