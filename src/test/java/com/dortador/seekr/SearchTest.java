/*
 * Drives search on ActivityRoot: typing for suggestions, picking one, submitting ACTION_SEARCH
 * intents, paging through results, an empty result and a search intent given at launch, then going
 * back to the popular list. Results replace the popular list's adapter, so popularList is read
 * again after each request. Session.modeSearch tells whether search is active.
 */
package com.dortador.seekr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dortador.seekr.activities.ActivityRoot;
import com.dortador.seekr.managers.SessionManager;
import com.dortador.seekr.model.DortadorModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestCase {

    /**
     * Fails on an empty list as well as on any title lacking words. Titles are lowercased before
     * the check, so words must be given in lower case.
     */
    private static void assertAllTitlesContain(ListAdapter results, String words) {
        assertTrue(results.getCount() > 0);
        for (int i = 0; i < results.getCount(); i++) {
            String title = ((DortadorModel.VideoItem) results.getItem(i)).getTitle();
            assertTrue(title, title.toLowerCase().contains(words));
        }
    }

    @Test
    public void typedPickedAndSubmittedQueriesListResults() throws Exception {
        ActivityController<ActivityRoot> controller = signInAsGuest();
        final ActivityRoot root = controller.get();
        click(root, R.id.rl_search);
        final SearchView search = (SearchView) root.findViewById(R.id.sv_search);
        assertEquals(View.VISIBLE, search.getVisibility());

        search.setQuery("night", false);
        // Suggestions arrive asynchronously, so the test waits for all five before reading column
        // 1 of the first row.
        waitFor(() -> search.getSuggestionsAdapter().getCount() == 5);
        search.getSuggestionsAdapter().getCursor().moveToFirst();
        assertEquals("Night Train to Arles", search.getSuggestionsAdapter().getCursor().getString(1));

        AutoCompleteTextView text = (AutoCompleteTextView) search.findViewById(R.id.search_src_text);
        // Calls the item listener directly with position 0, as picking the first suggestion would.
        // The picked title then becomes the activity title.
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitForRequest();
        assertTrue(SessionManager.Session.modeSearch);
        assertEquals("Night Train to Arles", root.getTitle().toString());
        assertAllTitlesContain(popularList(root).getAdapter(), "night train to arles");

        // newIntent delivers a search submit to the already running activity.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "harbor"));
        waitForRequest();
        assertAllTitlesContain(popularList(root).getAdapter(), "harbor");
        assertEquals(3, popularList(root).getAdapter().getCount());

        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "e"));
        waitForRequest();
        final ListView results = popularList(root);
        // Results come in pages of 10. Each scroll to the last row asks for the next page, and the
        // last page holds a single item, giving 10, 20, 30, then 31.
        assertEquals(10, results.getAdapter().getCount());
        for (final int count : new int[] {20, 30, 31}) {
            results.setSelection(results.getCount() - 1);
            waitFor(() -> results.getAdapter().getCount() == count);
        }
        assertAllTitlesContain(results.getAdapter(), "e");

        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "no such title"));
        waitForRequest();
        assertEquals(0, popularList(root).getAdapter().getCount());
        // An empty result shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        // An activity started with a search intent runs the search at once and titles itself with
        // the query.
        ActivityRoot started = Robolectric.buildActivity(ActivityRoot.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "harbor")).setup().get();
        waitForRequest();
        assertEquals("harbor", started.getTitle().toString());
        assertAllTitlesContain(popularList(started).getAdapter(), "harbor");
        assertEquals(3, popularList(started).getAdapter().getCount());
    }

    @Test
    public void backLeavesSearchAndReloadsPopular() throws Exception {
        ActivityController<ActivityRoot> controller = signInAsGuest();
        final ActivityRoot root = controller.get();
        click(root, R.id.rl_search);
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "the"));
        waitForRequest();
        assertEquals(10, popularList(root).getAdapter().getCount());

        // Back leaves search mode, swaps the SearchView out for the search button and reloads the
        // 16-item popular page from the start.
        root.onBackPressed();
        waitForRequest();
        assertFalse(SessionManager.Session.modeSearch);
        assertEquals(View.GONE, root.findViewById(R.id.sv_search).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_search).getVisibility());
        assertEquals(16, popularList(root).getAdapter().getCount());
        assertEquals("The Silent Harbor", ((DortadorModel.VideoItem) popularList(root).getAdapter().getItem(0)).getTitle());
    }
}
