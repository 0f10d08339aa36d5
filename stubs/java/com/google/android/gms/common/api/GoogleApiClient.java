// Stand-in for Google Play services' GoogleApiClient (not the real library). connect() finishes on
// the main thread (posted to the main Looper) and then calls onConnected of every registered
// callback; registering while connected calls onConnected too. disconnect() ends the connection and
// drops a connect still under way. No Play services are reached.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {

    private final Map<Api<?>, Object> mApis;
    private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mConnected;
    private volatile boolean mConnecting;

    private GoogleApiClient(Map<Api<?>, Object> apis) {
        mApis = apis;
    }

    /**
     * Stand-in only: the options the API was added with, or null.
     */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) mApis.get(api);
    }

    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        // Always ends in onConnected: this stub has no failure path, while the real client reports
        // a failed connection to its OnConnectionFailedListener.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                mConnected = true;
                for (ConnectionCallbacks callbacks : copyCallbacks()) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void registerConnectionCallbacks(final ConnectionCallbacks callbacks) {
        synchronized (mCallbacks) {
            mCallbacks.add(callbacks);
        }
        if (mConnected) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mConnected && copyCallbacks().contains(callbacks)) {
                        callbacks.onConnected(null);
                    }
                }
            });
        }
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        synchronized (mCallbacks) {
            mCallbacks.remove(callbacks);
        }
    }

    private List<ConnectionCallbacks> copyCallbacks() {
        synchronized (mCallbacks) {
            return new ArrayList<>(mCallbacks);
        }
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public static final class Builder {
        private final Map<Api<?>, Object> mApis = new HashMap<>();

        /**
         * The context is ignored in this stub; the real builder needs it to reach Play services.
         */
        public Builder(Context context) {
        }

        public <O> Builder addApi(Api<O> api, O options) {
            mApis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mApis);
        }
    }
}
