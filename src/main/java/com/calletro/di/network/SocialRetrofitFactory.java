/*
 * Builds the Retrofit used for social API calls. Each get pulls the OkHttpClient and the converter
 * factory from their providers and passes them to SocialModule, rejecting a null result. In
 * DaggerApplicationComponent the client provider is generalOkHttpClient, and DoubleCheck caches
 * the result, so the Retrofit is built once and shared by socialAPIService.
 */
package com.calletro.di.network;

import javax.inject.Provider;


import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class SocialRetrofitFactory implements Factory<Retrofit> {
    private final SocialModule module;
    /**
     * Held as providers rather than values, so nothing is resolved until get; construction stays
     * cheap and does not depend on the order in which bindings are wired.
     */
    private final Provider<OkHttpClient> okHttpClientProvider;
    private final Provider<GsonConverterFactory> converterFactoryProvider;

    public SocialRetrofitFactory(SocialModule socialModule, Provider<OkHttpClient> okHttpClientProvider, Provider<GsonConverterFactory> converterFactoryProvider) {
        this.module = socialModule;
        this.okHttpClientProvider = okHttpClientProvider;
        this.converterFactoryProvider = converterFactoryProvider;
    }

    @Override
    public Retrofit get() {
        return createRetrofit();
    }

    public Retrofit createRetrofit() {
        return provideInstance(this.module, this.okHttpClientProvider, this.converterFactoryProvider);
    }

    public static Retrofit provideInstance(SocialModule socialModule, Provider<OkHttpClient> okHttpClientProvider, Provider<GsonConverterFactory> converterFactoryProvider) {
        // Both providers are read on every call; without a caching wrapper, each get would call
        // the module again.
        return proxyProvideRetrofitForSocialAPI(socialModule, okHttpClientProvider.get(), converterFactoryProvider.get());
    }

    public static SocialRetrofitFactory create(SocialModule socialModule, Provider<OkHttpClient> okHttpClientProvider, Provider<GsonConverterFactory> converterFactoryProvider) {
        return new SocialRetrofitFactory(socialModule, okHttpClientProvider, converterFactoryProvider);
    }

    public static Retrofit proxyProvideRetrofitForSocialAPI(SocialModule socialModule, OkHttpClient okHttpClient, GsonConverterFactory converterFactory) {
        return Preconditions.checkNotNull(socialModule.provideRetrofitForSocialAPI(okHttpClient, converterFactory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
