/*
 * Turns the configured navigation of a screen into menu items and view holders for the navigation
 * UI. Subclasses supply getNavigation, getMenuNavigation picks the TV or regular menu category,
 * and the public getters read that one navigation. Each nav item goes through holderize, which
 * builds a NavigationMenuItem with a mapped type and source type and wraps it in a view holder
 * with icon image holders and a lazy custom view factory. Two recursive walks sort each level by
 * position and mirror the nested nav items, either as item children or as nested view holders.
 */
package com.calletro.genericapp.zapp_root;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.mediarouter.app.MediaRouteButton;

import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.loader.image.ImageLoader;
import com.calletro.plugin_manager.cast.CastPlugin;
import com.calletro.plugin_manager.cast.ChromecastManager;
import com.calletro.util.OSUtil;
import com.calletro.zapp.model.DataSource;
import com.calletro.zapproot.NavigationDataManager;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;
import com.calletro.zapproot.model.NavigationAssets;
import com.calletro.zapproot.model.NavigationStyle;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Shared base for navigation data managers; a concrete class only has to resolve a Navigation for
 * a screen id and category.
 */
abstract class BaseNavigationDataManager implements NavigationDataManager {

    protected static final String TAG = "NavigationDataManager";
    /**
     * Key in an item's style JSON whose string value sets the tint of the cast button.
     */
    private static final String ICON_COLOR = "icon_color";

    /**
     * Builds the menu item for one nav item and wraps it in a view holder. When data is null, the
     * screen id and source URL stay null. The position comes from the caller, and both recursive
     * walks pass the item's own position. Assets are passed on separately so the holder gets the
     * icon URLs.
     */
    protected NavigationMenuViewHolder holderize(ZappScreen.NavItem navItem, int position, NavigationMenuItem.MenuOrigin menuOrigin) {
        DataSource data = navItem.data;
        return holderizeNavigationMenuItem(new NavigationMenuItem.Builder()
                .setId(navItem.id)
                .setScreenId(data != null ? data.targetScreen : null)
                .setSourceUrl(data != null ? data.source : null)
                .setPosition(position)
                .setTitle(navItem.title)
                .setType(navigationMenuItemTypeMapper(navItem))
                .setSourceType(getSourceType(navItem))
                .setMenuOrigin(menuOrigin)
                .setStyleJson(navItem.styleJson)
                .build(), navItem.assets);
    }

