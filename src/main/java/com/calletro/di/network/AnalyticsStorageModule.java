/*
 * Declares the singleton-scoped AnalyticsStorage binding; each call to the provider method builds
 * a fresh AnalyticsStorage with no arguments.
 */
package com.calletro.di.network;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class AnalyticsStorageModule {

    @Provides
    @Singleton
    AnalyticsStorage provideAnalyticsStorage() {
        return new AnalyticsStorage();
    }
}
