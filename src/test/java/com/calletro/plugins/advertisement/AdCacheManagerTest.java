/*
 * Checks AdCacheManager's per-context caches. For banners, UIBuilder replaces DSP's id, Calletro2
 * does not replace UIBuilder's id, and an empty id changes nothing. An interstitial cached with
 * the flag true stops being returned once displayed, even after a new unit id is set. With the
 * flag false it stays available.
 */
package com.calletro.plugins.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calletro.plugins.advertisement.AdCacheManager.Priority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdCacheManagerTest {

    @Test
    public void anEarlierPriorityKeepsItsBannerAndALaterOneIsReplaced() {
        // Each test uses its own context key so the entries of the two tests stay apart in the
        // static caches.
        CachedContext screen = () -> "screen-banners";
        AdCacheManager.setBannerId(Priority.DSP, screen, "dsp-1");
        AdCacheManager.setBannerId(Priority.UIBuilder, screen, "builder-1");
        AdCacheManager.setBannerId(Priority.Calletro2, screen, "calletro-1");
        // An empty id from the same priority leaves builder-1 in place.
        AdCacheManager.setBannerId(Priority.UIBuilder, screen, "");

        assertEquals("builder-1", AdCacheManager.getBannerId(screen));
        assertEquals("UIBuilder", AdCacheManager.getBannerPriority(screen));
        // A context whose key is null has no banner.
        assertNull(AdCacheManager.getBannerId(() -> null));
    }

    @Test
    public void anInterstitialShownOnceStaysShownWhenItsUnitChanges() {
        CachedContext screen = () -> "screen-interstitials";
        AdCacheManager.setInterstitialId(Priority.Calletro2, screen, "inter-1", true);
        assertEquals("inter-1", AdCacheManager.getInterstitialId(screen));

        AdCacheManager.interstitialDisplayed(screen);
        assertNull(AdCacheManager.getInterstitialId(screen));
        AdCacheManager.setInterstitialId(Priority.Calletro2, screen, "inter-2", true);
        // A new unit for an interstitial already displayed with the flag true is still not
        // returned.
        assertNull(AdCacheManager.getInterstitialId(screen));

        CachedContext other = () -> "screen-repeating";
        // With false the interstitial stays available after being displayed, and its priority is
        // reported by name.
        AdCacheManager.setInterstitialId(Priority.DSP, other, "inter-3", false);
        AdCacheManager.interstitialDisplayed(other);
        assertEquals("inter-3", AdCacheManager.getInterstitialId(other));
        assertEquals("DSP", AdCacheManager.getInterstitialPriority(other));
    }
}
