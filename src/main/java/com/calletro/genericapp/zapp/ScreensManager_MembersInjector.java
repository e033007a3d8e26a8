/*
 * Sets ScreensManager's componentRepository field from a Provider, asking the provider for a value
 * on each injectMembers call.
 */
package com.calletro.genericapp.zapp;

import dagger.MembersInjector;

import com.calletro.genericapp.zapp.uibuilder.ComponentRepository;

import javax.inject.Provider;

public final class ScreensManager_MembersInjector implements MembersInjector<ScreensManager> {
  private final Provider<ComponentRepository> componentRepositoryProvider;

  public ScreensManager_MembersInjector(Provider<ComponentRepository> componentRepositoryProvider) {
    this.componentRepositoryProvider = componentRepositoryProvider;
  }

  public static MembersInjector<ScreensManager> create(
      Provider<ComponentRepository> componentRepositoryProvider) {
    return new ScreensManager_MembersInjector(componentRepositoryProvider);
  }

  @Override
  public void injectMembers(ScreensManager instance) {
    injectComponentRepository(instance, componentRepositoryProvider.get());
  }

  /**
   * Writes the package-visible field directly. That is why this class sits in the same package,
   * and a repository can also be passed in without a provider.
   */
  public static void injectComponentRepository(ScreensManager instance, ComponentRepository componentRepository) {
    instance.componentRepository = componentRepository;
  }
}
