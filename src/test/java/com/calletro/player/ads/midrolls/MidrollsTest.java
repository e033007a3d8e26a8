/*
 * Checks that midroll breaks are drawn on the player's seek bar and that one is used up when
 * playback passes it. It tests two sources of breaks: an interval from the account, and timestamps
 * on a feed video behind a preroll. Items open through CellClickListener as a tapped cell would,
 * and prepareNativeVideo reports the stream prepared with a chosen duration. drawnBreakPoints
 * renders the MidrollView to a bitmap, finds runs of the break-point colour along one row and
 * turns each run into a percentage of the seek track. Native graphics mode makes that drawing
 * produce real pixels.
 */
package com.calletro.player.ads.midrolls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.View;

import com.calletro.activities.IMAPlayerActivity;
import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.components.utils.CellClickListener;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.loader.json.APAccountLoader;
import com.calletro.loader.xml.APAtomFeedLoader;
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
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;

import java.io.Serializable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MidrollsTest {

    private ActivityController<Player> controller;

    @Before
    public void setUp() throws Exception {
        PlaybackTestSupport.start();
        PlayersManager.init(PluginManager.getInstance());
        // PlaybackTestSupport.start selects the mediaplayer view type, and these tests need the
        // native video view, so the property is cleared back to the default.
        AppData.setProperty("video_view_type", null); // the default: the native video view
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        PlaybackTestSupport.stop();
    }

    /** Taps a cell of the given type holding the model, and gives what it starts. */
    private static Intent tapCell(String cellType, String title, Serializable model) {
        Application app = RuntimeEnvironment.getApplication();
        ImageHolder holder = new ImageHolder(title, "", "");
        // The tests give VOD or ATOM_VIDEO here, and the model stored under model_key is the item
        // or feed entry to open.
        holder.setExtension("cell type", cellType);
        holder.setSerializable("model_key", model, model.getClass().getName());
        View cell = new View(app);
        // The click starts an activity on the application, and the intent is returned without that
        // activity being run.
        new CellClickListener(app, cell, holder, null).onClick(cell);
        return shadowOf(app).getNextStartedActivity();
    }

    private Player open(Intent started) {
        assertEquals(Player.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(Player.class, started).setup();
        return controller.get();
    }

    private static MidrollView breaksOf(Player player) {
        // The break points belong to the media controller's midroll view, so the controller is
        // cast to APMediaController to reach it.
        return ((APMediaController) player.getAPMediaController()).getMidrollImageView();
    }

    /** The break points the view draws, as percentages of the seek track. */
    private static String drawnBreakPoints(MidrollView view) {
        int width = 1000;
        // The view is measured and laid out at 1000 by 60 pixels so it draws at a known width
        // without a window.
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
            // Row 30 is the vertical middle of the 60-pixel view; x equal to width counts as off,
            // so a run touching the right edge is still closed.
            boolean on = x < width && bitmap.getPixel(x, 30) == color;
            if (on && start < 0) {
                start = x;
            } else if (!on && start >= 0) {
                float centre = (start + x) / 2f;
                // Converts a run's centre to a percentage of the track as 100 * (centre - r - 2) /
                // (width - 2r) for radius r. A centre at r + 2 gives 0, and one at width - r + 2
                // gives 100.
                points.append(Math.round(100 * (centre - radius - 2) / (width - 2 * radius))).append(' ');
                start = -1;
            }
        }
        // The percentages are joined by spaces, giving an empty string when no break is drawn.
        return points.toString().trim();
    }

    @Test
    public void intervalBreaksAreDrawnOnTheSeekBarAndOneFiresWhenPlaybackPassesIt() throws Exception {
        // an account whose midroll interval is 300 s
        ContentApi.Listener<APAccount> account = new ContentApi.Listener<>();
        // Account 2 replaces the account that start loaded. Its 300 s interval puts breaks at 300,
        // 600 and 900 s of a 900 s stream, drawn as 33, 67 and 100.
        new APAccountLoader(account, "2").loadBean();
        AppData.getInstance().setAccount(account.awaitResult());
        APVodItem item = PlaybackTestSupport.loadVodItem("504");

        Player player = open(tapCell("VOD", item.getTitle(), item));
        PlaybackTestSupport.prepareNativeVideo(player, item.getContentVideoURL(), 900_000);
        MidrollView breaks = breaksOf(player);
        assertEquals("33 67 100", drawnBreakPoints(breaks));

        // Seeking to 310 s passes only the 300 s break, which fires and is no longer drawn,
        // leaving 67 and 100.
        player.getVideoViewWrapper().seekTo(310_000);
        PlaybackTestSupport.idleUntil(() -> "67 100".equals(drawnBreakPoints(breaks)));
        assertEquals("67 100", drawnBreakPoints(breaks));
    }

    @Test
    public void timestampBreaksOfAFeedVideoAreDrawnAfterItsPrerollAndOneFiresWhenPlaybackPassesIt() throws Exception {
        ContentApi.Listener<APAtomFeed> feed = new ContentApi.Listener<>();
        // The feed is read from feeds/midrolls.json on the server with the app's own Atom feed
        // loader.
        new APAtomFeedLoader(feed, PlaybackTestSupport.server.getBaseUrl() + "feeds/midrolls.json", false).loadBean();
        APAtomEntry entry = feed.awaitResult().getEntries().get(0);

        Intent adScreen = tapCell("ATOM_VIDEO", entry.getTitle(), entry);
        assertEquals(IMAPlayerActivity.class.getName(), adScreen.getComponent().getClassName());
        IMAPlayerActivity ad = Robolectric.buildActivity(IMAPlayerActivity.class, adScreen).setup().get();
        // the ad service cannot serve the preroll: the content follows
        ad.onAdError(new AdErrorEvent() {
            @Override
            public AdError getError() {
                return new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.VAST_EMPTY_RESPONSE, "no ad");
            }

            @Override
            public Object getUserRequestContext() {
                return null;
            }
        });

        Player player = open(shadowOf(ad).getNextStartedActivity());
        // the player screen then tries the preroll tag as a video, which the decoder rejects
        ShadowVideoView decoder = shadowOf(PlaybackTestSupport.nativeVideoView(player));
        String preroll = PlaybackTestSupport.server.getBaseUrl() + "ads/preroll/m1";
        // The player first gives the native view the preroll URL, and waiting for it makes sure
        // the error below answers that attempt and not the content.
        PlaybackTestSupport.idleUntil(() -> preroll.equals(decoder.getVideoURIString()));
        assertEquals(preroll, decoder.getVideoURIString());
        // MEDIA_ERROR_UNKNOWN through the view's error listener moves the player on to the content
        // stream, which is then reported prepared at 600 s.
        decoder.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        PlaybackTestSupport.prepareNativeVideo(player, player.getPlayable().getContentVideoURL(), 600_000);
        MidrollView breaks = breaksOf(player);
        // On the 600 s stream, 20 and 80 percent are breaks at 120 s and 480 s; unlike the
        // interval case, no mark is drawn at the end.
        assertEquals("20 80", drawnBreakPoints(breaks));

        // 130 s is past only the 120 s break, so only the mark at 80 stays.
        player.getVideoViewWrapper().seekTo(130_000);
        PlaybackTestSupport.idleUntil(() -> "80".equals(drawnBreakPoints(breaks)));
        assertEquals("80", drawnBreakPoints(breaks));
    }
}
