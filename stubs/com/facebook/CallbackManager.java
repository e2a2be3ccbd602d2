package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the Facebook SDK (its artifacts do not resolve here): a sign-in stand-in with only
 * what org.bradero.util.Facebook calls, in the real names. A result reaches the callback registered for its request code.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Stand-in only: what LoginManager registers for its request code. */
    interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** Stand-in only. */
    class Impl implements CallbackManager {
        private final Map<Integer, Callback> _callbacks = new HashMap<>();

        public void registerCallback(int requestCode, Callback callback) {
            _callbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Callback callback = _callbacks.get(requestCode);
            return callback != null && callback.onActivityResult(resultCode, data);
        }
    }
}
