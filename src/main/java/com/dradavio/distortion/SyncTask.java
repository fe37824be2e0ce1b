/*
 * Downloads a JSON payload from a URL on a background thread and writes each recognized top-level
 * array into the default Realm, one transaction per array, in a fixed order that ends with
 * deletions and the server timestamp. doInBackground drives the whole sync and calls deleteEntries
 * from its deletion step to remove records by table name and id. Errors never escape: each step
 * catches its own exception and stores it in netException, so callers learn of failures there
 * rather than through the Boolean result, which is always null. The rebuild and cancel flags, read
 * once before any write, make the task skip every step.
 */
package com.dradavio.distortion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.dradavio.distortion.Realm.Band;
import com.dradavio.distortion.Realm.BandBiography;
import com.dradavio.distortion.Realm.Country;
import com.dradavio.distortion.Realm.Day;
import com.dradavio.distortion.Realm.Festival;
import com.dradavio.distortion.Realm.FestivalBand;
import com.dradavio.distortion.Realm.FestivalEdition;
import com.dradavio.distortion.Realm.Language;
import com.dradavio.distortion.Realm.LineupTheme;
import com.dradavio.distortion.Realm.Performance;
import com.dradavio.distortion.Realm.Stage;
import com.dradavio.distortion.Realm.StageEvent;
import com.dradavio.distortion.Realm.Video;
import com.dradavio.distortion.Utils.Utils;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncTask extends AsyncTask<String, Void, Boolean> {
    Activity activity;
    /**
     * Last exception caught anywhere in the sync; each failing step overwrites it, so when several
     * steps fail only the final error remains here.
     */
    public Exception netException;
    /**
     * Set to the festivals array length only after every festival object has been applied; stays 0
     * if the payload has no festivals key or the festivals step fails midway.
     */
    public int festivalsChanges;
    /**
     * Assigned the countries array length before the countries are written, so it is set even if
     * the insert then fails; keeps the Java default 0 when there is no countries key.
     */
    public int countriesChanges;
    /**
     * When either this or cancel is true at the moment doInBackground checks them, no data at all
     * is written.
     */
    public boolean rebuild;
    /**
     * Read only once, before the first step, so setting it afterwards does not stop steps already
     * under way.
     */
    public boolean cancel;
    boolean building;

    /**
     * Holds the payload's last_downloaded string once the sync reaches that step; stays null if
     * the key is absent or the outer try aborted first.
     */
    String syncTimestamp;

    public SyncTask(Activity activity) {
        super();
        this.activity = activity;
        this.festivalsChanges = 0;
        this.rebuild = false;
        this.cancel = false;
        this.syncTimestamp = null;
        this.building = false;
    }

    /**
     * Takes effect only if called before doInBackground reaches its single check of the flag.
     */
    void cancel() {
        this.cancel = true;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // A Realm instance is tied to the thread that opened it, so this background thread opens
        // its own; the outer catch falls through to the close below, so it is closed on both the
        // normal and the failing path.
        Realm realm = Realm.getDefaultInstance();
        final JSONObject json;
        try {

                // strings[0] must be the sync URL; with no arguments the index error, like a null
                // result that would fail at toString below, lands in the outer catch and skips
                // every step.
                json = Utils.getJSONObjectfromURL(strings[0]);
                Log.e("MYLOGSS : ", "JSON:"+ json.toString());
                if (!rebuild && !cancel) {

                if (json.has("countries")) {
                    // Each array gets its own transaction; since exceptions are caught inside
                    // execute, executeTransaction returns normally and commits whatever this step
                    // wrote before failing, and the later steps still run.
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                JSONArray countries = json.getJSONArray("countries");
                                int cLength = countries.length();
                                countriesChanges = cLength;
                                Log.e("MYLOGS", "Inserted " + String.valueOf(cLength) + " Countries");
                                // createOrUpdateAllFromJson upserts by primary key, so a country
                                // already stored is updated rather than duplicated.
                                realm.createOrUpdateAllFromJson(Country.class, countries);


                                //Country Cache Management
                                String lastDownloaded = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("lastDownloaded", "false");
                                SharedPreferences.Editor countryCacheEditor = activity.getSharedPreferences("country_cache", Context.MODE_PRIVATE).edit();
                                SharedPreferences.Editor countryItemEditor  = activity.getBaseContext().getSharedPreferences("country_option_list", Context.MODE_PRIVATE).edit();
                                String mainCountry = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("main_country", "false");
                                //main country was chosen and app is downloading data for the first time
                                if(!mainCountry.equals("false") && lastDownloaded.equals("false"))
                                {
                                    for(int i = 0; i < countries.length(); i++){
                                        JSONObject country = countries.getJSONObject(i);
                                        String name = country.getString("name");
                                        if(mainCountry.equals(name))
                                        {
                                            countryCacheEditor.putString(name, "true");
                                            countryCacheEditor.apply();
                                            countryItemEditor.putString(name, "true");
                                            countryItemEditor.apply();
                                            // Leaves execute after the first matching name, which
                                            // ends the search; the transaction still commits
                                            // normally with the countries inserted above.
                                            return;
                                        }
                                    }
                                }

                            } catch(Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }

                // Bulk upsert like countries; a malformed array leaves netException set and
                // nothing from this step applied if the error occurs before the insert.
                if (json.has("festival_editions")) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                JSONArray festivalEditions = json.getJSONArray("festival_editions");
                                realm.createOrUpdateAllFromJson(FestivalEdition.class, festivalEditions);
                                Log.e("MYLOGS", "Inserted " + String.valueOf(festivalEditions.length()) + " FestivalEditions");
                            } catch (Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }

                if (json.has("festivals")) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                JSONArray festivals = json.getJSONArray("festivals");
                                int fLength = festivals.length();
                                // Festivals go through Festival.addOrUpdateFestival one object at
                                // a time rather than a bulk JSON insert; a failure on one object
                                // stops the loop, keeps the ones before it and skips the
                                // festivalsChanges update below.
                                for(int i = 0; i < fLength; i++) {
                                    JSONObject festival = festivals.getJSONObject(i);
                                    Festival.addOrUpdateFestival(festival, realm);
                                }
                                festivalsChanges = fLength;
                                Log.e("MYLOGS", "Inserted " + String.valueOf(fLength) + " Festivals");
                            } catch (Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }

                if (json.has("bands")) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                JSONArray bands = json.getJSONArray("bands");
                                // Bulk upsert by primary key, the same as countries and languages.
                                realm.createOrUpdateAllFromJson(Band.class, bands);
                                Log.e("MYLOGS", "Inserted " + String.valueOf(bands.length()) + " Bands");
                            } catch (Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }

                if (json.has("festival_bands")) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                JSONArray festivalBands = json.getJSONArray("festival_bands");
                                int fbLength = festivalBands.length();
                                // Same per-object pattern as festivals: objects before a failing
                                // one are kept, later ones in this array are not applied.
                                for(int i = 0; i < fbLength; i++) {
                                    JSONObject festivalBand = festivalBands.getJSONObject(i);
                                    FestivalBand.addOrUpdateFestivalBand(festivalBand, realm);
                                }
                                Log.e("MYLOGS", "Inserted " + String.valueOf(fbLength) + " FestivalBands");
                            } catch (Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }

                if (json.has("days")) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                JSONArray days = json.getJSONArray("days");
                                int dLength = days.length();
                                // Each day object is handed to Day.addOrUpdateDay inside this
                                // step's transaction.
                                for(int i = 0; i < dLength; i++) {
                                    JSONObject day = days.getJSONObject(i);
                                    Day.addOrUpdateDay(day, realm);
                                }
                                Log.e("MYLOGS", "Inserted " + String.valueOf(dLength) + " Days");
                            } catch (Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }

                if (json.has("lineup_themes")) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                JSONArray lineupThemes = json.getJSONArray("lineup_themes");
                                int ltLength = lineupThemes.length();
                                for(int i = 0; i < ltLength; i++) {
                                    LineupTheme.addOrUpdateLineupTheme(lineupThemes.getJSONObject(i), realm);
                                }
                                // The count logged here is the array length, not the number of
                                // themes actually applied before any failure.
                                Log.e("MYLOGS", "Inserted " + String.valueOf(lineupThemes.length()) + " LineupThemes");
                            } catch (Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }

                if (json.has("stages")) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                JSONArray stages = json.getJSONArray("stages");
                                int sLength = stages.length();
                                // Stages are applied one object at a time through
                                // Stage.addOrUpdateStage, sharing this step's single transaction.
                                for(int i = 0; i < sLength; i++) {
                                    JSONObject stage = stages.getJSONObject(i);
                                    Stage.addOrUpdateStage(stage, realm);

                                }
                                Log.e("MYLOGS", "Inserted " + String.valueOf(sLength) + " Stages");
                            } catch (Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }

                if (json.has("performances")) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                JSONArray performances = json.getJSONArray("performances");
                                int pLength = performances.length();
                                // Performances are applied after stages and days in this order,
                                // each through Performance.addOrUpdatePerformance.
                                for(int i = 0; i < pLength; i++) {
                                    JSONObject performance = performances.getJSONObject(i);
                                    Performance.addOrUpdatePerformance(performance, realm);
                                }
                                Log.e("MYLOGS", "Inserted " + String.valueOf(pLength) + " Performances");
                            } catch (Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }

                if (json.has("languages")) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                JSONArray languages = json.getJSONArray("languages");
                                // The log below runs only after the whole bulk upsert succeeds.
                                realm.createOrUpdateAllFromJson(Language.class, languages);
                                int lLength = languages.length();
                                Log.e("MYLOGS", "Inserted " + String.valueOf(lLength) + " Languages");
                            } catch (Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }

                if (json.has("stage_events")) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                JSONArray stage_events = json.getJSONArray("stage_events");
                                int seLength = stage_events.length();
                                // Same per-object pattern; the logged count is the array length
                                // regardless of how many were applied.
                                for(int i = 0; i < seLength; i++) {
                                    StageEvent.addOrUpdateStageEvent(stage_events.getJSONObject(i), realm);
                                }
                                Log.e("MYLOGS", "Inserted " + String.valueOf(stage_events.length()) + " StageEvents");
                            } catch (Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }


                // Deletions run after every upsert step, so an id that appears both in an upsert
                // array and in deleted_elements within the same payload ends up removed.
                if (json.has("deleted_elements")) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                JSONArray deletedItems = json.getJSONArray("deleted_elements");
                                // deleteEntries catches its own errors and never sets
                                // netException, so a failed deletion shows up only in the printed
                                // stack trace.
                                deleteEntries(deletedItems, realm);
                            } catch (Exception e) {
                                e.printStackTrace();
                                netException = e;
                            }
                        }
                    });
                }
                
                // Read outside any transaction because nothing is written to Realm here; only the
                // in-memory field changes.
                if (json.has("last_downloaded")) {
                    try {
                        syncTimestamp = json.getString("last_downloaded");
                    } catch (Exception e) {
                        e.printStackTrace();
                        netException = e;
                    }
                }
                }

        } catch(Exception e) {
            e.printStackTrace();
            netException = e;
        }

        realm.close();
        // Always returns null; success or failure must be judged from netException and the change
        // counters instead.
        return null;
    }

    /**
     * Removes one record per entry, mapping the table_name string to a model class and element_id
     * to its id field; it must run inside an open Realm write transaction because deleteFromRealm
     * is a write. An unknown table_name is ignored and an id that is not found is a no-op, e.g.
     * {"table_name":"Stage","element_id":7} deletes Stage 7 only if it exists.
     */
    private void deleteEntries(JSONArray entries, Realm realm) {

        int dLength = entries.length();
        try {
            // A malformed entry, such as one missing table_name or with a non-numeric element_id,
            // throws and ends the loop; entries before it stay deleted and the surrounding
            // transaction still commits, while later entries are skipped.
            for(int i = 0; i < dLength; i++) {
                JSONObject entry = entries.getJSONObject(i);

                // The match is exact and case-sensitive, so a name like "band" or "Bands" falls
                // through every case and that entry is skipped without error.
                switch (entry.getString("table_name")) {
                    case "Band":
                        Band b = realm.where(Band.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (b != null) b.deleteFromRealm();
                        break;
                    // BandBiography and Video have no upsert step in this task; records of those
                    // types can only be removed here.
                    case "BandBiography":
                        BandBiography bb = realm.where(BandBiography.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (bb != null) bb.deleteFromRealm();
                        break;
                    case "Country":
                        Country c = realm.where(Country.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (c != null) c.deleteFromRealm();
                        break;
                    case "Day":
                        Day d = realm.where(Day.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (d != null) d.deleteFromRealm();
                        break;
                    case "Festival":
                        Festival f = realm.where(Festival.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (f != null) f.deleteFromRealm();
                        break;
                    case "FestivalBand":
                        FestivalBand fb = realm.where(FestivalBand.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (fb != null) fb.deleteFromRealm();
                        break;
                    case "FestivalEdition":
                        FestivalEdition fe = realm.where(FestivalEdition.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (fe != null) fe.deleteFromRealm();
                        break;
                    case "Language":
                        Language l = realm.where(Language.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (l != null) l.deleteFromRealm();
                        break;
                    case "Performance":
                        Performance p = realm.where(Performance.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (p != null) p.deleteFromRealm();
                        break;
                    case "Stage":
                        Stage s = realm.where(Stage.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (s != null) s.deleteFromRealm();
                        break;
                    case "StageEvent":
                        StageEvent se = realm.where(StageEvent.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (se != null) se.deleteFromRealm();
                        break;
                    case "LineupTheme":
                        LineupTheme lt = realm.where(LineupTheme.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (lt != null) lt.deleteFromRealm();
                        break;
                    case "Video":
                        Video v = realm.where(Video.class).equalTo("id", entry.getLong("element_id")).findFirst();
                        if (v != null) v.deleteFromRealm();
                        break;
                }
            }

            // Logs the number of entries received, including skipped or unmatched ones, not the
            // number of records actually deleted.
            Log.e("MYLOGS", "Deleted " + String.valueOf(entries.length()) + " entries");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
