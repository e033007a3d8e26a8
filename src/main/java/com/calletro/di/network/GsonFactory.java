/*
 * Supplies the app's Gson for Dagger by asking SocialModule.provideGson, which returns
 * SerializationUtils.getGson(). The factory takes no providers, and a null answer becomes a
 * NullPointerException with the message below. Each get() asks the module again.
 */
package com.calletro.di.network;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the app's Gson with its registered adapters.
 */
public final class GsonFactory implements Factory<Gson> {
    private final SocialModule module;

    public GsonFactory(SocialModule socialModule) {
        this.module = socialModule;
    }

    @Override
    public Gson get() {
        return provideInstance(this.module);
    }

    public static Gson provideInstance(SocialModule socialModule) {
        return proxyProvideGson(socialModule);
    }

    public static GsonFactory create(SocialModule socialModule) {
        return new GsonFactory(socialModule);
    }

    public static Gson proxyProvideGson(SocialModule socialModule) {
        return Preconditions.checkNotNull(socialModule.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
