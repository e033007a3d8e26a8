/*
 * Supplies the bridge modules that ReactNativeBasePlugin adds to each React instance it builds.
 * Every call creates new module objects bound to the given context, and no view managers are
 * supplied.
 */
package com.calletro.reactnative;

import com.calletro.zapproot.internal.helpers.RNMenuViewReactModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's bridge modules, as JS reaches them (NativeModules.X): HookManager, LocalStorage,
 * SessionStorage, ZappLogin, ZappPlayer, ZappPlugin, PushNotifications, and the React menu's
 * RNMenuView.
 */
public class APReactNativeBridgePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Copying into an ArrayList gives a resizable list, which Arrays.asList alone does not.
        return new ArrayList<>(Arrays.<NativeModule>asList(
                new ReactNativeHookScreenBridge(reactContext),
                new ReactNativeLocalStorageBridge(reactContext),
                new ReactNativeSessionStorageBridge(reactContext),
                new ReactNativeLoginBridge(reactContext),
                new ReactNativePlayerBridge(reactContext),
                new ReactNativePluginBridge(reactContext),
                new ReactNativePushBridge(reactContext),
                new RNMenuViewReactModule(reactContext)));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No native UI components; each call returns a new empty list.
        return new ArrayList<>();
    }
}
