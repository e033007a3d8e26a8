/*
 * Stacks views in one root frame: the video texture, a thumbnail, a spinner, an error text, the
 * control layer and, on top, the ad layer. start() adds the root to the container, loads the
 * thumbnail and either requests an IMA ad or opens the content stream; finishAd is the only path
 * from the ad part to openStream, whether the ad finished, failed, was never requested or timed
 * out after 8000 ms. StreamService opens the stream, which becomes usable in onStreamReady;
 * mPlayWhenReady, mPendingPosition and mMuted carry what to apply at that point. The texture's
 * Surface and the stream can arrive in either order, and mSurfacePending joins them. State changes
 * go to React Native through emitState, and release() ends the player for good.
 */
package com.calletro.player.defaultplayer.gmf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.player.Player;
import com.calletro.player.defaultplayer.gmf.layeredvideo.PlaybackControlLayer;
import com.calletro.player.defaultplayer.gmf.layeredvideo.VideoTextureView;
import com.calletro.player.defaultplayer.gmf.model.VideoInfo;
import com.calletro.player.defaultplayer.gmf.service.StreamProvider;
import com.calletro.player.defaultplayer.gmf.service.StreamService;
import com.calletro.player.defaultplayer.gmf.service.SurfaceProvider;
import com.calletro.player.defaultplayer.gmf.view.InlineCellFocusListener;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.util.StringUtil;
import com.calletro.util.ads.ima.IMAPlayer;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

/**
 * A video player built into a container view (an inline list cell or the GMF player screen): the
 * video on a VideoTextureView fed by a stream from StreamService, a PlaybackControlLayer over it,
 * and an optional IMA preroll before the content. An ad that cannot be served within a few
 * seconds, or fails, leaves the content playing. Going full screen hands the position to the
 * FullscreenCallback; when the full-screen Player returns (its "returnFromFullscreen" broadcast)
 * the inline player continues from where that one stopped.
 */
public class GmfPlayer implements InlineCellFocusListener {

    private static final String TAG = GmfPlayer.class.getSimpleName();
    /**
     * Time from the ad request until the content plays without an ad, unless LOADED or
     * CONTENT_PAUSE_REQUESTED cancels the timer first.
     */
    private static final int AD_TIMEOUT_MS = 8000;

    private final Activity mActivity;
    private final ViewGroup mContainer;
    private final VideoInfo mVideoInfo;
    private final String mImaUrl;
    private final Playable mPlayable;
    private final RCTEventEmitter mEventEmitter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final FrameLayout mRoot;
    private final VideoTextureView mTextureView;
    private final ImageView mThumbnail;
    private final ProgressBar mSpinner;
    private final TextView mErrorText;
    private final FrameLayout mAdLayer;
    private final PlaybackControlLayer mControlLayer;

    /**
     * Set by openStream and again by onStreamReady; null before the stream opens, after a stream
     * error and after release.
     */
    private StreamProvider mStream;
    /**
     * A stream that asked for a surface before the texture had one; it gets the surface once
     * onSurfaceTextureAvailable runs.
     */
    private StreamProvider mSurfacePending;
    private Surface mSurface;
    private boolean mStarted;
    /**
     * True from onStreamReady until a stream error; position, duration and isPlaying report 0 or
     * false before that.
     */
    private boolean mPrepared;
    /**
     * Whether the content should play once it can; pause() and stream completion clear it.
     */
    private boolean mPlayWhenReady;
    /**
     * Seek held back until the stream is prepared; 0 means no seek is pending.
     */
    private int mPendingPosition;
    private boolean mActive = true;
    /**
     * Once set, start, play, openStream and the late callbacks do nothing.
     */
    private boolean mReleased;
    /**
     * Inverted from the video setting: a video not set to start with audio starts muted.
     */
    private boolean mMuted;

    private PlaybackControlLayer.FullscreenCallback mFullscreenCallback;
    private BroadcastReceiver mReturnReceiver;

    private AdsLoader mAdsLoader;
    private AdsManager mAdsManager;
    private IMAPlayer mImaPlayer;
    private boolean mAdRequested;
    /**
     * Set once by finishAd; from then on no ad plays and a late ads manager is destroyed.
     */
    private boolean mAdDone;

