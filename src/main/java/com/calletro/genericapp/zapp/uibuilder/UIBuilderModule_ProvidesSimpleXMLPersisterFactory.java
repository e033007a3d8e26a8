/*
 * Supplies the Simple XML Persister for injection by delegating to
 * UIBuilderModule.providesSimpleXMLPersister. get calls provideInstance, which calls
 * proxyProvidesSimpleXMLPersister, where the module's result is null-checked before it is
 * returned.
 */
package com.calletro.genericapp.zapp.uibuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import org.simpleframework.xml.core.Persister;

public final class UIBuilderModule_ProvidesSimpleXMLPersisterFactory implements Factory<Persister> {

    /**
     * The factory is stateless, so create always hands back this one instance.
     */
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

    public static Persister proxyProvidesSimpleXMLPersister() {
        // If the module returns null, this throws NullPointerException instead of passing null to
        // the parser's users.
        return Preconditions.checkNotNull(UIBuilderModule.providesSimpleXMLPersister(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
