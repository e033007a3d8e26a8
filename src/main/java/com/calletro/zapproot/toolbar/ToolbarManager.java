/*
 * Singleton that chooses the toolbar plugin and the toolbar data for each screen. With the
 * UI-builder root API, both are looked up per screen through a NavigationDataManager, which must
 * be set beforehand. In legacy mode, preloadLegacyData builds the data once from the loader's
 * items, and that data is then returned for every screen. getPlugin tries the screen's named
 * plugin, then any initiated toolbar plugin, then a CalletroToolbar created on first need. The
 * show and hide helpers switch both the toolbar view and the support action bar.
 */
package com.calletro.zapproot.toolbar;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.calletro.applicastertoolbar.CalletroToolbar;
import com.calletro.listeners.results.SuccessListener;
import com.calletro.loader.image.ImageLoader;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.util.AppData;
import com.calletro.zapproot.NavigationDataLoader;
import com.calletro.zapproot.NavigationDataManager;
import com.calletro.zapproot.R;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;
import com.calletro.zapproot.model.NavigationAssets;
import com.calletro.zapproot.model.NavigationStyle;
import com.calletro.zapproot.model.ToolbarNavigationMetaData;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives each screen its toolbar plugin and toolbar data. With the UI-builder root API, both come
 * from the screen's nav bar navigation (its navigation type names the plugin). Otherwise
 * ("legacy") the data is preloaded once: a plain title bar whose icons are the items of the top
 * bar collection (UI tag from the property "top_bar_ui_tag", default "top_bar_collection").
 */
public class ToolbarManager {

    public static final String LEGACY_TOP_BAR_UI_TAG_PROPERTY = "top_bar_ui_tag";
    public static final String DEFAULT_LEGACY_TOP_BAR_UI_TAG = "top_bar_collection";

    /**
     * Created lazily in getInstance, under the class lock.
     */
    private static ToolbarManager instance;

    private NavigationDataManager navigationDataManager;
    /**
     * Written on the main thread once preloading succeeds; until then, legacy lookups return null.
     */
    private ToolbarNavigationMetaData legacyMetaData;
    private ToolbarPlugin defaultPlugin;

    private ToolbarManager() {
    }

    public static synchronized ToolbarManager getInstance() {
        if (instance == null) {
            instance = new ToolbarManager();
        }
        return instance;
    }

    public void setNavigationDataManager(NavigationDataManager navigationDataManager) {
        this.navigationDataManager = navigationDataManager;
    }

    public boolean isLegacy() {
        // Read from AppData on every call rather than cached.
        return !AppData.isUiBuilderRootApiEnabled();
    }

