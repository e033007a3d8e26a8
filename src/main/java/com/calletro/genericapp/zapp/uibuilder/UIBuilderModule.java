package com.calletro.genericapp.zapp.uibuilder;

import com.calletro.genericapp.zapp.uibuilder.mapper.ScreenSizeHelper;
import com.calletro.util.OSUtil;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

import org.simpleframework.xml.core.Persister;

/**
 * Supplies the UI builder's screen-size helper and the Simple XML persister that reads family
 * files.
 */
@Module
public class UIBuilderModule {

    @Provides
    @Singleton
    static ScreenSizeHelper providesScreenSizeHelper() {
        return new ScreenSizeHelper(OSUtil.isTablet());
    }

    @Provides
    static Persister providesSimpleXMLPersister() {
        return new Persister();
    }
}
