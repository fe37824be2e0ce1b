package com.dradavio.distortion.Realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Stored country keyed by id. The festivals list is filled from the child side by
 * Festival.addOrUpdateFestival, not from country JSON.
 */
public class Country extends RealmObject {
    @PrimaryKey
    private Long        id;
    private String      name;

    public RealmList<Festival>  festivals;

    public Country(){}
}
