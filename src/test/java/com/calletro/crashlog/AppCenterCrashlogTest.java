package com.calletro.crashlog;

import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.calletro.plugin_manager.PluginConfigurationLoading;
import com.calletro.util.ErrorMonitoringUtil;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppCenterCrashlogTest {

    @Test
    public void theConfiguredCrashLogStartsAppCenterWithCrashesWithTheAppsSecret() throws Exception {
        PluginConfigurationLoading.contentApi();
        PluginConfigurationLoading.loadPlugins();
        AppCenter.setLogLevel(Log.VERBOSE);

        // what the application does at its start with the stored plugin configuration
        ErrorMonitoringUtil.initPlugins(RuntimeEnvironment.getApplication());

        // with the app's secret (app_center_secret), App Center is configured and Crashes started
        assertTrue(AppCenter.isConfigured());
        assertTrue(Crashes.isEnabled().get());
    }
}
