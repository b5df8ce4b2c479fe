/*
 * Stand-in for Google Mobile Ads' AdSize (play-services-ads is not served). It only carries the
 * size that the app gives its banner views; no ad is ever served.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** An anchored banner as wide as asked (in dp) and of the standard banner height. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Fixed height here, unlike the SDK.
        return new AdSize(width, 50);
    }
}
