/*
 * Runs the startup screen's data loading. After the application has handled the loaded account, it
 * starts several loads one after another, and each load reports back through its own callback.
 * Each callback sets an AtomicBoolean and calls checkStatusAndProceed, which opens a one-time
 * barrier once all seven flags are set. The collections callback starts the navigation and toolbar
 * loads, so those two flags can only be set after collections finish. When the barrier opens,
 * control goes to the base class's data-finished handling or to onInitialized, depending on
 * whether the intro has finished. When the intro finishes, any plugin hooks run, and the main
 * activity starts after the last hook reports back, or at once if there are none.
 */
package com.calletro.genericapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calletro.activities.base.AppIntroActivity;
import com.calletro.app.APDynamicConfiguration;
import com.calletro.app.CustomApplication;
import com.calletro.billing.v3.util.APBillingUtil;
import com.calletro.generic.utils.Utils;
import com.calletro.genericapp.application.GenericApplication;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.configuration.ProgramReminderDialogConfiguration;
import com.calletro.genericapp.configuration.ProgramReminderHandler;
import com.calletro.genericapp.configuration.urlscheme.GenericURLSchemePolicy;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.genericapp.zapp.api.RiverJSONLoader;
import com.calletro.genericapp.zapp.api.ZappScreenUrlBuilder;
import com.calletro.genericapp.zapp.model.ZappMetaData;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.genericapp.zapp_root.CalletroNavigationDataLoader;
import com.calletro.genericapp.zapp_root.RootManager;
import com.calletro.genericapp.zapp_root.ZappNavigationDataManager;
import com.calletro.listeners.results.SuccessListener;
import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.loader.json.APAccountLoader;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.loader.json.APCollectionListLoader;
import com.calletro.loader.json.APEndUserProfileLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APCollection;
import com.calletro.model.APCollectionListWrapper;
import com.calletro.model.APEndUserProfile;
import com.calletro.model.APModel;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.hook.ApplicationLoaderHookUpI;
import com.calletro.plugin_manager.hook.HookListener;
import com.calletro.util.AppData;
import com.calletro.util.CollectionsUtil;
import com.calletro.util.GeneralExceptionHandler;
import com.calletro.util.OSUtil;
import com.calletro.util.ReloadManager;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.ui.APUIUtils;
import com.calletro.zapp.model.APAppMetaData;
import com.calletro.zapproot.RootActivityManager;
import com.calletro.zapproot.toolbar.ToolbarManager;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.distribute.Distribute;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

public class GenericIntroActivity extends AppIntroActivity {
    private static final String TAG = GenericIntroActivity.class.getSimpleName();
    /**
     * There is one flag per startup load, and shouldOpenBarrier requires all seven to be true.
     * Flags are only ever set to true, never reset, so each load counts once for each activity
     * instance.
     */
    private AtomicBoolean endUserProfileBarrierFlag = new AtomicBoolean(false);
    private AtomicBoolean collectionsBarrierFlag = new AtomicBoolean(false);
    private AtomicBoolean navigationDataBarrierFlag = new AtomicBoolean(false);
    private AtomicBoolean channelOrderBarrierFlag = new AtomicBoolean(false);
    private AtomicBoolean modelIconsBarrierFlag = new AtomicBoolean(false);
    private AtomicBoolean toolbarDataBarrierFlag = new AtomicBoolean(false);
    private AtomicBoolean zappScreensBarrierFlag = new AtomicBoolean(false);
    /**
     * Counts the plugin hooks still running. The main activity starts when the decrement in
     * checkHookExecutionApplicationReady reaches zero.
     */
    protected AtomicInteger hookPluginApplicationReadyLoads = new AtomicInteger();
    /**
     * Set when the barrier opens, not when the main activity starts. It stops later calls to
     * checkStatusAndProceed from finishing data loading a second time.
     */
    private boolean didLaunchMainFragmentActivity = false;
    /**
     * True once the base class reports that the intro has finished. It decides whether
     * onGenericDataLoadingFinished hands off to the base class or goes to onInitialized.
     */
    private boolean didIntroRunInitiationFlow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Properties are copied into AppData before super.onCreate runs, so anything the base
        // class reads from AppData during creation already sees them.
        loadProperties(this);
        // These process-wide strategy objects are installed on static holders before
        // super.onCreate, so they are in place before the base class starts its own work.
        Utils.INSTANCE.inject(new GenericFragmentUtil());
        APDynamicConfiguration.setProgramReminderDialogConfiguration(new ProgramReminderDialogConfiguration());
        APDynamicConfiguration.setEpgRemainderIntentHandler(new ProgramReminderHandler());
        APDynamicConfiguration.setUrlSchemePolicy(new GenericURLSchemePolicy());
        APUIUtils.setOrientation(this);
        super.onCreate(savedInstanceState);

