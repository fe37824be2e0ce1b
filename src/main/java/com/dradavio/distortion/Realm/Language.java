package com.dradavio.distortion.Realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Stored language keyed by id, which biographies point to.
 */
public class Language extends RealmObject {
    @PrimaryKey
    private Long        id;
    private String      name;

    public Language(){}
}
