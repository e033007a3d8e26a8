/*
 * Keeps one MediaPlayer at a time behind a small state machine built from the STATE_ constants.
 * setVideoPath releases the previous player, builds a new one wired to the private listener
 * fields, and prepares it asynchronously. Until preparation, start and seekTo only record their
 * requests in mStartWhenPrepared and mSeekWhenPrepared, and the prepared listener replays them.
 * The prepared, completion and error listeners ignore callbacks from a player that is no longer
 * mMediaPlayer, then update mState and forward to the listener set through the matching public
 * setter. Display and mute choices live in fields and are reapplied to each new player.
 */
package com.calletro.player.defaultplayer.gmf.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * A MediaPlayer with the manners of a VideoView: a path is prepared asynchronously, start and
 * seek calls made before it is prepared are kept and applied once it is, and the picture goes to
 * whichever SurfaceHolder or Surface was set last (before or after the path). A path that cannot
 * be opened is reported through the error listener, on the main thread.
 */
public class MPStreamSource {

    private static final String TAG = MPStreamSource.class.getSimpleName();

    /**
     * Only PREPARED through COMPLETED count in isInPlaybackState, so while IDLE, PREPARING or
     * ERROR, start and seekTo defer instead of calling the player.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    private final Context mContext;
    /**
     * The open-failure report is posted here, so it reaches the error listener on the main thread,
     * and only after setVideoPath has returned, whichever thread called it.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private MediaPlayer mMediaPlayer;
    private int mState = STATE_IDLE;
    /**
     * Set by start and cleared by pause, completion, errors and a failed open. It survives
     * release, so a start made before or during a new path still plays that path once it is
     * prepared.
     */
    private boolean mStartWhenPrepared;
    /**
     * Milliseconds to seek to on preparation, where 0 means none. onPrepared only applies values
     * above 0.
     */
    private int mSeekWhenPrepared;
    /**
     * Reset to 0 for each new path and then updated by the buffering listener.
     */
    private int mBufferPercentage;
    private boolean mMuted;

