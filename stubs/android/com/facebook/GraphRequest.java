/*
 * Stand-in for the Facebook SDK's com.facebook.GraphRequest. Nothing is sent anywhere: the app only
 * asks for "/me", and a request made with the token of the test account (see
 * com.facebook.login.LoginManager.setTestAccount) answers with that account's fields, only the ones
 * named in the "fields" parameter (comma separated) and only those the account has. Any other
 * token gets no JSON object. The callback runs on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final Bundle parameters;
    private final Callback callback;

    /**
     * graphPath and httpMethod are ignored, unlike the SDK, which requests that path with that
     * method.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
            HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.parameters = parameters;
        this.callback = callback;
    }

    /**
     * Returns nothing, unlike the SDK, which returns a GraphRequestAsyncTask; here the answer is
     * built at once on the calling thread.
     */
    public final void executeAsync() {
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private JSONObject answer() {
        JSONObject me = LoginManager.getTestMeFields();
        String testToken = LoginManager.getTestToken();
        if (me == null || accessToken == null || testToken == null || !testToken.equals(accessToken.getToken())) {
            return null;
        }

        JSONObject result = new JSONObject();
        try {
            for (String field : parameters.getString("fields").split(",")) {
                String name = field.trim();
                if (me.has(name)) {
                    result.put(name, me.get(name));
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return result;
    }
}
