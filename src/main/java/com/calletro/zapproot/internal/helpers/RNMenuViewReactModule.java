package com.calletro.zapproot.internal.helpers;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * NativeModules.RNMenuView: the React Native side menu reports the item the user picked and asks
 * to be closed; ReactRootActivityManager listens.
 */
public class RNMenuViewReactModule extends ReactContextBaseJavaModule {

    public interface Listener {
        void itemSelected(@NonNull String itemId);

        void closeMenu();
    }

    private volatile Listener listener;

    public RNMenuViewReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNMenuView";
    }

    /** The root manager of the current activity; replaces the previous one. */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** A menu item was picked; an empty id, or no listener yet, is ignored. */
    @ReactMethod
    public void itemSelected(String itemId) {
        Listener current = listener;
        if (current != null && itemId != null && !itemId.isEmpty()) {
            current.itemSelected(itemId);
        }
    }

    @ReactMethod
    public void closeMenu() {
        Listener current = listener;
        if (current != null) {
            current.closeMenu();
        }
    }
}
