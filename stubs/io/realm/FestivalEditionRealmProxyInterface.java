/* Stand-in for the interface that Realm's annotation processor generates for FestivalEdition: its accessors. */
package io.realm;

public interface FestivalEditionRealmProxyInterface {
    Long realmGet$id();
    Integer realmGet$year();
    void realmSet$id(Long id);
    void realmSet$year(Integer year);
}