        // App Center is started with the Distribute module, using a key read from a string
        // resource that is looked up by name at runtime.
        AppCenter.start(this.getApplication(),
                CustomApplication.getAppContext().getString(OSUtil.getStringResourceIdentifier("app_center_secret")),
                Distribute.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Copies every key in the asset properties file into AppData. On an IOException nothing from
     * the file is copied, because the copy loop runs only after load succeeds; the failure is only
     * logged, and startup continues.
     */
    private void loadProperties(Context context) {
        Properties properties = new Properties();

        try (InputStream inputStream = context.getAssets().open("modularapp.properties")) {
            properties.load(inputStream);

            for (Enumeration<?> e = properties.propertyNames(); e.hasMoreElements(); ) {
                String name = (String) e.nextElement();
                String value = properties.getProperty(name);
                AppData.setProperty(name, value);
            }
        } catch (IOException e) {
            Log.e(AppData.class.getSimpleName(), "Missing properties file");
        }
    }

    @Override
    public void performAdditionalLoading() {
        ((GenericApplication) getApplication()).handleAccountLoaded(new GenericApplication.AccountLoadHandledListener() {
            @Override
            public void proceedAfterAccountLoadHandled() {
                genericAppDataLoading();
            }
        });
    }

    @Override
    protected void onIntroFinished() {
        // Recorded before any hook runs, so if data loading finishes later it goes to
        // onInitialized rather than back to the base class.
        didIntroRunInitiationFlow = true;
        // With no non-null hooks the main activity starts at once; otherwise the last hook to
        // finish starts it.
        if (!displayHookPlugin()) {
            launchMainActivity();
        }
    }

    protected void genericAppDataLoading() {
        // When offline, none of the loads start and no barrier flag is set; control goes straight
        // to onInitialized.
        if (!isConnected) {
            onInitialized();
        } else {

            ReloadManager.getInstance().unregisterLocalizationReloadEvent(this);
            // Navigation and toolbar data are not started here, because the collections callback
            // starts them once collections have loaded.
            handleZappScreensLoading();
            loadEndUserProfile();
            loadCollections();
            loadChannelOrder();
            handleContentCategoryLoading();
        }
    }

    private void handleContentCategoryLoading() {
        // Category icons are loaded only when one of these two conditions holds. Otherwise the
        // flag is set at once, so the barrier does not wait for them.
        if (GenericAppConfigurationUtil.displayModelIconsInCells() || AppData.isUIBuilder()) {
            loadContentCategory();
        } else {
            modelIconsBarrierFlag.set(true);
            checkStatusAndProceed();
        }
    }

    private void handleZappScreensLoading() {
        if (GenericAppConfigurationUtil.isUIBuilder()) {
            loadZappScreens();
        } else {
            // Unlike the other skip paths, this one makes no checkStatusAndProceed call. That is
            // enough here because the loads started right after it do make that call.
            zappScreensBarrierFlag.set(true);
        }
    }

    /**
     * Returns true if at least one non-null hook was started. Null entries are left out of both
     * the count and the loop, so the count matches the callbacks expected. For example, a list [A,
     * null, B] sets the count to 2, and the second onHookFinished brings it to zero.
     */
    private boolean displayHookPlugin() {
        List<ApplicationLoaderHookUpI> hookPluginList = PluginManager.getInstance().getHookPluginList();
        boolean hookExecuted = false;
        if (hookPluginList != null) {
            // The count is the number of non-null hooks, set before any hook runs, so a hook that
            // finishes synchronously cannot reach zero early.
            hookPluginApplicationReadyLoads.set(hookPluginList.size() - Collections.frequency(hookPluginList, null));
            for (ApplicationLoaderHookUpI hookItem : hookPluginList) {
                if (hookItem != null) {
                    hookExecuted = true;
                    hookItem.executeOnApplicationReady(this, new HookListener() {
                        @Override
                        public void onHookFinished() {
                            checkHookExecutionApplicationReady();
                        }
                    });
                }
            }
        }
        return hookExecuted;
    }

    /**
     * Only the call that brings the count to exactly zero launches the main activity. Extra calls
     * that take it below zero do nothing.
     */
    private void checkHookExecutionApplicationReady() {
        int value = hookPluginApplicationReadyLoads.decrementAndGet();
        if (value == 0) {
            launchMainActivity();
        }
    }

    /**
     * A profile failure still sets its flag, so a missing profile does not hold up startup. When
     * the other loads fail, their flags stay unset.
     */
    private void loadEndUserProfile() {
        APEndUserProfileLoader end_user_profile_loader = new APEndUserProfileLoader(new AsyncTaskListener<APEndUserProfile>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void handleException(Exception exception) {
                Log.d(TAG, "failed to load End User Profile: " + exception.getMessage());
                endUserProfileBarrierFlag.set(true);
                checkStatusAndProceed();
            }

            @Override
            public void onTaskComplete(APEndUserProfile user_profile) {
                AppData.setUserProfile(user_profile);
                APBillingUtil.updateUserProperties(GenericIntroActivity.this.analyticsStorage);
                endUserProfileBarrierFlag.set(true);
                checkStatusAndProceed();
            }
        }, AppData.getAPAccount().getId());

        end_user_profile_loader.loadBean();
    }

