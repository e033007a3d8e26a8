package com.calletro.activities.base.behaviours;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calletro.activities.base.interfaces.APBaseActivityI;
import com.calletro.activities.base.interfaces.APBaseActivityLifeCycleListenerI;
import com.calletro.app.APDynamicConfiguration;
import com.calletro.util.epg.ProgramReminderHandlerI;

/**
 * The lifecycle work shared by APBaseActivity and APBaseFragmentActivity: restored flag, time spent
 * in the background, the in-app EPG reminder receiver (registered while resumed), Facebook
 * results, and the app-wide lifecycle listener of APDynamicConfiguration.
 */
public final class APBaseActivityBehaviour {

    /**
     * Elapsed-realtime of the last stop that left no base activity started; 0 while none has stopped.
     */
    private static long lastStopTime = 0;

    /**
     * Number of base activities currently between onStart and onStop.
     */
    private static int startedCount = 0;

    private APBaseActivityBehaviour() {
    }

    public static <T extends Activity & APBaseActivityI> void onCreate(T activity, Bundle savedInstanceState) {
        activity.setIsActivityRestored(savedInstanceState != null);
        APBaseActivityLifeCycleListenerI listener = APDynamicConfiguration.getCustomActivityLifeCycleListener();
        if (listener != null) {
            listener.onCreate(activity, savedInstanceState);
        }
    }

    public static <T extends Activity & APBaseActivityI> void onStart(T activity) {
        startedCount++;
        APBaseActivityLifeCycleListenerI listener = APDynamicConfiguration.getCustomActivityLifeCycleListener();
        if (listener != null) {
            listener.onStart(activity);
        }
    }

    /**
     * Sets the time since the last stop (0 when nothing stopped before) and starts listening for
     * program reminders.
     */
    public static <T extends Activity & APBaseActivityI> void onResume(T activity) {
        activity.setBackgroundDuration(lastStopTime > 0 ? SystemClock.elapsedRealtime() - lastStopTime : 0);
        lastStopTime = 0;

        BroadcastReceiver receiver = activity.initInAppEPGRemiderReceiver();
        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(receiver, new IntentFilter(ProgramReminderHandlerI.ACTION_PROGRAM_REMINDER));

        APBaseActivityLifeCycleListenerI listener = APDynamicConfiguration.getCustomActivityLifeCycleListener();
        if (listener != null) {
            listener.onResume(activity);
        }
    }

    public static <T extends Activity & APBaseActivityI> void onPause(T activity) {
        BroadcastReceiver receiver = activity.getInAppEPGReceiver();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        }
        APBaseActivityLifeCycleListenerI listener = APDynamicConfiguration.getCustomActivityLifeCycleListener();
        if (listener != null) {
            listener.onPause(activity);
        }
    }

    public static <T extends Activity & APBaseActivityI> void onSaveInstanceState(T activity, Bundle outState) {
        APBaseActivityLifeCycleListenerI listener = APDynamicConfiguration.getCustomActivityLifeCycleListener();
        if (listener != null) {
            listener.onSaveInstanceState(activity, outState);
        }
    }

    public static <T extends Activity & APBaseActivityI> void onStop(T activity) {
        if (--startedCount == 0) {
            lastStopTime = SystemClock.elapsedRealtime();
        }
        APBaseActivityLifeCycleListenerI listener = APDynamicConfiguration.getCustomActivityLifeCycleListener();
        if (listener != null) {
            listener.onStop(activity);
        }
    }

    /**
     * Facebook dialogs get their results through the activity's CallbackManager.
     */
    public static <T extends Activity & APBaseActivityI> void onActivityResult(T activity, int requestCode, int resultCode, Intent data) {
        activity.getFBCallBackManager().onActivityResult(requestCode, resultCode, data);
        APBaseActivityLifeCycleListenerI listener = APDynamicConfiguration.getCustomActivityLifeCycleListener();
        if (listener != null) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * A receiver that hands each reminder to the configured reminder handler, in this activity.
     */
    public static <T extends Activity & APBaseActivityI> BroadcastReceiver getInAppEPGReminderReciever(final T activity) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ProgramReminderHandlerI handler = APDynamicConfiguration.getProgramRemainderHandler();
                if (handler != null) {
                    handler.handleReminder(activity, intent, APDynamicConfiguration.getProgramReminderDialogConfiguration());
                }
            }
        };
    }
}
