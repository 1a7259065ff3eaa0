/*
 * Wraps one private SharedPreferences file holding the signed-in user's tokens, session,
 * community, profile fields and the first-run flag. Every getter reads straight from the
 * preferences with a fixed default, and every setter writes a single key with apply. Each
 * Configuration reads the same file, so values written through one instance are seen by every
 * other.
 */
package br.com.quaverex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored login and the first-run flag, kept in the app's SharedPreferences so they survive a
 * restart. String getters give "" when nothing is stored, getCommunity 0, getIsAdmin false, and
 * getIsFirstRun true until setIsFirstRun(false) has been called.
 */
public class Configuration {
////    CONSTANTS
	private static final String PREFERENCES_NAME = "quaverex_configuration";

	/**
	 * Key names inside the preferences file; changing one orphans what is already stored under the
	 * old name.
	 */
	private static final String KEY_IS_FIRST_RUN = "is_first_run";
	private static final String KEY_OAUTH_TOKEN = "oauth_token";
	private static final String KEY_REFRESH_TOKEN = "refresh_token";
	private static final String KEY_SESSION_ID = "session_id";
	private static final String KEY_COMMUNITY = "community";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_IS_ADMIN = "is_admin";
	private static final String KEY_USER_EMAIL = "user_email";
	private static final String KEY_USER_AVATAR = "user_avatar";

////    ATTRIBUTES
	private SharedPreferences mPreferences;

////    METHODS
	public Configuration(Context context) {
		mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public boolean getIsFirstRun() {
		// Absent key means never set, so a fresh install or cleared data counts as a first run.
		return mPreferences.getBoolean(KEY_IS_FIRST_RUN, true);
	}

	public void setIsFirstRun(boolean isFirstRun) {
		mPreferences.edit().putBoolean(KEY_IS_FIRST_RUN, isFirstRun).apply();
	}

	public String getOAuthToken() {
		return getString(KEY_OAUTH_TOKEN);
	}

	public void setOAuthToken(String oauthToken) {
		putString(KEY_OAUTH_TOKEN, oauthToken);
	}

	public String getRefreshToken() {
		return getString(KEY_REFRESH_TOKEN);
	}

	public void setRefreshToken(String refreshToken) {
		putString(KEY_REFRESH_TOKEN, refreshToken);
	}

	public String getSessionId() {
		return getString(KEY_SESSION_ID);
	}

	public void setSessionId(String sessionId) {
		putString(KEY_SESSION_ID, sessionId);
	}

	public int getCommunity() {
		// 0 stands for no stored community.
		return mPreferences.getInt(KEY_COMMUNITY, 0);
	}

	public void setCommunity(int community) {
		mPreferences.edit().putInt(KEY_COMMUNITY, community).apply();
	}

	public String getUsername() {
		return getString(KEY_USERNAME);
	}

	public void setUsername(String username) {
		putString(KEY_USERNAME, username);
	}

	public boolean getIsAdmin() {
		return mPreferences.getBoolean(KEY_IS_ADMIN, false);
	}

	public void setIsAdmin(boolean isAdmin) {
		mPreferences.edit().putBoolean(KEY_IS_ADMIN, isAdmin).apply();
	}

	public String getUserEmail() {
		return getString(KEY_USER_EMAIL);
	}

	public void setUserEmail(String userEmail) {
		putString(KEY_USER_EMAIL, userEmail);
	}

	public String getUserAvatar() {
		return getString(KEY_USER_AVATAR);
	}

	public void setUserAvatar(String userAvatar) {
		putString(KEY_USER_AVATAR, userAvatar);
	}

	/**
	 * A null value removes the key, so its getter gives "" again.
	 */
	private void putString(String key, String value) {
		// Every string setter goes through here, so a null argument to setOAuthToken, setUsername
		// and the others clears that key.
		mPreferences.edit().putString(key, value).apply();
	}

	private String getString(String key) {
		// "" rather than null is the default, so callers can test isEmpty without a null check.
		return mPreferences.getString(key, "");
	}
}
