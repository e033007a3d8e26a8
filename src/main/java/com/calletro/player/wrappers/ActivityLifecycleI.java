package com.calletro.player.wrappers;

/**
 * A player part that follows the lifecycle of the activity hosting it; the activity forwards each
 * of its own lifecycle calls.
 */
public interface ActivityLifecycleI {

    void onCreate();

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
