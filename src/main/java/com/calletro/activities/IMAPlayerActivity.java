/*
 * Plays a video ad through the IMA SDK in a full-screen activity, then either opens the content
 * player or returns a result to the caller. onCreate builds the IMA player view, SDK settings and
 * ads loader; onStart works out the ad tag URL once (from category extensions, the playable or
 * app-level extensions), expands its placeholders through resolveAdUrl and sends the request. The
 * loaded AdsManager is started on the LOADED event, and content-resume, error or back all end in
 * finish, which reports analytics, hands off, and detaches every listener this activity
 * registered. The static startIMAPlayerActivity builds the launch intent; for midroll extensions
 * it first requests the ad in the background and launches the activity only if an ad loads.
 */
package com.calletro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calletro.activities.base.APBaseActivity;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.APDynamicConfiguration;
import com.calletro.app.CustomApplication;
import com.calletro.atom.model.APAtomEntryAdsPlayable;
import com.calletro.listeners.results.StringListener;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.model.APCategory;
import com.calletro.player.BasePlayerConfiguration;
import com.calletro.player.Player;
import com.calletro.player.VideoAdsUtil;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ads.ima.IMAPlayer;
import com.calletro.util.ads.ima.IMATrackingVideoView;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.ui.VideoPreloader;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

/**
 * The activity itself is the completion callback, ad error, ad event and ads-loaded listener,
 * registered on the loader in onCreate and on the manager in onAdsManagerLoaded; finish removes
 * them again.
 */
