/*
 * A band's appearance at one festival edition, stored in Realm with its own name and photo.
 * addOrUpdateFestivalBand writes it from JSON, links it to its festival and band, appending it
 * once to each one's festivalBands list, and points it at its edition without a back-reference.
 * Its bandBiographies list is filled later by BandBiography.addOrUpdateBandBiography.
 */
package com.dradavio.distortion.Realm;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

public class FestivalBand extends RealmObject {
    @PrimaryKey
    private Long   id;
    private Long   festival_id;
    private Long   band_id;
    private String name;
    private String photo;
    private Long    festival_edition_id;

    /**
     * Set by addOrUpdateFestivalBand from the matching id fields; left unset when that record had
     * not been stored before.
     */
    public Festival festival;
    public Band band;
    public FestivalEdition festivalEdition;

    public RealmList<BandBiography>      bandBiographies;
    public RealmList<Performance>        performances;
    public RealmList<Video>              videos;


    public FestivalBand(){}

    public Long getId() {
        return id;
    }
    public void setId(Long festival_band_id) {
        this.id = festival_band_id;
    }

    public Long getFestival_id() {
        return festival_id;
    }
    public void setFestival_id(Long festival_id) {
        this.festival_id = festival_id;
    }

    public Long getBand_id() {
        return band_id;
    }
    public void setBand_id(Long band_id) {

        this.band_id = band_id;
    }

    public String getName() {
        return name;
    }
    public void setName(String festival_band_name) {
        this.name = festival_band_name;
    }

    public String getPhoto() {
        return photo;
    }
    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Long getFestival_edition_id() {
        return festival_edition_id;
    }
    public void setFestival_edition_id(Long festival_edition_id) {
        this.festival_edition_id = festival_edition_id;
    }

    public Band realmGet$band() {
        return band;
    }

    public RealmList<BandBiography> realmGet$bandBiographies() {
        return bandBiographies;
    }

    public RealmList<Performance> realmGet$performances() {
        return performances;
    }

    public RealmList<Video> realmGet$videos() {
        return videos;
    }

    /**
     * Needs an open write transaction on realm. Festival, band and edition must be stored first,
     * because a missing one is skipped here and not linked later by this method.
     */
    public static void addOrUpdateFestivalBand(JSONObject fbJson, Realm realm){
        FestivalBand fb = realm.createOrUpdateObjectFromJson(FestivalBand.class, fbJson);

        Festival fbFestival = realm.where(Festival.class).equalTo("id", fb.getFestival_id()).findFirst();
        if (fbFestival != null){
            fb.festival = fbFestival;
            // createOrUpdateObjectFromJson matches an existing record by id, so without this check
            // a repeated import would add the same festival band to the list again.
            if (!fb.festival.festivalBands.contains(fb)){
                fb.festival.festivalBands.add(fb);
            }
        }

        Band fbBand = realm.where(Band.class).equalTo("id", fb.getBand_id()).findFirst();
        if (fbBand != null){
            fb.band = fbBand;
            if (!fb.band.festivalBands.contains(fb)){
                fb.band.festivalBands.add(fb);
            }
        }

        // Unlike the festival and the band, the edition gets no list entry pointing back.
        FestivalEdition fbFestivalEdition = realm.where(FestivalEdition.class).equalTo("id", fb.getFestival_edition_id()).findFirst();
        if (fbFestivalEdition != null){
            fb.festivalEdition = fbFestivalEdition;
        }

    }
}
