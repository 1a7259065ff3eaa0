/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (not
 * served here). This host has no Play services, so it answers SERVICE_MISSING unless a test has
 * called setAvailable(true); the flag is static and stays set until changed back.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
    private static volatile boolean sAvailable = false;

    private GooglePlayServicesUtil() {
    }

    /** For tests: make Play services (and cloud messaging registration) available or not. */
    public static void setAvailable(boolean available) {
        sAvailable = available;
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return sAvailable ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    /** Missing services cannot be installed by the user here, so no status is recoverable. */
    public static boolean isUserRecoverableError(int errorCode) {
        // The library answers true for SERVICE_MISSING, which lets the app offer a recovery
        // dialog.
        return false;
    }

    /** No recovery dialog exists here. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
