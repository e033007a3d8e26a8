/*
 * Stores FamilyEntity objects and looks them up by key, with an expiry check callers can consult.
 */
package com.calletro.genericapp.zapp.uibuilder.cache;

import com.calletro.genericapp.zapp.uibuilder.model.FamilyEntity;

import io.reactivex.Observable;

public interface FamilyCache {

    Observable<FamilyEntity> get(String key);

    void put(FamilyEntity familyEntity);

    boolean isCached(String key);

    boolean isExpired();
}
