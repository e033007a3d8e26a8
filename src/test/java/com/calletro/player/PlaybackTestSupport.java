package com.calletro.player;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.VideoView;

import com.calletro.loader.json.APAccountLoader;
import com.calletro.loader.json.APChannelLoader;
import com.calletro.loader.json.APLoader;
import com.calletro.loader.json.APVodItemLoader;
import com.calletro.model.APAccount;
import com.calletro.model.APChannel;
import com.calletro.model.APModel;
import com.calletro.model.APVodItem;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.server.ServerUtil;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import stubs.contentapi.ContentApiServer;

/** Starts the content API stand-in and sets the app properties the players read. */
public final class PlaybackTestSupport {

    public static ContentApiServer server;

    public static void start() throws Exception {
        server = ContentApiServer.start(0);
        System.setProperty(ServerUtil.HOST_BASE_URL_KEY, server.getBaseUrl());
        AppData.setProperty("apiPrivateKey", "test-key");
        AppData.setProperty("accountId", "1");
        AppData.setProperty("broadcasterId", "10");
        AppData.setProperty("video_view_type", "mediaplayer");
        // the intro loads the account before any screen can play
        AppData.getInstance().setAccount((APAccount) load(listener -> new APAccountLoader(listener, "1")));
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        System.clearProperty(ServerUtil.HOST_BASE_URL_KEY);
    }

    /** Registers a stream with Robolectric's media player, as the device's decoder would have it. */
    public static void registerStream(String url, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /**
     * Plays the decoder's part for the native video view (the default video_view_type): once the
     * player has handed the view the stream, reports it prepared with the stream's duration.
     */
    public static void prepareNativeVideo(Player player, String url, int durationMs) throws InterruptedException {
        VideoView view = nativeVideoView(player);
        ShadowVideoView decoder = shadowOf(view);
        idleUntil(() -> url.equals(decoder.getVideoURIString()) && decoder.getOnPreparedListener() != null);
        decoder.setDuration(durationMs);
        decoder.getOnPreparedListener().onPrepared(new MediaPlayer());
        idleUntil(view::isPlaying);
    }

    /** The native video view the player screen plays in. */
    public static VideoView nativeVideoView(Player player) {
        return (VideoView) player.getVideoViewWrapper().getPlayerView().getPlayerView();
    }

    /** Runs the main looper until the condition holds (the loaders answer on another thread). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Loads a VOD item from the stand-in through the app's own loader. */
    public static APVodItem loadVodItem(String id) throws InterruptedException {
        return (APVodItem) load(listener -> new APVodItemLoader(listener, id, "1", "10"));
    }

    /** Loads a channel from the stand-in through the app's own loader. */
    public static APChannel loadChannel(String id) throws InterruptedException {
        return (APChannel) load(listener -> new APChannelLoader(listener, id, "1"));
    }

    private static APModel load(Function<AsyncTaskListener<APModel>, APLoader> loader) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        loader.apply(new AsyncTaskListener<APModel>() {
            @Override public void onTaskStart() { }
            @Override public void onTaskComplete(APModel model) { result.set(model); }
            @Override public void handleException(Exception e) { result.set(e); }
        }).loadBean();
        idleUntil(() -> result.get() != null);
        if (!(result.get() instanceof APModel)) {
            throw new AssertionError("not loaded: " + result.get());
        }
        return (APModel) result.get();
    }

    private PlaybackTestSupport() {
    }
}
