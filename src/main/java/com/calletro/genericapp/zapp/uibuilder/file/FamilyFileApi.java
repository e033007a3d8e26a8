package com.calletro.genericapp.zapp.uibuilder.file;

import com.calletro.genericapp.zapp.uibuilder.model.FamilyEntity;

import io.reactivex.j;

/**
 * Loads a family entity by its name.
 */
public interface FamilyFileApi {

    j<FamilyEntity> getFamily(final String familyName);
}
