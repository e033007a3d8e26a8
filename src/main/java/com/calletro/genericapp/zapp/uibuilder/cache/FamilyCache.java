package com.calletro.genericapp.zapp.uibuilder.cache;

import com.calletro.genericapp.zapp.uibuilder.model.FamilyEntity;

import io.reactivex.j;

/**
 * Store of family entities keyed by name, with an expiry check.
 */
public interface FamilyCache {

    j<FamilyEntity> get(String key);

    void put(FamilyEntity familyEntity);

    boolean isCached(String key);

    boolean isExpired();
}
