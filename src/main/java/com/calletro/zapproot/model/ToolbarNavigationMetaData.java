package com.calletro.zapproot.model;

import com.calletro.zapproot.datatype.NavigationMenuViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * What a toolbar plugin needs for one screen: the nav bar's style and assets, the home screen id
 * (for the home logo) and the nav bar's items, shown as toolbar icons.
 */
public class ToolbarNavigationMetaData {

    public NavigationStyle style;

    public NavigationAssets assets;

    public String homeScreenId;

    /**
     * Never null.
     */
    public List<NavigationMenuViewHolder> primaryItems = new ArrayList<>();

    public ToolbarNavigationMetaData() {
    }

    public ToolbarNavigationMetaData(NavigationStyle style, NavigationAssets assets, String homeScreenId,
                                     List<NavigationMenuViewHolder> primaryItems) {
        this.style = style;
        this.assets = assets;
        this.homeScreenId = homeScreenId;
        if (primaryItems != null) {
            this.primaryItems = primaryItems;
        }
    }
}
