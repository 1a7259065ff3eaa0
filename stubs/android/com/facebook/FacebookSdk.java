/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookSdk (a sign-in service, not rebuilt here).
 * Initialising only keeps the application context; nothing is contacted.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context sApplicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context applicationContext) {
        sApplicationContext = applicationContext.getApplicationContext();
    }
}
