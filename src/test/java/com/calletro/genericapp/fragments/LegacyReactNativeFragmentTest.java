/*
 * Checks that a link naming a React Native screen makes the main activity show a ReactRootView
 * with the plugin's module and the screen's props. The Config shadows replace React Native's
 * native loader, bridge, native maps, arrays and instance manager, so the root view can start on
 * the JVM. The test launches the main activity, passes the link to UrlSchemeUtil, waits for a root
 * view, and checks its module name and its launch props.
 */
package com.calletro.genericapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

/** A React Native screen of the data set, opened by a link in the app, starts its plugin's module. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JvmReactNative.ShadowSoLoader.class, JvmReactNative.ShadowReactBridge.class,
        JvmReactNative.ShadowWritableNativeMap.class, JvmReactNative.ShadowWritableNativeArray.class,
        JvmReactNative.ShadowReactInstanceManager.class})
public class LegacyReactNativeFragmentTest {
    // Created anew for each test and closed in tearDown.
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
    public void aLinkToTheScreenStartsTheReactRootOfItsPluginsBundleWithTheScreensProps() throws Exception {
        // The link is handled from inside the main activity, as a tap in the app would be, so the
        // root view is looked for within that activity.
        Activity main = start.runUntil(start.launcherIntent(), GenericMainFragmentActivity.class);
        // a link to the screen, tapped in the app
        UrlSchemeUtil.handleInternalUrlScheme(main, "calletro://present?screen_id=rn_epg_screen");
        // The filter accepts any root view, so the first one found under the main activity is the
        // one checked.
        ReactRootView root = JvmReactNative.awaitRootView(main, view -> true);
        assertEquals("RNRoot", root.getJSModuleName());
        Bundle props = root.getAppProperties();
        // The channel and family props come from the screen's definition in the data set, not from
        // the link, which carries only the screen_id.
        assertEquals("7", props.getString("channel"));
        assertEquals("family_01", props.getString("family"));
        // The screen's own model is passed as a nested bundle; its id repeats the screen_id from
        // the link, which ties the props to the linked screen.
        assertNotNull(props.getBundle("uibuilder_screen_model"));
        assertEquals("rn_epg_screen", props.getBundle("uibuilder_screen_model").getString("id"));
    }
}
