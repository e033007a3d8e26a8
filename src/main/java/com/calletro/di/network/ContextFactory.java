/*
 * Gives Dagger the Context binding by asking AppModule.provideContext, which returns the same
 * Application object that ApplicationFactory supplies. A null from the module becomes a
 * NullPointerException carrying the message below, and each get() asks the module again.
 */
package com.calletro.di.network;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the application Context held by AppModule.
 */
public final class ContextFactory implements Factory<Context> {
    private final AppModule module;

    public ContextFactory(AppModule appModule) {
        this.module = appModule;
    }

    @Override
    public Context get() {
        return provideInstance(this.module);
    }

    public static Context provideInstance(AppModule appModule) {
        return proxyProvideContext(appModule);
    }

    public static ContextFactory create(AppModule appModule) {
        return new ContextFactory(appModule);
    }

    public static Context proxyProvideContext(AppModule appModule) {
        return Preconditions.checkNotNull(appModule.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
