/*
 * Supplies OkHttpWrapper by taking the OkHttpClient from its provider and passing it to
 * SocialModule.provideOkHttpWrapper, which wraps it in a new OkHttpWrapper. In SocialModule that
 * parameter is the unqualified, signed client, so ApplicationComponent.getCalletro2Client hands
 * out a wrapper whose requests pass through RequestSigner.
 */
package com.calletro.di.network;

import com.calletro.util.server.OkHttpWrapper;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;

/**
 * Supplies the OkHttpWrapper around the signed client.
 */
public final class OkHttpWrapperFactory implements Factory<OkHttpWrapper> {
    private final SocialModule module;
    private final Provider<OkHttpClient> okHttpClientProvider;

    public OkHttpWrapperFactory(SocialModule socialModule, Provider<OkHttpClient> okHttpClientProvider) {
        this.module = socialModule;
        this.okHttpClientProvider = okHttpClientProvider;
    }

    @Override
    public OkHttpWrapper get() {
        return provideInstance(this.module, this.okHttpClientProvider);
    }

    public static OkHttpWrapper provideInstance(SocialModule socialModule, Provider<OkHttpClient> okHttpClientProvider) {
        // The client from the provider is passed straight to the module; only the module's result
        // is null-checked below.
        return proxyProvideOkHttpWrapper(socialModule, okHttpClientProvider.get());
    }

    public static OkHttpWrapperFactory create(SocialModule socialModule, Provider<OkHttpClient> okHttpClientProvider) {
        return new OkHttpWrapperFactory(socialModule, okHttpClientProvider);
    }

    public static OkHttpWrapper proxyProvideOkHttpWrapper(SocialModule socialModule, OkHttpClient okHttpClient) {
        return Preconditions.checkNotNull(socialModule.provideOkHttpWrapper(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
    }
}
