/*
 * Full-screen video activity that plays one item or a list of items passed in its launching
 * Intent, showing a preloader until the stream is ready. Each item goes from loadPlayable to
 * onItemLoaded (directly when the download plugin has it, otherwise through a new PlayerLoader),
 * then processPaidItems gates it through the login plugin or storefront, and setUpPlayable picks a
 * splash image, a preroll, an ad playlist or the main stream. Each stream is prepared in
 * prepareVideo, polled in waitForHLSVodToBeReady until a duration is known, and started by
 * finalizeOnPrepare and playVideo. The shared fields playable, playableIndex, streamUrl,
 * videoCurrentPosition and the snippet start and end positions carry state between these steps,
 * the lifecycle callbacks, the JavaScript overlay handlers and the ad-playlist callbacks. When
 * playback ends, the activity either moves to the next list item or sets a result, sends a local
 * broadcast and finishes.
 */
package com.calletro.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calletro.activities.OrientedWebView;
import com.calletro.activities.base.APBaseActivity;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.analytics.AnalyticsUtils;
import com.calletro.app.APDynamicConfiguration;
import com.calletro.app.CustomApplication;
import com.calletro.controller.PlayerLoader;
import com.calletro.downloader.DownloaderUtil;
import com.calletro.interfaces.Downloader;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.model.APChannel;
import com.calletro.model.APEndUserProfile;
import com.calletro.model.APModel;
import com.calletro.model.APVodItem;
import com.calletro.player.BasePlayerConfiguration.OnPlayerFinishedListener;
import com.calletro.player.controller.APLightFavoritesMediaController;
import com.calletro.player.controller.APLightMediaController;
import com.calletro.player.controller.APMediaController;
import com.calletro.player.controller.APMediaControllerI;
import com.calletro.player.controller.APSocialBarData;
import com.calletro.player.wrappers.PlayerViewWrapper;
import com.calletro.plugin_manager.cast.CastPlugin;
import com.calletro.plugin_manager.cast.ChromecastManager;
import com.calletro.plugin_manager.login.LoginContract;
import com.calletro.plugin_manager.login.LoginManager;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.storefront.StoreFrontUtil;
import com.calletro.storefront.calledviewhandlers.StoreFrontPlayerHandler;
import com.calletro.storefront.calledviewhandlers.StoreFrontViewHandlerI;
import com.calletro.stream.StreamUtil;
import com.calletro.util.APConnectivity;
import com.calletro.util.AppData;
import com.calletro.util.FacebookUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.TimeUtil;
import com.calletro.util.TwitterUtil;
import com.calletro.util.TwitterUtil.TweetListener;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.util.ads.ima.ADPlayListController;
import com.calletro.util.ads.ima.ADPlayListController.PlayerStatus;
import com.calletro.util.ads.ima.ADPlaylistI;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.facebook.listeners.FBActionListener;
import com.calletro.util.facebook.model.FBModel;
import com.calletro.util.facebook.permissions.APPermissionsType;
import com.calletro.util.facebook.permissions.PlayerFBPermissions;
import com.calletro.util.facebook.share.model.FBShare;
import com.calletro.util.javascript.JSInterface;
import com.calletro.util.javascript.JavaScriptChromeClient;
import com.calletro.util.ui.APUIUtils;
import com.calletro.util.ui.APVideoViewWrapper;
import com.calletro.util.ui.APVideoViewWrapper.OnErrorListener;
import com.calletro.util.ui.APVideoViewWrapper.OnInfoListener;
import com.calletro.util.ui.APVideoViewWrapper.OnPlaybackCompletionListener;
import com.calletro.util.ui.APVideoViewWrapper.OnPreparedListener;
import com.calletro.util.ui.MenuHandler;
import com.calletro.util.ui.ScreenOffView;
import com.calletro.util.ui.ShareDialog;
import com.calletro.util.ui.VideoPreloader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Player extends APBaseActivity implements CastPlayer, PlayerLoaderI, ADPlaylistI, AsyncTaskListener<ImageLoader.ImageHolder[]> {

	/**
	 * Intent extra key for the Playable array; startPlayerActivity writes it and onCreate reads it
	 * back.
	 */
	public static final String PLAYABLE_KEY = "playable_key";
	/**
	 * playableArray is the list being played; playable starts as the element at playableIndex, but
	 * onItemLoaded replaces it with the instance it receives, and the array is not updated with
	 * that instance.
	 */
	protected Playable[] playableArray;
	protected Playable playable;
	protected String broadcasterId;
	/**
	 * Main content URL copied from the loaded playable in onItemLoaded; it is used for the main
	 * stream, for error retries and when an ad break hands back to the content.
	 */
	protected String streamUrl;
	/**
	 * Ad playlist URL; onCreate resets it to null, and setUpPlayable turns the ad playlist on only
	 * when this is non-empty and the activity was not restored.
	 */
	protected String playlistUrl;
	/**
	 * Playback position kept across pause, instance-state restore and the resume dialog. It is
	 * seeded from the CURRENT_POSITION extra and applied through seekTo in restorePosition. A
	 * value of 0 also tells playVideo that playback starts from the beginning, which starts the
	 * timed analytics event.
	 */
	protected int videoCurrentPosition = 0;
	protected APVideoViewWrapper videoView;
	private static final String START_POSITION = "startPosition";
	private static final String END_POSITION = "endPosition";
	/**
	 * Snippet bounds read from the START_POSITION and END_POSITION extras; they default to -1 when
	 * absent, and startPlayerActivity passes 0 for ordinary playback.
	 */
	protected int startPosition;
	protected int endPosition;
	/**
	 * One-shot timer that checks for the snippet end; StopPlayerTask reschedules it, and onDestroy
	 * cancels it.
	 */
	protected Timer stopVideoTimer;
	/**
	 * True only when startPosition is above 0. In this mode no media controller is attached, the
	 * persistent resume prompt is skipped, and completion shows the snippet dialog instead of
	 * ending the player.
	 */
	protected boolean isSnippestMode = false;
	/**
	 * Set when onPause interrupts a playing video or when an activity result asks for it; onResume
	 * then calls resumeVideo, and onStop clears the flag.
	 */
	protected boolean isVideoResumeNeeded = false;
	protected PlayerLoader loader;
	protected int screenWidth;
	protected int screenHeight;
	protected int playableIndex;
	/**
	 * The preloader is shown by startPreloader while an item loads, while an ad loads and on the
	 * first error retry; stopPreloader hides it once playback begins.
	 */
	protected VideoPreloader preloaderContainer;
	protected ScreenOffView screenOffView;
	/**
	 * Delays the move from the splash image to the preroll or content by 4000 ms; onDestroy
	 * cancels it.
	 */
	protected Timer preloaderTimer;
	protected RelativeLayout playerContainer;
	protected ImageView splash;
	protected JSInterface jsInterface;
	protected WebView webOverlay;
	protected WebView widgetWebView;
	protected JSInterface widgetJSInterface;

	/**
	 * These three flags are computed in setUpPlayable from the item's splash, preroll and playlist
	 * URLs, and all stay false for a restored activity.
	 */
	boolean showPreroll;
	boolean showSplash;
	boolean showPlaylist = false;

	/**
	 * Ensures the preloader is shown again only on the first retry in PlayerOnErrorListener, not
	 * on every retry.
	 */
	boolean onErrorPreloadStart = false;
	private Handler JSHandler;

	private PowerManager.WakeLock mWakeLock = null;
	private PowerManager.WakeLock mDimLock = null;
	private MenuHandler menuHandler = null;
	/**
	 * The options menu is built only after main content (not a preroll) has started playing.
	 */
	private boolean itemStartedPlaying = false;

	/**
	 * Stays true while a Facebook share started from the overlay is open, so that playVideo does
	 * not start the video behind the share UI.
	 */
	private boolean isBackFromFBDialog = false;
	/**
	 * The overlay URL is loaded only once; later calls to playVideo just make the overlay visible
	 * again.
	 */
	protected boolean overlayLoaded = false;

	public static final String IS_VIDEO_RESUME_NEEDED = "IS_VIDEO_RESUME_NEEDED";
	public static final String SAVED_CURRENT_POSITION = "savedCurrentPosition";
	public static final String CURRENT_POSITION = "currentPosition";
	public static final String DEFAULT_PLAYER_CONTROLLER = "customMediaController";
	public static final String LIGHT_PLAYER_CONTROLLER = "lightCustomMediaController";
	public static final String LIGHT_FAVORITES_PLAYER_CONTROLLER = "lightCustomFavoritesMediaController";

	// result codes
	public static int RESULT_CODE_USER_CLOSED = 1;
	/**
	 * Activity result codes; onCreate sets USER_CLOSED as the default, the completion listener
	 * sets VIDEO_ENDED, and the error dialog and exhausted retries set VIDEO_ERROR.
	 */
	public static int RESULT_CODE_VIDEO_ENDED = 2;
	public static int RESULT_CODE_VIDEO_ERROR = 3;
	public static int RESULT_CODE_LOAD_ERROR = 4;

	/**
	 * Action and extras of the local broadcast sent by returnFromFullscreen, and the marker that
	 * onActivityResult looks for to finish the player.
	 */
	public static final String RETURN_FROM_FS_EVENT = "returnFromFullscreen";
	public static final String VIDEO_ENDED = "videoEnded";
	public static final String ON_BACK_BUTTON_PRESSED = "onBackButtonPressed";

	public BasePlayerConfiguration playerConfig;

	// Google IMA
	ADPlayListController adPlayListController = null;
	/**
	 * Resume-position session for non-live APVodItem content. It is created in finalizeOnPrepare
	 * or handleStopSegment, started and stopped across the lifecycle, and disposed in onDestroy.
	 */
	protected PersistentResumeSession persistResumeSession = null;

	// analytics
	boolean analyticTrackingSessionStarted = false;
	/**
	 * Number of retries of streamUrl after errors; PlayerOnErrorListener allows 10 before giving
	 * up.
	 */
	private int retryCounter = 0;

	/**
	 * Makes the focus-triggered preloader start happen only on the first focus gain.
	 */
	boolean preloaderHasRun = false;

	/**
	 * Player-session analytics are initialized only for the first item that reaches playVideo in
	 * this activity.
	 */
	private boolean playerSessionAnalyticsInitialized = false;

	AlertDialog alert;
	/**
	 * Polling machinery for waitForHLSVodToBeReady: the handler and runnable retry every 100 ms,
	 * and noNeedToWaitNoMore, once set, lets every later prepare in this activity skip the wait.
	 */
	Handler preloaderHandler = null;
	Runnable recursiveWaitForHls = null;
	boolean noNeedToWaitNoMore = false;

	protected CastPlugin castPlugin;
	private Dialog playerResumeDialog;
	/**
	 * Set to true only at declaration. Showing the resume prompt or stopping the activity sets it
	 * to false, so the prompt appears at most once per activity instance.
	 */
	private boolean shouldShowPersistentResume = true;

	/**
	 * Stays null when the native controller is used or when setMediaController has not run
	 * (prerolls and snippet mode), which is why callers null-check it.
	 */
	APMediaControllerI customMediaController;

	/**
	 * Taps on the video toggle the controller. playImaAD detaches this listener for ads, and
	 * onResumeRequest and playVideo reattach it.
	 */
	OnClickListener onVideoClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			toggleOnScreenViews();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must exist before the playable array is read and the wrappers are initialized,
		// because later steps look up views by resource name.
		setContentView(getLayout());
		playableIndex = 0;
		// The extra comes back as an Object[] even though a Playable[] was put in. Arrays.copyOf
		// with Playable[].class builds a typed array, and the first element is played first.
		Object[] objectArray = (Object[]) getIntent().getSerializableExtra(PLAYABLE_KEY);
		playableArray = Arrays.copyOf(objectArray, objectArray.length, Playable[].class);
		playable = playableArray[playableIndex];

		broadcasterId = AppData.getProperty("broadcasterId");
		playlistUrl = null;
		videoCurrentPosition = getIntent().getIntExtra(CURRENT_POSITION, 0);

		startPosition = getIntent().getIntExtra(START_POSITION, -1);
		endPosition = getIntent().getIntExtra(END_POSITION, -1);

		// For example, startPosition 30000 enables snippet mode, while 0 (the value passed for
		// normal playback) or -1 (no extra) does not.
		isSnippestMode = startPosition > 0;

		screenWidth = OSUtil.getScreenWidth(this);
		screenHeight = OSUtil.getScreenHeight(this);

		aqquireWakeLocks();

		videoView = (APVideoViewWrapper) findViewById(OSUtil.getResourceId("video_view"));
		videoView.initVideoView(StreamUtil.getVideoViewImplementation());
		playerConfig = APDynamicConfiguration.getPlayerConfiguration();
		// Registers this activity with the shared player configuration; onDestroy clears it with
		// setPlayer(null).
		playerConfig.setPlayer(this);

		int webViewResourceId = OSUtil.getResourceId("widget_webview");
		// A resource id of 0 means the layout has no widget web view, so widgetWebView stays null;
		// removeWidgetWebView and isWidgetWebViewVisible check for that.
		if (webViewResourceId != 0){
			widgetWebView = (WebView) findViewById(webViewResourceId);
			setupWidgetWebView();
		}

		screenOffView = (ScreenOffView) findViewById(OSUtil.getResourceId("screen_off_layout"));

		// webOverlay is only looked up when EPG is enabled, so every later use of it is guarded by
		// the same disableEPG check.
		if (!playerConfig.disableEPG) {
			webOverlay = (WebView) findViewById(OSUtil.getResourceId("web_overlay"));
			webOverlay.setBackgroundColor(0);

			// The page-finished client, which reveals the overlay and sends analytics, is attached
			// only when there is connectivity at creation time.
			if (APConnectivity.isConnected(this)) {
				webOverlay.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						webOverlay.setBackgroundColor(Color.TRANSPARENT);
						view.setVisibility(View.VISIBLE);
						AnalyticsUtils.sendOpenWebViewAnalytics(url);
					}
				});
			}

			final WebSettings webSettings = webOverlay.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setLightTouchEnabled(true);

			// Overlay JavaScript reaches the app through the object named ClientInterface; its
			// messages are delivered to PlayerJSHandlerCallback.
			Handler.Callback jsCallback = new PlayerJSHandlerCallback();
			jsInterface = JSInterface.getInstance(this, webOverlay, jsCallback);
			webOverlay.addJavascriptInterface(jsInterface, "ClientInterface");
			webOverlay.setWebChromeClient(new JavaScriptChromeClient(this));
		}

		// The position saved by onSaveInstanceState overrides the one from the Intent when the
		// activity is recreated.
		if (isActivityRestored) {
			videoCurrentPosition = savedInstanceState.getInt(SAVED_CURRENT_POSITION,
					0);
		}

		preloaderContainer = (VideoPreloader) findViewById(OSUtil.getResourceId("video_preloader"));
		splash = (ImageView) findViewById(OSUtil.getResourceId("splash"));
		playerContainer = (RelativeLayout) findViewById(OSUtil.getResourceId("player_container"));
		menuHandler = playerConfig.getMenuHandler(this);
		// Default result until playback ends or fails; the completion and error paths overwrite
		// it.
		setResult(RESULT_CODE_USER_CLOSED);

		startPreloader();
		videoView.onCreate();
		storeFrontHandler = new StoreFrontPlayerHandler(this);
		// Cast setup failures are only logged, so the player continues without casting.
		try {
			castPlugin = ChromecastManager.getInstance().getChromecastPlugin();
			if (castPlugin != null) {
				castPlugin.init(this, getLifecycle(), getPlayerConfig());
			}
		} catch (Exception error) {
			Log.e("player", "cast error: " + error.getMessage());
		}

		// Runs last, so that all views, the config and the cast plugin are ready before the item
		// is resolved.
		loadPlayable();
	}

	private String getCalletroModelID() {
		return playable.getPlayableId();
	}

	/**
	 * True when the current item is an APVodItem; this gates resume tracking in onRestart and
	 * onStop and the item id in the social bar data.
	 */
	private boolean isCalletroModel() {
		return playable instanceof APVodItem;
	}

	public void onStart() {
		super.onStart();
		AppData.setPlayerRunning(true);
		videoView.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Resume tracking stopped in onStop restarts here, but only for non-live VOD items.
		if (isCalletroModel()
				&& !(playable.isLive())) {
			if (persistResumeSession != null) {
				persistResumeSession.startTracking();
			}
		}

		// When the video view needs a reload, the preloader covers the wait; otherwise only the
		// overlay page is reloaded.
		if (videoView.handleReload()) {
			startPreloader();
		} else if (!playerConfig.disableEPG) {
			webOverlay.reload();
		}

		videoView.onRestart();

	}

	@Override
	public void onResume() {
		super.onResume();
		videoView.onResume();
		if (isVideoResumeNeeded) {
			resumeVideo();
		}
	}

	public void onPause() {
		super.onPause();
		// The position is captured before pausing. The flag is set only if the video was playing,
		// so a video the user paused stays paused on return.
		videoCurrentPosition = videoView.getCurrentPosition();

		if (videoView.isPlaying()) {
			pauseVideo();
			isVideoResumeNeeded = true;
		}
		videoView.onPause();
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt(SAVED_CURRENT_POSITION,
				videoView.getCurrentPosition());
	}

	public void onStop() {
		super.onStop();

		// The resume dialog is dismissed and dropped so it is not left showing when the activity
		// stops.
		if (playerResumeDialog != null) {
			playerResumeDialog.dismiss();
			playerResumeDialog = null;
		}

		AppData.setPlayerRunning(false);

		if (!playerConfig.disableEPG) {
			webOverlay.setVisibility(View.GONE);
		}

		if (isCalletroModel()
				&& !playable.isLive()) {
			if (persistResumeSession != null) {
				persistResumeSession.stopTracking();
			}
		}
		// Clearing the flag means onResume after a stop does not seek. Playback is stopped
		// outright, and the prompt is disabled for the rest of this activity's life.
		isVideoResumeNeeded = false;
		stopVideo();

		videoView.onStop();

		shouldShowPersistentResume = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Closes the timed event opened in playVideo. The event name ("Play Channel" or "Play VOD
		// Item") must match the one used there, which is chosen by isLive.
		if (analyticTrackingSessionStarted) {
			if (playable.isLive()) {
				Map<String, String> parametersMap = playable.getAnalyticsParams();
				parametersMap.put("View",
						"Full screen Player");
				AnalyticsAgentUtil.endTimedEvent("Play Channel", parametersMap);

			} else {
				AnalyticsAgentUtil.endTimedEvent(
						"Play VOD Item", getExtraTimedParams());
			}
		}

		APUIUtils.setOrientation(this);

		videoView.onDestroy();

		AppData.setPlayerRunning(false);

		// Clears the back reference in the shared configuration, releases both wake locks taken in
		// onCreate, and cancels every pending timer and poll so none of them fires after
		// destruction.
		playerConfig.setPlayer(null);
		mWakeLock.release();
		mDimLock.release();

		if (stopVideoTimer != null) {
			stopVideoTimer.cancel();
			stopVideoTimer = null;
		}

		if (preloaderTimer != null) {
			preloaderTimer.cancel();
			preloaderTimer = null;
		}

		if (preloaderHandler != null) {
			preloaderHandler.removeCallbacks(recursiveWaitForHls);
			preloaderHandler = null;
		}

		if (persistResumeSession != null) {
			persistResumeSession.dispose();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Starts the preloader when the window first gains focus; later focus changes are ignored.
		if (hasFocus && !preloaderHasRun) {
			// start the preloader the first time the window gains focus
			startPreloader();
			preloaderHasRun = true;
		}
	}

	public void startPreloader() {
		preloaderContainer.start(playable);
		playerContainer.setVisibility(View.GONE);
		splash.setVisibility(View.GONE);
	}

	public void stopPreloader() {
		preloaderContainer.stop();
		preloaderContainer.setVisibility(View.GONE);
		splash.setVisibility(View.GONE);
	}

	public boolean isNextAvailable() {
		// Example: with 3 items, index 2 has no next item and index 0 has no previous item; with a
		// single item isPlayList is false, so both checks are false.
		return isPlayList() && playableIndex + 1 < playableArray.length;
	}

	public boolean isPreviousAvailable() {
		return isPlayList() && playableIndex - 1 >= 0;
	}

	public void goToNextVideo() {
		// Moving to another index reruns the whole loadPlayable pipeline for the new item.
		if (isNextAvailable()) {
			playableIndex++;
			playable = playableArray[playableIndex];
			loadPlayable();
		}
	}

	public void goToPreviousVideo() {
		if (isPreviousAvailable()) {
			playableIndex--;
			playable = playableArray[playableIndex];
			loadPlayable();
		}
	}

	public boolean isPlayList() {
		return playableArray != null && playableArray.length > 1;

	}

	private void loadPlayable() {
		Downloader downloader = DownloaderUtil.INSTANCE.getDownloaderPlugin();

		// Items the download plugin reports as downloaded skip the loader and go straight to
		// onItemLoaded; otherwise a new PlayerLoader is created for each item.
		if (downloader != null && downloader.isDownloaded(this, playable.getPlayableId())) {
			onItemLoaded(playable);
		}else {
			startPreloader();
			loader = new PlayerLoader(this, broadcasterId);
			loader.loadItem();
		}
	}

	public void prepareVideo(String url, boolean isPreroll) {
		playerContainer.setVisibility(View.VISIBLE);
		Uri video = Uri.parse(url);
		// A controller is attached only for main content outside snippet mode.
		if (!isPreroll && !isSnippestMode) {
			setMediaController();
		}
		// New listeners are set for each prepare and carry isPreroll, so the prepare and error
		// handling know which stage failed or became ready.
		videoView.setOnPreparedListener(new PlayerOnPreparedListener(isPreroll));
		videoView.setOnErrorListener(new PlayerOnErrorListener(isPreroll));
		videoView.setVideoURI(video);
		Log.d("Player", "after setVideoURI(video)");

		// Focus goes to the overlay when EPG is enabled, and to the video view otherwise.
		if (playerConfig.disableEPG) {
			videoView.requestFocus();
		} else {
			webOverlay.requestFocus();
		}
	}

	public void finishPlayer() {
		finish();
	}

	public CastPlugin getCastPlugin() {
		return castPlugin;
	}

	private class PlayerOnPreparedListener implements OnPreparedListener {
		boolean isPreroll;

		public PlayerOnPreparedListener(boolean isPreroll) {
			this.isPreroll = isPreroll;
		}

		@Override
		public void onPrepared(Object mediaPlayer) {
			// The subtitles button is initialized once the media is prepared, before the wait for
			// a valid duration starts.
			if (customMediaController != null) {
				customMediaController.initSubtitlesBtn();
			}

			// the stream format (VOD/LIVE, playlist type) is not known here,
			// so wait until the player reports a valid duration
			waitForHLSVodToBeReady(isPreroll);
		}
	}

	// check if a segment is ready
	protected void waitForHLSVodToBeReady(boolean mIsPreRoll) {

		// show the player right away for live streams, prerolls, mp4 files,
		// a valid duration, or once the wait has already been given up
		boolean shouldStartPlayerControls =
				(playable.isLive() || mIsPreRoll
						|| streamUrl.endsWith(".mp4") || streamUrl.endsWith(".MP4")
						|| (videoView.getDuration() > 0) || noNeedToWaitNoMore);

		// Example: a non-live ".m3u8" main stream that reports duration 0 is started so that it
		// begins reporting a duration, and the runnable is posted 100 ms later. The runnable
		// finalizes as soon as the duration is above 0, and otherwise calls back into this method,
		// which starts and reposts again. The runnable is built once and kept, so every later poll
		// reuses the preroll flag it was first built with.
		if (shouldStartPlayerControls) {
			finalizeOnPrepare(mIsPreRoll);
		} else {
			// start video so we can get back duration
			startVideo();
			// The handler is created lazily, and finalizeOnPrepare nulls it once polling ends.
			if (preloaderHandler == null) {
				preloaderHandler = new Handler();
			}

			if (recursiveWaitForHls == null) {
				recursiveWaitForHls = new RecursiveWaitForHlsRunnable(mIsPreRoll);
			}
			preloaderHandler.postDelayed(recursiveWaitForHls, 100);
		}
	}

	protected void finalizeOnPrepare(boolean isPreroll) {
		// Stops any pending poll so that finalize runs only once per prepare.
		if(preloaderHandler != null){
			preloaderHandler.removeCallbacks(recursiveWaitForHls);
			preloaderHandler = null;
		}

		// Only main, non-live, non-snippet APVodItem content gets resume handling. If a saved
		// position exists and the prompt is still allowed, the video is paused and the dialog's
		// buttons call playVideo later; otherwise playback starts and tracking begins. Prerolls,
		// live items and snippets play straight away.
		if (!isPreroll && playable instanceof APVodItem
				&& !(playable.isLive())
				&& !isSnippestMode) {
			Log.d("Player", "!isPreroll && !isChannel");
			persistResumeSession = PersistentResumeSession.getInstance(
					videoView, playable);
			if (persistResumeSession.getLastPosition() > 0
					&& shouldShowPersistentResume) {
				videoView.pause();
				showPlayerResumeAlert();
				shouldShowPersistentResume = false;
				Log.d("Player", "after show resume alert");
			} else {
				playVideo(isPreroll);
				persistResumeSession.startTracking();
			}
		} else {
			playVideo(isPreroll);
		}
	}

	private class RecursiveWaitForHlsRunnable implements Runnable {
		boolean mIsPreRoll;

		public RecursiveWaitForHlsRunnable(boolean isPreroll) {
			mIsPreRoll = isPreroll;
		}

		@Override
		public void run() {
			// A duration above 0 ends polling for good by setting noNeedToWaitNoMore.
			if (videoView.getDuration() > 0) {
				noNeedToWaitNoMore = true;
				finalizeOnPrepare(mIsPreRoll);
			} else {
				waitForHLSVodToBeReady(mIsPreRoll);
			}
		}
	};

	protected int getLayout() {
		// Overridable layout, looked up by the name "player".
		return OSUtil.getLayoutResourceIdentifier("player");
	}

	protected void setMediaController() {
		// The native Android MediaController is used when configured; otherwise the
		// mediaPlayerController property picks the light, light-favorites or default controller,
		// and any other value falls back to the default APMediaController.
		if (playerConfig.showNativeMediaController) {
			Log.d("Player", "playerConfig.showNativeMediaController==true");
			MediaController mediaController = new MediaController(this);
			mediaController.setAnchorView(videoView);
			videoView.setMediaController(mediaController);
		} else {
			Log.d("Player", "!playerConfig.showNativeMediaController");

			if (AppData.getProperty("mediaPlayerController", DEFAULT_PLAYER_CONTROLLER).equals(LIGHT_PLAYER_CONTROLLER)) {
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				customMediaController = new APLightMediaController(this, null);

				playerContainer.addView((APLightMediaController) customMediaController, lp);
			} else if (AppData.getProperty("mediaPlayerController", DEFAULT_PLAYER_CONTROLLER).equals(LIGHT_FAVORITES_PLAYER_CONTROLLER)) {

				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

				customMediaController = new APLightFavoritesMediaController(this,null);
				playerContainer.addView((APLightFavoritesMediaController) customMediaController, lp);
				
			} else {
				// The default controller is WRAP_CONTENT wide and aligned to the top, while the
				// light variants fill the container.
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				customMediaController = new APMediaController(this, null);
				playerContainer.addView((APMediaController) customMediaController, lp);
			}


			// The controller is wired to the video view, the live flag and the item before
			// initView runs.
			customMediaController.setDefaultVisibility();
			customMediaController.setPlayer(videoView);
			customMediaController.setIsLive(playable.isLive());
			customMediaController.setPlayableItem(playable);
			customMediaController.initView();			
		}
	}

	public APMediaControllerI getAPMediaController() {
		return customMediaController;
	}

	public APVideoViewWrapper getVideoViewWrapper() {
		return videoView;
	}

	public void playVideo(boolean isPreroll) {

		// Hides the preloader and splash, dims the navigation bar and shows the video container.
		stopPreloader();
		OSUtil.dimNavigationBar(getWindow().getDecorView());
		playerContainer.setVisibility(View.VISIBLE);
		videoView.setVisibility(View.VISIBLE);
		// After a preroll completes, the video view is recreated and the flow continues to the ad
		// playlist or the main stream.
		if (isPreroll) {
			Map<String, String> prerollParametersMap = new HashMap<String, String>();
			prerollParametersMap.put("PreRoll Video URL", playable.getPrerollVideoURL());
			AnalyticsAgentUtil.logEvent("Video Preroll Played", prerollParametersMap);
			videoView.setOnPlaybackCompletionListener(new OnPlaybackCompletionListener() {
				@Override
				public void onPlayabackCompletion(Object model) {
					videoView.recreate();
					startPreloader();
					startPlayListAndContent();
				}
			});
		} else {

			OnInfoListener onInfoListener = new OnInfoListener() {
				@Override
				public void onInfo(Object model, int what, int extra) {
					Log.d("PlayerInfo", "what:: " + what + " extra:: " + extra);

					// Only these two info codes are forwarded to buffering analytics; all others
					// are just logged.
					if (what == 702) {
						AnalyticsAgentUtil.logBufferingEndEvent();
					} else if (what == 701) {
						AnalyticsAgentUtil.logBufferingStartEvent();
					}
				}
			};
			videoView.setOnInfoListener(onInfoListener);
			videoView.setOnClickListener(onVideoClickListener);

			// For VOD only: snippets seek to their start and, for example, start 30000 and end
			// 45000 schedule the stop check after 15000 ms. Otherwise a saved position above 0 is
			// restored. The configured completion listener wins over the default one.
			if (!playable.isLive()) {
				if (isSnippestMode) {
					videoView.seekTo(startPosition);
					if (endPosition > 0) {
						setStopVideoTask(endPosition - startPosition);
					}
				} else if (videoCurrentPosition > 0) {
					restorePosition();
				}

				videoView
						.setOnPlaybackCompletionListener(playerConfig.getOnPlaybackCompletionListener() == null ? getDefaultPlayerCompletion() : playerConfig.getOnPlaybackCompletionListener());
			}

			// Social bar data is set only when the custom controller is in use and not in snippet
			// mode.
			if (playerConfig.showMediaController
					&& !playerConfig.showNativeMediaController
					&& !isSnippestMode) {
				APSocialBarData data = getAPSocialBarData();
				customMediaController.setFBData(data);
			}
			itemStartedPlaying = true;

			if (!playerSessionAnalyticsInitialized){
				AnalyticsAgentUtil.initPlayerSesssion(playable, (PlayerViewWrapper) videoView.getPlayerView(), videoView.getDuration());
				playerSessionAnalyticsInitialized = true;
			}

			// start the timed play event only when playing from the beginning
			if (!isSnippestMode && videoCurrentPosition == 0)
			{
				Map<String, String> parametersMap = playable.getAnalyticsParams();
				parametersMap.put("View",
						"Full screen Player");
				AnalyticsAgentUtil.logTimedEvent(
						(playable.isLive()) ? "Play Channel"
								: "Play VOD Item",
						parametersMap);
				analyticTrackingSessionStarted = true;
			}

		}

		// While a Facebook share is open, startVideo is skipped; the share callbacks resume the
		// video.
		if (!isBackFromFBDialog) {
			startVideo();
		}

		if (!isPreroll) {
			toggleMediaControllerState();
		}

		// The overlay is loaded once with the screen parameters appended to its URL, and only for
		// main content with a non-empty overlay URL.
		if ((!playerConfig.disableEPG) && (!isPreroll) && (!StringUtil.isEmpty(playable.getOverlayURL()))) {

			if (!overlayLoaded) {

				webOverlay.loadUrl(playable.getOverlayURL() + jsInterface.getScreenParams());
				overlayLoaded = true;
			} else {
				webOverlay.setVisibility(View.VISIBLE);
			}
		}

		videoView.onPlay();

		// The widget web view is hidden whenever playback starts.
		removeWidgetWebView();
	}

	protected void startPlayListAndContent() {
		// With an ad playlist, ADPlayListController drives playback through the ADPlaylistI
		// callbacks below; otherwise the main stream is prepared directly.
		if (showPlaylist) {
			adPlayListController = new ADPlayListController(this, playlistUrl);
			adPlayListController.load();

		} else {
			prepareVideo(streamUrl, false);
		}
	}

	private void videoEnded(boolean isSuccess) {
		// When an ad playlist is active, the end is reported to it and nothing else happens here.
		// Otherwise the player view is told only on success, the configured finish listener is
		// called, and then the next list item loads or the return broadcast is sent and the
		// activity finishes.
		if (adPlayListController != null) {
			adPlayListController.onPlayerStatusChanged(PlayerStatus.FINISHED);
			adPlayListController.onComplete();
		} else {

			if(isSuccess){
				videoView.getPlayerView().onVideoEnd();
			}

			OnPlayerFinishedListener onPlayerFinishedListener = playerConfig.getOnPlayerFinishedListener();

			if(onPlayerFinishedListener != null){
				onPlayerFinishedListener.onPlayerFinished(isSuccess);
			}

			// isFinishing stops a list from advancing after the activity has already been asked to
			// finish, as onBackPressed does.
			if (isPlayList() && isNextAvailable() && !isFinishing()) {
				goToNextVideo();
			} else {
				returnFromFullscreen(isSuccess);
				finish();
			}
		}
	}

	public APSocialBarData getAPSocialBarData() {
		APSocialBarData data = new APSocialBarData();

		if (playable != null) {
			data.fbObjectId = playable.getFacebookObjectID();
			data.objectUrl = playable.getPublicPageURL();

			// Video capture is enabled only when both the account and the item allow it; without
			// an account the field keeps its default.
			if (AppData.getAPAccount() != null) {
				data.isCaptureVideoEnabled = (AppData.getAPAccount()
						.isCapture_video_enabled() && playable
						.isCaptureMomentEnabled());
			}

			data.isChatEnabled = isChatEnabled(playable.isLive());
			data.itemName = playable.getPlayableName();
		}

		// The item id and show name are added only for APVodItem content.
		if (isCalletroModel() && playable != null) {
			APVodItem apVodItem = (APVodItem) playable;
			data.itemId = getCalletroModelID();
			data.itemShowName = apVodItem.getShow_name();
		}
		return data;
	}

	private void setStopVideoTask(int duration) {
		// Any earlier stop timer is cancelled so that only one check is pending at a time.
		if (stopVideoTimer != null) {
			stopVideoTimer.cancel();
		}
		stopVideoTimer = new Timer();
		stopVideoTimer.schedule(new StopPlayerTask(), duration);
	}

	private class StopPlayerTask extends TimerTask {


		public StopPlayerTask() {
		}

		/**
		 * Runs on the timer thread and only hops to the UI thread to stop. Example: end 45000 with
		 * the position at 44200 reschedules the check for 800 ms.
		 */
		public void run() {
			int currentPostion = videoView.getCurrentPosition();

			if (currentPostion >= endPosition) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						handleStopSegment();
					}

				});
			} else {
				setStopVideoTask(endPosition - currentPostion);
			}

		}
	}

	private class PrepareVideoTask extends TimerTask {
		/**
		 * Fires 4000 ms after the splash appears, then posts to the UI thread: the preroll if
		 * there is one, otherwise the ad playlist or main stream.
		 */
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (showPreroll) {
						prepareVideo(playable.getPrerollVideoURL(), true);
					} else {
						startPlayListAndContent();
					}
				}

			});
		}
	}

	//
	// ----------- Messaging ------------
	//
	public void showMediaErroDialog() {
		// The texts come from overridable getters. The dialog cannot be cancelled, so the only way
		// out is OK, which sets VIDEO_ERROR and ends playback as failed.
		String errorTitle = getMediaErrorTitle();
		String errorContent = getMediaErrorContent();
		String okTitle = getMediaErrorOKTitle();
		stopPreloader();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(errorTitle)
				.setMessage(errorContent)
				.setCancelable(false)
				.setPositiveButton(okTitle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Player.this.setResult(RESULT_CODE_VIDEO_ERROR);
						videoEnded(false);
					}

				});
		alert = builder.create();
		alert.show();
	}

	protected String getMediaErrorTitle() {
		// Uses the platform's stock VideoView error title and message strings.
		return getString(android.R.string.VideoView_error_title);
	}

	protected String getMediaErrorContent() {
		return getString(android.R.string.VideoView_error_text_unknown);
	}

	protected String getMediaErrorOKTitle() {
		return StringUtil.getTextFromKey("ok_btn");
	}

	@Override
	public void onTaskStart() {

	}

	/**
	 * Entry point once an item is ready; it records the content URL before the paid-item check.
	 */
	@Override
	public void onItemLoaded(Playable playable) {

		// get video url
		this.playable = playable;
		streamUrl = this.playable.getContentVideoURL();

		processPaidItems(this.playable, this.videoView, this, storeFrontHandler);
	}
	
	/**
	 * Decision order: an item locked by the login plugin goes through login, and on success it is
	 * set up, while on failure the hosting activity finishes. An unlocked item with a URL is set
	 * up. Example: a paid single item with an empty URL and no login plugin opens the storefront
	 * and ends playback as failed, which finishes the player; for a list the storefront is skipped
	 * and the next item loads. Any other empty-URL case is still set up.
	 */
	public void processPaidItems(Playable playable, final APVideoViewWrapper videoView, final Player player, StoreFrontViewHandlerI storeFrontViewHandler) {

		String contentVideoUrl = playable.getContentVideoURL();
		LoginContract loginPlugin = LoginManager.getLoginPlugin();
		if (loginPlugin != null && loginPlugin.isItemLocked(playable)) {
			loginPlugin.login(player, playable, null, new LoginContract.Callback() {
				@Override
				public void onResult(boolean success) {
					if(success){
						player.setUpPlayable();
					}else{
						if(videoView.getContext() instanceof Activity){
							((Activity)videoView.getContext()).finish();
						}
					}
				}
			});
		} else {
			if (!StringUtil.isEmpty(contentVideoUrl)) {
				player.setUpPlayable();
			} else {
				if(!playable.isFree() && loginPlugin == null){
					if(! player.isPlayList()){
						StoreFrontUtil.openStoreFrontWithPlayable(storeFrontViewHandler, playable);
					}
					player.videoEnded(false);
				}else{
					player.setUpPlayable();
				}
			}
		}
	}
	
	private void setUpPlayable(){
		videoView.setPlayable(playable);

		Map<String, Object> contentData = getPlayerConfig();

		// When the cast plugin takes over, casting starts with the getPlayerConfig data and the
		// local player finishes at once.
		if (castPlugin != null && castPlugin.shouldPlayWithCast()) {
			castPlugin.startCasting(contentData);
			finish();
			return;
		}

		// A restored activity skips the splash, preroll and ad playlist. Otherwise the splash
		// comes first, then the preroll, then the playlist or content.
		showSplash = !StringUtil.isEmpty(playable.getPrerollSplashURL()) && !isActivityRestored;
		showPreroll = !StringUtil.isEmpty(playable.getPrerollVideoURL()) && !isActivityRestored;
		showPlaylist = !StringUtil.isEmpty(playlistUrl) && !isActivityRestored;

		if (showSplash) {
			loadSplashImage(playable.getPrerollSplashURL());
		} else if (!showSplash && showPreroll) {
			prepareVideo(playable.getPrerollVideoURL(), true);
		} else {
			startPlayListAndContent();
		}

		if (isSnippestMode) {
			Map<String, String> analyticsParams = playable.getAnalyticsParams();
			AnalyticsAgentUtil.logEvent("Capture a Moment Played", analyticsParams);
		}

		// The screen-off view is set up only for channels, and only when the
		// playerOffFeatureEnabled property is set.
		if (playable instanceof APChannel
				&& AppData.getBooleanProperty("playerOffFeatureEnabled")) {
			screenOffView.setChannel((APChannel) playable);
			screenOffView.initView();
		}
		
	}
	
	@Override
	public Map<String, Object> getPlayerConfig() {
		// Snapshot of the item and its playback state for the cast plugin; the duration and
		// position are read from the video view at call time. The title prefers the APModel name
		// when the item is one.
		Map<String, Object> contentData = new HashMap<String, Object>();
		contentData.put("isPlayer", true);
		contentData.put("title",  getPlayable() instanceof APModel ? ((APModel) getPlayable()).getName() : getPlayable().getPlayableName());
		contentData.put("description", getPlayable().getPlayableDescription());
		contentData.put("ContentVideoURL", getPlayable().getContentVideoURL());
		contentData.put("isLive", getPlayable().isLive());
		contentData.put("videoDuration", getDuration());
		contentData.put("currentPosition", getCurrentPosition());
		return contentData;
	}

	public void loadSplashImage(String url) {
		// Loads the splash asynchronously; the result arrives in onTaskComplete.
		ImageHolder holder = new ImageHolder(url);
		ImageLoader imageLoader = new ImageLoader(this, holder);
		imageLoader.loadImages();
	}

	@Override
	public void onTaskComplete(ImageHolder[] result) {
		// set image bitmap to splash
		preloaderContainer.setVisibility(View.GONE);
		playerContainer.setVisibility(View.VISIBLE);
		splash.setVisibility(View.VISIBLE);
		splash.setImageDrawable(result[0].getDrawable());

		// start timer, when finished load video preroll or hls file
		preloaderTimer = new Timer();
		preloaderTimer.schedule(new PrepareVideoTask(), 4000);
		Map<String, String> prerollParametersMap = new HashMap<String, String>();
		prerollParametersMap.put("Splash Image URL", playable.getPrerollSplashURL());
		AnalyticsAgentUtil.logEvent("Player displayed splash image",
				prerollParametersMap);
	}

	@Override
	public void handleException(Exception exception) {
		// Handles a failed splash load by skipping the splash and going straight to the preroll
		// or, without one, the main stream.
		if (showPreroll) {
			prepareVideo(playable.getPrerollVideoURL(), true);
		} else {
			prepareVideo(streamUrl, false);
		}
	}

	@Override
	public String getItemId() {
		return getCalletroModelID();
	}

	@Override
	public Playable getPlayable() {
		return playable;
	}

	//
	// ------------- UI ------------------
	//
	/**
	 * Keep screen on for all time
	 */
	private void aqquireWakeLocks() {
		// The bright lock turns the screen on when acquired, and ON_AFTER_RELEASE keeps it on
		// briefly after release; both locks are held until onDestroy.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "Player");
		mDimLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "NexPlayer");
		mWakeLock.acquire();
		mDimLock.acquire();
	}

	/**
	 * Handles Toggle favorites click from full screen player JS interface
	 *
	 * @param isButtonDown true to add the item to favorites, false to remove it
	 */
	public void handleToggleFavorites(boolean isButtonDown) {

		// Only APVodItem items can be toggled; any other item is ignored, and nothing is logged
		// for it.
		if (playable instanceof APVodItem) {
			APVodItem vod_item = ((APVodItem) playable);
			APEndUserProfile eup = CustomApplication.getUserProfile();

			Map<String, String> parametersMap = this.playable.getAnalyticsParams();

			if (isButtonDown) {
				eup.addItem(vod_item);
				AnalyticsAgentUtil.logEvent(
						"Overlay Favorite Item Added", parametersMap);
			} else {
				eup.removeItem(vod_item);
				AnalyticsAgentUtil.logEvent(
						"Overlay Favorite Item Removed", parametersMap);
			}
		}
	}

	//  
	// ------------ PLAYBACK ---------------
	//

	public void restart() {
		// Pausing first also saves the position before seeking to 0.
		pauseVideo();
		videoView.seekTo(0);
		startVideo();
	}

	public void toggleMediaControllerState() {
		// The custom controller wins; the native controller is toggled only when it is configured.
		if (customMediaController != null) {
			customMediaController.toggleMediaControllerState();
		} else {
			if (playerConfig.showNativeMediaController) {
				videoView.toggleMediaControllerState();
			}
		}
	}

	private void toggleOnScreenViews() {
		toggleMediaControllerState();
	}

	protected void showPlayerResumeAlert() {
		// The preloader is paused behind the dialog, and an existing dialog instance is reused.
		preloaderContainer.pause();
		int style = OSUtil.getStyleResourceIdentifier("Theme.Transparent");

		if (playerResumeDialog == null) {
			playerResumeDialog = new Dialog(this, style);
		}

		playerResumeDialog.setContentView(OSUtil.getLayoutResourceIdentifier("player_resume_dialog"));

		playerResumeDialog.setCancelable(false);

		playerResumeDialog.findViewById(OSUtil.getResourceId("resume_btn")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Resume seeks to the persisted position, falling back to the current one; restart
				// sets 0, which also makes playVideo open the timed analytics event. Both start
				// tracking after playback begins.
				videoCurrentPosition = (persistResumeSession.getLastPosition() > 0 ? persistResumeSession
						.getLastPosition() : videoCurrentPosition);
				playerResumeDialog.dismiss();
				playVideo(false);
				persistResumeSession.startTracking();
				playerResumeDialog = null;
			}
		});

		playerResumeDialog.findViewById(OSUtil.getResourceId("restart_btn")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				videoCurrentPosition = 0;
				playerResumeDialog.dismiss();
				playVideo(false);
				persistResumeSession.startTracking();
				playerResumeDialog = null;
			}
		});
		playerResumeDialog.show();
	}

	private void showSnippestResumeAlert() {
		int style = OSUtil.getStyleResourceIdentifier("Theme.Transparent");
		// Shown when a snippet reaches its end or completes, with three choices: share, replay or
		// continue.
		final Dialog snippestResumeDialog = new Dialog(this, style);
		snippestResumeDialog.setContentView(OSUtil.getLayoutResourceIdentifier("player_snippest_resume_dialog"));
		snippestResumeDialog.setCancelable(false);

		snippestResumeDialog.findViewById(OSUtil.getResourceId("share_btn")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Shares the public page URL with the snippet bounds added as query parameters;
				// the dialog stays open afterwards.
				String textToShare = playable.getPublicPageURL() + "?"
						+ UrlSchemeUtil.addSnippestParams(startPosition, endPosition);
				ShareDialog.showCaptureVideoShareDialog(Player.this, textToShare, playable.getPlayableName(), null);

			}
		});

		snippestResumeDialog.findViewById(OSUtil.getResourceId("restart_btn")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				snippestResumeDialog.dismiss();
				// Replaying keeps snippet mode, so playVideo seeks back to startPosition and
				// reschedules the stop check.
				playVideo(false);
			}
		});

		snippestResumeDialog.findViewById(OSUtil.getResourceId("continue_btn")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Continuing plays from the snippet end as normal content: snippet mode is cleared
				// and a controller is attached before playing.
				videoCurrentPosition = endPosition;
				snippestResumeDialog.dismiss();
				resetSnippestParams();
				setMediaController();
				playVideo(false);
			}
		});
		snippestResumeDialog.show();
	}

	protected void resetSnippestParams() {
		isSnippestMode = false;
		startPosition = -1;
		endPosition = -1;
	}

	public static void startPlayerActivity(Context context, Playable playable) {
		// The overloads all funnel into the six-argument form; a position of 0 for start, end or
		// current means normal playback from the beginning.
		startPlayerActivity(context, playable, PlayerContract.NO_REQUEST_CODE);
	}

	public static void startPlayerActivity(Context context, Playable playable, int requestID) {
		startPlayerActivity(context, new Playable[]
		{
			playable
		}, requestID);
	}

	public static void startPlayerActivity(Context context, Playable[] playableArray, int requestID) {
		startPlayerActivity(context, playableArray, requestID, 0, 0, 0);
	}

	public static void startPlayerActivity(Context context, Playable playable, int requestID, int startPosition, int endPosition) {
		startPlayerActivity(context, new Playable[]
		{
			playable
		}, requestID, startPosition, endPosition, 0);
	}

	public static void startPlayerActivity(Context context, Playable playable, int requestID, int currentPosition) {
		startPlayerActivity(context, new Playable[]
		{
			playable
		}, requestID, 0, 0, currentPosition);
	}

	public static void startPlayerActivity(Context context, Playable[] playableArray, int requestID, int startPosition, int endPosition, int currentPosition) {
		Intent player = new Intent(context, Player.class);
		// Non-activity contexts need NEW_TASK to start an activity, and a result is only requested
		// from an activity with a real request code.
		player.putExtra(PLAYABLE_KEY, playableArray);
		player.putExtra(START_POSITION, startPosition);
		player.putExtra(END_POSITION, endPosition);

		player.putExtra(CURRENT_POSITION, currentPosition);

		if (APDynamicConfiguration.getPlayerConfiguration().disableInAnimation) {
			player.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}

		if (!(context instanceof Activity)) {
			player.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		if (requestID != PlayerContract.NO_REQUEST_CODE && context instanceof Activity) {
			((Activity) context).startActivityForResult(player, requestID);
		} else {
			context.startActivity(player);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false hides the menu until main content has started.
		if (itemStartedPlaying && menuHandler != null) {
			return menuHandler.onCreateOptionsMenu(menu);
		}

		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return menuHandler.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return menuHandler.onOptionsItemSelected(item);
	}

	private void handleStopSegment() {
		// At the snippet end the video pauses, any saved resume entry for the item is removed, and
		// the snippet dialog opens.
		pauseVideo();
		persistResumeSession = PersistentResumeSession.getInstance(videoView,
				playable);
		persistResumeSession.removeEntry();
		showSnippestResumeAlert();
	}

	protected static boolean isChatEnabled(boolean isLive) {

		// Chat is enabled by the account's live or VOD flag, matching the item type.
		if (isLive) {
			return AppData.getAPAccount().isLive_chat_enabled();
		}

		return AppData.getAPAccount().isVod_chat_enabled();
	}
	
	
	public class PlayerOnPlaybackCompletionListener implements OnPlaybackCompletionListener {

		@Override
		public void onPlayabackCompletion(Object model) {
			// Outside snippet mode, completion sets VIDEO_ENDED and clears the resume entry so the
			// next play starts fresh. When the post_vod_promoted_list property is set, a
			// promoted-items view is added instead of ending here.
			if (isSnippestMode) {
				showSnippestResumeAlert();
			} else {
				Player.this.setResult(RESULT_CODE_VIDEO_ENDED);
				if (persistResumeSession != null) {
					persistResumeSession.removeEntry();
				}
				String postVodItemsUrl = AppData.getProperty("post_vod_promoted_list");

				if (postVodItemsUrl != null) {
					PostVodItemPlayedView postVodItemPlayedView = new PostVodItemPlayedView(Player.this);
					((ViewGroup) findViewById(OSUtil.getResourceId("player_container"))).addView(postVodItemPlayedView);
					postVodItemPlayedView.load(Player.this, postVodItemsUrl);
				} else {

					videoEnded(true);
				}
			}
		}
	}
	public APMediaControllerI getCustomMediaController() {
		return customMediaController;
	}
	public void setCustomMediaController(APMediaControllerI customMediaController) {
		this.customMediaController = customMediaController;
	}

	public void startVideo() {

		// Ad playlist callers are told about every start and pause, so the IMA controller tracks
		// content state.
		if (adPlayListController != null) {
			adPlayListController.onPlayerStatusChanged(PlayerStatus.PLAY);
		}

		videoView.start();
	}

	public void pauseVideo() {
		if (adPlayListController != null) {
			adPlayListController.onPlayerStatusChanged(PlayerStatus.RESUME);
		}

		videoView.pause();

		// The position is saved after pausing, for resumeVideo and restorePosition.
		savePosition();
	}

	@Override
	public void onVideoStart() {
		if (adPlayListController != null) {
			adPlayListController.onPlayerStatusChanged(PlayerStatus.PLAY);
		}
	}

	/**
	 * Resumes by seeking the video view back to videoCurrentPosition.
	 */
	public void resumeVideo() {
		if (adPlayListController != null) {
			adPlayListController.onPlayerStatusChanged(PlayerStatus.RESUME);
		}

		restorePosition();
	}

	public void stopVideo() {
		videoView.stopPlayback();
	}

	public void savePosition() {
		videoCurrentPosition = videoView.getCurrentPosition();
	}

	public void restorePosition() {
		videoView.seekTo(videoCurrentPosition);
	}

	@Override
	public void onImaPlaylistFinished() {
		finish();
	}

	@Override
	public void onPauseRequest() {
		pauseVideo();
	}

	@Override
	public void onResumeRequest() {
		// After an ad the main stream is prepared again, taps toggle controls again, and playback
		// seeks back to the saved position.
		prepareVideo(streamUrl, false);
		videoView.setOnClickListener(onVideoClickListener);
		resumeVideo();
	}

	@Override
	public void loadImaAd(String url) {
		videoView.setVideoURI(Uri.parse(url));
	}

	@Override
	public void playImaAD() {
		// During an ad the controller and overlay are hidden and taps do nothing. A load error is
		// handed to the player view and ends playback as failed, preparation hides the preloader,
		// and completion ends playback normally.
		startPreloader();
		playerContainer.setVisibility(View.VISIBLE);
		if(customMediaController != null){
			customMediaController.hide();
		}

		if (!playerConfig.disableEPG) {
			webOverlay.setVisibility(View.GONE);
		}
		videoView.setOnClickListener(null);
		videoView.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(Object model, int i, int i2) {
				Log.e("Player", "onError = Failed to load AD");
				PlayerViewWrapper playerViewWrapper = (PlayerViewWrapper)videoView.getPlayerView();
				playerViewWrapper.handleError(String.valueOf(i));
				videoEnded(false);
				return true;
			}
		});
		videoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(Object model) {
				stopPreloader();
			}

		});
		videoView.setOnPlaybackCompletionListener(new OnPlaybackCompletionListener() {
			@Override
			public void onPlayabackCompletion(Object model) {
				videoEnded(true);
			}
		});
		startVideo();
	}

	@Override
	public void playVideo() {
		startPreloader();
		prepareVideo(streamUrl, false);
	}

	@Override
	public void stopImaAD() {
		startPreloader();
		videoView.stopPlayback();
	}

	@Override
	public boolean shouldPlayMiddRoll() {
		// Mid-rolls play only for non-live items, and not while the default controller reports a
		// user recording.
		boolean isInCMySnippest = true;
		if (customMediaController != null && customMediaController instanceof APMediaController) {
			isInCMySnippest = !((APMediaController) customMediaController).isUserRecoredVideo();
		}

		return isInCMySnippest && !playable.isLive();
	}

	public APVideoViewWrapper.OnPlaybackCompletionListener getDefaultPlayerCompletion() {
		return new PlayerOnPlaybackCompletionListener();
	}

	@Override
	public int getDuration() {
		return videoView.getDuration();
	}

	@Override
	public long getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open widget; otherwise the player exits.
		if(isWidgetWebViewVisible()){
			removeWidgetWebView();
		}
		else{

			super.onBackPressed();
			// Finishing at once, so that videoEnded does not go on to a playlist's next item.
			finish();
			videoEnded(false);

			// videoEnded sent the return broadcast unless an ad playlist ran.
			if (adPlayListController != null) {
				adPlayListController.destroy();
				returnFromFullscreen(false);
			}
		}
	}

	private void returnFromFullscreen(boolean isVideoEnded) {
		// Tells local listeners the final position and whether the video ended.
		Intent intent = new Intent(RETURN_FROM_FS_EVENT);
		intent.putExtra(CURRENT_POSITION, videoView.getCurrentPosition());
		intent.putExtra(VIDEO_ENDED, isVideoEnded);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The storefront handler gets the first chance at the result. A back-pressed marker
		// finishes the player; any other data decides whether onResume resumes the video.
		if (storeFrontHandler != null && storeFrontHandler.handleActivityResult(requestCode, resultCode, data)) {
			return;
		}

		if (data != null) {
			if (data.getStringExtra(ON_BACK_BUTTON_PRESSED) != null
					&& data.getStringExtra(ON_BACK_BUTTON_PRESSED).equals(ON_BACK_BUTTON_PRESSED)) {
				finish();
			} else {
				isVideoResumeNeeded = data.getBooleanExtra(IS_VIDEO_RESUME_NEEDED, false);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	//--------------------------------------- JavaScript handling region ----------------------------------------------

	private void setupWidgetWebView(){
		// The widget starts hidden and becomes visible when its page finishes loading.
		removeWidgetWebView();

		widgetWebView.setBackgroundColor(0);
		widgetWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean handled = false;
				// URLs containing "channel" are parsed as the app's URL scheme: the item id is
				// swapped in and the content URL cleared so that loadPlayable resolves the new
				// item. Known schemes go to OrientedWebView, and returning false lets the web view
				// load everything else.
				if (url.contains("channel")){
					handled = true;
					UrlSchemeUtil.UrlScheme scheme = UrlSchemeUtil.parseData(Uri.parse(url));
					playable.setPlayableId(scheme.itemId);
					playable.setContentVideoUrl(null);
					loadPlayable();
				}else if(OrientedWebView.isKnownScheme(url)){
					handled = true;
					OrientedWebView.handleSpecialUrl(Player.this, url);
				}
				return handled;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
						view.setBackgroundColor(Color.TRANSPARENT);
						view.setVisibility(View.VISIBLE);
			}
		});

		final WebSettings webSettings = widgetWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLightTouchEnabled(true);

		Handler.Callback jsCallback = new WidgetJSHandlerCallback();
		widgetJSInterface = JSInterface.getInstance(this, widgetWebView, jsCallback);
		widgetWebView.addJavascriptInterface(widgetJSInterface, "ClientInterface");
		widgetWebView.setWebChromeClient(new JavaScriptChromeClient(this));
	}

	private void removeWidgetWebView() {
		if (widgetWebView != null) {
			widgetWebView.setVisibility(View.GONE);
		}
	}
	private boolean isWidgetWebViewVisible() {
		return widgetWebView != null && widgetWebView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Handles messages from the overlay bridge; UI work is posted with runOnUiThread, and a true
	 * return marks a message as handled.
	 */
	private class PlayerJSHandlerCallback implements Handler.Callback {

		public PlayerJSHandlerCallback(){
		}

		@Override
		public boolean handleMessage(final Message msg) {
			final Object jsMessage = msg.obj;
			switch (msg.what) {
				// facebook share
				case JSInterface.OPEN_FACEBOOK:
			
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							JSInterface.JSIntefaceMessage messageObject = (JSInterface.JSIntefaceMessage) jsMessage;
							AnalyticsAgentUtil.logEvent(
									"Facebook Dialog Opened",
									playable.getAnalyticsParams());

							FBShare share = new FBShare(messageObject.name, messageObject.description, messageObject.link, messageObject.picture);

							// The share UI is posted while the video pauses, and every outcome
							// clears the flag and resumes playback.
							isBackFromFBDialog = true;
							FBActionListener actionListener = new FBActionListener() {
								@Override
								public void onSuccess(FBModel model) {
									AnalyticsAgentUtil.logEvent(
											"Facebook Share Posted",
											playable.getAnalyticsParams());
									isBackFromFBDialog = false;
									resumeVideo();
								}

								@Override
								public void onCancel() {
									isBackFromFBDialog = false;
									resumeVideo();
								}

								@Override
								public void onError(Exception exception) {
									Log.d("Player", "Facebook feed onFacebookError " + exception.getMessage());
									isBackFromFBDialog = false;
									resumeVideo();
								}
							};

							FacebookUtil.share(Player.this, share, APPermissionsType.Player, actionListener);
						}
					});
					pauseVideo();
					return true;

				// twitter message
				case JSInterface.TWEET:
					// Every tweet outcome resumes the video; success and error log the same event.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							JSInterface.JSIntefaceMessage message = (JSInterface.JSIntefaceMessage) jsMessage;
							AnalyticsAgentUtil.logEvent("Overlay Twitter Opened");
							TwitterUtil.tweet(Player.this, message.originalTweet,
									new TweetListener() {

										@Override
										public void onSuccess() {
											AnalyticsAgentUtil
													.logEvent("Overlay Twitter Sent");
											resumeVideo();
										}

										@Override
										public void onError() {
											AnalyticsAgentUtil
													.logEvent("Overlay Twitter Sent");
											resumeVideo();
										}

										@Override
										public void onCancel() {
											resumeVideo();
										}
									});
						}
					});
					pauseVideo();
					return true;

				// favorites toggle
				case JSInterface.TOGGLE_FAVORITES:
					JSInterface.JSIntefaceMessage favoritesMessage = (JSInterface.JSIntefaceMessage) jsMessage;
					handleToggleFavorites(favoritesMessage.isAdded);

					return true;

				// player click
				case JSInterface.CLICK_THROUGH:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toggleOnScreenViews();
						}
					});

					return true;

				// facebook token request
				case JSInterface.GET_FB_TOKEN:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							JSInterface.JSIntefaceMessage message = (JSInterface.JSIntefaceMessage) jsMessage;
							String currentAppId = AppData.getProperty("facebookAppId");
							String callbackName = message.callback;
							boolean forced = message.forced;
							jsInterface.handleFBTokenRequest(currentAppId, callbackName, forced, PlayerFBPermissions.getInstance());
						}
					});

					return true;

				// open web view
				case JSInterface.LAUNCH_WEBVIEW:
					// A LAUNCH_WEBVIEW message is handled only when a widget web view exists; an
					// empty URL is ignored but still counts as handled, and known schemes bypass
					// the widget.
					if (msg.obj instanceof JSInterface.JSIntefaceOpenWebViewObject) {
										final JSInterface.JSIntefaceOpenWebViewObject webViewObj = (JSInterface.JSIntefaceOpenWebViewObject) msg.obj;
										if (widgetWebView != null) {

													if (!StringUtil.isEmpty(webViewObj.url)) {
														final String url = webViewObj.url;
															runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	if(OrientedWebView.isKnownScheme(url)){
																		OrientedWebView.handleSpecialUrl(Player.this, url);
																	}else{
																		widgetWebView.loadUrl(url);
																	}
																}
														});
													}
											return true;
										}
							}
			}

			return false;
		}
	}

	private void launchChatView(){
	}

	/**
	 * Widget bridge messages: only DISMISS_WEBVIEW is handled, by hiding the widget.
	 */
	private class WidgetJSHandlerCallback implements Handler.Callback {

		public WidgetJSHandlerCallback() {
		}

		@Override
		public boolean handleMessage(final Message msg) {
			boolean handled = false;
			final Object jsMessage = msg.obj;
			switch (msg.what) {
				// close the widget modal
				case JSInterface.DISMISS_WEBVIEW:
					handled = true;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							removeWidgetWebView();
						}
					});
					break;
			}
			return handled;
		}
	}

	private class PlayerOnErrorListener implements OnErrorListener {
		boolean isPreroll;

		public PlayerOnErrorListener(boolean isPreroll) {
			this.isPreroll = isPreroll;
		}

		@Override
		public boolean onError(Object model, int what, int extra) {
			Log.d("Player", "retryCounter = " + retryCounter);
			// A preroll error skips to the playlist or content. For main content, channel
			// alternates are removed from the list one per error and never retried. Example with 2
			// alternates: errors 1–2 switch streams, errors 3–12 retry streamUrl, and error 13
			// ends with VIDEO_ERROR.
			if (!isPreroll) {
				if (playable instanceof APChannel
						&& ((APChannel) playable).getAlternativeStreams() != null
						&& ((APChannel) playable).getAlternativeStreams().size() > 0) {
					// switch to the next alternative stream
					String nextStreamUrl = (String) ((APChannel) playable).getAlternativeStreams().remove(0);
					Log.d(getClass().getSimpleName(), "Next Stream url " + nextStreamUrl);
					Log.d(getClass().getSimpleName(),
							"Alternative Streams left "
							+ ((APChannel) playable).getAlternativeStreams().size());
					prepareVideo(nextStreamUrl, false);
				} else if (retryCounter < 10) {
					if (!onErrorPreloadStart) {
						startPreloader();
						onErrorPreloadStart = true;
					}
					retryCounter++;
					prepareVideo(streamUrl, false);
					if (persistResumeSession != null) {
						persistResumeSession.stopTracking();
					}
				} else {
					Player.this.setResult(RESULT_CODE_VIDEO_ERROR);
					Log.d("Player", "player finish");
					videoEnded(false);
				}
			} else {
				startPlayListAndContent();
			}
			return true;
		}
	}

	private Map<String, String> getExtraTimedParams() {
		// Example: duration 120000 with the position at 120000 gives 1 * 100 = 100, so Completed
		// is true; a position of 60000 gives 0 / 1 * 100 = 0, so it is false. A zero duration
		// yields 0.
		Map<String, String> parametersMap = playable.getAnalyticsParams();
		parametersMap.put("View",
				"Full screen Player");
		long videoDuration =  videoView.getDuration();
		long percentWatched = (videoDuration != 0) ?  (videoView.getCurrentPosition() / videoDuration) * 100 : 0;
		parametersMap.put("Item Duration", TimeUtil.convertDurationToReadableString(videoDuration));
		parametersMap.put("Completed", String.valueOf(percentWatched == 100));
		return parametersMap;
	}

}
