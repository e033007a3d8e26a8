/*
 * Implements a root activity manager whose navigation is a side drawer menu. setConfiguration
 * turns a string map into a SideMenu.Configuration, and preloadContent and configureContent both
 * read that result, so it must be called first. preloadContent asks a
 * NavigationDataLoadingSynchronizer for the menu items, and the outer callbacks store them in
 * sideMenuItems before reporting to the preload listener. The inner configurator builds the
 * SideMenu from those items and chooses its first selection. It also handles back presses,
 * fragment swaps, drawer locking and toolbar placement, and tracks the visible fragment in
 * currentFragment.
 */
package com.calletro.zapproot.root_managers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calletro.util.APConnectivity;
import com.calletro.util.AppData;
import com.calletro.util.CollectionsUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.zapp_automation.AutomationManager;
import com.calletro.zapproot.NavigationDataLoader;
import com.calletro.zapproot.R;
import com.calletro.zapproot.RootActivityManager;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;
import com.calletro.zapproot.internal.helpers.BackNavigationHelper;
import com.calletro.zapproot.internal.helpers.NavigationDataLoadingSynchronizer;
import com.calletro.zapproot.internal.helpers.NavigationMenuItemChildrenLoader;
import com.calletro.zapproot.internal.navigation.NavigationProvider;
import com.calletro.zapproot.internal.navigation.sidemenu.SideMenu;
import com.calletro.zapproot.internal.navigation.sidemenu.list.SideMenuTheme;
import com.calletro.zapproot.model.NavigationStyle;
import com.calletro.zapproot.toolbar.ToolbarManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the side menu items and the visible fragment across configuration, preloading and content
 * setup, and receives the synchronizer's results as its listener.
 */
public class SideMenuRootActivityManager extends RootActivityManager implements NavigationDataLoadingSynchronizer.Listener {

    /**
     * Keys read from the configuration map given to setConfiguration; setConfiguration reads only
     * the SIDE_MENU_* keys.
     */
    public interface ConfigurationKeys {
        String SIDE_MENU_DISPLAY_SEARCH = "display-side-menu-search";
        String SIDE_MENU_SHOW_ICONS = "side-menu-show_icons";
        String SIDE_MENU_UI_TAG = "side-menu-ui-tag";
        String SIDE_MENU_RTL = "side-menu-rtl";
        String TOP_BAR_UI_TAG = "top-bar-ui-tag";
        String HIDE_TOP_BAR = "hide-top-bar";
        String SIDE_MENU_FLAVOR = "side-menu-flavor";
    }

    /**
     * Wraps the SideMenu configuration so that setConfiguration can replace it as one object.
     */
    private class SideMenuConfiguration {
        public SideMenu.Configuration sideMenuConfiguration = new SideMenu.Configuration();
    }


    /**
     * Filled by preloading, state restore or the UI builder path in configureContent; shared by
     * reference with the SideMenu built from it.
     */
    private List<NavigationMenuItem> sideMenuItems;
    /**
     * The fragment that addFragment last made visible, so the next swap can hide its menu and
     * user-visible hint.
     */
    private Fragment currentFragment;

    private SideMenuConfiguration configuration;


    @Override
    public void restoreNavigationDataState(Bundle savedInstanceState) {
        // Falls back to an empty list so later code that reads sideMenuItems after a restore never
        // gets null.
        if (savedInstanceState.containsKey("SIDE_MENU_DATA_TAG")) {
            sideMenuItems = savedInstanceState.getParcelableArrayList("SIDE_MENU_DATA_TAG");
        } else {
            sideMenuItems = new ArrayList<>();
        }

        // The side menu items are restored before the base class restores its own state.
        super.restoreNavigationDataState(savedInstanceState);
    }

    @Override
    public void saveState(Bundle outState) {
        // Nothing is written, not even the base class state, while no items have been loaded yet.
        if (sideMenuItems != null) {
            // Wrapped in a new ArrayList because the bundle method takes that type.
            outState.putParcelableArrayList("SIDE_MENU_DATA_TAG",
                    new ArrayList<>(sideMenuItems));
            super.saveState(outState);
        }
    }

