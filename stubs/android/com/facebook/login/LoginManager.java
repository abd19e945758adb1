/*
 * Stand-in for the Facebook SDK's sign-in manager. Facebook sign-in is a service that cannot run
 * here: logInWithReadPermissions starts the sign-in screen (ACTION_LOGIN) for a result, and whoever
 * runs the app answers it. RESULT_OK with EXTRA_TOKEN and EXTRA_PROFILE (the user's Graph JSON)
 * signs in, RESULT_CANCELED cancels, anything else is an error.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_PROFILE = "profile";

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode == Activity.RESULT_OK && data != null
                        && data.hasExtra(EXTRA_TOKEN) && data.hasExtra(EXTRA_PROFILE)) {
                    callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                            data.getStringExtra(EXTRA_PROFILE))));
                } else {
                    callback.onError(new FacebookException("Sign-in gave no access token"));
                }
            }
        });
    }

    public void logOut() {
        // The stand-in keeps no session between sign-ins, so there is nothing to forget.
    }
}
