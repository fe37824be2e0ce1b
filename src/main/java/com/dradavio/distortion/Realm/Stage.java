/*
 * Stores a stage of a festival with its description, popularity and map position, and links it to
 * its festival, festival edition, lineup theme, performances and stage event. addOrUpdateStage
 * upserts a stage from JSON and resolves its three id fields into links, adding the stage to the
 * festival's and lineup theme's stages lists. The performances list and the stageEvent link are
 * filled from the other side by Performance.addOrUpdatePerformance and
 * StageEvent.addOrUpdateStageEvent, so those have to run after the stage exists.
 */
package com.dradavio.distortion.Realm;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.StageRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import org.json.JSONObject;

public class Stage extends RealmObject implements StageRealmProxyInterface {

    @PrimaryKey
    private Long id;
    /**
     * Foreign ids from the JSON; addOrUpdateStage reads them to find the objects for festival,
     * festivalEdition and lineupTheme.
     */
    private Long festival_id, festival_edition_id,lineup_theme_id;
    private String name,short_description;
    private Integer popularity;
    /**
     * Boxed floats, so a stage without coordinates keeps null rather than 0.
     */
    private Float latitude, longitude;
    /**
     * Appended to only by Performance.addOrUpdatePerformance, which skips performances already in
     * the list.
     */
    public RealmList<Performance> performances;
    /**
     * Set by StageEvent.addOrUpdateStageEvent; a later event naming the same stage replaces the
     * earlier one here.
     */
    public StageEvent stageEvent;
    public Festival festival;
    public FestivalEdition festivalEdition;
    public LineupTheme lineupTheme;

     /**
      * Injects the Realm object context when this is a managed proxy; a plain new Stage() stays
      * unmanaged.
      */
     public Stage(){
         if (this instanceof RealmObjectProxy) {
             ((RealmObjectProxy) this).realm$injectObjectContext();
         }
     }

    public Long getId() {
        return realmGet$id();
    }

    public void setId(Long id) {
        realmSet$id(id);
    }

    public Long getFestival_id() {
        return realmGet$festival_id();
    }

    public void setFestival_id(Long festival_id) {
        realmSet$festival_id(festival_id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getShort_description() {
        return realmGet$short_description();
    }

    public void setShort_description(String short_description) {
        realmSet$short_description(short_description);
    }

    public Integer getPopularity() {
        return realmGet$popularity();
    }

    public void setPopularity(Integer popularity) {
        realmSet$popularity(popularity);
    }

    public Long getFestival_edition_id() {
        return realmGet$festival_edition_id();
    }

    /**
     * Changing lineup_theme_id does not update lineupTheme; only addOrUpdateStage resolves the id
     * into the link.
     */
    public Long getLineup_theme_id(){return realmGet$lineup_theme_id();}
    public void setLineup_theme_id(Long lineup_theme_id){realmSet$lineup_theme_id(lineup_theme_id);}

    public void setFestival_edition_id(Long festival_edition_id) {
        realmSet$festival_edition_id(festival_edition_id);
    }

    public Float getLatitude() {
        return realmGet$latitude();
    }

    public void setLatitude(Float latitude) {
        realmSet$latitude(latitude);
    }

    public Float getLongitude() {
        return realmGet$longitude();
    }

    public void setLongitude(Float longitude) {
        realmSet$longitude(longitude);
    }

    /**
     * Needs an active write transaction on realm. The stage is upserted first so that its id
     * fields come from the stored object. Each link is then set only when its id is non-null and a
     * matching object is already stored; otherwise that link is left alone.
     */
    public static void addOrUpdateStage(JSONObject sJson, Realm realm){
        Stage s = realm.createOrUpdateObjectFromJson(Stage.class,sJson);

        //set foreign key references
        if(s.getFestival_id() != null){
            Festival sFestival = realm.where(Festival.class).equalTo("id",s.getFestival_id()).findFirst();
            if(sFestival!=null){
                s.realmSet$festival(sFestival);
                // Guarded by contains so that importing the same stage twice leaves one entry in
                // the festival's stages list rather than two.
                if(!s.realmGet$festival().realmGet$stages().contains(s)){
                    s.realmGet$festival().realmGet$stages().add(s);
                }
            }
        }
        if(s.getFestival_edition_id()!=null){
            // FestivalEdition keeps no list of stages, so only the forward link is set here.
            FestivalEdition sFestivalEdition = realm.where(FestivalEdition.class).equalTo("id",s.getFestival_edition_id()).findFirst();
            if(sFestivalEdition!=null){
                s.realmSet$festivalEdition(sFestivalEdition);
            }
        }
        if(s.getLineup_theme_id()!=null){
            LineupTheme lt = realm.where(LineupTheme.class).equalTo("id",s.getLineup_theme_id()).findFirst();
            if(lt!=null){
                s.realmSet$lineupTheme(lt);
                // The back-link uses lt directly, which is the same object just assigned to
                // lineupTheme.
                if(!lt.realmGet$stages().contains(s)){
                    lt.realmGet$stages().add(s);
                }

            }
        }

    }

    @Override
    public Festival realmGet$festival() {
        return festival;
    }

    @Override
    public FestivalEdition realmGet$festivalEdition() {
        return festivalEdition;
    }

    @Override
    public Long realmGet$festival_edition_id() {
        return festival_edition_id;
    }

    @Override
    public Long realmGet$festival_id() {
        return festival_id;
    }

    @Override
    public Long realmGet$id() {
        return id;
    }

    @Override
    public Float realmGet$latitude() {
        return latitude;
    }

    @Override
    public LineupTheme realmGet$lineupTheme() {
        return lineupTheme;
    }

    @Override
    public Long realmGet$lineup_theme_id() {
        return lineup_theme_id;
    }

    @Override
    public Float realmGet$longitude() {
        return longitude;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public RealmList<Performance> realmGet$performances() {
        return performances;
    }

    @Override
    public Integer realmGet$popularity() {
        return popularity;
    }

    @Override
    public String realmGet$short_description() {
        return short_description;
    }

    @Override
    public StageEvent realmGet$stageEvent() {
        return stageEvent;
    }

    @Override
    public void realmSet$festival(Festival festival) {
        this.festival = festival;
    }

    @Override
    public void realmSet$festivalEdition(FestivalEdition festivalEdition) {
        this.festivalEdition = festivalEdition;
    }

    @Override
    public void realmSet$festival_edition_id(Long festival_edition_id) {
        this.festival_edition_id = festival_edition_id;
    }

    @Override
    public void realmSet$festival_id(Long festival_id) {
        this.festival_id = festival_id;
    }

    @Override
    public void realmSet$id(Long id) {
        this.id = id;
    }

    @Override
    public void realmSet$latitude(Float latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$lineupTheme(LineupTheme lineupTheme) {
        this.lineupTheme = lineupTheme;
    }

    @Override
    public void realmSet$lineup_theme_id(Long lineup_theme_id) {
        this.lineup_theme_id = lineup_theme_id;
    }

    @Override
    public void realmSet$longitude(Float longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$performances(RealmList<Performance> performances) {
        this.performances = performances;
    }

    @Override
    public void realmSet$popularity(Integer popularity) {
        this.popularity = popularity;
    }

    @Override
    public void realmSet$short_description(String short_description) {
        this.short_description = short_description;
    }

    @Override
    public void realmSet$stageEvent(StageEvent stageEvent) {
        this.stageEvent = stageEvent;
    }
}
