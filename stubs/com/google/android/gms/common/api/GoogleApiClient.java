// Stand-in for Google Play services: a client of the APIs added to it. Nothing to reach here, so connecting is local and recorded to the log.
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private final List<Api> apis;
    private boolean connected;

    private GoogleApiClient(List<Api> apis) {
        this.apis = apis;
    }

    public void connect() {
        connected = true;
        Log.i("GoogleApiClient", "Connected to " + apis);
    }

    public void disconnect() {
        if (connected) {
            connected = false;
            Log.i("GoogleApiClient", "Disconnected from " + apis);
        }
    }

    public static final class Builder {
        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new ArrayList<>(apis));
        }
    }
}
