/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (not served
 * here): registration answers a new registration id while GooglePlayServicesUtil reports the
 * services available, and fails with IOException("SERVICE_NOT_AVAILABLE") otherwise. Nothing is
 * sent anywhere.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        // Gives a new object on every call, unlike the library, which hands back one shared
        // instance.
        return new GoogleCloudMessaging(context);
    }

    /** Blocking; call it off the main thread. The id holds letters and digits only. */
    public String register(String... senderIds) throws IOException {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) != ConnectionResult.SUCCESS) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        return "gcm" + UUID.randomUUID().toString().replace("-", "");
    }
}
