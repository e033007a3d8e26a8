package com.calletro.player.defaultplayer.gmf.service;

import android.content.Context;
import android.media.MediaPlayer;

import com.calletro.player.defaultplayer.gmf.model.VideoInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The open streams of the app, one per video. Opening a video that is already open hands the
 * running stream to the new surface and listener (for example when a player view is rebuilt)
 * instead of loading it again.
 */
public class StreamService {

    /**
     * Told about the stream of one video.
     */
    public interface Listener {
        /**
         * The stream is prepared and bound to the surface provider.
         */
        void onStreamReady(StreamProvider streamProvider, MediaPlayer mediaPlayer);

        void onStreamCompleted(StreamProvider streamProvider);

        /**
         * The stream failed for good and was closed.
         */
        void onStreamError();
    }

    private static StreamService sInstance;

    private final Map<String, MPStreamProvider> mStreams = new HashMap<String, MPStreamProvider>();

    public static synchronized StreamService getInstance() {
        if (sInstance == null) {
            sInstance = new StreamService();
        }
        return sInstance;
    }

    private static String keyOf(VideoInfo videoInfo) {
        return videoInfo.getId() + "|" + videoInfo.getContentUrl();
    }

    public synchronized StreamProvider openStream(Context context, VideoInfo videoInfo, SurfaceProvider surfaceProvider, Listener listener) {
        String key = keyOf(videoInfo);
        MPStreamProvider stream = mStreams.get(key);
        if (stream != null) {
            stream.setSurfaceProvider(surfaceProvider, listener);
            return stream;
        }
        stream = new MPStreamProvider(context, videoInfo, surfaceProvider, listener);
        mStreams.put(key, stream);
        return stream;
    }

    public synchronized boolean isStreamOpen(VideoInfo videoInfo) {
        return videoInfo != null && mStreams.containsKey(keyOf(videoInfo));
    }

    /**
     * Releases the video's stream, if it is open.
     */
    public synchronized void closeStream(VideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        MPStreamProvider stream = mStreams.remove(keyOf(videoInfo));
        if (stream != null) {
            stream.close();
        }
    }
}
