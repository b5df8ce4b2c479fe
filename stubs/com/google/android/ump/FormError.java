/*
 * Stand-in for UMP's FormError (the library is not served). The stand-in never fails, so none is
 * ever made; the app only names the type.
 */
package com.google.android.ump;

public final class FormError {
    private FormError() {
    }
}
