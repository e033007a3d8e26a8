package com.calletro.activities.base.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * An app-wide observer of the base activities' lifecycle, set through
 * APDynamicConfiguration.setCustomActivityLifeCycleListener. Each call comes after the activity's
 * own work for that step.
 */
public interface APBaseActivityLifeCycleListenerI {

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onStop(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
