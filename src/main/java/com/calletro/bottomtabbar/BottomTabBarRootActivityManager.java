/*
 * Drives a bottom tab bar as the activity's root navigation. setConfiguration turns a flat string
 * map into tab-bar settings, preloadContent loads the menu items through a synchronizer, and the
 * result callback keeps at most five of them and attaches icon URLs before reporting ready. The
 * inner configurator, created per activity, builds the TabBarMenu into a ViewStub, swaps fragments
 * into the content frame and handles back presses and toolbar placement. tabPosition and
 * pendingTabSelection are shared between the outer plugin-scheme handler and the configurator, and
 * are cleared once a requested tab has been selected.
 */
package com.calletro.bottomtabbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.tabbar.menu.TabBarMenu;
import app.tabbar.config.TabBarConfigParser;
import app.navigation.MenuItemLinkHandler;
import app.navigation.MenuItemLocator;
import app.tabbar.style.TabTextStyle;

import com.calletro.plugin_manager.PluginSchemeI;
import com.calletro.util.APConnectivity;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.zapproot.NavigationDataLoader;
import com.calletro.zapproot.RootActivityManager;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;
import com.calletro.zapproot.internal.helpers.BackNavigationHelper;
import com.calletro.zapproot.internal.helpers.NavigationDataLoadingSynchronizer;
import com.calletro.zapproot.internal.helpers.NavigationMenuItemChildrenLoader;
import com.calletro.zapproot.internal.navigation.NavigationProvider;
import com.calletro.zapproot.model.NavigationStyle;
import com.calletro.zapproot.toolbar.ToolbarManager;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BottomTabBarRootActivityManager extends RootActivityManager implements PluginSchemeI, NavigationDataLoadingSynchronizer.Listener {
    /**
     * Replaced by each setConfiguration call; preloadContent and every settings read dereference
     * it, so setConfiguration must run first.
     */
    public BottomTabBarConfiguration configuration;
    /**
     * Filled from loaded results, from saved state, or from navigationDataManager on the
     * UI-builder path; getNavigationMenuItemByScreenId iterates it without a null check.
     */
    public List<NavigationMenuItem> menuItems;
    /**
     * Image key used to pick each item's icon; while null or empty, icon URLs are left as loaded.
     */
    public String itemImageTag = null;
    /**
     * Requested tab from the plugin scheme; cleared by resolveSelectedItem, or by updateSideMenu
     * once its lookup finds an item.
     */
    public String tabPosition = null;
    /**
     * Makes onActivityStart rerun the menu update even after the menu is built, so a tab requested
     * later still gets selected.
     */
    public boolean pendingTabSelection = false;

    /**
     * Fragment argument key read in addFragment when no menu item is current.
     */
    public String screenIdExtraKey = "ui_builder_screen_id";

    @Override
    public ContentConfigurator getContentConfigurator(Activity activity, NavigationListener navigationListener) {
        // The inner class reads and writes this manager's fields, so every configurator shares the
        // same menu items and pending tab.
        return new BottomTabBarContentConfigurator(activity, navigationListener);
    }

    @Override
    public boolean handlePluginScheme(Context context, Map<String, String> parameters) {
        if (parameters != null) {
            // Stored even when it does not resolve; later lookups then find no item and leave the
            // current tab selected.
            tabPosition = parameters.get("tabPosition");
        } else {
            tabPosition = null;
        }

        MenuItemLocator menuItemLocator = new MenuItemLocator(menuItems);
        // The flag is raised only when the position resolves to an index inside the current menu;
        // it is never lowered here.
        if (StringUtil.isNotEmpty(tabPosition) && menuItemLocator.isValidIndex(menuItemLocator.resolveIndex(tabPosition))) {
            pendingTabSelection = true;
        }
        // Returns false in every case; the only effect is the recorded tab request.
        return false;
    }

    @Override
    public void preloadContent(RootActivityManager.PreloadListener preloadListener) {
        this.preloadListener = preloadListener;
        // A fresh synchronizer per call; its results come back to this object through the Listener
        // callbacks.
        this.navigationDataLoadingSynchronizer = new NavigationDataLoadingSynchronizer();
        // After setConfiguration the datasource is never null, because resolveCollectionDatasource
        // falls back to a UI tag.
        if (configuration.settings.collectionDatasource != null) {
            // The same tag selects this result in onAllNavigationDataLoadingFinished and is the
            // key used for saved state.
            navigationDataLoadingSynchronizer.addRequest(new NavigationDataLoader.ParentRequest(configuration.settings.collectionDatasource, "SIDE_MENU_DATA_TAG"));
        }
        navigationDataLoadingSynchronizer.loadAll(navigationDataLoader, this);
    }

    @Override
    public void restoreNavigationDataState(Bundle savedInstanceState) {
        // Bundle returns null here when saveState skipped writing the key because menuItems was
        // null.
        menuItems = savedInstanceState.getParcelableArrayList("SIDE_MENU_DATA_TAG");
        super.restoreNavigationDataState(savedInstanceState);
    }

    @Override
    public void saveState(Bundle outState) {
        if (menuItems != null) {
            // Copied into an ArrayList because the Bundle needs one and menuItems may be a subList
            // view.
            outState.putParcelableArrayList("SIDE_MENU_DATA_TAG", new ArrayList<>(menuItems));
            // Sits inside the null check, so the superclass state is saved only when menu items
            // exist.
            super.saveState(outState);
        }
    }

    @Override
    public void onAllNavigationDataLoadingFinished(ArrayList<NavigationDataLoadingSynchronizer.Result> results) {
        for (NavigationDataLoadingSynchronizer.Result result : results) {
            // Results with other tags are ignored, and menuItems keeps its previous value if no
            // result carries this tag.
            if (result.dataTag.equals("SIDE_MENU_DATA_TAG")) {
                // at most five tabs are kept
                if(result.navigationMenuItems.size() <= 5) {
                    menuItems = result.navigationMenuItems;
                } else {
                    // A view backed by the loaded list; with seven loaded items, indices 0 to 4
                    // are kept and 5 and 6 are dropped.
                    menuItems = result.navigationMenuItems.subList(0, 5);
                }

                // Runs after trimming, so only the kept tabs get icon URLs.
                applyItemImageUrls();
            }
        }
        // The synchronizer is cleared before notifying, so a preload started from the listener
        // gets a fresh one.
        navigationDataLoadingSynchronizer = null;
        preloadListener.onPreloadReady();
    }

    @Override
    public void onNavigationDataLoadingFailure(Exception e) {
        // On failure menuItems is left unchanged and the exception goes to the preload listener.
        navigationDataLoadingSynchronizer = null;
        preloadListener.handleException(e);
    }

    @Override
    public void setConfiguration(Map<String, String> jsonDataHash) {
        // Starting from new settings drops anything set by an earlier call; keys absent from the
        // map keep the TabBarMenu.Settings defaults.
        this.configuration = new BottomTabBarConfiguration();

        String collectionDatasource = jsonDataHash.get(BottomTabBarRootActivityManager.ConfigurationKeys.BOTTOM_BAR_DATASOURCE);
        this.configuration.settings.collectionDatasource = resolveCollectionDatasource(collectionDatasource);

        // Assigned even when the key is absent, unlike the keys below, which only overwrite
        // defaults when present.
        this.configuration.settings.rtl = StringUtil.booleanValue(jsonDataHash.get(BottomTabBarRootActivityManager.ConfigurationKeys.SIDE_MENU_RTL));

        if (jsonDataHash.get(BottomTabBarRootActivityManager.ConfigurationKeys.BOTTOM_BAR_SHY) != null) {
            this.configuration.settings.shy = StringUtil.booleanValue(jsonDataHash.get(BottomTabBarRootActivityManager.ConfigurationKeys.BOTTOM_BAR_SHY));
        }

        if (jsonDataHash.get(BottomTabBarRootActivityManager.ConfigurationKeys.BOTTOM_BAR_TRANSLUCENT) != null) {
            this.configuration.settings.translucent = StringUtil.booleanValue(jsonDataHash.get(BottomTabBarRootActivityManager.ConfigurationKeys.BOTTOM_BAR_TRANSLUCENT));
        }

        if (jsonDataHash.get(BottomTabBarRootActivityManager.ConfigurationKeys.BOTTOM_BAR_COLOR) != null) {
            this.configuration.settings.tintColor = jsonDataHash.get(BottomTabBarRootActivityManager.ConfigurationKeys.BOTTOM_BAR_COLOR);
        }
        if (jsonDataHash.get(BottomTabBarRootActivityManager.ConfigurationKeys.BOTTOM_BAR_ICON) != null) {
            this.itemImageTag = jsonDataHash.get(BottomTabBarRootActivityManager.ConfigurationKeys.BOTTOM_BAR_ICON);
        }

        if (jsonDataHash.get(BottomTabBarRootActivityManager.ConfigurationKeys.BOTTOM_BAR_TEXT_VERTICAL_OFFSET) != null) {
            try {
                // A non-numeric value is logged and the default offset kept.
                this.configuration.settings.titleVerticalOffset = Integer.parseInt(jsonDataHash.get(BottomTabBarRootActivityManager.ConfigurationKeys.BOTTOM_BAR_TEXT_VERTICAL_OFFSET));
            } catch (NumberFormatException e) {
                Log.e(BottomTabBarRootActivityManager.class.getSimpleName(), e.getMessage());
            }
        }

        if (jsonDataHash.get(BottomTabBarRootActivityManager.ConfigurationKeys.BOTTOM_BAR_TEXT_HIDDEN) != null) {
            this.configuration.settings.textHidden = StringUtil.booleanValue(jsonDataHash.get(BottomTabBarRootActivityManager.ConfigurationKeys.BOTTOM_BAR_TEXT_HIDDEN));
        }

        if (jsonDataHash.get(BottomTabBarRootActivityManager.ConfigurationKeys.BOTTOM_BAR_STYLE_INACTIVE) != null) {
            // The selected style is read only inside this branch, so a selected style given
            // without an unselected one is ignored.
            this.configuration.settings.styleUnselected = new TabTextStyle(jsonDataHash.get(BottomTabBarRootActivityManager.ConfigurationKeys.BOTTOM_BAR_STYLE_INACTIVE));

            if (jsonDataHash.get(BottomTabBarRootActivityManager.ConfigurationKeys.BOTTOM_BAR_STYLE_ACTIVE) != null) {
                this.configuration.settings.styleSelected = new TabTextStyle(jsonDataHash.get(BottomTabBarRootActivityManager.ConfigurationKeys.BOTTOM_BAR_STYLE_ACTIVE));
            }
        }
        if (jsonDataHash.get(BottomTabBarRootActivityManager.ConfigurationKeys.BOTTOM_BAR_POSITIONING) != null) {
            try {

                // "1" gives FILL and "2" gives CENTERED; any other integer, such as "0" or "7",
                // gives AUTOMATIC, and non-numeric text is logged and leaves the default.
                switch (Integer.parseInt(jsonDataHash.get(BottomTabBarRootActivityManager.ConfigurationKeys.BOTTOM_BAR_POSITIONING))) {
                    case 1:
                        this.configuration.settings.positioningMode = BottomBar.ItemPositioningMode.FILL;
                        break;
                    case 2:
                        this.configuration.settings.positioningMode = BottomBar.ItemPositioningMode.CENTERED;
                        break;
                    default:
                        this.configuration.settings.positioningMode = BottomBar.ItemPositioningMode.AUTOMATIC;
                        break;
                }

            } catch (NumberFormatException e) {
                Log.e(BottomTabBarRootActivityManager.class.getSimpleName(), e.getMessage());
            }
        }
        if (jsonDataHash.get(BottomTabBarRootActivityManager.ConfigurationKeys.FORCE_IN_FRAGMENT_NAVIGATION) != null) {
            this.configuration.settings.forceInFragmentNavigation = StringUtil.booleanValue(jsonDataHash.get(BottomTabBarRootActivityManager.ConfigurationKeys.FORCE_IN_FRAGMENT_NAVIGATION));
        }
    }

    @Override
    public boolean shouldForceInFragmentNavigation() {
        // Reflects the value parsed by setConfiguration, or the one left by later writes to the
        // shared settings.
        return configuration.settings.forceInFragmentNavigation;
    }

    public class BottomTabBarConfiguration {
        /**
         * Handed by reference to TabBarMenu, so later writes through
         * applyStyleSettingsFromMenuStyle reach the same object.
         */
        public TabBarMenu.Settings settings;

        public BottomTabBarConfiguration() {
            this.settings = new TabBarMenu.Settings();
        }
    }

    public class BottomTabBarContentConfigurator extends ContentConfigurator implements NavigationProvider.Listener {
        /**
         * Null until updateSideMenu builds it; most menu calls below skip their work while it is
         * null.
         */
        public TabBarMenu sideMenu;
        public FrameLayout drawerLayout;
        public FragmentManager fragmentManager = null;
        /**
         * Guards against building the tab bar twice; it is set before construction.
         */
        public boolean menuConfigured = false;
        // set when a fragment transaction could not be committed
        public boolean commitFailed = false;

        public BottomTabBarContentConfigurator(Activity activity, NavigationListener navigationListener) {
            super(activity, navigationListener);
        }

        @Override
        public int getContentViewResourceId() {
            return R.layout.bottom_navigation_layout;
        }

        @Override
        public void configureContent(Activity activity, boolean isLaunchedActivity, FragmentManager fragmentManager, LayoutInflater layoutInflater, View contentView, NavigationMenuItem.Type type, String screenId) {
            this.fragmentManager = fragmentManager;

            drawerLayout = contentView.findViewById(R.id.drawer_layout);

            // A configurator reused for an activity whose intent does not carry this extra as true
            // must build its menu again.
            if (menuConfigured && !activity.getIntent().getBooleanExtra("isBottomMenuConfigured", false)) {
                menuConfigured = false;
            }

            if (AppData.isUiBuilderRootApiEnabled()) {
                // Replaces the loaded list with the manager's own list, which is not cut to five
                // here.
                menuItems = navigationDataManager.getNavigationMenuItemList(activity);
                // Overrides the settings parsed in setConfiguration before the menu is built just
                // after.
                applyStyleSettingsFromMenuStyle(navigationDataManager.getMenuStyle());
                // Builds or refreshes the menu right away; the null Configuration is not read by
                // onConfigurationChanged.
                onConfigurationChanged(activity, isLaunchedActivity, null);
                new MenuItemLinkHandler(isLaunchedActivity, getHomeOfflineScreenId(), menuItems)
                        .handleLink(activity);
            }
            // The action button is set up for the screen being shown, with this configurator
            // passed along.
            ToolbarManager.getInstance().getPlugin(screenId).setActionButton(activity, fragmentManager, this);
            handleToolbarPlacement(activity, screenId);
        }

        public void applyStyleSettingsFromMenuStyle(JsonObject menuStyle) {
            // Every style field is overwritten from the menu style, including ones the flat
            // configuration had set.
            configuration.settings.tintColor = TabBarConfigParser.parseBackgroundColor(menuStyle);
            configuration.settings.titleVerticalOffset = TabBarConfigParser.parseTitleVerticalOffset(menuStyle);
            configuration.settings.positioningMode = TabBarConfigParser.parseItemPositioningMode(menuStyle);
            configuration.settings.styleUnselected = TabBarConfigParser.parseItemTextStyle(menuStyle);
            configuration.settings.styleSelected = TabBarConfigParser.parseSelectedItemTextStyle(menuStyle);
            configuration.settings.textHidden = TabBarConfigParser.shouldHideItemTitles(menuStyle);
            // Defaults to true, which makes isItemChanged report a change on every selection, so
            // reselecting a tab renavigates.
            configuration.settings.forceUpdate = TabBarConfigParser.getBooleanOrDefault(menuStyle, true);
        }

        @Override
        public NavigationMenuViewHolder getNavigationMenuViewHolder(NavigationProvider provider, NavigationMenuItem navigationMenuItem) {
            return navigationListener.getNavigationMenuViewHolder(navigationMenuItem);
        }

        @Override
        public void onActivityStart(Activity activity, boolean isLaunchedActivity) {
            // Runs for the launched activity while the menu is unbuilt or a tab request is
            // pending, and for any activity after a failed commit.
            if ((isLaunchedActivity && (!menuConfigured || pendingTabSelection)) || commitFailed) {
                updateSideMenu(activity, isLaunchedActivity);
                refreshSideMenu(activity);
                commitFailed = false;
            }
        }

        @Override
        public void openMenu() {
            // Not supported by BottomBar
        }

        @Override
        public void closeMenu() {
            // not supported by BottomBar
        }

        @Override
        public boolean hasToggleableMenu() {
            // Not supported by BottomBar
            return false;
        }

        @Override
        public boolean isMenuOpen() {
            return false;
        }

        @Override
        public void selectNavigationItem(String screenId) {
            if (sideMenu != null) {
                // A screen id with no matching item passes null to selectItem.
                sideMenu.selectItem(getNavigationMenuItemByScreenId(screenId));
            }
        }

        @Override
        public void onConfigurationChanged(Activity activity, boolean isLaunchedActivity, Configuration newConfiguration) {
            // The new configuration is not read; the menu is rebuilt if missing or updated with a
            // pending tab, then refreshed.
            updateSideMenu(activity, isLaunchedActivity);
            refreshSideMenu(activity);
        }

        @Override
        public void handleBackPress(String screenId) {
            // Counted before the fragment gets its chance, so popToTab sees the depth from before
            // the pop.
            int backStackCount = fragmentManager.getBackStackEntryCount();

            // The fragment in the container gets first refusal; if it consumes the press, nothing
            // else happens.
            if (BackNavigationHelper.handleBackPressedInFragmentIfNeeded(fragmentManager, navigationListener.getFragmentContainerID())) {
                return;
            }

            if (backStackCount > 0) {
                fragmentManager.popBackStack();
                // With a depth of 1 the pop returns to the tab's root, so the action button is set
                // up again for that screen.
                popToTab(backStackCount, screenId);
            } else if (sideMenu != null) {
                // From the home tab the activity finishes; from any other tab the bar returns to
                // its default item instead.
                Activity activity = activityWeakReference.get();
                NavigationMenuItem homeMenuItem = getHomeMenuItem(activity);

                if ((screenId != null) && (homeMenuItem != null) && screenId.equals(homeMenuItem.screenId)) {
                    navigationListener.finishActivity();
                } else {
                    sideMenu.selectDefaultItem();
                }
            } else {
                // Without a tab bar there is nowhere to go back to, so the activity finishes.
                navigationListener.finishActivity();
            }
        }

        @Override
        public void handleToolbarPlacement(Activity activity, String screenId) {
            NavigationStyle.State toolbarState = ToolbarManager.getInstance().getToolbarState(activity, screenId);

            if (NavigationStyle.State.HIDDEN.equals(toolbarState)) {
                ToolbarManager.getInstance().hideToolbar(activity);
            } else {
                ToolbarManager.getInstance().showToolbar(activity);

                // Falls back to a frame found by resource name when the bottom-bar layout is not
                // in use.
                FrameLayout mainContainer = activity.findViewById(R.id.drawer_layout);

                if (mainContainer == null) {
                    mainContainer = activity.findViewById(OSUtil.getResourceId("generic_set_fragment_frame"));
                }

                if (mainContainer != null) {
                    if (NavigationStyle.State.OVERLAY.equals(toolbarState)) {
                        // OVERLAY drops the BELOW rule so content is drawn under the toolbar;
                        // ON_TOP adds it. The cast requires a RelativeLayout parent, and other
                        // states change no layout rule.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainContainer.getLayoutParams();
                        params.removeRule(RelativeLayout.BELOW);
                    } else if (NavigationStyle.State.ON_TOP.equals(toolbarState)) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainContainer.getLayoutParams();
                        params.addRule(RelativeLayout.BELOW, R.id.toolbar);
                    }
                }
            }
        }

        @Override
        public void onNavigationMenuItemSelected(NavigationProvider provider, NavigationMenuItem navigationMenuItem) {
            // Skipped when the same item is reselected, unless forceUpdate is set.
            if (isItemChanged(navigationMenuItem, currentNavigationMenuItem)) {
                currentNavigationMenuItem = navigationMenuItem;
                navigationListener.handleNavigationMenuItemSelection(navigationMenuItem);
            }
        }

        @Override
        public void loadChildNavigationMenuItems(NavigationProvider provider, NavigationMenuItem navigationMenuItem) {
            // In case of provider initiates request, load child items
            if (provider == sideMenu) {
                new NavigationMenuItemChildrenLoader(navigationDataLoader, navigationMenuItem, sideMenu).load();
            }
        }

        @Override
        public void addFragment(Fragment fragment, int layoutId, boolean addToBackStack, boolean isForSlidingPanel, NavigationMenuItem.Type linkedContentType) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // 0 is FragmentTransaction.TRANSIT_NONE, so no transition is played.
            fragmentTransaction.setTransition(0);

            if (addToBackStack) {
                fragmentTransaction.addToBackStack((String) null);
            } else if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            }
            // A layoutId of 0 means the default content frame.
            fragmentTransaction.replace(layoutId == 0 ? R.id.content_frame : layoutId, fragment);
            try {
                // Committing after the state is saved throws IllegalStateException; the flag lets
                // the next onActivityStart rebuild the menu.
                fragmentTransaction.commit();
            } catch (IllegalStateException e) {
                commitFailed = true;
            }

            String screenId = null;
            // The current tab's screen wins; the fragment argument is used only when no item is
            // current yet.
            if (currentNavigationMenuItem != null)
                screenId = currentNavigationMenuItem.screenId;
            else if (fragment.getArguments() != null) {
                screenId = fragment.getArguments().getString(screenIdExtraKey);
            }
            ToolbarManager.getInstance().getPlugin(screenId).setActionButton(activityWeakReference.get(), fragmentManager, this);
        }

        public final void popToTab(int backStackCount, String screenId) {
            // Only a back press from depth 1 lands on the tab root, so only then is the action
            // button reset.
            if (backStackCount == 1) {
                ToolbarManager.getInstance().getPlugin(screenId).setActionButton(activityWeakReference.get(), fragmentManager, this);
            }
        }

        public final void updateSideMenu(Activity activity, boolean isLaunchedActivity) {
            NavigationMenuItem selectedItem;
            if (sideMenu == null) {
                // With no drawer view or a menu already marked built, nothing is created.
                if (drawerLayout == null || menuConfigured) {
                    return;
                }
                // Marked before construction so a call re-entered from TabBarMenu does not build a
                // second menu.
                menuConfigured = true;
                sideMenu = new TabBarMenu(configuration.settings, menuItems, this, resolveSelectedItem(activity));
                sideMenu.configureContent((ViewStub) drawerLayout.findViewById(R.id.side_menu_stub), isLaunchedActivity);
            } else {
                // When the lookup fails, tabPosition and pendingTabSelection stay set, so later
                // starts retry the selection.
                if (StringUtil.isNotEmpty(tabPosition)) {
                    selectedItem = new MenuItemLocator(menuItems).findItem(tabPosition);

                    if (selectedItem != null) {
                        pendingTabSelection = false;
                        currentNavigationMenuItem = selectedItem;
                        sideMenu.selectItem(selectedItem);
                        tabPosition = null;
                    }
                }
            }
        }

        public final void refreshSideMenu(Activity activity) {
            if (sideMenu != null) {
                sideMenu.refresh();
            }
        }

        public final NavigationMenuItem resolveSelectedItem(Activity activity) {
            // Clears the pending request whether or not it matched, and falls back to the home
            // item, which may itself be null.
            NavigationMenuItem navigationMenuItem = null;
            if (StringUtil.isNotEmpty(tabPosition)) {
                navigationMenuItem = new MenuItemLocator(menuItems).findItem(tabPosition);
            }
            tabPosition = null;
            pendingTabSelection = false;
            return navigationMenuItem == null ? getHomeMenuItem(activity) : navigationMenuItem;
        }

        public final boolean isItemChanged(NavigationMenuItem navigationMenuItem, NavigationMenuItem selectedItem) {
            // navigationMenuItem must be non-null; selectedItem may be null, which counts as a
            // change.
            return configuration.settings.forceUpdate || !navigationMenuItem.equals(selectedItem);
        }

        public final NavigationMenuItem getHomeMenuItem(Activity activity) {
            return getNavigationMenuItemByScreenId(resolveScreenId(activity));
        }

        @Override
        public NavigationMenuItem getNavigationMenuItemByScreenId(String screenId) {
            // Linear scan returning the first item with the same screen id, or null when none
            // matches.
            for (NavigationMenuItem navigationMenuItem : menuItems) {
                if (StringUtil.equals(screenId, navigationMenuItem.screenId)) {
                    return navigationMenuItem;
                }
            }
            return null;
        }

        public final String resolveScreenId(Activity activity) {
            // Online, the home screen is used; offline, the offline home is used if non-empty,
            // else the home screen. For example, offline with no offline home configured, the home
            // screen is still chosen.
            if (APConnectivity.isConnected(activity)) {
                return getHomeScreenId();
            }
            String homeOfflineScreenId = getHomeOfflineScreenId();
            return !StringUtil.isNotEmpty(homeOfflineScreenId) ? getHomeScreenId() : homeOfflineScreenId;
        }

        public final String getHomeScreenId() {
            // Null when no navigation data manager is present, which makes getHomeMenuItem look
            // for a null screen id.
            return navigationDataManager != null ? navigationDataManager.getHomeScreenId() : null;
        }

        public final String getHomeOfflineScreenId() {
            return navigationDataManager != null ? navigationDataManager.getHomeOfflineScreenId() : null;
        }
    }

    public final String resolveCollectionDatasource(String collectionDatasource) {
        // The Android-specific tag is chosen only when the app property of that name is non-empty.
        String uitag = StringUtil.isEmpty(AppData.getProperty("side_menu_collection_android")) ? "side_menu_collection" : "side_menu_collection_android";

        // An explicit datasource wins over either tag, so the result is never null or empty.
        return StringUtil.isEmpty(collectionDatasource) ? uitag : collectionDatasource;
    }

    public final void applyItemImageUrls() {
        if (StringUtil.isNotEmpty(itemImageTag) && menuItems != null) {
            for (NavigationMenuItem menuItem : menuItems) {
                // Each kept item's icon is overwritten, with null when neither its collection nor
                // its category has an image for the tag.
                menuItem.iconUrl = resolveItemImageUrl(menuItem, itemImageTag);
            }
        }
    }

    public final String resolveItemImageUrl(NavigationMenuItem menuItem, String itemImageTag) {
        String imageUrl = null;

        // The collection is used only for COLLECTION items; other items use their category, and an
        // item with neither gets null.
        if (menuItem.getCollection() != null && NavigationMenuItem.Type.COLLECTION.equals(menuItem.type)) {
            imageUrl = menuItem.getCollection().getImage_json(itemImageTag);
        } else if (menuItem.getCategory() != null) {
            imageUrl = menuItem.getCategory().getImage_json(itemImageTag);
        }
        return imageUrl;
    }

    /**
     * String keys of the map passed to setConfiguration.
     */
    public interface ConfigurationKeys {
        String BOTTOM_BAR_COLOR = "tab_bar_tint_color";
        String BOTTOM_BAR_ICON = "tab_bar_item_image_tag";
        String BOTTOM_BAR_DATASOURCE = "collection_datasource";
        String BOTTOM_BAR_TEXT_VERTICAL_OFFSET = "tab_bar_item_title_vertical_offset";
        String BOTTOM_BAR_TEXT_HIDDEN = "tab_bar_item_text_hidden";
        String BOTTOM_BAR_STYLE_INACTIVE = "tab_bar_item_style_unselected";
        String BOTTOM_BAR_STYLE_ACTIVE = "tab_bar_item_style_selected";
        String BOTTOM_BAR_POSITIONING = "tab_bar_item_positioning";
        String BOTTOM_BAR_TRANSLUCENT = "tab_bar_is_translucent";
        String BOTTOM_BAR_SHY = "tab_bar_behavior_shy";
        String ALLOW_RELOAD_ACTIVE_TAB = "allow_reload_active_tab";
        String MENU_UITAG = "side_menu_collection";
        String SIDE_MENU_RTL = "side-menu-rtl";
        String MENU_UITAG_ANDROID = "side_menu_collection_android";
        String FORCE_IN_FRAGMENT_NAVIGATION = "force_in_fragment_navigation";
    }
}
