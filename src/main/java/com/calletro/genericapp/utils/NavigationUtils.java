package com.calletro.genericapp.utils;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.calletro.genericapp.activities.GenericSetFragmentActivity;
import com.calletro.genericapp.activities.LiveDrawerActivity;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.fragments.GenericSettingsPreferenceFragment;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.zapproot.RootActivityManager;
import com.calletro.zapproot.datatype.NavigationMenuItem;

/**
 * Where opened content goes, and the screen names under which generic screens find their
 * component layout (see GenericFragmentUtil.loadCompositeMetaData).
 */
public class NavigationUtils {

    private static final String TAG = NavigationUtils.class.getSimpleName();

    public static final String ITEM_LIST_JSON_KEY_NAME = "item_list";
    public static final String SUBCATEGORY_JSON_KEY_NAME = "subcategory";
    public static final String TLC_JSON_KEY_NAME = "tlc";
    public static final String ATOM_FEED_JSON_KEY_NAME = "atom_feed";

    /**
     * True when the app's navigation (UI-builder root API) hosts opened content as a fragment in
     * its own container instead of a new screen.
     */
    public static boolean shouldOpenContentInInnerFragment() {
        return AppData.isUiBuilderRootApiEnabled();
    }

    /**
     * A collection source given only by its ui tag takes its id from the app property of that
     * name, as GenericFragmentUtil does for generic screens.
     */
    public static void setIdIfCollectionExist(GenericFragmentUtil.DataSourceHolder holder) {
        if (holder != null && holder.sourceType == ComponentMetaData.DataSourceType.COLLECTION
                && StringUtil.isEmpty(holder.id) && StringUtil.isNotEmpty(holder.uiTag)) {
            String collectionId = AppData.getProperty(holder.uiTag);
            if (StringUtil.isNotEmpty(collectionId)) {
                holder.id = collectionId;
            }
        }
    }

    /**
     * Opens a navigation item as if it was picked from the menu: the host activity (a
     * RootActivityManager.NavigationListener) presents it.
     */
    public static void handleNavigationClick(Context context, NavigationMenuItem navigationMenuItem) {
        if (context instanceof RootActivityManager.NavigationListener && navigationMenuItem != null) {
            ((RootActivityManager.NavigationListener) context).handleNavigationMenuItemSelection(navigationMenuItem);
        } else {
            APLogger.error(TAG, "Navigation item can not be opened from " + context);
        }
    }

    /**
     * Opens the settings screen in a screen of its own with this title.
     */
    public static void handleSettingsScreenAsActivity(Context context, String title) {
        GenericSetFragmentActivity.SerializableGenerator<Fragment> settings = GenericSettingsPreferenceFragment::new;
        GenericSetFragmentActivity.launchGenericSetFragmentActivity(context, title, settings);
    }

    /**
     * Opens the live drawer (now and next on the app's channels); the "next" section starts open
     * when autoDisplayFuturePrograms is true.
     */
    public static void handleLiveDrawerPresentation(Context context, boolean autoDisplayFuturePrograms) {
        LiveDrawerActivity.launchLiveDrawerActivity(context, autoDisplayFuturePrograms);
    }
}
