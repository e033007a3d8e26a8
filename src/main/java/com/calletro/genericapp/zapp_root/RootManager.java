package com.calletro.genericapp.zapp_root;

import com.calletro.plugin_manager.PluginManager;
import com.calletro.reactnative.plugins.APReactNativeAdapter;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.zapproot.RootActivityManager;
import com.calletro.zapproot.root_managers.ReactRootActivityManager;
import com.calletro.zapproot.root_managers.SideMenuRootActivityManager;
import com.calletro.zapproot.root_managers.TvBrowseManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Chooses the root manager of the main screen, once per process: (not on a TV) with the UI-builder
 * root API the plugin named by the menu's navigation type (a React Native plugin gives the React
 * Native menu), otherwise the first root manager in
 * the plugin configuration; otherwise the side menu (on a TV, the TV browse screen). The plugin's
 * configuration becomes the manager's configuration, and the manager gets the app's navigation
 * data loader and manager.
 */
public class RootManager {

    /**
     * The UI tag of the side menu collection when no plugin configures the side menu.
     */
    public static final String DEFAULT_SIDE_MENU_UI_TAG = "side_menu_collection";

    private static RootManager instance;

    private RootActivityManager rootActivityManager;

    private RootManager() {
    }

    public static synchronized RootManager getInstance() {
        if (instance == null) {
            instance = new RootManager();
        }
        return instance;
    }

    public synchronized RootActivityManager rootActivityManager() {
        if (rootActivityManager == null) {
            rootActivityManager = createRootActivityManager();
            rootActivityManager.setNavigationDataLoader(new CalletroNavigationDataLoader());
            rootActivityManager.setNavigationDataManager(ZappNavigationDataManager.getInstance());
        }
        return rootActivityManager;
    }

    private static RootActivityManager createRootActivityManager() {
        PluginManager pluginManager = PluginManager.getInstance();

        // The configured root managers (side menu, tab bars) need the phone's drawer and toolbar,
        // which the TV screens lack: a TV takes the TV browse screen.
        if (AppData.isUiBuilderRootApiEnabled() && !OSUtil.isTv()) {
            String menuPluginId = ZappNavigationDataManager.getInstance().getMenuPluginId();
            PluginManager.InitiatedPlugin menuPlugin = pluginManager.getInitiatedPlugin(menuPluginId);
            if (menuPlugin != null && menuPlugin.instance instanceof APReactNativeAdapter) {
                return new ReactRootActivityManager(menuPlugin);
            }
            RootActivityManager named = configured(menuPlugin);
            if (named != null) {
                return named;
            }
        }

        for (PluginManager.InitiatedPlugin initiatedPlugin : pluginManager.getAllInitiatedPlugins()) {
            RootActivityManager configured = OSUtil.isTv() ? null : configured(initiatedPlugin);
            if (configured != null) {
                return configured;
            }
        }

        Map<String, String> configuration = new HashMap<>();
        RootActivityManager defaultManager;
        if (OSUtil.isTv()) {
            defaultManager = new TvBrowseManager();
        } else {
            configuration.put(SideMenuRootActivityManager.ConfigurationKeys.SIDE_MENU_UI_TAG, DEFAULT_SIDE_MENU_UI_TAG);
            defaultManager = new SideMenuRootActivityManager();
        }
        defaultManager.setConfiguration(configuration);
        return defaultManager;
    }

    private static RootActivityManager configured(PluginManager.InitiatedPlugin initiatedPlugin) {
        if (initiatedPlugin == null || !(initiatedPlugin.instance instanceof RootActivityManager)) {
            return null;
        }
        RootActivityManager manager = (RootActivityManager) initiatedPlugin.instance;
        Map<String, String> configuration = initiatedPlugin.plugin != null ? initiatedPlugin.plugin.configuration : null;
        manager.setConfiguration(configuration != null ? configuration : new HashMap<>());
        return manager;
    }
}
