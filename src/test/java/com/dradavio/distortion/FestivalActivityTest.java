/*
 * Tests how FestivalActivity starts: the first sync, the failure and offline paths on a first
 * start, and a later start that applies only the changes since the stored lastDownloaded stamp.
 * Activities are built with Robolectric, and stored rows are read back through Realm. A test
 * changes what the back end serves by editing the shared data JSON and then calling save, so the
 * next sync sees the edit.
 */
package com.dradavio.distortion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.dradavio.distortion.Realm.Band;
import com.dradavio.distortion.Realm.FestivalBand;
import com.dradavio.distortion.Realm.Performance;
import com.dradavio.distortion.Utils.Utils;

import io.realm.Realm;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FestivalActivityTest extends TestBackend {

    /**
     * Clears the active network in Robolectric's ConnectivityManager shadow, so
     * Utils.isNetworkAvailable returns false for the rest of the test.
     */
    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void firstStartSyncsThenShowsTheFestivalWithItsTabs() throws Exception {
        // AppStart describes startApp as letting the first sync finish, so the title, the hidden
        // splash and the tab listeners can be checked at once.
        FestivalActivity activity = startApp();
        assertEquals("Harbour Lights Festival", activity.getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.build_splash).getVisibility());
        assertNotNull(Utils.getPreference(activity, "lastDownloaded"));
        assertTrue(activity.findViewById(R.id.lineup_tab).hasOnClickListeners());
        assertTrue(activity.findViewById(R.id.bands_tab).hasOnClickListeners());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof InfoFragment);
    }

    @Test
    public void firstStartWithNoAnswerOrOfflineSendsTheUserHome() throws Exception {
        // Sends every fetch to local port 1, where the test expects the connection to fail;
        // getJSONObjectfromURL keeps only the path and query of each URL.
        System.setProperty(Utils.BACKEND_PROPERTY, "http://127.0.0.1:1");
        FestivalActivity failed = Robolectric.setupActivity(FestivalActivity.class);
        // The failure is reported asynchronously, so the test waits until the activity has started
        // the next screen before it reads the toast.
        await(() -> shadowOf(failed).peekNextStartedActivity() != null);
        assertEquals("Houve um problema na ligação com o servidor, por favor tente mais tarde.", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(failed).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // A failed first sync must leave no stamp, so the offline start below is still treated as
        // a first start.
        assertNull(Utils.getPreference(failed, "lastDownloaded"));

        // With no stamp and no network the activity gives up synchronously, so the assertions
        // below need no await.
        goOffline();
        FestivalActivity offline = Robolectric.setupActivity(FestivalActivity.class);
        assertEquals("É necessária uma ligação à Internet para usar a aplicação pela primeira vez.", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(offline).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void laterStartShowsTheStoredFestivalAndAppliesOnlyTheChangesSinceTheStamp() throws Exception {
        // Keeps the first sync's stamp, so the test can tell when the later sync has written a
        // newer one.
        String stamp = Utils.getPreference(startApp(), "lastDownloaded");
        Realm realm = Realm.getDefaultInstance();
        // A full download would overwrite this local edit; the changes since the stamp leave it.
        realm.where(Band.class).equalTo("id", 2).findFirst().setName("Edited here");
        // The year 2100 puts these changes after the stored stamp, so the changes-since-stamp
        // download must include them.
        data.getJSONArray("bands").getJSONObject(0).put("name", "The Tidewaters Reunited").put("updated_at", "2100-01-01T00:00:00Z");
        // Deleting performance 307 through deleted_elements must also remove it from festival band
        // 207's performances list, which is checked below.
        data.getJSONArray("deleted_elements").put(new JSONObject().put("table_name", "Performance")
                .put("element_id", 307).put("deleted_at", "2100-01-01T00:00:00Z"));
        save(data);

        FestivalActivity later = Robolectric.setupActivity(FestivalActivity.class);
        assertEquals("Harbour Lights Festival", later.getTitle());
        // The stored festival shows before the sync ends; a change in the stamp is the sign that
        // the background sync has finished.
        await(() -> !stamp.equals(Utils.getPreference(later, "lastDownloaded")));
        assertEquals("The Tidewaters Reunited", realm.where(Band.class).equalTo("id", 1).findFirst().getName());
        assertEquals("Edited here", realm.where(Band.class).equalTo("id", 2).findFirst().getName());
        assertNull(realm.where(Performance.class).equalTo("id", 307).findFirst());
        assertEquals(0, realm.where(FestivalBand.class).equalTo("id", 207).findFirst().realmGet$performances().size());
        assertTrue(later.findViewById(R.id.bands_tab).hasOnClickListeners());

        // Offline, the stored festival still shows with working tabs, and the stamp keeps the
        // newer value from the later sync.
        goOffline();
        FestivalActivity offline = Robolectric.setupActivity(FestivalActivity.class);
        assertEquals("Harbour Lights Festival", offline.getTitle());
        assertTrue(offline.findViewById(R.id.lineup_tab).hasOnClickListeners());
        assertNotEquals(stamp, Utils.getPreference(offline, "lastDownloaded"));
    }
}
