/*
 * Realm-stored band keyed by id, holding its name, photo URL, popularity and Spotify id plus lists
 * of related records. Nothing in this class fills those lists:
 * BandBiography.addOrUpdateBandBiography and FestivalBand.addOrUpdateFestivalBand append to
 * bandBiographies and festivalBands when they link a child record to this band.
 */
package com.dradavio.distortion.Realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Band extends RealmObject {
    /**
     * Realm primary key, so storing a record whose id already exists updates that band instead of
     * adding a second one.
     */
    @PrimaryKey
    private Long        id;
    private String 		name;
    private String 		photo_url;
    private Integer		popularity;
    private String		spotify_id;

    public RealmList<BandBiography>  bandBiographies;
    public RealmList<FestivalBand>   festivalBands;
    public RealmList<Video>          videos;

    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public Band(){}

    public Long getId() {
        return id;
    }

    public void setId(Long band_id) {
        this.id = band_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String band_name) {
        this.name = band_name;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public Integer getPopularity() {
        return popularity;
    }
    public void setPopularity(Integer popularity) {
        this.popularity = popularity;
    }

    public String getSpotify_id() {
        return spotify_id;
    }
    public void setSpotify_id(String spotify_id) {
        this.spotify_id = spotify_id;
    }

    public RealmList<BandBiography> realmGet$bandBiographies() {
        return bandBiographies;
    }

    public RealmList<Video> realmGet$videos() {
        return videos;
    }

}