    /**
     * Runs only if nothing from the ad arrived in time, and moves on to the content.
     */
    private final Runnable mAdTimeout = new Runnable() {
        @Override
        public void run() {
            Log.w(TAG, "No ad within " + AD_TIMEOUT_MS + " ms; playing the content");
            finishAd();
        }
    };

    public GmfPlayer(Activity activity, FrameLayout container, VideoInfo videoInfo, String imaUrl) {
        this(activity, container, videoInfo, imaUrl, null, null);
    }

    public GmfPlayer(Activity activity, FrameLayout container, VideoInfo videoInfo, String imaUrl, Playable playable, RCTEventEmitter eventEmitter) {
        mActivity = activity;
        mContainer = container;
        mVideoInfo = videoInfo;
        mImaUrl = imaUrl;
        mPlayable = playable;
        mEventEmitter = eventEmitter;
        mMuted = !videoInfo.isStartWithAudio();

        mRoot = new FrameLayout(activity);
        mRoot.setBackgroundColor(Color.BLACK);

        mTextureView = new VideoTextureView(activity);
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        mRoot.addView(mTextureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mThumbnail = new ImageView(activity);
        mThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mThumbnail.setVisibility(View.GONE);
        mRoot.addView(mThumbnail, matchParent());

        mSpinner = new ProgressBar(activity);
        mSpinner.setIndeterminate(true);
        mSpinner.setVisibility(View.GONE);
        mRoot.addView(mSpinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mErrorText = new TextView(activity);
        mErrorText.setTextColor(Color.WHITE);
        mErrorText.setGravity(Gravity.CENTER);
        mErrorText.setText("This video cannot be played.");
        mErrorText.setVisibility(View.GONE);
        mRoot.addView(mErrorText, matchParent());

        // The control layer drives the player through mPlayerControl; the live flag also turns
        // seeking off there.
        mControlLayer = new PlaybackControlLayer(activity, mPlayerControl, videoInfo.getTitle(), videoInfo.isLive());
        mRoot.addView(mControlLayer.getView(), matchParent());

        mAdLayer = new FrameLayout(activity);
        mAdLayer.setVisibility(View.GONE);
        // Added last so an ad is drawn above the video and the controls.
        mRoot.addView(mAdLayer, matchParent());
    }

    private static FrameLayout.LayoutParams matchParent() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setFullscreenCallback(PlaybackControlLayer.FullscreenCallback fullscreenCallback) {
        mFullscreenCallback = fullscreenCallback;
    }

    public void addActionButton(Drawable icon, String description, View.OnClickListener listener) {
        mControlLayer.addActionButton(icon, description, listener);
    }

    /**
     * Puts the player into its container and starts the preroll (when there is one) or the
     * content; the content plays by itself when the video is set to auto play.
     */
    public void start() {
        // Runs once per player and never after release.
        if (mStarted || mReleased) {
            return;
        }
        mStarted = true;
        // Adds the root only if no parent holds it yet.
        if (mRoot.getParent() == null) {
            mContainer.addView(mRoot, matchParent());
        }
        loadThumbnail();
        if (mVideoInfo.isAutoPlay()) {
            // requestAd sets this flag as well, so a preroll leads into the content even when auto
            // play is off.
            mPlayWhenReady = true;
        }
        // A preroll is requested only when an ad URL is set; the stream is then opened by
        // finishAd, not here.
        if (StringUtil.isNotEmpty(mImaUrl)) {
            requestAd();
        } else {
            openStream();
        }
        emitState(PlayerContract.State.LoadingPlayable);
    }

    /**
     * Plays (starting the player first when needed).
     */
    public void play() {
        if (mReleased) {
            return;
        }
        mPlayWhenReady = true;
        // Before start, play leaves the work to start(), which opens with mPlayWhenReady already
        // set.
        if (!mStarted) {
            start();
            return;
        }
        // While an ad is playing no stream is open yet, so play resumes the ad instead.
        if (isAdPlaying()) {
            mAdsManager.resume();
        } else if (mStream != null) {
            mStream.start();
            // Playing is emitted only for a prepared stream; otherwise onStreamReady starts
            // playback and emits it.
            if (mPrepared) {
                mThumbnail.setVisibility(View.GONE);
                emitState(PlayerContract.State.Playing);
            }
        }
        mControlLayer.update();
    }

    public void pause() {
        // Cleared first so an onStreamReady that comes later does not start playback.
        mPlayWhenReady = false;
        if (isAdPlaying()) {
            mAdsManager.pause();
        } else if (mStream != null) {
            mStream.pause();
        }
        mControlLayer.update();
        // Paused is emitted even when nothing was playing.
        emitState(PlayerContract.State.Paused);
    }

    /**
     * Closes the stream and any ad and takes the player out of its container.
     */
    public void release() {
        if (mReleased) {
            return;
        }
        // Set before teardown so callbacks arriving during it see the player as released.
        mReleased = true;
        mPlayWhenReady = false;
        unregisterReturnReceiver();
        destroyAd();
        // The stream is closed through the service by its video info, even if it never became
        // ready.
        StreamService.getInstance().closeStream(mVideoInfo);
        mStream = null;
        // Drops the ad timeout along with anything else pending.
        mHandler.removeCallbacksAndMessages(null);
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Takes the root out of whichever parent holds it, which may no longer be mContainer.
        if (mRoot.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRoot.getParent()).removeView(mRoot);
        }
        emitState(PlayerContract.State.Stop);
    }

    /**
     * An inactive player (its cell out of focus) hides its controls.
     */
    public void setActive(boolean active) {
        mActive = active;
        if (!active) {
            mControlLayer.hide();
        }
    }

    public boolean isActive() {
        return mActive;
    }

    /**
     * Seeks to the position in ms, now or once the stream is prepared.
     */
    public void setPlaybackPosition(int position) {
        // Seeks at once on a prepared stream; otherwise the position waits for onStreamReady.
        if (mPrepared && mStream != null) {
            mStream.seekTo(position);
        } else {
            mPendingPosition = position;
        }
    }

    public boolean isPlaying() {
        // False until the stream is prepared, whatever the play intent.
        return mPrepared && mStream != null && mStream.isPlaying();
    }

    public boolean isAdPlaying() {
        // True from the moment the ads manager arrives until finishAd; before the manager loads it
        // is false even though an ad was requested.
        return mAdsManager != null && !mAdDone;
    }

    @Override
    public void focusGained() {
        setActive(true);
        // Regaining focus resumes only auto-play videos; others stay paused.
        if (mVideoInfo.isAutoPlay()) {
            play();
        }
    }

    @Override
    public void focusLost() {
        // Losing focus pauses and then hides the controls.
        pause();
        setActive(false);
    }

    //--------------------------------------------------
    // content stream
    //--------------------------------------------------

    private void openStream() {
        // Opens at most one stream; onStreamError clears mStream so a later call can open again.
        if (mReleased || mStream != null) {
            return;
        }
        mErrorText.setVisibility(View.GONE);
        mSpinner.setVisibility(View.VISIBLE);
        // The service calls bindStreamProvider on mSurfaceProvider for the surface and reports
        // readiness to mStreamListener.
        mStream = StreamService.getInstance().openStream(mActivity, mVideoInfo, mSurfaceProvider, mStreamListener);
        mStream.setVolume(mMuted);
        // Passes the play intent right away; onStreamReady checks it again once the stream is
        // prepared.
        if (mPlayWhenReady) {
            mStream.start();
        }
    }

    private final StreamService.Listener mStreamListener = new StreamService.Listener() {
        @Override
        public void onStreamReady(StreamProvider streamProvider, MediaPlayer mediaPlayer) {
            if (mReleased) {
                return;
            }
            // Takes the provider the service reports as ready in place of the one from openStream.
            mStream = streamProvider;
            mPrepared = true;
            mSpinner.setVisibility(View.GONE);
            try {
                // Gives the view the video's size, for example 1280 by 720, so it can lay out to
                // that shape.
                mTextureView.setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                mTextureView.requestLayout();
            } catch (RuntimeException e) {
                // size unknown; the view keeps filling its container
            }
            // Mute is applied again in case it changed while the stream was preparing.
            streamProvider.setVolume(mMuted);
            // A position held back while preparing, say 42000 after a return from full screen, is
            // applied now and then cleared.
            if (mPendingPosition > 0) {
                streamProvider.seekTo(mPendingPosition);
                mPendingPosition = 0;
            }
            if (mPlayWhenReady) {
                streamProvider.start();
                mThumbnail.setVisibility(View.GONE);
                emitState(PlayerContract.State.Playing);
            } else {
                // Without a play intent the controls are shown so the user can start playback.
                mControlLayer.show();
            }
            mControlLayer.update();
        }

        @Override
        public void onStreamCompleted(StreamProvider streamProvider) {
            // Completion clears the play intent, shows the controls and logs the end with the
            // final position.
            mPlayWhenReady = false;
            mControlLayer.show();
            AnalyticsAgentUtil.logVideoEndEvent(streamProvider.getCurrentPosition());
            emitState(PlayerContract.State.Stop);
        }

        @Override
        public void onStreamError() {
            mPrepared = false;
            // Clearing the stream lets a later openStream try again; the error text stays up until
            // then.
            mStream = null;
            mSpinner.setVisibility(View.GONE);
            mErrorText.setVisibility(View.VISIBLE);
            AnalyticsAgentUtil.handlePlayerError("Inline stream failed: " + mVideoInfo.getContentUrl());
            emitState(PlayerContract.State.Stop);
        }
    };

    private final SurfaceProvider mSurfaceProvider = new SurfaceProvider() {
        @Override
        public void bindStreamProvider(StreamProvider streamProvider) {
            // With a surface already there the stream gets it now; otherwise it waits in
            // mSurfacePending.
            if (mSurface != null) {
                streamProvider.setSurface(mSurface);
                mSurfacePending = null;
            } else {
                mSurfacePending = streamProvider;
            }
        }
    };

    private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // Wraps the new texture in a Surface and hands it to the waiting stream, or to the
            // current one.
            mSurface = new Surface(surfaceTexture);
            StreamProvider target = mSurfacePending != null ? mSurfacePending : mStream;
            if (target != null) {
                target.setSurface(mSurface);
                mSurfacePending = null;
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (mStream != null) {
                // Detaches the stream before the Surface is released; returning true lets the
                // TextureView release its SurfaceTexture.
                mStream.setSurface(null);
            }
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    private void loadThumbnail() {
        String url = mVideoInfo.getThumbnailUrl();
        if (StringUtil.isEmpty(url)) {
            return;
        }
        new ImageLoader(new AsyncTaskListener<ImageLoader.ImageHolder[]>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(ImageLoader.ImageHolder[] result) {
                // The thumbnail is shown only if the player is not released, not playing yet and a
                // drawable arrived; playback hides it again.
                if (!mReleased && !isPlaying() && result.length > 0 && result[0].getDrawable() != null) {
                    mThumbnail.setImageDrawable(result[0].getDrawable());
                    mThumbnail.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void handleException(Exception e) {
                Log.w(TAG, "thumbnail: " + e.getMessage());
            }
        }, new ImageLoader.ImageHolder(url)).loadImages();
    }

    //--------------------------------------------------
    // controls
    //--------------------------------------------------

    private final PlaybackControlLayer.PlayerControl mPlayerControl = new PlaybackControlLayer.PlayerControl() {
        @Override
        public boolean isMuted() {
            return mMuted;
        }

        @Override
        public void setMuted(boolean muted) {
            // Stored even without a stream, so openStream and onStreamReady apply it later.
            mMuted = muted;
            if (mStream != null) {
                mStream.setVolume(muted);
            }
        }

        @Override
        public void onFullscreenPressed() {
            goToFullscreen();
        }

        @Override
        public void start() {
            play();
        }

        @Override
        public void pause() {
            GmfPlayer.this.pause();
        }

        @Override
        public int getDuration() {
            // Reports 0 until the stream is prepared.
            return mPrepared && mStream != null ? mStream.getDuration() : 0;
        }

        @Override
        public int getCurrentPosition() {
            return mPrepared && mStream != null ? mStream.getCurrentPosition() : 0;
        }

        @Override
        public void seekTo(int pos) {
            // Goes through setPlaybackPosition, so a seek before preparation is held back and not
            // lost.
            setPlaybackPosition(pos);
        }

        @Override
        public boolean isPlaying() {
            return GmfPlayer.this.isPlaying();
        }

        @Override
        public int getBufferPercentage() {
            return mStream != null ? mStream.getBufferPercentage() : 0;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            // Live content allows no seeking either way.
            return !mVideoInfo.isLive();
        }

        @Override
        public boolean canSeekForward() {
            return !mVideoInfo.isLive();
        }

        @Override
        public int getAudioSessionId() {
            return mStream != null ? mStream.getAudioSessionId() : 0;
        }
    };

    private void goToFullscreen() {
        // The position is read before pausing and is 0 when the stream is not prepared yet.
        int position = mPlayerControl.getCurrentPosition();
        pause();
        // The receiver is registered before the callback opens full screen, so the return
        // broadcast is not missed.
        registerReturnReceiver();
        AnalyticsAgentUtil.logFullscreenPressed(position);
        if (mFullscreenCallback != null) {
            mFullscreenCallback.onGoToFullscreen(position);
        }
    }

    private void registerReturnReceiver() {
        // Only one return receiver exists at a time.
        if (mReturnReceiver != null) {
            return;
        }
        mReturnReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // One-shot: the first return broadcast unregisters the receiver.
                unregisterReturnReceiver();
                if (mReleased) {
                    return;
                }
                boolean ended = intent.getBooleanExtra(Player.VIDEO_ENDED, false);
                int position = intent.getIntExtra(Player.CURRENT_POSITION, 0);
                // A full-screen run that reached the end restarts from 0; otherwise playback
                // continues where it stopped, e.g. 65000.
                setPlaybackPosition(ended ? 0 : position);
                if (mFullscreenCallback != null) {
                    // Passes whether the cell is still active so the callback can decide how to go
                    // on.
                    mFullscreenCallback.onReturnFromFullscreen(mActive);
                }
            }
        };
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReturnReceiver, new IntentFilter(Player.RETURN_FROM_FS_EVENT));
    }

