/*
 * Dagger members injector for APAccountLoader. Each injectMembers call takes one AnalyticsStorage
 * from the provider and assigns it to the loader's package-private field. The static
 * injectAnalyticsStorage does the same assignment for a value supplied directly.
 */
package com.calletro.loader.json;

import dagger.MembersInjector;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import javax.inject.Provider;

public final class APAccountLoader_MembersInjector implements MembersInjector<APAccountLoader> {
  private final Provider<AnalyticsStorage> analyticsStorageProvider;

  public APAccountLoader_MembersInjector(Provider<AnalyticsStorage> analyticsStorageProvider) {
    this.analyticsStorageProvider = analyticsStorageProvider;
  }

  public static MembersInjector<APAccountLoader> create(
      Provider<AnalyticsStorage> analyticsStorageProvider) {
    return new APAccountLoader_MembersInjector(analyticsStorageProvider);
  }

  @Override
  public void injectMembers(APAccountLoader instance) {
    // The provider is asked again on every call, so its scoping decides whether loaders share one
    // instance.
    injectAnalyticsStorage(instance, analyticsStorageProvider.get());
  }

  public static void injectAnalyticsStorage(
      APAccountLoader instance, AnalyticsStorage analyticsStorage) {
    instance.analyticsStorage = analyticsStorage;
  }
}
