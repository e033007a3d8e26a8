package com.calletro.zapproot;

import com.calletro.zapproot.datatype.NavigationMenuItem;

import java.util.List;

/**
 * Loads menu items from the content API: the items under a parent (named by a UI tag), and the
 * children of an item.
 */
public interface NavigationDataLoader {

    void loadNavigationMenuItems(ParentRequest request, Listener listener);

    void loadChildNavigationMenuItems(NavigationMenuItem parent, Listener listener);

    interface Listener {
        void onNavigationMenuItemsLoaded(List<NavigationMenuItem> navigationMenuItems);

        void onNavigationMenuItemsLoadingFailed(Exception exception);
    }

    /**
     * A request for the items under the parent with this UI tag; dataTag names the result.
     */
    class ParentRequest {
        public final String uiTag;
        public final String dataTag;

        public ParentRequest(String uiTag, String dataTag) {
            this.uiTag = uiTag;
            this.dataTag = dataTag;
        }
    }
}
