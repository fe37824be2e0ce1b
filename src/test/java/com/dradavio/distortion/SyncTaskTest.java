/*
 * Checks how the app's sync stores the back end's festival document in Realm. Links between rows
 * must point both ways, and importing the same rows again must link each row only once. Deletions
 * in a response must be applied after that response's upserts. A failing section must leave the
 * other sections stored and the download time unset. The main country must be cached, and the
 * current edition must be the one with the latest year. Each test edits the data copy from
 * TestBackend and saves it before startApp runs the first sync.
 */
package com.dradavio.distortion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dradavio.distortion.Realm.Band;
import com.dradavio.distortion.Realm.BandBiography;
import com.dradavio.distortion.Realm.Festival;
import com.dradavio.distortion.Realm.FestivalBand;
import com.dradavio.distortion.Realm.Performance;
import com.dradavio.distortion.Realm.Stage;
import com.dradavio.distortion.Realm.Video;
import com.dradavio.distortion.Utils.Utils;

import io.realm.Realm;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SyncTaskTest extends TestBackend {
    private final Realm realm = Realm.getDefaultInstance();

    @Test
    public void theSyncStoresEverySectionLinkedBothWays() throws Exception {
        startApp();
        Performance p = realm.where(Performance.class).equalTo("id", 301).findFirst();
        // Each performance must be in the performance lists of its festival band, day and stage,
        // so the back links were set as well as the forward ones.
        assertTrue(p.realmGet$festivalBand().realmGet$performances().contains(p));
        assertTrue(p.realmGet$day().realmGet$performances().contains(p));
        assertTrue(p.realmGet$stage().realmGet$performances().contains(p));
        Stage cloister = realm.where(Stage.class).equalTo("id", 4).findFirst();
        // The stage's event must point back to the very same stage object.
        assertSame(cloister, cloister.realmGet$stageEvent().realmGet$stage());
        assertTrue(cloister.realmGet$lineupTheme().realmGet$stages().contains(cloister));
        Festival festival = realm.where(Festival.class).equalTo("id", 177).findFirst();
        assertEquals(4, festival.realmGet$stages().size());
        assertEquals(4, festival.days.size());
        assertEquals(8, festival.festivalBands.size());
        assertTrue(festival.country.festivals.contains(festival));
        FestivalBand tidewaters = realm.where(FestivalBand.class).equalTo("id", 201).findFirst();
        assertTrue(tidewaters.realmGet$band().festivalBands.contains(tidewaters));
    }

    /**
     * Fails unless row appears exactly once in list, which catches a link added again by a
     * repeated import.
     */
    private static void once(List<?> list, Object row) {
        assertEquals(1, Collections.frequency(list, row));
    }

    @Test
    public void importingTheSameRowsAgainLinksEachRowOnce() throws Exception {
        // The first startApp syncs and stores lastDownloaded. Clearing it makes the second sync
        // send no time, so the back end returns every row again and the same rows are imported
        // twice.
        Utils.changePreferences(startApp(), "lastDownloaded", null);
        startApp();
        // put returns the object itself, so video is the data row with band_id changed to 1.
        JSONObject video = data.getJSONArray("videos").getJSONObject(0).put("band_id", 1);
        JSONObject biography = data.getJSONArray("band_biographies").getJSONObject(0);
        // Two transactions import the same video and biography rows, so every link checked below
        // has had two chances to be added.
        for (int i = 0; i < 2; i++) {
            realm.executeTransaction(r -> {
                Video.addOrUpdateVideo(video, r);
                BandBiography.addOrUpdateBandBiography(biography, r);
            });
        }
        Performance p = realm.where(Performance.class).equalTo("id", 301).findFirst();
        once(p.realmGet$festivalBand().realmGet$performances(), p);
        once(p.realmGet$day().realmGet$performances(), p);
        once(p.realmGet$stage().realmGet$performances(), p);
        // The stage must be in its festival's stages once, and the day in its festival's days
        // once.
        once(p.realmGet$stage().realmGet$festival().realmGet$stages(), p.realmGet$stage());
        once(p.realmGet$day().festival.days, p.realmGet$day());
        FestivalBand fb = realm.where(FestivalBand.class).equalTo("id", 201).findFirst();
        once(fb.festival.festivalBands, fb);
        once(fb.band.festivalBands, fb);
        once(fb.festival.country.festivals, fb.festival);
        // The video and the biography must each be linked once from the festival band and once
        // from its band.
        Video v = realm.where(Video.class).equalTo("id", 1).findFirst();
        once(fb.realmGet$videos(), v);
        once(fb.band.realmGet$videos(), v);
        BandBiography bb = realm.where(BandBiography.class).equalTo("id", 1).findFirst();
        once(fb.realmGet$bandBiographies(), bb);
        once(fb.band.realmGet$bandBiographies(), bb);
    }

    @Test
    public void deletionsComeAfterTheUpsertsOfTheSameResponse() throws Exception {
        // The response that upserts performance 306 also lists its deletion, so the row is gone
        // only if deletions run after the upserts.
        data.getJSONArray("deleted_elements").put(new JSONObject().put("table_name", "Performance")
                .put("element_id", 306).put("deleted_at", "2026-06-02T00:00:00Z"));
        save(data);
        startApp();
        assertNull(realm.where(Performance.class).equalTo("id", 306).findFirst());
        // The deletion must also drop 306 from festival band 206's performances, leaving none
        // there.
        assertEquals(0, realm.where(FestivalBand.class).equalTo("id", 206).findFirst().realmGet$performances().size());
    }

    @Test
    public void aFailingSectionSetsNetExceptionWhileTheOtherSectionsLand() throws Exception {
        // Without its id, the fourth stage row fails to import, while every other section stays
        // valid.
        data.getJSONArray("stages").getJSONObject(3).remove("id");
        save(data);
        FestivalActivity activity = Robolectric.setupActivity(FestivalActivity.class);
        // After the failure the activity still starts its next screen, and the test waits for that
        // start.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("Houve um problema na ligação com o servidor, por favor tente mais tarde.", ShadowToast.getTextOfLatestToast());
        // The download time stays unset, so the next sync asks for everything again. Still, three
        // of the four stages, seven bands and performance 307's stage link are stored.
        assertNull(Utils.getPreference(activity, "lastDownloaded"));
        assertEquals(3, realm.where(Stage.class).findAll().size());
        assertEquals(7, realm.where(Band.class).findAll().size());
        assertNotNull(realm.where(Performance.class).equalTo("id", 307).findFirst().realmGet$stage());
    }

    @Test
    public void theMainCountryIsCachedOnTheFirstDownload() throws Exception {
        // Only Portugal is set as main country before the first download, so Spain must stay out
        // of the cache.
        prefs("preferences").edit().putString("main_country", "Portugal").commit();
        startApp();
        assertEquals("true", prefs("country_cache").getString("Portugal", null));
        assertEquals("true", prefs("country_option_list").getString("Portugal", null));
        assertNull(prefs("country_cache").getString("Spain", null));
    }

    @Test
    public void theCurrentEditionIsTheOneOfTheLatestYear() throws Exception {
        // With 2027 as the first edition's year, that edition has the latest year, and the current
        // edition id read back must then be 10.
        data.getJSONArray("festival_editions").getJSONObject(0).put("year", 2027);
        save(data);
        startApp();
        assertEquals(10, realm.where(Festival.class).equalTo("id", 177).findFirst().getCurrentEditionId());
    }
}
