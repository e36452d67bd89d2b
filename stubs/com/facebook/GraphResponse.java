// Stand-in for the Facebook Android SDK: the answer to a Graph request; the JSON object is there only for a successful answer.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final int statusCode;
    private final String body;
    private final JSONObject jsonObject;
    private final String error;

    GraphResponse(int statusCode, String body, JSONObject jsonObject, String error) {
        this.statusCode = statusCode;
        this.body = body;
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response: responseCode: " + statusCode + ", graphObject: " + jsonObject
                + ", error: " + (error != null ? error : "null") + (jsonObject == null && body != null ? ", body: " + body : "") + "}";
    }
}
