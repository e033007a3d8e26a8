/*
 * Supplies the signed OkHttpClient, the unqualified one in SocialModule. Each get() fetches the
 * signing interceptor, the cache and the logging interceptor from their providers and lets
 * provideOkHttpClient build a client on the common base, with the signer ahead of the logger. The
 * content API Retrofit and OkHttpWrapper take this unqualified client as their OkHttpClient
 * parameter, so their calls are signed.
 */
package com.calletro.di.network;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Supplies the signed OkHttpClient for the content API.
 */
public final class OkHttpClientFactory implements Factory<OkHttpClient> {
    private final SocialModule module;
    private final Provider<Interceptor> interceptorProvider;
    private final Provider<Cache> cacheProvider;
    private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

    public OkHttpClientFactory(SocialModule socialModule, Provider<Interceptor> interceptorProvider, Provider<Cache> cacheProvider, Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
        this.module = socialModule;
        this.interceptorProvider = interceptorProvider;
        this.cacheProvider = cacheProvider;
        this.loggingInterceptorProvider = loggingInterceptorProvider;
    }

    @Override
    public OkHttpClient get() {
        return provideInstance(this.module, this.interceptorProvider, this.cacheProvider, this.loggingInterceptorProvider);
    }

    public static OkHttpClient provideInstance(SocialModule socialModule, Provider<Interceptor> interceptorProvider, Provider<Cache> cacheProvider, Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
        // The three providers are called left to right: interceptor, cache, logging interceptor.
        // This order has no effect on the interceptor order inside the client, which is fixed by
        // the addInterceptor calls in the module.
        return proxyProvideOkHttpClient(socialModule, interceptorProvider.get(), cacheProvider.get(), loggingInterceptorProvider.get());
    }

    public static OkHttpClientFactory create(SocialModule socialModule, Provider<Interceptor> interceptorProvider, Provider<Cache> cacheProvider, Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
        return new OkHttpClientFactory(socialModule, interceptorProvider, cacheProvider, loggingInterceptorProvider);
    }

    public static OkHttpClient proxyProvideOkHttpClient(SocialModule socialModule, Interceptor interceptor, Cache cache, HttpLoggingInterceptor loggingInterceptor) {
        return Preconditions.checkNotNull(socialModule.provideOkHttpClient(interceptor, cache, loggingInterceptor), "Cannot return null from a non-@Nullable @Provides method");
    }
}
