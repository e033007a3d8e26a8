/*
 * Forwards the activity's lifecycle callbacks to APBaseActivityBehaviour, always after the
 * matching superclass call: create, start, resume, pause, save state, stop and activity result. It
 * also holds the per-activity state that the behaviour reads and writes through the
 * APBaseActivityI accessors, such as the restored flag, the background duration, the reminder
 * receiver, the parent lock flag and the store-front view handler. The Facebook SDK callback
 * manager is created on first request, and permission results go to PermissionsUtil.
 */
package com.calletro.activities.base;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.calletro.activities.base.behaviours.APBaseActivityBehaviour;
import com.calletro.activities.base.interfaces.APBaseActivityI;
import com.calletro.storefront.calledviewhandlers.StoreFrontViewHandlerI;
import com.calletro.util.PermissionsUtil;
import com.facebook.CallbackManager;

public class APBaseActivity extends AppCompatActivity implements APBaseActivityI {
    /**
     * Stays null until the first getFBCallBackManager call creates it.
     */
    protected CallbackManager mCallbackManager;
    protected StoreFrontViewHandlerI storeFrontHandler;
    protected boolean mParentLockPassed;
    /**
     * This class never sets it itself; it changes only through setIsActivityRestored.
     */
    protected boolean isActivityRestored = false;
    /**
     * Stays 0 until setBackgroundDuration is called.
     */
    protected long backgroundDuration = 0;
    /**
     * Stays null until initInAppEPGRemiderReceiver runs, so getInAppEPGReceiver can return null
     * before that.
     */
    protected BroadcastReceiver EPGReminderReceiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass runs first, so the behaviour always sees a created activity with the
        // saved state already restored by the framework.
        APBaseActivityBehaviour.onCreate(this, savedInstanceState);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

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
    public BroadcastReceiver getInAppEPGReceiver() {
        return EPGReminderReceiver;
    }

    @Override
    public BroadcastReceiver initInAppEPGRemiderReceiver() {
        // Each call asks the behaviour for a receiver and overwrites the stored one, so
        // getInAppEPGReceiver returns the most recent one.
        EPGReminderReceiver = APBaseActivityBehaviour.getInAppEPGReminderReciever(this);
        return EPGReminderReceiver;
    }

    @Override
    public CallbackManager getFBCallBackManager() {
        // Lazy creation: the first call builds the manager and later calls return that same
        // instance.
        if (null == mCallbackManager) {
            mCallbackManager = CallbackManager.Factory.create();
        }
        return mCallbackManager;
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the permission names and grant results are passed on, so the handling in
        // PermissionsUtil can't depend on the request code.
        PermissionsUtil.handlePermissionResponse(this, permissions, grantResults);
    }
}
