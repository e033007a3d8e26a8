/*
 * A Leanback header item that can carry a NavigationMenuItem, exposed through the APRowI getter
 * and setter. Its id is either passed in or taken from a static counter that increases on each
 * auto-id construction.
 */
package com.calletro.zapproot.datatype;

import androidx.leanback.widget.HeaderItem;

import com.calletro.zapproot.datatype.interfaces.APRowI;

public class APHeaderItem extends HeaderItem implements APRowI {
    /**
     * Shared by every instance and starting at 0, so the first auto-id header gets 0 and the next
     * gets 1; the explicit-id constructor leaves it unchanged.
     */
    private static long nextId;
    private NavigationMenuItem navigationMenuItem;

    public APHeaderItem(NavigationMenuItem navigationMenuItem) {
        // The header text is the menu item's getName(), which prefers the backing model's name
        // over the item's title.
        this(nextId++, navigationMenuItem.getName());
        this.navigationMenuItem = navigationMenuItem;

    }

    public APHeaderItem(long id, String name) {
        super(id, name);
    }

    public APHeaderItem(String name){
        super(nextId++, name);
    }

    @Override
    public void setNavigationMenuItem(NavigationMenuItem navigationMenuItem) {
        this.navigationMenuItem = navigationMenuItem;
    }

    @Override
    public NavigationMenuItem getNavigationMenuItem() {
        return navigationMenuItem;
    }
}
