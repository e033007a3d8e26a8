/*
 * Drives IMA ads around a content video. It requests ads from one tag URL, acts as the SDK's
 * VideoAdPlayer by passing load, play and stop on to the ADPlaylistI host, and tells the host when
 * to pause, resume or start its content. Call load() first; onAdsManagerLoaded then initialises
 * the manager, the LOADED event starts it, and ALL_ADS_COMPLETED ends the cycle through destroy().
 * The host reports its player state back through onPlayerStatusChanged and onComplete. The flags
 * playingAD, videoStarted and videoPlaying are shared across these paths, and videoStarted keeps
 * content from being started twice.
 */
package com.calletro.util.ads.ima;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

public class ADPlayListController implements
        AdErrorEvent.AdErrorListener, AdEvent.AdEventListener, AdsLoader.AdsLoadedListener, VideoAdPlayer {

    final private static String Tag = "ADPlayListController";

    Context context;
    String IMAUrl;
    ADPlaylistI videoContainer;

    private FrameLayout adUiContainer;
    private AdMediaInfo adMediaInfo;

    /**
     * SDK callbacks registered through addCallback; each player status change is passed on to
     * every one of them.
     */
    final List<VideoAdPlayerCallback> adCallbacks
            = new ArrayList<VideoAdPlayerCallback>(1);

    /**
     * AdsManager exposes methods to control ad playback and listen to ad events.
     */
    protected AdsManager adsManager;

    /**
     * Requests ads and notifies listeners when they are loaded.
     */
    protected AdsLoader adsLoader;

    /**
     * An AdDisplayContainer wraps an ad rendering UI element.
     */
    protected AdDisplayContainer container;

    /**
     * ImaSdkSettings is used to pass settings to the SDK.
     */
    protected ImaSdkSettings sdkSettings;

    /**
     * Position reported while a mid-roll should not play; -1 when unset.
     */
    protected long constantPosition = -1;
    /**
     * playingAD is true from playAd until stopAd, release, a content resume or the end of all ads;
     * videoStarted turns true once playVideo has asked the host to start content; videoPlaying
     * follows the last content pause or resume request and gates contentComplete.
     */
    boolean playingAD = false;
    boolean videoStarted = false;
    boolean videoPlaying = false;

    /**
     * The host must itself be a Context, since it is cast to one; any other ADPlaylistI throws
     * ClassCastException here. The full-size frame built here is later handed to the SDK as the ad
     * container.
     */
    public ADPlayListController(ADPlaylistI container, String imaurl) {
        this.context = (Context) container;
        this.IMAUrl = imaurl;
        this.videoContainer = container;
        adUiContainer = new FrameLayout(context);
        adUiContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    /**
     * Starts the request cycle; destroy() needs both this call and a loaded ads manager, because
     * it uses adsLoader and adsManager.
     */
    public void load() {
        createAdsLoader();
    }

    private void createAdsLoader() {
        // The display container sends ad playback through this object as the VideoAdPlayer and
        // renders into adUiContainer.
        container = ImaSdkFactory.getInstance().createAdDisplayContainer();
        container.setPlayer(this);
        container.setAdContainer(adUiContainer);

        // Create an AdsLoader.
        adsLoader = ImaSdkFactory.getInstance().createAdsLoader(context, getImaSdkSettings(), container);
        // Add listeners for when ads are loaded and for errors.
        adsLoader.addAdErrorListener(this);
        // Listeners are attached before the request is made, so the loaded or error result of
        // requestAds has somewhere to go.
        adsLoader.addAdsLoadedListener(this);

        // Request ads.
        adsLoader.requestAds(buildAdsRequest());
    }

    private AdsRequest buildAdsRequest() {
        AdsRequest request = ImaSdkFactory.getInstance().createAdsRequest();

        request.setAdTagUrl(IMAUrl);

        return request;
    }

    private ImaSdkSettings getImaSdkSettings() {
        // Settings are created on the first call and the same instance is reused afterwards.
        if (sdkSettings == null) {
            sdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings();
        }
        return sdkSettings;
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        Log.e(Tag, "Error load ima - " + adErrorEvent.getError().getMessage());
        // Without ads the content still has to start.
        if (!videoStarted)
            playVideo();
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
        Log.d(Tag, "Ima Ads list Loaded ");
        adsManager = event.getAdsManager();
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);
        Log.d(Tag, "Starting init ima manger");
        // init() only prepares the manager; playback begins when the LOADED event arrives in
        // onAdEvent.
        adsManager.init();
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        Log.d(Tag, "Ima Event = " + adEvent.getType());

        switch (adEvent.getType()) {
            case ALL_ADS_COMPLETED:
                // After the last ad the host is told, then all listeners are removed and the
                // manager destroyed, so no more events arrive.
                playingAD = false;
                videoContainer.onImaPlaylistFinished();
                destroy();
                break;
            case CONTENT_PAUSE_REQUESTED:
                videoPlaying = false;
                // A pause request before content has started, as with a pre-roll, has nothing to
                // pause, so only the flag changes.
                if (videoStarted)
                    videoContainer.onPauseRequest();
                break;
            case CONTENT_RESUME_REQUESTED:
                videoPlaying = true;
                playingAD = false;
                // Resume the content if it already started, otherwise start it now.
                if (videoStarted)
                    videoContainer.onResumeRequest();
                else
                    playVideo();
                break;
            case LOADED:
                // Ads are ready to be played; start ad playback.
                adsManager.start();
                break;
            default:
                break;
        }
    }

    private void playVideo() {
        videoContainer.playVideo();
        videoStarted = true;
    }


    public void destroy() {
        adsLoader.removeAdErrorListener(this);
        adsLoader.removeAdsLoadedListener(this);
        adsManager.removeAdErrorListener(this);
        adsManager.removeAdEventListener(this);
        adsManager.destroy();
    }

    public enum PlayerStatus {
        PLAY,
        RESUME,
        STOP,
        PAUSE,
        FINISHED
    }


    @Override
    public VideoProgressUpdate getAdProgress() {
        // Example: with duration 30000, mid-roll not allowed and position 12000 on the first call,
        // the reported time freezes at 12000 until shouldPlayMiddRoll turns true; then the live
        // position is reported again and the freeze is reset.
        int duration = videoContainer.getDuration();
        // A duration of zero or less means the media is not ready; the SDK is told so and
        // constantPosition stays unchanged.
        if(duration <= 0){
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }
        if(!videoContainer.shouldPlayMiddRoll()){
            if(constantPosition == -1){
                constantPosition = videoContainer.getCurrentPosition();
            }
        } else {
            constantPosition = -1;
        }
        return new VideoProgressUpdate(constantPosition == -1 ? videoContainer.getCurrentPosition() : constantPosition ,
                duration);
    }


    @Override
    public int getVolume() {
        return 100;
    }

    @Override
    public void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo) {
        String url = adMediaInfo.getUrl();
        Log.d(Tag, "Load ima url  - " + url);
        // Kept so that later status relays can name the current ad media to the SDK callbacks.
        this.adMediaInfo= adMediaInfo;
        videoContainer.loadImaAd(url);
    }

    @Override
    public void playAd(AdMediaInfo adMediaInfo) {
        // The AdMediaInfo argument is not checked; the host plays whatever URL loadAd last handed
        // it.
        Log.i(Tag, "playAd");
        playingAD = true;
        Log.i(Tag, "playingAD = true");
        videoContainer.playImaAD();
    }

    @Override
    public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
        adCallbacks.remove(videoAdPlayerCallback);
    }

    @Override
    public void addCallback(VideoAdPlayerCallback aCallback) {
        adCallbacks.add(aCallback);
    }

    /**
     * Pause requests from the SDK are not passed on to the host.
     */
    @Override
    public void pauseAd(AdMediaInfo adMediaInfo) {
    }

    @Override
    public void stopAd(AdMediaInfo adMediaInfo) {
        Log.i(Tag, "stopAd");
        videoContainer.stopImaAD();
        playingAD = false;
        Log.i(Tag, "playingAD = false");
    }

    @Override
    public void release() {
        videoContainer.stopImaAD();
        playingAD = false;
    }


