/*
 * Drives the app through AppTestCase's fresh process and guest sign-in, then checks four
 * situations. These are leaving settings and confirming exit, a request made with no network,
 * server answers that fail or cannot be parsed, and a guest sign-in whose request fails. Each test
 * reads its outcome from what the screen, dialogs, toasts or logs show, not from the app's
 * internals. The exception is the sign-in state in the last test.
 */
package com.dortador.seekr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.dortador.seekr.API.DortadorAPI;
import com.dortador.seekr.activities.ActivityLogin;
import com.dortador.seekr.activities.ActivityRoot;
import com.dortador.seekr.managers.SessionManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

public class BackAndFailuresTest extends AppTestCase {

    @Test
    public void backReturnsFromSettingsThenAsksBeforeExit() throws Exception {
        // signInAsGuest returns only once the popular list has rows, so the root screen is fully
        // up.
        ActivityRoot root = signInAsGuest().get();
        click(root, R.id.rl_settings);
        assertEquals("Settings", root.getTitle().toString());
        // The same button closes settings; the wait lets any request and its progress dialog
        // finish before the title and icon are checked.
        click(root, R.id.rl_settings);
        waitForRequest();
        assertEquals("SEEKR", root.getTitle().toString());
        // getCreatedFromResId tells which drawable resource the button shows, so this proves the
        // settings icon came back.
        assertEquals(R.drawable.ic_action_cogwheel,
                shadowOf(((android.widget.ImageButton) root.findViewById(R.id.btn_settings)).getDrawable()).getCreatedFromResId());

        root.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(root.getString(R.string.msg_confirm_exit), shadowOf(exit).getMessage().toString());
        // Idling after the click runs the dialog's posted work; the negative answer must leave the
        // activity running.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(root.isFinishing());

        root.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(root.isFinishing());
    }

    @Test
    public void offlineRequestsOfferWifiSettingsAndSendNothing() throws Exception {
        ActivityRoot root = signInAsGuest().get();
        // The dialog of the last finished request. assertSame below proves the click created no
        // new one, meaning no request started.
        ProgressDialog last = DortadorAPI.PROGRESS_DIALOG;
        ConnectivityManager connectivity = (ConnectivityManager) root.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the app.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        popularList(root).performItemClick(null, 0, 0);
        assertSame(last, DortadorAPI.PROGRESS_DIALOG);
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(root.getString(R.string.msg_no_internet_connection), shadowOf(offline).getMessage().toString());
        offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(root).getNextStartedActivity().getAction());
        // "7" is the tag the first item's details open under (see DetailsTest), so its absence
        // shows the details never opened.
        assertNull(root.getFragmentManager().findFragmentByTag("7"));
    }

    @Test
    public void failedAndUnreadableResponsesShowTheirFailToast() throws Exception {
        ActivityRoot root = signInAsGuest().get();
        // Called directly, bypassing the list. waitForRequest returns only once the request is
        // done and the progress dialog is closed, so the toast already exists.
        DortadorAPI.WebServices.GetVideoDetails(root, "movie", 9999);
        waitForRequest();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Fetching video fail"));

        // A second local server on a free port that answers every path with 200 and the body "not
        // json". The request succeeds over HTTP, and only reading its body can fail.
        HttpServer garbage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        garbage.createContext("/", exchange -> {
            byte[] body = "not json".getBytes();
            // The exact body length is declared before writing; close() ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        garbage.start();
        try {
            // Set on the in-memory session rather than in preferences, pointing the next request
            // at the server above.
            SessionManager.Session.systemUrl = "http://127.0.0.1:" + garbage.getAddress().getPort() + "/";
            DortadorAPI.WebServices.GetPopular(root, false);
            waitForRequest();
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Fetching Popular Fail"));
        } finally {
            // In finally with no delay, so the port is freed even when the assertion fails.
            garbage.stop(0);
        }
    }

    @Test
    public void failedSignInStaysOnLogin() throws Exception {
        // Changes only the sign-in setting, under a "nowhere/" path, while SYSTEM_URL keeps the
        // working server.
        RuntimeEnvironment.getApplication().getSharedPreferences(SessionManager.PREF_KEY, Context.MODE_PRIVATE).edit()
                .putString(SessionManager.SESSION_DEV_URL, server.url() + "nowhere/").commit();
        ActivityLogin login = launch().get();
        login.findViewById(R.id.rlSignGuest).performClick();
        // A failed sign-in starts nothing, so the "postJson fail" log under tag "Seekr" is the
        // only sign the attempt ended.
        waitFor(() -> ShadowLog.getLogsForTag("Seekr").stream().anyMatch(log -> log.msg.startsWith("postJson fail")));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(SessionManager.SIGN_NONE, SessionManager.User.SIGNED_IN);
    }
}