    @Override
    public void setConfiguration(Map<String, String> configuration) {
        // A fresh object each time, so values from an earlier call do not carry over.
        this.configuration = new SideMenuConfiguration();

        this.configuration.sideMenuConfiguration.uiTag = configuration.get(ConfigurationKeys.SIDE_MENU_UI_TAG);
        // Boolean.parseBoolean returns false for a missing key or any text other than "true" in
        // any case, so absent flags mean off.
        this.configuration.sideMenuConfiguration.displaySearch = Boolean.parseBoolean(configuration.get(ConfigurationKeys.SIDE_MENU_DISPLAY_SEARCH));
        this.configuration.sideMenuConfiguration.showIcons = Boolean.parseBoolean(configuration.get(ConfigurationKeys.SIDE_MENU_SHOW_ICONS));
        this.configuration.sideMenuConfiguration.rtl = Boolean.parseBoolean(configuration.get(ConfigurationKeys.SIDE_MENU_RTL));
        this.configuration.sideMenuConfiguration.flavor = SideMenu.Flavor.tryParse(configuration.get(ConfigurationKeys.SIDE_MENU_FLAVOR));
    }

    @Override
    public void preloadContent(PreloadListener preloadListener) {
        this.preloadListener = preloadListener;
        this.navigationDataLoadingSynchronizer = new NavigationDataLoadingSynchronizer();

        // The side menu data is requested only when a UI tag is configured; the request result is
        // tagged SIDE_MENU_DATA_TAG so the finish callback can pick it out.
        if (this.configuration.sideMenuConfiguration.uiTag != null) {
            this.navigationDataLoadingSynchronizer.addRequest(new NavigationDataLoader.ParentRequest(
                    this.configuration.sideMenuConfiguration.uiTag,
                    "SIDE_MENU_DATA_TAG"));
        }

        // Completes through onAllNavigationDataLoadingFinished or onNavigationDataLoadingFailure,
        // and each of them clears the synchronizer.
        this.navigationDataLoadingSynchronizer.loadAll(this.navigationDataLoader, this);
    }

    @Override
    public ContentConfigurator getContentConfigurator(Activity activity, NavigationListener navigationListener) {
        return new SideMenuContentConfigurator(activity, navigationListener);
    }

    @Override
    public void onAllNavigationDataLoadingFinished(ArrayList<NavigationDataLoadingSynchronizer.Result> result) {

        // Only results tagged SIDE_MENU_DATA_TAG are kept; if several match, the last one wins,
        // and if none match, sideMenuItems keeps its earlier value.
        for (NavigationDataLoadingSynchronizer.Result resultElement : result) {
            if (resultElement.dataTag.equals("SIDE_MENU_DATA_TAG")) {
                this.sideMenuItems = resultElement.navigationMenuItems;
            }
        }

        // Dropped before the listener is told, so a new preload started from that callback gets
        // its own synchronizer.
        this.navigationDataLoadingSynchronizer = null;
        this.preloadListener.onPreloadReady();
    }

    @Override
    public void onNavigationDataLoadingFailure(Exception exception) {
        this.navigationDataLoadingSynchronizer = null;
        this.preloadListener.handleException(exception);
    }

    /**
     * Binds the drawer layout and the SideMenu to an activity, and listens to the menu for
     * selections, child loading and search focus.
     */
    private class SideMenuContentConfigurator extends ContentConfigurator implements SideMenu.Listener {

        public SideMenuContentConfigurator(Activity activity, NavigationListener navigationListener) {
            super(activity, navigationListener);
        }

        private FragmentManager fragmentManager;
        private DrawerLayout drawerLayout;

        private SideMenu sideMenu;

        /**
         * Type of the item chosen in selectInitialItem; outside UI builder mode it identifies the
         * default item that back navigation returns to.
         */
        private NavigationMenuItem.Type selectedItemType;

        @Override
        public int getContentViewResourceId() {
            return R.layout.side_menu_base_layout;
        }

        @Override
        public void configureContent(Activity activity, boolean contentReloaded, FragmentManager fragmentManager, LayoutInflater inflater, View rootView, NavigationMenuItem.Type startingItemType, String screenId) {
            // Kept for later back stack and transaction work, so configureContent must run before
            // handleBackPress or addFragment.
            this.fragmentManager = fragmentManager;
            drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);

            // Toolbar setup runs before the drawer check, so a layout without a drawer still gets
            // its toolbar.
            ToolbarManager.getInstance().getPlugin(screenId).setActionButton(activity, fragmentManager, this);
            handleToolbarPlacement(activity, screenId);

