/*
 * Abstract, empty subclass of the ads library's interstitial ad type.
 */
package app.listener;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public abstract class BaseListener extends InterstitialAd
{
}
