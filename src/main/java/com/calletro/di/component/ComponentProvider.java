/*
 * Lazily builds and holds the app's two dependency graphs in a process-wide singleton. The first
 * getInstance call builds the analytics component, checks the application context, builds the
 * application component from it, and hands that component's two HTTP wrappers to
 * ConnectionManager. Later calls return the same holder.
 */
package com.calletro.di.component;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.calletro.app.CustomApplication;
import com.calletro.di.network.AppModule;
import com.calletro.util.server.ConnectionManager;

public class ComponentProvider {
    private static ComponentProvider instance;
    private final ApplicationComponent applicationComponent;
    private final AnalyticsStorageComponent analyticsStorageComponent;

    private ComponentProvider() {
        // Built before the context checks, because it needs no application context.
        this.analyticsStorageComponent = DaggerAnalyticsStorageComponent.builder().build();

        Context context = CustomApplication.getAppContext();
        // If either check throws, instance stays null and the next getInstance call repeats the
        // whole construction.
        if (context == null) {
            Log.e("ComponentProvider", "CustomApplication.getAppContext is null");
            throw new IllegalArgumentException("CustomApplication.getAppContext is null");
        }

        if (!(context instanceof Application)) {
            Log.e("ComponentProvider", "CustomApplication.getAppContext is not subclass of Application");
            throw new IllegalArgumentException("CustomApplication.getAppContext is not subclass of Application");
        }

        this.applicationComponent = DaggerApplicationComponent.builder()
                .setAppModule(new AppModule((Application) context))
                .build();

        // Both wrapper providers are DoubleCheck-cached, so ConnectionManager gets the same
        // instances the component hands out later.
        ConnectionManager.init(applicationComponent.getCalletro2Client(), applicationComponent.getGeneralHttpClient());

    }

    public AnalyticsStorageComponent getAnalyticsStorageComponent() {
        return analyticsStorageComponent;
    }

    public ApplicationComponent getApplicationComponent() {
        return applicationComponent;
    }

    public static ComponentProvider getInstance() {
        if (instance == null) {
            synchronized (ComponentProvider.class) {
                if (instance == null) {
                    instance = new ComponentProvider();
                }
            }
        }

        return instance;
    }
}