    private void unregisterReturnReceiver() {
        if (mReturnReceiver != null) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReturnReceiver);
            mReturnReceiver = null;
        }
    }

    //--------------------------------------------------
    // IMA preroll
    //--------------------------------------------------

    private void requestAd() {
        mAdRequested = true;
        // The content follows the ad unless the player is paused before the ad part ends.
        mPlayWhenReady = true;
        mSpinner.setVisibility(View.VISIBLE);
        // The timeout starts before the request, so a request that never answers still leads to
        // the content.
        mHandler.postDelayed(mAdTimeout, AD_TIMEOUT_MS);
        try {
            ImaSdkFactory factory = ImaSdkFactory.getInstance();
            mImaPlayer = new IMAPlayer(mActivity);
            // The IMA player view sits inside the ad layer, which stays hidden until LOADED.
            mAdLayer.addView(mImaPlayer, matchParent());
            AdDisplayContainer displayContainer = factory.createAdDisplayContainer();
            displayContainer.setPlayer(mImaPlayer);
            displayContainer.setAdContainer(mImaPlayer.getUiContainer());
            mAdsLoader = factory.createAdsLoader(mActivity, factory.createImaSdkSettings(), displayContainer);
            mAdsLoader.addAdErrorListener(mAdErrorListener);
            mAdsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
                @Override
                public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
                    // A manager that arrives after the timeout, an error or release is destroyed
                    // instead of being used.
                    if (mAdDone || mReleased) {
                        event.getAdsManager().destroy();
                        return;
                    }
                    mAdsManager = event.getAdsManager();
                    mAdsManager.addAdErrorListener(mAdErrorListener);
                    mAdsManager.addAdEventListener(mAdEventListener);
                    // init() leads to the LOADED event, which starts the ad.
                    mAdsManager.init();
                }
            });
            AdsRequest request = factory.createAdsRequest();
            request.setAdTagUrl(mImaUrl);
            mAdsLoader.requestAds(request);
        } catch (Throwable t) {
            // Any failure while building the request goes straight to the content.
            Log.w(TAG, "Cannot request the ad: " + t.getMessage());
            finishAd();
        }
    }

    private final AdErrorEvent.AdErrorListener mAdErrorListener = new AdErrorEvent.AdErrorListener() {
        @Override
        public void onAdError(AdErrorEvent adErrorEvent) {
            // The same listener serves the loader and the manager; any ad error ends the ad part.
            Log.w(TAG, "Ad error: " + (adErrorEvent.getError() != null ? adErrorEvent.getError().getMessage() : ""));
            finishAd();
        }
    };

    private final AdEvent.AdEventListener mAdEventListener = new AdEvent.AdEventListener() {
        @Override
        public void onAdEvent(AdEvent adEvent) {
            switch (adEvent.getType()) {
                case LOADED:
                    // LOADED cancels the timeout, swaps the spinner for the ad layer and starts
                    // the ad.
                    mHandler.removeCallbacks(mAdTimeout);
                    mSpinner.setVisibility(View.GONE);
                    mAdLayer.setVisibility(View.VISIBLE);
                    mAdsManager.start();
                    break;
                case CONTENT_PAUSE_REQUESTED:
                    // The ad asks for the content to pause: the timeout is cancelled and any open
                    // stream is paused.
                    mHandler.removeCallbacks(mAdTimeout);
                    if (mStream != null) {
                        mStream.pause();
                    }
                    break;
                case CONTENT_RESUME_REQUESTED:
                // Resume and all-completed both end the ad part; the mAdDone guard makes the
                // second of them a no-op.
                case ALL_ADS_COMPLETED:
                    finishAd();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Ends the ad part, however it ended, and plays the content.
     */
    private void finishAd() {
        // Guard so a timeout, an error and completion together open the stream only once.
        if (mAdDone) {
            return;
        }
        mAdDone = true;
        mHandler.removeCallbacks(mAdTimeout);
        destroyAd();
        // After release the ad is still cleaned up, but no stream is opened.
        if (mReleased) {
            return;
        }
        // mPlayWhenReady, true since requestAd unless the player was paused, decides whether the
        // content starts.
        openStream();
    }

    private void destroyAd() {
        mHandler.removeCallbacks(mAdTimeout);
        // IMA teardown calls are wrapped so a throw is only logged and the fields below are still
        // cleared.
        try {
            if (mAdsManager != null) {
                mAdsManager.removeAdErrorListener(mAdErrorListener);
                mAdsManager.removeAdEventListener(mAdEventListener);
                mAdsManager.destroy();
            }
            if (mAdsLoader != null) {
                mAdsLoader.removeAdErrorListener(mAdErrorListener);
            }
        } catch (Throwable t) {
            Log.w(TAG, "destroyAd: " + t.getMessage());
        }
        // Cleared in any case, so isAdPlaying is false from now on.
        mAdsManager = null;
        mAdsLoader = null;
        if (mImaPlayer != null) {
            mImaPlayer.release();
            mAdLayer.removeView(mImaPlayer);
            mImaPlayer = null;
        }
        mAdLayer.setVisibility(View.GONE);
    }

    //--------------------------------------------------
    // React Native events
    //--------------------------------------------------

    /**
     * Sends the state to the React Native view holding the player's container, when there is an
     * emitter.
     */
    private void emitState(PlayerContract.State state) {
        // Events need an emitter and a container whose parent is a View.
        if (mEventEmitter == null || !(mContainer.getParent() instanceof View)) {
            return;
        }
        // The event goes to the id of the container's parent; a parent with no id gets no events.
        int targetTag = ((View) mContainer.getParent()).getId();
        if (targetTag == View.NO_ID) {
            return;
        }
        JavaOnlyMap event = new JavaOnlyMap();
        event.putString("state", state.name());
        if (mPlayable != null) {
            event.putString("id", mPlayable.getPlayableId());
        }
        // Position and duration come from mPlayerControl, so both are 0 before the stream is
        // prepared.
        event.putInt("position", mPlayerControl.getCurrentPosition());
        event.putInt("duration", mPlayerControl.getDuration());
        try {
            // A failure inside the emitter is logged and does not stop playback.
            mEventEmitter.receiveEvent(targetTag, PlayerContract.PLAYER_STATE_CHANGED, event);
        } catch (RuntimeException e) {
            Log.w(TAG, "emitState: " + e.getMessage());
        }
    }
}
