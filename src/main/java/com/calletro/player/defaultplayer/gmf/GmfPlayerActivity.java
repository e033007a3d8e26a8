/*
 * Plays video for a list of Playables handed over in the launching Intent, building a GmfPlayer
 * inside a container view. Callers go through the static startPlayerActivity helpers, which pack
 * the playables, clip bounds and optional IMA ad info into extras. onCreate and onNewIntent then
 * run setupPlayable, which reads those extras and calls doAction. doAction is a small state
 * machine over Idle, Loading and Playing: a playable with a content URL goes straight to
 * setupVideo and setupPlayer, while one without is fetched by a PlayerLoader whose callback
 * re-enters doAction. Overlay and widget web views send share, favorite and link requests through
 * listener classes that pause and resume the one shared player.
 */
package com.calletro.player.defaultplayer.gmf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calletro.R;
import com.calletro.activities.OrientedWebView;
import com.calletro.activities.base.APBaseActivity;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.APDynamicConfiguration;
import com.calletro.app.CustomApplication;
import com.calletro.controller.PlayerLoader;
import com.calletro.model.APEndUserProfile;
import com.calletro.model.APVodItem;
import com.calletro.player.PersistentResumeSession;
import com.calletro.player.PlayerLoaderI;
import com.calletro.player.controller.APMediaControllerI;
import com.calletro.player.defaultplayer.DefaultPlayerWrapper;
import com.calletro.player.defaultplayer.gmf.layeredvideo.PlaybackControlLayer;
import com.calletro.player.defaultplayer.gmf.model.ImaAdInfo;
import com.calletro.player.defaultplayer.gmf.model.VideoInfo;
import com.calletro.player.defaultplayer.gmf.overlay.WebViewHandler;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.FacebookUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.TwitterUtil;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.util.facebook.listeners.FBActionListener;
import com.calletro.util.facebook.model.FBModel;
import com.calletro.util.facebook.permissions.APPermissionsType;
import com.calletro.util.facebook.permissions.PlayerFBPermissions;
import com.calletro.util.facebook.share.model.FBShare;
import com.calletro.util.javascript.JSInterface;
import com.calletro.util.ui.MenuHandler;
import com.calletro.util.ui.ScreenOffView;
import com.calletro.util.ui.ShareDialog;

import java.util.Arrays;
import java.util.Map;
import java.util.Timer;

public class GmfPlayerActivity extends APBaseActivity {

    private static final String TAG = "GmfPlayerActivityNew";

    public static final String EXTRA_IMA_AD_KEY = "extra_ima_ad_key";
    public final static String PLAYABLE_KEY = "playable_key";
    /**
     * Key under which the playback position is read back from the saved Bundle in setupView when
     * the activity is restored.
     */
    public final static String SAVED_CURRENT_POSITION = "savedCurrentPosition";
    public final static String IS_VIDEO_RESUME_NEEDED = "IS_VIDEO_RESUME_NEEDED";


    /**
     * Both clip-bound keys are private: only startPlayerActivity writes them and only
     * setupPlayable reads them.
     */
    private final static String START_POSITION = "startPosition";
    private final static String END_POSITION = "endPosition";
    public final static String ON_BACK_BUTTON_PRESSED = "onBackButtonPressed";
    public static final String EXTRA_THUMBNAIL_URL_KEY = "extra_thumbnail_url_key";

    /**
     * Set as the activity result in setupView, before any playback starts, so a caller that
     * started this screen for a result receives it when the screen closes.
     */
    public static int RESULT_CODE_USER_CLOSED = 0x1;

    /**
     * Replaced on each setupPlayer call after the previous instance is released. It is released
     * again in onDestroy unless the activity is only being recreated for a configuration change.
     */
    protected GmfPlayer mGmfPlayer;

    protected String mThumbnailUrl;
    /**
     * Ad URL handed to the GmfPlayer constructor. setupPlayable clears it, then fills it from the
     * IMA ad unit id or, failing that, the playable's preroll URL.
     */
    protected String mCurrentImaAdUrl;

    protected WebView webOverlay;//overlay
    protected WebView widgetWebView; //widget

