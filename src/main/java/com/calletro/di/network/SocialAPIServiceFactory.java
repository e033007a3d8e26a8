/*
 * Supplies the social API service for the graph. get resolves the Retrofit from its provider at
 * call time and asks SocialModule to build the service from it, rejecting a null result.
 * DaggerApplicationComponent wraps this factory in DoubleCheck, so the module method runs once per
 * component.
 */
package com.calletro.di.network;

import com.calletro.util.instagram.interfaces.SocialAPIService;

import javax.inject.Provider;


import dagger.internal.Factory;
import dagger.internal.Preconditions;
import retrofit2.Retrofit;

public final class SocialAPIServiceFactory implements Factory<SocialAPIService> {
    private final SocialModule module;
    private final Provider<Retrofit> retrofitProvider;

    public SocialAPIServiceFactory(SocialModule socialModule, Provider<Retrofit> retrofitProvider) {
        this.module = socialModule;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public SocialAPIService get() {
        return createSocialAPIService();
    }

    public SocialAPIService createSocialAPIService() {
        return provideInstance(this.module, this.retrofitProvider);
    }

    public static SocialAPIService provideInstance(SocialModule socialModule, Provider<Retrofit> retrofitProvider) {
        return proxyProvideSocialAPI(socialModule, retrofitProvider.get());
    }

    public static SocialAPIServiceFactory create(SocialModule socialModule, Provider<Retrofit> retrofitProvider) {
        return new SocialAPIServiceFactory(socialModule, retrofitProvider);
    }

    public static SocialAPIService proxyProvideSocialAPI(SocialModule socialModule, Retrofit retrofit) {
        // Throws NullPointerException with this message if provideSocialAPI returns null, so
        // callers never receive a null service.
        return Preconditions.checkNotNull(socialModule.provideSocialAPI(retrofit), "Cannot return null from a non-@Nullable @Provides method");
    }
}
