/*
 * A Dagger module that hands out the Activity passed to its constructor whenever a component asks
 * for an Activity.
 */
package com.calletro.genericapp.internal.di.modules;

import android.app.Activity;

import dagger.Module;
import dagger.Provides;

/**
 * Supplies the activity it was created with.
 */
@Module
public class GenericActivityModule {
    private final Activity activity;

    public GenericActivityModule(Activity activity) {
        this.activity = activity;
    }

    @Provides
    Activity activity() {
        return activity;
    }
}
