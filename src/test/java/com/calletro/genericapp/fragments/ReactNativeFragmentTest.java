/*
 * Checks that a presentRN link, in single-bundle mode, starts a separate
 * GenericSetFragmentActivity whose ReactRootView runs the linked plugin's module with the props
 * taken from the link. setUp starts the app and sets the single_bundle_version property, and
 * tearDown clears that property before closing. The Config shadows let React Native start on the
 * JVM. The test handles the link from the main activity, runs the next started activity, and waits
 * until its root view has a module name.
 */
package com.calletro.genericapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.activities.GenericSetFragmentActivity;
import com.calletro.reactnative.JvmReactNative;
import com.calletro.testutil.ContentApi;
import com.calletro.util.AppData;
import com.calletro.util.UrlSchemeUtil;
import com.facebook.react.ReactRootView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A presentRN link (single-bundle mode) opens a screen of its own with the linked module and props. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JvmReactNative.ShadowSoLoader.class, JvmReactNative.ShadowReactBridge.class,
        JvmReactNative.ShadowWritableNativeMap.class, JvmReactNative.ShadowWritableNativeArray.class,
        JvmReactNative.ShadowReactInstanceManager.class})
public class ReactNativeFragmentTest {
    // Created anew for each test and closed in tearDown.
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
        // Setting a single_bundle_version turns on single-bundle mode, and that mode is what makes
        // the link open a screen of its own.
        AppData.setProperty("single_bundle_version", "2.1");
    }

    @After
    public void tearDown() {
        // The AppData property is cleared back to null, so later tests start without single-bundle
        // mode.
        AppData.setProperty("single_bundle_version", null);
        start.close();
    }

    @Test
    public void aPresentRnLinkShowsThePluginsModuleWithTheLinksReactProps() throws Exception {
        Activity main = start.runUntil(start.launcherIntent(), GenericMainFragmentActivity.class);
        // Once percent-decoded, the query holds reactProps[channel]=9, so each reactProps[key]
        // pair becomes a launch prop of the root view.
        UrlSchemeUtil.handleInternalUrlScheme(main,
                "calletro://presentRN?plugin=rn_epg&title=EPG&reactProps%5Bchannel%5D=9");
        // The link starts a new activity rather than changing the main one, so that started intent
        // is taken from the application's shadow and run until GenericSetFragmentActivity is up.
        Activity screen = start.runUntil(shadowOf(start.app).getNextStartedActivity(), GenericSetFragmentActivity.class);
        // The root view can exist before its module is set, so the wait lasts until the module
        // name is non-null.
        ContentApi.await(() -> {
            ReactRootView root = JvmReactNative.rootView(screen.getWindow().getDecorView());
            return root != null && root.getJSModuleName() != null;
        });

        ReactRootView root = JvmReactNative.rootView(screen.getWindow().getDecorView());
        // The module name is the plugin name from the link, rn_epg.
        assertEquals("rn_epg", root.getJSModuleName());
        Bundle props = root.getAppProperties();
        assertEquals("9", props.getString("channel"));
    }
}
