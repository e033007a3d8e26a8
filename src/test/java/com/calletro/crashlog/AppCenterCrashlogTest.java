package com.calletro.crashlog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.calletro.plugin_manager.PluginConfigurationLoading;
import com.calletro.util.ErrorMonitoringUtil;
import com.microsoft.appcenter.AppCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppCenterCrashlogTest {

    @Test
    public void theConfiguredCrashLogIsActivatedWithTheAppsAppCenterSecret() throws Exception {
        PluginConfigurationLoading.contentApi();
        PluginConfigurationLoading.loadPlugins();
        AppCenter.setLogLevel(Log.VERBOSE);

        // what the application does at its start with the stored plugin configuration
        ErrorMonitoringUtil.initPlugins(RuntimeEnvironment.getApplication());

        // the app's secret (app_center_secret) is empty: App Center is asked to start and refuses
        assertTrue(ShadowLog.getLogsForTag("AppCenter").stream()
                .anyMatch(log -> log.msg.contains("appSecret may not be null or empty")));
        assertFalse(AppCenter.isConfigured());
    }
}
