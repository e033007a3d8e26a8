/*
 * Plays a list of playables either inline, inside a host view, or in a separate fullscreen player
 * activity, and also shows pre-roll ads for atom entries as a plugin screen. The inline path runs
 * attachInline, which must come first because setupPlayer uses the cell view. Then playInline and
 * loadPlayable find a content URL directly, from VideoUrlCache, or through PlayerLoader and its
 * callback. setupVideo then picks an ad URL and builds a VideoInfo, and setupPlayer creates and
 * starts the GmfPlayer. Every state change goes through setPlayerState, which keeps mCurrentState
 * and the state observable in step. Pressing fullscreen on the inline controls saves the reached
 * second and opens the activity through startPlayer.
 */
package com.calletro.player.defaultplayer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calletro.R;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomEntryAdsPlayable;
import com.calletro.controller.PlayerLoader;
import com.calletro.model.APChannel;
import com.calletro.model.APModel;
import com.calletro.model.APVodItem;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.player.Player;
import com.calletro.player.PlayerLoaderI;
import com.calletro.player.VideoAdsUtil;
import com.calletro.player.defaultplayer.gmf.GmfPlayer;
import com.calletro.player.defaultplayer.gmf.cache.VideoUrlCache;
import com.calletro.player.defaultplayer.gmf.layeredvideo.PlaybackControlLayer;
import com.calletro.player.defaultplayer.gmf.model.VideoInfo;
import com.calletro.player.defaultplayer.gmf.view.VideoCellView;
import com.calletro.plugin_manager.advertisement.AdManager;
import com.calletro.plugin_manager.playersmanager.AdsConfiguration;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.PlayableConfiguration;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.plugin_manager.screen.PluginScreen;
import com.calletro.storefront.StoreFrontUtil;
import com.calletro.storefront.calledviewhandlers.StoreFrontPlayerHandler;
import com.calletro.util.APConnectivity;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.util.ui.ShareDialog;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Acts both as a player contract for the players manager and as a plugin screen; nearly all state
 * below is per instance.
 */
public class DefaultPlayerWrapper extends BasePlayer implements PlayerContract, PluginScreen {
    private static final String CELL_SHOW_ID_EXTENSION_KEY = "cell show id";
    /**
     * Its value is read as a string and parsed as a boolean; when the key is absent, inline auto
     * play stays on.
     */
    private static final String KEY_CONFIG_INLINE_AUTO_PLAY = "inline_auto_play";

    protected VideoCellView mVideoCellView;
    protected ViewGroup videoContainerView;
    protected Playable mCurrentPlayable;
    protected VideoInfo mCurrentVideo;
    protected String mCurrentImaAdUrl;
    /**
     * Read by playInline and isPlayerPlaying; only setPlayerState should write it, so that it
     * matches what the subject emitted.
     */
    protected PlayerContract.State mCurrentState = PlayerContract.State.DetachedFromCell;
    /**
     * A PublishSubject has no replay, so a subscriber gets only the states set after it
     * subscribes.
     */
    private PublishSubject<PlayerContract.State> statePublishSubject = PublishSubject.create();

    protected RCTEventEmitter eventEmitter;

    // Used to track video items in the player's list
    private int mCurrentPlayableIndex;
    /**
     * Only stored and returned here; nothing in this class acts on it.
     */
    private boolean videoOnHold = false;
    protected GmfPlayer mGmfPlayer;
    /**
     * The second reached in inline playback when fullscreen was pressed; it is set only by
     * onGoToFullscreen, and when above 0 startPlayer passes it on as the resume position.
     */
    private int mCurrentPostion = 0;
    /**
     * A lazy player removes its earlier inline view when attached again, and its videos start with
     * audio.
     */
    private boolean mIsLazyPlayer = false;
    private boolean mIsInlineAutoPlay = true;
    /**
     * The last configuration given to playInline or playInFullscreen; it supplies the ad extension
     * and a one-shot start time.
     */
    protected PlayableConfiguration configuration;

    private static final String SCREEN_NAME = "screen_name";
    private String mBroadcasterId;

    @Override
    public void init(Context context) {
        // Plugin parameters are read after the base init has run.
        super.init(context);
        setupConfiguration();
    }

    @Override
    public void init(List<Playable> playables, Context context) {
        super.init(playables, context);
        setupConfiguration();
    }

