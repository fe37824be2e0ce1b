/* Stand-in for the interface that Realm's annotation processor generates for Video: its accessors. */
package io.realm;

import com.dradavio.distortion.Realm.Band;
import com.dradavio.distortion.Realm.FestivalBand;

public interface VideoRealmProxyInterface {
    Band realmGet$band();
    Long realmGet$band_id();
    FestivalBand realmGet$festivalBand();
    Long realmGet$festival_band_id();
    Long realmGet$id();
    String realmGet$title();
    String realmGet$youtube_id();
    void realmSet$band(Band band);
    void realmSet$band_id(Long band_id);
    void realmSet$festivalBand(FestivalBand festivalBand);
    void realmSet$festival_band_id(Long festival_band_id);
    void realmSet$id(Long id);
    void realmSet$title(String title);
    void realmSet$youtube_id(String youtube_id);
}
