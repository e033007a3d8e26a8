/*
 * Gives Dagger the Application that AppModule was built with. get() runs through provideInstance
 * to proxyProvideApplication, which asks the module and throws a NullPointerException if it
 * answers null. The constructor and create only store the module, so a null application given to
 * AppModule fails only when first requested.
 */
package com.calletro.di.network;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the Application held by AppModule.
 */
public final class ApplicationFactory implements Factory<Application> {
    private final AppModule module;

    public ApplicationFactory(AppModule appModule) {
        this.module = appModule;
    }

    @Override
    public Application get() {
        return provideInstance(this.module);
    }

    public static Application provideInstance(AppModule appModule) {
        return proxyProvideApplication(appModule);
    }

    public static ApplicationFactory create(AppModule appModule) {
        return new ApplicationFactory(appModule);
    }

    public static Application proxyProvideApplication(AppModule appModule) {
        return Preconditions.checkNotNull(appModule.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
