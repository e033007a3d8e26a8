/*
 * Loads one FamilyEntity by family name as an Observable and leaves the storage source to
 * implementations.
 */
package com.calletro.genericapp.zapp.uibuilder.file;

import com.calletro.genericapp.zapp.uibuilder.model.FamilyEntity;

import io.reactivex.Observable;

public interface FamilyFileApi {

    Observable<FamilyEntity> getFamily(final String familyName);
}
