/*
 * Resolves UI-builder screens to plugin screen implementations and presents them. Lookups go from
 * a screen id to a screen type through the phone or TV screens manager, then to a Plugin from
 * PluginManager, whose class name is either mapped to a React Native screen or instantiated
 * reflectively. processPluginScreen ties these steps together: it builds a fragment from the
 * plugin screen, tags it with the screen id, applies advertising settings and shows it in the
 * current activity or a new one. When the plugin yields no fragment, the plugin presents itself
 * instead. Connectivity decides whether an offline fragment replaces the screen or whether offline
 * handling is paused while the screen is presented.
 */
package com.calletro.genericapp.pluginScreen;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.genericapp.activities.GenericSetFragmentActivity;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.androidTv.TvScreensManager;
import com.calletro.genericapp.androidTv.interfaces.Screen;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.fragments.LegacyReactNativeFragment;
import com.calletro.genericapp.fragments.OfflineFragment;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.loader.image.ImageLoader;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.screen.PluginScreen;
import com.calletro.plugins.advertisement.AdCacheManager;
import com.calletro.plugins.advertisement.CachedContext;
import com.calletro.reactnative.plugins.APReactNativeAdapter;
import com.calletro.util.APConnectivity;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.APUIUtils;
import com.calletro.zapproot.datatype.NavigationMenuItem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginScreenUtil {

    private final static String TAG = PluginScreenUtil.class.getName();

    /**
     * Keys shared with plugin screens for reading and writing screen maps; TITLE is written into
     * the map before a plugin presents itself.
     */
    public static final String DATA_SOURCE = "data_source_model";
    public static final String UIBUILDER_SCREEN_MODEL = "uibuilder_screen_model";
    public static final String GENERAL = "general";
    public static final String TYPE = "type";
    public static final String EXTRA_PROPS = "extraProps";
    public static final String STYLES = "styles";
    public static final String PLUGIN = "plugin";
    public static final String TITLE = "title";
    public static final String IDENTIFIER = "identifier";
    public static final String NAME = "name";

    public static PluginScreen getPluginScreenByScreenId(final String screenId) {
        return getPluginScreenByScreenType(getScreenType(screenId));
    }

    /**
     * Returns null for an empty type or for a type no plugin is registered under.
     */
    public static PluginScreen getPluginScreenByScreenType(final String screenType) {

        if (StringUtil.isNotEmpty(screenType)) {
            Plugin plugin = PluginManager.getInstance().getPlugin(screenType);
            if (plugin != null) {
                return getPluginScreen(plugin.className);
            }
        }

        return null;
    }

    static PluginScreen getPluginScreenByClassName(String className) {
        return getPluginScreen(className);
    }

    /**
     * React Native adapter classes are matched by name and mapped to the single-bundle or legacy
     * screen without reflection. Any other class is created through its no-arg constructor, and
     * any failure there is logged and yields null.
     */
    private static PluginScreen getPluginScreen(String className) {

        if (className.contains(APReactNativeAdapter.class.getName())){
            if (APUIUtils.isSingleBundleReactNative()) {
                return new ReactNativePluginScreen();
            } else {
                return new LegacyReactNativeFragment();
            }
        }

        PluginScreen plugin = null;
        try {
            Class<? extends PluginScreen> aClass = (Class<? extends PluginScreen>) Class.forName(className);
            plugin = aClass.newInstance();
        } catch (Exception e) {
            Log.e(PluginScreenUtil.class.getName(), e.getLocalizedMessage());
        }

        return plugin;
    }


    /**
     * Any failure in the lookup, including an empty id, a non-UI-builder app or an unknown screen,
     * is logged and yields false. The result is true only when the screen's type is registered as
     * a screen plugin.
     */
    public static boolean isPluginScreenTypeById(final String screenId) {
        boolean isPlugin = false;
        try {
            ZappScreen screen =
                    StringUtil.isNotEmpty(screenId) && AppData.isUIBuilder() ?
                            ScreensManager.getInstance().getScreenForID(screenId) :
                            null;

            final Plugin plugin = PluginManager.getInstance().getPlugin(screen.screenType);
            if (plugin != null && plugin.screen) {
                isPlugin = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to determine weather " + screenId + " is a plugin screen: " + e.getLocalizedMessage());
        }

        return isPlugin;
    }

    /**
     * TV counterpart of isPluginScreenTypeById, resolving the id through the TV screens manager
     * instead.
     */
    public static boolean isTVPluginScreenTypeById(final String screenId) {
        boolean isPlugin = false;
        try {
            Screen screen =
                    StringUtil.isNotEmpty(screenId) && AppData.isUIBuilder() ?
                            TvScreensManager.getInstance().getScreenForID(screenId) :
                            null;

            final Plugin plugin = PluginManager.getInstance().getPlugin(screen.getType());
            if (plugin != null && plugin.screen) {
                isPlugin = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to determine weather " + screenId + " is a plugin screen: " + e.getLocalizedMessage());
        }

        return isPlugin;
    }

    /**
     * Null when the app is not UI-builder driven or the id matches no screen; TV devices look in
     * the TV screens manager, other devices in the phone one.
     */
    public static String getScreenType(String screenId) {
        if (!AppData.isUIBuilder()) {
            return null;
        }

        if (OSUtil.isTv()) {
            Screen screen = TvScreensManager.getInstance().getScreenForID(screenId);
            return screen != null ? screen.getType() : null;
        } else {
            ZappScreen screen =
                    AppData.isUIBuilder() ?
                            ScreensManager.getInstance().getScreenForID(screenId) :
                            null;
            return screen != null ? screen.screenType : null;
        }
    }

    /**
     * Returns the id of the first screen whose type matches the plugin chosen for the cell, or
     * null when no screen has that type.
     */
    public static String getScreenIdByType(GenericAppConstants.CellItemType type, ImageLoader.ImageHolder holder) {
        String screenType = PluginScreenUtil.mapCellTypeToScreenType(type, holder);
        ScreensManager screensManager = ScreensManager.getInstance();
        List<ZappScreen> screens = screensManager.getScreenByType(screenType);
        if (screens.size() > 0) {
            return screens.get(0).screenId;
        }

        return null;
    }

    /**
     * A plugin named by the entry's "open_with_plugin_id" extension wins when it is initiated.
     * Otherwise video cells fall back to the player plugin and article cells to the article
     * plugin, and other cell types query with a null plugin type. Returns that plugin's
     * identifier, or null.
     */
    private static String mapCellTypeToScreenType(GenericAppConstants.CellItemType type, ImageLoader.ImageHolder holder) {
        String preferredPlugin;

        Object modelAsObject = holder.getSerializable("model_key");

        if (modelAsObject instanceof APAtomEntry) {
            preferredPlugin = ((APAtomEntry) modelAsObject).getExtension("open_with_plugin_id", String.class);
        } else {
            preferredPlugin = "";
        }

        PluginManager.InitiatedPlugin ip;
        if (StringUtil.isNotEmpty(preferredPlugin)) {
            ip = PluginManager.getInstance().getInitiatedPlugin(preferredPlugin);
        } else {
            ip = null;
        }

        if (ip == null) {
            Plugin.Type pluginType = null;
            if (type == GenericAppConstants.CellItemType.ATOM_VIDEO) {
                pluginType = Plugin.Type.PLAYER;
            }
            if (type == GenericAppConstants.CellItemType.ATOM_ARTICLE) {
                pluginType = Plugin.Type.ARTICLE;
            }
            ip = PluginManager.getInstance().getInitiatedPlugin(pluginType);
        }

        return ip != null ? ip.plugin.identifier : null;

    }


    public static void presentNativeFragment(Context context, Fragment fragment, String title, boolean isPushPresentation, NavigationMenuItem.Type type) {
        presentNativeFragment(context, fragment, title, isPushPresentation, type, null);
    }

    /**
     * Does nothing unless the context is a GenericBaseFragmentActivity. A push opens a new
     * fragment activity carrying the screen id; otherwise the fragment replaces the activity's
     * container content and the title is set.
     */
    public static void presentNativeFragment(Context context, Fragment fragment, String title, boolean isPushPresentation, NavigationMenuItem.Type type, final String screenId) {
        if (context instanceof GenericBaseFragmentActivity) {
            if (isPushPresentation) {
                presentFragmentActivity(context, title, fragment, screenId);
            } else {
                GenericBaseFragmentActivity genericBaseActivity = (GenericBaseFragmentActivity) context;
                genericBaseActivity.getGenericAppFragmentManager().presentFragment(fragment, genericBaseActivity.getFragmentContainerID(), false, type);
                genericBaseActivity.setTitle(title);
            }
        }
    }

    /**
     * The main activity shows the fragment as an external-link item in container 0 and sets the
     * title only for non-push presentation. Set activities just add the fragment and ignore the
     * title, and other contexts do nothing.
     */
    public static void presentRNFragment(Context context, Fragment fragment, String title, boolean isPushPresentation) {
        if (context instanceof GenericMainFragmentActivity) {
            GenericMainFragmentActivity genericMainActivity = (GenericMainFragmentActivity) context;
            genericMainActivity.getGenericAppFragmentManager().presentFragment(fragment, 0, isPushPresentation, NavigationMenuItem.Type.EXTERNAL_LINK);
            if (!isPushPresentation) {
                genericMainActivity.setTitle(title);
            }
        } else if (context instanceof GenericSetFragmentActivity) {
            GenericSetFragmentActivity genericMainActivity = (GenericSetFragmentActivity) context;
            genericMainActivity.addFragment(fragment);
        } else if (context instanceof GenericSetActivity) {
            GenericSetActivity genericMainActivity = (GenericSetActivity) context;
            genericMainActivity.addFragment(fragment);
        }

    }

    public static void presentFragmentActivity(Context context, String title, Fragment fragment) {
        presentFragmentActivity(context, title, fragment, null);
    }

    /**
     * The supplier always hands back this same fragment instance to the launched activity.
     */
    public static void presentFragmentActivity(Context context, String title, Fragment fragment, final String screenId) {
        GenericSetFragmentActivity.launchGenericSetFragmentActivity(
                context,
                title,
                () -> fragment,
                screenId);
    }

    /**
     * A defaultPresentationStyle of -1 defers to the plugin screen's own style, and 0 means push.
     * The plugin and its screen are resolved before anything is shown, and generateFragment
     * decides the path: a fragment is tagged, given ad settings and presented here, while null
     * lets the plugin screen present itself.
     */
    public static void processPluginScreen(Context context, ZappScreen screen, Serializable arg, String title, int defaultPresentationStyle) {
        Plugin plugin = PluginManager.getInstance().getPlugin(screen.screenType);
        PluginScreen pluginScreen = PluginScreenUtil.getPluginScreenByClassName(plugin.className);
        int screenPresentationStyle;
        Fragment fragment;

        fragment = pluginScreen.generateFragment(screen.screenMap, arg);
        screenPresentationStyle = defaultPresentationStyle == -1 ?
                pluginScreen.getPresentationStyle(screen.screenMap) :
                defaultPresentationStyle;

        boolean isPushPresentation = isPushPresentationStyle(screenPresentationStyle);

        if (fragment != null) {

            setScreenIdToFragment(fragment, screen);

            if (fragment instanceof CachedContext) {
                CachedContext cachedContext = (CachedContext) fragment;
                // Ad settings come from the screen's "advertising" map and apply only to fragments
                // that keep a cached ad context.
                Map advertisingMap = (Map) screen.screenMap.get("advertising");
                configureAdvertising(cachedContext, advertisingMap);
            }

            presentAsFragment(context, screen, title, plugin, fragment, isPushPresentation);
        } else {
            present(context, screen, arg, title, pluginScreen, isPushPresentation);
        }
    }

    /**
     * The id is added to existing arguments, or a new bundle is created for it; nothing is set
     * when the screen or its id is missing.
     */
    private static void setScreenIdToFragment(final Fragment fragment, final ZappScreen screen) {
        if (screen != null && !StringUtil.isEmpty(screen.screenId)) {
            if (fragment.getArguments() != null) {
                fragment.getArguments().putString("ui_builder_screen_id", screen.screenId);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("ui_builder_screen_id", screen.screenId);
                fragment.setArguments(bundle);
            }
        }
    }

    private static void present(Context context,
                                ZappScreen screen,
                                Serializable arg,
                                String title,
                                PluginScreen pluginScreen,
                                boolean isPushPresentation) {
        // A screen that does not support offline use is replaced by the offline fragment while
        // there is no connection.
        boolean usingOfflineSupport = !screen.supportsOffline && !APConnectivity.isConnected(context);

        if (usingOfflineSupport) {
            Fragment offlineFragment = new OfflineFragment();
            presentNativeFragment(context, offlineFragment, title, isPushPresentation, null);
        } else {
            HashMap<String, Object> map = screen.screenMap;
            // The title is written into the screen's own map, so it stays on that screen object
            // after this call.
            map.put(TITLE, title);
            pluginScreen.present(context, map, arg, isPushPresentation);
        }
    }

    private static void presentAsFragment(
            Context context,
            ZappScreen screen,
            String title,
            Plugin plugin,
            Fragment fragment,
            boolean isPushPresentation) {
        // For screens that support offline use, offline handling is stopped while the fragment is
        // presented and restarted right after, but only when there is no connection.
        boolean usingOfflineSupport = screen.supportsOffline && !APConnectivity.isConnected(context);

        if (usingOfflineSupport) {
            stopOfflineHandling(context);
        }

        // React Native plugins go through the RN presentation path, which does not carry the
        // screen id; native ones pass it along.
        if (plugin.isRNPlugin) {
            PluginScreenUtil.presentRNFragment(context, fragment, title, isPushPresentation);
        } else {
            presentNativeFragment(context, fragment, title, isPushPresentation, null, screen.screenId);
        }

        if (usingOfflineSupport) {
            startOfflineHandling(context);
        }
    }

    private static void startOfflineHandling(Context context) {
        if (context instanceof GenericBaseFragmentActivity) {
            ((GenericBaseFragmentActivity) context).startOfflineHandling();
        }
    }

    private static void stopOfflineHandling(Context context) {
        if (context instanceof GenericBaseFragmentActivity) {
            ((GenericBaseFragmentActivity) context).stopOfflineHandling();
        }
    }

    private static void configureAdvertising(CachedContext cachedContext, Map advertisingMap) {
        if (advertisingMap != null) {
            String interstitialId = (String)advertisingMap.get("interstitial_ad_unit_id");
            String bannerId = (String)advertisingMap.get("banner_ad_unit_id");
            Boolean showInterstitialOnce = (Boolean)advertisingMap.get("display_interstitial_once");
            // Banner and interstitial ids are each applied only when present and non-empty, with
            // UI-builder priority.
            if (StringUtil.isNotEmpty(bannerId)) {
                AdCacheManager.setBannerId(AdCacheManager.Priority.UIBuilder, cachedContext, bannerId);
            }
            if (StringUtil.isNotEmpty(interstitialId)) {
                // a missing flag counts as false
                AdCacheManager.setInterstitialId(AdCacheManager.Priority.UIBuilder, cachedContext, interstitialId, Boolean.TRUE.equals(showInterstitialOnce));
            }
        }

    }

    /**
     * Style 0 is push presentation; every other value presents in place.
     */
    private static boolean isPushPresentationStyle(int presentationStyle) {
        return presentationStyle == 0;
    }
}
