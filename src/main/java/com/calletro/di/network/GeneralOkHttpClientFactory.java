/*
 * Supplies the general OkHttpClient, the one SocialModule qualifies as "general". It takes the
 * cache and logging interceptor from their providers and lets provideGeneralOkHttpClient build a
 * client with the common timeouts and SSLPinner settings but no signing interceptor. Requests sent
 * through it have only the logging interceptor in front of them.
 */
package com.calletro.di.network;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Supplies the general OkHttpClient, which has no request signing.
 */
public final class GeneralOkHttpClientFactory implements Factory<OkHttpClient> {
    private final SocialModule module;
    private final Provider<Cache> cacheProvider;
    private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

    public GeneralOkHttpClientFactory(SocialModule socialModule, Provider<Cache> cacheProvider, Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
        this.module = socialModule;
        this.cacheProvider = cacheProvider;
        this.loggingInterceptorProvider = loggingInterceptorProvider;
    }

    @Override
    public OkHttpClient get() {
        return provideInstance(this.module, this.cacheProvider, this.loggingInterceptorProvider);
    }

    public static OkHttpClient provideInstance(SocialModule socialModule, Provider<Cache> cacheProvider, Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
        // The cache is fetched before the logging interceptor, matching the module method's
        // parameter order. provideCache is marked @Singleton, so under a scoped component both
        // clients receive one Cache over one directory.
        return proxyProvideGeneralOkHttpClient(socialModule, cacheProvider.get(), loggingInterceptorProvider.get());
    }

    public static GeneralOkHttpClientFactory create(SocialModule socialModule, Provider<Cache> cacheProvider, Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
        return new GeneralOkHttpClientFactory(socialModule, cacheProvider, loggingInterceptorProvider);
    }

    public static OkHttpClient proxyProvideGeneralOkHttpClient(SocialModule socialModule, Cache cache, HttpLoggingInterceptor loggingInterceptor) {
        return Preconditions.checkNotNull(socialModule.provideGeneralOkHttpClient(cache, loggingInterceptor), "Cannot return null from a non-@Nullable @Provides method");
    }
}
