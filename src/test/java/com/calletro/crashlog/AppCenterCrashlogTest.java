package com.calletro.crashlog;

import static org.junit.Assert.assertTrue;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppCenterCrashlogTest {

    @Test
    public void aFirstStartStartsTheConfiguredCrashLogWithAppCenterCrashes() throws Exception {
        try (AppStart start = new AppStart()) {
            // no stored plugin configuration: the intro loads the data set's, with its crash log plugin
            start.runUntil(start.launcherIntent(), GenericMainFragmentActivity.class);

            // with the app's secret (app_center_secret), App Center is configured and Crashes started
            assertTrue(AppCenter.isConfigured());
            assertTrue(Crashes.isEnabled().get());
        }
    }
}
