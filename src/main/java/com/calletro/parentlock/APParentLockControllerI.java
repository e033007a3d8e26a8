package com.calletro.parentlock;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Guards a screen behind the parent lock.
 */
public interface APParentLockControllerI {

    /**
     * Asks for the parent lock when it is on and not yet passed in this activity. fragment is the
     * guarded screen when it is a fragment (null when the activity itself is guarded).
     */
    void openParentLockIfNeeded(Activity activity, Fragment fragment, String analyticsScreenName);

    /**
     * True when the result belonged to the parent lock and was handled.
     */
    boolean handleActivityResult(Activity activity, int resultCode, Intent data, int requestCode);
}
