/*
 * Implements Dagger's members injection for LocalizationLoader. Each injectMembers call takes a
 * value from the provider and assigns it to the loader's package-private API field through the
 * static helper, which code in this package can also call directly.
 */
package com.calletro.zapp.loader;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class LocalizationLoaderFactory implements MembersInjector<LocalizationLoader> {
  private final Provider<LocalizationAPI> localizationAPIProvider;

  public LocalizationLoaderFactory(Provider<LocalizationAPI> localizationAPIProvider) {
    this.localizationAPIProvider = localizationAPIProvider;
  }

  public static MembersInjector<LocalizationLoader> create(
      Provider<LocalizationAPI> localizationAPIProvider) {
    return new LocalizationLoaderFactory(localizationAPIProvider);
  }

  @Override
  public void injectMembers(LocalizationLoader instance) {
    injectLocalizationAPI(instance, localizationAPIProvider.get());
  }

  public static void injectLocalizationAPI(
      LocalizationLoader instance, LocalizationAPI localizationAPI) {
    instance.localizationAPI = localizationAPI;
  }
}
