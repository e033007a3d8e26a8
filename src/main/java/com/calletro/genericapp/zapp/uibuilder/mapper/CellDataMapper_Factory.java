/*
 * Creates CellDataMapper instances for injection and draws a ScreenSizeHelper from the supplied
 * provider each time one is built. create wraps the provider in a new factory, get and
 * provideInstance resolve the helper and construct the mapper, and newCellDataMapper builds
 * directly from a helper that is already resolved.
 */
package com.calletro.genericapp.zapp.uibuilder.mapper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CellDataMapper_Factory implements Factory<CellDataMapper> {
    /**
     * This provider is queried on every get, so mappers share one helper only if the provider
     * itself returns the same instance each time.
     */
    private final Provider<ScreenSizeHelper> screenSizeHelperProvider;

    public CellDataMapper_Factory(Provider<ScreenSizeHelper> screenSizeHelperProvider) {
        this.screenSizeHelperProvider = screenSizeHelperProvider;
    }

    @Override
    public CellDataMapper get() {
        return provideInstance(screenSizeHelperProvider);
    }

    public static CellDataMapper provideInstance(Provider<ScreenSizeHelper> screenSizeHelperProvider) {
        return new CellDataMapper(screenSizeHelperProvider.get());
    }

    public static CellDataMapper_Factory create(Provider<ScreenSizeHelper> screenSizeHelperProvider) {
        return new CellDataMapper_Factory(screenSizeHelperProvider);
    }

    public static CellDataMapper newCellDataMapper(ScreenSizeHelper screenSizeHelper) {
        return new CellDataMapper(screenSizeHelper);
    }
}
