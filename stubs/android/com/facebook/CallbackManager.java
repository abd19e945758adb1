/*
 * Stand-in for the Facebook SDK's callback manager. Facebook sign-in is a service that cannot run
 * here; this hands each activity result to the callback registered for its request code.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    interface ResultCallback {
        void onActivityResult(int resultCode, Intent data);
    }

    class Impl implements CallbackManager {
        private final Map<Integer, ResultCallback> callbacks = new HashMap<Integer, ResultCallback>();

        public void registerCallback(int requestCode, ResultCallback callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultCallback callback = callbacks.get(requestCode);
            if (callback == null) {
                return false;
            }
            callback.onActivityResult(resultCode, data);
            return true;
        }
    }
}
