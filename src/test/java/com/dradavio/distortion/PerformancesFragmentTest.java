/*
 * Tests the artists tab: a grid of the current edition's festival bands, most popular first, where
 * each cell shows the band's name, short date and stage. Tapping a cell opens the band screen, and
 * an edition without bands shows a notice in place of the grid.
 */
package com.dradavio.distortion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

public class PerformancesFragmentTest extends TestBackend {

    private static FestivalActivity openArtists() throws Exception {
        FestivalActivity activity = startApp();
        activity.findViewById(R.id.bands_tab).performClick();
        // The grid exists only once the tab has loaded, so the helper waits for it.
        await(() -> activity.findViewById(R.id.shows_grid) != null);
        return activity;
    }

    @Test
    public void theArtistsTabShowsTheEditionsBandsByPopularityAndOpensOne() throws Exception {
        FestivalActivity activity = openArtists();
        GridView grid = activity.findViewById(R.id.shows_grid);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            shown.add(shown(grid.getAdapter().getView(i, null, grid)));
        }
        // Dates are in getDaysStrFestItem's "EEE d MMM" form.
        assertEquals(Arrays.asList("The Tidewaters Thu 2 Jul Main Stage", "Nova Static Thu 2 Jul Main Stage",
                "Lumen Drift Thu 2 Jul Main Stage", "Iron Orchard Thu 2 Jul Main Stage",
                "Saltmarsh Thu 2 Jul Club Tent", "Quiet Engines Fri 3 Jul River Stage"), shown);
        // Position 1 is Nova Static, festival band 202, and the intent also carries a caller
        // extra.
        grid.performItemClick(null, 1, 1);
        Intent band = shadowOf(activity).getNextStartedActivity();
        assertEquals(202L, band.getLongExtra("festivalBandId", 0));
        assertEquals("FestivalActivity", band.getStringExtra("caller"));
    }

    @Test
    public void anEditionWithoutBandsSaysSo() throws Exception {
        // Keeping only the first festival band leaves the current edition with none, so no_bands
        // is shown and the grid is hidden.
        data.put("festival_bands", new JSONArray().put(data.getJSONArray("festival_bands").get(0)));
        save(data);
        FestivalActivity activity = openArtists();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_bands).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.shows_grid).getVisibility());
    }
}
