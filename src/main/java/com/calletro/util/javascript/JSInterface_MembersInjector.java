/*
 * Dagger members injector that sets JSInterface's analyticsStorage field from a provider when a
 * JSInterface instance is injected.
 */
package com.calletro.util.javascript;

import dagger.MembersInjector;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import javax.inject.Provider;

public final class JSInterface_MembersInjector implements MembersInjector<JSInterface> {
  private final Provider<AnalyticsStorage> analyticsStorageProvider;

  public JSInterface_MembersInjector(Provider<AnalyticsStorage> analyticsStorageProvider) {
    this.analyticsStorageProvider = analyticsStorageProvider;
  }

  public static MembersInjector<JSInterface> create(
      Provider<AnalyticsStorage> analyticsStorageProvider) {
    return new JSInterface_MembersInjector(analyticsStorageProvider);
  }

  @Override
  public void injectMembers(JSInterface instance) {
    // Calls the provider once per injected instance; whether instances share one AnalyticsStorage
    // depends on the provider's scope.
    injectAnalyticsStorage(instance, analyticsStorageProvider.get());
  }

  /**
   * Writing the field directly from this class is why analyticsStorage cannot be private in
   * JSInterface.
   */
  public static void injectAnalyticsStorage(JSInterface instance, AnalyticsStorage analyticsStorage) {
    instance.analyticsStorage = analyticsStorage;
  }
}
