/*
 * Opens details from the popular list and checks the rows built from the server's catalogue. Items
 * 0 and 2 open under tag "7", and item 1 opens a show under tag "8" with season buttons. rows()
 * keeps only section titles and provider variants. In the movie list the header is adapter
 * position 0, so adapter position n is rows index n-1.
 */
package com.dortador.seekr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dortador.seekr.activities.ActivityRoot;

import org.junit.Test;

import java.util.Arrays;

public class DetailsTest extends AppTestCase {

    /**
     * An INVISIBLE or GONE view reads as "", so a price that is hidden compares equal to "".
     */
    private static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void movieShowsHeaderSectionsPricesAndOpensOptions() throws Exception {
        ActivityRoot root = signInAsGuest().get();
        ListView details = openDetails(root, 0, "7");

        // Inflates a fresh row for adapter position 0, the header, with no recycled view.
        View header = details.getAdapter().getView(0, null, details);
        assertEquals("The Silent Harbor (2005)", text(header, R.id.tv_title));
        TextView cast = (TextView) header.findViewById(R.id.tv_cast);
        assertEquals("Leo Torres, Ben Reyes, Grace Brennan...", cast.getText().toString());
        // The cast shows three names followed by "..." until tapped, then the same three names
        // without it.
        cast.performClick();
        assertEquals("Leo Torres, Ben Reyes, Grace Brennan", cast.getText().toString());
        assertEquals("91 min", text(header, R.id.tv_duration));

        // Eight rows: three section titles and five variants. The last two entries share a name
        // but are separate variants.
        assertEquals(Arrays.asList("Free", "Crackle", "Download", "Amazon", "iTunes", "Vudu", "Google Play", "Google Play"),
                rows(details));
        // Adapter position 4 is rows index 3, the first variant under the second section.
        View amazon = details.getAdapter().getView(4, null, details);
        assertEquals("$12.99 - BUY", text(amazon, R.id.tv_list_season_cost_buy));
        assertEquals("$4.99 - RENT", text(amazon, R.id.tv_list_season_cost_rent));
        // Position 8 is rows index 7, the last entry. It has only a rent price, so the buy field
        // is hidden.
        View rentOnly = details.getAdapter().getView(8, null, details);
        assertEquals("", text(rentOnly, R.id.tv_list_season_cost_buy));
        assertEquals("$2.99 - RENT", text(rentOnly, R.id.tv_list_season_cost_rent));

        assertEquals("https://www.amazon.com/video/the-silent-harbor", openedLink(root, details, 4));

        // The fragment's back control must bring back the toolbar and the list's title.
        fragmentView(root, "7").findViewById(R.id.rl_back).performClick();
        waitForRequest();
        assertTrue(root.isToolbarVisible());
        assertEquals("SEEKR", root.getTitle().toString());
        // Item 2 reuses tag "7", so the same details screen shows another movie.
        ListView other = openDetails(root, 2, "7");
        assertEquals(Arrays.asList("Free", "Vudu", "Download", "Vudu", "iTunes", "Google Play", "Amazon", "Subscribe", "Amazon"),
                rows(other));
        // Position 9 is rows index 8, the last row, under the subscribe section.
        assertTrue(openedLink(root, other, 9).startsWith("http://www.amazon.com/dp/B00DBYBNEE"));
    }

    @Test
    public void showLoadsSeasonOneThenTheChosenSeason() throws Exception {
        ActivityRoot root = signInAsGuest().get();
        ListView details = openDetails(root, 1, "8");
        View show = fragmentView(root, "8");
        assertEquals("Harbor Watch (2007)", ((TextView) show.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("PBS", ((TextView) show.findViewById(R.id.tv_network)).getText().toString());
        // Three season buttons are expected for this show.
        assertEquals(3, ((android.view.ViewGroup) show.findViewById(R.id.ll_seasons)).getChildCount());
        assertEquals(Arrays.asList("Download", "Amazon", "iTunes", "Amazon", "iTunes", "Amazon", "iTunes", "Amazon", "iTunes",
                "Subscribe", "Netflix", "Netflix", "Netflix", "Netflix"), rows(details));

        // The season buttons are looked up by view ids 2 and 1.
        Button seasonTwo = (Button) show.findViewById(2);
        seasonTwo.performClick();
        details.scrollListBy(details.getHeight());
        waitForRequest();
        // The chosen season takes the "button" background and the one chosen before turns
        // "buttondark".
        assertEquals(R.drawable.button, shadowOf(seasonTwo.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.buttondark, shadowOf(show.findViewById(1).getBackground()).getCreatedFromResId());
        // Season two adds four provider rows after "Subscribe", so the row count grows from 14 to
        // 18.
        assertEquals(Arrays.asList("Download", "Amazon", "iTunes", "Amazon", "iTunes", "Amazon", "iTunes", "Amazon", "iTunes",
                "Subscribe", "Netflix", "Hulu", "Netflix", "Hulu", "Netflix", "Hulu", "Netflix", "Hulu"), rows(details));
        // The list's header views come first. Adding 1 skips the "Download" title, landing on rows
        // index 1, the first variant under it.
        assertEquals("https://www.amazon.com/tv/harbor-watch/s2e1", openedLink(root, details, details.getHeaderViewsCount() + 1));

        show.findViewById(R.id.btn_all_seasons).performClick();
        waitForRequest();
        // Every season loaded gives 46 rows.
        assertEquals(1 + 24 + 1 + 12 + 8, rows(details).size());
    }
}
