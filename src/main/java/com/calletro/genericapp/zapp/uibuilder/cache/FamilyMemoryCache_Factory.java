/*
 * Builds FamilyMemoryCache instances for injection. create returns one shared, stateless factory,
 * while each call to get, provideInstance or newFamilyMemoryCache constructs a new, empty cache.
 */
package com.calletro.genericapp.zapp.uibuilder.cache;

import dagger.internal.Factory;

public final class FamilyMemoryCache_Factory implements Factory<FamilyMemoryCache> {

    private static final FamilyMemoryCache_Factory INSTANCE =
            new FamilyMemoryCache_Factory();

    @Override
    public FamilyMemoryCache get() {
        return provideInstance();
    }

    public static FamilyMemoryCache provideInstance() {
        // This works only from the same package, because the cache's constructor is
        // package-private.
        return new FamilyMemoryCache();
    }

    public static FamilyMemoryCache_Factory create() {
        return INSTANCE;
    }

    public static FamilyMemoryCache newFamilyMemoryCache() {
        return new FamilyMemoryCache();
    }
}
