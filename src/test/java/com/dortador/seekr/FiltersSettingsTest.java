/*
 * Checks, on a guest session and through the real screens, two things: the filters fragment
 * narrows the details list to the chosen providers and saves that choice, and the settings
 * fragment saves its switches, refuses location, opens the mail and policy links and logs out of
 * Facebook. Screens are found by fragment tag through the helpers inherited from AppTestCase. Both
 * tests read and reset static SessionManager.User fields, which the screens write as they go.
 */
package com.dortador.seekr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortador.seekr.activities.ActivityRoot;
import com.dortador.seekr.managers.SessionManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class FiltersSettingsTest extends AppTestCase {

    /**
     * Goes back from the filters fragment to the details fragment tagged "7" and waits until its
     * episode list has rows again, so callers never read a list that is still being rebuilt.
     */
    private static ListView detailsAfterBack(ActivityRoot root) throws Exception {
        root.onBackPressed();
        ListView details = (ListView) fragmentView(root, "7").findViewById(R.id.lv_episodes);
        waitFor(() -> rows(details).size() > 0);
        return details;
    }

    @Test
    public void filterScreenNarrowsDetailsToChosenProvidersAndIsSaved() throws Exception {
        ActivityRoot root = signInAsGuest().get();
        openDetails(root, 0, "7");
        fragmentView(root, "7").findViewById(R.id.iv_filter).performClick();
        View filters = fragmentView(root, "10");
        assertEquals("Filters", root.getTitle().toString());
        GridView providers = (GridView) filters.findViewById(R.id.gv_providers);
        // The provider grid's order is pinned here because the clicks below go by position: 1 is
        // Amazon and 4 is Crackle.
        assertEquals(Arrays.asList("Vudu", "Amazon", "Google Play", "iTunes", "Crackle"),
                Arrays.asList(providers.getAdapter().getItem(0), providers.getAdapter().getItem(1), providers.getAdapter().getItem(2),
                        providers.getAdapter().getItem(3), providers.getAdapter().getItem(4)));

        ((SwitchCompat) filters.findViewById(R.id.sw_apply_filt)).setChecked(true);
        // With filtering switched on and no provider picked yet, only the Free and Download rows
        // remain.
        assertEquals(Arrays.asList("Free", "Download"), rows(detailsAfterBack(root)));

        fragmentView(root, "7").findViewById(R.id.iv_filter).performClick();
        filters = fragmentView(root, "10");
        providers = (GridView) filters.findViewById(R.id.gv_providers);
        // Crackle is clicked before Amazon. The rows then list Crackle after Free and Amazon after
        // Download, and the saved list below keeps this click order.
        providers.getAdapter().getView(4, null, providers).performClick();
        providers.getAdapter().getView(1, null, providers).performClick();
        assertEquals(Arrays.asList("Free", "Crackle", "Download", "Amazon"), rows(detailsAfterBack(root)));

        // Blanks the in-memory filter state and reloads it from preferences, so the asserts pass
        // only if the switch and both picks were written out.
        SessionManager.User.FILTER_APPLIED = false;
        SessionManager.User.PROVIDERS_FILTER_LIST.clear();
        SessionManager.User.LoadUser(root);
        assertTrue(SessionManager.User.FILTER_APPLIED);
        assertEquals(Arrays.asList("Crackle", "Amazon"), SessionManager.User.PROVIDERS_FILTER_LIST);
    }

    @Test
    public void settingsScreenSavesEpisodesRefusesLocationAndLogsOutOfFacebook() throws Exception {
        ActivityRoot root = signInAsGuest().get();
        // Gives the user a Facebook id, so the Facebook row has a session to log out of.
        SessionManager.User.fbid = "fb-7";
        click(root, R.id.rl_settings);
        View settings = fragmentView(root, "5");
        assertEquals("Settings", root.getTitle().toString());

        ((SwitchCompat) settings.findViewById(R.id.sw_full_episodes)).setChecked(false);
        // The switch writes straight to preferences. Reading with a default of true makes a
        // missing key fail the check.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(SessionManager.PREF_KEY, Context.MODE_PRIVATE)
                .getBoolean(SessionManager.SETTINGS_SHOW_FULL_EPISODES, true));

        SwitchCompat location = (SwitchCompat) settings.findViewById(R.id.sw_use_loc);
        location.setChecked(true);
        // The location switch springs back to off and shows a toast instead of turning location
        // on.
        assertFalse(location.isChecked());
        assertEquals("This function is not available in this version", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.ll_support).performClick();
        // The support row starts a chooser, so the mail intent is the EXTRA_INTENT wrapped inside
        // the started one.
        Intent mail = (Intent) shadowOf(root).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@dortador.example", mail.getDataString());
        settings.findViewById(R.id.ll_policy).performClick();
        assertEquals("https://dortador.example/privacy", shadowOf(root).getNextStartedActivity().getDataString());

        TextView facebook = (TextView) settings.findViewById(R.id.tv_fb);
        assertTrue(facebook.isEnabled());
        facebook.performClick();
        assertFalse(SessionManager.User.isLoggedFacebook());
        assertEquals("Log in with Facebook", facebook.getText().toString());

        // Waits for the pending request after the second rl_settings click, so the popular list is
        // loaded before openDetails picks position 1 as a show (tag "8").
        click(root, R.id.rl_settings);
        waitForRequest();
        ListView show = openDetails(root, 1, "8");
        assertEquals(Arrays.asList("Free", "YouTube", "YouTube", "YouTube"), rows(show).subList(0, 4));
        // getView skips the header views, then takes the second data row, which must be titled
        // Trailer.
        assertEquals("Trailer", ((TextView) show.getAdapter().getView(show.getHeaderViewsCount() + 1, null, show)
                .findViewById(R.id.tv_list_season_title)).getText().toString());

        // rl_back returns to the list, and the wait lets it reload before position 3 is opened.
        fragmentView(root, "8").findViewById(R.id.rl_back).performClick();
        waitForRequest();
        ListView nightDesk = openDetails(root, 3, "8");
        assertEquals(Arrays.asList("Free", "YouTube", "Crackle", "Crackle", "Crackle", "Download"), rows(nightDesk).subList(0, 6));
    }
}
