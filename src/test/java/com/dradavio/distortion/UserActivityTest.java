/*
 * Checks the user screen. It lists the favourites stored in the user_favorites and
 * user_favorites_events preferences, each with a Remove button that deletes the favourite until
 * the empty label shows. It also drives the Facebook stubs through a logout, a failing login and
 * the invite share.
 */
package com.dradavio.distortion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class UserActivityTest extends TestBackend {

    @Before
    public void openApp() throws Exception {
        startApp();
    }

    @Test
    public void theUserScreenListsTheFavouritesAndRemovesThemOneByOne() {
        // Festival bands 201 and 202 and event 1 are marked before the screen is set up, so it
        // reads them when it is created.
        prefs("user_favorites").edit().putBoolean("201", true).putBoolean("202", true).commit();
        prefs("user_favorites_events").edit().putBoolean("1", true).commit();
        UserActivity user = Robolectric.setupActivity(UserActivity.class);
        LinearLayout favourites = user.findViewById(R.id.favorites_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < favourites.getChildCount(); i++) {
            shown.add(shown(favourites.getChildAt(i)));
        }
        // shown joins each row's visible texts with spaces, so each string holds the name, stage,
        // day, time and button label.
        assertEquals(Arrays.asList("Nova Static MAIN_STAGE Thu 2 Jul 21:00 Remove", "The Tidewaters MAIN_STAGE Thu 2 Jul 23:00 Remove",
                "Cloister Readings and talks Fri 3 Jul 16:00 Remove"), shown);
        assertEquals(View.GONE, user.findViewById(R.id.empty_favorites_label).getVisibility());

        // Each click removes its own row, so the first child is a different favourite each time,
        // and three clicks empty the list.
        for (int i = 0; i < 3; i++) {
            favourites.getChildAt(0).findViewById(R.id.user_favorite_button).performClick();
        }
        assertEquals(View.VISIBLE, user.findViewById(R.id.empty_favorites_label).getVisibility());
        // Removal must delete the keys from the preferences rather than leave them set to false.
        assertTrue(prefs("user_favorites").getAll().isEmpty());
        assertTrue(prefs("user_favorites_events").getAll().isEmpty());
    }

    @Test
    public void facebookLogoutSwitchesTheLabelAFailedLoginKeepsItAndInviteSharesTheAppsLink() {
        // A token set before the screen opens makes it start in the logged-in state.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "user"));
        UserActivity user = Robolectric.setupActivity(UserActivity.class);
        TextView label = user.findViewById(R.id.facebook_login_label);
        assertEquals("Logout", label.getText().toString());
        user.findViewById(R.id.facebook_login_button).performClick();
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("Login with Facebook", label.getText().toString());
        // Without a token the button tries to log in, and the LoginManager stub's login only
        // reports an error, so the label stays as it was.
        user.findViewById(R.id.facebook_login_button).performClick();
        assertEquals("Login with Facebook", label.getText().toString());

        // The ShareDialog stub only records the content it is shown, which the test reads back to
        // check the shared link.
        user.findViewById(R.id.share_button).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.dradavio.distortion_new&hl=en",
                ShareDialog.getShownContent().getContentUrl().toString());
    }
}
