/*
 * Supplies a ScreenSizeHelper for injection by delegating to
 * UIBuilderModule.providesScreenSizeHelper. get calls provideInstance, which calls
 * proxyProvidesScreenSizeHelper, where the module's result is null-checked before it is handed
 * out.
 */
package com.calletro.genericapp.zapp.uibuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.calletro.genericapp.zapp.uibuilder.mapper.ScreenSizeHelper;

public final class UIBuilderModule_ProvidesScreenSizeHelperFactory implements Factory<ScreenSizeHelper> {
    /**
     * The factory holds no state, so this single instance is the one create returns.
     */
    private static final UIBuilderModule_ProvidesScreenSizeHelperFactory INSTANCE =
            new UIBuilderModule_ProvidesScreenSizeHelperFactory();

    @Override
    public ScreenSizeHelper get() {
        return provideInstance();
    }

    public static ScreenSizeHelper provideInstance() {
        return proxyProvidesScreenSizeHelper();
    }

    public static UIBuilderModule_ProvidesScreenSizeHelperFactory create() {
        return INSTANCE;
    }

    public static ScreenSizeHelper proxyProvidesScreenSizeHelper() {
        // If the module method returns null, this throws NullPointerException with the given
        // message, so consumers never receive a null helper.
        return Preconditions
                .checkNotNull(UIBuilderModule.providesScreenSizeHelper(),
                        "Cannot return null from a non-@Nullable @Provides method");
    }
}
