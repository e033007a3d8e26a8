/*
 * Checks that the static APDynamicConfiguration hands out a default URL scheme policy, an atom
 * feed parser, a player class and a player configuration, and that the set calls replace the
 * player configuration and class. These settings are static and outlive each case, so
 * restoreDefaults puts Player back and clears the configuration after every case.
 */
package com.calletro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calletro.model.APVodItem;
import com.calletro.player.BasePlayerConfiguration;
import com.calletro.player.BasePlayerConfigurationImpl;
import com.calletro.player.Player;
import com.calletro.player.defaultplayer.gmf.GmfPlayerActivity;
import com.calletro.util.UrlScheme.DefaultUrlSchemePolicy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APDynamicConfigurationTest {

    @After
    public void restoreDefaults() {
        APDynamicConfiguration.setPlayerClass(Player.class);
        // Clearing to null is how restoreDefaults undoes a custom configuration.
        APDynamicConfiguration.setPlayerConfiguration(null);
    }

    @Test
    public void theDefaultsServeUntilAnAppReplacesThem() {
        // getPlayerClass takes the item, so the choice can depend on it; this item is expected to
        // get Player.
        APVodItem vod = new APVodItem("1", "Item", "Show");
        assertTrue(APDynamicConfiguration.getUrlSchemePolicy() instanceof DefaultUrlSchemePolicy);
        assertNotNull(APDynamicConfiguration.getInstance().getAtomFeedParser());
        assertEquals(Player.class, APDynamicConfiguration.getPlayerClass(vod));
        assertTrue(APDynamicConfiguration.getPlayerConfiguration() instanceof BasePlayerConfigurationImpl);

        BasePlayerConfiguration custom = new BasePlayerConfigurationImpl();
        APDynamicConfiguration.setPlayerConfiguration(custom);
        APDynamicConfiguration.setPlayerClass(GmfPlayerActivity.class);

        // assertSame requires the very instance that was set, not an equal one.
        assertSame(custom, APDynamicConfiguration.getPlayerConfiguration());
        assertEquals(GmfPlayerActivity.class, APDynamicConfiguration.getPlayerClass(vod));
    }
}
