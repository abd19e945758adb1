/*
 * Stand-in for the Facebook SDK's Graph request (see CallbackManager). A "me" request answers, on
 * the main thread, with the profile that came with the access token; null when it is not JSON.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                try {
                    me = new JSONObject(accessToken.profileJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onCompleted(me);
            }
        });
    }
}
