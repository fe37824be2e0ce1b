/*
 * Tests the info tab after the first sync: the stage pins and camera on the map, the location
 * permission flow, and the ticket and footer links. Native graphics mode lets the tests read the
 * pins' icon bitmaps pixel by pixel. The map tests read the GoogleMap the fragment configured,
 * through its markers list, camera, UI settings and listeners.
 */
package com.dradavio.distortion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;

import com.dradavio.distortion.Utils.CustomMapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoFragmentTest extends TestBackend {

    /**
     * getMapAsync calls back at once here, so the list already holds the map when get(0) runs.
     */
    private static GoogleMap map(FestivalActivity activity) {
        List<GoogleMap> maps = new ArrayList<>();
        ((CustomMapView) activity.findViewById(R.id.map)).getMapAsync(maps::add);
        return maps.get(0);
    }

    @Test
    public void theMapHasAPinPerStageInItsThemeColourAndTheNavButtonUnlocksIt() throws Exception {
        // Copies the first stage into festival 178, so the pin count shows whether stages of other
        // festivals are left out.
        JSONObject otherFestivals = new JSONObject(data.getJSONArray("stages").getJSONObject(0).toString());
        data.getJSONArray("stages").put(otherFestivals.put("id", 5).put("festival_id", 178).put("name", "Elsewhere"));
        save(data);
        // Granting the permission before start lets the fragment turn on my-location directly,
        // without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FestivalActivity activity = startApp();
        GoogleMap map = map(activity);
        // The copied stage of festival 178 is not among these pins.
        assertEquals(4, map.markers.size());
        MarkerOptions main = map.markers.get(0);
        assertEquals("MAIN_STAGE", main.getTitle());
        assertEquals(41.1461, main.getPosition().latitude, 1e-4);
        // Each pin's icon is tinted with its stage's theme colour, the same colours
        // LineupFragmentTest reads from the theme headers.
        assertEquals(Color.parseColor("#E53935"), main.getIcon().getBitmap().getPixel(35, 35));
        assertEquals(Color.parseColor("#1E88E5"), map.markers.get(2).getIcon().getBitmap().getPixel(35, 35));
        assertEquals(41.1456, map.getCamera().target.latitude, 1e-4);
        assertTrue(map.isMyLocationEnabled());
        // Returning false leaves the map to run its default my-location button behaviour.
        assertFalse(map.getOnMyLocationButtonClickListener().onMyLocationButtonClick());

        View nav = activity.findViewById(R.id.map_nav_button_container);
        // The map starts locked with its gestures off; each tap on the nav button toggles the
        // gestures and swaps which nav icon is visible.
        assertFalse(map.getUiSettings().isAllGesturesEnabled());
        nav.performClick();
        assertTrue(map.getUiSettings().isAllGesturesEnabled());
        assertEquals(View.VISIBLE, nav.findViewById(R.id.map_nav_selec).getVisibility());
        nav.performClick();
        assertFalse(map.getUiSettings().isAllGesturesEnabled());
        assertEquals(View.VISIBLE, nav.findViewById(R.id.map_nav_unselec).getVisibility());
    }

    @Test
    public void withoutThePermissionTheMapAsksForItAndTurnsMyLocationOnWhenGranted() throws Exception {
        FestivalActivity activity = startApp();
        GoogleMap map = map(activity);
        assertFalse(map.isMyLocationEnabled());
        // Without the permission, the fragment starts the system request, which Robolectric
        // records as an ACTION_REQUEST_PERMISSIONS intent.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result is handed to the fragment directly, with request code 0 and result 0, which
        // is PackageManager.PERMISSION_GRANTED.
        activity.getFragmentManager().findFragmentById(R.id.container).onRequestPermissionsResult(0,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        assertTrue(map.isMyLocationEnabled());
    }

    @Test
    public void theTicketButtonAndTheFooterOpenTheFestivalsLinks() throws Exception {
        FestivalActivity activity = startApp();
        activity.findViewById(R.id.buy_ticket).performClick();
        Intent ticket = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ticket.getAction());
        assertEquals("http://tickets.harbour-lights.example/2026", ticket.getDataString());
        // Footer views and expected links are paired by index.
        int[] footer = {R.id.footer_web, R.id.footer_fb, R.id.footer_insta, R.id.footer_twitter};
        String[] links = {"https://harbour-lights.example", "https://facebook.example/harbourlights",
                "https://instagram.example/explore/tags/harbourlights", "https://twitter.example/harbourlights"};
        for (int i = 0; i < footer.length; i++) {
            activity.findViewById(footer[i]).performClick();
            assertEquals(links[i], shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }
}