    /**
     * Loads the legacy toolbar data through the loader; the listener hears on the main thread.
     */
    public void preloadLegacyData(Activity activity, NavigationDataLoader loader, final SuccessListener listener) {
        String uiTag = AppData.getProperty(LEGACY_TOP_BAR_UI_TAG_PROPERTY, DEFAULT_LEGACY_TOP_BAR_UI_TAG);
        // Loader callbacks may arrive on any thread, so both outcomes are posted here;
        // legacyMetaData is written and the listener runs on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        loader.loadNavigationMenuItems(new NavigationDataLoader.ParentRequest(uiTag, "TOP_BAR_DATA_TAG"),
                new NavigationDataLoader.Listener() {
                    @Override
                    public void onNavigationMenuItemsLoaded(List<NavigationMenuItem> navigationMenuItems) {
                        mainHandler.post(() -> {
                            // Replaces any earlier legacy data, so a second preload overwrites the
                            // first.
                            legacyMetaData = createLegacyMetaData(navigationMenuItems);
                            listener.onSuccess();
                        });
                    }

                    @Override
                    public void onNavigationMenuItemsLoadingFailed(Exception exception) {
                        mainHandler.post(() -> listener.onError(exception));
                    }
                });
    }

    private static ToolbarNavigationMetaData createLegacyMetaData(List<NavigationMenuItem> items) {
        // Legacy bars are left-aligned and keep the other style defaults, ON_TOP and TITLE, with
        // empty assets and no home screen id.
        NavigationStyle style = new NavigationStyle();
        style.style = NavigationStyle.Style.LEFT;
        List<NavigationMenuViewHolder> holders = new ArrayList<>();
        if (items != null) {
            for (NavigationMenuItem item : items) {
                NavigationMenuViewHolder holder = new NavigationMenuViewHolder();
                holder.navigationMenuItem = item;
                // The same icon URL serves as both the normal and the pressed image.
                holder.defaultImageHolder = new ImageLoader.ImageHolder(item.iconUrl);
                holder.pressedImageHolder = new ImageLoader.ImageHolder(item.iconUrl);
                holders.add(holder);
            }
        }
        return new ToolbarNavigationMetaData(style, NavigationAssets.EMPTY_NAVIGATION_ASSETS, null, holders);
    }

    /**
     * The toolbar data of the screen (null for the main screen means the home screen), or null.
     */
    public ToolbarNavigationMetaData getToolbarNavigationMetaData(Activity activity, String screenId) {
        // The legacy data is shared by every screen; activity and screenId are not used on this
        // path.
        if (isLegacy()) {
            return legacyMetaData;
        }
        // Returns null when no NavigationDataManager has been set.
        return navigationDataManager != null ? navigationDataManager.getToolbarNavigationMetaData(activity, screenId) : null;
    }

    /**
     * Never null: the plugin named by the screen's nav bar, else the first toolbar plugin of the
     * plugin configuration, else a CalletroToolbar kept here.
     */
    public synchronized ToolbarPlugin getPlugin(String screenId) {
        PluginManager pluginManager = PluginManager.getInstance();
        // The named plugin is only looked for in UI-builder mode; legacy always goes to the scan
        // below.
        if (!isLegacy() && navigationDataManager != null) {
            ToolbarPlugin named = toolbarPlugin(pluginManager.getInitiatedPlugin(navigationDataManager.getNavBarPluginId(screenId)));
            if (named != null) {
                return named;
            }
        }
        // Takes the first initiated plugin that is a ToolbarPlugin, in the order
        // getAllInitiatedPlugins returns them.
        for (PluginManager.InitiatedPlugin initiatedPlugin : pluginManager.getAllInitiatedPlugins()) {
            ToolbarPlugin plugin = toolbarPlugin(initiatedPlugin);
            if (plugin != null) {
                return plugin;
            }
        }
        // Created once and reused; because the method is synchronized on the singleton, concurrent
        // calls cannot create two instances.
        if (defaultPlugin == null) {
            defaultPlugin = new CalletroToolbar();
        }
        return defaultPlugin;
    }

    private static ToolbarPlugin toolbarPlugin(PluginManager.InitiatedPlugin initiatedPlugin) {
        // The instanceof test rejects both null instances and plugins of other kinds. The plugin
        // model is set again on every lookup before the plugin is returned.
        if (initiatedPlugin != null && initiatedPlugin.instance instanceof ToolbarPlugin) {
            ToolbarPlugin plugin = (ToolbarPlugin) initiatedPlugin.instance;
            plugin.setPluginModel(initiatedPlugin.plugin);
            return plugin;
        }
        return null;
    }

    public NavigationStyle.State getToolbarState(Activity activity, String screenId) {
        // The plugin derives the state from the screen's data, which may be null.
        return getPlugin(screenId).getToolbarState(getToolbarNavigationMetaData(activity, screenId));
    }

    public void hideToolbar(Activity activity) {
        setToolbarVisible(activity, false);
    }

    public void showToolbar(Activity activity) {
        setToolbarVisible(activity, true);
    }

    private static void setToolbarVisible(Activity activity, boolean visible) {
        if (activity == null) {
            return;
        }
        // Both the layout's toolbar view and the support action bar are switched, since either may
        // be present; whichever is missing is skipped.
        View toolbar = activity.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                if (visible) {
                    actionBar.show();
                } else {
                    actionBar.hide();
                }
            }
        }
    }
}
