package com.dortador.seekr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dortador.seekr.API.DortadorAPI;
import com.dortador.seekr.API.HttpClient;
import com.dortador.seekr.activities.ActivityLogin;
import com.dortador.seekr.activities.ActivityRoot;
import com.dortador.seekr.managers.SessionManager;
import com.dortador.seekr.model.DortadorModel;
import com.dortador.seekr.stubs.SeekrApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs the app as its users do: from the launcher activity, against the stand-in API server, with
 * the process-wide state of an earlier test cleared first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static SeekrApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SeekrApiServer.start(0, SeekrApiServer.CATALOGUE);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshProcess() throws Exception {
        Field loaded = SessionManager.Session.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.set(null, false);
        SessionManager.User.SIGNED_IN = SessionManager.SIGN_NONE;
        SessionManager.User.fbid = null;
        SessionManager.User.session_token = null;
        SessionManager.User.user_id = null;
        SessionManager.User.connectFacebook = null;
        SessionManager.User.CITY = "";
        SessionManager.User.COUNTRY = "";
        SessionManager.User.LOCATIONPOSTALCODE = "";
        SessionManager.User.POSTALCODE = "";
        SessionManager.User.ZIP_CODE = "";
        SessionManager.User.savedQueries = new ArrayList<String>();
        SessionManager.User.FILTER_APPLIED = false;
        SessionManager.User.PROVIDERS_FILTER_LIST = new ArrayList<String>();
        SessionManager.Session.modeSearch = false;
        SessionManager.Session.selectedMovie = null;
        SessionManager.Session.selectedShow = null;
        HttpClient.myCookieStore = null;
        DortadorAPI.PROGRESS_DIALOG = null;

        RuntimeEnvironment.getApplication().getSharedPreferences(SessionManager.PREF_KEY, Context.MODE_PRIVATE).edit()
                .putString(SessionManager.SESSION_SYSTEM_URL, server.url())
                .putString(SessionManager.SESSION_DEV_URL, server.url())
                .putBoolean(SessionManager.SETTINGS_USE_LOCATION, false)
                .commit();
    }

    protected static ActivityController<ActivityLogin> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), ActivityLogin.class.getName());
        return Robolectric.buildActivity(ActivityLogin.class, launcher).setup();
    }

    /** Starts the activity that from asked for last, as the system would. */
    protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Taps the guest button and starts ActivityRoot once sign-in has asked for it. */
    protected static ActivityController<ActivityRoot> tapGuest(ActivityLogin login) throws Exception {
        login.findViewById(R.id.rlSignGuest).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return follow(login, ActivityRoot.class);
    }

    /** Guest sign-in from the launcher up to the popular list filled with the first page. */
    protected static ActivityController<ActivityRoot> signInAsGuest() throws Exception {
        final ActivityController<ActivityRoot> root = tapGuest(launch().get());
        waitFor(() -> popularList(root.get()).getAdapter().getCount() > 0);
        return root;
    }

    /**
     * Waits until no request of the app's client is running and the shared progress dialog is
     * closed, then lets a frame lay the screen out; a list that a short page left on screen asks
     * for its next page there, and that request is waited for too.
     */
    protected static void waitForRequest() throws Exception {
        final ThreadPoolExecutor requests = (ThreadPoolExecutor) HttpClient.client.getThreadPool();
        Callable<Boolean> settled = () -> requests.getActiveCount() == 0 && !DortadorAPI.PROGRESS_DIALOG.isShowing();
        do {
            waitFor(settled);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        } while (!settled.call());
    }

    protected static ListView popularList(Activity root) {
        return (ListView) root.findViewById(R.id.lv_popular);
    }

    /** Lets the main looper and the app's background work run until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (!condition.call()) {
            if (System.nanoTime() > deadline) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of a details list: section titles and the providers under them. */
    protected static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof String) rows.add((String) item);
            else if (item instanceof DortadorModel.Variant) rows.add(((DortadorModel.Variant) item).getDisplayName());
        }
        return rows;
    }

    /** The view of the fragment or dialog tagged tag, once it has one. */
    protected static View fragmentView(ActivityRoot root, String tag) throws Exception {
        waitFor(() -> root.getFragmentManager().findFragmentByTag(tag) != null
                && root.getFragmentManager().findFragmentByTag(tag).getView() != null);
        return root.getFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Opens the item at position of the popular list and waits for its details screen. */
    protected static ListView openDetails(ActivityRoot root, int position, String fragmentTag) throws Exception {
        ListView list = popularList(root);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        waitForRequest();
        ListView details = (ListView) fragmentView(root, fragmentTag).findViewById(R.id.lv_episodes);
        waitFor(() -> rows(details).size() > 0);
        return details;
    }

    /** The link that tapping the row at position opens through the chooser. */
    protected static String openedLink(Activity activity, ListView list, int position) {
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
