package com.dortador.seekr.activities;

import android.app.Activity;

/**
 * The Google sign-in screen that IntentManager opens for SCREEN_LOGIN_GOOGLE. Nothing in the app
 * signs in with Google, so it shows nothing of its own.
 */
public class ActivityLoginGPlus extends Activity {
}