            // Without a drawer nothing more is set up and sideMenu stays null, which later null
            // checks on sideMenu rely on.
            if (drawerLayout == null) {
                return;
            }

            addDrawerListenerIfAutomated();

            // create theme
            SideMenuTheme.INSTANCE.init(activity.getBaseContext());

            // check if ui builder api is enabled
            if (AppData.isUiBuilderRootApiEnabled()) {
                // In UI builder mode the items and flavor come from the navigation data manager
                // and replace the values from preloading and setConfiguration.
                sideMenuItems = navigationDataManager.getNavigationMenuItemList(activity);

                // set menu type
                configuration.sideMenuConfiguration.flavor = navigationDataManager.isNestedMenu() ? SideMenu.Flavor.TWO_LEVEL : SideMenu.Flavor.SIMPLE;

                // set menu style
                SideMenuTheme.INSTANCE.setMenuStyle(navigationDataManager.getMenuStyle());

                // set UI assets
                SideMenuTheme.INSTANCE.setMenuAssets(navigationDataManager.getMenuAssets());
            }

            // Built after the theme and flavor are set, so the SideMenu reads the final
            // configuration.
            sideMenu = new SideMenu(configuration.sideMenuConfiguration, sideMenuItems, this);
            sideMenu.configureContent((ViewStub) drawerLayout.findViewById(R.id.side_menu_stub), contentReloaded);

            // Needs the SideMenu to be configured first because it selects by index in its item
            // list.
            selectInitialItem(activity);
        }

        /**
         * The drawer listener is added only when the automation plugin is enabled.
         */
        private void addDrawerListenerIfAutomated() {
            if (AutomationManager.getInstance().isPluginEnable()) {
                drawerLayout.addDrawerListener(new AutomationDrawerListener());
            }
        }

