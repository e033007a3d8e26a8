package com.calletro.genericapp.zapp_root;

import android.app.Activity;

import com.calletro.genericapp.androidTv.TvScreensManager;
import com.calletro.genericapp.androidTv.interfaces.Screen;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;
import com.calletro.zapproot.model.NavigationAssets;
import com.calletro.zapproot.model.NavigationStyle;
import com.calletro.zapproot.model.ToolbarNavigationMetaData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The navigation of the UI-builder screens ("rivers") held by ScreensManager. Each screen lists
 * its navigations: the "menu" one (the side menu; the home screen's is the app menu; a TV's browse
 * menu is the home screen's "tv_menu" one, of TV screens) and the "nav_bar" one (the toolbar). A
 * screen without its own nav bar uses the home screen's.
 */
public class ZappNavigationDataManager extends BaseNavigationDataManager {

    private static ZappNavigationDataManager instance;

    /**
     * Toolbar data per screen id ("" for the home screen), until clearCachedNavigationMetaData.
     */
    private final Map<String, ToolbarNavigationMetaData> toolbarMetaDataCache = new HashMap<>();

    private ZappNavigationDataManager() {
    }

    public static synchronized ZappNavigationDataManager getInstance() {
        if (instance == null) {
            instance = new ZappNavigationDataManager();
        }
        return instance;
    }

    @Override
    public synchronized void clearCachedNavigationMetaData() {
        toolbarMetaDataCache.clear();
    }

    /**
     * The navigation of that category on the screen; a null or unknown screen id, or a screen
     * without one, gives the home screen's.
     */
    @Override
    protected ZappScreen.Navigation getNavigation(String screenId, ZappScreen.NavigationCategory navigationCategory) {
        ZappScreen.Navigation navigation = findNavigation(findScreen(screenId), navigationCategory);
        if (navigation == null && StringUtil.isNotEmpty(screenId)) {
            navigation = findNavigation(findScreen(null), navigationCategory);
        }
        return navigation;
    }

    private static ZappScreen.Navigation findNavigation(ZappScreen screen, ZappScreen.NavigationCategory category) {
        if (screen == null || screen.navigations == null) {
            return null;
        }
        for (ZappScreen.Navigation navigation : screen.navigations) {
            if (navigation != null && navigation.category == category) {
                return navigation;
            }
        }
        return null;
    }

    private static ZappScreen findScreen(String screenId) {
        if (OSUtil.isTv()) {
            // A TV holds the rivers in TvScreensManager (GenericApplication starts no ScreensManager).
            TvScreensManager tvScreensManager = TvScreensManager.getInstance();
            Screen screen = tvScreensManager == null ? null : tvScreensManager.getScreenForID(
                    StringUtil.isEmpty(screenId) ? tvScreensManager.findHomeScreenKey() : screenId);
            return screen != null ? (ZappScreen) screen.getSerializable() : null;
        }
        ScreensManager screensManager = ScreensManager.getInstance();
        if (screensManager == null) {
            return null;
        }
        if (StringUtil.isEmpty(screenId)) {
            return screensManager.getHomeScreen();
        }
        try {
            return screensManager.getScreenForID(screenId);
        } catch (NullPointerException e) {
            // ScreensManager throws while it holds no screens at all.
            return null;
        }
    }

    @Override
    public List<NavigationMenuItem> getNavigationMenuItemList(Activity activity) {
        return getMenuNavigation() != null ? super.getNavigationMenuItemList(activity) : new ArrayList<>();
    }

    @Override
    public List<NavigationMenuViewHolder> getNavigationMenuViewHolderList(Activity activity) {
        return getMenuNavigation() != null ? super.getNavigationMenuViewHolderList(activity) : new ArrayList<>();
    }

    @Override
    public String getMenuNavigationMetaDataJson() {
        ZappScreen.Navigation navigation = getMenuNavigation();
        return navigation != null ? new Gson().toJson(navigation) : null;
    }

    @Override
    public boolean isNestedMenu() {
        ZappScreen.Navigation navigation = getMenuNavigation();
        if (navigation != null && navigation.navItems != null) {
            for (ZappScreen.NavItem navItem : navigation.navItems) {
                if (navItem.type == ZappScreen.NavItemType.NESTED_MENU
                        || (navItem.navItems != null && !navItem.navItems.isEmpty())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getHomeScreenId() {
        ZappScreen home = findScreen(null);
        return home != null ? home.screenId : null;
    }

    @Override
    public String getHomeOfflineScreenId() {
        ScreensManager screensManager = ScreensManager.getInstance();
        ZappScreen homeOffline = screensManager != null ? screensManager.getHomeOfflineScreen() : null;
        return homeOffline != null ? homeOffline.screenId : null;
    }

    @Override
    public String getNavBarPluginId(String screenId) {
        ZappScreen.Navigation navigation = getNavigation(screenId, ZappScreen.NavigationCategory.NAVBAR);
        return navigation != null ? navigation.navigationType : null;
    }

    /**
     * Style and assets of the screen's nav bar (empty ones when it has none), its items sorted by
     * position as the toolbar's icons, and the home screen id.
     */
    @Override
    public synchronized ToolbarNavigationMetaData getToolbarNavigationMetaData(Activity activity, String screenId) {
        String key = screenId != null ? screenId : "";
        ToolbarNavigationMetaData metaData = toolbarMetaDataCache.get(key);
        if (metaData != null) {
            return metaData;
        }
        ZappScreen.Navigation navigation = getNavigation(screenId, ZappScreen.NavigationCategory.NAVBAR);
        if (navigation == null) {
            return null;
        }
        NavigationStyle style = navigation.styleJson != null ? getNavigationStyle(navigation) : null;
        if (style != null && style.state == null) {
            style.state = NavigationStyle.State.ON_TOP;
        }
        NavigationAssets assets = navigation.assetsJson != null ? getNavigationAssets(navigation) : null;

        List<NavigationMenuViewHolder> primaryItems = new ArrayList<>();
        if (navigation.navItems != null) {
            List<ZappScreen.NavItem> navItems = new ArrayList<>(navigation.navItems);
            Collections.sort(navItems, (first, second) -> Integer.compare(first.position, second.position));
            for (ZappScreen.NavItem navItem : navItems) {
                // An item without assets has no icon to show in the toolbar.
                if (navItem.assets != null) {
                    primaryItems.add(holderize(navItem, navItem.position, NavigationMenuItem.MenuOrigin.NAV_BAR));
                }
            }
        }
        metaData = new ToolbarNavigationMetaData(
                style != null ? style : NavigationStyle.EMPTY_NAVIGATION_STYLE,
                assets != null ? assets : NavigationAssets.EMPTY_NAVIGATION_ASSETS,
                getHomeScreenId(), primaryItems);
        toolbarMetaDataCache.put(key, metaData);
        return metaData;
    }
}
