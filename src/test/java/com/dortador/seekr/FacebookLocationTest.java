/*
 * Covers sign-in through the Facebook button and the location the login screen saves. Sign-in is
 * driven by answering the activity the button starts with a result code and intent, which reaches
 * the login activity's onActivityResult. Location is driven by the shadow LocationManager and by
 * GeocoderBackend, which replaces the platform geocoder for the tests that name it in @Config.
 * Each test expects a single saved profile or location, or none at all.
 */
package com.dortador.seekr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.dortador.seekr.activities.ActivityLogin;
import com.dortador.seekr.activities.ActivityRoot;
import com.dortador.seekr.managers.SessionManager;
import com.facebook.login.LoginManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FacebookLocationTest extends AppTestCase {

    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(SessionManager.PREF_KEY, Context.MODE_PRIVATE);
    }

    /** Taps the Facebook button and answers the sign-in screen it starts. */
    private static ActivityLogin answerFacebookSignIn(int resultCode, Intent result) {
        // A new launch each time, after the fresh process that AppTestCase prepares.
        ActivityLogin login = launch().get();
        login.findViewById(R.id.rlSignFB).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginManager.ACTION_LOGIN, signIn.getAction());
        // Delivers the answer as if the sign-in screen had finished; result may be null, as for a
        // cancel.
        shadowOf(login).receiveResult(signIn, resultCode, result);
        return login;
    }

    @Test
    public void facebookSignInSavesTheProfileAndSkipsLoginUntilLogOut() throws Exception {
        // The profile has no gender or timezone fields.
        ActivityLogin login = answerFacebookSignIn(Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_TOKEN, "token-1")
                .putExtra(LoginManager.EXTRA_PROFILE, "{\"id\":\"fb-42\",\"name\":\"Ada King\",\"email\":\"ada@example.org\",\"locale\":\"en_GB\"}"));
        // Sign-in finishes asynchronously, so the test waits until the login screen asks for its
        // next activity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityRoot root = follow(login, ActivityRoot.class).get();
        // A Facebook sign-in is expected to leave SIGNED_IN at 3, with the profile stored in
        // preferences.
        assertEquals(3, SessionManager.User.SIGNED_IN);
        assertEquals("fb-42", preferences().getString("fbid", null));
        assertEquals("ada@example.org", preferences().getString(SessionManager.USER_EMAIL, null));
        assertEquals("Ada King", preferences().getString(SessionManager.USER_SOCIAL_NAME, null));
        assertEquals("en_GB", preferences().getString(SessionManager.USER_SOCIAL_LOCALE, null));

        // freshProcess clears the in-memory user but only rewrites the URL and location settings.
        // The stored profile survives, and the next launch goes straight to ActivityRoot and
        // finishes.
        freshProcess();
        ActivityLogin next = launch().get();
        assertEquals(ActivityRoot.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertTrue(next.isFinishing());

        click(root, R.id.rl_settings);
        // Settings open under tag "5", and tapping tv_fb there signs out, so a later launch stays
        // on the login screen.
        fragmentView(root, "5").findViewById(R.id.tv_fb).performClick();
        freshProcess();
        assertNull(shadowOf(launch().get()).getNextStartedActivity());
    }

    @Test
    public void facebookSignInSendsTheProfileAsUtf8() throws Exception {
        // Collects the raw request body, so the encoding is checked on bytes, not on decoded text.
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        HttpServer dev = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        dev.createContext("/", exchange -> {
            // Reads one byte at a time until read() returns -1 at the end of the body.
            for (int b; (b = exchange.getRequestBody().read()) >= 0; ) sent.write(b);
            byte[] answer = "{\"session_token\":\"t\",\"user_id\":\"7\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        dev.start();
        // Only sign-in goes to this server; SYSTEM_URL still names the class-wide server.
        preferences().edit().putString(SessionManager.SESSION_DEV_URL, "http://127.0.0.1:" + dev.getAddress().getPort() + "/").commit();
        try {
            ActivityLogin login = answerFacebookSignIn(Activity.RESULT_OK, new Intent()
                    .putExtra(LoginManager.EXTRA_TOKEN, "token-2")
                    .putExtra(LoginManager.EXTRA_PROFILE, "{\"id\":\"fb-43\",\"name\":\"\u0141ukasz \u017bak\"}"));
            waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        } finally {
            // The server stops before the check; sent keeps whatever the handler copied.
            dev.stop(0);
        }
        // The name is found only if the body was sent as UTF-8; another charset would give other
        // bytes.
        assertTrue(sent.toString("UTF-8"), sent.toString("UTF-8").contains("\u0141ukasz \u017bak"));
    }

    @Test
    public void cancelledFacebookSignInStaysOnLogin() throws Exception {
        ActivityLogin login = answerFacebookSignIn(Activity.RESULT_CANCELED, null);
        // Runs any work the cancel posted before the test checks that nothing started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(SessionManager.SIGN_NONE, SessionManager.User.SIGNED_IN);
    }

    /** The platform's geocoding backend, answering with the addresses a test gives. */
    @Implements(Geocoder.class)
    public static class GeocoderBackend {
        /**
         * Static and shared by every test using this shadow; locationWith sets it each time.
         */
        static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    private static LocationManager locationWith(boolean gps, String postalCode) {
        // Turns location use back on after freshProcess switched it off.
        preferences().edit().putBoolean(SessionManager.SETTINGS_USE_LOCATION, true).commit();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The gps flag decides whether the login screen sees GPS on or asks to turn it on.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7484);
        fix.setLongitude(-73.9857);
        fix.setTime(1000);
        // The same fix is returned whatever the provider state, so only the gps flag differs
        // between tests.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.US);
        address.setLocality("New York");
        address.setCountryName("United States");
        address.setPostalCode(postalCode);
        GeocoderBackend.addresses = Collections.singletonList(address);
        return manager;
    }

    @Test
    @Config(shadows = GeocoderBackend.class)
    public void loginScreenSavesTheGeocodedLocation() throws Exception {
        locationWith(true, "10001");
        launch();
        // The location is saved off the main path, so the test waits until the city key appears.
        waitFor(() -> preferences().contains(SessionManager.USER_CITY));
        assertEquals("New York", preferences().getString(SessionManager.USER_CITY, null));
        assertEquals("United States", preferences().getString(SessionManager.USER_COUNTRY, null));
        assertEquals("10001", preferences().getString(SessionManager.USER_LOCATIONPOSTALCODE, null));
    }

    @Test
    @Config(shadows = GeocoderBackend.class)
    public void locationWithoutPostalCodeSavesNothing() throws Exception {
        // With no postal code in the address, nothing is expected to be saved, not even the city.
        locationWith(true, null);
        launch();
        // Only one idle pass runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, preferences().contains(SessionManager.USER_CITY));
    }

    @Test
    public void gpsOffOffersLocationSettings() {
        // This test names no shadows in @Config, so GeocoderBackend is not in use; only GPS being
        // off matters.
        locationWith(false, "10001");
        ActivityLogin login = launch().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.msg_gps_turned_off), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
        // The dialog's other choice is expected to read as the app's cancel label.
        assertEquals(login.getString(R.string.btn_cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }
}
