/*
 * Hands Dagger the AnalyticsStorage from AnalyticsStorageModule. get() goes through
 * provideInstance to proxyProvideAnalyticsStorage, which calls the module and rejects a null
 * result. The factory holds only the module and keeps no instance, so each get() asks the module
 * again.
 */
package com.calletro.di.network;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the AnalyticsStorage that AnalyticsStorageModule creates.
 */
public final class AnalyticsStorageFactory implements Factory<AnalyticsStorage> {
    private final AnalyticsStorageModule module;

    public AnalyticsStorageFactory(AnalyticsStorageModule analyticsStorageModule) {
        this.module = analyticsStorageModule;
    }

    @Override
    public AnalyticsStorage get() {
        return provideInstance(this.module);
    }

    public static AnalyticsStorage provideInstance(AnalyticsStorageModule analyticsStorageModule) {
        return proxyProvideAnalyticsStorage(analyticsStorageModule);
    }

    public static AnalyticsStorageFactory create(AnalyticsStorageModule analyticsStorageModule) {
        return new AnalyticsStorageFactory(analyticsStorageModule);
    }

    public static AnalyticsStorage proxyProvideAnalyticsStorage(AnalyticsStorageModule analyticsStorageModule) {
        // Preconditions.checkNotNull throws a NullPointerException carrying this message if the
        // module returns null, so a null never reaches an injection site.
        return Preconditions.checkNotNull(analyticsStorageModule.provideAnalyticsStorage(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
