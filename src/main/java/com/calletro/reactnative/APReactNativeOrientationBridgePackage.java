/*
 * Registers one native module that lets JavaScript lock, unlock and read the screen orientation of
 * the current activity. The three lock methods share one private helper: it looks up the current
 * activity, rejects with code "5" when there is none, and otherwise posts setRequestedOrientation
 * to the UI thread. getOrientation reads the activity's current configuration, not the orientation
 * that was requested.
 */
package com.calletro.reactnative;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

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
 * Lets JS read and lock the screen orientation: the module OrientationBridge.
 */
public class APReactNativeOrientationBridgePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The singleton list is immutable, so it is copied into an ArrayList to hand back a list
        // that can be changed.
        return new ArrayList<>(Collections.<NativeModule>singletonList(new OrientationBridgeModule(reactContext)));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }

    /**
     * NativeModules.OrientationBridge. Each call acts on the current activity; without one the
     * promise is rejected with code "5".
     */
    public static class OrientationBridgeModule extends ReactContextBaseJavaModule {

        static final String NO_ACTIVITY_CODE = "5";
        static final String NO_ACTIVITY_MESSAGE = "No context";

        public OrientationBridgeModule(ReactApplicationContext reactContext) {
            super(reactContext);
        }

        @Override
        public String getName() {
            return "OrientationBridge";
        }

        @ReactMethod
        public void lockToPortrait(Promise promise) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, promise);
        }

        @ReactMethod
        public void lockToLandscape(Promise promise) {
            // SENSOR_LANDSCAPE lets the sensor pick either landscape direction, so the device can
            // still flip between the two.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, promise);
        }

        @ReactMethod
        public void unlockAllOrientations(Promise promise) {
            // UNSPECIFIED hands the choice back to the system, which removes any earlier portrait
            // or landscape lock.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, promise);
        }

        /** Resolves "portrait" or "landscape". */
        @ReactMethod
        public void getOrientation(Promise promise) {
            Activity activity = getCurrentActivity();
            if (activity == null) {
                promise.reject(NO_ACTIVITY_CODE, NO_ACTIVITY_MESSAGE);
                return;
            }
            int orientation = activity.getResources().getConfiguration().orientation;
            // Any value other than landscape, including undefined, resolves "portrait".
            promise.resolve(orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
        }

        private void setRequestedOrientation(int orientation, Promise promise) {
            Activity activity = getCurrentActivity();
            if (activity == null) {
                promise.reject(NO_ACTIVITY_CODE, NO_ACTIVITY_MESSAGE);
                return;
            }
            // The request is posted to the UI thread rather than made on the bridge thread this
            // method is called on.
            activity.runOnUiThread(() -> activity.setRequestedOrientation(orientation));
            // Resolves right after posting, so the promise settles before the rotation is
            // requested or done.
            promise.resolve(true);
        }
    }
}
