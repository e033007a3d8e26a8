/*
 * Checks AdFragmentPresenter against a fake ad screen. An interstitial id cached for the screen
 * and its host is loaded through LocalAdPlugin and then no longer returned for either. A banner
 * loads only with an ad plugin configured, a non-empty unit id and a host context. Screen records
 * every loaded ad, state change and failure as one line, so each test compares the whole list. The
 * advertisement plugin entry is removed after every test.
 */
package com.calletro.plugin_manager.screen.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugins.advertisement.AdCacheManager;
import com.calletro.plugins.advertisement.CachedContext;
import com.calletro.plugins.advertisement.local.LocalAdPlugin;
import com.calletro.plugins.advertisement.presenter.AdViewPresenter;
import com.calletro.plugins.advertisement.view.AdViewState;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdFragmentPresenterTest {

    /**
     * A single advertisement entry naming LocalAdPlugin; the views it loads read "Ad " followed by
     * the unit id.
     */
    private static final String AD_PLUGIN = "[{\"identifier\":\"ads\",\"type\":\"advertisement\",\"class_name\":\""
            + LocalAdPlugin.class.getName() + "\"}]";

    @After
    public void dropPlugins() {
        PluginManager.getInstance().setRemotePluginConfiguration("[]");
    }

    @Test
    public void anInterstitialIsCountedShownOnTheScreenAndItsHostAndLoadedThroughTheAdPlugin() {
        PluginManager.getInstance().setRemotePluginConfiguration(AD_PLUGIN);
        // The host is a lambda CachedContext returning "ad-host".
        Screen screen = new Screen("ad-screen", () -> "ad-host");
        // The same unit is cached with the flag true for both the screen and its host. As
        // AdCacheManagerTest shows, that flag stops the id from being returned once the
        // interstitial is displayed.
        AdCacheManager.setInterstitialId(AdCacheManager.Priority.UIBuilder, screen, "inter-1", true);
        AdCacheManager.setInterstitialId(AdCacheManager.Priority.UIBuilder, screen.host, "inter-1", true);
        AdFragmentPresenter presenter = new AdFragmentPresenter();
        // inject comes first, because initInterstitial and initBanner work with the screen's id,
        // host and context.
        presenter.inject(screen);

        presenter.initInterstitial(AdCacheManager.getInterstitialId(screen));

        // A single entry with no state or failure lines, carrying the view text "Ad inter-1".
        assertEquals(List.of("INTERSTITIAL inter-1: Ad inter-1"), screen.loaded);
        // Showing the ad marked it displayed for both the screen and the host, so neither returns
        // the id now.
        assertNull(AdCacheManager.getInterstitialId(screen));
        assertNull(AdCacheManager.getInterstitialId(screen.host));
    }

    @Test
    public void aBannerLoadsOnlyWithAnAdPluginAndACachedHost() {
        AdFragmentPresenter presenter = new AdFragmentPresenter();
        Screen hosted = new Screen("banner-screen", () -> "banner-host");
        presenter.inject(hosted);
        // No ad plugin is configured yet, so the banner is refused.
        assertFalse(presenter.initBanner("banner-1"));

        PluginManager.getInstance().setRemotePluginConfiguration(AD_PLUGIN);
        assertTrue(presenter.initBanner("banner-1"));
        // An empty unit id is refused even with the plugin present.
        assertFalse(presenter.initBanner(""));
        // A screen without a host context is refused too.
        presenter.inject(new Screen("detached-screen", null));
        assertFalse(presenter.initBanner("banner-1"));

        // Only the one accepted banner is expected to have loaded, with the SCREEN_BANNER type and
        // the unit's text.
        assertEquals(List.of("SCREEN_BANNER banner-1: Ad banner-1"), hosted.loaded);
    }

    /** The ad screen's side of the presenter, as AdFragment gives it. */
    private static class Screen implements AdFragmentPresenter.AdFragmentView {
        final String id;
        final CachedContext host;
        final List<String> loaded = new ArrayList<>();

        Screen(String id, CachedContext host) {
            this.id = id;
            this.host = host;
        }

        @Override
        public String getScreenId() {
            return id;
        }

        @Override
        public CachedContext getParentCachedContext() {
            return host;
        }

        @Override
        public Context getFragmentContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public void adLoaded(AdViewPresenter sender, View view) {
            // Casts the view to TextView, the kind of view LocalAdPlugin gives in these tests.
            loaded.add(sender.getConfig().getAdType() + " " + sender.getConfig().getAdUnitId() + ": " + ((TextView) view).getText());
        }

        @Override
        public void stateChanged(AdViewPresenter sender, AdViewState adViewState) {
            loaded.add("state " + adViewState);
        }

        @Override
        public void adLoadFailed(AdViewPresenter sender, Exception exc) {
            loaded.add("failed " + exc.getMessage());
        }
    }
}
