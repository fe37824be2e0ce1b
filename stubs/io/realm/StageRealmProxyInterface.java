/* Stand-in for the interface that Realm's annotation processor generates for Stage: its accessors. */
package io.realm;

import com.dradavio.distortion.Realm.Festival;
import com.dradavio.distortion.Realm.FestivalEdition;
import com.dradavio.distortion.Realm.LineupTheme;
import com.dradavio.distortion.Realm.Performance;
import com.dradavio.distortion.Realm.StageEvent;

public interface StageRealmProxyInterface {
    Festival realmGet$festival();
    FestivalEdition realmGet$festivalEdition();
    Long realmGet$festival_edition_id();
    Long realmGet$festival_id();
    Long realmGet$id();
    Float realmGet$latitude();
    LineupTheme realmGet$lineupTheme();
    Long realmGet$lineup_theme_id();
    Float realmGet$longitude();
    String realmGet$name();
    RealmList<Performance> realmGet$performances();
    Integer realmGet$popularity();
    String realmGet$short_description();
    StageEvent realmGet$stageEvent();
    void realmSet$festival(Festival festival);
    void realmSet$festivalEdition(FestivalEdition festivalEdition);
    void realmSet$festival_edition_id(Long festival_edition_id);
    void realmSet$festival_id(Long festival_id);
    void realmSet$id(Long id);
    void realmSet$latitude(Float latitude);
    void realmSet$lineupTheme(LineupTheme lineupTheme);
    void realmSet$lineup_theme_id(Long lineup_theme_id);
    void realmSet$longitude(Float longitude);
    void realmSet$name(String name);
    void realmSet$performances(RealmList<Performance> performances);
    void realmSet$popularity(Integer popularity);
    void realmSet$short_description(String short_description);
    void realmSet$stageEvent(StageEvent stageEvent);
}
