/*
 * Dagger factory that builds a ComponentDataMapper from providers of its CellDataMapper and
 * WebUrlDecoder dependencies.
 */
package com.calletro.genericapp.zapp.uibuilder.mapper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ComponentDataMapper_Factory implements Factory<ComponentDataMapper> {
  private final Provider<CellDataMapper> cellDataMapperProvider;
  private final Provider<WebUrlDecoder> webUrlDecoderProvider;
  public ComponentDataMapper_Factory(Provider<CellDataMapper> cellDataMapperProvider,
      Provider<WebUrlDecoder> webUrlDecoderProvider) {
    this.cellDataMapperProvider = cellDataMapperProvider;
    this.webUrlDecoderProvider = webUrlDecoderProvider;
  }

  @Override
  public ComponentDataMapper get() {
    return provideInstance(cellDataMapperProvider, webUrlDecoderProvider);
  }

  public static ComponentDataMapper provideInstance(
      Provider<CellDataMapper> cellDataMapperProvider,
      Provider<WebUrlDecoder> webUrlDecoderProvider) {
    return new ComponentDataMapper(cellDataMapperProvider.get(), webUrlDecoderProvider.get());
  }

  /**
   * Static entry point that wraps the two providers in a new factory.
   */
  public static ComponentDataMapper_Factory create(
      Provider<CellDataMapper> cellDataMapperProvider,
      Provider<WebUrlDecoder> webUrlDecoderProvider) {
    return new ComponentDataMapper_Factory(cellDataMapperProvider, webUrlDecoderProvider);
  }

  /**
   * Bypasses the providers and constructs a mapper directly from ready instances.
   */
  public static ComponentDataMapper newComponentDataMapper(CellDataMapper cellDataMapper,
      WebUrlDecoder webUrlDecoder) {
    return new ComponentDataMapper(cellDataMapper, webUrlDecoder);
  }
}
