/*
 * Launches the app on a small mdpi screen, where one dp is one pixel, and presents the ui_live
 * screen. It then polls the view tree until it holds exactly two LegacyReactNativeComponent views.
 * Each must have a root view with an instance manager. On every round the main looper is moved on
 * by 100 ms and the tickers are collected again from the decor view. The JvmReactNative shadows
 * replace the native React Native classes.
 */
package com.calletro.genericapp.components.presenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.components.views.LegacyReactNativeComponent;
import com.calletro.reactnative.JvmReactNative;
import com.calletro.testutil.ContentApi;
import com.calletro.util.UrlSchemeUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The legacy render queue on a small screen: the first live ticker's container stays under the
 * presenter's 250 px floor, its wait for that height times out, and the queue still goes on to
 * render the next ticker of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JvmReactNative.ShadowSoLoader.class, JvmReactNative.ShadowReactBridge.class,
        JvmReactNative.ShadowWritableNativeMap.class, JvmReactNative.ShadowWritableNativeArray.class,
        JvmReactNative.ShadowReactInstanceManager.class}, qualifiers = "w320dp-h470dp-mdpi")
public class LegacyReactNativeManagerTest {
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
    public void aContainerUnderTheHeightFloorTimesOutAndTheNextTickerStillRenders() throws Exception {
        Activity main = start.runUntil(start.launcherIntent(), GenericMainFragmentActivity.class);
        UrlSchemeUtil.handleInternalUrlScheme(main, "calletro://present?screen_id=ui_live");
        List<LegacyReactNativeComponent> tickers = new ArrayList<>();
        ContentApi.await(() -> {
            // The main looper's clock only moves when the test advances it, so timed waits in the
            // app can only run out through these 100 ms steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // find only appends, so the list is emptied first to keep a count from earlier rounds
            // out of this one.
            tickers.clear();
            find(main.getWindow().getDecorView(), tickers);
            // Both tickers must have a root view with a manager, so the test fails if the first
            // one blocks the second.
            return tickers.size() == 2 && tickers.stream().allMatch(t -> JvmReactNative.rootView(t) != null
                    && JvmReactNative.rootView(t).getReactInstanceManager() != null);
        });
    }

    // Walks the tree depth first and does not look inside a matched component, so a ticker nested
    // in another ticker would not be counted.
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
