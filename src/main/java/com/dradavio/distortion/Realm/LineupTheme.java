/*
 * Holds a lineup theme (name, colour, popularity) and connects it to its festival and its stages.
 * addOrUpdateLineupTheme writes a theme from JSON and then turns festival_id into the festival
 * link. Stage.addOrUpdateStage fills the stages list from the other side, so a theme only gains
 * stages when those stages are imported after it.
 */
package com.dradavio.distortion.Realm;

import io.realm.LineupThemeRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import org.json.JSONObject;

public class LineupTheme extends RealmObject implements LineupThemeRealmProxyInterface {

    @PrimaryKey
    private Long id;
    private String name, color_hex;
    private Integer festival_id;
    private Integer popularity;
    /**
     * Filled by Stage.addOrUpdateStage, which appends each stage naming this theme once; nothing
     * in this class adds to it.
     */
    public RealmList<Stage> stages;
    public Festival festival;

    public LineupTheme(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public Long getId() {return realmGet$id();}
    public void setId(Long id) {realmSet$id(id);}

    public String getName(){return realmGet$name();}
    public void setName(String name){realmSet$name(name);}

    public String getColor_hex(){return realmGet$color_hex();}
    public Integer getFestival_id(){return realmGet$festival_id();}

    public Integer getPopularity(){return realmGet$popularity();}
    public void setPopularity(Integer popularity){realmSet$popularity(popularity);}

    /**
     * Must run inside a write transaction on realm. The theme is upserted by its id first, because
     * the festival lookup needs festival_id from the stored object. If festival_id is null, or no
     * festival with that id is stored yet, no festival link is set, so festivals have to be
     * imported before themes for the link to appear.
     */
    public static void addOrUpdateLineupTheme(JSONObject sJson, Realm realm){
        LineupTheme lt = realm.createOrUpdateObjectFromJson(LineupTheme.class,sJson);
        //Connect lineup theme to festival
        if(lt.getFestival_id() != null){
            Festival f = realm.where(Festival.class).equalTo("id",lt.getFestival_id()).findFirst();
            if(f!=null){
                // Only the forward link is made; the Festival gets no list entry for this theme.
                lt.realmSet$festival(f);
            }
        }
    }

    @Override
    public String realmGet$color_hex() {
        return color_hex;
    }

    @Override
    public Festival realmGet$festival() {
        return festival;
    }

    @Override
    public Integer realmGet$festival_id() {
        return festival_id;
    }

    @Override
    public Long realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public Integer realmGet$popularity() {
        return popularity;
    }

    @Override
    public RealmList<Stage> realmGet$stages() {
        return stages;
    }

    @Override
    public void realmSet$color_hex(String color_hex) {
        this.color_hex = color_hex;
    }

    @Override
    public void realmSet$festival(Festival festival) {
        this.festival = festival;
    }

    @Override
    public void realmSet$festival_id(Integer festival_id) {
        this.festival_id = festival_id;
    }

    @Override
    public void realmSet$id(Long id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$popularity(Integer popularity) {
        this.popularity = popularity;
    }

    @Override
    public void realmSet$stages(RealmList<Stage> stages) {
        this.stages = stages;
    }
}
