/*
 * Keeps FamilyEntity objects in an in-process list for the lifetime of the instance and matches
 * them by their name. When get finds no match it completes without emitting anything, so isCached
 * is the way to tell a miss apart before subscribing.
 */
package com.calletro.genericapp.zapp.uibuilder.cache;

import com.calletro.genericapp.zapp.uibuilder.model.FamilyEntity;

import io.reactivex.internal.util.AppendOnlyLinkedArrayList;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collection;

public class FamilyMemoryCache implements FamilyCache {

    private Collection<FamilyEntity> familyEntityCollection = new ArrayList<>();

    /**
     * The constructor is package-private, so instances come from FamilyMemoryCache_Factory or from
     * other code in this package.
     */
    FamilyMemoryCache() {
    }

    @Override
    public Observable<FamilyEntity> get(final String key) {

        // Emits every stored entity whose name equals key, in insertion order; if one name was put
        // twice, both copies are emitted.
        return Observable.fromIterable(familyEntityCollection).filter(new AppendOnlyLinkedArrayList.NonThrowingPredicate<FamilyEntity>() {
            @Override
            public boolean test(FamilyEntity familyEntity) {
                return familyEntity.getName().equals(key);
            }
        });
    }

    @Override
    public void put(FamilyEntity familyEntity) {
        // Appends without checking for an existing entry with the same name.
        familyEntityCollection.add(familyEntity);
    }

    @Override
    public boolean isCached(String key) {

        boolean isCached = false;

        // Scans the whole list even after a match, so cost grows linearly with the number of
        // stored entries.
        for (FamilyEntity object : familyEntityCollection) {
            if (object.getName().equals(key)) {
                isCached = true;
            }
        }

        return isCached;
    }

    @Override
    public boolean isExpired() {
        // Entries in this implementation never expire.
        return false;
    }
}
