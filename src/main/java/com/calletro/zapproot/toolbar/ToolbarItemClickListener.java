package com.calletro.zapproot.toolbar;

import com.calletro.zapproot.datatype.NavigationMenuItem;

/**
 * Told when a toolbar item (an icon of the nav bar) is tapped.
 */
public interface ToolbarItemClickListener {

    void onItemClick(NavigationMenuItem navigationMenuItem);
}
