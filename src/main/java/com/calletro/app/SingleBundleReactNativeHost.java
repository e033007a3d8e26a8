/*
 * Configures React Native for single-bundle mode. Developer support follows the app's debug mode.
 * The package list is made of plugin-supplied packages followed by the built-in bridge packages.
 * The JavaScript bundle is loaded from a local file path that BundleRepository derives from the
 * versioned bundle URL.
 */
package com.calletro.app;

import android.app.Application;

import com.calletro.plugin_manager.PluginManager;
import com.calletro.reactnative.APReactNativeBridgePackage;
import com.calletro.reactnative.APReactNativeOrientationBridgePackage;
import com.calletro.reactnative.AppDataProviderPackage;
import com.calletro.reactnative.utils.BundleRepository;
import com.calletro.reactnative.utils.ReactNativePackagesUtils;
import com.calletro.util.APDebugUtil;
import com.calletro.util.ui.APUIUtils;
import com.calletro.zapp.model.APAppMetaData;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.util.Arrays;
import java.util.List;

public class SingleBundleReactNativeHost extends ReactNativeHost {

    public static String DATA_SOURCES_PATH = "single_bundle";
    public static String JS_BUNDLE_FILE_NAME = "android.bundle.js";

    public SingleBundleReactNativeHost(Application application) {
        super(application);
    }

    @Override
    public boolean getUseDeveloperSupport() {
        return APDebugUtil.getIsInDebugMode();
    }


    @Override
    protected List<ReactPackage> getPackages() {

        //We will inject a reference of the plugin manager here
        ReactNativePackagesUtils reactNativePackagesUtils = new ReactNativePackagesUtils();
        reactNativePackagesUtils.inject(PluginManager.getInstance());
        // The plugin packages come first and the four built-in packages are appended after them.
        // The returned list must therefore be modifiable, or addAll would throw.
        List<ReactPackage> packageList = reactNativePackagesUtils.getPackagesFromPluginConfiguration();

        packageList.addAll(Arrays.<ReactPackage>asList(
                new MainReactPackage(),
                new AppDataProviderPackage(),
                new APReactNativeBridgePackage(),
                new APReactNativeOrientationBridgePackage()));
        return packageList;
    }

    @Override
    protected String getJSBundleFile() {

        // Builds the remote URL from the "single_bundle" path, the configured bundle version and
        // the bundle file name. Only its mapped local file path is returned, so React Native reads
        // the bundle from local storage and not from the network.
        String jsBundleUrl = APAppMetaData.
                buildUrl(DATA_SOURCES_PATH, APUIUtils.getSingleBundleVersion(), JS_BUNDLE_FILE_NAME);

        BundleRepository bundleRepository = new BundleRepository(getApplication());
        String fileName = bundleRepository.mapToFileName(jsBundleUrl);
        return bundleRepository.mapToLocalFilePath(fileName);
    }

    @Override
    protected String getJSMainModuleName() {
        return "index";
    }

}
