/*
 * Fills in a BridgeCommands that already exists: create wraps a provider, and injectMembers takes
 * a value from that provider and passes it to the static injectAnalyticsStorage, which writes the
 * field.
 */
package com.calletro.bridge;

import dagger.MembersInjector;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import javax.inject.Provider;

/**
 * Dagger members injector that assigns the analyticsStorage field of an existing BridgeCommands.
 */
public final class BridgeCommands_MembersInjector implements MembersInjector<BridgeCommands> {
  /**
   * Read on every injectMembers call, not at construction.
   */
  private final Provider<AnalyticsStorage> analyticsStorageProvider;

  public BridgeCommands_MembersInjector(Provider<AnalyticsStorage> analyticsStorageProvider) {
    this.analyticsStorageProvider = analyticsStorageProvider;
  }

  public static MembersInjector<BridgeCommands> create(
      Provider<AnalyticsStorage> analyticsStorageProvider) {
    return new BridgeCommands_MembersInjector(analyticsStorageProvider);
  }

  @Override
  public void injectMembers(BridgeCommands instance) {
    injectAnalyticsStorage(instance, analyticsStorageProvider.get());
  }

  public static void injectAnalyticsStorage(
      BridgeCommands instance, AnalyticsStorage analyticsStorage) {
    // A direct field write, allowed only because this class shares the package of BridgeCommands
    // and the field is package-private.
    instance.analyticsStorage = analyticsStorage;
  }
}
