/*
 * Starts the app into its main activity with the React Native shadows installed and presents the
 * "ui_live" screen through the internal URL scheme. It then polls until exactly two
 * LegacyReactNativeComponent views exist and both have a root view with a React instance manager.
 * For each ticker, in view-tree order, it checks that the container holds one ReactRootView
 * running "RNRoot" with the expected entry id and league as props.
 */
package com.calletro.genericapp.components.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.reactnative.JvmReactNative;
import com.calletro.testutil.ContentApi;
import com.calletro.util.UrlSchemeUtil;
import com.facebook.react.ReactRootView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Without a single bundle, the React Native components of a screen (two live tickers) are rendered
 * one after another through the render queue, each into its container from its plugin's bundle,
 * with its own feed entry and styles as props. On a phone-sized screen (xxhdpi) each container
 * grows past the presenter's 250 px floor, so the queue moves on to the next one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JvmReactNative.ShadowSoLoader.class, JvmReactNative.ShadowReactBridge.class,
        JvmReactNative.ShadowWritableNativeMap.class, JvmReactNative.ShadowWritableNativeArray.class,
        JvmReactNative.ShadowReactInstanceManager.class}, qualifiers = "w411dp-h891dp-xxhdpi")
public class LegacyReactNativeComponentTest {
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
    public void eachLiveTickerOfAScreenGetsThePluginsRootWithItsEntryAndStylesInTurn() throws Exception {
        Activity main = start.runUntil(start.launcherIntent(), GenericMainFragmentActivity.class);
        UrlSchemeUtil.handleInternalUrlScheme(main, "calletro://present?screen_id=ui_live");
        List<LegacyReactNativeComponent> tickers = new ArrayList<>();
        // The ticker list is rebuilt on every poll because views may be added between polls;
        // clearing it first keeps each ticker from being counted twice.
        ContentApi.await(() -> {
            tickers.clear();
            find(main.getWindow().getDecorView(), tickers);
            return tickers.size() == 2 && tickers.stream().allMatch(t -> JvmReactNative.rootView(t) != null
                    && JvmReactNative.rootView(t).getReactInstanceManager() != null);
        });

        // Expected values are indexed by tree order: the first ticker gets entry "n1" with league
        // "coastal", the second gets "501" with "harbour".
        String[] entries = {"n1", "501"};
        String[] leagues = {"coastal", "harbour"};
        for (int i = 0; i < 2; i++) {
            ViewGroup container = tickers.get(i).findViewById(R.id.react_native_view_container);
            ReactRootView root = (ReactRootView) container.getChildAt(0);
            // Exactly one child means each container received its root view once.
            assertEquals(1, container.getChildCount());
            assertEquals("RNRoot", root.getJSModuleName());
            // Both props are nested bundles inside the root view's app properties.
            assertEquals(entries[i], root.getAppProperties().getBundle("data_source_model").getString("id"));
            assertEquals(leagues[i], root.getAppProperties().getBundle("styles").getString("league"));
        }
    }

    // Depth-first collection in child order; it does not descend into a view once it is a ticker.
    private static void find(View view, List<LegacyReactNativeComponent> found) {
        if (view instanceof LegacyReactNativeComponent) {
            found.add((LegacyReactNativeComponent) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
