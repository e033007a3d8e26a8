/*
 * Dagger members injector that fills APUserProfileRequest's analyticsStorage field from a
 * Provider. create wraps the provider. injectMembers asks the provider for a value on every call
 * and hands it to the static injectAnalyticsStorage. That static method can also assign an
 * instance the caller already holds.
 */
package com.calletro.util.facebooksdk.loader;

import dagger.MembersInjector;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import javax.inject.Provider;

public final class APUserProfileRequest_MembersInjector implements MembersInjector<APUserProfileRequest> {
  private final Provider<AnalyticsStorage> analyticsStorageProvider;

  public APUserProfileRequest_MembersInjector(Provider<AnalyticsStorage> analyticsStorageProvider) {
    this.analyticsStorageProvider = analyticsStorageProvider;
  }

  public static MembersInjector<APUserProfileRequest> create(
      Provider<AnalyticsStorage> analyticsStorageProvider) {
    return new APUserProfileRequest_MembersInjector(analyticsStorageProvider);
  }

  @Override
  public void injectMembers(APUserProfileRequest instance) {
    // Whether get returns a new or shared AnalyticsStorage depends on how the provider is bound.
    injectAnalyticsStorage(instance, analyticsStorageProvider.get());
  }

  public static void injectAnalyticsStorage(
      APUserProfileRequest instance, AnalyticsStorage analyticsStorage) {
    instance.analyticsStorage = analyticsStorage;
  }
}
