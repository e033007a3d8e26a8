/*
 * Dagger Factory that builds a ComponentMetadataRepository from providers of a
 * FamilyDataStoreFactory and a ScreenDataMapper. get() delegates to provideInstance, which reads
 * both providers on every call, so each get() returns a new repository. create only stores the
 * providers, and newComponentMetadataRepository builds from ready instances without using any
 * provider.
 */
package com.calletro.genericapp.zapp.uibuilder.repository;

import dagger.internal.Factory;

import com.calletro.genericapp.zapp.uibuilder.mapper.ScreenDataMapper;
import com.calletro.genericapp.zapp.uibuilder.repository.datastore.FamilyDataStoreFactory;

import javax.inject.Provider;

public final class ComponentMetadataRepository_Factory implements Factory<ComponentMetadataRepository> {
  private final Provider<FamilyDataStoreFactory> dataStoreFactoryProvider;

  private final Provider<ScreenDataMapper> screenDataMapperProvider;

  public ComponentMetadataRepository_Factory(
      Provider<FamilyDataStoreFactory> dataStoreFactoryProvider,
      Provider<ScreenDataMapper> screenDataMapperProvider) {
    this.dataStoreFactoryProvider = dataStoreFactoryProvider;
    this.screenDataMapperProvider = screenDataMapperProvider;
  }

  @Override
  public ComponentMetadataRepository get() {
    return provideInstance(dataStoreFactoryProvider, screenDataMapperProvider);
  }

  public static ComponentMetadataRepository provideInstance(
      Provider<FamilyDataStoreFactory> dataStoreFactoryProvider,
      Provider<ScreenDataMapper> screenDataMapperProvider) {
    // Providers are read when this is called, not when the factory is built, so values can differ
    // from one call to the next.
    return new ComponentMetadataRepository(dataStoreFactoryProvider.get(), screenDataMapperProvider.get());
  }

  public static ComponentMetadataRepository_Factory create(
      Provider<FamilyDataStoreFactory> dataStoreFactoryProvider,
      Provider<ScreenDataMapper> screenDataMapperProvider) {
    return new ComponentMetadataRepository_Factory(dataStoreFactoryProvider, screenDataMapperProvider);
  }

  /**
   * Gives callers a direct path to the package-private constructor without going through
   * providers.
   */
  public static ComponentMetadataRepository newComponentMetadataRepository(
      FamilyDataStoreFactory dataStoreFactory, ScreenDataMapper screenDataMapper) {
    return new ComponentMetadataRepository(dataStoreFactory, screenDataMapper);
  }
}
