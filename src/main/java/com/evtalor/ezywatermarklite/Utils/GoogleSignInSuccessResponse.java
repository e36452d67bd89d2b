/*
 * Holds the HTTP transport, JSON factory and request initializer as one value. The Google API
 * client library's service builders take these three together. The fields are private and set only
 * in the constructor, so the getters return exactly what was passed in.
 */
package com.evtalor.ezywatermarklite.Utils;

import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

public class GoogleSignInSuccessResponse {
    private HttpTransport transport;
    private JsonFactory jsonFactory;
    private HttpRequestInitializer initializer;

    public GoogleSignInSuccessResponse(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer initializer) {
        this.transport = transport;
        this.jsonFactory = jsonFactory;
        this.initializer = initializer;
    }

    public HttpTransport getTransport() {
        return transport;
    }

    public JsonFactory getJsonFactory() {
        return jsonFactory;
    }

    public HttpRequestInitializer getInitializer() {
        return initializer;
    }
}
