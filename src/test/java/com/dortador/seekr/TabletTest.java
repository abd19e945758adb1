/*
 * Runs the app at a size where the login screen sets the session to tablet mode. It then checks
 * the two horizontal popular grids, their paging by drag, opening details from a grid, and the
 * filters and settings screens with their OK and Cancel buttons. signInOnTablet is the common
 * start: it types a zip code, signs in as a guest and waits for both grids to hold a first page of
 * 16. The grids fill column by column, 4 items down each column, so ids are checked at positions
 * worked out from the page arrays in Session.videos.
 */
package com.dortador.seekr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ToggleButton;
import android.support.v7.widget.SwitchCompat;

import com.dortador.seekr.activities.ActivityLogin;
import com.dortador.seekr.activities.ActivityRoot;
import com.dortador.seekr.managers.SessionManager;
import com.dortador.seekr.model.DortadorModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The sw600dp configuration: tablet mode comes from the login layout's zip field. */
@Config(qualifiers = "w800dp-h1280dp")
public class TabletTest extends AppTestCase {

    /**
     * Tablet mode is already on when the login screen is shown. The typed zip becomes
     * User.ZIP_CODE once the guest button is tapped.
     */
    private static ActivityController<ActivityRoot> signInOnTablet() throws Exception {
        ActivityLogin login = launch().get();
        assertTrue(SessionManager.Session.modeTablet);
        ((EditText) login.findViewById(R.id.etZip)).setText("10001");
        ActivityController<ActivityRoot> root = tapGuest(login);
        assertEquals("10001", SessionManager.User.ZIP_CODE);
        // Both grids must hold their first page before a test starts.
        waitFor(() -> grid(root.get(), R.id.gv_popular).getCount() == 16 && grid(root.get(), R.id.gv_popular_region).getCount() == 16);
        return root;
    }

    private static GridView grid(ActivityRoot root, int id) {
        return (GridView) root.findViewById(id);
    }

    /**
     * Returns the id of the item at a grid position; positions count across each row before moving
     * down.
     */
    private static int id(GridView grid, int position) {
        return ((DortadorModel.VideoItem) grid.getAdapter().getItem(position)).getId();
    }

