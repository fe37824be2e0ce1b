/*
 * A festival day with its date and opening and closing times, stored in Realm and linked to its
 * festival and festival edition. addOrUpdateDay writes it from JSON, appends it once to the
 * festival's days list and sets the edition link, which Festival.getCurrentEditionId then reads to
 * pick the latest edition.
 */
package com.dradavio.distortion.Realm;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import org.json.JSONObject;

public class Day extends RealmObject {
    @PrimaryKey
    private Long 	id;
    private Long 	festival_id;
    private Date 	date;
    private Date 	opening_time;
    private Date 	closing_time;
    private Long    festival_edition_id;

    /**
     * Set by addOrUpdateDay from festival_id and festival_edition_id; left unset when no record
     * with that id was stored beforehand.
     */
    public Festival festival;
    public FestivalEdition festivalEdition;

    public RealmList<Performance>   performances;
    public RealmList<Day>           days;

    public Day(){}

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFestival_id() {
        return festival_id;
    }

    public void setFestival_id(Long festival_id) {
        this.festival_id = festival_id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getOpening_time() {
        return opening_time;
    }

    public void setOpening_time(Date opening_time) {
        this.opening_time = opening_time;
    }

    public Date getClosing_time() {
        return closing_time;
    }

    public void setClosing_time(Date closing_time) {
        this.closing_time = closing_time;
    }

    public Long getFestival_edition_id() {
        return festival_edition_id;
    }

    public void setFestival_edition_id(Long festival_edition_id) {
        this.festival_edition_id = festival_edition_id;
    }

    public RealmList<Performance> realmGet$performances() {
        return performances;
    }


    /**
     * Needs an open write transaction on realm. The festival and edition should already be stored,
     * since a missing one is simply skipped.
     */
    public static void addOrUpdateDay(JSONObject dJson, Realm realm){
        Day d = realm.createOrUpdateObjectFromJson(Day.class, dJson);

        Festival dFestival = realm.where(Festival.class).equalTo("id", d.getFestival_id()).findFirst();
        if (dFestival != null){
            d.festival = dFestival;
            // Re-importing the same day updates the record by id; this check keeps it from being
            // listed twice in festival.days.
            if (!d.festival.days.contains(d)){
                d.festival.days.add(d);
            }
        }

        // Only the day points to the edition; nothing is appended on the edition side.
        FestivalEdition dFestivalEdition = realm.where(FestivalEdition.class).equalTo("id", d.getFestival_edition_id()).findFirst();
        if (dFestivalEdition != null){
            d.festivalEdition = dFestivalEdition;
        }
    }
}
