/*
 * Supplies the GeneralOkHttpWrapper by taking the general OkHttpClient from its provider and
 * passing it to SocialModule.provideGeneralOkHttpWrapper, which wraps it in a new
 * GeneralOkHttpWrapper. The wrapped client is the "general" one, so the wrapper's requests get the
 * shared cache, timeouts, pinning and logging but no request signing.
 */
package com.calletro.di.network;

import com.calletro.util.server.GeneralOkHttpWrapper;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;

/**
 * Supplies the GeneralOkHttpWrapper around the general client.
 */
public final class GeneralOkHttpWrapperFactory implements Factory<GeneralOkHttpWrapper> {
    private final SocialModule module;
    private final Provider<OkHttpClient> generalOkHttpClientProvider;

    public GeneralOkHttpWrapperFactory(SocialModule socialModule, Provider<OkHttpClient> generalOkHttpClientProvider) {
        this.module = socialModule;
        this.generalOkHttpClientProvider = generalOkHttpClientProvider;
    }

    @Override
    public GeneralOkHttpWrapper get() {
        return provideInstance(this.module, this.generalOkHttpClientProvider);
    }

    public static GeneralOkHttpWrapper provideInstance(SocialModule socialModule, Provider<OkHttpClient> generalOkHttpClientProvider) {
        // The client is fetched on each get(), so the wrapper is built around whatever instance
        // the provider returns at that moment.
        return proxyProvideGeneralOkHttpWrapper(socialModule, generalOkHttpClientProvider.get());
    }

    public static GeneralOkHttpWrapperFactory create(SocialModule socialModule, Provider<OkHttpClient> generalOkHttpClientProvider) {
        return new GeneralOkHttpWrapperFactory(socialModule, generalOkHttpClientProvider);
    }

    public static GeneralOkHttpWrapper proxyProvideGeneralOkHttpWrapper(SocialModule socialModule, OkHttpClient generalOkHttpClient) {
        return Preconditions.checkNotNull(socialModule.provideGeneralOkHttpWrapper(generalOkHttpClient), "Cannot return null from a non-@Nullable @Provides method");
    }
}
