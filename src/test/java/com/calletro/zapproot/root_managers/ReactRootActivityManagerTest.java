package com.calletro.zapproot.root_managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import java.time.Duration;
import java.util.List;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.reactnative.JvmReactNative;
import com.calletro.testutil.ContentApi;
import com.calletro.zapproot.R;
import com.facebook.react.ReactRootView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The main screen with a React Native menu, chosen by the navigation data of the screens
 * configuration "rn_menu" (a React Native plugin as the menu's navigation type): the home screen
 * shows in the content, the menu button opens the menu plugin's root in a popup over it, and the menu is told its home
 * item is the current entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JvmReactNative.ShadowSoLoader.class, JvmReactNative.ShadowReactBridge.class,
        JvmReactNative.ShadowWritableNativeMap.class, JvmReactNative.ShadowWritableNativeArray.class,
        JvmReactNative.ShadowReactInstanceManager.class})
public class ReactRootActivityManagerTest {
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
    }

    @After
    public void tearDown() {
        start.close();
    }

    /** The started React root in a window other than the activity's own (the popup), or null. */
    private static ReactRootView popupRoot(GenericMainFragmentActivity main) {
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View window : windows) {
            ReactRootView root = window == main.getWindow().getDecorView() ? null : JvmReactNative.rootView(window);
            if (root != null && root.getReactInstanceManager() != null) {
                return root;
            }
        }
        return null;
    }

    @Test
    public void theHomeScreenAndThePluginsMenuRootInAPopup() throws Exception {
        Intent launch = start.launcherIntent().setData(Uri.parse("calletro://open?rivers_configuration_id=rn_menu"));
        GenericMainFragmentActivity main = (GenericMainFragmentActivity) start.runUntil(launch, GenericMainFragmentActivity.class);
        ContentApi.await(() -> AppStart.texts(main.findViewById(R.id.content_frame)).contains("Harbour Lights 1: Arrival"));
        // the toolbar's action button (the menu button) opens the menu, past its click debounce (1 s)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewGroup) main.findViewById(R.id.toolbar)).getChildAt(0).performClick();
        ContentApi.await(() -> popupRoot(main) != null);

        ReactRootView root = popupRoot(main);
        assertEquals("RNRoot", root.getJSModuleName());
        assertTrue(root.getAppProperties().keySet().toString(), root.getAppProperties().containsKey("navigationModel"));
        // the menu is told the current entry: the home item
        assertTrue(JvmReactNative.JsContext.events.stream()
                .anyMatch(e -> "onSetCurrentEntry".equals(e[0]) && "rn-home".equals(e[1])));
    }
}