    /**
     * Returns a factory that creates the item's view on demand for a given activity. Only
     * CHROMECAST items can produce a view; any other type, a null type or a null activity yields
     * null.
     */
    private NavigationMenuViewHolder.CustomViewFactory getCustomViewFactory(final NavigationMenuItem navigationMenuItem) {
        return baseActivity -> {
            if (baseActivity == null) {
                return null;
            }
            View view = null;
            if (navigationMenuItem.type != null) {
                switch (navigationMenuItem.type) {
                    case CHROMECAST:
                        try {
                            final CastPlugin chromecastPlugin = ChromecastManager.getInstance().getChromecastPlugin();
                            // A cast button needs both the cast plugin and a receiver app id;
                            // without either, no view is created.
                            if (chromecastPlugin != null && chromecastPlugin.getReceiverAppId() != null) {
                                // The plugin is bound to the activity's lifecycle, so an activity
                                // that is not a LifecycleOwner gets no button.
                                if (baseActivity instanceof LifecycleOwner) {
                                    MediaRouteButton mediaRouteButton = new MediaRouteButton(baseActivity);
                                    Integer colorFromNavigationItem = getColorFromNavigationItem(navigationMenuItem);
                                    chromecastPlugin.init(baseActivity, ((LifecycleOwner) baseActivity).getLifecycle(), new HashMap());
                                    chromecastPlugin.initCastButton(mediaRouteButton, colorFromNavigationItem);
                                    view = mediaRouteButton;
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while setting up casting is logged, and the factory
                            // returns null instead of throwing into the menu.
                            Log.e(TAG, "cast error: " + e.getMessage());
                        }
                        break;
                }
            }
            return view;
        };
    }

    /**
     * Reads icon_color from the item's style JSON and parses it with Color.parseColor; for example
     * "#FF0000" becomes opaque red. A missing key or an unparsable value gives null, and that null
     * is passed to the cast button as is.
     */
    private Integer getColorFromNavigationItem(NavigationMenuItem navigationMenuItem) {
        if (navigationMenuItem.styleJson.get(ICON_COLOR) != null) {
            try {
                return Color.parseColor(navigationMenuItem.styleJson.get(ICON_COLOR).getAsString());
            } catch (Exception e) {
                Log.e(TAG, "cast color parsing error: " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Creates the view holder with the item, its custom view factory, and default and pressed icon
     * holders built from iconUrl and iconSelected. Null assets give image holders with null URLs,
     * not null holders.
     */
    private NavigationMenuViewHolder holderizeNavigationMenuItem(final NavigationMenuItem navigationMenuItem, final ZappScreen.NavItemAssets navItemAssets) {

        NavigationMenuViewHolder navigationMenuViewHolder = new NavigationMenuViewHolder();
        navigationMenuViewHolder.customViewFactory = getCustomViewFactory(navigationMenuItem);

        navigationMenuViewHolder.navigationMenuItem = navigationMenuItem;

        navigationMenuViewHolder.defaultImageHolder = new ImageLoader.ImageHolder(
                navItemAssets != null ? navItemAssets.iconUrl : null
        );

        navigationMenuViewHolder.pressedImageHolder = new ImageLoader.ImageHolder(
                navItemAssets != null ? navItemAssets.iconSelected : null
        );
        return navigationMenuViewHolder;
    }

    /**
     * Maps the data source type to a menu source type. Only WEB_URL and ATOM_FEED are carried
     * over; any other type or missing data gives null.
     */
    private NavigationMenuItem.SourceType getSourceType(final ZappScreen.NavItem navItem) {
        if (navItem.data != null && navItem.data.getDataSourceType() != null) {
            switch (navItem.data.getDataSourceType()) {
                case WEB_URL:
                    return NavigationMenuItem.SourceType.WEB_URL;
                case ATOM_FEED:
                    return NavigationMenuItem.SourceType.ATOM_FEED;
            }
        }
        return null;
    }

    /**
     * Translates the configured nav item type into the menu item type. Unknown types and a null
     * item map to UNSUPPORTED.
     */
    private NavigationMenuItem.Type navigationMenuItemTypeMapper(ZappScreen.NavItem navItem) {
        if (navItem == null) {
            return NavigationMenuItem.Type.UNSUPPORTED;
        }
        switch (navItem.type) {
            case LIVE_DRAWER:
                return NavigationMenuItem.Type.LIVE;
            case BUTTON:
                return NavigationMenuItem.Type.BUTTON;
            case LABEL:
                return NavigationMenuItem.Type.LABEL;
            case CHROMECAST:
                return NavigationMenuItem.Type.CHROMECAST;
            case CALLETRO_EPG:
                return NavigationMenuItem.Type.EPG;
            case CALLETRO_SETTINGS:
                return NavigationMenuItem.Type.SETTINGS;
            case NESTED_MENU:
                return NavigationMenuItem.Type.NESTED_MENU;
            case HEADER:
                return NavigationMenuItem.Type.HEADER;
            default:
                return NavigationMenuItem.Type.UNSUPPORTED;

        }
    }

    /**
     * Builds NavigationMenuItem trees. Each level is sorted by position in place, so the caller's
     * list order changes too. Each item is then added to result, and its own nav items fill its
     * children list. For positions 3, 1, 2 the items come out as 1, 2, 3.
     */
    private void recursiveMenuHolderizer(final List<ZappScreen.NavItem> navItems, List<NavigationMenuItem> result) {
        if (navItems != null) {
            Collections.sort(navItems, (o1, o2) -> Integer.compare(o1.position, o2.position));

            for (ZappScreen.NavItem item : navItems) {
                NavigationMenuViewHolder nestedViewHolder = holderize(item, item.position, NavigationMenuItem.MenuOrigin.MENU);
                // The icon URL is copied onto the item itself because this walk returns items, not
                // holders, so the holder's image holders are dropped.
                if (item.assets != null) {
                    nestedViewHolder.navigationMenuItem.iconUrl = item.assets.iconUrl;
                }
                result.add(nestedViewHolder.navigationMenuItem);
                // Children is made non-null before recursing, so leaf items end up with an empty
                // list.
                if (nestedViewHolder.navigationMenuItem.children == null) {
                    nestedViewHolder.navigationMenuItem.children = new ArrayList<>();
                }
                recursiveMenuHolderizer(item.navItems, nestedViewHolder.navigationMenuItem.children);
            }
        }
    }

    /**
     * Resolves the navigation for a screen and category. getMenuNavigation passes a null screen
     * id, and every caller here checks the result for null.
     */
    protected abstract ZappScreen.Navigation getNavigation(String screenId, ZappScreen.NavigationCategory navigationCategory);

    /**
     * Chooses the TV menu on TV devices and the regular menu otherwise.
     */
    protected ZappScreen.Navigation getMenuNavigation() {
        return getNavigation(null, OSUtil.isTv() ? ZappScreen.NavigationCategory.TV_MENU : ZappScreen.NavigationCategory.MENU);
    }

    @Override
    public String getMenuPluginId() {
        ZappScreen.Navigation navigation = getMenuNavigation();
        // The navigation type string serves as the menu plugin id.
        return navigation != null ? navigation.navigationType : null;
    }

    /**
     * Returns the top-level menu items with their nested children. The activity is not used, and
     * when there is no menu the list is empty.
     */
    @Override
    public List<NavigationMenuItem> getNavigationMenuItemList(Activity activity) {
        ZappScreen.Navigation navigation = getMenuNavigation();
        List<NavigationMenuItem> navigationMenuItemList = new ArrayList<>();
        if (navigation != null && navigation.navItems != null) {
            recursiveMenuHolderizer(navigation.navItems, navigationMenuItemList);
        }
        return navigationMenuItemList;
    }

    /**
     * Runs the same walk as the item list but returns view holders, nested through
     * nestedNavigationMenuViewHolder. The list is empty when there is no menu.
     */
    @Override
    public List<NavigationMenuViewHolder> getNavigationMenuViewHolderList(Activity activity) {
        ZappScreen.Navigation navigation = getMenuNavigation();
        List<NavigationMenuViewHolder> navigationMenuViewHolderList = new ArrayList<>();
        if (navigation != null && navigation.navItems != null) {
            recursiveHolderize(navigation.navItems, navigationMenuViewHolderList);
        }
        return navigationMenuViewHolderList;
    }

    /**
     * Sorts each level by position and appends holders, recursing into each holder's nested list.
     * That list is used as the holder provides it, without being created here.
     */
    private void recursiveHolderize(final List<ZappScreen.NavItem> navItems, List<NavigationMenuViewHolder> result) {
        if (navItems != null) {
            Collections.sort(navItems, (o1, o2) -> Integer.compare(o1.position, o2.position));

            for (ZappScreen.NavItem item : navItems) {
                NavigationMenuViewHolder nestedViewHolder = holderize(item, item.position, NavigationMenuItem.MenuOrigin.MENU);
                result.add(nestedViewHolder);
                recursiveHolderize(item.navItems, nestedViewHolder.nestedNavigationMenuViewHolder);
            }
        }
    }

    /**
     * Deserializes the navigation's style JSON with Gson. Any exception falls back to the shared
     * empty style, and that includes a null navigation, since the resulting exception is caught.
     */
    protected NavigationStyle getNavigationStyle(ZappScreen.Navigation navigation) {
        NavigationStyle ret;
        try {
            ret = new Gson().fromJson(navigation.styleJson, NavigationStyle.class);
        } catch (Exception e) {
            ret = NavigationStyle.EMPTY_NAVIGATION_STYLE;
        }

        return ret;
    }

    /**
     * Works the same way as the style, for the assets JSON, with the empty assets as the fallback.
     */
    protected NavigationAssets getNavigationAssets(ZappScreen.Navigation navigation) {
        NavigationAssets ret;
        try {
            ret = new Gson().fromJson(navigation.assetsJson, NavigationAssets.class);
        } catch (Exception e) {
            ret = NavigationAssets.EMPTY_NAVIGATION_ASSETS;
        }

        return ret;
    }

    /**
     * Returns the raw style JSON of the menu navigation, or null when there is none.
     */
    @Override
    public JsonObject getMenuStyle() {
        ZappScreen.Navigation menyNav = getMenuNavigation();
        return menyNav != null ? menyNav.styleJson : null;
    }

    @Override
    public JsonObject getMenuAssets() {
        // getMenuNavigation is called twice here, once for the null check and once for the value.
        return getMenuNavigation() != null ? getMenuNavigation().assetsJson : null;
    }
}
