/*
 * Checks that scrolling the popular list to its last row loads a second page of 16 and advances
 * the combined movie and show offsets by that many.
 */
package com.dortador.seekr;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.dortador.seekr.activities.ActivityRoot;
import com.dortador.seekr.managers.SessionManager;
import com.dortador.seekr.model.DortadorModel;

import org.junit.Test;

public class PopularTest extends AppTestCase {

    @Test
    public void scrollingToTheEndAppendsTheNextPage() throws Exception {
        ActivityRoot root = signInAsGuest().get();
        final ListView list = popularList(root);
        int offsetMovies = SessionManager.Session.offset_movies;
        int offsetShows = SessionManager.Session.offset_shows;
        // The two offsets together count the items loaded so far: 16 after the first page.
        assertEquals(16, offsetMovies + offsetShows);

        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getAdapter().getCount() == 32);

        assertEquals(32, SessionManager.Session.offset_movies + SessionManager.Session.offset_shows);
        DortadorModel.VideoItem seventeenth = (DortadorModel.VideoItem) list.getAdapter().getItem(16);
        // Item 16 is the first of the new page. Its id is 1001 plus the movie offset from before
        // the load if it is a movie, otherwise 2001 plus the show offset. For example, a movie
        // offset of 9 gives id 1010.
        assertEquals(seventeenth.getType().equals("movie") ? 1001 + offsetMovies : 2001 + offsetShows, seventeenth.getId());
    }
}
