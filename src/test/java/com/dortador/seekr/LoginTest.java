/*
 * Checks that the login screen offers guest and Facebook sign-in, and that a guest sign-in reaches
 * ActivityRoot with the first popular page loaded from the server.
 */
package com.dortador.seekr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dortador.seekr.activities.ActivityLogin;
import com.dortador.seekr.activities.ActivityRoot;
import com.dortador.seekr.managers.SessionManager;
import com.dortador.seekr.model.DortadorModel;

import org.junit.Test;

public class LoginTest extends AppTestCase {

    @Test
    public void launcherShowsGuestAndFacebookSignIn() {
        ActivityLogin login = launch().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.rlSignGuest).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.rlSignFB).getVisibility());
    }

    @Test
    public void guestSignInOpensPopularListFromServer() throws Exception {
        ActivityRoot root = signInAsGuest().get();
        // A SIGNED_IN value of 1 is the guest state, which isLoggedGuest confirms.
        assertEquals(1, SessionManager.User.SIGNED_IN);
        assertTrue(SessionManager.User.isLoggedGuest());
        // The first popular page holds 16 items.
        assertEquals(16, popularList(root).getAdapter().getCount());
        DortadorModel.VideoItem first = (DortadorModel.VideoItem) popularList(root).getAdapter().getItem(0);
        assertEquals("The Silent Harbor", first.getTitle());

        // A second launch checks that the guest button itself starts ActivityRoot.
        ActivityLogin again = launch().get();
        again.findViewById(R.id.rlSignGuest).performClick();
        assertEquals(ActivityRoot.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
