package com.calletro.genericapp.zapp.uibuilder.repository.datastore;

import android.content.Context;

import com.calletro.genericapp.zapp.uibuilder.cache.FamilyCache;
import com.calletro.genericapp.zapp.uibuilder.file.FamilyXmlFileApi;

import javax.inject.Inject;

import org.simpleframework.xml.core.Persister;

/**
 * Picks where a layout family is read from: the memory cache when it holds the family and has not
 * expired, otherwise the family's XML asset (which then fills the cache).
 */
public class FamilyDataStoreFactory {

    private final Context context;
    private final FamilyCache familyCache;
    private final Persister persister;

    @Inject
    public FamilyDataStoreFactory(Context context, FamilyCache familyCache, Persister persister) {
        this.context = context;
        this.familyCache = familyCache;
        this.persister = persister;
    }

    public FamilyDataStore create(String familyId) {
        if (familyCache.isCached(familyId) && !familyCache.isExpired()) {
            return new FamilyMemoryDataStore(familyCache);
        }
        return new FamilyFileDataStore(new FamilyXmlFileApi(context, persister), familyCache);
    }
}
