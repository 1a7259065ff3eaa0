/*
 * Stand-in for the Facebook SDK's com.facebook.GraphResponse: the JSON object a stand-in Graph
 * request answered with, or null when it had nothing to answer.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public final JSONObject getJSONObject() {
        return jsonObject;
    }
}
