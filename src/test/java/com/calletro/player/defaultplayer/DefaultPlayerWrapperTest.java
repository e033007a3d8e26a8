package com.calletro.player.defaultplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.calletro.model.APVodItem;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.player.PlaybackTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultPlayerWrapperTest {

    @Before
    public void setUp() throws Exception {
        PlaybackTestSupport.start();
        PlayersManager.init(PluginManager.getInstance());
    }

    @After
    public void tearDown() {
        PlaybackTestSupport.stop();
    }

    @Test
    public void aCellPlaysTheItemInlineAndPauses() throws Exception {
        APVodItem item = PlaybackTestSupport.loadVodItem("503");
        PlaybackTestSupport.registerStream(item.getContentVideoURL(), 900_000);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout cell = new FrameLayout(screen);
        screen.setContentView(cell);

        DefaultPlayerWrapper player = (DefaultPlayerWrapper) PlayersManager.getInstance().createPlayer(item, screen);
        player.attachInline(cell);
        assertEquals(PlayerContract.State.AttachedToCell, player.getPlayerState());

        player.playInline(null);
        PlaybackTestSupport.idleUntil(() -> player.mGmfPlayer != null && player.mGmfPlayer.isPlaying());
        assertTrue(player.mGmfPlayer.isPlaying());
        assertEquals(PlayerContract.State.Playing, player.getPlayerState());

        player.pauseInline();
        assertFalse(player.mGmfPlayer.isPlaying());
        assertEquals(PlayerContract.State.Paused, player.getPlayerState());
        player.stopInline();
    }
}
