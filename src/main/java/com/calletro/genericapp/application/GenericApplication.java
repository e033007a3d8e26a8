/*
 * Sets up the application at startup: it builds the Dagger component, sets Glide's view tag id,
 * starts the TV or non-TV screen manager, and registers the refresh receiver for login and logout
 * events. Later, handleAccountLoaded decides whether a broadcaster must be picked before loading
 * goes on. Loading continues through an AccountLoadHandledListener, which may be called at once or
 * later from the broadcaster selector's callback, or not at all.
 */
package com.calletro.genericapp.application;

import android.content.Intent;

import com.calletro.app.CustomApplication;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.androidTv.TvScreensManager;
import com.calletro.genericapp.internal.di.components.DaggerGenericApplicationComponent;
import com.calletro.genericapp.internal.di.components.GenericApplicationComponent;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.model.APBroadcaster;
import com.calletro.plugin_manager.broadcastersmanager.BroadcasterSelectedListener;
import com.calletro.plugin_manager.broadcastersmanager.BroadcasterSelectorInterface;
import com.calletro.plugin_manager.broadcastersmanager.BroadcasterSelectorManager;
import com.calletro.receivers.AppRefreshReceiver;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.bumptech.glide.request.target.ViewTarget;

public class GenericApplication extends CustomApplication {
    private static final String TAG = "GenericApplication";

    /**
     * Assigned in onCreate; the getter returns null before that.
     */
    private GenericApplicationComponent genericApplicationComponent;

    /**
     * Static, so it holds for the life of the process; it keeps the first-launch broadcaster
     * picker from being shown more than once per process when a cached broadcaster exists.
     */
    private static boolean didChangeFirstLaunchLanguage;

    @Override
    public void onCreate() {
        super.onCreate();
        initializeInjector();
        initializeScreenManager();
        initAppRefreshReceiver();
    }

    private void initializeInjector() {
        this.genericApplicationComponent = DaggerGenericApplicationComponent.builder()
                .application(this).build();
    }

    public GenericApplicationComponent getGenericApplicationComponent() {
        return genericApplicationComponent;
    }


    private void initializeScreenManager() {
        initGlide();
        initScreenManager();
    }

    private void initGlide() {
        // Glide stores its request on each target view under this resource id, leaving the view's
        // plain setTag value free for other uses.
        ViewTarget.setTagId(R.id.glide_tag);
    }

    private void initScreenManager() {
        // Only one of the two screen managers is initialized, chosen by whether the device is a
        // TV.
        if (OSUtil.isTv()) {
            TvScreensManager.init(this);
        } else {
            ScreensManager.init(this);
        }
    }

    private void initAppRefreshReceiver() {
        AppRefreshReceiver.INSTANCE.init();
        // The first registrations; each refresh callback registers itself again after its event.
        AppRefreshReceiver.INSTANCE.registerToLoginEvent(this);
        AppRefreshReceiver.INSTANCE.registerToLogoutEvent(this);
    }


    /**
     * Three outcomes. With no broadcaster selector, loading proceeds at once. With a cached
     * broadcaster, and the first-launch choice already handled or not due, its id is stored and
     * loading proceeds at once. Otherwise the selector is shown, and the listener runs only if its
     * callback asks to proceed.
     */
    public void handleAccountLoaded(final AccountLoadHandledListener accountLoadHandledListener) {
        BroadcasterSelectorInterface broadcasterSelector = BroadcasterSelectorManager.getInstance().getBroadcasterSelector();

        if (broadcasterSelector == null) {
            proceedWithAppLoading(accountLoadHandledListener);
        } else {
            APBroadcaster currentBroadcaster = broadcasterSelector.getCachedBroadcaster();
            if (currentBroadcaster == null) {
                APLogger.warn(TAG,(getString(R.string.warning_current_local_no_broadcaster_found)));
            }

            // && binds tighter than ||, so this reads "no cached broadcaster, or first launch not
            // yet handled". For example, with a cached broadcaster on first launch, the first call
            // shows the picker and a second call in the same process skips it.
            if (currentBroadcaster == null || isFirstLaunchOfTheApp() && !didChangeFirstLaunchLanguage) {
                // Set before the selection starts, so a later call in the same process with a
                // cached broadcaster takes the else branch.
                didChangeFirstLaunchLanguage = true;
                broadcasterSelector.selectBroadcaster(new BroadcasterSelectedListener() {
                    @Override
                    public void onBroadcasterSelected(APBroadcaster broadcaster, boolean shouldProceed) {
                        // A null choice keeps the previously cached broadcaster and the stored
                        // broadcasterId unchanged.
                        if (broadcaster != null) {
                            broadcasterSelector.setCachedBroadcaster(broadcaster);
                            AppData.setProperty("broadcasterId", broadcaster.getId());
                        }

                        // When shouldProceed is false, the listener is never called from here.
                        if (shouldProceed) {
                            proceedWithAppLoading(accountLoadHandledListener);
                        }
                    }
                });

            } else {
                AppData.setProperty("broadcasterId", currentBroadcaster.getId());
                proceedWithAppLoading(accountLoadHandledListener);
            }
        }
    }

    private void proceedWithAppLoading(AccountLoadHandledListener accountLoadHandledListener) {
        // A null listener is accepted and simply nothing is notified.
        if (accountLoadHandledListener != null) {
            accountLoadHandledListener.proceedAfterAccountLoadHandled();
        }
    }

    public interface AccountLoadHandledListener {
        void proceedAfterAccountLoadHandled();
    }

    /**
     * The cast fails unless the running application is this class or a subclass.
     */
    public static GenericApplication getApplication() {
        return (GenericApplication) CustomApplication.getApplication();
    }

    @Override
    public Intent getRootActivityIntent() {
        return new Intent(getApplicationContext(), GenericMainFragmentActivity.class);
    }
}
