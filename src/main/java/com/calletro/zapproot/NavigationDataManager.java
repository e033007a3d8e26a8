package com.calletro.zapproot;

import android.app.Activity;

import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;
import com.calletro.zapproot.model.ToolbarNavigationMetaData;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The app's navigation as the UI builder describes it: the menu (items, style, assets, the plugin
 * that shows it), the nav bar of each screen, and the home screens.
 */
public interface NavigationDataManager {

    /**
     * The menu's items, nested items in their parents' children; empty when there is no menu.
     */
    List<NavigationMenuItem> getNavigationMenuItemList(Activity activity);

    /**
     * The menu's items as view holders, nested ones in nestedNavigationMenuViewHolder.
     */
    List<NavigationMenuViewHolder> getNavigationMenuViewHolderList(Activity activity);

    /**
     * The identifier of the plugin that shows the menu (the menu's navigation type), or null.
     */
    String getMenuPluginId();

    JsonObject getMenuStyle();

    JsonObject getMenuAssets();

    /**
     * The whole menu navigation as JSON, or null when there is none.
     */
    String getMenuNavigationMetaDataJson();

    /**
     * True when the menu has items with items of their own.
     */
    boolean isNestedMenu();

    String getHomeScreenId();

    String getHomeOfflineScreenId();

    /**
     * The identifier of the toolbar plugin of the screen's nav bar (its navigation type), or null.
     */
    String getNavBarPluginId(String screenId);

    /**
     * The toolbar data of the screen's nav bar, or null when the screen has none.
     */
    ToolbarNavigationMetaData getToolbarNavigationMetaData(Activity activity, String screenId);

    /**
     * Drops what was derived from the screens, so it is read again from the current screens.
     */
    void clearCachedNavigationMetaData();
}
