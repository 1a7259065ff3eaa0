/*
 * Stand-in for the Facebook SDK's com.facebook.GraphRequest. Nothing is sent anywhere: a GET of
 * "/me" made with the token of the test account (see com.facebook.login.LoginManager.setTestAccount)
 * answers with that account's fields, only the ones named in the "fields" parameter (comma
 * separated; "id,name" when the parameter is absent) and only those the account has. Any other
 * request answers with no JSON object. The callback runs on the main thread.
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
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
            HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public final void executeAsync() {
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private JSONObject answer() {
        JSONObject me = LoginManager.getTestMeFields();
        String testToken = LoginManager.getTestToken();
        boolean isMe = "/me".equals(graphPath) || "me".equals(graphPath);
        if (!isMe || httpMethod != HttpMethod.GET || me == null || accessToken == null
                || testToken == null || !testToken.equals(accessToken.getToken())) {
            return null;
        }

        String fields = parameters.getString("fields");
        if (fields == null) {
            fields = "id,name";
        }

        JSONObject result = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (!name.isEmpty() && me.has(name)) {
                    result.put(name, me.get(name));
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return result;
    }
}
