/*
 * Base activity that forwards its pause and resume events to the shared React instance manager,
 * but only in single-bundle React Native mode. The manager reference is read once, when the
 * activity object is built. If it is still null on resume, the activity asks the manager to create
 * React Native and then recreates itself, so the new instance reads the manager again. It also
 * serves as React's back-button fallback and opens the developer menu on the M key in debug mode.
 */
package com.calletro.reactnative.views;

import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.calletro.listeners.results.BooleanListener;
import com.calletro.reactnative.ReactNativeManager;
import com.calletro.util.APDebugUtil;
import com.calletro.util.ui.APUIUtils;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public abstract class ReactAwareActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {
    // region Members
    ReactNativeManager reactNativeManager = ReactNativeManager.sharedInstance;
    /**
     * Captured at construction and never refreshed, which is why onResume recreates the activity
     * instead of reassigning this field.
     */
    ReactInstanceManager reactInstanceManager = reactNativeManager.getReactInstanceManager();
    // endregion

    //region Lifecycle Methods
    @Override
    protected void onPause()
    {
        // Reports the pause to React before the activity's own pause handling runs.
        if (APUIUtils.isSingleBundleReactNative()) {
            if (reactInstanceManager != null)
                reactInstanceManager.onHostPause(this);
        }

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        if (APUIUtils.isSingleBundleReactNative()) {
            // Passing this as the back-button handler lets React hand back presses it does not
            // consume to invokeDefaultOnBackPressed.
            if (reactInstanceManager != null)
                reactInstanceManager.onHostResume(this, this);
            else
                ReactNativeManager.sharedInstance.createReactNative(new BooleanListener()
                {
                    @Override
                    public void onResult(boolean canCallIntoReactNative)
                    {
                        // Recreates whatever the result flag says, so the rebuilt activity picks
                        // up the instance manager created in the meantime.
                        ReactAwareActivity.this.recreate();
                    }
                });
        }

        super.onResume();
    }
    //endregion

    // region DefaultHardwareBackBtnHandler
    @Override
    public void invokeDefaultOnBackPressed()
    {
        // Called by React when JavaScript does not handle the back press, so the normal activity
        // behaviour applies.
        onBackPressed();
    }
    // endregion

    //region Methods
    boolean isInitialized()
    {
        return reactNativeManager.isInitialized();
    }
    //endregion

    //region Overrides
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Every condition must hold; otherwise the key goes to the default handling.
        if (APUIUtils.isSingleBundleReactNative() && APDebugUtil.getIsInDebugMode() && (keyCode == KeyEvent.KEYCODE_M) && reactInstanceManager != null)
        {
            reactInstanceManager.getDevSupportManager().showDevOptionsDialog();

            // Returning true consumes the key so it is not also handled elsewhere.
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }
    //endregion
}
