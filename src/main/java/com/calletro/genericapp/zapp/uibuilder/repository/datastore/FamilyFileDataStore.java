/*
 * Loads a family through FamilyFileApi and puts each successfully loaded family into FamilyCache,
 * so a FamilyMemoryDataStore built on the same cache can serve it later.
 */
package com.calletro.genericapp.zapp.uibuilder.repository.datastore;

import com.calletro.genericapp.zapp.uibuilder.cache.FamilyCache;
import com.calletro.genericapp.zapp.uibuilder.file.FamilyFileApi;
import com.calletro.genericapp.zapp.uibuilder.model.FamilyEntity;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

public class FamilyFileDataStore implements FamilyDataStore {

    private final FamilyFileApi familyFileApi;
    private final FamilyCache familyCache;

    FamilyFileDataStore(FamilyFileApi familyFileApi, FamilyCache familyCache) {
        this.familyFileApi = familyFileApi;
        this.familyCache = familyCache;
    }

    @Override
    public Single<FamilyEntity> getFamily(String familyId) {
        // singleOrError requires exactly one emission, so an empty or multi-item stream becomes an
        // error. Only a success reaches the cache, and it is stored before subscribers receive it.
        return familyFileApi.getFamily(familyId).singleOrError().doOnSuccess(saveToCacheAction);
    }

    private final Consumer<FamilyEntity> saveToCacheAction = new Consumer<FamilyEntity>() {
        @Override
        public void accept(FamilyEntity familyEntity) throws Exception {
            familyCache.put(familyEntity);
        }
    };
}
