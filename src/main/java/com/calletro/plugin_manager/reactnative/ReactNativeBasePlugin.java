package com.calletro.plugin_manager.reactnative;

import android.app.Activity;
import android.util.Log;

import com.calletro.plugin_manager.GenericPluginI;
import com.calletro.plugin_manager.Plugin;
import com.calletro.reactnative.APReactNativeBridgePackage;
import com.calletro.reactnative.APReactNativeOrientationBridgePackage;
import com.calletro.reactnative.AppDataProviderPackage;
import com.calletro.reactnative.ReactNativeManager;
import com.calletro.reactnative.utils.BundleRepository;
import com.calletro.reactnative.utils.InitialProperties;
import com.calletro.reactnative.utils.PackagesExtractor;
import com.calletro.util.StringUtil;
import com.calletro.zapp.model.APAppMetaData;
import com.facebook.react.ReactInstanceEventListener;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

/**
 * A React Native plugin (legacy, one bundle per plugin): loads the plugin's bundle into its own
 * React instance and shows a module of it in a React root view.
 */
public abstract class ReactNativeBasePlugin implements GenericPluginI {

    private static final String TAG = ReactNativeBasePlugin.class.getSimpleName();
    /** Folder of the app's named React Native bundles (see getBundleURL). */
    public static final String REACT_NATIVE_PATH = "react_native";
    /** JS main module of a bundle served by the development server. */
    private static final String DEV_MAIN_MODULE = "index";

    /** One React instance per bundle file (or dev server), shared by the views of that bundle. */
    private static final Map<String, ReactInstanceManager> INSTANCE_MANAGERS = new HashMap<>();

    /** Told how loading a React Native view went. */
    public interface ReactViewLoaderListener {
        void onLoadStart();

        void onLoadFinished(ReactNativeViewController reactNativeViewController);

        void onError(Exception e);

        void onLoadCanceled();
    }

    protected Plugin plugin;
    private ReactInstanceManager reactInstanceManager;

    public Plugin getPlugin() {
        return plugin;
    }

    public void setPlugin(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void setPluginModel(Plugin plugin) {
        setPlugin(plugin);
    }

    /**
     * The URL of a named bundle of the app, e.g. "epg" gives
     * .../react_native/epg.android.bundle.js; a full URL is kept as it is.
     */
    public static String getBundleURL(String bundleName) {
        if (StringUtil.isEmpty(bundleName)) {
            return null;
        }
        if (bundleName.startsWith("http://") || bundleName.startsWith("https://")) {
            return bundleName;
        }
        String fileName = bundleName.endsWith(".js") ? bundleName : bundleName + ".android.bundle.js";
        return APAppMetaData.buildUrl(REACT_NATIVE_PATH, fileName);
    }

    /**
     * Loads the bundle (downloaded once into the app's files, or from the development server when
     * the props ask for the local bundle) and starts the module in a new root view; the listener
     * gets onLoadStart, then onLoadFinished with the view, or onError.
     */
    public void loadReactNativeView(final ReactNativePluginProps props) {
        final ReactViewLoaderListener listener = props.getListener();
        if (listener != null) {
            listener.onLoadStart();
        }
        final Activity activity = props.getActivity();
        if (activity == null || StringUtil.isEmpty(props.getModuleName())) {
            fail(listener, new IllegalArgumentException("a React Native view needs an activity and a module name"));
            return;
        }
        if (props.shouldLoadLocalBundle()) {
            showView(props, null);
            return;
        }
        if (StringUtil.isEmpty(props.getBundleURL())) {
            fail(listener, new IllegalArgumentException("no bundle URL for " + props.getModuleName()));
            return;
        }
        new BundleRepository(activity).getExistingReactNativeBundlePathAsync(props.getBundleURL(),
                path -> {
                    showView(props, path);
                    return Unit.INSTANCE;
                },
                e -> {
                    fail(listener, e);
                    return Unit.INSTANCE;
                });
    }

    /** Opens the developer menu of the React instance this plugin last loaded into. */
    public void showDevOptions() {
        if (reactInstanceManager != null) {
            reactInstanceManager.showDevOptionsDialog();
        }
    }

    private void showView(ReactNativePluginProps props, String bundlePath) {
        ReactViewLoaderListener listener = props.getListener();
        Activity activity = props.getActivity();
        if (activity.isFinishing()) {
            if (listener != null) {
                listener.onLoadCanceled();
            }
            return;
        }
        try {
            ReactInstanceManager manager = instanceManagerFor(activity, bundlePath);
            reactInstanceManager = manager;

            ReactInstanceEventListener eventListener = props.getReactInstanceEventListener();
            if (eventListener != null) {
                if (manager.getCurrentReactContext() != null) {
                    eventListener.onReactContextInitialized(manager.getCurrentReactContext());
                } else {
                    manager.addReactInstanceEventListener(new ReactInstanceEventListener() {
                        @Override
                        public void onReactContextInitialized(ReactContext context) {
                            manager.removeReactInstanceEventListener(this);
                            eventListener.onReactContextInitialized(context);
                        }
                    });
                }
            }

            ReactRootView rootView = new ReactRootView(activity);
            rootView.startReactApplication(manager, props.getModuleName(),
                    InitialProperties.getBundle(activity, props.getExtraProps()));
            if (listener != null) {
                listener.onLoadFinished(ReactNativeManager.sharedInstance.createViewController(manager, rootView));
            }
        } catch (RuntimeException | LinkageError e) {
            // e.g. the JS engine's native libraries cannot be loaded on this host
            fail(listener, e instanceof Exception ? (Exception) e : new Exception(e));
        }
    }

    private ReactInstanceManager instanceManagerFor(Activity activity, String bundlePath) {
        String key = bundlePath != null ? bundlePath : DEV_MAIN_MODULE;
        synchronized (INSTANCE_MANAGERS) {
            ReactInstanceManager manager = INSTANCE_MANAGERS.get(key);
            if (manager == null) {
                ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                        .setApplication(activity.getApplication())
                        .setCurrentActivity(activity)
                        .addPackage(new MainReactPackage())
                        .addPackage(new AppDataProviderPackage())
                        .addPackage(new APReactNativeBridgePackage())
                        .addPackage(new APReactNativeOrientationBridgePackage())
                        .setUseDeveloperSupport(bundlePath == null)
                        .setInitialLifecycleState(com.facebook.react.common.LifecycleState.BEFORE_RESUME);
                if (plugin != null) {
                    builder.addPackages(new PackagesExtractor().getReactPackagesForNames(plugin.reactPackages));
                }
                if (bundlePath != null) {
                    builder.setJSBundleFile(bundlePath);
                } else {
                    builder.setJSMainModulePath(DEV_MAIN_MODULE);
                }
                manager = builder.build();
                INSTANCE_MANAGERS.put(key, manager);
            }
            if (activity instanceof DefaultHardwareBackBtnHandler) {
                manager.onHostResume(activity, (DefaultHardwareBackBtnHandler) activity);
            } else {
                manager.onHostResume(activity);
            }
            return manager;
        }
    }

    private static void fail(ReactViewLoaderListener listener, Exception e) {
        Log.e(TAG, "cannot load the React Native view: " + e);
        if (listener != null) {
            listener.onError(e);
        }
    }
}
