/*
 * Resolves the children of one parent menu item for a NavigationProvider. Children already stored
 * on the parent are handed back at once, on the calling thread. Otherwise the data loader is
 * asked, and its result or failure is posted to the main looper before the provider hears of it.
 * On success the list is also written into parent.children, so a later load() for the same parent
 * skips the loader.
 */
package com.calletro.zapproot.internal.helpers;

import android.os.Handler;
import android.os.Looper;

import com.calletro.zapproot.NavigationDataLoader;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.internal.navigation.NavigationProvider;

import java.util.List;

/**
 * Loads the children of one menu item, stores them in the item and hands them to the provider on
 * the main thread. Children already present are handed on without loading.
 */
public class NavigationMenuItemChildrenLoader {

    private final NavigationDataLoader navigationDataLoader;
    private final NavigationMenuItem parent;
    private final NavigationProvider navigationProvider;
    /**
     * Bound to the main looper, so the loader's callbacks reach the provider on the UI thread
     * whatever thread they arrive on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public NavigationMenuItemChildrenLoader(NavigationDataLoader navigationDataLoader, NavigationMenuItem parent,
                                            NavigationProvider navigationProvider) {
        this.navigationDataLoader = navigationDataLoader;
        this.parent = parent;
        this.navigationProvider = navigationProvider;
    }

    public void load() {
        // A null children list and an empty one both count as not loaded, so a parent whose last
        // load returned nothing is asked again.
        if (parent.children != null && !parent.children.isEmpty()) {
            navigationProvider.onChildNavigationMenuItemsLoaded(parent, parent.children);
            return;
        }
        // Without a loader, the failure reaches the provider synchronously rather than through the
        // handler.
        if (navigationDataLoader == null) {
            navigationProvider.onChildNavigationMenuItemsLoadingFailed(parent, new IllegalStateException("No navigation data loader"));
            return;
        }
        navigationDataLoader.loadChildNavigationMenuItems(parent, new NavigationDataLoader.Listener() {
            @Override
            public void onNavigationMenuItemsLoaded(List<NavigationMenuItem> navigationMenuItems) {
                mainHandler.post(() -> {
                    // Stored on the main thread before the provider is told, so the provider can
                    // read parent.children inside its callback.
                    parent.children = navigationMenuItems;
                    navigationProvider.onChildNavigationMenuItemsLoaded(parent, navigationMenuItems);
                });
            }

            @Override
            public void onNavigationMenuItemsLoadingFailed(Exception exception) {
                mainHandler.post(() -> navigationProvider.onChildNavigationMenuItemsLoadingFailed(parent, exception));
            }
        });
    }
}