    /**
     * Each setter clears the other field, so at most one of mSurfaceHolder and mSurface is set.
     * Both can be null.
     */
    private SurfaceHolder mSurfaceHolder;
    private Surface mSurface;

    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    public MPStreamSource(Context context) {
        // Prefers the application context so the source does not keep an Activity alive. The
        // context is used only for setDataSource.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    /**
     * Releases any earlier stream and starts preparing this one.
     */
    public void setVideoPath(String path) {
        // Releasing first clears mMediaPlayer, so late callbacks from the old player fail the mp
        // != mMediaPlayer checks and are dropped.
        release();
        mBufferPercentage = 0;
        final MediaPlayer mediaPlayer = new MediaPlayer();
        // Assigned before the listeners are set and the source is opened, so every callback and
        // the posted error check compare against this player.
        mMediaPlayer = mediaPlayer;
        mediaPlayer.setOnPreparedListener(mPreparedListener);
        mediaPlayer.setOnCompletionListener(mCompletionListener);
        mediaPlayer.setOnErrorListener(mErrorListener);
        mediaPlayer.setOnInfoListener(mInfoListener);
        mediaPlayer.setOnBufferingUpdateListener(mBufferingListener);
        mediaPlayer.setOnVideoSizeChangedListener(mSizeListener);
        try {
            // An empty or null path goes through the same catch as a failing setDataSource, so the
            // caller gets one error callback instead of an exception.
            if (path == null || path.length() == 0) {
                throw new IllegalArgumentException("No stream path");
            }
            mediaPlayer.setDataSource(mContext, Uri.parse(path));
            // The display and mute choices made before this path are applied to the new player
            // here. Later changes reach it through the setters directly.
            attachDisplay();
            applyVolume();
            // While PREPARING, isInPlaybackState is false, so control calls only queue their
            // requests until onPrepared.
            mState = STATE_PREPARING;
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "Cannot open " + path + ": " + e.getMessage());
            mState = STATE_ERROR;
            // The failed player stays in mMediaPlayer until the next setVideoPath or suspend, and
            // the pending start is dropped.
            mStartWhenPrepared = false;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The report is skipped if setVideoPath or suspend has replaced this player
                    // before the post ran. Otherwise it goes through mErrorListener, which sets
                    // ERROR and forwards to the user listener.
                    if (mMediaPlayer == mediaPlayer) {
                        mErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
            });
        }
    }

    /**
     * Releases the stream; a new setVideoPath opens it again.
     */
    public void suspend() {
        release();
    }

    private void release() {
        if (mMediaPlayer != null) {
            MediaPlayer old = mMediaPlayer;
            // Cleared before reset and release, so the listener checks and the posted error report
            // treat this player as stale.
            mMediaPlayer = null;
            try {
                old.reset();
                old.release();
            } catch (RuntimeException e) {
                Log.w(TAG, "release: " + e.getMessage());
            }
        }
        mState = STATE_IDLE;
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        mSurface = null;
        attachDisplay();
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
        mSurfaceHolder = null;
        attachDisplay();
    }

    private void attachDisplay() {
        // With no player the choice is only stored. setVideoPath calls this again for each new
        // player.
        if (mMediaPlayer == null) {
            return;
        }
        try {
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            } else {
                // With neither field set this passes null, which detaches the picture;
                // setSurfaceHolder(null) from a destroyed surface ends here.
                mMediaPlayer.setSurface(mSurface);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "attachDisplay: " + e.getMessage());
        }
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null && (mState == STATE_PREPARED || mState == STATE_PLAYING
                || mState == STATE_PAUSED || mState == STATE_COMPLETED);
    }

    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mState = STATE_PLAYING;
        }
        // Recorded even when the player starts at once, so the next setVideoPath also starts its
        // stream unless pause intervenes.
        mStartWhenPrepared = true;
    }

    public void pause() {
        // Only a player that is actually playing is paused, so a prepared or completed stream
        // keeps its state. The start request is cleared in every case.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mState = STATE_PAUSED;
        }
        mStartWhenPrepared = false;
    }

    public boolean isPaused() {
        return mState == STATE_PAUSED;
    }

    public int getDuration() {
        // Returns -1 until prepared, so canSeekBackward and canSeekForward report false until then
        // as well.
        return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(int msec) {
        // For example, seekTo(30000) while PREPARING is kept and applied at 30 s when prepared. In
        // playback state the seek happens at once and any queued position is dropped.
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public int getBufferPercentage() {
        // After suspend this gives 0, although mBufferPercentage keeps its old value until the
        // next setVideoPath.
        return mMediaPlayer != null ? mBufferPercentage : 0;
    }

    public boolean canPause() {
        return true;
    }

    /**
     * A stream without a known duration (live) cannot be sought.
     */
    public boolean canSeekBackward() {
        return getDuration() > 0;
    }

    public boolean canSeekForward() {
        return getDuration() > 0;
    }

    public int getAudioSessionId() {
        return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
    }

    /**
     * @param toMute true silences the stream, false restores full volume
     */
    public void setVolume(boolean toMute) {
        mMuted = toMute;
        applyVolume();
    }

    private void applyVolume() {
        if (mMediaPlayer != null) {
            // Mute is all or nothing: volume 0 or 1 on both channels.
            float volume = mMuted ? 0f : 1f;
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * The prepared MediaPlayer, or null before preparation.
     */
    public MediaPlayer getMediaPlayer() {
        return isInPlaybackState() ? mMediaPlayer : null;
    }

    private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Ignores a player that was replaced or released before it finished preparing.
            if (mp != mMediaPlayer) {
                return;
            }
            mState = STATE_PREPARED;
            // The queued seek runs before the user listener and before any deferred start.
            if (mSeekWhenPrepared > 0) {
                mp.seekTo(mSeekWhenPrepared);
                mSeekWhenPrepared = 0;
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            // The user listener may already have called start, which moves mState to PLAYING, or
            // called pause, which clears mStartWhenPrepared. Either way the deferred start is
            // skipped, so the stream is not started twice or against a pause.
            if (mStartWhenPrepared && mState == STATE_PREPARED) {
                start();
            }
        }
    };

    private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mp != mMediaPlayer) {
                return;
            }
            mState = STATE_COMPLETED;
            // Clearing the request keeps a later setVideoPath from autoplaying. start still works
            // on a completed player because COMPLETED counts as a playback state.
            mStartWhenPrepared = false;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (mp != mMediaPlayer) {
                // A stale player's error is reported as handled, so MediaPlayer does not go on to
                // call its completion listener.
                return true;
            }
            mState = STATE_ERROR;
            mStartWhenPrepared = false;
            // With no user listener the error counts as handled. Otherwise the user listener's
            // result decides whether MediaPlayer then calls completion.
            return mOnErrorListener == null || mOnErrorListener.onError(mp, what, extra);
        }
    };

    private final MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Unlike the prepared, completion and error listeners, this does not compare the
            // player with mMediaPlayer. It returns false when no listener is set.
            return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener mBufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Only stored here; it is read back through getBufferPercentage.
            mBufferPercentage = percent;
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener mSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // Forwarded without comparing the player with mMediaPlayer.
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
            }
        }
    };
}
