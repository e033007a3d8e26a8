package com.calletro.plugin_manager.broadcastersmanager;

import com.calletro.model.APBroadcaster;

/**
 * Told which broadcaster the user picked.
 */
public interface BroadcasterSelectedListener {

    /**
     * @param broadcaster    the picked broadcaster, or null when none was picked
     * @param shouldProceed  true when the app may go on loading now
     */
    void onBroadcasterSelected(APBroadcaster broadcaster, boolean shouldProceed);
}
