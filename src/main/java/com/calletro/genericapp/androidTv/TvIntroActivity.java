package com.calletro.genericapp.androidTv;

import android.content.Intent;

import com.calletro.genericapp.activities.GenericIntroActivity;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.genericapp.zapp_root.RootManager;
import com.calletro.zapproot.RootActivityManager;

import java.util.List;

/**
 * The TV launcher (LEANBACK_LAUNCHER): the generic intro's loading sequence, after which the
 * screens go to TvScreensManager (which GenericApplication starts on a TV instead of
 * ScreensManager) and the TV main screen opens.
 */
public class TvIntroActivity extends GenericIntroActivity {

    @Override
    protected void initZappScreens(List<ZappScreen> zappScreens) {
        TvScreensManager.getInstance().initScreens(zappScreens);
    }

    @Override
    protected void launchMainActivity() {
        overridePendingTransition(0, 0);
        RootActivityManager rootActivityManager = RootManager.getInstance().rootActivityManager();
        if (rootActivityManager != null) {
            rootActivityManager.resetNavigationDataState();
        }
        startActivity(new Intent(this, TvMainActivity.class));
        // Back from the main screen leaves the app instead of returning here.
        finish();
    }
}
