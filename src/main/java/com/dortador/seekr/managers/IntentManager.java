/*
 * Turns an integer screen id into an Intent for the matching activity and starts it from the
 * calling activity, so callers switch screens by id without naming activity classes.
 */
package com.dortador.seekr.managers;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dortador.seekr.activities.ActivityLogin;
import com.dortador.seekr.activities.ActivityLoginGPlus;
import com.dortador.seekr.activities.ActivityRoot;

public class IntentManager {

	public static final int FRAGMENT_POPULAR = 6;
	public static final int FRAGMENT_POPULAR_GRID = 9;
	public static final int FRAGMENT_MOVIE = 7;
	public static final int FRAGMENT_SHOW = 8;
	public static final int FRAGMENT_FILTER = 10;
	public static final int FRAGMENT_MENU_SETTINGS = 5;
	public static String FRAGMENT_ID_KEY = "FRAGMENT_ID_KEY";

	// Screen ids
	public static final int SCREEN_MAIN = 4;
	public static final int SCREEN_LOGIN = 0;
	public static final int SCREEN_LOGIN_FB = 1;
	public static final int SCREEN_LOGIN_GOOGLE = 2;
	public static final int SCREEN_SEND_MAIL = 3;

	/**
	 * Each branch only builds the Intent, and the launch happens once after the switch, so a new
	 * case needs only to assign i and break.
	 */
	public static void LaunchIntent(Activity owner, int screen_id) {
		Intent i;
		switch (screen_id) {
		case SCREEN_MAIN: {
			i = new Intent(owner, ActivityRoot.class);
			break;
		}
		case SCREEN_LOGIN_GOOGLE:
			// This sets the title of the calling activity, not of the Google login screen being
			// opened.
			owner.setTitle("Login with Google");
			i = new Intent(owner, ActivityLoginGPlus.class);
			break;
		case SCREEN_LOGIN: {
			i = new Intent(owner, ActivityLogin.class);
			// NEW_TASK with CLEAR_TASK removes every activity in the current task, so Back cannot
			// return to signed-in screens, and NO_HISTORY keeps the login screen out of the back
			// stack once the user leaves it.
			i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			break;
		}
		// Ids with no case here, such as SCREEN_LOGIN_FB (1) and SCREEN_SEND_MAIL (3), are logged
		// and open ActivityLogin without the flags the SCREEN_LOGIN case adds.
		default: {
			Log.d("Dortador", "Unrecognized screen id: " + screen_id);
			i = new Intent(owner, ActivityLogin.class);
			break;
		}
		}
		Log.d("Dortador", "Switching screen to screen id = " + screen_id);
		owner.startActivity(i);
	}
}
