/*
 * A band's biography text in one language, stored in Realm, whose foreign ids from JSON are turned
 * into object links. addOrUpdateBandBiography writes the record from JSON, then looks up the
 * festival band and the band by those ids and links each in both directions; the language id is
 * stored but not linked here.
 */
package com.dradavio.distortion.Realm;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

public class BandBiography extends RealmObject {

    @PrimaryKey
    private Long    id;
    private Long    band_id;
    private Long    festival_band_id;
    private Long    language_id;
    private String  biography;

    /**
     * Set by addOrUpdateBandBiography from the matching id fields; they stay unset when the
     * referenced record had not been stored yet.
     */
    public Band band;
    public FestivalBand festivalBand;
    public Language language;

    public  BandBiography(){}

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBand_id() {
        return band_id;
    }

    public void setBand_id(Long band_id) {
        this.band_id = band_id;
    }

    public Long getFestival_band_id() {
        return festival_band_id;
    }

    public void setFestival_band_id(Long festival_band_id) {
        this.festival_band_id = festival_band_id;
    }

    public Long getLanguage_id() {
        return language_id;
    }

    public void setLanguage_id(Long language_id) {
        this.language_id = language_id;
    }

    public String getBiography() {
        return biography;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    /**
     * Must run inside an open Realm write transaction. The festival band and band have to be
     * stored first, because a parent that is missing at this moment is skipped and this method
     * does not come back to link it.
     */
    public static void addOrUpdateBandBiography(JSONObject bbJson, Realm realm){
        BandBiography bb = realm.createOrUpdateObjectFromJson(BandBiography.class, bbJson);

        FestivalBand vFestivalBand = realm.where(FestivalBand.class).equalTo("id", bb.getFestival_band_id()).findFirst();
        if (vFestivalBand != null){
            bb.festivalBand = vFestivalBand;
            // createOrUpdateObjectFromJson matches an existing biography by id, so without this
            // check a re-imported biography would be appended to the list a second time.
            if (!bb.festivalBand.bandBiographies.contains(bb)){
                bb.festivalBand.bandBiographies.add(bb);
            }
        }

        // The biography is appended to the band's list once, as well as to the festival band's list
        // above.
        Band vBand = realm.where(Band.class).equalTo("id", bb.getBand_id()).findFirst();
        if (vBand != null){
            bb.band = vBand;
            if (!bb.band.bandBiographies.contains(bb)){
                bb.band.bandBiographies.add(bb);
            }
        }
    }


}
