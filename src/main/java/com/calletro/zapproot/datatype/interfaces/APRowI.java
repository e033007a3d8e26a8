package com.calletro.zapproot.datatype.interfaces;

import com.calletro.zapproot.datatype.NavigationMenuItem;

/**
 * A TV browse row that carries the menu item it was built from.
 */
public interface APRowI {

    void setNavigationMenuItem(NavigationMenuItem navigationMenuItem);

    NavigationMenuItem getNavigationMenuItem();
}
