/*
 * Wraps an MPStreamSource for one VideoInfo. It starts preparing the content URL as soon as it is
 * constructed and tracks a playback state. Readiness, completion and errors are reported to a
 * StreamService.Listener. Errors during preparation rebuild the source up to two times; a final or
 * later error notifies the listener and asks StreamService to close the stream for that video.
 */
package com.calletro.player.defaultplayer.gmf.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.calletro.player.defaultplayer.gmf.model.VideoInfo;

import java.lang.ref.WeakReference;

public class MPStreamProvider implements StreamProvider {

    private SurfaceProvider mSurfaceProvider;
    private StreamService.Listener mListener;

    private enum StreamState {
        PREPARING,
        PREPARED,
        PLAYING,
        PAUSED,
        IDLE
    }

    /**
     * Held weakly so the provider does not keep the Context alive; get() can then yield null when
     * the source is rebuilt.
     */
    private WeakReference<Context> mContext;
    private VideoInfo mVideoInfo;

    private MPStreamSource mStreamSource;
    private MediaPlayer mMediaPlayer;
    private StreamState mStreamState = StreamState.IDLE;
    private int retryCount;
    /**
     * With the counter starting at 0 and increasing by one per rebuild, preparation is attempted
     * at most three times: the first try plus two retries.
     */
    private static final int RetryMax = 2;
    private boolean mVolumeState;

    /**
     * Swaps the surface consumer and listener; once a player is prepared, the new pair is bound
     * and told right away that the stream is ready, since onPrepared will not fire again.
     */
    public void setSurfaceProvider(SurfaceProvider surfaceProvider, StreamService.Listener listener) {
        mSurfaceProvider = surfaceProvider;
        mListener = listener;

        if (mMediaPlayer != null) {
            mSurfaceProvider.bindStreamProvider(this);
            mListener.onStreamReady(this, mMediaPlayer);
        }
    }

    public SurfaceProvider getSurfaceProvider() {
        return mSurfaceProvider;
    }

    public MPStreamProvider(Context context, VideoInfo videoInfo, SurfaceProvider surfaceProvider, StreamService.Listener listener) {
        mContext = new WeakReference<Context>(context);
        mVideoInfo = videoInfo;
        mSurfaceProvider = surfaceProvider;
        mListener = listener;

        setStreamSource();
    }
    private void setStreamSource() {
        // The state is set to PREPARING before loading begins so an error raised while loading
        // takes the retry branch in onError.
        mStreamState = StreamState.PREPARING;
        mStreamSource = new MPStreamSource( mContext.get() );

        // Listeners are attached and the provider bound before setVideoPath starts loading, so no
        // prepare or error callback arrives before they are in place.
        mStreamSource.setOnPreparedListener(mOnPreparedListener);
        mStreamSource.setOnCompletionListener(mOnCompletionListener);
        mStreamSource.setOnErrorListener(mOnErrorListener);

        mSurfaceProvider.bindStreamProvider(this);
        mStreamSource.setVideoPath(mVideoInfo.getContentUrl());
    }

    @Override
    public void close() {
        mStreamSource.suspend();
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder holder) {
        mStreamSource.setSurfaceHolder(holder);
    }

    @Override
    public void setSurface(Surface surface) {
        mStreamSource.setSurface(surface);
    }

    MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            mStreamState = StreamState.PREPARED;
            // The prepared player is kept so setSurfaceProvider can announce readiness later to a
            // new listener.
            mMediaPlayer = mediaPlayer;

            if(mListener != null)
                mListener.onStreamReady(MPStreamProvider.this, mMediaPlayer);
        }
    };

    MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mListener.onStreamCompleted(MPStreamProvider.this);
        }
    };

    MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
            // Trace: the first error while preparing moves retryCount from 0 to 1 and rebuilds,
            // the next moves it to 2 and rebuilds, and a third releases; errors in any other state
            // release at once.
            if(mStreamState.equals(StreamState.PREPARING)){
                //retry
                if(retryCount < RetryMax){
                    retryCount++;
                    // The failed source is suspended before a fresh one replaces it in
                    // mStreamSource.
                    mStreamSource.suspend();
                    setStreamSource();
                }else{
                    //final fail
                    releaseStream();
                }
            }else {
                // release player
                releaseStream();
            }
            // Returning true reports the error as handled in every branch.
            return true;
        }
    };

    private void releaseStream() {
        // The listener hears about the error before StreamService closes the stream for this
        // video.
        mListener.onStreamError();
        StreamService.getInstance().closeStream(mVideoInfo);
    }

    @Override
    public void start() {
        // Moving out of PREPARING means later errors skip the retry path and release the stream.
        mStreamState = StreamState.PLAYING;
        mStreamSource.start();
    }

    public void pause() {
        mStreamState = StreamState.PAUSED;
        mStreamSource.pause();
    }

    public int getDuration() {
        return mStreamSource.getDuration();
    }

    public int getCurrentPosition() {
        return mStreamSource.getCurrentPosition();
    }

    public void seekTo(int i) {
        // Seeks are dropped for live streams; everything else is passed straight to the source.
        if(!mVideoInfo.isLive())
            mStreamSource.seekTo(i);
    }

    public boolean isPlaying() {
        return mStreamSource.isPlaying();
    }

    public int getBufferPercentage() {
        return mStreamSource.getBufferPercentage();
    }

    public boolean canPause() {
        return mStreamSource.canPause();
    }

    public boolean canSeekBackward() {
        return mStreamSource.canSeekBackward();
    }

    public boolean canSeekForward() {
        return mStreamSource.canSeekForward();
    }

    public int getAudioSessionId() {
        return mStreamSource.getAudioSessionId();
    }

    @Override
    public void setVolume(boolean toMute) {
        if (mStreamSource != null) {
            // The argument is a mute flag, and it is recorded only when a source exists, so
            // isVolume returns true when the last applied call muted the stream.
            mVolumeState = toMute;
            mStreamSource.setVolume(toMute);
        }
    }

    @Override
    public boolean isVolume() {
        return mVolumeState;
    }
}
