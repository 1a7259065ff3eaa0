/*
 * Stand-in for the Facebook SDK's com.facebook.login.LoginManager (a sign-in service, not rebuilt
 * here). It signs in only the account a test has set with setTestAccount: the login then makes
 * that account's token current and reports onSuccess. Without a test account every login reports
 * onCancel. Callbacks run on the main thread. The test account is static: a test clears it with
 * clearTestAccount.
 */
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

public class LoginManager {
    private static final LoginManager sInstance = new LoginManager();

    private static String sTestToken;
    private static JSONObject sTestMeFields;

    public static LoginManager getInstance() {
        return sInstance;
    }

    /**
     * For tests: the account the next logins sign in. meFields are what a Graph "/me" request
     * made with this token answers (for example id, name, email, token_for_business).
     */
    public static synchronized void setTestAccount(String token, JSONObject meFields) {
        sTestToken = token;
        sTestMeFields = meFields;
    }

    /** For tests: no account is signed in any more, and the current token is dropped. */
    public static synchronized void clearTestAccount() {
        sTestToken = null;
        sTestMeFields = null;
        AccessToken.setCurrentAccessToken(null);
    }

    public static synchronized String getTestToken() {
        return sTestToken;
    }

    public static synchronized JSONObject getTestMeFields() {
        return sTestMeFields;
    }

    /**
     * Clears only the token, whereas the SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * What the login button does when clicked: signs in the test account, or reports cancel
     * without one.
     */
    public void logIn(final FacebookCallback<LoginResult> callback) {
        // Unlike the SDK, whose logIn takes an activity and reports through a CallbackManager,
        // this login shows no screen and reports to the callback it is given.
        String testToken = getTestToken();
        final boolean signedIn = testToken != null;
        if (signedIn) {
            AccessToken.setCurrentAccessToken(new AccessToken(testToken));
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (signedIn) {
                    callback.onSuccess(new LoginResult());
                } else {
                    callback.onCancel();
                }
            }
        });
    }
}
