package com.calletro.genericapp.pluginScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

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
 * In single-bundle mode a React Native screen of the data set is the plugin screen of its plugin,
 * shown on the app's shared React instance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JvmReactNative.ShadowSoLoader.class, JvmReactNative.ShadowReactBridge.class,
        JvmReactNative.ShadowWritableNativeMap.class, JvmReactNative.ShadowWritableNativeArray.class,
        JvmReactNative.ShadowReactInstanceManager.class})
public class ReactNativePluginScreenTest {
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
        // The property is set before the main activity is launched in the test, so the app is
        // already in single-bundle mode when it starts the screen.
        AppData.setProperty("single_bundle_version", "2.1");
    }

    @After
    public void tearDown() {
        AppData.setProperty("single_bundle_version", null);
        start.close();
    }

    @Test
    public void aLinkToTheScreenStartsItsPluginsModuleOnTheSharedInstanceWithTheScreensProps() throws Exception {
        Activity main = start.runUntil(start.launcherIntent(), GenericMainFragmentActivity.class);
        UrlSchemeUtil.handleInternalUrlScheme(main, "calletro://present?screen_id=rn_epg_screen");
        // The predicate waits for a root view whose JS module name is set, not merely for any root
        // view to appear.
        ReactRootView root = JvmReactNative.awaitRootView(main, view -> view.getJSModuleName() != null);
        // assertSame checks identity: the root view must run on the shared manager's instance, not
        // on one of its own.
        assertSame(ReactNativeManager.sharedInstance.getReactInstanceManager(), root.getReactInstanceManager());
        assertEquals("rn_epg", root.getJSModuleName());
        Bundle props = root.getAppProperties();
        assertEquals("rn_epg", props.getString("identifier"));
        assertEquals("EPG", props.getString("plugin"));
        // The channel value is nested in an "extraProps" Bundle inside the props, not at their top
        // level.
        assertEquals("7", props.getBundle("extraProps").getString("channel"));
    }
}
