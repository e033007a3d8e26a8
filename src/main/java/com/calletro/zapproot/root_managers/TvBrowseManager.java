/*
 * Builds a leanback browse screen's rows from navigation menu items loaded for a side menu tag.
 * setConfiguration reads the side menu settings from a key-value map. preloadContent then queues
 * loads for the side menu and home collection tags through a NavigationDataLoadingSynchronizer,
 * and its callback stores the loaded items and tells the preload listener. When content is
 * configured, each item becomes one page row in the BrowseFragment's adapter; the root API list
 * replaces the items first when that API is enabled. The item list is also written to and read
 * from a saved-state Bundle so it survives recreation.
 */
package com.calletro.zapproot.root_managers;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRowPresenter;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.zapproot.NavigationDataLoader;
import com.calletro.zapproot.R;
import com.calletro.zapproot.RootActivityManager;
import com.calletro.zapproot.datatype.APHeaderItem;
import com.calletro.zapproot.datatype.APPageRow;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.internal.helpers.NavigationDataLoadingSynchronizer;
import com.calletro.zapproot.internal.navigation.sidemenu.SideMenu;
import com.calletro.zapproot.root_managers.interfaces.TvNavigation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TvBrowseManager extends RootActivityManager implements NavigationDataLoadingSynchronizer.Listener, TvNavigation
{
    /**
     * Created only by setConfiguration and read by preloadContent, so setConfiguration must run
     * first or preloadContent throws a NullPointerException.
     */
    private SideMenuConfiguration      sideMenuConfig;
    /**
     * The items that setupRows turns into rows. They are set by a state restore, by the side menu
     * load result, or by the root API list.
     */
    protected List<NavigationMenuItem> navigationMenuItems;
    /**
     * Rebuilt on each setupRows call and handed to the fragment, so it holds the rows of the last
     * list shown.
     */
    ArrayObjectAdapter        rowsAdapter;
    /**
     * Fallback UI tag used when the configuration gives none.
     */
    private String defaultSideMenuTag = "tv_menu_collection";

    @Override
    public void restoreNavigationDataState(Bundle savedInstanceState)
    {
        // saveState writes the same list under both keys, so the value read last, from the home
        // collection key, holds the same items as the first; a Bundle without the key gives null.
        navigationMenuItems = savedInstanceState.getParcelableArrayList("SIDE_MENU_DATA_TAG");
        navigationMenuItems = savedInstanceState.getParcelableArrayList("HOME_COLLECTION_DATA_TAG");
    }

    @Override
    public void saveState(Bundle savedInstanceState)
    {
        // Copied into an ArrayList because the Bundle method takes that type; navigationMenuItems
        // must be non-null here.
        savedInstanceState.putParcelableArrayList("SIDE_MENU_DATA_TAG", new ArrayList<>(navigationMenuItems));
        savedInstanceState.putParcelableArrayList("HOME_COLLECTION_DATA_TAG", new ArrayList<>(navigationMenuItems));
    }

    @Override
    public void setConfiguration(Map<String, String> keyValues)
    {
        sideMenuConfig = new SideMenuConfiguration();
        sideMenuConfig.sideMenuSettings.uiTag = keyValues.get(ConfigurationKeys.SIDE_MENU_UI_TAG);

        // When StringUtil reports the tag empty, the default is used; for example, a map with no
        // "side-menu-ui-tag" entry gives "tv_menu_collection".
        if (StringUtil.isEmpty(sideMenuConfig.sideMenuSettings.uiTag)) {
            sideMenuConfig.sideMenuSettings.uiTag = defaultSideMenuTag;
        }

        // parseBoolean yields true only for "true" in any letter case; a missing key (null) or
        // "yes" gives false.
        sideMenuConfig.sideMenuSettings.displaySearch = Boolean.parseBoolean(keyValues.get(ConfigurationKeys.SIDE_MENU_DISPLAY_SEARCH));
        sideMenuConfig.sideMenuSettings.showIcons = Boolean.parseBoolean(keyValues.get(ConfigurationKeys.SIDE_MENU_SHOW_ICONS));
        sideMenuConfig.sideMenuSettings.rtl = Boolean.parseBoolean(keyValues.get(ConfigurationKeys.SIDE_MENU_RTL));
    }

    @Override
    public void preloadContent(PreloadListener listener)
    {
        // Kept for the loading callbacks, which report the outcome back through it.
        preloadListener = listener;
        navigationDataLoadingSynchronizer = new NavigationDataLoadingSynchronizer();

        if (sideMenuConfig.sideMenuSettings.uiTag != null) {
            navigationDataLoadingSynchronizer.addRequest(
                    new NavigationDataLoader.ParentRequest(this.sideMenuConfig.sideMenuSettings.uiTag, "SIDE_MENU_DATA_TAG"));
        }

        // The home collection is always requested, using the fixed tag in ConfigurationKeys. It
        // has its own data tag so its result can be told apart from the side menu's.
        navigationDataLoadingSynchronizer.addRequest(
                new NavigationDataLoader.ParentRequest(ConfigurationKeys.HOME_COLLECTION_UI_TAG, "HOME_COLLECTION_DATA_TAG"));

        // This manager is the listener, so onAllNavigationDataLoadingFinished or
        // onNavigationDataLoadingFailure ends the preload.
        navigationDataLoadingSynchronizer.loadAll(navigationDataLoader, this);
    }

    protected void updateNavigationMenuItemsIfRootApiIsEnabled(Activity activity)
    {
        // Only with the root API enabled does the data manager's list replace the preloaded or
        // restored items.
        if (AppData.isUiBuilderRootApiEnabled()) {
            navigationMenuItems = navigationDataManager.getNavigationMenuItemList(activity);
        }
    }

    @Override
    public ContentConfigurator getContentConfigurator(Activity activity, NavigationListener navigationListener)
    {
        return new ContentConfigurator(activity, navigationListener) {
            @Override
            public int getContentViewResourceId()
            {
                return 0;

            }

            @Override
            public void configureContent(Activity activity, boolean appJustReopened, FragmentManager fragmentManager, LayoutInflater inflater, View rooView, NavigationMenuItem.Type firstNavItemType, String firstNavItemScreenId)
            {
                updateNavigationMenuItemsIfRootApiIsEnabled(activity);
                // The BrowseFragment is looked up in content_frame through the activity's platform
                // fragment manager, not the fragmentManager argument, so that frame must hold a
                // BrowseFragment for the cast.
                setupRows((BrowseFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame));
            }

            private void setupRows(BrowseFragment fragment)
            {
                ListRowPresenter listRowPresenter = new ListRowPresenter();
                // A new adapter on each call replaces any earlier rows rather than appending to
                // them.
                rowsAdapter = new ArrayObjectAdapter(listRowPresenter);
                fragment.setAdapter(rowsAdapter);

                // navigationMenuItems must be set by now, by restore, preload or the root API; one
                // page row is added per item, in list order.
                navigationMenuItems.forEach(item -> {

                    APHeaderItem headerItem;
                    // The header depends on list size: with three items, each row gets
                    // APHeaderItem(item); with a single item, that row gets a header made by
                    // createHeaderItem.
                    if (navigationMenuItems.size() > 1){
                        headerItem =
                                new APHeaderItem(item);
                    }else {
                        headerItem = createHeaderItem(item);
                    }
                    APPageRow pageRow = new APPageRow(headerItem,item);
                    rowsAdapter.add(pageRow);
                });

            }

            // Builds a header with an empty name and attaches the item afterwards.
            private APHeaderItem createHeaderItem(NavigationMenuItem item) {
                APHeaderItem nested = new APHeaderItem("");
                nested.setNavigationMenuItem(item);
                return nested;
            }

            // There is no menu to toggle; the menu, back and fragment hooks below do nothing in
            // this manager.
            @Override
            public boolean hasToggleableMenu()
            {
                return false;
            }

            @Override
            public void openMenu()
            {

            }

            @Override
            public void closeMenu()
            {

            }

            @Override
            public void addFragment(Fragment fragment, int containerId, boolean addToBackStack, boolean clearSubStack, NavigationMenuItem.Type itemType)
            {

            }

            @Override
            public void handleToolbarPlacement(Activity activity, String activeMenuItemType)
            {

            }

            @Override
            public boolean isMenuOpen()
            {
                return false;
            }

            @Override
            public void handleBackPress(String firstNavItemScreenId)
            {

            }

            @Override
            public void selectNavigationItem(String menuId)
            {

            }
        };
    }

    @Override
    public void onAllNavigationDataLoadingFinished(ArrayList<NavigationDataLoadingSynchronizer.Result> results)
    {

        // Only the side menu result is stored; results with other data tags leave
        // navigationMenuItems as it was.
        for (NavigationDataLoadingSynchronizer.Result result : results) {
            if (result.dataTag.equals("SIDE_MENU_DATA_TAG")) {
                navigationMenuItems = result.navigationMenuItems;
            }
        }

        // Cleared before notifying, so a later preloadContent starts with a fresh synchronizer.
        navigationDataLoadingSynchronizer = null;
        preloadListener.onPreloadReady();

    }

    @Override
    public void onNavigationDataLoadingFailure(Exception e)
    {
        // On failure the synchronizer is also dropped, and the exception is passed on instead of
        // reporting ready.
        navigationDataLoadingSynchronizer = null;
        preloadListener.handleException(e);
    }

    /**
     * Logs a menu-open event each time the headers transition ends, whether the headers are being
     * shown or hidden.
     */
    public static class BrowseTransitionListener extends BrowseFragment.BrowseTransitionListener {


        @Override
        public void onHeadersTransitionStart(boolean withHeaders) {

        }

        @Override
        public void onHeadersTransitionStop(boolean withHeaders) {
            AnalyticsAgentUtil.logEvent("Menu: Open Menu");
        }
    }


    /**
     * Holds the SideMenu settings that setConfiguration fills.
     */
    private class SideMenuConfiguration
    {
        public SideMenu.Settings sideMenuSettings = new SideMenu.Settings();
    }

    /**
     * Keys read from the configuration map; HOME_COLLECTION_UI_TAG is instead used as the UI tag
     * of the home collection request.
     */
    public interface ConfigurationKeys
    {
        String SIDE_MENU_UI_TAG      = "side-menu-ui-tag";
        String SIDE_MENU_DISPLAY_SEARCH = "display-side-menu-search";
        String SIDE_MENU_SHOW_ICONS  = "side-menu-show_icons";
        String SIDE_MENU_RTL         = "side-menu-rtl";
        String HOME_COLLECTION_UI_TAG = "tv_home_collection";
    }
}
