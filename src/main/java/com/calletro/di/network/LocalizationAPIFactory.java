/*
 * Supplies LocalizationAPI. Each get() takes a Retrofit from its provider and hands it to
 * SocialModule.provideLocalizationAPI, which calls Retrofit.create on the LocalizationAPI
 * interface. In SocialModule that parameter is the unqualified Retrofit, the content API one, so
 * LocalizationAPI calls use the content host base URL, the signed client and Gson conversion.
 */
package com.calletro.di.network;

import com.calletro.zapp.loader.LocalizationAPI;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import retrofit2.Retrofit;

/**
 * Supplies LocalizationAPI, created from the content API Retrofit.
 */
public final class LocalizationAPIFactory implements Factory<LocalizationAPI> {
    private final SocialModule module;
    private final Provider<Retrofit> retrofitProvider;

    public LocalizationAPIFactory(SocialModule socialModule, Provider<Retrofit> retrofitProvider) {
        this.module = socialModule;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public LocalizationAPI get() {
        return provideInstance(this.module, this.retrofitProvider);
    }

    public static LocalizationAPI provideInstance(SocialModule socialModule, Provider<Retrofit> retrofitProvider) {
        return proxyProvideLocalizationAPI(socialModule, retrofitProvider.get());
    }

    public static LocalizationAPIFactory create(SocialModule socialModule, Provider<Retrofit> retrofitProvider) {
        return new LocalizationAPIFactory(socialModule, retrofitProvider);
    }

    public static LocalizationAPI proxyProvideLocalizationAPI(SocialModule socialModule, Retrofit retrofit) {
        // Exceptions from Retrofit.create pass through unchanged; only a null result meets this
        // check.
        return Preconditions.checkNotNull(socialModule.provideLocalizationAPI(retrofit), "Cannot return null from a non-@Nullable @Provides method");
    }
}
