/*
 * Stand-in for Google Mobile Ads' InitializationStatus (play-services-ads is not served). The app
 * only receives it; there are no ad adapters to report on.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