    /**
     * Drags the grid's scroll view to its end twice, the second time before the next page has
     * come, and waits for that one page to widen the grid to count titles.
     */
    private static void dragToNextPage(HorizontalScrollView scroll, GridView grid, int count) throws Exception {
        // The width is taken before loading, so the wait can tell that the grid grew once the new
        // page arrived.
        final int width = grid.getWidth();
        scroll.scrollTo(width, 0);
        for (int drag = 0; drag < 2; drag++) {
            long now = SystemClock.uptimeMillis();
            // Each gesture is a move then an up at the same point; the scroll position itself
            // comes from scrollTo.
            scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10, 0));
            scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        waitFor(() -> grid.getCount() == count && grid.getWidth() > width);
        // Lets any further request finish, so the count assert would catch an extra page.
        waitForRequest();
        assertEquals(count, grid.getCount());
    }

    @Test
    public void gridsFillFromTheServerAndPageInColumnOrder() throws Exception {
        ActivityController<ActivityRoot> controller = signInOnTablet();
        final ActivityRoot root = controller.get();
        final GridView popular = grid(root, R.id.gv_popular);
        DortadorModel.VideoItem[] firstPage = SessionManager.Session.videos;
        // 16 items in 4 rows make 4 columns. Item k of a page sits at row k mod 4, column k div 4,
        // so position 1 (row 0, column 1) holds item 4 and position 4 (row 1, column 0) holds item
        // 1.
        assertEquals(4, popular.getNumColumns());
        assertEquals(firstPage[4].getId(), id(popular, 1));
        assertEquals(firstPage[1].getId(), id(popular, 4));
        assertEquals(View.GONE, root.findViewById(R.id.lv_popular).getVisibility());

        HorizontalScrollView scroll = (HorizontalScrollView) root.findViewById(R.id.hsv_popular);
        // Paging needs a laid-out scroll view and a grid wider than it.
        waitFor(() -> popular.getWidth() > scroll.getWidth() && scroll.getWidth() > 0);
        dragToNextPage(scroll, popular, 32);

        DortadorModel.VideoItem[] secondPage = SessionManager.Session.videos;
        // 32 items make 8 columns: columns 0-3 hold the first page and 4-7 the second. So position
        // 3 is first-page item 12, positions 4 and 7 are second-page items 0 and 12, and row 1
        // starts again at position 8 with first-page item 1.
        assertEquals(8, popular.getNumColumns());
        assertEquals(firstPage[12].getId(), id(popular, 3));
        assertEquals(secondPage[0].getId(), id(popular, 4));
        assertEquals(secondPage[12].getId(), id(popular, 7));
        assertEquals(firstPage[1].getId(), id(popular, 8));
        assertEquals(secondPage[1].getId(), id(popular, 12));

        dragToNextPage(scroll, popular, 36);
        DortadorModel.VideoItem[] lastPage = SessionManager.Session.videos;
        // A last page of 4 adds one column, 9 in all, and fills column 8. Position 8 is its item
        // 0, and position 35 (row 3, column 8) is its item 3.
        assertEquals(9, popular.getNumColumns());
        assertEquals(lastPage[0].getId(), id(popular, 8));
        assertEquals(lastPage[3].getId(), id(popular, 35));

        final GridView region = grid(root, R.id.gv_popular_region);
        HorizontalScrollView regionScroll = (HorizontalScrollView) root.findViewById(R.id.hsv_popular_region);
        // The region grid pages the same way and ends on the same last page.
        dragToNextPage(regionScroll, region, 32);
        dragToNextPage(regionScroll, region, 36);
        assertEquals(lastPage[3].getId(), id(region, 35));
        assertEquals(0, ShadowToast.shownToastCount());

        // Position 4 is second-page item 0. Its type decides whether the details fragment is
        // tagged "7" for a movie or "8" otherwise.
        popular.performItemClick(null, 4, 4);
        waitForRequest();
        waitFor(() -> root.getFragmentManager().findFragmentByTag(secondPage[0].getType().equals("movie") ? "7" : "8") != null);

        root.onBackPressed();
        waitFor(() -> grid(root, R.id.gv_popular).getCount() == 16 && grid(root, R.id.gv_popular_region).getCount() == 16);
        // On tablet a search hides the grids and shows the list instead, with the 3 harbor
        // results.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "harbor"));
        waitForRequest();
        assertEquals(View.VISIBLE, root.findViewById(R.id.lv_popular).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_popular_grids).getVisibility());
        assertEquals(3, popularList(root).getAdapter().getCount());
    }

    @Test
    public void filtersDialogAppliesOnOkAndRestoresOnCancel() throws Exception {
        final ActivityRoot root = signInOnTablet().get();
        grid(root, R.id.gv_popular).performItemClick(null, 0, 0);
        waitForRequest();
        final ListView details = (ListView) fragmentView(root, "7").findViewById(R.id.lv_episodes);
        // The details list holds 8 rows before any filter is applied.
        waitFor(() -> rows(details).size() == 8);
        assertTrue(fragmentView(root, "7").findViewById(R.id.sv_details).isShown());

        fragmentView(root, "7").findViewById(R.id.iv_filter).performClick();
        View filters = fragmentView(root, "10");
        ((SwitchCompat) filters.findViewById(R.id.sw_apply_filt)).setChecked(true);
        GridView providers = (GridView) filters.findViewById(R.id.gv_providers);
        assertEquals("Vudu", providers.getAdapter().getItem(0));
        providers.getAdapter().getView(0, null, providers).performClick();
        // OK applies the choice. Idling the main looper runs the posted work, after which the rows
        // list Vudu after Download.
        filters.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Free", "Download", "Vudu"), rows(details));

        fragmentView(root, "7").findViewById(R.id.iv_filter).performClick();
        filters = fragmentView(root, "10");
        providers = (GridView) filters.findViewById(R.id.gv_providers);
        ToggleButton amazon = (ToggleButton) providers.getAdapter().getView(1, null, providers);
        assertEquals("Amazon", amazon.getText().toString());
        amazon.performClick();
        // A toggle updates PROVIDERS_FILTER_LIST at once, before OK or Cancel is pressed.
        assertEquals(Arrays.asList("Vudu", "Amazon"), SessionManager.User.PROVIDERS_FILTER_LIST);
        // Cancel restores the list as it was when the screen opened, and the rows stay unchanged.
        filters.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Vudu"), SessionManager.User.PROVIDERS_FILTER_LIST);
        assertEquals(Arrays.asList("Free", "Download", "Vudu"), rows(details));
    }

    @Test
    public void settingsDialogSavesOnOkAndCancelUndoes() throws Exception {
        final ActivityRoot root = signInOnTablet().get();
        click(root, R.id.rl_settings);
        View settings = fragmentView(root, "5");
        ((EditText) settings.findViewById(R.id.et_zip_code)).setText("94110");
        // OK writes the zip code to preferences under SETTINGS_ZIP_CODE.
        settings.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("94110", RuntimeEnvironment.getApplication().getSharedPreferences(SessionManager.PREF_KEY, Context.MODE_PRIVATE)
                .getString(SessionManager.SETTINGS_ZIP_CODE, null));

        click(root, R.id.rl_settings);
        settings = fragmentView(root, "5");
        // Reopened settings show the saved zip.
        assertEquals("94110", ((EditText) settings.findViewById(R.id.et_zip_code)).getText().toString());
        ((EditText) settings.findViewById(R.id.et_zip_code)).setText("00000");
        ((SwitchCompat) settings.findViewById(R.id.sw_full_episodes)).setChecked(false);
        // Cancel keeps the saved zip in User, leaves the full-episodes switch unsaved and takes
        // the settings fragment off screen.
        settings.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("94110", SessionManager.User.ZIP_CODE);
        SessionManager.User.LoadUser(root);
        assertTrue(SessionManager.User.SHOW_FULL_EPISODES);
        assertFalse(root.getFragmentManager().findFragmentByTag("5") != null && root.getFragmentManager().findFragmentByTag("5").isVisible());
    }
}
