/*
 * Stores a video, identified by a title and a YouTube id, and ties it both to a band and to a
 * festival band. addOrUpdateVideo upserts the video from JSON, then looks up each parent by its
 * stored id, sets the private link and appends the video to that parent's videos list. The band
 * and festivalBand links have no public getters here, so they are reached only through the proxy
 * accessors or the parents' lists.
 */
package com.dradavio.distortion.Realm;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.VideoRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import org.json.JSONObject;

public class Video extends RealmObject implements VideoRealmProxyInterface {

    @PrimaryKey
    private Long id;
    /**
     * Ids from the JSON that addOrUpdateVideo turns into the band and festivalBand links; setting
     * them later does not change those links.
     */
    private Long band_id, festival_band_id;
    private String title, youtube_id;
    private Band band;
    private FestivalBand festivalBand;


    public Long getId() {
        return realmGet$id();
    }

    public void setId(Long id) {
        realmSet$id(id);
    }

    public Long getBand_id() {
        return realmGet$band_id();
    }

    public void setBand_id(Long band_id) {
        realmSet$band_id(band_id);
    }

    public Long getFestival_band_id() {
        return realmGet$festival_band_id();
    }

    public void setFestival_band_id(Long festival_band_id) {
        realmSet$festival_band_id(festival_band_id);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public String getYoutube_id() {
        return realmGet$youtube_id();
    }

    public void setYoutube_id(String youtube_id) {
        realmSet$youtube_id(youtube_id);
    }

    public Video() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /*
    Helper method to connect the video to the band and festivalBand objects through a one-to-many relationship
     */
    public static void addOrUpdateVideo(JSONObject vJson,Realm realm){

        // Must run inside a write transaction. Upserting first returns the managed video, which is
        // what the parents' lists must hold and what the contains checks compare against.
        Video v = realm.createOrUpdateObjectFromJson(Video.class,vJson );

        //Set the festivalBand via the FestivalBand db to get the connection
        FestivalBand vFestivalBand = realm.where(FestivalBand.class)
                .equalTo("id",v.getFestival_band_id()).findFirst();

        if(vFestivalBand!=null){
            v.realmSet$festivalBand(vFestivalBand);
            //this is the link to the object you just made (fully qualified one)
            if(!v.realmGet$festivalBand().realmGet$videos().contains(v)){
                v.realmGet$festivalBand().realmGet$videos().add(v);
            }
        }

        // Resolved independently of the festival band, so a video can be linked to its band even
        // if no festival band with that id is stored, and the other way round.
        Band vBand = realm.where(Band.class)
                .equalTo("id",v.getBand_id()).findFirst();
        if(vBand!=null){
            v.realmSet$band(vBand);
            //this is the link to the object you just made (fully qualified one)
            if(!v.realmGet$band().realmGet$videos().contains(v)){
                v.realmGet$band().realmGet$videos().add(v);
            }
        }

    }

    @Override
    public Band realmGet$band() {
        return band;
    }

    @Override
    public Long realmGet$band_id() {
        return band_id;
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
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$youtube_id() {
        return youtube_id;
    }

    @Override
    public void realmSet$band(Band band) {
        this.band = band;
    }

    @Override
    public void realmSet$band_id(Long band_id) {
        this.band_id = band_id;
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
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$youtube_id(String youtube_id) {
        this.youtube_id = youtube_id;
    }
}
