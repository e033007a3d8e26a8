package com.calletro.player.ads.midrolls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calletro.genericapp.components.utils.CellClickListener;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.loader.json.APAccountLoader;
import com.calletro.model.APAccount;
import com.calletro.model.APVodItem;
import com.calletro.player.PlaybackTestSupport;
import com.calletro.player.Player;
import com.calletro.player.controller.APMediaController;
import com.calletro.player.controller.MidrollView;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.testutil.ContentApi;
import com.calletro.util.AppData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MidrollsTest {

    private ActivityController<Player> controller;

    @Before
    public void setUp() throws Exception {
        PlaybackTestSupport.start();
        PlayersManager.init(PluginManager.getInstance());
        AppData.setProperty("video_view_type", null); // the default: the native video view
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        PlaybackTestSupport.stop();
    }

    /** Taps a VOD cell holding the item and opens the player screen it starts. */
    private Player openFromVodCell(APVodItem item) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageHolder holder = new ImageHolder(item.getTitle(), item.getId(), "");
        holder.setExtension("cell type", "VOD");
        holder.setSerializable("model_key", item, APVodItem.class.getName());
        View cell = new View(app);
        new CellClickListener(app, cell, holder, null).onClick(cell);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Player.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(Player.class, started).setup();
        Player player = controller.get();
        PlaybackTestSupport.prepareNativeVideo(player, 900_000);
        assertTrue(player.getVideoViewWrapper().isPlaying());
        return player;
    }

    /** The break points the view draws, as percentages of the seek track. */
    private static String drawnBreakPoints(MidrollView view) {
        int width = 1000;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, 60);
        Bitmap bitmap = Bitmap.createBitmap(width, 60, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        float radius = view.getResources().getDimension(com.calletro.R.dimen.media_controller_seeker_radius);
        int color = view.getResources().getColor(com.calletro.R.color.midroll_break_point_color);
        StringBuilder points = new StringBuilder();
        int start = -1;
        for (int x = 0; x <= width; x++) {
            boolean on = x < width && bitmap.getPixel(x, 30) == color;
            if (on && start < 0) {
                start = x;
            } else if (!on && start >= 0) {
                float centre = (start + x) / 2f;
                points.append(Math.round(100 * (centre - radius - 2) / (width - 2 * radius))).append(' ');
                start = -1;
            }
        }
        return points.toString().trim();
    }

    @Test
    public void intervalBreaksAreDrawnOnTheSeekBarAndOneFiresWhenPlaybackPassesIt() throws Exception {
        // an account whose midroll interval is 300 s
        ContentApi.Listener<APAccount> account = new ContentApi.Listener<>();
        new APAccountLoader(account, "2").loadBean();
        AppData.getInstance().setAccount(account.awaitResult());
        APVodItem item = PlaybackTestSupport.loadVodItem("504");

        Player player = openFromVodCell(item);
        MidrollView breaks = ((APMediaController) player.getAPMediaController()).getMidrollImageView();
        assertEquals("33 67 100", drawnBreakPoints(breaks));

        player.getVideoViewWrapper().seekTo(310_000);
        PlaybackTestSupport.idleUntil(() -> "67 100".equals(drawnBreakPoints(breaks)));
        assertEquals("67 100", drawnBreakPoints(breaks));
    }
}
