/*
 * Runs the React Native screen flow with the single_bundle_version property set, which selects
 * single-bundle mode. The test launches the main activity and presents the ui_guide screen through
 * the internal URL scheme. It then waits for a React root view that has an instance manager. That
 * root must use the shared manager's instance manager and the "rn_epg" module. The screen's data
 * sits under extraProps in the props. The Config swaps the native loader, bridge, map, array and
 * instance manager classes for the JvmReactNative shadows.
 */
package com.calletro.genericapp.components.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.reactnative.JvmReactNative;
import com.calletro.reactnative.ReactNativeManager;
import com.calletro.util.AppData;
import com.calletro.util.UrlSchemeUtil;
import com.facebook.react.ReactRootView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * In single-bundle mode a screen picker's tab whose screen is a React Native plugin screen starts
 * the plugin's module on the shared instance, with the screen's props and the tab's entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JvmReactNative.ShadowSoLoader.class, JvmReactNative.ShadowReactBridge.class,
        JvmReactNative.ShadowWritableNativeMap.class, JvmReactNative.ShadowWritableNativeArray.class,
        JvmReactNative.ShadowReactInstanceManager.class})
public class RNPluginScreenFragmentSingleBundleTest {
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
        // The property is set before the main activity starts, so it is already in place when the
        // tab's screen is built.
        AppData.setProperty("single_bundle_version", "2.1");
    }

    @After
    public void tearDown() {
        // Setting the property back to null leaves other tests in the legacy mode.
        AppData.setProperty("single_bundle_version", null);
        start.close();
    }

    @Test
    public void aTabOfAReactNativeScreenShowsThePluginsRootWithTheScreensPropsAndTheTabsEntry() throws Exception {
        Activity main = start.runUntil(start.launcherIntent(), GenericMainFragmentActivity.class);
        UrlSchemeUtil.handleInternalUrlScheme(main, "calletro://present?screen_id=ui_guide");
        // The root view is added before its instance manager is set, so the wait is on a non-null
        // manager and not just on the view.
        ReactRootView root = JvmReactNative.awaitRootView(main, view -> view.getReactInstanceManager() != null);
        assertSame(ReactNativeManager.sharedInstance.getReactInstanceManager(), root.getReactInstanceManager());
        assertEquals("rn_epg", root.getJSModuleName());
        Bundle props = root.getAppProperties();
        // In this mode the plugin's name is a top-level prop, and the screen's own values sit one
        // level down in extraProps.
        assertEquals("EPG", props.getString("plugin"));
        Bundle extra = props.getBundle("extraProps");
        assertEquals("7", extra.getString("channel"));
        assertEquals("rn_epg_screen", extra.getBundle("uibuilder_screen_model").getString("id"));
        // The serialized data source is passed as the failure message, so a mismatch shows the
        // whole JSON.
        assertTrue(extra.getString("data_source_model"), extra.getString("data_source_model").contains("\"id\":\"tab_epg\""));
    }
}
