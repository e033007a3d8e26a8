package com.calletro.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calletro.model.APVodItem;
import com.calletro.player.defaultplayer.DefaultPlayerWrapper;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Before
    public void setUp() throws Exception {
        PlaybackTestSupport.start();
    }

    @After
    public void tearDown() {
        PlaybackTestSupport.stop();
    }

    @Test
    public void vodItemOpensTheFullScreenPlayerWhichPlaysItsStream() throws Exception {
        APVodItem item = PlaybackTestSupport.loadVodItem("501");
        PlaybackTestSupport.registerStream(item.getContentVideoURL(), 1_480_000);
        Application app = RuntimeEnvironment.getApplication();

        PlayersManager.init(PluginManager.getInstance());
        PlayerContract player = PlayersManager.getInstance().createPlayer(item, app);
        assertTrue(player instanceof DefaultPlayerWrapper);
        player.playInFullscreen(null, PlayerContract.NO_REQUEST_CODE, app);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Player.class.getName(), started.getComponent().getClassName());

        ActivityController<Player> controller = Robolectric.buildActivity(Player.class, started).setup();
        Player activity = controller.get();
        PlaybackTestSupport.idleUntil(() -> activity.getVideoViewWrapper().isPlaying());
        assertTrue(activity.getVideoViewWrapper().isPlaying());
        assertEquals(1_480_000, activity.getVideoViewWrapper().getDuration());
        controller.pause().stop().destroy();
    }
}
