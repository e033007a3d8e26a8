/*
 * Plays the ad through an MPStreamSource that draws on this SurfaceView, and turns its MediaPlayer
 * events into VideoAdPlayerCallback calls. The expected order is load, then play, with pause and
 * play repeated as needed, ending in completion, error or stopPlayback. load stores the
 * AdMediaInfo that every later callback reports. mStarted decides whether play reports onPlay or
 * onResume. While the ad plays, a Runnable on the main looper sends progress every 250 ms until
 * one of the stopping paths removes it.
 */
package com.calletro.util.ads.ima;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calletro.player.defaultplayer.gmf.service.MPStreamSource;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one ad video and tracks it for the IMA SDK: loaded, play, pause, resume, progress,
 * buffering, end and error go to the SDK's callbacks, and the end also to the CompleteCallback.
 */
public class IMATrackingVideoView extends SurfaceView {

    /**
     * Told when the ad video played to its end.
     */
    public interface CompleteCallback {
        void onComplete();
    }

    /**
     * 250 ms gives four progress reports per second.
     */
    private static final int PROGRESS_INTERVAL_MS = 250;

    private final MPStreamSource mSource;
    /**
     * ArrayList allows duplicates, so a callback added twice is called twice per event.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> mCallbacks = new ArrayList<>(1);
    /**
     * Bound to the main looper, so progress reports run on the UI thread whichever thread calls
     * play.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdMediaInfo mAdMediaInfo;
    private CompleteCallback mCompleteCallback;
    /**
     * True after the first play of the current ad. load, completion, error and stopPlayback reset
     * it.
     */
    private boolean mStarted;

    /**
     * Re-posts itself after each report, so the loop ends only when stopProgress removes it.
     */
    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            VideoProgressUpdate progress = getProgress();
            for (VideoAdPlayer.VideoAdPlayerCallback callback : copyCallbacks()) {
                callback.onAdProgress(mAdMediaInfo, progress);
            }
            mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public IMATrackingVideoView(Context context) {
        this(context, null);
    }

    public IMATrackingVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSource = new MPStreamSource(context);
        // The holder is handed to the source when the surface is created and set to null when it
        // is destroyed.
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSource.setSurfaceHolder(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSource.setSurfaceHolder(null);
            }
        });
        // onLoaded is reported when preparation finishes, not when load is called.
        mSource.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                for (VideoAdPlayer.VideoAdPlayerCallback callback : copyCallbacks()) {
                    callback.onLoaded(mAdMediaInfo);
                }
            }
        });
        mSource.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Progress stops first so that no progress report arrives after onEnded.
                stopProgress();
                mStarted = false;
                for (VideoAdPlayer.VideoAdPlayerCallback callback : copyCallbacks()) {
                    callback.onEnded(mAdMediaInfo);
                }
                if (mCompleteCallback != null) {
                    mCompleteCallback.onComplete();
                }
            }
        });
        mSource.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopProgress();
                mStarted = false;
                for (VideoAdPlayer.VideoAdPlayerCallback callback : copyCallbacks()) {
                    callback.onError(mAdMediaInfo);
                }
                // Under the MediaPlayer.OnErrorListener contract, returning true marks the error
                // as handled. Returning false would lead to the completion listener being called
                // as well.
                return true;
            }
        });
        mSource.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Only buffering start is reported. Buffering end and other info codes are
                // ignored, and returning false leaves them unhandled.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : copyCallbacks()) {
                        callback.onBuffering(mAdMediaInfo);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Callbacks are called on this copy, so a callback may add or remove callbacks during dispatch
     * without a ConcurrentModificationException.
     */
    private List<VideoAdPlayer.VideoAdPlayerCallback> copyCallbacks() {
        return new ArrayList<>(mCallbacks);
    }

    public void setCompleteCallback(CompleteCallback callback) {
        mCompleteCallback = callback;
    }

    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        mCallbacks.add(callback);
    }

    public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Starts preparing the ad; the SDK hears onLoaded once it is ready.
     */
    public void load(AdMediaInfo adMediaInfo) {
        // Stops the previous ad's progress loop. A null adMediaInfo passes a null path to the
        // source.
        stopProgress();
        mStarted = false;
        mAdMediaInfo = adMediaInfo;
        mSource.setVideoPath(adMediaInfo != null ? adMediaInfo.getUrl() : null);
    }

    public void play() {
        mSource.start();
        for (VideoAdPlayer.VideoAdPlayerCallback callback : copyCallbacks()) {
            // mStarted is set only after the loop, so every callback gets the same event. Example:
            // load then play reports onPlay; pause then play reports onResume.
            if (mStarted) {
                callback.onResume(mAdMediaInfo);
            } else {
                callback.onPlay(mAdMediaInfo);
            }
        }
        mStarted = true;
        // Removing the pending runnable before posting it means repeated play calls never run two
        // progress loops.
        stopProgress();
        mHandler.post(mProgressRunnable);
    }

    /**
     * mStarted stays true, so the next play reports onResume.
     */
    public void pause() {
        mSource.pause();
        stopProgress();
        for (VideoAdPlayer.VideoAdPlayerCallback callback : copyCallbacks()) {
            callback.onPause(mAdMediaInfo);
        }
    }

    /**
     * No callback is told of the stop. Resetting mStarted makes a later play report onPlay.
     */
    public void stopPlayback() {
        stopProgress();
        mStarted = false;
        mSource.suspend();
    }

    private void stopProgress() {
        mHandler.removeCallbacks(mProgressRunnable);
    }

    public int getCurrentPosition() {
        return mSource.getCurrentPosition();
    }

    public int getDuration() {
        return mSource.getDuration();
    }

    public boolean isPlaying() {
        return mSource.isPlaying();
    }

    /**
     * The ad's progress, or VIDEO_TIME_NOT_READY while its duration is unknown.
     */
    public VideoProgressUpdate getProgress() {
        // Example: position 5000 of 30000 ms gives VideoProgressUpdate(5000, 30000). A duration of
        // 0 or less reports VIDEO_TIME_NOT_READY.
        int duration = getDuration();
        if (duration <= 0) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }
        return new VideoProgressUpdate(getCurrentPosition(), duration);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops playback and the progress loop, so the handler stops posting once the view leaves
        // its window.
        stopPlayback();
    }
}
