// Stand-in for the Facebook Android SDK: one Graph API call over HTTP (HttpURLConnection) to the base URL of FacebookSdk (system property graph.base.url). executeAsync works off the UI thread and hands the answer to the callback on the main thread.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends one Graph API call over HttpURLConnection on a daemon thread pool and posts the answer to
 * the callback on the main looper. GET puts the token and parameters in the query; POST keeps the
 * token in the query and sends the parameters as a form body, or as multipart when any value is a
 * byte array. Answers that are not 2xx or not JSON carry the HTTP status and any Graph error
 * message.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "GraphRequest");
        t.setDaemon(true);
        return t;
    });

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
    }

    /**
     * Returns nothing here, unlike the SDK, whose executeAsync returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            GraphResponse response = execute();
            if (callback != null) {
                mainHandler.post(() -> callback.onCompleted(response));
            }
        });
    }

    private GraphResponse execute() {
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        // The path goes straight onto the base URL with no Graph API version prefix, unlike the
        // SDK, which adds one.
        Uri.Builder url = Uri.parse(FacebookSdk.getGraphUrl() + path).buildUpon();
        boolean hasFile = false;
        for (String key : parameters.keySet()) {
            hasFile |= parameters.get(key) instanceof byte[];
        }
        boolean inQuery = httpMethod != HttpMethod.POST;
        if (accessToken != null) {
            url.appendQueryParameter("access_token", accessToken.getToken());
        }
        if (inQuery) {
            for (String key : parameters.keySet()) {
                url.appendQueryParameter(key, String.valueOf(parameters.get(key)));
            }
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url.build().toString()).openConnection();
            connection.setRequestMethod(httpMethod.name());
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            if (!inQuery) {
                connection.setDoOutput(true);
                byte[] body;
                if (hasFile) {
                    String boundary = "----" + UUID.randomUUID();
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    body = multipart(boundary);
                } else {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    Uri.Builder form = new Uri.Builder();
                    for (String key : parameters.keySet()) {
                        form.appendQueryParameter(key, String.valueOf(parameters.get(key)));
                    }
                    String encoded = form.build().getEncodedQuery();
                    body = (encoded != null ? encoded : "").getBytes(StandardCharsets.UTF_8);
                }
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in != null ? readAll(in) : "";
            return response(status, text);
        } catch (IOException e) {
            // A failed connection gives status -1 and the exception's text, where the SDK reports
            // a FacebookRequestError.
            return new GraphResponse(-1, null, null, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** String values as form fields; byte arrays as file parts named by their key. */
    private byte[] multipart(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String key : parameters.keySet()) {
            Object value = parameters.get(key);
            out.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.UTF_8));
            if (value instanceof byte[]) {
                out.write(("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + key + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write((byte[]) value);
            } else {
                out.write(("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + value).getBytes(StandardCharsets.UTF_8));
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return IOUtils.toString(input, StandardCharsets.UTF_8);
        }
    }

    /** A 2xx answer carries its JSON object; any other carries the Graph error message. */
    private static GraphResponse response(int status, String text) {
        JSONObject json = null;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            // not a JSON object
        }
        if (status >= 200 && status < 300 && json != null) {
            return new GraphResponse(status, text, json, null);
        }
        String error = "HTTP " + status;
        JSONObject graphError = json != null ? json.optJSONObject("error") : null;
        if (graphError != null) {
            error += ": " + graphError.optString("message");
        }
        return new GraphResponse(status, text, null, error);
    }
}