    protected Playable mCurrentPlayable;
    protected Playable[] mPlayableArray;
    protected ImaAdInfo mImaAdInfo;

    /**
     * setupPlayable sets this to 0 on every intent, so the first array element becomes the current
     * playable.
     */
    protected int mPlayableIndex;

    protected FrameLayout playerContainer;
    protected ScreenOffView screenOffView;
    /**
     * Idle means no work is in progress, Loading means a PlayerLoader fetch is outstanding, and
     * Playing means a player has been built; doAction acts only in Idle or Loading.
     */
    private enum State {
        Idle,
        Loading,
        Playing
    }

    protected VideoInfo mCurrentVideo;

    State mCurrentState = State.Idle;

    /**
     * Read from the intent extra, or -1 when the extra is absent. The helpers that take no bounds
     * pass 0.
     */
    protected int mVideoStartPosition;

    protected int mVideoEndPosition;

    /**
     * Restored from the saved Bundle in setupView when the activity is being recreated.
     */
    protected int mVideoCurrentPosition = 0;


    protected String broadcasterId;

    /**
     * True only when the start position is above 0. For example, 30 gives true, while the helpers'
     * default of 0 or a missing extra (-1) gives false.
     */
    protected boolean isSnippestMode = false;

    protected boolean isVideoResumeNeeded = false;


    private Handler JSHandler;
    protected JSInterface jsInterface;
    protected JSInterface widgetJSInterface;

    protected int screenWidth;
    protected int screenHeight;

    protected PlayerLoader loader;

	boolean onErrorPreloadStart = false;

    protected Timer stopVideoTimer;

    public GmfPlayerConfiguration playerConfig;

    /**
     * Both locks are created and acquired in aqquireWakeLocks during setupView and released in
     * onDestroy.
     */
    private PowerManager.WakeLock mWakeLock = null;
    private PowerManager.WakeLock mDimLock = null;


    private MenuHandler menuHandler = null;
    /**
     * Set just before the Facebook share dialog opens and cleared by each of its three outcomes.
     */
    private boolean isBackFromFBDialog = false;

    protected boolean overlayLoaded = false;
    protected WebViewHandler overlayHandler;
    protected WebViewHandler widgetHandler;

    private APMediaControllerI customMediaController;
    boolean showPreroll;

    protected PersistentResumeSession persistResumeSession = null;
    private boolean analyticTrackingSessionStarted = false;

