/*
 * Stand-in for the Facebook SDK's com.facebook.AccessToken. The current token is set by the
 * stand-in login (com.facebook.login.LoginManager) and cleared by its logOut.
 */
package com.facebook;

public final class AccessToken {
    private static AccessToken sCurrentAccessToken;

    private final String token;

    /**
     * This takes only the token string, while the SDK's constructor also takes app and user ids.
     */
    public AccessToken(String token) {
        this.token = token;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }
}
