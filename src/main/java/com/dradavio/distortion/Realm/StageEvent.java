/*
 * Stores a timed event at a stage on a given day, with opening and closing times, a photo URL and
 * a long description. addOrUpdateStageEvent upserts an event from JSON and then resolves stage_id
 * and day_id into links. The stage link is two-way and one-to-one: the stage's stageEvent is
 * pointed back at this event, so a stage holds at most one event at a time, while the day gets no
 * back-link.
 */
package com.dradavio.distortion.Realm;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.StageEventRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

import org.json.JSONObject;

public class StageEvent extends RealmObject implements StageEventRealmProxyInterface {

    @PrimaryKey
    private Long id;
    private String photo_url, long_description;
    private Date opening_time, closing_time;
    /**
     * Raw ids from the JSON, kept alongside the stage and day links that addOrUpdateStageEvent
     * derives from them.
     */
    private Long stage_id, day_id;
    public Stage stage;
    public Day day;

    public Long getId() {
        return realmGet$id();
    }

    public void setId(Long id) {
        realmSet$id(id);
    }

    /**
     * These public names differ from the stored field names photo_url, opening_time and
     * closing_time; the JSON import fills the fields by their own names, not through these
     * setters.
     */
    public String getPhotoUrl() {
        return realmGet$photo_url();
    }

    public void setPhotoUrl (String photo_url) {
        realmSet$photo_url(photo_url);
    }

    public Date getOpeningTime() {
        return realmGet$opening_time();
    }

    public void setOpeningTime(Date opening_time) {
        realmSet$opening_time(opening_time);
    }

    public Date getClosingTime() {
        return realmGet$closing_time();
    }

    public void setClosingTime(Date closing_time) {
        realmSet$closing_time(closing_time);
    }

    public String getLong_description() {
        return realmGet$long_description();
    }

    public void setLong_description(String long_description) {
        realmSet$long_description(long_description);
    }

    public Long getStage_id() {
        return realmGet$stage_id();
    }

    public void setStage_id(Long stage_id) {
        realmSet$stage_id(stage_id);
    }

    public Long getDay_id() {
        return realmGet$day_id();
    }

    public void setDay_id(Long day_id) {
        realmSet$day_id(day_id);
    }

    public StageEvent() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Requires an open write transaction. The event is upserted by id before the lookups, because
     * stage_id and day_id are read from the stored copy. Stage and day are looked up separately;
     * if either is not stored yet, its link stays unset while the other can still be made.
     */
    public static void addOrUpdateStageEvent(JSONObject sJson, Realm realm) {
        StageEvent se = realm.createOrUpdateObjectFromJson(StageEvent.class,sJson);

        //set foreign key references
        //first grabed the stage object and day object from database through the id and then set the stageEvent's attributes
        //stage and day according to those objects.
        Stage s = realm.where(Stage.class).equalTo("id",se.getStage_id()).findFirst();
        if(s!= null){
            se.realmSet$stage(s);
            // Overwrites any earlier event on this stage: if events 1 and 2 both name stage 5,
            // importing 1 then 2 leaves stage 5 pointing at event 2, while event 1 still points at
            // stage 5.
            s.realmSet$stageEvent(se);
        }

        Day d = realm.where(Day.class).equalTo("id",se.getDay_id()).findFirst();
        if(d!=null){
            se.realmSet$day(d);
        }
    }

    @Override
    public Date realmGet$closing_time() {
        return closing_time;
    }

    @Override
    public Day realmGet$day() {
        return day;
    }

    @Override
    public Long realmGet$day_id() {
        return day_id;
    }

    @Override
    public Long realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$long_description() {
        return long_description;
    }

    @Override
    public Date realmGet$opening_time() {
        return opening_time;
    }

    @Override
    public String realmGet$photo_url() {
        return photo_url;
    }

    @Override
    public Stage realmGet$stage() {
        return stage;
    }

    @Override
    public Long realmGet$stage_id() {
        return stage_id;
    }

    @Override
    public void realmSet$closing_time(Date closing_time) {
        this.closing_time = closing_time;
    }

    @Override
    public void realmSet$day(Day day) {
        this.day = day;
    }

    @Override
    public void realmSet$day_id(Long day_id) {
        this.day_id = day_id;
    }

    @Override
    public void realmSet$id(Long id) {
        this.id = id;
    }

    @Override
    public void realmSet$long_description(String long_description) {
        this.long_description = long_description;
    }

    @Override
    public void realmSet$opening_time(Date opening_time) {
        this.opening_time = opening_time;
    }

    @Override
    public void realmSet$photo_url(String photo_url) {
        this.photo_url = photo_url;
    }

    @Override
    public void realmSet$stage(Stage stage) {
        this.stage = stage;
    }

    @Override
    public void realmSet$stage_id(Long stage_id) {
        this.stage_id = stage_id;
    }
}