/* outer methods */

    public void onComplete() {
        // contentComplete is sent only after a content resume request with no pause request since,
        // so a completion during an ad break is dropped.
        if (videoPlaying)
            adsLoader.contentComplete();
    }

    /**
     * Passes the host's player state to every registered SDK callback, along with the stored
     * adMediaInfo; STOP has no case and is dropped.
     */
    public void onPlayerStatusChanged(PlayerStatus status) {

        switch (status){
            case FINISHED:
                for (VideoAdPlayerCallback callback : adCallbacks) {
                    callback.onEnded(adMediaInfo);
                }
                break;
            case PLAY:
                for (VideoAdPlayerCallback callback : adCallbacks) {
                    callback.onPlay(adMediaInfo);
                }
                break;
            case PAUSE:
                for (VideoAdPlayerCallback callback : adCallbacks) {
                    callback.onPause(adMediaInfo);
                }
                break;
            case RESUME:
                for (VideoAdPlayerCallback callback : adCallbacks) {
                    callback.onResume(adMediaInfo);
                }
                break;
        }

    }

    public boolean isPlayingAD() {
        // Reads the flag that playAd sets and that stopAd, release, a content resume and the end
        // of all ads clear.
        Log.i(Tag, "isPlayingAD = " + playingAD);
        return playingAD;
    }

}
