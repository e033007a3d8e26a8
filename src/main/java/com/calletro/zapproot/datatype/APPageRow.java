/*
 * A Leanback page row whose header is an APHeaderItem and which holds its own NavigationMenuItem
 * reference through the APRowI getter and setter. That reference is independent of the one the
 * header may hold.
 */
package com.calletro.zapproot.datatype;

import androidx.leanback.widget.PageRow;

import com.calletro.zapproot.datatype.interfaces.APRowI;

public class APPageRow extends PageRow implements APRowI {
    private NavigationMenuItem navigationMenuItem;

    public APPageRow(APHeaderItem headerItem, NavigationMenuItem navigationMenuItem) {
        super(headerItem);
        this.navigationMenuItem = navigationMenuItem;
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
