package com.calletro.zapproot.internal.navigation;

import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;

import java.util.List;

/**
 * A view that offers menu items for navigation (side menu, tab bar). Its listener is the root
 * manager's content configurator.
 */
public interface NavigationProvider {

    interface Listener {
        /**
         * The view holder of an item (icons, custom view), or null.
         */
        NavigationMenuViewHolder getNavigationMenuViewHolder(NavigationProvider navigationProvider, NavigationMenuItem navigationMenuItem);

        /**
         * Asks for the children of an item; they come back through onChildNavigationMenuItemsLoaded.
         */
        void loadChildNavigationMenuItems(NavigationProvider navigationProvider, NavigationMenuItem navigationMenuItem);

        void onNavigationMenuItemSelected(NavigationProvider navigationProvider, NavigationMenuItem navigationMenuItem);
    }

    /**
     * The children of the parent have been loaded (also stored in parent.children).
     */
    void onChildNavigationMenuItemsLoaded(NavigationMenuItem parent, List<NavigationMenuItem> children);

    void onChildNavigationMenuItemsLoadingFailed(NavigationMenuItem parent, Exception exception);
}
