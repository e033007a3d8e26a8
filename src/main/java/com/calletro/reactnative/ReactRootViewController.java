/*
 * Wraps a React root view so a host can show it, open the React developer menu and tear it down.
 * While the controller is alive, each local broadcast with the action "ZPLoginProviderLoggedOut"
 * is forwarded to JavaScript as a device event of the same name. The constructor registers that
 * receiver, and destroyView must be called to unregister it and unmount the React application.
 */
package com.calletro.reactnative;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calletro.plugin_manager.reactnative.ReactNativeViewController;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DeviceEventManagerModule;

class ReactRootViewController implements ReactNativeViewController {
    private final ReactInstanceManager reactInstanceManager;
    private final ReactRootView reactRootView;

    /**
     * Forwards the broadcast's action string as the JS event name, with a null payload.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The React context exists only once the instance manager has loaded its JS bundle;
            // broadcasts that arrive earlier are dropped, not queued.
            if
            (
                reactInstanceManager != null &&
                reactInstanceManager.getCurrentReactContext() != null
            ) {
                reactInstanceManager.getCurrentReactContext().
                        getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                        emit(intent.getAction(), null);
            }
        }
    };
    //endregion

    //region Constructors
    ReactRootViewController(ReactInstanceManager reactInstanceManager, ReactRootView reactRootView) {
        this.reactInstanceManager = reactInstanceManager;
        this.reactRootView = reactRootView;

        // Registration happens at construction, so every controller instance listens until
        // destroyView runs.
        LocalBroadcastManager.getInstance(reactRootView.getContext()).
                registerReceiver(logoutReceiver, new IntentFilter("ZPLoginProviderLoggedOut"));
    }
    //endregion

    //region ReactNativeViewController Impl
    @Override
    public View getView() {
        return reactRootView;
    }

    @Override
    public void destroyView() {
        // Unregisters before unmounting, so no logout event is emitted into an application that is
        // being torn down.
        LocalBroadcastManager.getInstance(reactRootView.getContext()).unregisterReceiver(logoutReceiver);
        reactRootView.unmountReactApplication();
    }

    @Override
    public void showDevOptions() {
        reactInstanceManager.showDevOptionsDialog();
    }
    //endregion
}
