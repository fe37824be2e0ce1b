/*
 * Tests the lineup tab: one day tab and one pager page per festival day. Each page is an
 * expandable list whose groups are theme headers, stage headers and stage events, and whose
 * children are performances. The helpers open the tab, switch the pager to a page, wait for its
 * list and render adapter views so their shown text can be compared. Tests edit the data before
 * startApp to shape what gets synced.
 */
package com.dradavio.distortion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

public class LineupFragmentTest extends TestBackend {

    private static FestivalActivity openLineup() throws Exception {
        FestivalActivity activity = startApp();
        activity.findViewById(R.id.lineup_tab).performClick();
        // The pager exists only once the tab's content is built, so the helper waits for it.
        await(() -> activity.findViewById(R.id.pager) != null);
        return activity;
    }

    /** The list of the pager's page, once its rows are built. */
    private static ExpandableListView day(ViewPager pager, int page) throws Exception {
        // The page's view is built after setCurrentItem and its adapter is filled later, so the
        // helper waits; the one-element array lets the lambda hand the list back.
        pager.setCurrentItem(page);
        ExpandableListView[] list = new ExpandableListView[1];
        await(() -> (list[0] = pager.getChildAt(page).findViewById(R.id.lineup_day_list)).getExpandableListAdapter() != null);
        return list[0];
    }

    private static List<String> groups(ExpandableListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            // Passing null as convertView makes the adapter build a fresh header for each group.
            rows.add(shown(list.getExpandableListAdapter().getGroupView(i, false, null, list)));
        }
        return rows;
    }

    @Test
    public void theLineupHasADayPerTabAndEachDaysRowsInRunningOrder() throws Exception {
        // Theme ids past Long's cache of small values, and the first day's two stages in one theme.
        JSONArray themes = data.getJSONArray("lineup_themes"), stages = data.getJSONArray("stages");
        // The themes get new ids from 207 upward, so the next line must point the stages at those
        // ids, or the stages would reference ids that no longer exist.
        for (int i = 0; i < themes.length(); i++) themes.getJSONObject(i).put("id", 207 + i);
        for (int i = 0; i < stages.length(); i++) stages.getJSONObject(i).put("lineup_theme_id", i < 3 ? 207 : 208);
        save(data);
        FestivalActivity activity = openLineup();
        LinearLayout tabs = activity.findViewById(R.id.daysList);
        // Three festival days give three tabs and three pages; each tab shows the day of the month
        // and the short weekday.
        assertEquals(3, tabs.getChildCount());
        assertEquals("2 Thu", shown(tabs.getChildAt(0)));
        assertEquals("4 Sat", shown(tabs.getChildAt(2)));
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());

        ExpandableListView first = day(pager, 0);
        // Group 1 is the MAIN_STAGE header, and its children are that stage's performances.
        assertEquals(Arrays.asList("MAIN", "MAIN_STAGE", "Club Tent"), groups(first));
        ExpandableListAdapter rows = first.getExpandableListAdapter();
        List<String> performances = new ArrayList<>();
        for (int i = 0; i < rows.getChildrenCount(1); i++) {
            performances.add(shown(rows.getChildView(1, i, false, null, first)));
        }
        // Running order crosses midnight, so 01:30 comes after 23:00; a performance without a time
        // comes last and shows no time, since getTime returns an empty string for it.
        assertEquals(Arrays.asList("Nova Static 21:00", "The Tidewaters 23:00", "Lumen Drift 01:30", "Iron Orchard"), performances);
        // Tapping the first performance of group 1 opens FestivalBandActivity for its festival
        // band, 202.
        first.performItemClick(null, first.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        Intent band = shadowOf(activity).getNextStartedActivity();
        assertEquals(FestivalBandActivity.class.getName(), band.getComponent().getClassName());
        assertEquals(202L, band.getLongExtra("festivalBandId", 0));

        ExpandableListView second = day(pager, 1);
        // A stage event is a group of its own, showing its name, its text and a time range in
        // getLineupEventTime's form; tapping it passes stageEventId.
        assertEquals(Arrays.asList("MAIN", "River Stage", "ELECTRONIC", "Cloister Readings and talks 16:00 - 19:00"), groups(second));
        second.performItemClick(null, second.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(3)), 3);
        assertEquals(1L, shadowOf(activity).getNextStartedActivity().getLongExtra("stageEventId", 0));
    }

    @Test
    public void eachThemeHeaderShowsItsOwnColour() throws Exception {
        ExpandableListView first = day(openLineup().findViewById(R.id.pager), 0);
        View main = first.getExpandableListAdapter().getGroupView(0, false, null, first);
        View electronic = first.getExpandableListAdapter().getGroupView(2, false, null, first);
        // The seed themes give MAIN and ELECTRONIC different colours, read from the fill of the
        // header's GradientDrawable.
        assertEquals(Color.parseColor("#E53935"), colour(main));
        assertEquals(Color.parseColor("#1E88E5"), colour(electronic));
    }

    private static int colour(View header) {
        return ((GradientDrawable) header.findViewById(R.id.lineup_theme_back).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void withoutPerformancesTheLineupSaysSo() throws Exception {
        // With an empty performances array there are no days to show, so no_lineup is shown and
        // the pager is hidden.
        data.put("performances", new JSONArray());
        save(data);
        FestivalActivity activity = openLineup();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_lineup).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pager).getVisibility());
    }
}