        /**
         * Tags the drawer view with an accessibility identifier while it is open and clears it on
         * close, so automation can find the open menu.
         */
        private class AutomationDrawerListener implements DrawerLayout.DrawerListener {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // do nothing
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                AutomationManager.getInstance().setAccessibilityIdentifier(drawerView, "side_menu_main_container");
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                AutomationManager.getInstance().setAccessibilityIdentifier(drawerView, null);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // do nothing
            }
        }

        @Override
        public void handleToolbarPlacement(Activity activity, String screenId) {
            // HIDDEN hides the toolbar; any other state shows it and may also change how the
            // content is laid out relative to it.
            NavigationStyle.State state = ToolbarManager.getInstance().getToolbarState(activity, screenId);
            if (NavigationStyle.State.HIDDEN.equals(state)) {
                ToolbarManager.getInstance().hideToolbar(activity);
            } else {
                ToolbarManager.getInstance().showToolbar(activity);
                // Falls back to a frame looked up by resource name when the layout has no drawer.
                ViewGroup topView = drawerLayout;
                if (topView == null) {
                    topView = (ViewGroup) activity.findViewById(OSUtil.getResourceId("generic_set_fragment_frame"));
                }
                if (topView != null) {
                    // The layout params are cast to RelativeLayout.LayoutParams, so the chosen
                    // view must sit inside a RelativeLayout. OVERLAY removes the BELOW rule so the
                    // content starts under the toolbar's area, and ON_TOP places it below the
                    // toolbar.
                    if (NavigationStyle.State.OVERLAY.equals(state)) { //toolbar on top of the content
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topView.getLayoutParams();
                        params.removeRule(RelativeLayout.BELOW);
                    } else if (NavigationStyle.State.ON_TOP.equals(state)) { //content is under the toolbar
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topView.getLayoutParams();
                        params.addRule(RelativeLayout.BELOW, R.id.toolbar);
                    }
                }
            }
        }


        @Override
        public NavigationMenuItem getNavigationMenuItemByScreenId(String screenId) {

            NavigationMenuItem navigationMenuItemToSelect = null;

            // screenId must be non-null since equals is called on it. The first item with a
            // matching screen ID wins, and null is returned when none match.
            List<NavigationMenuItem> navigationMenuItems = CollectionsUtil.getIterationSafeList(sideMenu.navigationMenuItems);

            for (NavigationMenuItem navigationMenuItem : navigationMenuItems) {
                if (screenId.equals(navigationMenuItem.screenId)) {
                    navigationMenuItemToSelect = navigationMenuItem;
                    break;
                }
            }

            return navigationMenuItemToSelect;
        }


        @Override
        public void selectNavigationItem(String screenId) {
            // The result is passed on even when no item matched.
            NavigationMenuItem navigationMenuItemToSelect = getNavigationMenuItemByScreenId(screenId);

            selectItem(navigationMenuItemToSelect);
        }


        @Override
        public void handleBackPress(String screenId) {

            // The steps run in a fixed order: close an open drawer, let the current fragment
            // consume the press, pop the back stack, return to the default item, and otherwise
            // finish the activity.
            if (isDrawerOpen()) {
                closeMenu();
            } else {
                // Read before the fragment gets a chance to handle the press, and later passed on
                // so the toolbar can be reset when the last entry is popped.
                int backstackEntryCount = fragmentManager.getBackStackEntryCount();

                if (!handleBackPressedInFragment()) {
                    if (backstackEntryCount > 0) {
                        popFragmentBackStack(backstackEntryCount, screenId);
                    } else if (sideMenu != null) {
                        selectDefaultNavigationItem();
                    } else {
                        finishActivity();
                    }
                }
            }
        }

        /**
         * Finishes the activity when there is no default item or when it is already selected, so
         * back from the home item leaves the screen.
         */
        private void selectDefaultNavigationItem() {

            NavigationMenuItem defaultNavigationMenuItem = getDefaultNavigationMenuItem();

            if (shouldSelectItem(defaultNavigationMenuItem)) {
                selectItem(defaultNavigationMenuItem);
            } else {
                finishActivity();
            }
        }

        private NavigationMenuItem getDefaultNavigationMenuItem() {

            NavigationMenuItem defaultNavigationMenuItem;

            // check if ui builder api is enabled
            boolean uiBuilderApiEnabled = AppData.isUiBuilderRootApiEnabled();

            // UI builder mode finds the home screen by ID, taking the online or offline home by
            // connectivity, and yields null once the activity is gone. Otherwise the default is
            // the item whose type was recorded in selectInitialItem.
            if (uiBuilderApiEnabled) {
                String defaultNavigationMenuItemScreenId = null;
                if (activityWeakReference.get() != null) {
                    if (APConnectivity.isConnected(activityWeakReference.get())) {
                        defaultNavigationMenuItemScreenId = getHomeScreenIdOnline();
                    } else {
                        defaultNavigationMenuItemScreenId = getHomeOfflineScreenIdOrDefault();
                    }
                }

                defaultNavigationMenuItem = defaultNavigationMenuItemScreenId != null
                        ? getNavigationMenuItemByScreenId(defaultNavigationMenuItemScreenId)
                        : null;
            } else {
                defaultNavigationMenuItem =
                        NavigationMenuItem.getNavigationMenuItemByType(sideMenu.navigationMenuItems, selectedItemType);
            }

            return defaultNavigationMenuItem;
        }

        private void popFragmentBackStack(final int backstackEntryCount, final String screenId) {
            // addFragment names each stacked entry after the title it covers. For example, with
            // the title "News" a pushed child gets the entry "News", and popping it restores
            // "News".
            String coveredTitle = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
            fragmentManager.popBackStack();
            if (coveredTitle != null && activityWeakReference.get() != null) {
                activityWeakReference.get().setTitle(coveredTitle);
            }
            // The count from before the pop is passed, so a value of 1 means the stack is now
            // empty.
            updateToolbarForBackStack(backstackEntryCount, screenId);
        }

        private boolean handleBackPressedInFragment() {
            return BackNavigationHelper.handleBackPressedInFragmentIfNeeded(fragmentManager,
                    navigationListener.getFragmentContainerID());
        }

        private void finishActivity() {
            navigationListener.finishActivity();
        }

        /**
         * Needs a current selection in the SideMenu. UI builder mode compares item IDs; otherwise
         * it checks whether the current selection's type differs from the recorded
         * selectedItemType.
         */
        private boolean shouldSelectItem(NavigationMenuItem navigationMenuItem){

            boolean uiBuilderApiEnabled = AppData.isUiBuilderRootApiEnabled();

            // check if ui builder api is enabled
            if (uiBuilderApiEnabled) {
                return navigationMenuItem != null &&
                        !StringUtil.equals(sideMenu.selectedNavigationMenuItem.id,
                                navigationMenuItem.id);

            } else {
                return navigationMenuItem != null &&
                        sideMenu.selectedNavigationMenuItem.type != selectedItemType;
            }
        }

        /**
         * Items in the menu list are selected by index; anything else, such as a synthetic item,
         * is passed to the SideMenu directly.
         */
        private void selectItem(NavigationMenuItem navigationMenuItem){
            if (sideMenu.navigationMenuItems.contains(navigationMenuItem)) {
                sideMenu.selectNavigationMenuItemAt(sideMenu.navigationMenuItems.indexOf(navigationMenuItem));
            } else {
                sideMenu.selectNavigationMenuItem(navigationMenuItem);
            }
        }

        private void updateToolbarForBackStack(int backstackEntryCount, String screenId){
            // Only when the last stacked entry was popped is the toolbar action button set up
            // again for the screen.
            if(backstackEntryCount == 1) {
                ToolbarManager.getInstance().getPlugin(screenId)
                        .setActionButton(activityWeakReference.get(), fragmentManager, this);
            }
        }

        private boolean isDrawerOpen() {
            return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START);
        }

        @Override
        public void addFragment(Fragment fragment, int containerId, boolean isChildOfMenuItem,
                                boolean initialStartUp, NavigationMenuItem.Type currentNavigationMenuItemType) {

            // Keeps stacked child screens and top-level screens apart, locks the drawer for
            // children, swaps the fragment and updates toolbar and visibility flags.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Zero means no transition animation.
            fragmentTransaction.setTransition(0);

            // Child screens are stacked so back returns to their parent. Choosing a top level item
            // instead drops one stacked entry. The entry is named after the title of the screen it
            // covers, which back restores.
            Activity activity = activityWeakReference.get();
            String itemBackStackTag = activity != null && activity.getTitle() != null ? activity.getTitle().toString() : null;
            if (isChildOfMenuItem) {
                fragmentTransaction.addToBackStack(itemBackStackTag);
            } else if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            }

            // Child screens lock the drawer closed, so the menu cannot open over a stacked screen
            // until a top-level item unlocks it.
            if (sideMenu != null) {
                if (isChildOfMenuItem) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }

            // A container ID of 0 means the default content frame.
            fragmentTransaction.replace(containerId == 0 ? R.id.content_frame : containerId, fragment);

            fragmentTransaction.commit();

            // The toolbar is set up for the selected menu item's screen; without one it uses a
            // screen ID from the fragment's arguments, and does nothing when neither exists.
            if (currentNavigationMenuItem != null) {
                ToolbarManager.getInstance().getPlugin(currentNavigationMenuItem.screenId)
                        .setActionButton(activityWeakReference.get(), fragmentManager, this);
            } else {

                String screenId = null;
                Bundle args = fragment.getArguments();

                if (args != null) {
                    screenId = args.getString(SideMenuRootActivityManager.this.UI_BUILDER_SCREEN_ID);
                }

                if (screenId != null) {
                    ToolbarManager.getInstance().getPlugin(screenId)
                            .setActionButton(activityWeakReference.get(), fragmentManager, this);
                }
            }

            // Adding the same fragment again leaves the flags alone. Otherwise the old fragment's
            // options menu and visible hint are turned off before the new one's are turned on.
            if (fragment != currentFragment) {
                if (currentFragment != null) {
                    currentFragment.setMenuVisibility(false);
                    currentFragment.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }

                currentFragment = fragment;
            }

        }

        @Override
        public void openMenu() {
            if (drawerLayout != null) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        }

        @Override
        public void closeMenu() {
            if (drawerLayout != null) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        }

        @Override
        public boolean isMenuOpen() {
            return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
        }

        /**
         * A side menu can always be toggled.
         */
        @Override
        public boolean hasToggleableMenu() {
            return true;
        }

        @Override
        public NavigationMenuViewHolder getNavigationMenuViewHolder(NavigationProvider navigationProvider, NavigationMenuItem navigationMenuItem) {
            return navigationListener.getNavigationMenuViewHolder(navigationMenuItem);
        }

        @Override
        public void loadChildNavigationMenuItems(NavigationProvider navigationProvider, NavigationMenuItem navigationMenuItem) {
            // Children are loaded only for this configurator's own SideMenu, and the loader
            // reports back to that SideMenu.
            if (navigationProvider == sideMenu) {
                NavigationMenuItemChildrenLoader childrenLoader = new NavigationMenuItemChildrenLoader(
                        navigationDataLoader, navigationMenuItem, sideMenu);
                childrenLoader.load();
            }

        }

        @Override
        public void onNavigationMenuItemSelected(NavigationProvider navigationProvider, NavigationMenuItem navigationMenuItem) {

            // Recorded before the listener acts, since addFragment reads it to pick the toolbar
            // screen and selectInitialItem reuses it after a reload.
            currentNavigationMenuItem = navigationMenuItem;

            navigationListener.handleNavigationMenuItemSelection(navigationMenuItem);

            closeMenu();
        }

        @Override
        public void onSearchFocus(SideMenu sideMenu) {
            // Search focus is treated as selecting a new item of type SEARCH that is not in the
            // menu list.
            onNavigationMenuItemSelected(this.sideMenu, new NavigationMenuItem(NavigationMenuItem.Type.SEARCH));
        }

        /**
         * Picks the first selection in this order: the previously selected item if it is still in
         * the list, then the item matching the home screen ID for the current connectivity, then
         * the SideMenu's default.
         */
        private void selectInitialItem(Context context){
            if (sideMenu.navigationMenuItems == null){
                return;
            }

            if (currentNavigationMenuItem != null){
                int itemIndex = sideMenu.navigationMenuItems.indexOf(currentNavigationMenuItem);

                if (itemIndex > -1){
                    sideMenu.selectNavigationMenuItemAt(itemIndex);
                    return;
                }
            }

            boolean deviceOnline = APConnectivity.isConnected(context);
            String selectedScreenId;

            if (deviceOnline){
                selectedScreenId = getHomeScreenIdOnline();
            } else {
                selectedScreenId = getHomeOfflineScreenIdOrDefault();
            }

            NavigationMenuItem initialItem = null;

            if (StringUtil.isNotEmpty(selectedScreenId)){
                // There is no break, so if several items share the screen ID the last one is
                // chosen.
                for (NavigationMenuItem navigationMenuItem : sideMenu.navigationMenuItems){
                    // Retrieve item matching screen ID
                    if (selectedScreenId.equals(navigationMenuItem.screenId)){
                        initialItem = navigationMenuItem;
                    }
                }
            }

            if (initialItem != null){
                selectedItemType = initialItem.type;
                sideMenu.selectNavigationMenuItemAt(sideMenu.navigationMenuItems.indexOf(initialItem));
            } else {
                // An empty list leaves selectedItemType unchanged.
                if (sideMenu.navigationMenuItems.size() > 0){
                    selectedItemType = sideMenu.navigationMenuItems.get(0).type;
                }

                sideMenu.selectDefaultNavigationMenuItem();

                // When offline, the home screen ID is known but not in the menu, so the screen is
                // opened by an internal URL scheme instead.
                if (!deviceOnline && StringUtil.isNotEmpty(selectedScreenId)){
                    String urlSchemeContent = buildUrlScheme(selectedScreenId);
                    if (StringUtil.isNotEmpty(urlSchemeContent)){
                        UrlSchemeUtil.handleInternalUrlScheme(context, urlSchemeContent);
                    }
                }
            }
        }

        private String buildUrlScheme(String screenId){
            String URL_SCHEME_PREFIX = "url_scheme_prefix";
            String scheme = AppData.getProperty(URL_SCHEME_PREFIX);
            String query = "screen_id=" + screenId;
            URI actionUri = null;
            try {
                actionUri = new URI(scheme, "present", null, query, null);
                return actionUri.toString();
            } catch (URISyntaxException e) {
                return null;
            }
        }

        private String getHomeScreenIdOnline(){
            // Null when there is no navigation data manager.
            return navigationDataManager == null ? null : navigationDataManager.getHomeScreenId();
        }

        private String getHomeOfflineScreenIdOrDefault(){
            // The offline home screen ID is used when present, otherwise the online home ID, and
            // null when there is no manager.
            return navigationDataManager != null
                    ? navigationDataManager.getHomeOfflineScreenId() != null
                    ? navigationDataManager.getHomeOfflineScreenId()
                    : navigationDataManager.getHomeScreenId()
                    : null;
        }

    }

}