    /**
     * Loads information from the plugin configuration.
     */
    private void setupConfiguration() {
        Map configuration = getPluginConfigurationParams();
        if (configuration != null) {
            // Examples: "false" gives false, "TRUE" gives true because parseBoolean ignores case,
            // "yes" gives false, and no key gives true.
            mIsInlineAutoPlay = configuration.containsKey(KEY_CONFIG_INLINE_AUTO_PLAY) ? Boolean.parseBoolean((String) configuration.get(KEY_CONFIG_INLINE_AUTO_PLAY)) : Boolean.TRUE;
        }
    }

    @Override
    public PlayerContract.PlayerType getPlayerType() {
        return PlayerContract.PlayerType.Default;
    }

    @Override
    public void playInFullscreen(final PlayableConfiguration oldConfiguration, final int position, final Context context) {
        // Stored before the ad check so that startPlayer, and a later setupVideo, see the same
        // configuration.
        configuration = oldConfiguration;
        Playable currentPlayableFromList = getFirstPlayable();

        // Atom entry playables are wrapped in an APAtomEntryAdsPlayable with their ads parsed.
        Playable playable = parseAdsFromPlayableIfPossible(currentPlayableFromList);

        // The && short-circuits, so AdManager is never asked while offline. If an ad is shown,
        // this method starts no player itself.
        boolean displayAd = APConnectivity.isConnected(context) && AdManager.displayAdIfAvailable(context, playable, oldConfiguration, position);

        // No ad was displayed, so start the player directly.
        if (!displayAd) {
            // A list with more than one playable opens in playlist mode, in which no start time or
            // resume second is passed.
            boolean isPlayList = getPlayableList().size() > 1;
            startPlayer(position, context, isPlayList);
        }
    }

    private void startPlayer(final int position, final Context context, final boolean isPlayList) {
        Playable playable;
        // The manager's current player takes priority over this wrapper's own list;
        // onGoToFullscreen relies on this by re-initialising that player first.
        if (PlayersManager.getCurrentPlayer() != null) {
            playable = PlayersManager.getCurrentPlayer().getFirstPlayable();
        } else {
            playable = getFirstPlayable();
        }

        // Example: with one playable, a configuration and mCurrentPostion 42, the second branch
        // passes start and end times plus 42; with no configuration and 0, the last branch passes
        // only the playable and position.
        if (isPlayList) {
            Player.startPlayerActivity(context, getPlayableList().toArray(new Playable[getPlayableList().size()]), position);
        } else if (configuration != null && mCurrentPostion > 0) {
            Player.startPlayerActivity(context, new Playable[]{playable}, position, configuration.getStartTime(), configuration.getEndTime(), mCurrentPostion);
        } else if (configuration != null) {
            Player.startPlayerActivity(context, playable, position, configuration.getStartTime(), configuration.getEndTime());
        } else if (mCurrentPostion > 0) {
            Player.startPlayerActivity(context, playable, position, mCurrentPostion);
        } else {
            Player.startPlayerActivity(context, playable, position);
        }
    }

    /**
     * Set to this wrapper on attach, so re-attaching a lazy wrapper finds its own earlier view.
     */
    private DefaultPlayerWrapper currentInline;

