/*
 * Runs the startup screen: decides whether to run at all, shows an optional intro video and then
 * starts loading. Five loads run in parallel: the account (through IntroLoader, after a
 * phone-state permission when needed), the JS pipes bundle, the React Native bundle, the plugins
 * and the localization. Each load sets an atomic flag and calls loadingTasksFinish, which hands
 * off to performAdditionalLoading only when all five flags are set. A second gate, runPreloader,
 * waits for the intro video, the application data, the plugins and any hook plugins, then starts
 * push providers and loads the preloader view. When the preloader finishes, URL scheme handling
 * runs, and onInitialized then leads to the subclass's onIntroFinished.
 */
package com.calletro.activities.base;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.calletro.app.CustomApplication;
import com.calletro.app.SingleBundleReactNativeHost;
import com.calletro.authprovider.AuthenticationProviderUtil;
import com.calletro.identityservice.exception.APDeviceIdException;
import com.calletro.jspipes.JSManager;
import com.calletro.listeners.results.BooleanListener;
import com.calletro.loader.IntroLoader;
import com.calletro.loader.json.APAccountLoader;
import com.calletro.loader.json.APPluginsLoader;
import com.calletro.model.APAccount;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.msgbroker.listeners.IAPBrokerListener;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.hook.ApplicationLoaderHookUpI;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.plugin_manager.push_plugin.PushManager;
import com.calletro.reactnative.ReactNativeManager;
import com.calletro.reactnative.utils.BundleRepository;
import com.calletro.session.SessionStorage;
import com.calletro.storage.LocalStorage;
import com.calletro.storage.SharedPreferencesRepository;
import com.calletro.util.APConnectivity;
import com.calletro.util.APDebugUtil;
import com.calletro.util.AnalyticsStorage.AnalyticsStorage;
import com.calletro.util.AppData;
import com.calletro.util.ErrorMonitoringUtil;
import com.calletro.util.GeneralExceptionHandler;
import com.calletro.util.OSUtil;
import com.calletro.util.PermissionsUtil;
import com.calletro.util.ReloadManager;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.push.PushUtil;
import com.calletro.util.ui.APUIUtils;
import com.calletro.util.ui.ApplicationPreloader;
import com.calletro.util.ui.PreloaderListener;
import com.calletro.zapp.loader.LocalizationLoader;
import com.calletro.zapp.model.APAppMetaData;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AppIntroActivity extends AppCompatActivity implements IAPBrokerListener, APDebugUtil.DebugDialogListener, PreloaderListener {
    /**
     * Passed to PermissionsUtil.requestPermission as the rationale argument when asking for
     * READ_PHONE_STATE.
     */
    private static final String DEVICE_ID_PERMISSION_RATIONALE = "intro_activity_read_phone_state_rationale";

    /**
     * A result with this code makes onActivityResult run checkURLSchemePolicy again rather than
     * finishing the intro.
     */
    public static final int INTERSTITIAL_REQUEST_CODE = 388;

    public AnalyticsStorage analyticsStorage;
    /**
     * Makes sure the splash loading animation is started at most once, on the first window focus
     * that finds a splash container.
     */
    boolean animationHasRun = false;
    public VideoView intro;
    /**
     * Starts as true so runPreloader doesn't wait when there is no intro. It is set false only
     * when an intro video is shown, and becomes true again in onIntroVideoFinished or onStop.
     */
    protected boolean introVideoHasRun = true;
    /**
     * Set by onDataLoadingFinished; it is one of the four conditions in runPreloader.
     */
    protected boolean wasApplicationDataLoaded;
    protected boolean preloaderFinished = false;
    protected APAccount account;
    protected ApplicationPreloader preloaderView;
    protected View splashContainer;
    protected IntroLoader introLoader;
    /**
     * Sampled once in onCreate; it chooses between the offline path and the path that starts every
     * load.
     */
    protected boolean isConnected;
    /**
     * Set when plugin loading completes. It is needed both by loadingTasksFinish and by
     * runPreloader.
     */
    protected AtomicBoolean pluginsBarrierFlag = new AtomicBoolean(false);
    /**
     * Counts the non-null hook plugins that have not yet called back; checkHookExecutionStartUp
     * decrements it.
     */
    protected AtomicInteger hookPluginStartUpLoads = new AtomicInteger();
    /**
     * Set when the pipes bundle arrives, or right away when pipes are disabled.
     */
    protected AtomicBoolean pipesBundleBarrierFlag = new AtomicBoolean(false);
    protected AtomicBoolean localizationBarrierFlag = new AtomicBoolean(false);
    /**
     * Set when the React Native bundle step completes. In multi-bundle mode that is as soon as the
     * fetch is started.
     */
    protected AtomicBoolean reactNativeLoaded = new AtomicBoolean(false);
    /**
     * Starts as true so an app with no hook plugins doesn't wait. It is false while any non-null
     * hook plugin is still running its startup work.
     */
    private boolean hookPluginFinished = true;

    /**
     * Set by onCoreDataLoaded; it is the account-load flag that loadingTasksFinish checks.
     */
    protected AtomicBoolean introLoaded = new AtomicBoolean(false);

    @Override
    public void onDataRecieved(HashMap<String, Integer> properties) {
        // This is the path taken after the debug dialog. It stores the chosen server properties
        // and then continues exactly like the path without a dialog.
        APDebugUtil.setServerProperties(properties);
        proceedPostDebugDialogLogic();
    }

    private void proceedPostDebugDialogLogic() {
        // Runs on both the offline and the online path, before either one is chosen.
        LocalStorage.INSTANCE.init(new SharedPreferencesRepository(getApplicationContext()));
        if (!isConnected) {
            // Offline: no network load is started, and the session and statics are initialized
            // before the cached-sequence check.
            SessionStorage.INSTANCE.init(this);
            CustomApplication.onStaticsReady();
            handleOfflineMode();
        } else {
            // Online: every load starts here and they complete independently, each one reporting
            // through loadingTasksFinish.
            loadIntro();
            if (AppData.isZappPipesEnabled()) {
                loadJSBundle();
            } else {
                pipesBundleBarrierFlag.set(true);
            }
            loadReactNativeBundle();
            loadPlugins();
            loadLocalization();
            SessionStorage.INSTANCE.init(this);
            CustomApplication.onStaticsReady();

        }
    }

    private void handleOfflineMode() {
        // Offline mode can continue only from a cached loading sequence, which skips every barrier
        // flag. On a first launch with no cache it ends in onApplicationDataLoadFailed.
        if (AppData.isLoadingSequenceCached()) {
            performAdditionalLoadingWithReact();
        } else {
            onApplicationDataLoadFailed(new Exception("The device is offline - first launch of the app version"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before any load starts; proceedPostDebugDialogLogic relies on this value.
        isConnected = APConnectivity.isConnected(this);

        Uri urlSchemeData = getSchemeData();
        PushUtil.sendNotificationAnalyticsParams(getIntent());
        // The screen runs if any one of three things holds: the intent carries a supported URL
        // scheme, the intent lacks FLAG_ACTIVITY_BROUGHT_TO_FRONT, or this is the task root. For
        // example, an intent that only brings the app to the front, with no scheme and in a task
        // this activity does not root, makes it finish at once.
        if (((urlSchemeData != null) && UrlSchemeUtil.isSupportedScheme(urlSchemeData.toString())) || (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0 || isTaskRoot()) {
            APUIUtils.hidingStatusBar(this);

            setContentView(OSUtil.getLayoutResourceIdentifier("intro"));

            ((CustomApplication) CustomApplication.getAppContext()).getAnalyticsStorageComponent().inject(this);

            // The preloader reports its start, finish, errors and the end of the intro video back
            // to this activity.
            preloaderView = (ApplicationPreloader) findViewById(OSUtil.getResourceId("preloader_view"));

            preloaderView.setListener(this);

            splashContainer = (View) findViewById(OSUtil.getResourceId("splash_container"));


            // Created before loadIntro runs, so both loadAccount and PhoneStatePermissionListener
            // get a non-null loader.
            introLoader = new IntroLoader(AppIntroActivity.this);
            boolean hasIntro = hasIntro();

            if (hasIntro) {
                String introName = "intro";
                // The tablet video is used only on a tablet and only when a raw resource named
                // intro_tablet exists; otherwise the plain intro video is used.
                if (OSUtil.isTablet() && OSUtil.getRawResourceIdentifier(introName + "_tablet") > 0) {
                    introName += "_tablet";
                }

                Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + OSUtil.getRawResourceIdentifier(introName));
                // This blocks runPreloader until onIntroVideoFinished or onStop sets the flag
                // back.
                introVideoHasRun = false;

                preloaderView.showIntro(video, this);
            }

            // When the dialog is shown, loading waits until onDataRecieved continues it.
            if (APDebugUtil.shouldShowDialog()) {
                APDebugUtil.showDebugDialog(this, this);
            } else {
                // Boolean.parseBoolean is false for a missing value or anything other than "true"
                // (in any case), so server data from properties is used only when that property is
                // explicitly true.
                APDebugUtil.setServerProperties(Boolean.parseBoolean(AppData.getProperty("force_servers_from_properties")) ? APDebugUtil.getPropertiesServerData() : null);
                proceedPostDebugDialogLogic();
            }

        } else {
            this.finish();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // After the first run animationHasRun stays true, so later focus changes do nothing.
        if (hasFocus && !animationHasRun) {
            if (splashContainer != null) {
                animationHasRun = true;

                View loadingAnimationView = splashContainer.findViewById(OSUtil.getResourceId("loading_animation"));

                // The view must be an ImageView whose drawable is an AnimationDrawable, or these
                // casts throw.
                if (loadingAnimationView != null) {
                    ((AnimationDrawable) ((ImageView) loadingAnimationView).getDrawable()).start();
                }
            }
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();

        // onStop has already set introVideoHasRun to true, so on return only the data, plugin and
        // hook conditions can still hold the preloader back.
        if (hasIntro() && !preloaderFinished) {
            runPreloader();
        }
    }

    private boolean hasIntro() {
        return OSUtil.getRawResourceIdentifier("intro") > 0;
    }

    @Override
    protected void onPause() {
        super.onPause();

        AppData.persistAppData(this);
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Returning to the screen won't wait for the video again.
        introVideoHasRun = true;

        // Removes the broker listener that checkURLSchemePolicy adds.
        APMessageBroker.getInstance().removeListener(268435482, this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (introLoader != null) {
            // Stops any intro load still running when the activity is destroyed.
            introLoader.cancel();
        }

        // Undoes the registration that loadingTasksFinish makes once every load is done.
        ReloadManager.getInstance().unregisterLocalizationReloadEvent(this);

    }


    public void onCoreDataLoaded() {
        // Marks the account load done; on its own this satisfies one of the five flags only.
        introLoaded.set(true);
        loadingTasksFinish();
    }

    public void onDataLoadingFinished() {
        wasApplicationDataLoaded = true;

        // The account must be non-null here, or the deleteUnUsedTokens call below throws.
        account = AppData.getAPAccount();

        // runPreloader may still wait for the video, the plugins or the hook plugins; whichever
        // finishes last calls it again.
        runPreloader();

        AuthenticationProviderUtil.deleteUnUsedTokens(account.getAuthenticationProviders());
    }

    private void loadLocalization() {
        LocalizationLoader localizationLoader = new LocalizationLoader(APAccountLoader.createMetaData());
        localizationLoader.getLocalization().subscribe(localizationStrings -> {
            // Stores a HashMap copy of the received strings before opening the barrier.
            AppData.setLocalizationStrings(new HashMap<>(localizationStrings));
            localizationBarrierFlag.set(true);
            loadingTasksFinish();
        }, err -> {
            // Legacy apps ignore a localization error. Their localizationBarrierFlag is still set.
            if (!AppData.isLegacyApp()) {
                onApplicationDataLoadFailed(new Exception(err));
            } else {
                localizationBarrierFlag.set(true);
                loadingTasksFinish();
            }
        });

    }

    /**
     * It is synchronized with checkHookExecutionStartUp on this instance, so the hook flag can't
     * change while the conditions are checked. If it is called again after all conditions hold,
     * the body runs again.
     */
    protected synchronized void runPreloader() {

        // Show the preloader once the intro, app data, plugins and hook plugins are done
        if (introVideoHasRun && wasApplicationDataLoaded && pluginsBarrierFlag.get() && hookPluginFinished) {
            // Push providers are initialized before the preloader receives the account and loads.
            pushProvidersInit();

            preloaderView.setAPAccount(account);
            preloaderView.loadView();
        }

    }

    protected synchronized void checkHookExecutionStartUp() {
        // Only the call that brings the count to zero releases the preloader. For example, with
        // three non-null plugins the count goes 3, 2, 1, 0, and only the third callback runs
        // runPreloader.
        if (hookPluginStartUpLoads.decrementAndGet() == 0) {
            hookPluginFinished = true;
            runPreloader();
        }
    }

    /**
     * Initializes the push providers
     */
    private void pushProvidersInit() {
        PushManager.initPushProviders(CustomApplication.getAppContext());
    }

    @Override
    public void handlePreloaderException(Exception ex) {

    }

    @Override
    public void onPreloaderStart() {


    }

    @Override
    public void onPreloaderFinish() {
        // Stops onRestart from running the preloader again.
        preloaderFinished = true;

        // Saves the app data before any screen is opened for a URL scheme.
        AppData.persistAppData(this);

        checkURLSchemePolicy();
    }

    private void checkURLSchemePolicy() {
        // The listener is added before the scheme is handled, so a broker event posted during that
        // handling still reaches onBrokerEventOccurred.
        APMessageBroker.getInstance().addListener(268435482, this);

        // An unhandled scheme finishes the intro right away. A handled one waits for the opened
        // screen's result in onActivityResult (or the broker event in onBrokerEventOccurred).
        if (!UrlSchemeUtil.handleUrlSchemeData(this, UrlSchemeUtil.parseData(UrlSchemeUtil.getUrlSchemeData(AppIntroActivity.this.getIntent())), true)) {
            onInitialized();
        }
    }

    @Override
    public void onBrokerEventOccurred(Integer key, Object message) {
        // One key ends the intro; the other reloads localization, which calls loadingTasksFinish
        // again.
        if (268435482 == key.intValue()) {
            onInitialized();
        } else if (268435487 == key.intValue()) {
            loadLocalization();
        }
    }

    @Override
    public void onIntroVideoFinished() {
        // Opens the video condition of runPreloader and checks the other conditions at once.
        introVideoHasRun = true;
        runPreloader();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with any of these request codes end the intro; other codes are ignored here,
        // except for the interstitial code below.
        if (requestCode == 333 || requestCode == 334 || requestCode == 335 || requestCode == 336 || requestCode == 338 || requestCode == 339 || requestCode == 340 || requestCode == 341) {
            onInitialized();
        }

        if (requestCode == INTERSTITIAL_REQUEST_CODE) {
            // Runs the scheme check again, which adds the broker listener again and may end the
            // intro.
            checkURLSchemePolicy();
        }
    }

    protected void onInitialized() {
        // onInitialized can be reached from the broker, from activity results or directly, so a
        // finishing activity is kept from running onIntroFinished.
        if (!isFinishing()) {
            onIntroFinished();
        }
    }

    protected abstract void onIntroFinished();

    public void onApplicationDataLoadFailed(Exception ex) {
        // Every load failure in this class ends up here, with an exception that describes the
        // cause.
        GeneralExceptionHandler.handleException(this, ex);
    }

    public Uri getSchemeData() {
        return UrlSchemeUtil.getUrlSchemeData(getIntent());
    }

    private void loadIntro() {
        // The permission is needed only when the Android ID read from the device is not valid.
        if (IsReadPhoneStatePermissionRequired()) {
            PermissionsUtil.requestPermission(
                    this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    DEVICE_ID_PERMISSION_RATIONALE,
                    new AppIntroActivity.PhoneStatePermissionListener(introLoader));
        } else {
            loadAccount();
        }
    }

    /**
     * When READ_PHONE_STATE is granted it starts the captured loader. A denial, or a map without
     * that key (which gives null), fails with APDeviceIdException.
     */
    private class PhoneStatePermissionListener implements PermissionsUtil.PermissionRequestListener {
        private IntroLoader introLoader;


        public PhoneStatePermissionListener(IntroLoader introLoader) {
            this.introLoader = introLoader;
        }

        @Override
        public void onPermissionResponse(Map<String, Boolean> permissionsToResultMap) {

            Boolean isReadPhoneStatePermissionGranted = permissionsToResultMap.get(Manifest.permission.READ_PHONE_STATE);

            if (Boolean.TRUE.equals(isReadPhoneStatePermissionGranted)) {
                introLoader.load();
            } else {
                onApplicationDataLoadFailed(new APDeviceIdException());
            }
        }
    }

    private void loadAccount() {
        introLoader.load();
    }

    public abstract void performAdditionalLoading();

   private void displayOnLaunchHookPlugin() {
       List<ApplicationLoaderHookUpI> hookPlugins = PluginManager.getInstance().getHookPluginList();
       // With a null or empty list, hookPluginFinished stays true and the counter is left alone.
       if (hookPlugins != null && hookPlugins.size() > 0) {
           // The count is set to the number of non-null plugins before any plugin starts, so a
           // plugin that calls back synchronously cannot drive the count to 0 early.
           // hookPluginFinished turns false only when at least one non-null plugin exists.
           hookPluginStartUpLoads.set(hookPlugins.size() - Collections.frequency(hookPlugins, null));
           for (ApplicationLoaderHookUpI hookPlugin : hookPlugins) {
               if (hookPlugin != null) {
                   hookPluginFinished = false;
                   // Each plugin reports back through checkHookExecutionStartUp. If every entry is
                   // null, the count is set to 0 and the flag stays true.
                   hookPlugin.executeOnStartup(this, this::checkHookExecutionStartUp);
               }
           }
       }
   }

    private boolean IsReadPhoneStatePermissionRequired() {
        return !OSUtil.isAndroidIdValid(OSUtil.getAndroidId(getApplicationContext()));
    }

    private void loadPlugins() {
        APPluginsLoader apPluginsLoader = new APPluginsLoader(getApplicationContext(), new AsyncTaskListener() {

            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(Object result) {
                // The result is cast to String, so the loader must deliver the remote
                // configuration as a string.
                onRemoteConfigLoaded((String) result);
            }

            @Override
            public void handleException(Exception ex) {
               // A loading error is treated as having no remote configuration: plugin setup still
               // finishes and the barrier still opens.
               completePluginsLoading(null);
            }

            public void onRemoteConfigLoaded(String remoteConfig) {
                completePluginsLoading(remoteConfig);
            }

            private void completePluginsLoading(String remoteConfig) {
               if (remoteConfig != null) {
                   PluginManager.getInstance().setRemotePluginConfiguration(remoteConfig);
                   // The crash log plugins of the loaded configuration start in this run too (the
                   // application starts those of the stored one, which a first run doesn't have).
                   ErrorMonitoringUtil.initPlugins(getApplication());
               }
               // Hook plugins start before pluginsBarrierFlag is set, so hookPluginFinished is
               // already false by the time runPreloader can first see that flag set.
               PlayersManager.init(PluginManager.getInstance());
               displayOnLaunchHookPlugin();
               pluginsBarrierFlag.set(true);
               loadingTasksFinish();
           }
        });
        // Starts the query; the listener above does all the follow-up work.
        apPluginsLoader.doQuery();
    }

    private void loadingTasksFinish() {
        // The flags are never reset, so any later call passes this check again, including the one
        // after a localization reload from onBrokerEventOccurred.
        if ((pluginsBarrierFlag.get() && introLoaded.get() && pipesBundleBarrierFlag.get() && localizationBarrierFlag.get()) && reactNativeLoaded.get()) {
            ReloadManager.getInstance().registerLocalizationReloadEvent(this);
            performAdditionalLoadingWithReact();
        }
    }

    private void performAdditionalLoadingWithReact() {
        // In single-bundle mode the React manager must start first, and performAdditionalLoading
        // runs in its listener whatever the boolean result is.
        if (APUIUtils.isSingleBundleReactNative()) {
            initReactManagerInstance(new BooleanListener() {
                @Override
                public void onResult(boolean result) {
                    performAdditionalLoading();
                }
            });
        } else {
            performAdditionalLoading();
        }
    }

    private void initReactManagerInstance(BooleanListener listener) {
        ((CustomApplication) getApplication()).reactNativeHost = new SingleBundleReactNativeHost(getApplication());
        ReactNativeManager reactNativeManager = ReactNativeManager.sharedInstance;
        reactNativeManager.injectReactInstanceManager(((CustomApplication) getApplication()).reactNativeHost.getReactInstanceManager(), listener);
        reactNativeManager.start(getApplication());
    }

    private void loadReactNativeBundle() {
        BundleRepository bundleRepository = new BundleRepository(this);
        if (APUIUtils.isSingleBundleReactNative()) {
            // The URL is built from the data sources path, the single-bundle version and the
            // bundle file name; a null result fails the load.
            String url = APAppMetaData.buildUrl(
                    SingleBundleReactNativeHost.DATA_SOURCES_PATH,
                    APUIUtils.getSingleBundleVersion(),
                    SingleBundleReactNativeHost.JS_BUNDLE_FILE_NAME);

            if (url != null) {
                bundleRepository.fetchReactNativeBundlePathAsync(
                        url,
                        s -> {
                            reactNativeLoaded.set(true);
                            loadingTasksFinish();
                            return null;
                        },
                        e -> {
                            onApplicationDataLoadFailed(e);
                            return null;
                        }
                );
            } else {
                onApplicationDataLoadFailed(new Exception("Single bundle url can not be null"));
            }
        } else {
            // Multi-bundle mode doesn't wait for the fetch: the flag is set as soon as the fetch
            // is started.
            bundleRepository.fetchAllReactNativeBundles();
            reactNativeLoaded.set(true);
            loadingTasksFinish();
        }
    }

    private void loadJSBundle() {
        JSManager jsManager = JSManager.getInstance();
        // The pipes flag opens when the bundle observable emits; an error fails the whole load.
        jsManager.getJSBundleLoaderObservable().subscribe((bundle) -> {
            pipesBundleBarrierFlag.set(true);
            loadingTasksFinish();
        }, (err) -> onApplicationDataLoadFailed(new Exception(err)));
    }

    protected void checkStatusAndProceed() {
        // Rechecks the preloader conditions; the preloader starts only if all of them already
        // hold.
        runPreloader();
    }

}
