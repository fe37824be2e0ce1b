/*
 * Stores one festival edition, keyed by a unique id, with its year; Stage objects point to an
 * edition through their festivalEdition link.
 */
package com.dradavio.distortion.Realm;

import io.realm.FestivalEditionRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class FestivalEdition extends RealmObject implements FestivalEditionRealmProxyInterface {

    @PrimaryKey
    private Long id;
    public Integer year;

    public FestivalEdition() {
        // When Realm builds its managed proxy subclass, the object context is injected here so the
        // accessors can reach the database; a plain new FestivalEdition() skips this and stays
        // unmanaged.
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

    public void setYear(Integer year){realmSet$year(year); }

    public Integer getYear(){return realmGet$year(); }

    @Override
    public Long realmGet$id() {
        return id;
    }

    @Override
    public Integer realmGet$year() {
        return year;
    }

    @Override
    public void realmSet$id(Long id) {
        this.id = id;
    }

    @Override
    public void realmSet$year(Integer year) {
        this.year = year;
    }
}