    private void loadCollections() {
        // Collections are requested for the account and broadcaster ids held as AppData
        // properties. CollectionListLoadListener handles the result.
        APCollectionListLoader collectionListLoader = new APCollectionListLoader(AppData.getProperty("accountId"), AppData.getProperty("broadcasterId"), new CollectionListLoadListener());
        collectionListLoader.loadBean();
    }

    /**
     * Most loaders share this failure path. The error goes to the general handler, but no barrier
     * flag is set, so the barrier stays closed for that load.
     */
    private void handleModelLoadException(Exception exception) {
        exception.printStackTrace();
        GeneralExceptionHandler.handleException(GenericIntroActivity.this, exception);
    }

    /**
     * Stores the collection's id in AppData under its ui tag. Collections without a tag are
     * skipped.
     */
    private void persistCollectionIds(APCollection collection) {
        String uiTag = collection.getUi_tag();
        if (uiTag != null) {
            AppData.setProperty(uiTag, collection.getId());
        }
    }

    /**
     * Runs only after collections finish. It sets the toolbar and navigation flags separately,
     * each either at once or from a preload callback.
     */
    private void loadNavigationData() {
        ZappNavigationDataManager navigationDataManagerInstance = ZappNavigationDataManager.getInstance();
        navigationDataManagerInstance.clearCachedNavigationMetaData();

        ToolbarManager.getInstance().setNavigationDataManager(navigationDataManagerInstance);

        if (ToolbarManager.getInstance().isLegacy()) {
            preloadLegacyToolbarData();
        } else {
            toolbarDataBarrierFlag.set(true);
            checkStatusAndProceed();
        }

        // With the root API enabled, the root preload is skipped and the navigation flag is set at
        // once.
        if (AppData.isUiBuilderRootApiEnabled()) {
            navigationDataBarrierFlag.set(true);
            checkStatusAndProceed();
        } else {
            RootActivityManager rootManager = RootManager.getInstance().rootActivityManager();
            rootManager.preloadContent(new RootActivityManager.PreloadListener() {
                @Override
                public void onPreloadReady() {
                    navigationDataBarrierFlag.set(true);
                    checkStatusAndProceed();
                }

                @Override
                public void handleException(Exception exception) {
                    handleModelLoadException(exception);
                }
            });
        }
    }

