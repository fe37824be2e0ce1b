/* Stand-in for the interface that Realm's annotation processor generates for StageEvent: its accessors. */
package io.realm;

import com.dradavio.distortion.Realm.Day;
import com.dradavio.distortion.Realm.Stage;
import java.util.Date;

public interface StageEventRealmProxyInterface {
    Date realmGet$closing_time();
    Day realmGet$day();
    Long realmGet$day_id();
    Long realmGet$id();
    String realmGet$long_description();
    Date realmGet$opening_time();
    String realmGet$photo_url();
    Stage realmGet$stage();
    Long realmGet$stage_id();
    void realmSet$closing_time(Date closing_time);
    void realmSet$day(Day day);
    void realmSet$day_id(Long day_id);
    void realmSet$id(Long id);
    void realmSet$long_description(String long_description);
    void realmSet$opening_time(Date opening_time);
    void realmSet$photo_url(String photo_url);
    void realmSet$stage(Stage stage);
    void realmSet$stage_id(Long stage_id);
}
