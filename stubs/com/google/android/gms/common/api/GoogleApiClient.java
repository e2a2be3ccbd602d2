/*
 * A client whose connect outcome rests only on Games.hasPlayer: success calls onConnected with a
 * null hint, failure reports sign-in required.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

/*
 * Stand-in for Google Play Games services (Google's Maven is not reached here): a sign-in
 * stand-in with only what BaseGameActivity and GF2Activity call, in the real names. A connection is answered on the main looper.
 */
public class GoogleApiClient {
    private final ConnectionCallbacks _callbacks;
    private final OnConnectionFailedListener _failedListener;
    private boolean _connected = false;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        _callbacks = callbacks;
        _failedListener = failedListener;
    }

    public static final class Builder {
        private final ConnectionCallbacks _callbacks;
        private final OnConnectionFailedListener _failedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            _callbacks = callbacks;
            _failedListener = failedListener;
        }

        /**
         * Ignores the API, unlike Play services, which connects the added APIs.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(_callbacks, _failedListener);
        }
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (Games.hasPlayer()) {
                _connected = true;
                _callbacks.onConnected(null);
            } else {
                _failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
            }
        });
    }

    public void disconnect() {
        _connected = false;
    }

    public boolean isConnected() {
        return _connected;
    }
}