    private void preloadLegacyToolbarData() {
        ToolbarManager.getInstance().preloadLegacyData(this, new CalletroNavigationDataLoader(), new SuccessListener() {
            @Override
            public void onSuccess() {
                toolbarDataBarrierFlag.set(true);
                checkStatusAndProceed();
            }

            @Override
            public void onError(Exception e) {
                handleModelLoadException(e);
            }
        });
    }

    @Override
    protected void checkStatusAndProceed() {
        // Called after every flag change. Only the call that finds every flag set, and the barrier
        // not yet opened, goes on.
        if (shouldOpenBarrier()) {
            didLaunchMainFragmentActivity = true;
            // Marks the loading sequence as cached in AppData before handing off.
            AppData.setLoadingSequenceCached(true);
            onGenericDataLoadingFinished();
        }
    }

    /**
     * Besides the seven flags, the barrier must not have opened yet. This last condition stops
     * later calls once it has fired.
     */
    private boolean shouldOpenBarrier() {
        return endUserProfileBarrierFlag.get() && collectionsBarrierFlag.get() && navigationDataBarrierFlag.get() && channelOrderBarrierFlag.get() && modelIconsBarrierFlag.get() && toolbarDataBarrierFlag.get() && !didLaunchMainFragmentActivity && zappScreensBarrierFlag.get();
    }

