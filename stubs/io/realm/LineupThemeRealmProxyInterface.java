/* Stand-in for the interface that Realm's annotation processor generates for LineupTheme: its accessors. */
package io.realm;

import com.dradavio.distortion.Realm.Festival;
import com.dradavio.distortion.Realm.Stage;

public interface LineupThemeRealmProxyInterface {
    String realmGet$color_hex();
    Festival realmGet$festival();
    Integer realmGet$festival_id();
    Long realmGet$id();
    String realmGet$name();
    Integer realmGet$popularity();
    RealmList<Stage> realmGet$stages();
    void realmSet$color_hex(String color_hex);
    void realmSet$festival(Festival festival);
    void realmSet$festival_id(Integer festival_id);
    void realmSet$id(Long id);
    void realmSet$name(String name);
    void realmSet$popularity(Integer popularity);
    void realmSet$stages(RealmList<Stage> stages);
}
