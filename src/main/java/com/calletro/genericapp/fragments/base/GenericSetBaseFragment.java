/*
 * Hosts a screen built from component metadata passed in the fragment arguments as JSON.
 * onCreateView parses that metadata, inflates a layout chosen by component type and starts loading
 * data. Some components load themselves; otherwise GenericSetFragmentLoader loads the data and
 * calls back onGenericSetDataLoaded. The built view is cached in mFragmentView and reused until
 * refreshFragment clears it and detaches and re-attaches the fragment. Reloads come from the
 * app-wide refresh LiveData, the ScheduleTimer timeout (directly or through a refresh bubble) and
 * a broker event. Ad unit ids are registered with AdCacheManager while the view is built, then
 * looked up and loaded through the advertisement plugin, with this fragment receiving the ad
 * callbacks.
 */
package com.calletro.genericapp.fragments.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calletro.analytics.AdAnalyticsUtilCommon;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.ads.GenericAdsUtil;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.ComponentMetaDataHelper;
import com.calletro.genericapp.components.views.ComponentLayout;
import com.calletro.genericapp.components.views.CompositeComponentListLayout;
import com.calletro.genericapp.components.views.ConsumptionComponent;
import com.calletro.genericapp.components.views.RecyclerListLayout;
import com.calletro.genericapp.components.views.TabSwipeLayout;
import com.calletro.genericapp.components.views.refreshBubble.RefreshBubble;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.fragments.schedule_timer.ScheduleTimer;
import com.calletro.genericapp.fragments.schedule_timer.ScheduleTimerI;
import com.calletro.genericapp.loaders.GenericSetFragmentLoader;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.msgbroker.listeners.IAPBrokerListener;
import com.calletro.parentlock.APParentLockControllerI;
import com.calletro.parentlock.APParentLockControllerImp;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugins.advertisement.AdCacheManager;
import com.calletro.plugins.advertisement.AdPlugin;
import com.calletro.plugins.advertisement.CachedContext;
import com.calletro.plugins.advertisement.model.AdConfig;
import com.calletro.plugins.advertisement.presenter.AdViewPresenter;
import com.calletro.plugins.advertisement.view.AdType;
import com.calletro.plugins.advertisement.view.AdView;
import com.calletro.plugins.advertisement.view.AdViewState;
import com.calletro.receivers.AppRefreshReceiver;
import com.calletro.util.APConnectivity;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.zapp_automation.AutomationManager;

import java.util.Date;

import kotlin.Unit;

/**
 * The fragment is its own timer callback, broker listener, ad cache key and ad view. Its
 * per-screen ad ids are therefore stored in AdCacheManager separately from those keyed by its
 * activity.
 */
public class GenericSetBaseFragment extends Fragment implements ScheduleTimerI, IAPBrokerListener, CachedContext, AdView {
    static final String TAG = GenericSetBaseFragment.class.getSimpleName();

    /**
     * Component view found inside the inflated layout by containerId. It is set in
     * populateFragmentLayout and used for loading, for the refresh bubble and by child fragments
     * looking up the selected tab.
     */
    protected ComponentLayout mComponentView;
    /**
     * Cached root view. While it is non-null, onCreateView returns it instead of rebuilding;
     * refreshFragment sets it to null to force a rebuild.
     */
    private View mFragmentView;

    /**
     * The screen fields below are filled from the arguments in updateScreenParams and overwritten
     * on every call. Bundle.getString yields null for a missing key, so these fields can become
     * null.
     */
    protected String sourceId = "";
    protected String sourceType = "";
    protected String metaDataJson = "";
    protected String screenName = "";
    protected String screenType = "";
    /**
     * Analytics name taken from the metadata. When non-empty it takes precedence over screenType
     * in sendAnalyticsScreenName.
     */
    private String metaDataScreenName;
    /**
     * Created in onCreateView with the metadata refresh rate, started in onResume, stopped in
     * onStop; it calls back timeout.
     */
    protected ScheduleTimer mAutoRefresh;
    private boolean debugRefreshFlag = false;
    /**
     * Read from the "targeted_header" argument and passed to the helper that decides whether a
     * single child component loads directly.
     */
    private boolean isTargetedByHeader = false;
    private RefreshBubble bubbleViewContainer;

