package com.calletro.genericapp.zapp.uibuilder;

import b.a.b_2;
import b.a.e;

import org.simpleframework.xml.core.Persister;

/**
 * Stateless factory; create() always returns the same shared INSTANCE.
 */
public final class UIBuilderModule_ProvidesSimpleXMLPersisterFactory implements b_2<Persister> {

    private static final UIBuilderModule_ProvidesSimpleXMLPersisterFactory INSTANCE =
            new UIBuilderModule_ProvidesSimpleXMLPersisterFactory();

    @Override
    public Persister get() {
        return provideInstance();
    }

    public static Persister provideInstance() {
        return proxyProvidesSimpleXMLPersister();
    }

    public static UIBuilderModule_ProvidesSimpleXMLPersisterFactory create() {
        return INSTANCE;
    }

    /**
     * UIBuilderModule.providesSimpleXMLPersister() must not yield null, as the accompanying
     * message states.
     */
    public static Persister proxyProvidesSimpleXMLPersister() {
        return e.a(UIBuilderModule.providesSimpleXMLPersister(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
