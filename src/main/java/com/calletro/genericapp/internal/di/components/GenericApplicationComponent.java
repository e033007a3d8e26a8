/*
 * Declares the app-wide Dagger graph built from the UI-builder module. Its builder takes the
 * application instance, and each inject method fills the injected fields of one kind of object
 * created outside Dagger. Singleton-scoped bindings are shared by every injection through one
 * component instance.
 */
package com.calletro.genericapp.internal.di.components;

import android.content.Context;

import com.calletro.genericapp.application.GenericApplication;
import com.calletro.genericapp.components.adapters.RecyclerBaseAdapter;
import com.calletro.genericapp.components.views.BannerComponent;
import com.calletro.genericapp.components.views.CompositeComponentListLayout;
import com.calletro.genericapp.views.pager.CarouselAdapter;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.genericapp.zapp.uibuilder.UIBuilderModule;

import javax.inject.Singleton;

import dagger.BindsInstance;
import dagger.Component;

/**
 * The generic app's graph: it hands the UI builder's ComponentMetadataRepository to the screens
 * manager and the component views and adapters. DaggerGenericApplicationComponent implements it.
 */
@Singleton
@Component(modules = UIBuilderModule.class)
public interface GenericApplicationComponent {

    void inject(ScreensManager screensManager);

    void inject(CompositeComponentListLayout compositeComponentListLayout);

    void inject(CarouselAdapter carouselAdapter);

    void inject(RecyclerBaseAdapter recyclerBaseAdapter);

    void inject(BannerComponent bannerComponent);

    /**
     * Gives code holding the component the graph's Context binding.
     */
    Context context();

    @Component.Builder
    interface Builder {
        /**
         * Binds the given application into the graph; build throws if it was never set.
         */
        @BindsInstance
        Builder application(GenericApplication application);

        GenericApplicationComponent build();
    }
}
