/*
 * Root activity manager whose navigation menu is a React Native view shown inside a full-screen
 * `PopupWindow`. Its content configurator flattens the menu view holders into a map by item id. On
 * launch it loads the React menu, either from the shared single-bundle instance or by loading a
 * bundle through the plugin adapter. Once a React context exists, it creates an emitter, navigates
 * to the resolved home item and registers a listener for JS selections. Native-to-JS messages
 * travel as device events through `ReactMenuEmitter`, while JS-to-native calls arrive through the
 * `RNMenuViewReactModule` listener. `popupWindow` is held by the outer manager and shared with the
 * configurator, so menu opening, back handling and `isMenuOpen` all depend on it being created.
 */
package com.calletro.zapproot.root_managers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calletro.listeners.results.BooleanListener;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.reactnative.ReactNativeBasePlugin;
import com.calletro.plugin_manager.reactnative.ReactNativePluginProps;
import com.calletro.plugin_manager.reactnative.ReactNativeViewController;
import com.calletro.reactnative.ReactNativeManager;
import com.calletro.reactnative.plugins.APReactNativeAdapter;
import com.calletro.reactnative.presenter.ReactNativeGenericPresenter;
import com.calletro.util.APConnectivity;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.APUIUtils;
import com.calletro.zapproot.R;
import com.calletro.zapproot.RootActivityManager;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;
import com.calletro.zapproot.internal.analytics.AnalyticsReporter;
import com.calletro.zapproot.internal.helpers.BackNavigationHelper;
import com.calletro.zapproot.internal.helpers.RNMenuViewReactModule;
import com.calletro.zapproot.model.NavigationStyle;
import com.calletro.zapproot.toolbar.ToolbarManager;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReactRootActivityManager extends RootActivityManager {
    /**
     * The tag takes the base class's simple name, so log lines from this manager appear under
     * `RootActivityManager`.
     */
    private static final String TAG = RootActivityManager.class.getSimpleName();

    /**
     * The plugin's instance must be an `APReactNativeAdapter`, because `attachReactContent` casts
     * it. Its `plugin` name also serves as the analytics caller tag.
     */
    private final PluginManager.InitiatedPlugin initiatedPlugin;
    /**
     * Stays null until a React view has loaded. While it is null, `openMenu` does nothing and
     * `isMenuOpen` reports false.
     */
    private PopupWindow popupWindow = null;

    public ReactRootActivityManager(PluginManager.InitiatedPlugin initiatedPlugin) {
        super();
        this.initiatedPlugin = initiatedPlugin;
    }

    @Override
    public void preloadContent(@NonNull final RootActivityManager.PreloadListener listener) {
        // There is nothing to preload, so the listener is told straight away, on the caller's
        // thread.
        listener.onPreloadReady();
    }

    @NonNull
    @Override
    public RootActivityManager.ContentConfigurator getContentConfigurator(@NonNull final Activity activity, @NonNull final RootActivityManager.NavigationListener listener) {
        return new ReactContentConfigurator(activity, listener);
    }

    /**
     * Configuration values are ignored by this manager.
     */
    @Override
    public void setConfiguration(Map<String, String> configuration) {
    }

    private class ReactContentConfigurator extends RootActivityManager.ContentConfigurator {
        /**
         * Keyed by menu item id and flattened across nesting levels. JS selections are looked up
         * by id here, and screen-id searches scan its values.
         */
        private Map<String, NavigationMenuViewHolder> menuViewHolders = new HashMap<>();
        private FragmentManager fragmentManager;
        private ReactMenuEmitter reactMenuEmitter;
        /**
         * Set only when `configureContent` runs with `launchActivity` true. Home lookups and the
         * home check on back press compare against it.
         */
        private String homeScreenId;

        public ReactContentConfigurator(Activity activity, NavigationListener navigationListener) {
            super(activity, navigationListener);
        }

        @Override
        public int getContentViewResourceId() {
            return R.layout.react_menu_layout;
        }

        @Override
        public void configureContent(@NonNull final Activity activity, boolean launchActivity, @NonNull final FragmentManager fragmentManager,
                                     @NonNull LayoutInflater layoutInflater, @NonNull View contentView,
                                     NavigationMenuItem.Type contentType, String screenId) {
            this.fragmentManager = fragmentManager;

            // Holders are loaded once per configurator. Later calls reuse the map even if the
            // navigation data has changed.
            if (menuViewHolders.size() == 0) {
                List<NavigationMenuViewHolder> navigationMenuViewHolderList = navigationDataManager.getNavigationMenuViewHolderList(activity);

                addMenuViewHolders(navigationMenuViewHolderList);
            }

            // The React menu is attached only on an activity launch, not on each content change.
            if (launchActivity) {
                homeScreenId = navigationDataManager.getHomeScreenId();
                attachReactContent(activity);
            }

            ToolbarManager toolbarManager = ToolbarManager.getInstance();

            // The toolbar action button is refreshed for the current screen on every configure
            // call, after which the toolbar layout is applied.
            toolbarManager.getPlugin(screenId).setActionButton(activity, fragmentManager, this);
            handleToolbarPlacement(activity, screenId);
        }

        private void addMenuViewHolders(List<NavigationMenuViewHolder> navigationMenuViewHolderList) {
            if (navigationMenuViewHolderList != null) {
                for (NavigationMenuViewHolder navigationMenuViewHolder : navigationMenuViewHolderList) {
                    menuViewHolders.put(navigationMenuViewHolder.navigationMenuItem.id, navigationMenuViewHolder);
                    // Recursion places nested items in the same map as their parents. A parent P
                    // with children C1 and C2 yields the keys P, C1 and C2. When two items share
                    // an id, the later one replaces the earlier.
                    if (navigationMenuViewHolder.nestedNavigationMenuViewHolder.size() > 0) {
                        addMenuViewHolders(navigationMenuViewHolder.nestedNavigationMenuViewHolder);
                    }
                }
            }
        }

        @Override
        public void handleToolbarPlacement(@NonNull Activity activity, String screenId) {
            NavigationStyle.State toolbarState = ToolbarManager.getInstance().getToolbarState(activity, screenId);

            if (NavigationStyle.State.HIDDEN.equals(toolbarState)) {
                ToolbarManager.getInstance().hideToolbar(activity);
            } else {
                ToolbarManager.getInstance().showToolbar(activity);

                View con = null;
                // Falls back to a frame looked up by resource name when the activity has no
                // `content_frame`.
                FrameLayout content = (FrameLayout) activity.findViewById(R.id.content_frame);
                if (content == null) {
                    content = (FrameLayout) activity.findViewById(OSUtil.getResourceId("generic_set_fragment_frame"));
                }

                if (content != null) {
                    con = content;
                }
                if (con != null) {
                    // OVERLAY drops the BELOW rule so the content starts at the top under the
                    // toolbar, and ON_TOP pins it below the toolbar. Any other visible state
                    // leaves the layout params untouched. The cast requires the frame's parent to
                    // be a `RelativeLayout`.
                    if (NavigationStyle.State.OVERLAY.equals(toolbarState)) {
                        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) con.getLayoutParams();
                        contentParams.removeRule(RelativeLayout.BELOW);
                    } else if (NavigationStyle.State.ON_TOP.equals(toolbarState)) {
                        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) con.getLayoutParams();
                        contentParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
                    }
                }
            }
        }

        private void dismissPopup() {
            // dismiss the menu popup if it is showing and release it
            if (popupWindow != null) {

                // The popup is dismissed only if it is showing, but the reference is always
                // cleared, so the menu cannot open until a new popup is built.
                if (isMenuOpen()) {
                    popupWindow.dismiss();
                }

                popupWindow = null;
            }
        }

        private void attachReactContent(Activity activity) {
            // A null instance logs and stops, leaving no React menu and no popup.
            final APReactNativeAdapter reactAdp = (APReactNativeAdapter) initiatedPlugin.instance;

            if (reactAdp == null) {
                Log.e(TAG, "could not find the plugin");
                return;
            }

            reactAdp.setPlugin(initiatedPlugin.plugin);

            if (APUIUtils.isSingleBundleReactNative()) {

                final ReactInstanceManager reactInstanceManager = ReactNativeManager.sharedInstance.getReactInstanceManager();

                // No shared instance exists yet. The old popup is dropped and React Native is
                // created, and then the activity is recreated whatever boolean the callback
                // reports.
                if (reactInstanceManager == null) {
                    dismissPopup();

                    ReactNativeManager.sharedInstance.createReactNative(new BooleanListener() {
                        @Override
                        public void onResult(boolean b) {
                            if (activity != null) {
                                activity.recreate();
                            }
                        }
                    });

                } else {
                    // The presenter's module name is the plugin identifier, and it receives the
                    // same navigation props as the bundle-loading path.
                    ReactNativeGenericPresenter presenter = new ReactNativeGenericPresenter();
                    presenter.setModuleName(reactAdp.getPlugin().identifier);
                    presenter.setExtraProps(buildExtraProps());

                    ReactRootView view = presenter.initReactRootView(activity);

                    ReactContext reactContext = reactInstanceManager.getCurrentReactContext();

                    // The emitter must exist before `navigateTo`, which sends the current entry
                    // through it.
                    reactMenuEmitter = new ReactMenuEmitter(reactContext);

                    NavigationMenuItem navigationMenuItem = getHomeMenuItem();

                    // Returning here also skips listener registration and popup creation, so the
                    // menu stays unopenable.
                    if (navigationMenuItem == null) {
                        Log.e(TAG, "Could not find the home screen on the menu, no action taken.");
                        return;
                    }

                    navigateTo(navigationMenuItem);

                    reactContext.getNativeModule(RNMenuViewReactModule.class).setListener(createMenuListener(activity));

                    // The popup is created last, only after navigation and listener setup have
                    // succeeded.
                    popupWindow = createPopupWindow(activity, view);
                }
            } else {
                // Multi-bundle path. The bundle is loaded with module "RNRoot". Navigation happens
                // once the React context is initialized, and the popup is created only when the
                // view finishes loading.
                reactAdp.loadReactNativeView(new ReactNativePluginProps.ReactNativePluginPropsBuilder(activity)
                        .setBundleURL(reactAdp.getPlugin().reactBundleUrl)
                        .setModuleName("RNRoot")
                        .setReactInstanceEventListener(createReactInstanceListener(activity))
                        .setExtraProps(buildExtraProps())
                        .setListener(createLoaderListener(activity))
                        .build());
            }
        }

        @NonNull
        private ReactInstanceManager.ReactInstanceEventListener createReactInstanceListener(final Activity activity) {
            return new ReactInstanceManager.ReactInstanceEventListener() {
                @Override
                public void onReactContextInitialized(ReactContext context) {
                    // A new emitter is created for each initialized context, before `navigateTo`
                    // needs it.
                    reactMenuEmitter = new ReactMenuEmitter(context);

                    // Unlike the single-bundle path, this path prefers the current item, so a
                    // reloaded context keeps the screen the user was on.
                    NavigationMenuItem navigationMenuItem = resolveMenuItem(activity);

                    if (navigationMenuItem != null) {
                        navigateTo(navigationMenuItem);
                    } else {
                        Log.e(TAG, "Could not find the home screen on the menu, no action taken.");
                    }

                    context.getNativeModule(RNMenuViewReactModule.class).setListener(
                            createMenuListener(activity));
                }
            };
        }

        /**
         * Resolution order is the current item, then the offline home when there is no connection,
         * then the regular home. For example, when offline with no offline home configured, the
         * offline lookup finds nothing and the regular home is used.
         */
        private NavigationMenuItem resolveMenuItem(Context context) {
            NavigationMenuItem navigationMenuItem;

            if (currentNavigationMenuItem != null) {
                navigationMenuItem = currentNavigationMenuItem;
            } else {
                navigationMenuItem = null;

                if (!APConnectivity.isConnected(context)) {
                    navigationMenuItem = getOfflineHomeMenuItem();
                }

                if (navigationMenuItem == null) {
                    navigationMenuItem = getHomeMenuItem();
                }
            }

            return navigationMenuItem;
        }

        @NonNull
        private RNMenuViewReactModule.Listener createMenuListener(final Activity activity) {
            return new RNMenuViewReactModule.Listener() {

                @Override
                public void itemSelected(@NonNull String itemId) {
                    // The id comes from JS. An id missing from the map gives a null holder.
                    NavigationMenuViewHolder navigationMenuViewHolder = menuViewHolders.get(itemId);

                    // Only navigable items navigate and become current. Nested menus and headers
                    // neither navigate nor close the menu. Unsupported items close the menu
                    // without navigating, and so does a null holder.
                    if (isNavigable(navigationMenuViewHolder)) {
                        navigationListener.handleNavigationMenuItemSelection(navigationMenuViewHolder.navigationMenuItem);
                        currentNavigationMenuItem = navigationMenuViewHolder.navigationMenuItem;
                    }

                    if (shouldCloseMenu(navigationMenuViewHolder)) {
                        reactMenuEmitter.sendHideMenu();
                    }

                    // Analytics are reported for every selection, including a null holder.
                    if (initiatedPlugin != null && initiatedPlugin.plugin != null) {
                        final String menuCallerTag = initiatedPlugin.plugin.name;
                        AnalyticsReporter analyticsReporter = new AnalyticsReporter();
                        analyticsReporter.reportMenuItemClicked(menuCallerTag, navigationMenuViewHolder);
                    }
                }

                private boolean shouldCloseMenu(@Nullable NavigationMenuViewHolder navigationMenuViewHolder) {
                    return navigationMenuViewHolder == null
                            || navigationMenuViewHolder.navigationMenuItem == null
                            || (!NavigationMenuItem.Type.NESTED_MENU.equals(navigationMenuViewHolder.navigationMenuItem.type)
                            && !NavigationMenuItem.Type.HEADER.equals(navigationMenuViewHolder.navigationMenuItem.type));
                }

                private boolean isNavigable(@Nullable NavigationMenuViewHolder navigationMenuViewHolder) {
                    return navigationMenuViewHolder != null
                            && navigationMenuViewHolder.navigationMenuItem != null
                            && !NavigationMenuItem.Type.NESTED_MENU.equals(navigationMenuViewHolder.navigationMenuItem.type)
                            && !NavigationMenuItem.Type.HEADER.equals(navigationMenuViewHolder.navigationMenuItem.type)
                            && !NavigationMenuItem.Type.UNSUPPORTED.equals(navigationMenuViewHolder.navigationMenuItem.type);
                }

                @Override
                public void closeMenu() {
                    if (popupWindow != null) {
                        // `PopupWindow` must be touched on the UI thread, so the dismiss requested
                        // by the React module is posted there.
                        activity.runOnUiThread(popupWindow::dismiss);
                    }
                }
            };
        }

        @NonNull
        private String buildExtraProps() {
            String navigationMetaDataJson = navigationDataManager.getMenuNavigationMetaDataJson();

            // The metadata is inserted as raw text, so it must already be valid JSON. An empty
            // value gives {"navigationModel": {}}.
            return String.format("{\"navigationModel\": %s}", StringUtil.isEmpty(navigationMetaDataJson) ? "{}" : navigationMetaDataJson);
        }

        private ReactNativeBasePlugin.ReactViewLoaderListener createLoaderListener(final Activity activity) {
            return new ReactNativeBasePlugin.ReactViewLoaderListener() {
                @Override
                public void onLoadStart() {
                }

                @Override
                public void onLoadFinished(ReactNativeViewController viewController) {
                    // The popup exists only after a successful load. Errors and cancellations
                    // leave it null, which keeps `openMenu` inert.
                    popupWindow = createPopupWindow(activity, viewController.getView());
                }

                @Override
                public void onError(Exception e) {
                }

                @Override
                public void onLoadCanceled() {
                }
            };
        }

        @Override
        public void handleBackPress(@NonNull String screenId) {
            // While the menu is showing, back is handed to JS and the fragment stack is left
            // alone.
            if (isMenuOpen() && reactMenuEmitter != null) {
                reactMenuEmitter.sendHardwareBackPress();
                return;
            }

            handleBackNavigation(screenId);
        }

        private void handleBackNavigation(@NonNull String screenId) {
            // The count is read before a fragment gets the chance to consume the back press.
            int backStackCount = getBackStackCount();

            // A fragment in the container that handles back itself ends the processing here, and
            // the action button is not refreshed.
            if (BackNavigationHelper.handleBackPressedInFragmentIfNeeded(fragmentManager, navigationListener.getFragmentContainerID())) {
                return;
            }

            // Pops one entry when the stack has any. With an empty stack the task-root rules
            // decide.
            if (backStackCount > 0) {
                fragmentManager.popBackStack();
            } else {
                handleTaskRootBack(screenId);
            }

            // Refreshes the action button for the screenId passed in, which is the screen that was
            // showing before the back press.
            ToolbarManager.getInstance().getPlugin(screenId).setActionButton(activityWeakReference.get(), fragmentManager, this);
        }

        /**
         * In a task-root activity, back on home finishes the activity and back on any other screen
         * goes home. In a non-root activity, back simply finishes it.
         */
        private void handleTaskRootBack(@NonNull String screenId) {
            if (isActivityTaskRoot()) {
                handleHomeBack(screenId);

            } else {
                navigationListener.finishActivity();
            }
        }

        private void handleHomeBack(@NonNull String screenId) {
            if (isHomeScreen(screenId)) {
                navigationListener.finishActivity();
            } else {
                goToHome();
            }
        }

        private boolean isHomeScreen(@NonNull String screenId) {
            return TextUtils.equals(homeScreenId, screenId);
        }

        private int getBackStackCount() {
            return fragmentManager.getBackStackEntryCount();
        }

        private boolean isActivityTaskRoot() {
            return activityWeakReference.get() != null && activityWeakReference.get().isTaskRoot();
        }

        private void goToHome() {
            NavigationMenuItem navigationMenuItem = getHomeMenuItem();

            if (navigationMenuItem == null) {
                Log.e(TAG, "Could not find the home screen on the menu, no action taken.");
                return;
            }

            navigateTo(navigationMenuItem);
        }

        /**
         * Requires `reactMenuEmitter` to be set. JS is told the item id so the menu marks the
         * current entry.
         */
        private void navigateTo(NavigationMenuItem navigationMenuItem) {
            navigationListener.handleNavigationMenuItemSelection(navigationMenuItem);

            reactMenuEmitter.sendCurrentEntry(navigationMenuItem.id);
        }

        private NavigationMenuItem getHomeMenuItem() {
            return getNavigationMenuItemByScreenId(homeScreenId);
        }

        private NavigationMenuItem getOfflineHomeMenuItem() {
            String offlineMenuItemId = navigationDataManager.getHomeOfflineScreenId();

            return getNavigationMenuItemByScreenId(offlineMenuItemId);
        }

        @Nullable
        @Override
        public NavigationMenuItem getNavigationMenuItemByScreenId(String offlineMenuItemId) {
            NavigationMenuItem navigationMenuItem = null;

            for (Map.Entry<String, NavigationMenuViewHolder> navigationMenuViewHolderEntry : menuViewHolders.entrySet()) {
                NavigationMenuViewHolder navigationMenuViewHolder = navigationMenuViewHolderEntry.getValue();

                if (navigationMenuViewHolder != null
                        && navigationMenuViewHolder.navigationMenuItem != null
                        && offlineMenuItemId.equals(navigationMenuViewHolder.navigationMenuItem.screenId)) {
                    navigationMenuItem = navigationMenuViewHolder.navigationMenuItem;
                    break;
                }
            }

            return navigationMenuItem;
        }

        @Override
        public void selectNavigationItem(@NonNull String nextScreenId) {
            NavigationMenuItem navigationMenuItem = getNavigationMenuItemByScreenId(nextScreenId);
            if (navigationMenuItem == null) {
                Log.e(TAG, "Could not find the screen on the menu, no action taken.");
                return;
            }
            navigateTo(navigationMenuItem);
        }

        @Override
        public void addFragment(@NonNull Fragment fragment, int containerId, boolean clearBackStack, boolean isPush, NavigationMenuItem.Type contentType) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            String screenId = null;

            // When `clearBackStack` is true, the transaction itself is added to the back stack.
            // Otherwise one existing entry is popped first, so the replacement does not grow the
            // stack.
            if (clearBackStack) {
                transaction.addToBackStack((String) null);
            } else if (getBackStackCount() > 0) {
                fragmentManager.popBackStack();
            }

            // A container id of 0 means the default `content_frame`.
            containerId = containerId == 0 ? R.id.content_frame : containerId;
            transaction.replace(containerId, fragment);

            transaction.commit();

            if (fragment.getArguments() != null) {
                // Without fragment arguments, screenId stays null when the toolbar plugin is
                // requested.
                screenId = fragment.getArguments().getString(UI_BUILDER_SCREEN_ID);
            }

            ToolbarManager.getInstance().getPlugin(screenId).setActionButton(activityWeakReference.get(), fragmentManager, this);
        }

        //we are allowing to open the menu only if the popup will be initialised
        @Override
        public void openMenu() {
            if (popupWindow != null) {
                // Showing is posted to the UI thread and anchored to the root content view at the
                // start edge with no offset. The open event and the analytics report are sent even
                // if the popup was already showing.
                if (!popupWindow.isShowing()) {
                    Activity activity = activityWeakReference.get();

                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                popupWindow.showAtLocation(
                                        (View) activityWeakReference.get().findViewById(android.R.id.content),
                                        Gravity.START, 0, 0);
                            }
                        });
                    }
                }

                if (reactMenuEmitter != null) {
                    reactMenuEmitter.sendOpenMenu();
                }

                if (initiatedPlugin != null && initiatedPlugin.plugin != null) {
                    final String menuCallerTag = initiatedPlugin.plugin.name;
                    AnalyticsReporter analyticsReporter = new AnalyticsReporter();
                    analyticsReporter.reportMenuOpened(menuCallerTag);
                }
            }
        }

        @Override
        public void closeMenu() {
            // This only asks JS to hide the menu. The popup itself is dismissed when JS calls
            // `closeMenu` on the module listener.
            if (reactMenuEmitter != null) {
                reactMenuEmitter.sendHideMenu();
            }
        }

        @Override
        public boolean isMenuOpen() {
            return popupWindow != null ? popupWindow.isShowing() : false;
        }

        @Override
        public boolean hasToggleableMenu() {
            return true;
        }
    }

    /**
     * Wraps a React context and sends named device events to JS. With a null context the events
     * are silently dropped.
     */
    private static class ReactMenuEmitter {

        private ReactContext reactContext;

        public ReactMenuEmitter(ReactContext reactContext) {
            this.reactContext = reactContext;
        }

        public void sendOpenMenu() {
            emitEvent("onOpenMenu");
        }

        public void sendHideMenu() {
            emitEvent("onHideMenu");
        }

        public void sendHardwareBackPress() {
            emitEvent("hardwareBackPress");
        }

        public void sendCurrentEntry(String entryId) {
            // The entry id is the menu item id, the same key JS later sends back in
            // `itemSelected`.
            emitEvent("onSetCurrentEntry", entryId);
        }

        private void  emitEvent(@NonNull final String eventName) {
            emitEvent(eventName, null);
        }

        private void emitEvent(@NonNull final String eventName, final Object params) {
            if (reactContext != null) {
                DeviceEventManagerModule.RCTDeviceEventEmitter jsModule = reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
                jsModule.emit(eventName, params);
            }
        }

    }

    /**
     * Wraps the React view in a transparent, unpadded frame that fills the popup. The window is
     * sized MATCH_PARENT on both axes and given a transparent background drawable.
     */
    private PopupWindow createPopupWindow(Context context, View view) {
        FrameLayout frame = new FrameLayout(context);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        frame.setLayoutParams(layoutParams);
        frame.setPadding(0, 0, 0, 0);
        frame.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout.LayoutParams params = new
                RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        frame.addView(view, params);

        PopupWindow window = new PopupWindow(frame,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
        window.setBackgroundDrawable(drawable);

        return window;
    }

}
