/*
 * Runs the same ui_guide flow as the single-bundle test, but with single_bundle_version left
 * unset. The test launches the main activity, presents the screen through the internal URL scheme
 * and waits for a React root view that has an instance manager. Here the module is "RNRoot". The
 * channel, the screen model and the serialized data source are all top-level props, with no
 * extraProps bundle.
 */
package com.calletro.genericapp.components.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.reactnative.JvmReactNative;
import com.calletro.util.UrlSchemeUtil;
import com.facebook.react.ReactRootView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A tab of a screen picker whose screen is a React Native plugin screen shows it in its page
 * (legacy, one bundle per plugin): the plugin's root with the screen's props and the tab's entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JvmReactNative.ShadowSoLoader.class, JvmReactNative.ShadowReactBridge.class,
        JvmReactNative.ShadowWritableNativeMap.class, JvmReactNative.ShadowWritableNativeArray.class,
        JvmReactNative.ShadowReactInstanceManager.class})
public class RNPluginScreenFragmentTest {
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
    }

    @After
    public void tearDown() {
        start.close();
    }

    @Test
    public void aTabOfAReactNativeScreenShowsThePluginsRootWithTheScreensPropsAndTheTabsEntry() throws Exception {
        Activity main = start.runUntil(start.launcherIntent(), GenericMainFragmentActivity.class);
        UrlSchemeUtil.handleInternalUrlScheme(main, "calletro://present?screen_id=ui_guide");
        // The wait ends only once the root view has an instance manager, because the view can show
        // up before the manager is set.
        ReactRootView root = JvmReactNative.awaitRootView(main, view -> view.getReactInstanceManager() != null);
        assertEquals("RNRoot", root.getJSModuleName());
        Bundle props = root.getAppProperties();
        assertEquals("7", props.getString("channel"));
        assertEquals("rn_epg_screen", props.getBundle("uibuilder_screen_model").getString("id"));
        // The data source is JSON text, so the tab is matched by its id field inside it.
        assertTrue(props.getString("data_source_model"), props.getString("data_source_model").contains("\"id\":\"tab_epg\""));
    }
}
