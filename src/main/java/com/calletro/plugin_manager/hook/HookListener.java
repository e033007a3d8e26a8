package com.calletro.plugin_manager.hook;

/**
 * Told when a hook plugin has finished its start-up or application-ready work.
 */
public interface HookListener {

    void onHookFinished();
}
