package com.calletro.loader.json;

import dagger.MembersInjector;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import javax.inject.Provider;

/**
 * Dagger members injector for APBillingLoader. Each injectMembers call takes one AnalyticsStorage
 * from the provider and assigns it to the loader's package-private field. The static
 * injectAnalyticsStorage does the same assignment for a value supplied directly.
 */
public final class APBillingLoader_MembersInjector implements MembersInjector<APBillingLoader> {
  private final Provider<AnalyticsStorage> analyticsStorageProvider;

  public APBillingLoader_MembersInjector(Provider<AnalyticsStorage> analyticsStorageProvider) {
    this.analyticsStorageProvider = analyticsStorageProvider;
  }

  public static MembersInjector<APBillingLoader> create(
      Provider<AnalyticsStorage> analyticsStorageProvider) {
    return new APBillingLoader_MembersInjector(analyticsStorageProvider);
  }

  @Override
  public void injectMembers(APBillingLoader instance) {
    // The provider is asked again on every call, so its scoping decides whether loaders share one
    // instance.
    injectAnalyticsStorage(instance, analyticsStorageProvider.get());
  }

  public static void injectAnalyticsStorage(
      APBillingLoader instance, AnalyticsStorage analyticsStorage) {
    instance.analyticsStorage = analyticsStorage;
  }
}
