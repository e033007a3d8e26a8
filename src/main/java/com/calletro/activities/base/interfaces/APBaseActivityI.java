package com.calletro.activities.base.interfaces;

import android.content.BroadcastReceiver;

/**
 * The state that APBaseActivityBehaviour keeps on an activity: whether it was restored, how long
 * the app was in the background before this resume, and the in-app EPG reminder receiver.
 */
public interface APBaseActivityI extends APBaseActivityFacebookI, APBaseActivityStoreFrontI {

    boolean isActivityRestored();

    void setIsActivityRestored(boolean value);

    long getBackgroundDuration();

    void setBackgroundDuration(long value);

    /**
     * Null until initInAppEPGRemiderReceiver has run.
     */
    BroadcastReceiver getInAppEPGReceiver();

    /**
     * Creates the receiver, keeps it and returns it.
     */
    BroadcastReceiver initInAppEPGRemiderReceiver();
}
