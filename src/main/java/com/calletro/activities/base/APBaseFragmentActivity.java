/*
 * Gives React-aware screens the same lifecycle forwarding to APBaseActivityBehaviour and the same
 * per-activity state as the plain base activity. The difference is in creation. If the
 * application's statics are not ready, it asks ReloadManager to reload and finishes itself.
 * Otherwise it runs the behaviour's create step and then makes sure the players are set up. All
 * later callbacks, the accessors, the lazily built Facebook SDK callback manager and the
 * permission hand-off match the plain base activity.
 */
package com.calletro.activities.base;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.calletro.activities.base.behaviours.APBaseActivityBehaviour;
import com.calletro.activities.base.interfaces.APBaseActivityI;
import com.calletro.app.CustomApplication;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.reactnative.views.ReactAwareActivity;
import com.calletro.storefront.calledviewhandlers.StoreFrontViewHandlerI;
import com.calletro.util.PermissionsUtil;
import com.calletro.util.ReloadManager;
import com.facebook.CallbackManager;

public class APBaseFragmentActivity extends ReactAwareActivity implements APBaseActivityI {

    /**
     * Changes only through setParentLockPassed; its default is false.
     */
    protected boolean mParentLockPassed;
    protected CallbackManager mCallbackManager;
    protected StoreFrontViewHandlerI storeFrontHandler;
    /**
     * Stays null until initInAppEPGRemiderReceiver runs.
     */
    protected BroadcastReceiver EPGReminderReceiver;
    protected boolean isActivityRestored = false;
    protected long backgroundDuration = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass call runs even on the reload path, because Android requires it in
        // onCreate before the activity can finish.
        super.onCreate(savedInstanceState);

        // Statics are not ready: reload the app and close this activity
        if (!CustomApplication.isStaticsReady()) {
            // On this path APBaseActivityBehaviour.onCreate is skipped. Because finish() is called
            // inside onCreate, Android goes on to onDestroy without reaching onStart or onResume,
            // so the other forwarded callbacks don't run for this instance.
            ReloadManager.getInstance().reload(this);
            finish();
        } else {
            APBaseActivityBehaviour.onCreate(this, savedInstanceState);
            // Runs after the behaviour's create step and uses the application context rather than
            // this activity.
            PlayersManager.getInstance().initializePlayersIfNeeded(getApplicationContext());
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        APBaseActivityBehaviour.onStart(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        APBaseActivityBehaviour.onResume(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        APBaseActivityBehaviour.onPause(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        APBaseActivityBehaviour.onSaveInstanceState(this, outState);
    }

    @Override
    public void onStop() {
        super.onStop();

        APBaseActivityBehaviour.onStop(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        APBaseActivityBehaviour.onActivityResult(this, requestCode, resultCode, data);

    }

    @Override
    public boolean isActivityRestored() {
        return isActivityRestored;
    }

    @Override
    public void setIsActivityRestored(boolean value) {
        isActivityRestored = value;
    }

    @Override
    public long getBackgroundDuration() {
        return backgroundDuration;
    }

    @Override
    public void setBackgroundDuration(long value) {
        backgroundDuration = value;
    }

    @Override
    public BroadcastReceiver initInAppEPGRemiderReceiver() {
        // Each call replaces the stored receiver with a new one from the behaviour.
        EPGReminderReceiver = APBaseActivityBehaviour.getInAppEPGReminderReciever(this);
        return EPGReminderReceiver;
    }

    @Override
    public BroadcastReceiver getInAppEPGReceiver() {
        return EPGReminderReceiver;
    }

    @Override
    public CallbackManager getFBCallBackManager() {
        // Built on the first request; later calls return the same instance.
        if (null == mCallbackManager) {
            mCallbackManager = CallbackManager.Factory.create();
        }
        return mCallbackManager;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not forwarded, only the permissions and their results.
        PermissionsUtil.handlePermissionResponse(this, permissions, grantResults);
    }

    @Override
    public void onUpdateStoreFrontViewHandler(StoreFrontViewHandlerI viewHandler) {
        storeFrontHandler = viewHandler;
    }

    @Override
    public void setParentLockPassed(boolean val) {
        mParentLockPassed = val;
    }

    @Override
    public boolean getParentLockPassed() {
        return mParentLockPassed;
    }

}
