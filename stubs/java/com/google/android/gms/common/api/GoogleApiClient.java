// Stand-in for Google Play services (sign-in and games), a sign-in service not rebuilt here: see Auth.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
    private final Map<Api<?>, Object> apis;
    private boolean connected;

    private GoogleApiClient(Map<Api<?>, Object> apis) {
        this.apis = apis;
    }

    /**
     * Connects at once in this stub, while the real client connects asynchronously and reports
     * through its connection callbacks.
     */
    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {
        private final Map<Api<?>, Object> apis = new HashMap<>();

        public Builder(Context context) {
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public Builder addApi(Api<?> api) {
            apis.put(api, null);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }
}
