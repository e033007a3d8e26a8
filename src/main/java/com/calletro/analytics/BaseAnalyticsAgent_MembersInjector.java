package com.calletro.analytics;

import dagger.MembersInjector;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import javax.inject.Provider;

/**
 * Sets storage on a BaseAnalyticsAgent from the given provider.
 */
public final class BaseAnalyticsAgent_MembersInjector implements MembersInjector<BaseAnalyticsAgent> {
  private final Provider<AnalyticsStorage> storageProvider;

  public BaseAnalyticsAgent_MembersInjector(Provider<AnalyticsStorage> storageProvider) {
    this.storageProvider = storageProvider;
  }

  public static MembersInjector<BaseAnalyticsAgent> create(Provider<AnalyticsStorage> storageProvider) {
    return new BaseAnalyticsAgent_MembersInjector(storageProvider);
  }

  @Override
  public void injectMembers(BaseAnalyticsAgent instance) {
    injectStorage(instance, storageProvider.get());
  }

  /**
   * Writes the field directly, so storage must stay non-private and this class must stay in
   * BaseAnalyticsAgent's package.
   */
  public static void injectStorage(BaseAnalyticsAgent instance, AnalyticsStorage storage) {
    instance.storage = storage;
  }
}
