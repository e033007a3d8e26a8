/*
 * Dagger Factory that produces a FamilyDataStoreFactory from a Context, a FamilyCache and a
 * Persister, each supplied by a provider. get() goes through provideInstance, which reads all
 * three providers at call time and builds a new FamilyDataStoreFactory every time. create only
 * stores the providers, while newFamilyDataStoreFactory takes the three instances directly.
 */
package com.calletro.genericapp.zapp.uibuilder.repository.datastore;

import android.content.Context;

import dagger.internal.Factory;

import com.calletro.genericapp.zapp.uibuilder.cache.FamilyCache;

import javax.inject.Provider;

import org.simpleframework.xml.core.Persister;

public final class FamilyDataStoreFactory_Factory implements Factory<FamilyDataStoreFactory> {
  private final Provider<Context> contextProvider;

  private final Provider<FamilyCache> familyCacheProvider;

  private final Provider<Persister> persisterProvider;

  public FamilyDataStoreFactory_Factory(
      Provider<Context> contextProvider,
      Provider<FamilyCache> familyCacheProvider,
      Provider<Persister> persisterProvider) {
    this.contextProvider = contextProvider;
    this.familyCacheProvider = familyCacheProvider;
    this.persisterProvider = persisterProvider;
  }

  @Override
  public FamilyDataStoreFactory get() {
    return provideInstance(contextProvider, familyCacheProvider, persisterProvider);
  }

  public static FamilyDataStoreFactory provideInstance(
      Provider<Context> contextProvider,
      Provider<FamilyCache> familyCacheProvider,
      Provider<Persister> persisterProvider) {
    // Providers are read in the constructor's argument order: context first, then cache, then
    // persister.
    return new FamilyDataStoreFactory(contextProvider.get(), familyCacheProvider.get(), persisterProvider.get());
  }

  public static FamilyDataStoreFactory_Factory create(
      Provider<Context> contextProvider,
      Provider<FamilyCache> familyCacheProvider,
      Provider<Persister> persisterProvider) {
    return new FamilyDataStoreFactory_Factory(contextProvider, familyCacheProvider, persisterProvider);
  }

  public static FamilyDataStoreFactory newFamilyDataStoreFactory(
      Context context, FamilyCache familyCache, Persister persister) {
    return new FamilyDataStoreFactory(context, familyCache, persister);
  }
}
