package com.calletro.reactnative;

import com.calletro.session.SessionStorage;
import com.calletro.util.StringUtil;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Gives JS the app's data: the module AppDataProvider.
 */
public class AppDataProviderPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return new ArrayList<>(Collections.<NativeModule>singletonList(new AppDataProviderModule(reactContext)));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }

    /**
     * NativeModules.AppDataProvider: the app's session data (account, bundle, version, locale,
     * device...) and the text styles of the app's theme, each as JSON text.
     */
    public static class AppDataProviderModule extends ReactContextBaseJavaModule {

        static final String ERROR_CODE = "404";

        public AppDataProviderModule(ReactApplicationContext reactContext) {
            super(reactContext);
        }

        @Override
        public String getName() {
            return "AppDataProvider";
        }

        /**
         * Resolves the session storage of the namespace (the default one when empty) as JSON;
         * rejects a namespace the session does not have.
         */
        @ReactMethod
        public void getAppData(String namespace, Promise promise) {
            String name = StringUtil.isEmpty(namespace) ? SessionStorage.DEFAULT_NAMESPACE : namespace;
            String data = SessionStorage.INSTANCE.getAll(name);
            if (StringUtil.isEmpty(data)) {
                promise.reject(ERROR_CODE, "no app data in " + name);
            } else {
                promise.resolve(data);
            }
        }

        /**
         * Resolves {"textSize", "textColor", "customtypeface"} of the named style as JSON; rejects
         * a style the app does not have.
         */
        @ReactMethod
        public void getStyle(String styleName, Promise promise) {
            String style = StringUtil.isEmpty(styleName) ? "{}" : StyleJsonBuilder.get(getReactApplicationContext(), styleName);
            if ("{}".equals(style)) {
                promise.reject(ERROR_CODE, "no style " + styleName);
            } else {
                promise.resolve(style);
            }
        }
    }
}
