/*
 * Builds the HTTP disk cache for Dagger by taking the Application from its provider and handing it
 * to SocialModule.provideCache, which places the cache under the application's cache directory.
 * The Application provider is called only inside get(), so creating the factory touches neither
 * the provider nor the disk.
 */
package com.calletro.di.network;

import android.app.Application;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.Cache;

/**
 * Supplies the HTTP disk cache, placed in the application's cache directory.
 */
public final class CacheFactory implements Factory<Cache> {
    private final SocialModule module;
    private final Provider<Application> applicationProvider;

    public CacheFactory(SocialModule socialModule, Provider<Application> applicationProvider) {
        this.module = socialModule;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public Cache get() {
        return provideInstance(this.module, this.applicationProvider);
    }

    public static Cache provideInstance(SocialModule socialModule, Provider<Application> applicationProvider) {
        return proxyProvideCache(socialModule, applicationProvider.get());
    }

    public static CacheFactory create(SocialModule socialModule, Provider<Application> applicationProvider) {
        return new CacheFactory(socialModule, applicationProvider);
    }

    public static Cache proxyProvideCache(SocialModule socialModule, Application application) {
        // A null from provideCache becomes a NullPointerException with this message.
        return Preconditions.checkNotNull(socialModule.provideCache(application), "Cannot return null from a non-@Nullable @Provides method");
    }
}
