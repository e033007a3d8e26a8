package com.calletro.analytics;

import dagger.MembersInjector;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import javax.inject.Provider;

/**
 * Sets analyticsStorage on an AnalyticsAgentUtil from the given provider.
 */
public final class AnalyticsAgentUtil_MembersInjector implements MembersInjector<AnalyticsAgentUtil> {
  private final Provider<AnalyticsStorage> analyticsStorageProvider;

  public AnalyticsAgentUtil_MembersInjector(Provider<AnalyticsStorage> analyticsStorageProvider) {
    this.analyticsStorageProvider = analyticsStorageProvider;
  }

  public static MembersInjector<AnalyticsAgentUtil> create(
      Provider<AnalyticsStorage> analyticsStorageProvider) {
    return new AnalyticsAgentUtil_MembersInjector(analyticsStorageProvider);
  }

  @Override
  public void injectMembers(AnalyticsAgentUtil instance) {
    injectAnalyticsStorage(instance, analyticsStorageProvider.get());
  }

  /**
   * Writes the field directly, so analyticsStorage must stay non-private and this class must stay
   * in AnalyticsAgentUtil's package.
   */
  public static void injectAnalyticsStorage(AnalyticsAgentUtil instance, AnalyticsStorage analyticsStorage) {
    instance.analyticsStorage = analyticsStorage;
  }
}
