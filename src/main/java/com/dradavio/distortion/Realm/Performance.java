/*
 * Stores one scheduled performance with its time and the ids of its festival band, day and stage.
 * addOrUpdatePerformance upserts a performance from JSON, then turns each id into an object link
 * and adds the performance to that object's performances list, so queries can go either way.
 * Bands, days and stages have to be stored before their performances for the links to be made; a
 * missing target leaves that link unchanged.
 */
package com.dradavio.distortion.Realm;

import io.realm.PerformanceRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

import org.json.JSONObject;

public class Performance extends RealmObject implements PerformanceRealmProxyInterface {

    @PrimaryKey
    private Long id;
    private Long festival_band_id;
    private Long day_id;
    private Long stage_id;
    private Date time;
    /**
     * Set only by addOrUpdatePerformance from festival_band_id; setFestival_band_id changes the id
     * alone and does not touch this link.
     */
    public FestivalBand festivalBand;
    public Day day;
    public Stage stage;

    public Long getId() {
        return realmGet$id();
    }

    public void setId(Long id) {
        realmSet$id(id);
    }

    public Long getFestival_band_id() {
        return realmGet$festival_band_id();
    }

    public void setFestival_band_id(Long festival_band_id) {
        realmSet$festival_band_id(festival_band_id);
    }

    public Long getDay_id() {
        return realmGet$day_id();
    }

    public void setDay_id(Long day_id) {
        realmSet$day_id(day_id);
    }

    public Date getTime() {
        return realmGet$time();
    }

    public void setTime(Date time) {
        realmSet$time(time);
    }

    public Long getStage_id() {
        return realmGet$stage_id();
    }

    public void setStage_id(Long stage_id) {
        realmSet$stage_id(stage_id);
    }

    public Performance(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Requires an open write transaction on realm. Each of the three links is handled the same
     * way: look the target up by id, set the forward link, then append p to the target's
     * performances list unless it is already there.
     */
    public static void addOrUpdatePerformance(JSONObject pJson, Realm realm){
        Performance p = realm.createOrUpdateObjectFromJson(Performance.class,pJson);

        //Connect performance to other objects
        //Set the festivalBand via the festivalBand db to establish a link
        FestivalBand pFestivalBand = realm.where(FestivalBand.class).equalTo("id",p.getFestival_band_id()).findFirst();
        if(pFestivalBand!= null) {
            p.realmSet$festivalBand(pFestivalBand);
            // The contains check makes re-imports idempotent: importing the same performance JSON
            // twice adds p on the first call and finds it on the second, leaving one entry instead
            // of two.
            if(!p.realmGet$festivalBand().realmGet$performances().contains(p)) {
                p.realmGet$festivalBand().realmGet$performances().add(p); //add link back the other way (one-to-many)
            }
        }
        // Day and stage are resolved independently of the band, so a missing band does not stop
        // the other two links from being set.
        Day pDay = realm.where(Day.class).equalTo("id",p.getDay_id()).findFirst();
        if(pDay!= null){
            p.realmSet$day(pDay);
            if(!p.realmGet$day().realmGet$performances().contains(p)) {
                p.realmGet$day().realmGet$performances().add(p);
            }
        }
        Stage pStage = realm.where(Stage.class).equalTo("id",p.getStage_id()).findFirst();
        if(pStage!= null){
            p.realmSet$stage(pStage);
            if(!p.realmGet$stage().realmGet$performances().contains(p)) {
                p.realmGet$stage().realmGet$performances().add(p);
            }
        }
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
    public FestivalBand realmGet$festivalBand() {
        return festivalBand;
    }

    @Override
    public Long realmGet$festival_band_id() {
        return festival_band_id;
    }

    @Override
    public Long realmGet$id() {
        return id;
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
    public Date realmGet$time() {
        return time;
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
    public void realmSet$festivalBand(FestivalBand festivalBand) {
        this.festivalBand = festivalBand;
    }

    @Override
    public void realmSet$festival_band_id(Long festival_band_id) {
        this.festival_band_id = festival_band_id;
    }

    @Override
    public void realmSet$id(Long id) {
        this.id = id;
    }

    @Override
    public void realmSet$stage(Stage stage) {
        this.stage = stage;
    }

    @Override
    public void realmSet$stage_id(Long stage_id) {
        this.stage_id = stage_id;
    }

    @Override
    public void realmSet$time(Date time) {
        this.time = time;
    }
}