    private ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APLogger.debug(TAG, "onCreate");
        setContentView(R.layout.gmf_player_activity);
        // setupView must run first: it finds playerContainer, which setupPlayer passes to the new
        // GmfPlayer.
        setupView(savedInstanceState);
        setupPlayable();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        APLogger.debug(TAG, "onNewIntent");
        // Replacing the stored intent makes setupPlayable's getIntent calls read the new extras
        // rather than the ones from the first launch.
        setIntent(intent);
        // Without this reset, a screen already in Playing would make doAction ignore the new
        // playable.
        setState(State.Idle);
        setupPlayable();
    }

    @Override
    public void onPause() {
        super.onPause();
        APLogger.debug(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A screen recreated for a configuration change takes over the open stream.
        if (mGmfPlayer != null && !isChangingConfigurations())
            mGmfPlayer.release();
        // The wake locks are released on every destroy, including one caused by a configuration
        // change.
        mWakeLock.release();
        mDimLock.release();
    }

    private void setupView(Bundle savedInstanceState) {
        screenWidth = OSUtil.getScreenWidth(this);
        screenHeight = OSUtil.getScreenHeight(this);
        // The locks are taken as soon as the view is built, before any video is loaded.
        aqquireWakeLocks();

        playerConfig = new GmfPlayerConfiguration();
        playerConfig.setGmfPlayerActivity(this);

        // A resource id of 0 skips the widget entirely. widgetWebView and widgetHandler then stay
        // null, and removeWidgetWebView, isWidgetWebViewVisible and onLaunchWebView each check for
        // that.
        int resourceId = OSUtil.getResourceId("widget_webview");
        if (resourceId != 0) {
            widgetWebView = (WebView) findViewById(resourceId);
            widgetHandler = WebViewHandler.createInstance(this, widgetWebView, new WidgetListener());

        }

        screenOffView = (ScreenOffView) findViewById(OSUtil.getResourceId("screen_off_layout"));

        // When the EPG is disabled in the configuration, webOverlay and overlayHandler stay null.
        if (!playerConfig.disableEPG) {
            webOverlay = (WebView) findViewById(OSUtil.getResourceId("web_overlay"));
            overlayHandler = WebViewHandler.createInstance(this, webOverlay, new OverlayListener());
            overlayHandler.setupWebOverlay();
		}
        if(isActivityRestored){
            mVideoCurrentPosition = savedInstanceState.getInt(SAVED_CURRENT_POSITION, 0);
        }


        playerContainer = (FrameLayout) findViewById(OSUtil.getResourceId("player_layer"));

        // May be null, because GmfPlayerConfiguration returns its own menuHandler field, which
        // starts as null.
        menuHandler = playerConfig.getMenuHandler(this);

        setResult(RESULT_CODE_USER_CLOSED);

        mProgressBar = (ProgressBar) findViewById(OSUtil.getResourceId("video_progressbar"));

    }


    private void setupPlayable() {
        // These resets let onNewIntent start a new playable cleanly, without the position or ad
        // URL left over from the previous one.
        mPlayableIndex = 0;
        mVideoCurrentPosition = 0;
        mCurrentImaAdUrl = null;
        // The extra must hold at least one element: a missing extra or an empty array fails on the
        // next two lines.
        Object[] intentParcelableArray = (Object[]) getIntent().getSerializableExtra(PLAYABLE_KEY);
        // The elements are copied into a real Playable[] whatever array class deserialization
        // returns. An element that is not a Playable throws ArrayStoreException.
        mPlayableArray = Arrays.copyOf(intentParcelableArray, intentParcelableArray.length, Playable[].class);
        mCurrentPlayable = mPlayableArray[mPlayableIndex];
        broadcasterId = AppData.getProperty("broadcasterId");

        mVideoStartPosition = getIntent().getIntExtra(START_POSITION, -1);
        mVideoEndPosition = getIntent().getIntExtra(END_POSITION, -1);

        // For example, a start position of 15 turns snippet mode on, while 0 or -1 leaves it off.
        isSnippestMode = mVideoStartPosition > 0;
        mImaAdInfo = getIntent().getParcelableExtra(EXTRA_IMA_AD_KEY);
        // An IMA ad unit takes precedence over the playable's preroll URL. If neither is present,
        // mCurrentImaAdUrl stays null.
        if (mImaAdInfo != null) {
            mCurrentImaAdUrl = mImaAdInfo.getUnitId();
        }else if(!StringUtil.isEmpty(mCurrentPlayable.getPrerollVideoURL())) {
            mCurrentImaAdUrl = mCurrentPlayable.getPrerollVideoURL();
        }
        mThumbnailUrl = getIntent().getStringExtra(EXTRA_THUMBNAIL_URL_KEY);

        doAction();
    }

    /**
     * In Idle, a playable that already has a content URL is played at once; otherwise the state
     * moves to Loading and a fetch starts. In Loading, each loader callback lands here again. A
     * URL now present starts playback; otherwise the fetch is retried while retryCounter is below
     * MaxRetry (2). That allows three loads in all before the error toast and the return to Idle.
     * In Playing, nothing happens.
     */
    private void doAction(){
        if(mCurrentState.equals(State.Idle)){
            if(!StringUtil.isEmpty(mCurrentPlayable.getContentVideoURL())){
                setupVideo();
            }else{
                setState(State.Loading);
                loadStreamData();
            }
        }else if (mCurrentState.equals(State.Loading)) {
            if(!StringUtil.isEmpty(mCurrentPlayable.getContentVideoURL())){
                setupVideo();
            }else{
                // retryCounter is a field that counts across the lifetime of this activity
                // instance.
                if(retryCounter < MaxRetry){
                    retryCounter++;
                    loadStreamData();
                }else{
                    // showToast posts to the UI thread, so this works from whatever thread the
                    // loader callback uses.
                    showToast("Error downloading Stream Data from CMS");
                    setState(State.Idle);
                }
            }
        }
    }

    /**
     * Callbacks given to each PlayerLoader. The success path and the error path both re-enter
     * doAction, so retry counting and the Idle fallback are handled in one place.
     */
    private PlayerLoaderI mPlayerLoaderCB = new PlayerLoaderI() {
        @Override
        public String getItemId() {
            return DefaultPlayerWrapper.getCalletroModelID(mCurrentPlayable);
        }

        @Override
        public Playable getPlayable() {
            return mCurrentPlayable;
        }

        @Override
        public void onItemLoaded(Playable playable) {
            // The loaded playable replaces the current one, so the next doAction sees its content
            // URL if the fetch supplied one.
            mCurrentPlayable = playable;
            doAction();
        }

        @Override
        public boolean isFinishing() {
            return GmfPlayerActivity.this.isFinishing();
        }

        // An error is treated like a load that returned no URL: doAction retries or gives up
        // according to retryCounter.
        @Override
        public void showMediaErroDialog() {
            doAction();
        }
    };

    private void setState(State state){
        mCurrentState = state;
    }

    private int retryCounter = 0;
    private static final int MaxRetry = 2;

    private void setupVideo(){
        // Built from the current playable's content URL, id, live flag and name, plus the
        // thumbnail URL taken from the intent.
        mCurrentVideo = new VideoInfo(mCurrentPlayable.getContentVideoURL(), mCurrentPlayable.getPlayableId(), mCurrentPlayable.isLive(), true, mCurrentPlayable.getPlayableName());
        mCurrentVideo.setThumbnailUrl(mThumbnailUrl);
        mCurrentVideo.setStartWithAudio(true);
        setupPlayer();
    }

    private void setupPlayer(){
        // The state is set first, so any doAction call arriving during setup is ignored.
        setState(State.Playing);
        if(mGmfPlayer!=null)
            mGmfPlayer.release();

        mGmfPlayer = new GmfPlayer(this, playerContainer, mCurrentVideo, mCurrentImaAdUrl);
        mGmfPlayer.setFullscreenCallback(mFullscreenCB);
        Resources resources = getResources();
        // The share button pauses playback, then opens the share dialog with the playable's public
        // page URL plus a query string from addSnippestParams(0, 0).
        mGmfPlayer.addActionButton(resources.getDrawable(R.drawable.ic_action_share), "Share", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(mGmfPlayer != null){
                    mGmfPlayer.pause();
                }
                ShareDialog.showCaptureVideoShareDialog(GmfPlayerActivity.this, mCurrentPlayable.getPublicPageURL() + "?" + UrlSchemeUtil.addSnippestParams(0, 0), mCurrentPlayable.getPlayableName(), null);
            }

        });
        mGmfPlayer.play();
    }

    /**
     * Both fullscreen transitions close the activity rather than switching layout in place.
     */
    PlaybackControlLayer.FullscreenCallback mFullscreenCB = new PlaybackControlLayer.FullscreenCallback(){
        @Override
        public void onGoToFullscreen(int position) {
            finish();
        }

        @Override
        public void onReturnFromFullscreen(boolean isOrientationChanged) {
            finish();
        }
    };

    public void toggleOnScreenViews() {

    }

    private void loadStreamData(){
        // A new loader is built for each attempt, including retries, and reports back through
        // mPlayerLoaderCB.
        loader = new PlayerLoader(mPlayerLoaderCB, broadcasterId);
        loader.loadItem();
    }


    /**
     * Handles messages from the overlay web view. Each handler reads the pending message through
     * getMessageObject and casts it to the type it expects.
     */
    private class OverlayListener extends WebViewHandler.Listener {
        @Override
        public void onOpenFaceBook() {


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The share title, description, link and picture all come from the overlay's
                    // message.
                    JSInterface.JSIntefaceMessage message = (JSInterface.JSIntefaceMessage) getMessageObject();

                    AnalyticsAgentUtil.logEvent(
                            "Facebook Dialog Opened",
                            mCurrentPlayable.getAnalyticsParams());


                    FBShare share = new FBShare(message.name, message.description, message.link, message.picture);
                    isBackFromFBDialog = true;

                    FacebookUtil.share(
                            GmfPlayerActivity.this,
                            share,
                            APPermissionsType.Player,
                            new FBActionListener() {

                                @Override
                                public void onError(Exception exception) {
                                    Log.d("Player", "Facebook feed onFacebookError " + exception.getMessage());
                                    isBackFromFBDialog = false;
                                    mGmfPlayer.play();
                                }

                                @Override
                                public void onSuccess(final FBModel fbModel) {
                                    AnalyticsAgentUtil.logEvent("Facebook Share Posted", mCurrentPlayable.getAnalyticsParams());
                                    isBackFromFBDialog = false;
                                    mGmfPlayer.play();
                                }

                                @Override
                                public void onCancel() {
                                    isBackFromFBDialog = false;
                                    mGmfPlayer.play();
                                }
                            }
                    );

                }
            });
            // The pause runs at once on the calling thread, while the dialog opens later on the UI
            // thread. Every share outcome resumes playback and clears isBackFromFBDialog.
            mGmfPlayer.pause();
        }


        @Override
        public void onToggleFavorites() {
            // Unlike the other handlers, this one runs on the calling thread.
            JSInterface.JSIntefaceMessage message = (JSInterface.JSIntefaceMessage) getMessageObject();
            handleToggleFavorites(message.isAdded);
        }

        @Override
        public void onClickThrough() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toggleOnScreenViews();
                }
            });


        }

        @Override
        public void onGetFaceBookToken() {


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSInterface.JSIntefaceMessage message = (JSInterface.JSIntefaceMessage) getMessageObject();

                    String appId = AppData.getProperty("facebookAppId");
                    String callback = message.callback;
                    boolean forced = message.forced;

                    // The Facebook app id comes from AppData, while the callback name and forced
                    // flag come from the overlay message.
                    jsInterface.handleFBTokenRequest(appId, callback, forced, PlayerFBPermissions.getInstance());

                }
            });


        }


        @Override
        public void onTweet() {
            mGmfPlayer.play();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSInterface.JSIntefaceMessage message = (JSInterface.JSIntefaceMessage) getMessageObject();
                    AnalyticsAgentUtil.logEvent("Overlay Twitter Opened");
                    // Each tweet outcome ends by resuming playback.
                    TwitterUtil.tweet(GmfPlayerActivity.this, message.originalTweet, new TwitterUtil.TweetListener() {

                        @Override
                        public void onSuccess() {
                            AnalyticsAgentUtil.logEvent("Overlay Twitter Sent");
                            mGmfPlayer.play();
                        }

                        @Override
                        public void onError() {
                            AnalyticsAgentUtil.logEvent("Overlay Twitter Sent");
                            mGmfPlayer.play();
                        }

                        @Override
                        public void onCancel() {
                            mGmfPlayer.play();
                        }

                    });
                }
            });
        }

        @Override
        public void onLaunchWebView() {
            Object messageObject = getMessageObject();

            // The request is acted on only when the message is an open-web-view object, the widget
            // view exists and the URL is non-empty.
            if (messageObject instanceof JSInterface.JSIntefaceOpenWebViewObject) {
                JSInterface.JSIntefaceOpenWebViewObject webViewObject = (JSInterface.JSIntefaceOpenWebViewObject) messageObject;

                if (widgetWebView != null && !StringUtil.isEmpty(webViewObject.url)) {
                    final String url = webViewObject.url;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // special handling for known schemes
                            if(OrientedWebView.isKnownScheme(url)) {
                                OrientedWebView.handleSpecialUrl(GmfPlayerActivity.this, url);
                            } else {
                                widgetWebView.loadUrl(url);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Only APVodItem playables are handled; any other kind is ignored. true adds the item to the
     * user profile and false removes it, and each logs its own analytics event with the playable's
     * parameters.
     */
    public void handleToggleFavorites(boolean isAdded) {
        if (mCurrentPlayable instanceof APVodItem) {
            APVodItem vodItem = (APVodItem) mCurrentPlayable;
            APEndUserProfile endUserProfile = CustomApplication.getUserProfile();
            Map<String, String> playableParams = mCurrentPlayable.getAnalyticsParams();
            if (isAdded) {
                endUserProfile.addItem(vodItem);
                AnalyticsAgentUtil.logEvent("Overlay Favorite Item Added", playableParams);
            } else {
                endUserProfile.removeItem(vodItem);
                AnalyticsAgentUtil.logEvent("Overlay Favorite Item Removed", playableParams);
            }
        }
    }

    private class WidgetListener extends WebViewHandler.Listener {
        @Override
        public void onDismissWebView() {
            // The dismissal is posted to the UI thread because it changes view visibility.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeWidgetWebView();
                }
            });
        }
    }

    private void removeWidgetWebView() {
        if (widgetWebView != null) {
            // GONE also frees the widget's layout space, and isWidgetWebViewVisible then reports
            // false.
            widgetWebView.setVisibility(View.GONE);
        }
    }

    private boolean isWidgetWebViewVisible() {
        return widgetWebView != null && widgetWebView.getVisibility() == View.VISIBLE;
    }

    private void aqquireWakeLocks() // acquire wakeLock to prevent cpu sleep and screen on when the vedio is playing.
    {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
        // ON_AFTER_RELEASE keeps it on briefly after release.
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE, "Player");
        mDimLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "NexPlayer");
        // Both locks are acquired without a timeout, so they stay held until onDestroy releases
        // them.
        mWakeLock.acquire();
        mDimLock.acquire();
    }

    /**
     * Static call helpers
     */

    public static void startPlayerActivity(Context context, Playable playable) {
        // Every overload funnels into the six-argument version. Missing bounds become 0 and a
        // missing ad becomes null.
        startPlayerActivity(context, playable, PlayerContract.NO_REQUEST_CODE);
    }

    public static void startPlayerActivity(Context context, Playable playable, int resultCode) {
        startPlayerActivity(context, new Playable[]{playable}, resultCode);
    }

    /**
     * A multi-item array can be passed, but setupPlayable plays only its first element.
     */
    public static void startPlayerActivity(Context context, Playable[] playableArray, int resultCode) {
        startPlayerActivity(context, playableArray, resultCode, 0, 0, null);
    }

    public static void startPlayerActivity(Context context, Playable playable, int resultCode, int startPosition, int endPosition) {
        startPlayerActivity(context, new Playable[]{playable}, resultCode, startPosition, endPosition, null);
    }

    public static void startPlayerActivity(Context context, Playable playable, int resultCode, ImaAdInfo imaAdInfo) {
        startPlayerActivity(context, new Playable[]{playable}, resultCode, 0, 0, imaAdInfo);
    }

    public static void startPlayerActivity(Context context, Playable[] playableArray, int resultCode, int startPosition, int endPosition, ImaAdInfo imaAdInfo) {
        Intent streamIntent = new Intent(context, GmfPlayerActivity.class);
        streamIntent.putExtra(PLAYABLE_KEY, playableArray);
        streamIntent.putExtra(START_POSITION, startPosition);
        streamIntent.putExtra(END_POSITION, endPosition);
        streamIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // When no ad is given, the extra is left out; setupPlayable then reads null and falls back
        // to the playable's preroll URL.
        if(imaAdInfo!=null)
            streamIntent.putExtra(EXTRA_IMA_AD_KEY, imaAdInfo);
        boolean isActivity = context instanceof Activity;
        if (!isActivity) {
            // setFlags replaces the SINGLE_TOP and CLEAR_TOP flags set above. A launch from a
            // non-Activity context therefore carries NEW_TASK, plus NO_ANIMATION if it is added
            // below.
            streamIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (APDynamicConfiguration.getPlayerConfiguration().disableInAnimation){
            streamIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        // Only an Activity context can start for a result, and only when a request code is
        // supplied. Every other case falls back to a plain startActivity.
        if (resultCode != PlayerContract.NO_REQUEST_CODE && isActivity) {
            ((Activity) context).startActivityForResult(streamIntent, resultCode);
        } else {
            context.startActivity(streamIntent);
        }
    }

    private void showToast(final String txt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GmfPlayerActivity.this, txt, Toast.LENGTH_LONG).show();
            }
        });

    }

    private AlertDialog alert;
    private Dialog playerResumeDialog;
}
