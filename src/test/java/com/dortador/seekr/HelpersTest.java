/*
 * Exercises SessionManager.User and Session persistence and IntentManager routing directly against
 * a bare Robolectric Activity, without the app's screens. Each step writes static fields, saves
 * them to the app's shared preferences, blanks them, then loads, to see which values came back.
 * The fields are static, so a value set in one step stays visible until a load replaces it.
 */
package com.dortador.seekr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dortador.seekr.activities.ActivityLogin;
import com.dortador.seekr.activities.ActivityLoginGPlus;
import com.dortador.seekr.activities.ActivityRoot;
import com.dortador.seekr.managers.IntentManager;
import com.dortador.seekr.managers.SessionManager;
import com.dortador.seekr.managers.SessionManager.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Session storage and screen routing, through the app's own preferences. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * A plain Activity serves as the Context for preferences and as the starter whose launched
     * intents the shadow records.
     */
    private final Activity owner = Robolectric.buildActivity(Activity.class).get();

    @Test
    public void userRoundTripsAndLogoutKeepsTheSessionToken() {
        User.SIGNED_IN = SessionManager.SIGN_FB;
        User.FIRST_NAME = "Ada";
        User.EMAIL = "ada@example.org";
        User.fbid = "fb-1";
        User.session_token = "token-1";
        User.user_id = "7";
        User.SaveUser(owner);
        // Blanks every saved field, so the asserts after LoadUser can only pass with values read
        // from preferences.
        User.FIRST_NAME = User.EMAIL = "";
        User.fbid = User.session_token = User.user_id = null;
        User.LoadUser(owner);
        assertEquals("Ada", User.FIRST_NAME);
        assertEquals("ada@example.org", User.EMAIL);
        assertEquals("7", User.user_id);
        assertTrue(User.isLoggedFacebook());

        // ClearUser resets the sign-in state and the first name. The reload shows that the saved
        // email survives it.
        User.ClearUser(owner);
        User.LoadUser(owner);
        assertEquals(SessionManager.SIGN_NONE, User.SIGNED_IN);
        assertEquals("", User.FIRST_NAME);
        assertEquals("ada@example.org", User.EMAIL);

        // logout drops the Facebook id, yet the user still counts as a guest afterwards.
        User.logout(owner);
        User.LoadUser(owner);
        assertNull(User.fbid);
        assertFalse(User.isLoggedFacebook());
        assertTrue(User.isLoggedGuest());
    }

    @Test
    public void emptyLocationValuesKeepTheSavedOnes() {
        User.CITY = "Lisbon";
        User.COUNTRY = "Portugal";
        User.LOCATIONPOSTALCODE = "1100";
        User.SaveLocation(owner);
        // An empty city does not overwrite the saved Lisbon, while the non-empty Spain replaces
        // Portugal. The postal code keeps 1100 from the first save.
        User.CITY = "";
        User.COUNTRY = "Spain";
        User.SaveLocation(owner);
        User.CITY = User.COUNTRY = User.LOCATIONPOSTALCODE = "";
        User.LoadLastSavedLocation(owner);
        assertEquals("Lisbon", User.CITY);
        assertEquals("Spain", User.COUNTRY);
        assertEquals("1100", User.LOCATIONPOSTALCODE);
    }

    @Test
    public void settingsDefaultToOnAndRoundTrip() {
        // Nothing has been saved yet, so loading sets both flags to true even though the fields
        // were false. The defaults are on.
        User.SHOW_FULL_EPISODES = false;
        User.USE_LOCATION = false;
        User.LoadSettings(owner);
        assertTrue(User.SHOW_FULL_EPISODES);
        assertTrue(User.USE_LOCATION);

        User.SHOW_FULL_EPISODES = false;
        User.USE_LOCATION = false;
        User.ZIP_CODE = "10001";
        User.SaveSettings(owner);
        User.SHOW_FULL_EPISODES = true;
        User.ZIP_CODE = "";
        // LoadUser, not LoadSettings, brings the settings back here, so it reads the settings too.
        User.LoadUser(owner);
        assertFalse(User.SHOW_FULL_EPISODES);
        assertFalse(User.USE_LOCATION);
        assertEquals("10001", User.ZIP_CODE);
    }

    @Test
    public void searchQueriesAppendToTheSavedHistory() {
        // History starts empty and each save appends. Clearing the in-memory savedQueries shows
        // that the load reads both back in save order.
        assertEquals(0, User.LoadSearchQuery(owner).size());
        User.SaveSearchQuery(owner, "harbor");
        User.SaveSearchQuery(owner, "night");
        User.savedQueries.clear();
        assertEquals(Arrays.asList("harbor", "night"), User.LoadSearchQuery(owner));
    }

    @Test
    public void storedServerUrlWinsOverTheResource() {
        // With no stored URL, the server_location string resource is used. Once SESSION_SYSTEM_URL
        // is stored, LoadSession takes that value instead.
        SessionManager.Session.LoadSession(owner);
        assertEquals(owner.getString(R.string.server_location), SessionManager.Session.systemUrl);
        owner.getSharedPreferences(SessionManager.PREF_KEY, Context.MODE_PRIVATE).edit()
                .putString(SessionManager.SESSION_SYSTEM_URL, "http://127.0.0.1:9/").commit();
        SessionManager.Session.LoadSession(owner);
        assertEquals("http://127.0.0.1:9/", SessionManager.Session.systemUrl);
    }

    /**
     * Launches a screen id and returns the intent the shadow recorded as started next, which also
     * takes it off the shadow's queue.
     */
    private Intent launched(int screen) {
        IntentManager.LaunchIntent(owner, screen);
        return shadowOf(owner).getNextStartedActivity();
    }

    @Test
    public void screenIdsOpenTheirActivities() {
        assertEquals(ActivityRoot.class.getName(), launched(IntentManager.SCREEN_MAIN).getComponent().getClassName());
        assertEquals(ActivityLoginGPlus.class.getName(), launched(IntentManager.SCREEN_LOGIN_GOOGLE).getComponent().getClassName());
        Intent login = launched(IntentManager.SCREEN_LOGIN);
        assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
        // Login opens with no history in a new, cleared task, so there is nothing to go back to
        // from it.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        // SCREEN_SEND_MAIL also resolves to ActivityLogin.
        assertEquals(ActivityLogin.class.getName(), launched(IntentManager.SCREEN_SEND_MAIL).getComponent().getClassName());
    }
}
