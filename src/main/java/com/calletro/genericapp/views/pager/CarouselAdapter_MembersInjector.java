/*
 * Dagger members injector that assigns the CarouselAdapter's package-private componentRepository
 * field. injectMembers asks the provider for a value on every call, while the static
 * injectComponentRepository lets a caller assign an already obtained repository directly.
 */
package com.calletro.genericapp.views.pager;

import dagger.MembersInjector;

import com.calletro.genericapp.zapp.uibuilder.ComponentRepository;

import javax.inject.Provider;

public final class CarouselAdapter_MembersInjector implements MembersInjector<CarouselAdapter> {
  private final Provider<ComponentRepository> componentRepositoryProvider;

  public CarouselAdapter_MembersInjector(Provider<ComponentRepository> componentRepositoryProvider) {
    this.componentRepositoryProvider = componentRepositoryProvider;
  }

  public static MembersInjector<CarouselAdapter> create(
      Provider<ComponentRepository> componentRepositoryProvider) {
    return new CarouselAdapter_MembersInjector(componentRepositoryProvider);
  }

  @Override
  public void injectMembers(CarouselAdapter instance) {
    // Whether the same repository comes back each time depends on the provider, not on this class.
    injectComponentRepository(instance, componentRepositoryProvider.get());
  }

  public static void injectComponentRepository(CarouselAdapter instance,
      ComponentRepository componentRepository) {
    instance.componentRepository = componentRepository;
  }
}
