/*
 * Stand-in for Google Mobile Ads' banner view (play-services-ads is not served). It is a real
 * view that stays empty: no ad is ever served, and each load reports a failure to the listener on
 * the main thread, as the SDK does when it has no ad to show.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /**
     * The size can be set again here; the SDK throws when it is set twice.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** Reports "no fill" to the listener; the view stays empty. */
    public void loadAd(AdRequest request) {
        mainHandler.post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError(3, "No ad to show: ads are not served", "com.google.android.gms.ads"));
            }
        });
    }

    /** Drops a load report that has not been delivered yet. */
    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void pause() {
    }

    public void resume() {
    }
}
