/* Stand-in for the interface that Realm's annotation processor generates for Performance: its accessors. */
package io.realm;

import com.dradavio.distortion.Realm.Day;
import com.dradavio.distortion.Realm.FestivalBand;
import com.dradavio.distortion.Realm.Stage;
import java.util.Date;

public interface PerformanceRealmProxyInterface {
    Day realmGet$day();
    Long realmGet$day_id();
    FestivalBand realmGet$festivalBand();
    Long realmGet$festival_band_id();
    Long realmGet$id();
    Stage realmGet$stage();
    Long realmGet$stage_id();
    Date realmGet$time();
    void realmSet$day(Day day);
    void realmSet$day_id(Long day_id);
    void realmSet$festivalBand(FestivalBand festivalBand);
    void realmSet$festival_band_id(Long festival_band_id);
    void realmSet$id(Long id);
    void realmSet$stage(Stage stage);
    void realmSet$stage_id(Long stage_id);
    void realmSet$time(Date time);
}