    private void loadZappScreens() {

        // Screens arrive through onNext. The flag is set only in onCompleted, after every emitted
        // list has been passed to initZappScreens, so an error never sets it.
        Subscriber zappScreensSubscriber = new Subscriber<List<ZappScreen>>() {
            @Override
            public void onCompleted() {
                zappScreensBarrierFlag.set(true);
                checkStatusAndProceed();
            }

            @Override
            public void onError(Throwable throwable) {
                handleModelLoadException(new Exception(throwable.getMessage()));
            }

            @Override
            public void onNext(List<ZappScreen> zappScreens) {
                initZappScreens(zappScreens);
            }
        };

        // The request runs on a new background thread and its callbacks come back on the Android
        // main thread, so initZappScreens and checkStatusAndProceed run there.
        new RiverJSONLoader(getZappScreenUrl())
                .subscribeOn(rx.schedulers.Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(zappScreensSubscriber);
    }

    /**
     * Because it is protected, this method can be overridden to change how loaded screens are
     * registered.
     */
    protected void initZappScreens(List<ZappScreen> zappScreens) {
        ScreensManager.getInstance().initScreens(zappScreens);
    }

    private String getZappScreenUrl() {
        APAppMetaData metaData = APAccountLoader.createMetaData();

        String scheme = APLoaderRequestsHelper.getUriScheme();
        String accountId = AppData.getCrossDomainAccountId();
        // The metadata pairs the request scheme with the cross-domain account id under the fixed
        // "accounts" and "apps" segments. The builder combines it with the inherited scheme data
        // to produce the screens URL.
        ZappMetaData zappMetaData = new ZappMetaData(scheme, "accounts", accountId, "apps", metaData);
        ZappScreenUrlBuilder zappScreenUrlBuilder = new ZappScreenUrlBuilder(getSchemeData(), zappMetaData);
        return zappScreenUrlBuilder.getScreensUrl();
    }

    private void loadContentCategory() {
        // The flag is set only on success, and the loaded model itself is not used here.
        AppData.getContentCategory(new AsyncTaskListener<APModel>() {

            @Override
            public void onTaskStart() {
                //do nothing
            }

            @Override
            public void onTaskComplete(APModel object) {
                modelIconsBarrierFlag.set(true);
                checkStatusAndProceed();
            }

            @Override
            public void handleException(Exception e) {
                handleModelLoadException(e);
            }
        });
    }

    /**
     * Decides between single-channel and multi-channel mode. With no channel-order category id,
     * isMultiChannel is set to false and no single-channel properties are stored.
     */
    public void loadChannelOrder() {
        String channel_order_category_id = getChannelOrderCategory();
        if (StringUtil.isEmpty(channel_order_category_id)) {
            channelOrderBarrierFlag.set(true);
            AppData.setBooleanProperty("isMultiChannel", false);
            checkStatusAndProceed();
        } else { //There is a category order
            APCategoryLoader category_loader = new APCategoryLoader(new AsyncTaskListener<APCategory>() {
                @Override
                public void onTaskStart() {
                    // Do nothing.
                }

                @Override
                public void handleException(Exception exception) {
                    handleModelLoadException(exception);
                }

                @Override
                public void onTaskComplete(APCategory category) {
                    // For example, 3 children give isMultiChannel true and store no single-channel
                    // properties. Exactly 1 child gives false and stores that child's ui tag and
                    // name. Null or zero children give false and store nothing.
                    List<APCategory> subs = category.getChildren();
                    int subs_length = subs != null ? subs.size() : 0;
                    boolean isMultiChannel = subs_length > 1;
                    AppData.setBooleanProperty("isMultiChannel", isMultiChannel);

                    if (!isMultiChannel && subs_length > 0) {
                        // Only one channel. store channel data as properties
                        AppData.setProperty("singleChannelId", subs.get(0).getUi_tag());
                        AppData.setProperty("singleChannelName", subs.get(0).getName());
                    }

                    channelOrderBarrierFlag.set(true);
                    checkStatusAndProceed();
                }
            }, channel_order_category_id, AppData.getProperty("accountId"), AppData.getProperty("broadcasterId"));
            category_loader.loadBean();
        }
    }

    /**
     * The broadcaster's extension takes precedence. The app-level extension is consulted only when
     * StringUtil.isEmpty judges the broadcaster value empty.
     */
    private String getChannelOrderCategory() {
        String channel_order_category_id = (String) AppData.getBroadcaster().getExtension("channels_order_category_id");
        if (StringUtil.isEmpty(channel_order_category_id)) {
            channel_order_category_id = (String) AppData.getAPExtension("channels_order_category_id");
        }
        return channel_order_category_id;
    }

    /**
     * Persists collection ids by ui tag, sets the collections flag, and then starts navigation
     * loading. It makes no checkStatusAndProceed call, because loadNavigationData makes one after
     * each of its own flags is set.
     */
    private class CollectionListLoadListener implements AsyncTaskListener<APCollectionListWrapper> {

        @Override
        public void onTaskStart() {
            // Do nothing
        }

        @Override
        public void handleException(Exception exception) {
            handleModelLoadException(exception);
        }

        @Override
        public void onTaskComplete(APCollectionListWrapper result) {
            List<APCollection> collections = CollectionsUtil.getIterationSafeList(result.getCollectionsList());
            for (APCollection collection : collections) {
                persistCollectionIds(collection);
            }
            collectionsBarrierFlag.set(true);
            loadNavigationData();
        }
    }

    /**
     * If the intro has not finished yet, the base class handles data completion. If it has,
     * onIntroFinished has already run, so onInitialized is called instead.
     */
    public void onGenericDataLoadingFinished() {
        if (!didIntroRunInitiationFlow) {
            super.onDataLoadingFinished();
        } else {
            onInitialized();
        }
    }

    /**
     * Resets navigation state on the root manager when one exists, starts the main activity, and
     * finishes this one. overridePendingTransition(0, 0) suppresses the transition animation.
     */
    protected void launchMainActivity() {
        RootActivityManager rootActivityManager = RootManager.getInstance().rootActivityManager();
        if (rootActivityManager != null) {
            rootActivityManager.resetNavigationDataState();
        }
        startActivity(new Intent(this, GenericMainFragmentActivity.class));
        this.finish();
        this.overridePendingTransition(0, 0);
    }
}
