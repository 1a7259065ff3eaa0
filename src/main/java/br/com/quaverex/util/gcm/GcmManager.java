/*
 * Registers the device with Google Cloud Messaging and keeps the returned id in a private
 * preferences file of its own. getRegistrationId only reads what an earlier register stored.
 */
package br.com.quaverex.util.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Keeps this device's cloud messaging registration id. The id is sent as device_id with a login.
 */
public class GcmManager {
////    CONSTANTS
	/**
	 * The sender id the app registers for messages with.
	 */
	private static final String SENDER_ID = "quaverex";

	/**
	 * A file apart from Configuration's, so its keys are separate from the login data.
	 */
	private static final String PREFERENCES_NAME = "quaverex_gcm";
	private static final String KEY_REGISTRATION_ID = "registration_id";

////    METHODS
	/**
	 * @return The stored registration id, or "" when the device has not registered yet.
	 */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(KEY_REGISTRATION_ID, "");
	}

	/**
	 * Registers with cloud messaging and stores the new id. Blocking: call it off the main thread.
	 *
	 * @throws IOException when the registration fails, for example without Play services.
	 */
	public static String register(Context context) throws IOException {
		String registrationId = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
		// Overwrites any earlier id. apply writes in the background, but a getRegistrationId right
		// after already sees the new id.
		preferences(context).edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
		return registrationId;
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