public class IMAPlayerActivity extends APBaseActivity
        implements IMATrackingVideoView.CompleteCallback, AdErrorEvent.AdErrorListener,
        AdEvent.AdEventListener, AdsLoader.AdsLoadedListener {

    /**
     * Case-insensitive markers inside an ad tag URL that resolveAdUrl replaces before the request
     * is sent.
     */
    public static final String   PPIDPlaceholder     = "[ppid]";
    public static final String   IDFAPlaceholder = "[idfa]";
    public static final String   RandomPlaceholder = "[random]";
    public static final String REQUEST_CODE = "requestCode";

    private static final String TAG = IMAPlayerActivity.class.getSimpleName();
    /**
     * Intent extra keys written by startIMAPlayerActivity and read back in onCreate.
     */
    public static final String PLAYABLE_KEY   = "playable_key";
    public static final String IMA_UNIT_ID    = "ima_unit_id";
    public static final String CALL_PLAYER    = "call_player";
    public static final String EXTENSION_STR = "extensionName";
    public static final String CATEGORY_ID = "categoryID";

    protected ViewGroup imaPlayerContainer;

    protected VideoPreloader preloaderContainer;

    protected AnimationDrawable progressAnimation;

    private ImaSdkFactory imaSdkFactory;
    private AdsLoader adsLoader;
    private AdsManager adsManager;
    private ImaSdkSettings imaSdkSettings;
    private IMAPlayer imaPlayer;

    protected String imaUrl;

    protected Playable playable;

    protected boolean callPlayerAfterIma;

    /**
     * Ad outcome state gathered while the ad runs and read by buildAnalyticsParams when finish
     * reports analytics.
     */
    private boolean adSkipped       = false;
    private boolean adClicked       = false;
    /**
     * Once this holds CLOSED_APP, setExitMethod ignores every later value.
     */
    private VideoAdsUtil.AdExitMethod exitMethod = VideoAdsUtil.AdExitMethod.UNSPECIFIED;
    /**
     * Set only after a request has actually been sent, so finish skips ad analytics when the
     * activity closes before that.
     */
    protected boolean adRequested;
    /**
     * onStart runs again each time the activity returns to the foreground; this flag limits the
     * URL lookup and ad request to the first call per instance.
     */
    private boolean adRequestStarted = false;
    protected String extensionKey = null;
    private int callRequestCode;
    protected String categoryID = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(OSUtil.getLayoutResourceIdentifier("ima_player"));
        playable = (Playable) getIntent().getSerializableExtra(PLAYABLE_KEY);
        imaUrl = getIntent().getStringExtra(IMA_UNIT_ID);
        // Defaults to true, so the content player opens after the ad unless the caller or a back
        // press turns it off.
        callPlayerAfterIma = getIntent().getBooleanExtra(CALL_PLAYER, true);
        extensionKey = getIntent().getStringExtra(EXTENSION_STR);
        callRequestCode = getIntent().getIntExtra(REQUEST_CODE, 0);
        categoryID = getIntent().getStringExtra(CATEGORY_ID);

        preloaderContainer = (VideoPreloader) findViewById(OSUtil.getResourceId("video_preloader"));
        ImageView progressAnim = (ImageView) findViewById(OSUtil.getResourceId("progress_indicator"));
        // Assumes the progress indicator image is an AnimationDrawable; startPreloader and
        // stopPreloader drive it.
        progressAnimation = (AnimationDrawable) progressAnim.getDrawable();

        imaPlayerContainer = (FrameLayout) findViewById(OSUtil.getResourceId("ima_player_container"));

        // The completion callback is this activity, whose onComplete does nothing; ad flow is
        // driven by onAdEvent instead.
        if (imaPlayer == null) {
            imaPlayer = new IMAPlayer(this);
            imaPlayer.setCompletionCallback(this);
        }

        imaPlayerContainer.addView(imaPlayer);

        // The display container uses imaPlayer both as the video player and, through its UI
        // container, as the ad overlay; the preloader stays visible until the LOADED event hides
        // it.
        imaSdkFactory = ImaSdkFactory.getInstance();
        ImaSdkSettings settings = getImaSdkSettings();
        settings.setLanguage(getAppLanguageString());
        AdDisplayContainer adDisplayContainer = imaSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setPlayer(imaPlayer);
        adsLoader = imaSdkFactory.createAdsLoader(this, settings, adDisplayContainer);
        adDisplayContainer.setAdContainer(imaPlayer.getUiContainer());
        startPreloader();
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(this);
    }

    /**
     * Placeholder expansion may finish asynchronously, so the callback holds only a weak
     * reference; if the activity has been collected by then, no request is sent and adRequested
     * stays false. Preroll and midroll requests log an opportunity event first; postrolls do not.
     */
    protected void requestAd() {
        final WeakReference<Activity> activityRef = new WeakReference<Activity>(this);

        resolveAdUrl(this, imaUrl, new StringListener() {
            @Override
            public void onResult(String result) {
                IMAPlayerActivity activity = (IMAPlayerActivity) activityRef.get();

                if (activity != null) {
                    // Storing the expanded URL makes the analytics "Ad Unit" value the URL that
                    // was actually requested.
                    activity.imaUrl = result;

                    VideoAdsUtil.AdVideoType videoType = activity.getAdVideoType();

                    if (videoType == VideoAdsUtil.AdVideoType.Preroll || videoType == VideoAdsUtil.AdVideoType.Midroll) {
                        String videoEvent = videoType == VideoAdsUtil.AdVideoType.Preroll ? "Preroll Op" : "Midroll Op";
                        AnalyticsAgentUtil.logVideoEvent(videoEvent, activity.buildAnalyticsParams());
                    }

                    AdDisplayContainer displayContainer = activity.imaSdkFactory.createAdDisplayContainer();
                    displayContainer.setPlayer(activity.imaPlayer);
                    displayContainer.setAdContainer(activity.imaPlayer.getUiContainer());
                    AdsRequest request = activity.imaSdkFactory.createAdsRequest();

                    request.setAdTagUrl(activity.imaUrl);
                    activity.adsLoader.requestAds(request);
                    activity.adRequested = true;
                }
            }
        });
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        // init only prepares the manager; playback starts when onAdEvent receives LOADED.
        adsManager = adsManagerLoadedEvent.getAdsManager();
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);
        adsManager.init();
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsAgentUtil.getInstance().enableVideoEvents();

        if (adRequestStarted) {
            return;
        }
        adRequestStarted = true;

        // The category is fetched only when an extension key and category id were passed and no ad
        // URL came with the intent; otherwise the URL is resolved from the playable or app
        // extensions.
        if (!StringUtil.isEmpty(extensionKey) && !StringUtil.isEmpty(categoryID)
                && imaUrl == null) {
            APCategoryLoader categoryLoader = new APCategoryLoader(new AsyncTaskListener() {
                @Override
                public void onTaskStart() {

                }

                @Override
                public void onTaskComplete(Object result) {
                    handleCategory((APCategory) result);
                }

                @Override
                public void handleException(Exception e) {
                    // A failed category load falls back to the same path as a launch without a
                    // category.
                    resolveAdUrlAndRequest();
                }

                // The ad URL comes from the category's extension map under extensionKey, else from
                // the app-level extension. For the postroll, the category URL wins over the
                // account URL, for example category empty and account set gives the account URL;
                // with neither, the playback completion listener is cleared instead.
                public void handleCategory(APCategory category) {
                    String url = (String) category.getExtensionsMap().get(extensionKey);

                    if (StringUtil.isEmpty(url)) {
                        url = (String) AppData.getAPExtension(extensionKey);
                    }

                    imaUrl = url;

                    String categoryPostrollUrl = VideoAdsUtil.getCategoryPostroll(category);
                    String accountPostrollUrl = VideoAdsUtil.getAccountPostroll();
                    if (StringUtil.isEmpty(categoryPostrollUrl) && StringUtil.isEmpty(accountPostrollUrl)) {
                        APDynamicConfiguration.getPlayerConfiguration().setOnPlaybackCompletionListener(null);
                    } else {
                        String playerFinishedPostrollUrl = StringUtil.isEmpty(categoryPostrollUrl) ? accountPostrollUrl : categoryPostrollUrl; 
                        setPlayerCompletionListener(playerFinishedPostrollUrl);
                    }

                    requestAd();
                }
            }, categoryID, AppData.getProperty("accountId"), AppData.getProperty("broadcasterId"));
            categoryLoader.loadBean();
        } else {
            resolveAdUrlAndRequest();
        }
    }

    /**
     * With no URL yet, an APAtomEntryAdsPlayable supplies its preroll and postroll URLs, the app
     * extension is the second source for the ad, and the postroll falls back to the account
     * postroll. When a URL came with the intent, the request goes out without registering a
     * postroll listener.
     */
    private void resolveAdUrlAndRequest() {
        if (StringUtil.isEmpty(imaUrl)) {
            String playerFinishedPostrollUrl = null;
            if (playable instanceof APAtomEntryAdsPlayable) {
                imaUrl = playable.getPrerollVideoURL();
                playerFinishedPostrollUrl = ((APAtomEntryAdsPlayable) playable).getPostrollUrl();
            }

            if (StringUtil.isEmpty(imaUrl)) {
                imaUrl = (String) AppData.getAPExtension(extensionKey);
            }

            String defaultPostrollUrl = StringUtil.isEmpty(playerFinishedPostrollUrl) ? VideoAdsUtil.getAccountPostroll() : playerFinishedPostrollUrl;
            setPlayerCompletionListener(defaultPostrollUrl);

            requestAd();
        } else {
            requestAd();
        }
    }

    /**
     * Registers a listener on the shared player configuration. When playback ends naturally and
     * the player still holds this activity's playable, it launches another IMAPlayerActivity for
     * the postroll with the player as context and callPlayerAfterIma false, so no second content
     * launch follows.
     */
    public void setPlayerCompletionListener(final String playerFinishedPostrollUrl) {
        final BasePlayerConfiguration playerConfiguration = APDynamicConfiguration.getPlayerConfiguration();
        playerConfiguration.setOnPlayerFinishedListener(new BasePlayerConfiguration.OnPlayerFinishedListener() {
            @Override
            public void onPlayerFinished(boolean isEnded) {
                if (isEnded) {
                    Player player = playerConfiguration.getPlayer();
                    Playable contentPlayable = player.getPlayable();

                    if (playable.isEqualToPlayable(contentPlayable)) {
                        startIMAPlayerActivity(player, playable, playerFinishedPostrollUrl, false, VideoAdsUtil.getPostrollExtension()); 
                    }
                }

                // Cleared after any finish, ended or not, so the listener fires at most once.
                APDynamicConfiguration.getPlayerConfiguration().setOnPlayerFinishedListener(null);
            }
        });
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        switch (adEvent.getType()) {
            // Loading is done here, so the preloader gives way to the ad.
            case LOADED:
                stopPreloader();
                adsManager.start();
                break;

            // Only records the exit method; closing happens on CONTENT_RESUME_REQUESTED.
            case ALL_ADS_COMPLETED:
                setExitMethod(VideoAdsUtil.AdExitMethod.COMPLETED);
                break;

            case SKIPPED:
                setExitMethod(VideoAdsUtil.AdExitMethod.SKIPPED);
                adSkipped = true;
                break;

            // The SDK asks for content after the ad break; finish performs the hand-off to the
            // player or back to the caller.
            case CONTENT_RESUME_REQUESTED:
                finish();
                break;

            case CLICKED:
                adClicked = true;
                setExitMethod(VideoAdsUtil.AdExitMethod.CLICKED);
                break;

            default:
                break;
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        if (adErrorEvent != null) {
            Log.d("Test", adErrorEvent.toString());
            Log.d("Test", adErrorEvent.getError().toString());
        }

        setExitMethod(VideoAdsUtil.AdExitMethod.SERVER_ERROR);
        finish();
    }

    @Override
    public void onComplete() {
        // empty
    }

    /**
     * Created once and reused, so the language set in onCreate stays on the instance used for the
     * loader.
     */
    protected ImaSdkSettings getImaSdkSettings() {
        if (imaSdkSettings == null) {
            imaSdkSettings = imaSdkFactory.createImaSdkSettings();
        }
        return imaSdkSettings;
    }

    public void startPreloader() {
        progressAnimation.start();
        preloaderContainer.start(playable);
        preloaderContainer.setVisibility(View.VISIBLE);
    }

    public void stopPreloader() {
        progressAnimation.stop();
        preloaderContainer.setVisibility(View.GONE);
    }

    /**
     * Adds ad fields to the playable's analytics map, or to a new Hashtable when it returns null.
     * Times come from imaPlayer's video view; "Time when skipped" is filled only after a SKIPPED
     * event, otherwise "N/A".
     */
    private Map<String, String> buildAnalyticsParams() {
        Map<String, String> params = playable.getAnalyticsParams();
        if (params == null) {
            params = new Hashtable<>();
        }

        params.put("Video Ad Type", String.valueOf(getAdVideoType()));
        params.put("Ad Provider", "DFP");
        params.put("Ad Unit", imaUrl);
        params.put("Skipped", String.valueOf(adSkipped));
        if (adSkipped) {
            params.put("Time when skipped", VideoAdsUtil.timeInFormat(imaPlayer.getVideo().getCurrentPosition()));
        } else {
            params.put("Time when skipped", "N/A");
        }
        params.put("Ad Break Duration", VideoAdsUtil.timeInFormat(imaPlayer.getVideo().getDuration()));
        params.put("Ad Exit Method", String.valueOf(exitMethod));
        params.put("Time when exited", VideoAdsUtil.timeInFormat(imaPlayer.getVideo().getCurrentPosition()));
        params.put("Ad Server Error", String.valueOf(VideoAdsUtil.AdExitMethod.SERVER_ERROR.equals(exitMethod)));
        params.put("Clicked", String.valueOf(adClicked));

        return params;
    }

    /**
     * Any extension key that matches neither the postroll nor the midroll extension, null
     * included, counts as a preroll; for example the midroll extension name yields Midroll.
     */
    private VideoAdsUtil.AdVideoType getAdVideoType() {
        VideoAdsUtil.AdVideoType type;
        if (VideoAdsUtil.getPostrollExtension().equals(extensionKey)) {
            type = VideoAdsUtil.AdVideoType.Postroll;
        } else if (VideoAdsUtil.getMidrollExtension().equals(extensionKey)) {
            type = VideoAdsUtil.AdVideoType.Midroll;
        } else {
            type = VideoAdsUtil.AdVideoType.Preroll;
        }
        return type;
    }

    /**
     * Analytics are built first because they read positions from imaPlayer before the manager is
     * destroyed. Without a player hand-off, the caller gets RESULT_OK with a resume flag, plus a
     * back-press marker when the back key was the last key pressed.
     */
    @Override
    public void finish() {
        if (adRequested) {
            VideoAdsUtil.sentAdVideoAnalytics(buildAnalyticsParams());
        }

        AnalyticsAgentUtil.getInstance().disableVideoEvents();
        if (callPlayerAfterIma) {
            VideoAdsUtil.launchPlayerActivity(this, playable, callRequestCode);
        } else {
            Intent resultIntent = new Intent();
            if (lastKeyCode == KeyEvent.KEYCODE_BACK) {
                resultIntent.putExtra("onBackButtonPressed", "onBackButtonPressed");
            }
            resultIntent.putExtra("IS_VIDEO_RESUME_NEEDED", true);
            setResult(Activity.RESULT_OK, resultIntent);
        }
        adsLoader.removeAdErrorListener(this);
        adsLoader.removeAdsLoadedListener(this);

        // Remove the ad listeners and destroy the AdsManager once done.
        if (adsManager != null) {
            adsManager.removeAdErrorListener(this);
            adsManager.removeAdEventListener(this);
            adsManager.destroy();
            // Nulling the manager makes the onPause and onResume calls that follow finish skip it.
            adsManager = null;
        }
        super.finish();
    }

    public static String getAppLanguageString() {
        // Only the two-letter language code is passed to the SDK.
        return CustomApplication.getApplicationLocaleString().substring(0, 2);
    }

    /**
     * Only the two midroll extension names, in any case, get a check for ad availability; every
     * other launch starts the activity at once. A missing unit id falls back to the app extension
     * for that name before placeholders are expanded.
     */
    private static void startActivityWithAds(final Context context, final String extensionName, final String imaUnitId, final Intent intent, final int requestCode) {
        if (!"midroll_android_phone".equalsIgnoreCase(extensionName) && !"midroll_android_tablet".equalsIgnoreCase(extensionName)) {
            launchActivity(context, intent, requestCode);
        } else {
            final ImaSdkFactory imaSdkFactory = ImaSdkFactory.getInstance();
            final ImaSdkSettings settings = imaSdkFactory.createImaSdkSettings();
            settings.setLanguage(getAppLanguageString());

            String resolvedIMAUnitId = StringUtil.isEmpty(imaUnitId) ? (String) AppData.getAPExtension(extensionName) : imaUnitId;

            resolveAdUrl(context, resolvedIMAUnitId, new StringListener() {
                @Override
                public void onResult(final String adTagUrl) {
                    postStartActivity(imaSdkFactory, context, settings, extensionName, intent, requestCode, adTagUrl);

                }
            });
        }
    }

    /**
     * Posts to the main looper so the IMA objects are created on the main thread whichever thread
     * the URL callback arrives on.
     */
    private static void postStartActivity(final ImaSdkFactory imaSdkFactory, final Context context, final ImaSdkSettings settings, final String extensionKey, final Intent intent, final int requestCode, final String imaUnitId) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestMidrollAd(imaSdkFactory, context, settings, extensionKey, imaUnitId, intent, requestCode);
            }
        });
    }

    /**
     * Builds a throwaway container with an empty view group and a fresh IMAPlayer just to learn
     * whether an ad is available. A loaded ad launches the activity, which requests the ad again
     * itself; an error launches nothing and stops midrolls.
     */
    private static void requestMidrollAd(ImaSdkFactory imaSdkFactory, final Context context, ImaSdkSettings settings, final String extensionKey, final String imaUnitId, final Intent intent, final int requestCode) {
        AdDisplayContainer container = imaSdkFactory.createAdDisplayContainer();
        container.setAdContainer(new ViewGroup(context) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
            }
        });
        container.setPlayer(new IMAPlayer(context));

        AdsRequest request = imaSdkFactory.createAdsRequest();
        AdsLoader loader = imaSdkFactory.createAdsLoader(context, settings, container);
        loader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                APLogger.error(TAG, "adErrorEvent=" + adErrorEvent.toString());
                APLogger.error(TAG, "extensionKey=" + extensionKey);
                APLogger.error(TAG, "imaUnitId=" + imaUnitId);

                VideoAdsUtil.stopMidrolls();
            }
        });
        loader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent arg0) {
                try {
                    // Caught so a failed launch still reaches the destroy call below.
                    launchActivity(context, intent, requestCode);
                } catch (Exception e) {
                    APLogger.error(TAG, "failed to start the activity", e);
                }
                arg0.getAdsManager().destroy();
            }
        });

        request.setAdTagUrl(imaUnitId);
        loader.requestAds(request);
    }

    /**
     * startActivityForResult needs both a real request code and an Activity context; any other
     * case uses startActivity. Video events are disabled after either launch.
     */
    private static void launchActivity(Context context, Intent intent, int requestCode) {
        if(requestCode == PlayerContract.NO_REQUEST_CODE || !(context instanceof Activity)) {
            context.startActivity(intent);
        } else {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, requestCode);
        }
        AnalyticsAgentUtil.getInstance().disableVideoEvents();
    }

    /**
     * Packs every value onCreate reads into intent extras. A context that is not an Activity needs
     * FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    public static void startIMAPlayerActivity(Context context, Playable playable, String prerollVideoURL, boolean callPlayerAfterIma, String categoryId, String extensionName, int requestCode) {
        Intent videoPlayerIntent = new Intent(context, IMAPlayerActivity.class);
        videoPlayerIntent.putExtra(EXTENSION_STR, extensionName);
        videoPlayerIntent.putExtra(PLAYABLE_KEY, playable);
        videoPlayerIntent.putExtra(CALL_PLAYER, callPlayerAfterIma);
        videoPlayerIntent.putExtra(IMA_UNIT_ID, prerollVideoURL);
        videoPlayerIntent.putExtra(CATEGORY_ID, categoryId);
        videoPlayerIntent.putExtra(REQUEST_CODE, requestCode);
        if(!(context instanceof Activity)) {
            videoPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivityWithAds(context ,extensionName, prerollVideoURL, videoPlayerIntent, requestCode);
    }

    /**
     * Convenience overload with no category id and no request code.
     */
    public static void startIMAPlayerActivity(Context context, Playable playable, String prerollVideoURL, boolean callPlayerAfterIma, String extentsionName) {
        startIMAPlayerActivity(context, playable, prerollVideoURL, callPlayerAfterIma, null, extentsionName, PlayerContract.NO_REQUEST_CODE);
    }



    /**
     * Recursive: each pass removes one kind of placeholder and calls itself again with the result.
     * Example: "a?d=[idfa]&r=[random]" first fetches the advertising id and replaces [idfa] and
     * [ppid], then replaces [random] with the current epoch milliseconds, then the third pass
     * hands the URL to the listener. A null URL goes straight to the listener.
     */
    private static void resolveAdUrl(final Context context, final String url, final StringListener listener) {
        if (url != null && (StringUtil.containsIgnoreCase(url, IDFAPlaceholder) || StringUtil.containsIgnoreCase(url, PPIDPlaceholder))) {
            OSUtil.getAdvertisingId(context, new AsyncTaskListener() {
                @Override
                public void onTaskStart() {
                    // empty
                }

                @Override
                public void onTaskComplete(Object result) {
                    String idfa = (String) result;
                    String adUrl = replacePlaceholders(url, idfa);
                    resolveAdUrl(context, adUrl, listener);
                }

                @Override
                public void handleException(Exception e) {
                    // Not critical..
                    APLogger.warn(TAG, "There was an error loading the idfa: " + e.getMessage());
                    // Using a fixed identifier here removes the id placeholders even on failure,
                    // so the recursion still ends.
                    String adUrl = replacePlaceholders(url, null);
                    resolveAdUrl(context, adUrl, listener);
                }

                private String replacePlaceholders(String url, String idfa) {
                    if (idfa == null) {
                        idfa = "00000000-0000-0000-0000-000000000000";
                    }
                    String adUrl = StringUtil.replaceIgnoreCase(url, IDFAPlaceholder, idfa);
                    // The [ppid] value is the same id with its hyphens removed.
                    adUrl = StringUtil.replaceIgnoreCase(adUrl, PPIDPlaceholder, idfa.replaceAll("-", ""));

                    return adUrl;
                }
            });
        } else if (url != null && StringUtil.containsIgnoreCase(url, RandomPlaceholder)) {
            // Date.getTime gives milliseconds since the epoch, a fresh number on each request.
            String adUrl = StringUtil.replaceIgnoreCase(url, RandomPlaceholder, String.valueOf((new Date()).getTime()));
            resolveAdUrl(context, adUrl, listener);
        } else {
            listener.onResult(url);
        }
    }

    /**
     * A HOME press recorded as CLOSED_APP stays the reported exit even if an error or completion
     * follows; in that case the "Ad Server Error" field reads false.
     */
    private void setExitMethod(VideoAdsUtil.AdExitMethod exitMethod) {
        if (this.exitMethod != VideoAdsUtil.AdExitMethod.CLOSED_APP) {
            this.exitMethod = exitMethod;
        }
    }

    /**
     * Read by finish to tell whether a back press closed the activity.
     */
    int lastKeyCode = 0;

    /**
     * A back press turns off the player hand-off, so finish returns a result to the caller
     * instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        lastKeyCode = keyCode;
        if (lastKeyCode == KeyEvent.KEYCODE_BACK) {
            callPlayerAfterIma = false;
            setExitMethod(VideoAdsUtil.AdExitMethod.ANDOID_BACK_BUTTON);
        } else if (lastKeyCode == KeyEvent.KEYCODE_HOME) {
            setExitMethod(VideoAdsUtil.AdExitMethod.CLOSED_APP);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The manager exists only between onAdsManagerLoaded and finish, hence the null checks in both
     * lifecycle methods.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(adsManager != null) {
            adsManager.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adsManager != null) {
            adsManager.resume();
        }
    }
}
