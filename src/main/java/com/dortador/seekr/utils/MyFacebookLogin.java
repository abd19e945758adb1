/*
 * The constructor ties one callback to the shared LoginManager through this instance's
 * CallbackManager, and signIn starts the flow. The result only arrives if the owning activity
 * passes its onActivityResult on to this object's onActivityResult. On success a Graph "me"
 * request runs asynchronously, so the activity hears back only when that request completes, not
 * when onSuccess returns.
 */
package com.dortador.seekr.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dortador.seekr.activities.ActivityLogin;
import com.dortador.seekr.model.DortadorModel;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Facebook sign-in for the login screen. The signed-in user's Graph profile becomes a "facebook"
 * SocialNetwork handed to ActivityLogin.FacebookLoginCallback with RESULT_OK; a cancelled or
 * failed sign-in is handed on as RESULT_CANCELED.
 */
public class MyFacebookLogin {

    private final ActivityLogin activity;
    /**
     * One per instance; only results fed in through onActivityResult below reach the callback
     * registered with it.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    public MyFacebookLogin(ActivityLogin activity) {
        this.activity = activity;
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // executeAsync returns at once, so FacebookLoginCallback runs later from the
                // request's completion rather than inside onSuccess.
                GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject me) {
                        // A missing profile object ends the same way as a user cancel, so the
                        // activity gets RESULT_CANCELED with no network either way.
                        if (me == null) {
                            MyFacebookLogin.this.activity.FacebookLoginCallback(Activity.RESULT_CANCELED, null);
                            return;
                        }
                        DortadorModel.SeekrProfile profile = new DortadorModel.SeekrProfile();
                        // optString yields "" rather than null for a missing key, and optInt
                        // yields 0. A profile without an email or timezone therefore stores "" and
                        // 0.
                        profile.fbid = me.optString("id");
                        profile.name = me.optString("name");
                        profile.email = me.optString("email");
                        profile.locale = me.optString("locale");
                        profile.gender = me.optString("gender");
                        profile.timezone = me.optInt("timezone");

                        DortadorModel.SocialNetwork socialNetwork = new DortadorModel.SocialNetwork();
                        socialNetwork.init("facebook", profile);
                        MyFacebookLogin.this.activity.FacebookLoginCallback(Activity.RESULT_OK, socialNetwork);
                    }
                }).executeAsync();
            }

            @Override
            public void onCancel() {
                MyFacebookLogin.this.activity.FacebookLoginCallback(Activity.RESULT_CANCELED, null);
            }

            @Override
            public void onError(FacebookException error) {
                // Only this path logs; the activity still sees a plain RESULT_CANCELED, as for a
                // cancel.
                Log.e("Dortador", "Facebook sign-in failed: " + error.getLocalizedMessage());
                MyFacebookLogin.this.activity.FacebookLoginCallback(Activity.RESULT_CANCELED, null);
            }
        });
    }

    public void signIn() {
        // The activity is what starts the sign-in screen, so its result comes back through the
        // activity's onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the activity's onActivityResult, or none of the three callbacks
        // above ever fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public static void logOut() {
        // Static, so it clears the LoginManager's state without needing an instance or touching
        // any registered callback.
        LoginManager.getInstance().logOut();
    }
}
