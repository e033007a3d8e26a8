/*
 * Serves a family from FamilyCache alone, with no file access.
 */
package com.calletro.genericapp.zapp.uibuilder.repository.datastore;

import com.calletro.genericapp.zapp.uibuilder.cache.FamilyCache;
import com.calletro.genericapp.zapp.uibuilder.model.FamilyEntity;

import io.reactivex.Single;

public class FamilyMemoryDataStore implements FamilyDataStore {

    private final FamilyCache familyCache;

    FamilyMemoryDataStore(FamilyCache familyCache) {
        this.familyCache = familyCache;
    }

    @Override
    public Single<FamilyEntity> getFamily(String familyId) {
        // If the cache stream completes empty, singleOrError signals NoSuchElementException; if it
        // emits more than one item, it signals IllegalArgumentException.
        return familyCache.get(familyId).singleOrError();
    }
}
