/*
 * Tests FestivalBandActivity, which shows a festival band when given the festivalBandId extra and
 * a stage event when given stageEventId. Each screen is built with Robolectric from an explicit
 * intent after the app's first sync. Labels are read straight away, and anything fetched in the
 * background is awaited. The tests cover the fetched biography and videos, reuse of stored copies
 * without the server, fetches that finish after the screen is destroyed, the favourite toggle and
 * the up navigation.
 */
package com.dradavio.distortion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradavio.distortion.Utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class FestivalBandActivityTest extends TestBackend {

    /**
     * Every test needs the synced festival data in storage before it opens a band screen.
     */
    @Before
    public void openApp() throws Exception {
        startApp();
    }

    /**
     * setup drives the activity through create, start and resume, so the screen's first load has
     * begun when the controller is returned.
     */
    private static ActivityController<FestivalBandActivity> screen(String extra, long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FestivalBandActivity.class).putExtra(extra, id);
        return Robolectric.buildActivity(FestivalBandActivity.class, intent).setup();
    }

    private static FestivalBandActivity open(String extra, long id) {
        return screen(extra, id).get();
    }

    private static String text(FestivalBandActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the favourite button twice: stored, then removed. */
    private static void checkFavourite(FestivalBandActivity activity, String file, String key) {
        // The favourites file depends on the screen: bands use user_favorites and stage events use
        // user_favorites_events, each keyed by the id as text.
        SharedPreferences favourites = prefs(file);
        activity.findViewById(R.id.user_favorite_button).performClick();
        assertTrue(favourites.getBoolean(key, false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.favorite_icon).getVisibility());
        activity.findViewById(R.id.user_favorite_button).performClick();
        // Removing a favourite deletes the key instead of storing false, so contains is the check
        // that proves it.
        assertFalse(favourites.contains(key));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.not_favorite_icon).getVisibility());
    }

    @Test
    public void theBandScreenShowsTheBandFetchesItsBiographyAndVideosAndKeepsItsFavourite() throws Exception {
        FestivalBandActivity activity = open("festivalBandId", 201);
        assertEquals("The Tidewaters", text(activity, R.id.show_name));
        assertEquals("Main Stage", text(activity, R.id.stage));
        // Day of month and weekday are separate views; joining them checks both in one assertion.
        assertEquals("2 Thursday", text(activity, R.id.day_month) + " " + text(activity, R.id.day_week));
        await(() -> text(activity, R.id.expandable_text).equals("The Tidewaters play slow, salty rock from the coast."));
        LinearLayout videos = activity.findViewById(R.id.thumbnail_container);
        // Both videos arrive from a background fetch, and each row holds a WebView.
        await(() -> videos.getChildCount() == 2);
        assertTrue(videos.getChildAt(0).findViewById(R.id.mWebView) instanceof WebView);
        checkFavourite(activity, "user_favorites", "201");

        // Clears the intents queued earlier, so the intent read next is the one from the tap on
        // parent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        activity.findViewById(R.id.parent).performClick();
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(FestivalActivity.class.getName(), up.getComponent().getClassName());
        // Going up reopens FestivalActivity for the band's festival, 177, passed as festivalId.
        assertEquals(177L, up.getLongExtra("festivalId", 0));
    }

    @Test
    public void fetchesThatReturnAfterTheScreenClosedLeaveItAlone() throws Exception {
        // Holds every AsyncTask in a paused executor, so the screen can be destroyed before any
        // fetch runs.
        PausedExecutorService fetches = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(fetches);
        ActivityController<FestivalBandActivity> screen = screen("festivalBandId", 201);
        screen.pause().stop().destroy();
        // Running the fetches and then the main looper delivers their results after destroy; the
        // biography view must stay empty.
        fetches.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(screen.get(), R.id.expandable_text));
    }

    @Test
    public void storedBiographiesAndVideosShowWithoutTheServerAndAMissingBiographySaysSo() throws Exception {
        // This first open fetches and stores the biography and videos; after that the back end
        // points at port 1, so the next open must use the stored copies.
        FestivalBandActivity fetched = open("festivalBandId", 201);
        await(() -> ((LinearLayout) fetched.findViewById(R.id.thumbnail_container)).getChildCount() == 2
                && text(fetched, R.id.expandable_text).startsWith("The Tidewaters"));
        System.setProperty(Utils.BACKEND_PROPERTY, "http://127.0.0.1:1");

        FestivalBandActivity stored = open("festivalBandId", 201);
        // There is no await here: the biography and videos are already shown, so they come from
        // storage and not from the network.
        assertEquals("The Tidewaters play slow, salty rock from the coast.", text(stored, R.id.expandable_text));
        assertEquals(2, ((LinearLayout) stored.findViewById(R.id.thumbnail_container)).getChildCount());
        // Band 203 has nothing stored and its fetch cannot reach the server, so the screen shows
        // the placeholder text.
        FestivalBandActivity missing = open("festivalBandId", 203);
        await(() -> text(missing, R.id.expandable_text).equals("No biography available"));
    }

    @Test
    public void theStageEventScreenFetchesItsDescriptionAndKeepsItsFavourite() throws Exception {
        // A stage event uses the same fields as a band: show_name holds its name, and stage holds
        // the text that follows the name in its lineup row.
        FestivalBandActivity activity = open("stageEventId", 1);
        assertEquals("Cloister", text(activity, R.id.show_name));
        assertEquals("Readings and talks", text(activity, R.id.stage));
        assertEquals("3 Friday", text(activity, R.id.day_month) + " " + text(activity, R.id.day_week));
        await(() -> text(activity, R.id.expandable_text).equals("An afternoon of readings and talks in the old cloister."));
        checkFavourite(activity, "user_favorites_events", "1");
    }
}
