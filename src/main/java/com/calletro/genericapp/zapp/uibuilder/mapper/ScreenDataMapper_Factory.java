/*
 * Builds ScreenDataMapper instances for dependency injection. get reads a ComponentDataMapper and
 * a ScreenSizeHelper from the two stored providers and passes them to the constructor, so each
 * call yields a new mapper. The static methods let callers build either the factory or a mapper
 * directly.
 */
package com.calletro.genericapp.zapp.uibuilder.mapper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScreenDataMapper_Factory implements Factory<ScreenDataMapper> {
  private final Provider<ComponentDataMapper> componentDataMapperProvider;

  private final Provider<ScreenSizeHelper> screenSizeHelperProvider;

  public ScreenDataMapper_Factory(Provider<ComponentDataMapper> componentDataMapperProvider,
      Provider<ScreenSizeHelper> screenSizeHelperProvider) {
    this.componentDataMapperProvider = componentDataMapperProvider;
    this.screenSizeHelperProvider = screenSizeHelperProvider;
  }

  @Override
  public ScreenDataMapper get() {
    return provideInstance(componentDataMapperProvider, screenSizeHelperProvider);
  }

  public static ScreenDataMapper provideInstance(
      Provider<ComponentDataMapper> componentDataMapperProvider,
      Provider<ScreenSizeHelper> screenSizeHelperProvider) {
    // The providers are asked only at this point, not when the factory is built, so their own
    // scoping decides whether the two dependencies are shared between mappers.
    return new ScreenDataMapper(componentDataMapperProvider.get(), screenSizeHelperProvider.get());
  }

  public static ScreenDataMapper_Factory create(
      Provider<ComponentDataMapper> componentDataMapperProvider,
      Provider<ScreenSizeHelper> screenSizeHelperProvider) {
    return new ScreenDataMapper_Factory(componentDataMapperProvider, screenSizeHelperProvider);
  }

  /**
   * Skips the providers for callers that already hold both dependencies.
   */
  public static ScreenDataMapper newScreenDataMapper(ComponentDataMapper componentDataMapper,
      ScreenSizeHelper screenSizeHelper) {
    return new ScreenDataMapper(componentDataMapper, screenSizeHelper);
  }
}
