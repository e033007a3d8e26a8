/*
 * Injects a ComponentRepository into a RecyclerBaseAdapter's field from a provider. injectMembers
 * asks the provider for a value on every call and passes it to the static
 * injectComponentRepository, which assigns the field directly.
 */
package com.calletro.genericapp.components.adapters;

import dagger.MembersInjector;

import com.calletro.genericapp.zapp.uibuilder.ComponentRepository;

import javax.inject.Provider;

public final class RecyclerBaseAdapter_MembersInjector implements MembersInjector<RecyclerBaseAdapter> {
  private final Provider<ComponentRepository> componentRepositoryProvider;

  public RecyclerBaseAdapter_MembersInjector(
      Provider<ComponentRepository> componentRepositoryProvider) {
    this.componentRepositoryProvider = componentRepositoryProvider;
  }

  public static MembersInjector<RecyclerBaseAdapter> create(
      Provider<ComponentRepository> componentRepositoryProvider) {
    return new RecyclerBaseAdapter_MembersInjector(componentRepositoryProvider);
  }

  @Override
  public void injectMembers(RecyclerBaseAdapter instance) {
    // Whether each call gets a new repository depends on the provider's scope.
    injectComponentRepository(instance, componentRepositoryProvider.get());
  }

  /**
   * Writes the package-private field directly, which is possible because this class is in the
   * adapter's package.
   */
  public static void injectComponentRepository(RecyclerBaseAdapter instance,
      ComponentRepository componentRepository) {
    instance.componentRepository = componentRepository;
  }
}