    @Override
    public void attachInline(ViewGroup container) {
        // Stops and detaches the earlier cell view from its old container before a new one is
        // created, so the old one is not left behind.
        if (currentInline != null && mIsLazyPlayer) {
            currentInline.stopInline();
            currentInline.removeInline(currentInline.videoContainerView);
        }
        mVideoCellView = new VideoCellView(container.getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(mVideoCellView, lp);
        // Must run after the cell view exists; it passes the auto-play setting on.
        setupVideoCellView();
        setPlayerState(PlayerContract.State.AttachedToCell);
        videoContainerView = container;
        currentInline = this;
    }

    @Override
    public void removeInline(ViewGroup container) {
        if (currentInline != null) {
            // Unregisters the current cell view from the broker under that message id before the
            // view leaves the container.
            APMessageBroker.getInstance().removeListener(268435485, currentInline.mVideoCellView);
        }
        container.removeView(mVideoCellView);
        setPlayerState(PlayerContract.State.DetachedFromCell);
    }

    @Override
    public void playInline(final PlayableConfiguration oldConfiguration) {
        configuration = oldConfiguration;
        Playable currentPlayableFromList = getFirstPlayable();

        // Atom entry playables are wrapped in an APAtomEntryAdsPlayable with their ads parsed.
        final Playable playable = parseAdsFromPlayableIfPossible(currentPlayableFromList);

        // An identity check. An atom entry gets a new wrapper on every call, so for atom entries
        // it does not match and the video loads again.
        boolean isSamePlayable = playable == mCurrentPlayable;
        boolean isPlaying = mCurrentState == PlayerContract.State.Playing;
        if (isSamePlayable && isPlaying) {
            // Already playing the same item, so only a pending start time is applied and nothing
            // reloads.
            setPlaybackPosition(oldConfiguration);
            return;
        }
        mCurrentPlayable = playable;

        setPlayerState(PlayerContract.State.LoadingPlayable);
        loadPlayable();
    }

    @Override
    public void stopInline() {
        // State is published before release, so subscribers see Stop first.
        setPlayerState(PlayerContract.State.Stop);
        if (mGmfPlayer != null) {
            mGmfPlayer.release();
        }
    }

    @Override
    public void pauseInline() {
        setPlayerState(PlayerContract.State.Paused);
        if (mGmfPlayer != null) {
            mGmfPlayer.pause();
            // Marked inactive as well as paused; resumeInline does not undo either.
            mGmfPlayer.setActive(false);
        }
    }

    @Override
    public void resumeInline() {

    }

    private void setupVideoCellView() {
        mVideoCellView.setIsInlineAutoPlay(mIsInlineAutoPlay);
    }


    @Override
    public void setPlayerState(PlayerContract.State state) {
        // Base first, then the field, then the emission, so a subscriber calling isPlayerPlaying
        // already sees the new state.
        super.setPlayerState(state);
        mCurrentState = state;
        statePublishSubject.onNext(state);
    }

    public Observable<PlayerContract.State> getStateObservable() {
        return statePublishSubject;
    }

    private boolean isNextAvailable() {
        // Example: at index 1 of 3, next is available (2 < 3) and so is previous (0 >= 0); a
        // single-item list has neither, since isPlayList is false.
        return isPlayList() && (mCurrentPlayableIndex + 1 < getPlayableList().size());
    }

    private boolean isPreviousAvailable() {
        return isPlayList() && (mCurrentPlayableIndex - 1 >= 0);
    }

    private void goToNextVideo() {
        // At the last item nothing happens, and the index and current playable stay unchanged.
        if (isNextAvailable()) {
            mCurrentPlayableIndex = mCurrentPlayableIndex + 1;
            mCurrentPlayable = getPlayableList().get(mCurrentPlayableIndex);
            loadPlayable();
        }
    }

    private void goToPreviousVideo() {
        if (isPreviousAvailable()) {
            mCurrentPlayableIndex = mCurrentPlayableIndex - 1;
            mCurrentPlayable = getPlayableList().get(mCurrentPlayableIndex);
            loadPlayable();
        }
    }

    private boolean isPlayList() {
        List<Playable> playableList = getPlayableList();
        return playableList.size() > 1;
    }

    /**
     * Finds a URL in order: the playable itself, then the stream-id cache filled by setupVideo,
     * then a PlayerLoader whose result comes back through mPlayerLoaderCB.onItemLoaded.
     */
    protected void loadPlayable() {

        if (StringUtil.isNotEmpty(mCurrentPlayable.getContentVideoURL())) {
            setupVideo(mCurrentPlayable);
        } else {
            Playable playable = VideoUrlCache.getPlayableForStreamId(mCurrentPlayable.getPlayableId());
            if (playable != null) {
                setupVideo(playable);
            } else {
                // The broadcaster id is read anew on every loader request.
                mBroadcasterId = AppData.getProperty("broadcasterId");
                PlayerLoader playerLoader = new PlayerLoader(mPlayerLoaderCB, mBroadcasterId);
                playerLoader.loadItem();
            }
        }

    }

    protected void setupPlayer() {
        // Playing is set before the player exists, so subscribers see it even while setup is still
        // running.
        setPlayerState(PlayerContract.State.Playing);

        if (mGmfPlayer != null) {
            // The previous player is released so that only one GmfPlayer is bound to the cell
            // view.
            mGmfPlayer.release();
        }
        // The context is cast to Activity, so this path needs an Activity context.
        mGmfPlayer = new GmfPlayer((Activity) getContext(), mVideoCellView, mCurrentVideo, mCurrentImaAdUrl, mCurrentPlayable, eventEmitter);
        mGmfPlayer.setFullscreenCallback(mFullscreenCB);

        mGmfPlayer.addActionButton(ContextCompat.getDrawable(getContext(), R.drawable.ic_action_share), "Share", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGmfPlayer != null) {
                    mGmfPlayer.pause();
                }
                // The share text uses the list's first playable, not mCurrentPlayable, with
                // snippet parameters added after "?".
                String text = getFirstPlayable().getPublicPageURL() + "?" + UrlSchemeUtil.addSnippestParams(0, 0);
                ShareDialog.showCaptureVideoShareDialog((Activity) getContext(), text, getFirstPlayable().getPlayableName(), null);
            }
        });
        mGmfPlayer.start();

        mVideoCellView.setStreamPlayer(mGmfPlayer);
        mVideoCellView.setPlayerContract(this);

        Map<String, String> params = mCurrentPlayable.getAnalyticsParams();
        // The inline label is written into the map returned by the playable before logging.
        params.put("View", "Inline Player");

        AnalyticsAgentUtil.logTimedEvent(mCurrentPlayable.isLive() ? "Play Channel" : "Play VOD Item", params);
        // Applied after start, so the seek acts on a running player.
        setPlaybackPosition(configuration);
    }

    /**
     * Only atom entry playables are wrapped and have their ads parsed; any other playable is
     * returned as it is.
     */
    protected Playable parseAdsFromPlayableIfPossible(Playable playable) {
        // Atom entry playables are wrapped in an APAtomEntryAdsPlayable with their ads parsed.
        if (playable instanceof APAtomEntry.APAtomEntryPlayable) {
            playable = new APAtomEntryAdsPlayable(((APAtomEntry.APAtomEntryPlayable) playable).getEntry());
            VideoAdsUtil.parseAds((APAtomEntryAdsPlayable) playable);
        }
        return playable;
    }

    /**
     * Bridges the inline controls to the fullscreen activity and back.
     */
    PlaybackControlLayer.FullscreenCallback mFullscreenCB = new PlaybackControlLayer.FullscreenCallback() {

        @Override
        public void onGoToFullscreen(int mCurrentSeconds) {

            // Re-initialises the manager's current player with just this playable, so startPlayer
            // picks it as its first playable.
            PlayersManager.getCurrentPlayer().init(Collections.singletonList(mCurrentPlayable), getContext());

            mCurrentPostion = mCurrentSeconds;

            // Passed as a non-playlist, so with a saved second above 0 it resumes there (with
            // start and end times if a configuration is set).
            startPlayer(PlayerContract.NO_REQUEST_CODE, getContext(), false);

            AnalyticsAgentUtil.logFullscreenPressed(mCurrentSeconds);
        }

        @Override
        public void onReturnFromFullscreen(boolean isActive) {
            if (isActive) {
                // When the return reports active, the inline view is detached from its container.
                removeInline(videoContainerView);
            }
        }
    };

    private PlayerLoaderI mPlayerLoaderCB = new PlayerLoaderI() {

        @Override
        public String getItemId() {
            // Null for anything other than APVodItem or APChannel.
            return getCalletroModelID(mCurrentPlayable);
        }

        @Override
        public Playable getPlayable() {
            return mCurrentPlayable;
        }

        @Override
        public void onItemLoaded(Playable p) {
            setupVideo(p);
        }

        @Override
        public boolean isFinishing() {
            // Contexts that are not activities are never treated as finishing.
            if (getContext() instanceof Activity) {
                return (((Activity) getContext()).isFinishing());
            }
            return false;
        }

        @Override
        public void showMediaErroDialog() {

            // The toast is posted to the UI thread; without an Activity context no error is shown.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "Error downloading VOD item from CMS", Toast.LENGTH_LONG).show();
                    }

                });
            }
        }
    };

    private void setupVideo(final Playable p) {
        // Reset for every video, so an ad URL never carries over from the previous item.
        mCurrentPlayable = p;
        mCurrentImaAdUrl = null;

        // An ad extension from the configuration takes priority over the playable's own pre-roll
        // URL. If neither applies, mCurrentImaAdUrl stays empty for this video.
        if ((configuration != null) && (configuration.getAdsConfiguration() != null) && (!configuration.getAdsConfiguration().isSkipAd())) {
            // If advertisement is required for the item and exists.
            mCurrentImaAdUrl = VideoAdsUtil.getExtension(configuration.getAdsConfiguration().getExtensionName());
        } else {
            // If there is a pre-roll ad
            if (mCurrentPlayable != null && !StringUtil.isEmpty(mCurrentPlayable.getPrerollVideoURL())) {
                mCurrentImaAdUrl = mCurrentPlayable.getPrerollVideoURL();
            }
        }
        // An empty content URL on a single item sends the user to the store front, and no player
        // is built; in a playlist setup continues.
        if (StringUtil.isEmpty(mCurrentPlayable.getContentVideoURL()) && !isPlayList()) {
            // No content URL: open the store front instead
            StoreFrontUtil.openStoreFrontWithPlayable(new StoreFrontPlayerHandler(getContext()), p);
            return;
        }

        //If there is ima url for preroll, we should not auto start content player
        boolean isAutoPlay = mIsInlineAutoPlay;
        // Example: with auto play on and a pre-roll URL set, the VideoInfo gets false; with no ad
        // URL it keeps the configured value.
        if (StringUtil.isNotEmpty(mCurrentImaAdUrl)) {
            // An ad URL turns auto play off for this video only.
            isAutoPlay = false;
        }
        mCurrentVideo = new VideoInfo(
                mCurrentPlayable.getContentVideoURL(),
                mCurrentPlayable.getPlayableId(),
                mCurrentPlayable.isLive(),
                isAutoPlay,
                mCurrentPlayable.getPlayableName());
        // Lazy-loaded players start with audio; other players use false.
        mCurrentVideo.setStartWithAudio(mIsLazyPlayer);
        // Cached by playable id, so a later loadPlayable for the same stream skips the loader.
        VideoUrlCache.cachePlayableForStreamId(mCurrentPlayable.getPlayableId(), mCurrentPlayable);
        setupPlayer();
    }

    public static String getCalletroModelID(Playable p) {
        // Only APVodItem and APChannel count as Calletro models; any other playable gets null.
        if (isCalletroModel(p)) {
            return ((APModel) p).getId();
        }

        return null;
    }

    public static boolean isCalletroModel(Playable playable) {
        return playable instanceof APVodItem ||
                playable instanceof APChannel;
    }


    @Override
    public void setPlayerOnHold(boolean onHold) {
        videoOnHold = onHold;
    }

    @Override
    public boolean isPlayerOnHold() {
        return videoOnHold;
    }

    @Override
    public boolean isPlayerPlaying() {
        return mCurrentState == PlayerContract.State.Playing;
    }

    @Override
    public void setIsLazyLoadedPlayer(boolean isLazyLoadedPlayer) {
        mIsLazyPlayer = isLazyLoadedPlayer;
    }

    @Override
    public boolean isLazyLoadedPlayer() {
        return mIsLazyPlayer;
    }

    @Override
    public void setEventEmitter(RCTEventEmitter rctNativeAppEventEmitter) {
        eventEmitter = rctNativeAppEventEmitter;
    }

    @Override
    public RCTEventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public void setPlaybackPosition(PlayableConfiguration configuration) {
        // The start time is used once: for example, 30 sets the configuration to 0 and seeks to
        // 30, so a second call does nothing. Values of 0 or less are ignored, and a value above 0
        // expects mGmfPlayer to exist.
        if (configuration != null) {
            int startTime = configuration.getStartTime();
            if (startTime > 0) {
                configuration.setStartTime(0);
                mGmfPlayer.setPlaybackPosition(startTime);
            }
        }
    }

    /**
     * Call to display a preroll ad
     */
    @Override
    public void present(
            Context applicationContext,
            final HashMap<String, Object> settings,
            final Serializable dataSource,
            final boolean animated) {
        // The data source must be an APAtomEntry. Missing settings keys become the string "null"
        // through String.valueOf.
        Playable playable = ((APAtomEntry) dataSource).getPlayable();
        AdsConfiguration adsConfiguration = new AdsConfiguration();
        adsConfiguration.setCategoryId(String.valueOf(settings.get(CELL_SHOW_ID_EXTENSION_KEY)));
        // The extension is chosen by the live flag of the entry's playable.
        adsConfiguration.setExtensionName(VideoAdsUtil.getPrerollExtension(playable.isLive(), false));
        adsConfiguration.setScreenType("ATOM Video Article");
        adsConfiguration.setAnalyticsScreenName(String.valueOf(settings.get(SCREEN_NAME)));
        VideoAdsUtil.playAdVideo(applicationContext, playable, PlayerContract.NO_REQUEST_CODE, adsConfiguration);
    }

    @Override
    public Fragment generateFragment(HashMap<String, Object> settings, Serializable dataSource) {
        // The default player plugin does not generate the fragment based on the data source.
        // Therefore we return null for the fragment parameter.
        return null;
    }
}
