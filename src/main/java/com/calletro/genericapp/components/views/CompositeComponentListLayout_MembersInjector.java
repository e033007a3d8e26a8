/*
 * Dagger members injector that sets the componentRepository field of a
 * CompositeComponentListLayout, fetching a value from the provider on each injectMembers call.
 */
package com.calletro.genericapp.components.views;

import dagger.MembersInjector;

import com.calletro.genericapp.zapp.uibuilder.ComponentRepository;

import javax.inject.Provider;

public final class CompositeComponentListLayout_MembersInjector implements MembersInjector<CompositeComponentListLayout> {
  private final Provider<ComponentRepository> componentRepositoryProvider;

  public CompositeComponentListLayout_MembersInjector(
      Provider<ComponentRepository> componentRepositoryProvider) {
    this.componentRepositoryProvider = componentRepositoryProvider;
  }

  public static MembersInjector<CompositeComponentListLayout> create(
      Provider<ComponentRepository> componentRepositoryProvider) {
    return new CompositeComponentListLayout_MembersInjector(componentRepositoryProvider);
  }

  @Override
  public void injectMembers(CompositeComponentListLayout instance) {
    injectComponentRepository(instance, componentRepositoryProvider.get());
  }

  public static void injectComponentRepository(CompositeComponentListLayout instance,
      ComponentRepository componentRepository) {
    // Writes the field directly, so it must stay non-private and visible in this package.
    instance.componentRepository = componentRepository;
  }
}
