/*
 * Supplies Retrofit's Gson converter factory. Each get() takes a Gson from the provider and passes
 * it to SocialModule.provideConverterFactory, which wraps it with GsonConverterFactory.create.
 * Request and response bodies on any Retrofit using this converter are read and written with that
 * Gson's registered adapters, so changing the Gson binding changes the JSON sent and parsed.
 */
package com.calletro.di.network;

import com.google.gson.Gson;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Supplies the Retrofit Gson converter factory built on the shared Gson.
 */
public final class ConverterFactoryFactory implements Factory<GsonConverterFactory> {
    private final SocialModule module;
    private final Provider<Gson> gsonProvider;

    public ConverterFactoryFactory(SocialModule socialModule, Provider<Gson> gsonProvider) {
        this.module = socialModule;
        this.gsonProvider = gsonProvider;
    }

    @Override
    public GsonConverterFactory get() {
        return provideInstance(this.module, this.gsonProvider);
    }

    public static GsonConverterFactory provideInstance(SocialModule socialModule, Provider<Gson> gsonProvider) {
        // The Gson provider is asked at each get(), not in the constructor.
        return proxyProvideConverterFactory(socialModule, gsonProvider.get());
    }

    public static ConverterFactoryFactory create(SocialModule socialModule, Provider<Gson> gsonProvider) {
        return new ConverterFactoryFactory(socialModule, gsonProvider);
    }

    public static GsonConverterFactory proxyProvideConverterFactory(SocialModule socialModule, Gson gson) {
        return Preconditions.checkNotNull(socialModule.provideConverterFactory(gson), "Cannot return null from a non-@Nullable @Provides method");
    }
}
