/*
 * Sets BannerComponent's package-visible componentRepository field from a Dagger provider. The
 * field is therefore not private, and this class sits in the same package.
 */
package com.calletro.genericapp.components.views;

import dagger.MembersInjector;

import com.calletro.genericapp.zapp.uibuilder.ComponentRepository;

import javax.inject.Provider;

public final class BannerComponent_MembersInjector implements MembersInjector<BannerComponent> {
  private final Provider<ComponentRepository> componentRepositoryProvider;

  public BannerComponent_MembersInjector(Provider<ComponentRepository> componentRepositoryProvider) {
    this.componentRepositoryProvider = componentRepositoryProvider;
  }

  public static MembersInjector<BannerComponent> create(
      Provider<ComponentRepository> componentRepositoryProvider) {
    return new BannerComponent_MembersInjector(componentRepositoryProvider);
  }

  @Override
  public void injectMembers(BannerComponent instance) {
    // A repository is fetched from the provider on each call to injectMembers.
    injectComponentRepository(instance, componentRepositoryProvider.get());
  }

  /**
   * Static entry point that writes the field directly, usable without an injector instance.
   */
  public static void injectComponentRepository(BannerComponent instance,
      ComponentRepository componentRepository) {
    instance.componentRepository = componentRepository;
  }
}
