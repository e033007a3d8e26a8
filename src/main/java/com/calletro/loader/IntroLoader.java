package com.calletro.loader;

import com.calletro.activities.base.AppIntroActivity;
import com.calletro.loader.json.APAccountLoader;
import com.calletro.model.APAccount;
import com.calletro.model.APModel;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.APAccountLoaderListener;

/**
 * The intro's core data load: the account of the "accountId" property, handled by
 * APAccountLoaderListener (static state reset, keys, deprecation and update dialogs, stored
 * account, subscription check). The activity then hears onCoreDataLoaded, or
 * onApplicationDataLoadFailed with the failure. After cancel() it hears nothing more.
 */
public class IntroLoader {

    private static final String TAG = IntroLoader.class.getSimpleName();

    private final AppIntroActivity activity;
    private IntroAccountListener currentListener;

    public IntroLoader(AppIntroActivity activity) {
        this.activity = activity;
    }

    /**
     * Starts loading the account. Calling it again (e.g. after a permission answer) loads anew.
     */
    public void load() {
        cancel();
        currentListener = new IntroAccountListener();
        String accountId = AppData.getProperty("accountId");
        APLogger.debug(TAG, "loading account " + accountId);
        new APAccountLoader(currentListener, accountId).loadBean();
    }

    /**
     * The request itself runs on; only its result is dropped.
     */
    public void cancel() {
        if (currentListener != null) {
            currentListener.cancelled = true;
        }
    }

    private class IntroAccountListener extends APAccountLoaderListener {

        volatile boolean cancelled;

        IntroAccountListener() {
            super(activity);
        }

        @Override
        public void onTaskStart() {
            if (!cancelled) {
                super.onTaskStart();
            }
        }

        @Override
        public void onTaskComplete(APModel model) {
            if (!cancelled) {
                super.onTaskComplete(model);
            }
        }

        @Override
        public void handleException(Exception e) {
            if (!cancelled) {
                super.handleException(e);
            }
        }

        @Override
        protected void handleApplicationDataLoaded(APAccount account) {
            if (!cancelled) {
                activity.onCoreDataLoaded();
            }
        }

        @Override
        protected void handleApplicationDataLoadFailed(Exception exception) {
            APLogger.error(TAG, "account failed to load", exception);
            if (!cancelled) {
                activity.onApplicationDataLoadFailed(exception);
            }
        }
    }
}
