/*
 * Wraps an IMATrackingVideoView in a FrameLayout and forwards each VideoAdPlayer call from the IMA
 * SDK to it. Load, play, pause, stop and release all go to the video view. The SDK's callbacks are
 * stored there, and ad progress is read from it. Volume is the only value computed here.
 */
package com.calletro.util.ads.ima;

import android.content.Context;
import android.media.AudioManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

/**
 * The ad player given to the IMA SDK: an IMATrackingVideoView for the ad video with a container
 * above it where the SDK draws its own ad UI (countdown, skip, learn more).
 */
public class IMAPlayer extends FrameLayout implements VideoAdPlayer {

    private final IMATrackingVideoView mVideo;
    private final FrameLayout mUiContainer;

    public IMAPlayer(Context context) {
        super(context);
        mVideo = new IMATrackingVideoView(context);
        addView(mVideo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the video, so FrameLayout draws it on top. Swapping the two addView calls
        // would put the SDK's ad UI behind the video.
        mUiContainer = new FrameLayout(context);
        addView(mUiContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The video view calls this only when the ad plays to its end, and after it has told the SDK's
     * callbacks onEnded.
     */
    public void setCompletionCallback(IMATrackingVideoView.CompleteCallback callback) {
        mVideo.setCompleteCallback(callback);
    }

    public ViewGroup getUiContainer() {
        return mUiContainer;
    }

    public IMATrackingVideoView getVideo() {
        return mVideo;
    }

    /**
     * The pod info is dropped. Only the media info is kept by the video view, which passes it back
     * in every later callback.
     */
    @Override
    public void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo) {
        mVideo.load(adMediaInfo);
    }

    @Override
    public void playAd(AdMediaInfo adMediaInfo) {
        mVideo.play();
    }

    @Override
    public void pauseAd(AdMediaInfo adMediaInfo) {
        mVideo.pause();
    }

    @Override
    public void stopAd(AdMediaInfo adMediaInfo) {
        mVideo.stopPlayback();
    }

    /**
     * Works the same as stopAd. Callbacks registered by the SDK are not removed here.
     */
    @Override
    public void release() {
        mVideo.stopPlayback();
    }

    @Override
    public void addCallback(VideoAdPlayerCallback callback) {
        mVideo.addCallback(callback);
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback callback) {
        mVideo.removeCallback(callback);
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        return mVideo.getProgress();
    }

    /**
     * The media volume in percent.
     */
    @Override
    public int getVolume() {
        // Example: stream volume 7 of a maximum of 15 gives 7 * 100 / 15 = 46, since integer
        // division truncates. It returns 100 when there is no audio service or the maximum is 0,
        // which also avoids dividing by zero.
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return 100;
        }
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return max > 0 ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max : 100;
    }
}
