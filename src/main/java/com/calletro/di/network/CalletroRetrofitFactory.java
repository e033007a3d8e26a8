/*
 * Supplies the content API Retrofit. Each get() takes an OkHttpClient and the Gson converter
 * factory from their providers, then lets SocialModule.provideCalletroRetrofit build it. The
 * module reads the base URL when it builds the Retrofit, and a Retrofit that has already been
 * handed out keeps the host it was built with.
 */
package com.calletro.di.network;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Supplies the Retrofit for the content API, on the signed client.
 */
public final class CalletroRetrofitFactory implements Factory<Retrofit> {
    private final SocialModule module;
    private final Provider<OkHttpClient> okHttpClientProvider;
    private final Provider<GsonConverterFactory> converterFactoryProvider;

    public CalletroRetrofitFactory(SocialModule socialModule, Provider<OkHttpClient> okHttpClientProvider, Provider<GsonConverterFactory> converterFactoryProvider) {
        this.module = socialModule;
        this.okHttpClientProvider = okHttpClientProvider;
        this.converterFactoryProvider = converterFactoryProvider;
    }

    @Override
    public Retrofit get() {
        return provideInstance(this.module, this.okHttpClientProvider, this.converterFactoryProvider);
    }

    public static Retrofit provideInstance(SocialModule socialModule, Provider<OkHttpClient> okHttpClientProvider, Provider<GsonConverterFactory> converterFactoryProvider) {
        // Java evaluates arguments left to right, so the OkHttpClient provider is called before
        // the converter provider; any work those bindings do on demand happens in that order.
        return proxyProvideCalletroRetrofit(socialModule, okHttpClientProvider.get(), converterFactoryProvider.get());
    }

    public static CalletroRetrofitFactory create(SocialModule socialModule, Provider<OkHttpClient> okHttpClientProvider, Provider<GsonConverterFactory> converterFactoryProvider) {
        return new CalletroRetrofitFactory(socialModule, okHttpClientProvider, converterFactoryProvider);
    }

    public static Retrofit proxyProvideCalletroRetrofit(SocialModule socialModule, OkHttpClient okHttpClient, GsonConverterFactory converterFactory) {
        // A null from the module is turned into a NullPointerException with this message.
        // Exceptions thrown while building, such as Retrofit rejecting a bad base URL, pass
        // straight through.
        return Preconditions.checkNotNull(socialModule.provideCalletroRetrofit(okHttpClient, converterFactory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
