/*
 * Runs the app from its launcher intent up to the main activity, configures LocalAdPlugin and
 * caches a banner id. It then opens a GenericSetFragmentActivity holding an AdFragment and checks
 * the banner slot. The id is cached on a separate AdFragment instance, yet is expected to be found
 * for the one the activity makes. The advertisement entry is removed after the test.
 */
package com.calletro.plugin_manager.screen.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import android.app.Activity;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.activities.GenericSetFragmentActivity;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugins.advertisement.AdCacheManager;
import com.calletro.plugins.advertisement.local.LocalAdPlugin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdFragmentTest {

    @After
    public void dropPlugins() {
        PluginManager.getInstance().setRemotePluginConfiguration("[]");
    }

    @Test
    public void theScreensBannerIsLoadedByTheAdPluginIntoItsActivitysBannerSlot() throws Exception {
        AppStart start = new AppStart();
        // The main activity is then used to start the ad screen.
        Activity main = start.runUntil(start.launcherIntent(), GenericMainFragmentActivity.class);
        PluginManager.getInstance().setRemotePluginConfiguration("[{\"identifier\":\"ads\",\"type\":\"advertisement\",\"class_name\":\""
                + LocalAdPlugin.class.getName() + "\"}]");
        // Cached before the screen is created, so the fragment can find the id when it starts.
        AdCacheManager.setBannerId(AdCacheManager.Priority.UIBuilder, new AdFragment(), "banner-1");
        // Casting the constructor reference to SerializableGenerator makes the lambda serializable
        // for the launch.
        GenericSetFragmentActivity.launchGenericSetFragmentActivity(main, "Ads",
                (GenericSetFragmentActivity.SerializableGenerator<Fragment>) AdFragment::new);

        // Builds the started activity from the intent recorded by the main activity's shadow;
        // setup takes it through create, start and resume.
        GenericSetFragmentActivity screen = Robolectric.buildActivity(GenericSetFragmentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        start.close();

        ViewGroup banner = screen.findViewById(R.id.banner);
        // The slot is expected to be visible, with the ad view as its only child showing
        // LocalAdPlugin's text.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());
        assertEquals("Ad banner-1", ((TextView) banner.getChildAt(0)).getText().toString());
    }
}