    /**
     * Resource id of the component view inside the inflated layout; it stays -1 until a case in
     * populateFragmentLayout matches.
     */
    private int containerId = -1;
    /**
     * Epoch milliseconds used as the baseline for shouldReloadScreen. It moves to the request's
     * timestamp after each reload.
     */
    private Long lastRefreshTime = 0L;
    ComponentMetaData metaData;

    public transient APParentLockControllerI parentLockController = new APParentLockControllerImp();
    /**
     * Copied from the metadata in onCreateView; shouldShowRefreshBubble requires it to be true.
     */
    boolean showRefreshbubble = false;
    /**
     * Page listener registered on a tab-swipe parent's layout in onStart, and null whenever none
     * is registered.
     */
    ViewPager.OnPageChangeListener listener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The creation time is the baseline until the first handled reload replaces it.
        lastRefreshTime = new Date().getTime();
        // Observing with the fragment as lifecycle owner stops delivery once the fragment is
        // destroyed. After a reload, this screen's request flag is cleared so the same request
        // does not reload it again.
        AppRefreshReceiver.INSTANCE.getRefreshLiveData().observe(
                this,
                refreshRequest -> {
                    if (AppRefreshReceiver.INSTANCE.shouldReloadScreen(getScreenId(), lastRefreshTime)) {
                        refreshFragment();
                        AppRefreshReceiver.INSTANCE.setReloadRequest(getScreenId(), false);
                        lastRefreshTime = refreshRequest.getRefreshTimestamp();
                    }
                }
        );

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup
            container, final Bundle savedInstanceState) {

        // Reuse the cached view. It is first removed from its old parent, because a view can have
        // only one parent and the container adds it again.
        if (mFragmentView != null) {
            if (mFragmentView.getParent() instanceof ViewGroup)
                ((ViewGroup) mFragmentView.getParent()).removeView(mFragmentView);

            return mFragmentView;
        }
        // Listens for broker event 268435486, handled in onBrokerEventOccurred and removed in
        // onDestroy.
        APMessageBroker.getInstance().addListener(268435486, this);

        // Parses the metadata and copies the arguments into the screen fields; every step below
        // depends on the result.
        metaData = updateScreenParams(getArguments());

        // The controller is labelled with the activity class name and the metadata screen name.
        // Its outcome returns through onActivityResult.
        if (metaData.isValidationLockEnabled()) {
            parentLockController.openParentLockIfNeeded(getActivity(), this, getActivity().getLocalClassName() + " " + metaDataScreenName);
        }

        showRefreshbubble = metaData.isShowRefreshBubble();


        mAutoRefresh = new ScheduleTimer(metaData.getRefreshRate());

        APLogger.info(TAG,
                "source id= " + sourceId + "        sourceType = " +
                        sourceType + "         Activity = " +
                        getActivity().getClass().getSimpleName());

        // The metadata's analytics screen type receives the "analytics_screen_name" argument,
        // which getScreenId falls back to when screenType is null.
        metaData.setAnalyticsScreenType(screenName);
        // Inflation also assigns mComponentView, so it must run before init and every load below.
        View rootViev = populateFragmentLayout(inflater, container, metaData);

        mComponentView.init(metaData);

        if (GenericAppConfigurationUtil.isUIBuilder()) {
            handleUiBuilderLoad(metaData);

        } else {
            // A lone section picker inherits the screen's source type and id and loads as a
            // composite list. The cast requires the layout chosen for this metadata to be a
            // CompositeComponentListLayout.
            if (isStandAloneSectionPicker(metaData)) {
                metaData.getComponents().get(0).setSourceType(metaData.getSourceType());
                metaData.getComponents().get(0).setDataSourceId(metaData.getDataSourceId());
                ((CompositeComponentListLayout) mComponentView).load(metaData.getComponents());

            } else if (metaData.getComponents().size() > 0) {
                // With child components, the loader fetches the set data and hands it back through
                // onGenericSetDataLoaded.
                GenericSetFragmentLoader loader = new GenericSetFragmentLoader(this);
                loader.loadGenericSetData(metaData);

            } else {
                // With no child components, the view loads its own data. The result is passed to
                // the hosting activity only when that activity is a GenericBaseFragmentActivity.
                mComponentView.setComponentDataLoadedListener(new AsyncTaskListener<Object>() {
                    @Override
                    public void onTaskStart() {

                    }

                    @Override
                    public void onTaskComplete(Object result) {
                        if (getActivity() instanceof GenericBaseFragmentActivity) {
                            ((GenericBaseFragmentActivity) getActivity()).onGenericSetDataLoaded(result);
                        }
                    }

                    @Override
                    public void handleException(Exception e) {
                        APLogger.error(TAG, "Failed to load standalone component data, Error= " + e.getMessage());
                    }
                });
                mComponentView.load();
            }
        }

        // List layouts need a vertical LinearLayoutManager on their inner RecyclerView, with id
        // listV, before items can show.
        if (mComponentView instanceof RecyclerListLayout) {
            RecyclerView vertically = mComponentView.findViewById(R.id.listV);
            vertically.setLayoutManager(new LinearLayoutManager(mComponentView.getContext()));
        }

        Bundle args = this.getArguments();
        // Account-wide ad ids are keyed by the activity when it is a CachedContext, so fragments
        // of that activity share them. The per-screen overrides below are always keyed by this
        // fragment.
        CachedContext context = getActivity() instanceof CachedContext ? (CachedContext) getActivity() : this;

        // Override ids are stored at UI Builder priority. The interstitial override also carries
        // the "display_interstitial_once" flag, which is false when the key is missing.
        if (args != null) {
            String bannerOverride = args.getString("banner_ad_unit_id");
            if (bannerOverride != null) {
                // UI Builder override for this screen.
                AdCacheManager.setBannerId(AdCacheManager.Priority.UIBuilder, this, bannerOverride);
            }

            String interstitialOverride = args.getString("interstitial_ad_unit_id");
            if (interstitialOverride != null) {
                // UI Builder override for this screen.
                AdCacheManager.setInterstitialId(AdCacheManager.Priority.UIBuilder, this, interstitialOverride, args.getBoolean("display_interstitial_once"));
            }
        }

        // The generic banner id is stored on the shared context under the Priority.Calletro2
        // level, separate from any UI Builder override.
        String genericBannerId = GenericAdsUtil.getGenericAdUnitID();
        if (genericBannerId != null) {
            AdCacheManager.setBannerId(AdCacheManager.Priority.Calletro2, context, genericBannerId);
        }

        String interstitialId = (String) AppData.getAPAccount().getExtension("interstitial_tablet_ad");
        if (!(OSUtil.isXLargeScreen(getActivity()) || OSUtil.isLargeScreen(getActivity())) || StringUtil.isEmpty(interstitialId)) {
            // The tablet ad is used on tablets when set, otherwise the phone ad.
            interstitialId = (String) AppData.getAPAccount().getExtension("interstitial_smartphone_ad");
        }
        // A null id here means the smartphone extension was also unset, so no interstitial is
        // registered. true is passed as the display-once flag.
        if (interstitialId != null) {
            AdCacheManager.setInterstitialId(AdCacheManager.Priority.Calletro2, context, interstitialId, true);
        }

        // A bubble is created only when the refresh rate is positive; otherwise timeout never
        // finds one to show.
        processRefreshBubble();

        // Accessibility identifiers are only set while the automation plugin is enabled.
        if (AutomationManager.getInstance().isPluginEnable()) {
            setupAccessibilityIdentifiers(rootViev);
        }

        // The view was just built from current data, so any pending reload request for this screen
        // is cleared.
        AppRefreshReceiver.INSTANCE.setReloadRequest(getScreenId(), false);

        mFragmentView = rootViev;
        return mFragmentView;
    }

    private void processRefreshBubble() {
        if (metaData.getRefreshRate() > 0) {
            createRefreshBubble(metaData);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The Up button acts as back; other items return false so other handlers may take them.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * True only for exactly one component of type SECTION_PICKER. For example, a picker plus a
     * banner gives false.
     */
    private boolean isStandAloneSectionPicker(final ComponentMetaData metaData) {
        return metaData.getComponents().size() == 1 && ComponentMetaData.ComponentType.SECTION_PICKER.equals(metaData.getComponents().get(0).getComponentType());
    }

    /**
     * A UI Builder screen whose first non-banner component is not preloaded and has no real source
     * follows the same three-way split as the standalone path. Otherwise the type of the component
     * view decides how loading happens.
     */
    private void handleUiBuilderLoad(final ComponentMetaData metaData) {
        if ((!isPreloadedData(metaData)) && isNoDataSourceOnScreen(metaData)) {
            // The helper uses isTargetedByHeader to decide whether the single child component
            // loads directly with the screen's source.
            if (new ComponentMetaDataHelper().willLoadSingleChildComponentDirectly(metaData, isTargetedByHeader)) {
                metaData.getComponents().get(0).setDataSourceId(metaData.getDataSourceId());
                metaData.getComponents().get(0).setSourceType(metaData.getSourceType());
                ((CompositeComponentListLayout) mComponentView).load(metaData.getComponents());
            } else if (metaData.getComponents().size() > 0) {
                GenericSetFragmentLoader loader = new GenericSetFragmentLoader(this);
                loader.loadGenericSetData(metaData);
            } else {
                mComponentView.load();
            }

        } else {
            // a ConsumptionComponent is a composite list too, but loads its own feed
            if (mComponentView instanceof CompositeComponentListLayout && !(mComponentView instanceof ConsumptionComponent)) {
                ((CompositeComponentListLayout) mComponentView).setMetaData(metaData);
                ((CompositeComponentListLayout) mComponentView).load(metaData.getComponents());

            } else {
                // A tab swipe loads through the loader and a consumption component loads itself.
                // Any other non-composite layout is not loaded here.
                if (mComponentView instanceof TabSwipeLayout) {
                    GenericSetFragmentLoader loader = new GenericSetFragmentLoader(this);
                    loader.loadGenericSetData(metaData);
                } else if (mComponentView instanceof ConsumptionComponent) {
                    mComponentView.load();
                }
            }
        }
    }

    /**
     * No source when there is no non-banner component, or when its id is null or "0" and it is not
     * a downloads component. For example, id "0" with DOWNLOADS counts as having a source.
     */
    private boolean isNoDataSourceOnScreen(ComponentMetaData metaData) {
        ComponentMetaData firstComponent = getFirstComponent(metaData);
        return firstComponent == null ||
                ((firstComponent.getDataSourceId() == null ||
                        firstComponent.getDataSourceId().equalsIgnoreCase("0"))
                        && !isDownloadsComponent(firstComponent.getSourceType()));
    }

    private boolean isDownloadsComponent(ComponentMetaData.DataSourceType sourceType) {
        return ComponentMetaData.DataSourceType.DOWNLOADS.equals(sourceType);
    }

    /**
     * Returns the first component that is not a BANNER. It returns null when the list is null or
     * empty, starts with a null entry, or holds only banners.
     */
    private ComponentMetaData getFirstComponent(final ComponentMetaData metaData) {
        ComponentMetaData firstComponent = null;
        if (hasInnerComponent(metaData)) {
            for (ComponentMetaData component : metaData.getComponents()) {
                if (component.getComponentType() != ComponentMetaData.ComponentType.BANNER) {
                    firstComponent = component;
                    break;
                }
            }
        }
        return firstComponent;
    }

    /**
     * True only when the first non-banner component's source type is PRELOADED_DATA; no such
     * component gives false.
     */
    private boolean isPreloadedData(final ComponentMetaData metaData) {
        ComponentMetaData firstComponentMetaData = getFirstComponent(metaData);

        if (firstComponentMetaData != null) {
            return ComponentMetaData.DataSourceType.PRELOADED_DATA.equals(firstComponentMetaData.getSourceType());
        }

        return false;
    }

    private boolean hasInnerComponent(final ComponentMetaData metaData) {
        return metaData.getComponents() != null && !metaData.getComponents().isEmpty()
                && metaData.getComponents().get(0) != null;
    }

    /**
     * Deserialises the metadata JSON, then lets non-empty "source_type" and "source_id" arguments
     * override the JSON's values. Returns null when there are no arguments.
     */
    private ComponentMetaData updateScreenParams(final Bundle bundle) {
        ComponentMetaData metaData = null;
        if (bundle != null) {
            sourceId = bundle.getString("source_id");
            sourceType = bundle.getString("source_type");
            screenName = bundle.getString("analytics_screen_name");
            screenType = bundle.getString("analytics_screen_type");
            isTargetedByHeader = bundle.getBoolean("targeted_header");
            metaDataJson = bundle.getString("metadata_json_key");
            metaData = SerializationUtils.fromJson(metaDataJson, ComponentMetaData.class);

            if (!StringUtil.isEmpty(sourceType)) {
                metaData.setSourceType(ComponentMetaData.DataSourceType.fromName(sourceType));
            }
            if (!StringUtil.isEmpty(sourceId)) {
                metaData.setDataSourceId(sourceId);
            }

            // Only a non-empty name replaces metaDataScreenName, so a value from an earlier call
            // survives an empty one.
            if (StringUtil.isNotEmpty(metaData.getAnalyticsScreenName())) {
                metaDataScreenName = metaData.getAnalyticsScreenName();
            }
        }
        return metaData;
    }

    /**
     * Callback from GenericSetFragmentLoader: swaps in the loaded metadata, then reloads the
     * component view with it.
     */
    public void onGenericSetDataLoaded(ComponentMetaData result) {
        mComponentView.setMetaData(result);
        mComponentView.load();
    }

    /**
     * Re-reads the arguments first, so the analytics fields match them whether or not the view has
     * been built.
     */
    public void sendAnalytics(final Activity activity) {
        updateScreenParams(getArguments());
        sendAnalyticsScreenName(activity);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // In UI Builder mode analytics are not sent from here
        if (isVisibleToUser && !AppData.isUIBuilder()) {
            sendAnalytics(getActivity());
        }
    }

    /**
     * UI Builder logs "Generic" with screenName; otherwise a metadata name wins; otherwise
     * screenType is logged. An empty screenType is first defaulted and written back, which also
     * changes getScreenId. For example, sourceType "category" with no screen type logs "Generic
     * Category".
     */
    private void sendAnalyticsScreenName(final Activity activity) {
        if (AppData.isUIBuilder()) {
            AnalyticsAgentUtil.setScreenView(activity, "Generic", screenName);

        } else if (StringUtil.isNotEmpty(metaDataScreenName)) {
            AnalyticsAgentUtil.setScreenView(activity, metaDataScreenName);
        } else {
            if (StringUtil.isEmpty(screenType)) {
                if (ComponentMetaData.DataSourceType.CATEGORY.name().equalsIgnoreCase(sourceType)) {
                    screenType = "Generic Category";
                } else {
                    screenType = "Generic";
                }
            }
            AnalyticsAgentUtil.setScreenView(activity, screenType, screenName);
        }
    }

    /**
     * Each component type maps to its own layout and to the id of the component view inside it. A
     * type without a case leaves view null.
     */
    private View populateFragmentLayout(LayoutInflater inflater, ViewGroup container, ComponentMetaData metaData) {
        View view = null;
        switch (metaData.getComponentType()) {
            case DYNAMIC_COMPONENT_LIST:
                view = inflater.inflate(R.layout.dynamic_vertically_fragment_layout, container, false);
                containerId = R.id.components_list;
                break;

            case COMPOSITE_COMPONENT_LIST:
                view = inflater.inflate(R.layout.composite_components_fragment_layout, container, false);
                containerId = R.id.components_list;
                break;

            case LIST:
            case RECYCLER_VIEW:
                view = inflater.inflate(R.layout.list_component_fragment_layout, container, false);
                containerId = R.id.components_list;
                break;

            case GRID:
                view = inflater.inflate(R.layout.grid_component_fragment_layout, container, false);
                containerId = R.id.components_list;
                break;

            case CAROUSEL:
                view = inflater.inflate(R.layout.carousel_component_fragment_layout, container, false);
                containerId = R.id.carousel_layout;
                break;

            case TAB_SWIPE:
                view = inflater.inflate(R.layout.tab_swipe_component_fragment_layout, container, false);
                containerId = R.id.components_tab_swipe;
                break;

            case SEARCH_COMPONENT:
                view = inflater.inflate(R.layout.search_component_fragment_layout, container, false);
                containerId = R.id.components_search;
                break;

            case DOUBLE_COLUMN:
                view = inflater.inflate(R.layout.double_column_fragment_layout, container, false);
                containerId = R.id.double_column;
                break;

            case CONSUMPTION:
                view = inflater.inflate(R.layout.consumption_component_fragment_layout, container, false);
                containerId = R.id.consumption_layout;
                break;
        }

        if (containerId != -1) {
            mComponentView = view.findViewById(containerId);
        }

        // Gives the component view a reference back to this fragment.
        mComponentView.setFragmentContainer(this);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent lock controller handles activity results first; only results it does not
        // handle reach the default handling.
        boolean handledOK = parentLockController.handleActivityResult(getActivity(), resultCode, data, requestCode);
        if (!handledOK)
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clearing the cached view makes the next onCreateView rebuild from the arguments. An added,
     * online fragment is detached and re-attached in its owning manager; otherwise the whole
     * activity is recreated.
     */
    public void refreshFragment() {
        mFragmentView = null;
        if (this.isAdded() && APConnectivity.isConnected(getContext())) {

            FragmentManager fragmentManager = null;
            // A nested fragment belongs to its parent's child manager, so the transactions must
            // run there rather than in the activity's manager.
            Fragment parent = getParentFragment();

            if (parent == null) {
                fragmentManager = getActivity().getSupportFragmentManager();
            } else {
                fragmentManager = parent.getChildFragmentManager();
            }

            // Detach and re-attach this fragment to rebuild its view, in two transactions: in one
            // they cancel out and the view stays
            fragmentManager.beginTransaction()
                    .detach(GenericSetBaseFragment.this)
                    .commit();
            fragmentManager.beginTransaction()
                    .attach(GenericSetBaseFragment.this)
                    .commit();

        } else {
            getActivity().recreate();
        }
    }

    /**
     * Inside a tab-swipe parent, banners follow the selected tab. The current tab is handled now
     * and later tabs through the page listener.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (getParentFragment() instanceof GenericSetBaseFragment) {
            GenericSetBaseFragment fragment = (GenericSetBaseFragment) getParentFragment();
            if (fragment.metaData != null && fragment.metaData.getComponentType() == ComponentMetaData.ComponentType.TAB_SWIPE) {
                if (fragment.mComponentView instanceof TabSwipeLayout) {
                    TabSwipeLayout tabSwipeLayout = (TabSwipeLayout) fragment.mComponentView;

                    // A selected index beyond the component list skips the banner setup.
                    if (fragment.metaData.getComponents().size() > tabSwipeLayout.getSelectedIndex()) {
                        initBannerForSelectedTab(((ComponentMetaData) fragment.metaData.getComponents().get(tabSwipeLayout.getSelectedIndex())).getScreenID());
                    }

                    // The listener is registered at most once per start and is removed from the
                    // parent layout in onStop.
                    if (listener == null && (fragment.metaData.getComponents() != null)) {
                        listener = tabSwipeLayout.onPageSelected(selectedIndex ->
                        {
                            if (fragment.metaData.getComponents().size() > selectedIndex) {
                                return initBannerForSelectedTab(((ComponentMetaData) fragment.metaData.getComponents().get(selectedIndex)).getScreenID());
                            } else {
                                Log.w(getClass().getSimpleName(), "Could not init banner for tab " + selectedIndex);
                                return null;
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer runs only between onResume and onStop, so a stopped screen gets no timeouts.
        mAutoRefresh.start(this);

        // The banner id is looked up for this fragment first, then for the activity.
        String bannerId = AdCacheManager.getBannerId(this);
        if (bannerId == null && getActivity() instanceof CachedContext) {
            bannerId = AdCacheManager.getBannerId((CachedContext) getActivity());
        }

        // Fragments inside a tab-swipe parent leave banners to the tab handling in onStart. Others
        // load now, and a null or empty id hides the container.
        if (!(getParentFragment() instanceof GenericSetBaseFragment) || ((GenericSetBaseFragment) getParentFragment()).metaData.getComponentType() != ComponentMetaData.ComponentType.TAB_SWIPE) {
            initBanner(bannerId);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Same lookup order as the banner: this fragment first, then the activity.
        String interstitialId = AdCacheManager.getInterstitialId(this);
        if (interstitialId == null && getActivity() instanceof CachedContext) {
            interstitialId = AdCacheManager.getInterstitialId((CachedContext) getActivity());
        }
        initInterstitial(interstitialId);
    }

    @Override
    public void onStop() {
        super.onStop();
        mAutoRefresh.stop();

        // The listener is removed only while the parent still has a tab-swipe layout to remove it
        // from.
        if (listener != null
                && this.getParentFragment() instanceof GenericSetBaseFragment
                && ((GenericSetBaseFragment) this.getParentFragment()).metaData != null
                && ((GenericSetBaseFragment) this.getParentFragment()).metaData.getComponentType() == ComponentMetaData.ComponentType.TAB_SWIPE
                && ((GenericSetBaseFragment) this.getParentFragment()).mComponentView instanceof TabSwipeLayout)
            ((TabSwipeLayout) ((GenericSetBaseFragment) this.getParentFragment()).mComponentView).removeOnPageSelected(listener);
        // Reset in all cases, so the next onStart registers a fresh listener.
        listener = null;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void timeout(boolean refreshFlag) {
        // true reloads at once. false only shows the bubble when the bubble is enabled, the
        // fragment is added and the bubble exists.
        if (refreshFlag) {
            refreshFragment();
        } else {
            if (shouldShowRefreshBubble()) {
                showRefreshBubble();
            }
        }
    }

    private void showRefreshBubble() {
        bubbleViewContainer.show();
    }

    private void createRefreshBubble(ComponentMetaData metaData) {
        bubbleViewContainer = new RefreshBubble(getActivity(), mComponentView, metaData);
        bubbleViewContainer.setBubbleClickListener(view -> refreshFragment());
        bubbleViewContainer.hide();
    }

    private boolean shouldShowRefreshBubble() {
        return (showRefreshbubble && isAdded() && bubbleViewContainer != null);
    }

    @Override
    public void onBrokerEventOccurred(Integer eventType, Object value) {

        // This broker event reloads the component view with its current metadata, without
        // rebuilding the fragment view.
        if (eventType == 268435486) {
            if (mComponentView != null) {
                mComponentView.load();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the broker listener and this screen's reload entry, mirroring their
        // registration.
        APMessageBroker.getInstance().removeListener(268435486, this);

        AppRefreshReceiver.INSTANCE.removeReloadRequest(getScreenId());
    }


    /**
     * Load failures are ignored; the banner container keeps its current state.
     */
    @Override
    public void adLoadFailed(final AdViewPresenter presenter, Exception e) {
    }

    private void hideBanner() {
        ViewGroup banner = getBannerContainer();
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }
    }

    private void showBanner() {
        ViewGroup banner = getBannerContainer();
        if (banner != null) {
            banner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looked up in the activity rather than the fragment view, so all fragments of the activity
     * share one container. Returns null while the fragment is detached.
     */
    private ViewGroup getBannerContainer() {
        if (getActivity() == null) {
            return null;
        }
        return getActivity().findViewById(R.id.banner);
    }

    @Override
    public void adLoaded(final AdViewPresenter presenter, View adView) {
        // Results arriving after the fragment was removed are dropped.
        if (!isAdded()) {
            return;
        }

        // An interstitial is shown as soon as it loads and marked displayed. Any other ad replaces
        // the banner container's contents and makes it visible.
        if (presenter.getConfig().getAdType() == AdType.INTERSTITIAL) {
            presenter.showInterstitial();
            interstitialInitializedOrDisplayed();
        } else {
            // Any other ad type is treated as a banner.
            AutomationManager.getInstance().setAccessibilityIdentifier(adView, presenter.getConfig().getAdUnitId());

            ViewGroup banner = getBannerContainer();
            if (banner != null) {
                banner.removeAllViews();
                banner.addView(adView);
                showBanner();
            }
        }
    }

    @Override
    public void stateChanged(final AdViewPresenter adViewPresenter, final AdViewState adViewState) {
        // Looks up the priority for the ad's type, for the fragment first and then the activity.
        // Types other than banner and interstitial log with a null id.
        String adId = null;
        if (adViewPresenter.getConfig().getAdType() == AdType.SCREEN_BANNER) {
            adId = AdCacheManager.getBannerPriority(this);
            if (adId == null && getActivity() instanceof CachedContext) {
                adId = AdCacheManager.getBannerPriority((CachedContext) getActivity());
            }
        }
        if (adViewPresenter.getConfig().getAdType() == AdType.INTERSTITIAL) {
            adId = AdCacheManager.getInterstitialPriority(this);
            if (adId == null && getActivity() instanceof CachedContext) {
                adId = AdCacheManager.getInterstitialPriority((CachedContext) getActivity());
            }
        }
        AdAnalyticsUtilCommon.logStateChanged(adViewPresenter, adViewState, adId);
    }

    /**
     * Returns null as the Kotlin Unit the page callback expects. A banner id is looked up only
     * when the tab's screen id equals this fragment's screen id; otherwise null goes to
     * initBanner, which hides the container.
     */
    private Unit initBannerForSelectedTab(String metaScreenId) {
        String bannerId = null;
        if (this.getScreenId().equals(metaScreenId)) {
            bannerId = AdCacheManager.getBannerId(metaScreenId);
            if (bannerId == null && getActivity() instanceof CachedContext) {
                bannerId = AdCacheManager.getBannerId((CachedContext) getActivity());
            }

        }
        initBanner(bannerId);

        return null;
    }

    /**
     * Loads a screen banner through the advertisement plugin. An empty id or a missing plugin
     * hides the container, while a missing context only logs and leaves the container as it is.
     */
    protected void initBanner(String bannerId) {
        if (StringUtil.isNotEmpty(bannerId)) {
            PluginManager.InitiatedPlugin plugin = PluginManager.getInstance().getInitiatedPlugin(Plugin.Type.ADVERTISEMENT);
            if (plugin != null) {
                final AdPlugin p = (AdPlugin) plugin.getInstance();
                if (getContext() != null) {
                    AdViewPresenter ad = p.createAd(getContext(), this);
                    ad.loadAd(new AdConfig(bannerId, AdType.SCREEN_BANNER, "BANNER"));
                    return;
                } else {
                    Log.e(TAG, "Context is null");
                    return;
                }
            }
        }
        hideBanner();
    }

    /**
     * The interstitial is marked displayed before loading, so the cache records it even when no
     * plugin or context is available to load it.
     */
    public void initInterstitial(String interstitialId) {
        if (StringUtil.isNotEmpty(interstitialId)) {
            interstitialInitializedOrDisplayed();

            PluginManager.InitiatedPlugin plugin = PluginManager.getInstance().getInitiatedPlugin(Plugin.Type.ADVERTISEMENT);
            if (plugin != null) {
                final AdPlugin p = (AdPlugin) plugin.getInstance();
                if (getContext() != null) {
                    AdViewPresenter presenter = p.createAd(getContext(), this);
                    presenter.loadAd(new AdConfig(interstitialId, AdType.INTERSTITIAL, "FULL_SCREEN"));
                } else {
                    Log.e(TAG, "Context is null");
                }
            }
        }
    }

    public void interstitialInitializedOrDisplayed() {
        // Mark the interstitial as displayed for this fragment and for its activity.
        AdCacheManager.interstitialDisplayed(this);
        if (getActivity() instanceof CachedContext) {
            AdCacheManager.interstitialDisplayed((CachedContext) getActivity());
        }
    }

    /**
     * Key for reload requests and tab banner matching: screenType when non-null, then the
     * metadata's analytics screen type, then the class name. screenType starts as "", so the
     * fallbacks apply only after the arguments set it to null.
     */
    @Override
    public String getScreenId() {
        if (screenType != null) {
            return screenType;
        } else if (metaData.getAnalyticsScreenType() != null) {
            return metaData.getAnalyticsScreenType();
        }

        return this.getClass().getSimpleName();
    }

    /**
     * Tags the root view with the "ui_builder_screen_id" argument, or a default identifier when
     * that argument is missing.
     */
    private void setupAccessibilityIdentifiers(View fragmentView) {
        String screenId = "default_screen_accessibility_identifier";
        if (getArguments() != null && getArguments().getString("ui_builder_screen_id") != null) {
            screenId = getArguments().getString("ui_builder_screen_id");
        }
        AutomationManager
                .getInstance()
                .setAccessibilityIdentifier(fragmentView, screenId);
    }

    /**
     * Returns -1 until populateFragmentLayout has matched a component type.
     */
    public int getContainerId() {
        return containerId;
    }
}
