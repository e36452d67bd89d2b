/*
 * Sends GET requests or form-encoded POST requests over HttpURLConnection and wraps the status
 * code and body stream in an AppResponse. Both public methods open connections through
 * openConnection, which applies 30-second connect and read timeouts and a JSON Accept header, and
 * both finish in toResponse. An IOException at any step, including the body write or the status
 * read, is logged and becomes code -1 with a null stream. The body stream is left open for the
 * caller to read.
 */
package com.evtalor.ezywatermarklite.Utils;

import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain HTTP calls returning an AppResponse. The response's stream is the body (the error body
 * for an error status). When no connection can be made the code is -1 and the stream null, so
 * getContentData then gives null.
 */
public class HttpAppRequest {

    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    public AppResponse getJSONData(String url) {
        try {
            // A malformed URL throws MalformedURLException, which is an IOException, so it also
            // yields code -1.
            HttpURLConnection connection = openConnection(url);
            connection.setRequestMethod("GET");
            return toResponse(connection);
        } catch (IOException e) {
            Logger.errorLog("ezyWM", "HttpAppRequest:getJSONData failed for " + url + ": " + e.getMessage(), true);
            return new AppResponse(-1, null);
        }
    }

    /**
     * POSTs the map as an application/x-www-form-urlencoded form.
     */
    public AppResponse postJSONData(String url, HashMap<String, String> form) {
        try {
            StringBuilder body = new StringBuilder();
            // Joins the pairs as key=value separated by '&'; for example, {a: "x y", b: null}
            // gives a=x+y&b=, in HashMap iteration order. An empty map sends an empty body.
            for (Map.Entry<String, String> entry : form.entrySet()) {
                if (body.length() > 0)
                    body.append('&');
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            // Encoded before the connection opens so the exact byte length is known for
            // fixed-length streaming, which sends a Content-Length header instead of buffering the
            // body.
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);

            HttpURLConnection connection = openConnection(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setFixedLengthStreamingMode(bytes.length);
            // Try-with-resources closes the output stream, which completes the request body before
            // toResponse reads the status.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            return toResponse(connection);
        } catch (IOException e) {
            Logger.errorLog("ezyWM", "HttpAppRequest:postJSONData failed for " + url + ": " + e.getMessage(), true);
            return new AppResponse(-1, null);
        }
    }

    private HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setRequestProperty("Accept", "application/json");
        return connection;
    }

    private AppResponse toResponse(HttpURLConnection connection) throws IOException {
        // Sends the request if it is not yet sent and reads the status line; a network failure
        // throws IOException here, which the callers catch.
        int code = connection.getResponseCode();
        // Error statuses carry their body on getErrorStream because getInputStream throws for
        // them; getErrorStream may be null when the server sent no body.
        InputStream stream = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        return new AppResponse(code, stream);
    }
}
