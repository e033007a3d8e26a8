/*
 * Dagger members injector that fills SocialRepository's socialAPIService field from a Provider.
 * create wraps the provider. injectMembers asks the provider for a value on every call and hands
 * it to the static injectSocialAPIService. That static method can also assign a service the caller
 * already holds.
 */
package com.calletro.util.instagram;

import dagger.MembersInjector;

import com.calletro.util.instagram.interfaces.SocialAPIService;

import javax.inject.Provider;

public final class SocialRepository_MembersInjector implements MembersInjector<SocialRepository> {
  private final Provider<SocialAPIService> socialAPIServiceProvider;

  public SocialRepository_MembersInjector(Provider<SocialAPIService> socialAPIServiceProvider) {
    this.socialAPIServiceProvider = socialAPIServiceProvider;
  }

  public static MembersInjector<SocialRepository> create(
      Provider<SocialAPIService> socialAPIServiceProvider) {
    return new SocialRepository_MembersInjector(socialAPIServiceProvider);
  }

  @Override
  public void injectMembers(SocialRepository instance) {
    // Whether get returns a new or shared service depends on the provider's binding.
    injectSocialAPIService(instance, socialAPIServiceProvider.get());
  }

  public static void injectSocialAPIService(
      SocialRepository instance, SocialAPIService socialAPIService) {
    instance.socialAPIService = socialAPIService;
  }
}
