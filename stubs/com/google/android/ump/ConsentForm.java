/*
 * Stand-in for UMP's ConsentForm (the library is not served): only its dismissed listener, which
 * the stand-in calls with a null error because no form is required.
 */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
