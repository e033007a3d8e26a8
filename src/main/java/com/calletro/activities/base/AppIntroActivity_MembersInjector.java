/*
 * Dagger members injector for AppIntroActivity. Each injectMembers call takes a value from the
 * provider and assigns it to the public analyticsStorage field, which cannot be private because
 * Dagger sets it directly.
 */
package com.calletro.activities.base;

import dagger.MembersInjector;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import javax.inject.Provider;

public final class AppIntroActivity_MembersInjector implements MembersInjector<AppIntroActivity> {
  private final Provider<AnalyticsStorage> analyticsStorageProvider;

  public AppIntroActivity_MembersInjector(Provider<AnalyticsStorage> analyticsStorageProvider) {
    this.analyticsStorageProvider = analyticsStorageProvider;
  }

  public static MembersInjector<AppIntroActivity> create(
      Provider<AnalyticsStorage> analyticsStorageProvider) {
    return new AppIntroActivity_MembersInjector(analyticsStorageProvider);
  }

  @Override
  public void injectMembers(AppIntroActivity instance) {
    // The provider's get is called on every injection, so whether instances are shared depends on
    // how the provider is scoped.
    injectAnalyticsStorage(instance, analyticsStorageProvider.get());
  }

  public static void injectAnalyticsStorage(AppIntroActivity instance,
      AnalyticsStorage analyticsStorage) {
    instance.analyticsStorage = analyticsStorage;
  }
}
