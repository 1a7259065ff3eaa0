/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookSdk (a sign-in service, not rebuilt here).
 * Initialising does nothing; nothing is contacted.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
