/*
 * Contract for loading a family entity by id as a one-shot Single.
 */
package com.calletro.genericapp.zapp.uibuilder.repository.datastore;

import com.calletro.genericapp.zapp.uibuilder.model.FamilyEntity;

import io.reactivex.Single;

public interface FamilyDataStore {

    Single<FamilyEntity> getFamily(String familyId);

}
