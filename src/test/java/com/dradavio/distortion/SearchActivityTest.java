/*
 * Checks the search screen against the data that TestBackend serves. With an empty query it lists
 * eight popular artists. Typing narrows the list whatever the case and hides the action bar. A
 * tapped row starts a screen carrying its festival-band id, and the eraser brings the popular list
 * back.
 */
package com.dradavio.distortion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchActivityTest extends TestBackend {

    @Before
    public void openApp() throws Exception {
        startApp();
    }

    @Test
    public void searchFiltersBandsByNameInAnyCaseAndTheEraserBringsBackThePopularList() throws Exception {
        SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
        TextView header = search.findViewById(R.id.search_list_header);
        ListView list = search.findViewById(R.id.search_list);
        // await keeps running the main looper and worker threads until the adapter appears, so
        // rows are read only once the list is filled.
        await(() -> list.getAdapter() != null);
        assertEquals("Most Popular Artists", header.getText().toString());
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("The Tidewaters MAIN_STAGE", shown(list.getAdapter().getView(0, null, list)));
        assertEquals("Local Heroes Club Tent", shown(list.getAdapter().getView(7, null, list)));

        EditText input = search.findViewById(R.id.search_input);
        // Typing "n" and then appending "OVA" gives the mixed-case query "nOVA", which must still
        // match "Nova Static".
        input.setText("n");
        input.append("OVA");
        // Both the header and the count are awaited, since the filtered list may update some time
        // after the text changes.
        await(() -> header.getText().toString().equals("1 Artists Found") && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Nova Static MAIN_STAGE", shown(row));
        assertEquals(View.GONE, search.findViewById(R.id.action_bar).getVisibility());
        list.performItemClick(row, 0, 0);
        // The default 0 would mean the extra was never set on the started intent.
        assertEquals(202L, shadowOf(search).getNextStartedActivity().getLongExtra("festivalBandId", 0));

        search.findViewById(R.id.search_erase).performClick();
        await(() -> header.getText().toString().equals("Most Popular Artists") && list.getAdapter().getCount() == 8);
        // With the query cleared, the eraser hides itself.
        assertEquals(View.GONE, search.findViewById(R.id.search_erase).getVisibility());
    }
}
