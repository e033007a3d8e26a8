/*
 * Hosts the app's main navigation: onCreate finishes at once when application statics are not
 * ready, otherwise it sets orientation and status bar and records a launch with APRater. Each
 * add...Fragment method builds a screen fragment and hands it to addFragment(fragment, type,
 * isExitScreen), which presents it through fragmentManager, sends analytics for
 * GenericSetBaseFragment instances, and then calls initInterstitial. Key events go first to
 * listeners registered through addKeyEventHandler, in registration order, before normal dispatch.
 * The static EPG helpers choose a channel id and name from the singleChannelId/singleChannelName
 * properties or from the first channel of the current account.
 */
package com.calletro.genericapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.CustomApplication;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.fragments.ChannelListFragment;
import com.calletro.genericapp.fragments.GenericSettingsPreferenceFragment;
import com.calletro.genericapp.fragments.MultiChannelTabletFragment;
import com.calletro.genericapp.fragments.NewTabletMultiChannelFragment;
import com.calletro.genericapp.fragments.ReactNativeFragmentListener;
import com.calletro.genericapp.fragments.ScheduleFragment;
import com.calletro.genericapp.fragments.WebViewFragment;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;
import com.calletro.genericapp.hook_screen.HookScreenUtil;
import com.calletro.genericapp.utils.AdaptersUtil;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.genericapp.utils.NavigationUtils;
import com.calletro.genericapp.utils.exception.ApScreenIdEmptyException;
import com.calletro.genericapp.utils.exception.ApScreenNotFoundException;
import com.calletro.genericapp.views.KeyEventListener;
import com.calletro.model.APCategory;
import com.calletro.model.APChannel;
import com.calletro.model.APCollection;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.util.APRater;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.APUIUtils;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.toolbar.ToolbarManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The type Generic main fragment activity.
 */
public class GenericMainFragmentActivity extends GenericBaseFragmentActivity implements ReactNativeFragmentListener {

    /**
     * Listeners are tried in the order they were added; duplicates are allowed and
     * removeKeyEventHandler drops only the first matching entry.
     */
    private final List<KeyEventListener> keyEventHandlerList = new ArrayList<>();
    /**
     * Starts as null; addFragment passes it to initInterstitial after every presented fragment.
     */
    String adInterstitialUnitId = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go only to HookScreenUtil.
        HookScreenUtil.INSTANCE.processActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When statics are not ready, the activity closes before orientation, status bar and rater
        // setup run.
        if (!CustomApplication.isStaticsReady()) {
            finish();
            return;
        }

        APUIUtils.setOrientation(this);
        APUIUtils.hidingStatusBar(this);

        APRater apRater = new APRater(this);
        apRater.appLaunched(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean isMainActivity() {
        return true;
    }

    @Override
    protected int getContentViewResourceId() {
        return contentConfigurator.getContentViewResourceId();
    }

    @Override
    public int getFragmentContainerID() {
        return R.id.content_frame;
    }

    @Override
    public void hideTopBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        for (KeyEventListener keyEventListener : keyEventHandlerList) {
            // The first listener that consumes the event ends dispatch; if none does, the base
            // class handles it.
            if (handleKeyEvent(keyEventListener, event)) return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void addKeyEventHandler(KeyEventListener keyEventListener) {
        keyEventHandlerList.add(keyEventListener);
    }

    @Override
    public void removeKeyEventHandler(KeyEventListener keyEventListener) {
        keyEventHandlerList.remove(keyEventListener);
    }

    private boolean handleKeyEvent(KeyEventListener keyEventListener, KeyEvent event) {
        // Null or invisible listeners are skipped, and the && chain calls onKey only on visible
        // ones, passing the listener's own view and the event's key code.
        return keyEventListener != null && keyEventListener.isVisible() && keyEventListener.onKey(keyEventListener.getView(), event.getKeyCode(), event);
    }

    /**
     * Empty overrides leave banner and legacy ad loading with no effect in this activity.
     */
    @Override
    protected void initBanner(String adBannerUnitId) {
    }

    @Override
    public void loadLegacyAdverts() {
    }

    /**
     * Empty here, so the call at the end of addFragment does nothing unless a subclass overrides
     * it.
     */
    @Override
    public void initInterstitial(String adInterstitialUnitId) {
    }

    @Override
    public String getScreenId() {
        // Reports the runtime class name, e.g. "GenericMainFragmentActivity", so a subclass
        // reports its own name.
        return getClass().getSimpleName();
    }

    public void addHomeFragment() {
        Fragment homeFragment = GenericFragmentUtil.getGenericSetFragment(this, null, null, "home");
        // The fragment gets an options menu only when the toolbar is not legacy.
        homeFragment.setHasOptionsMenu(!ToolbarManager.getInstance().isLegacy());
        addFragment(homeFragment, NavigationMenuItem.Type.HOME);
        // Fires the broker notifications registered under the android.R.attr.theme constant, with
        // no payload.
        APMessageBroker.getInstance().fireNotificationsByType(android.R.attr.theme, null);
        AnalyticsAgentUtil.logEvent("Home Screen: Viewed");
    }

    public void addEpgFragment(String channelId) {
        addFragment(getEPGFragment(channelId), NavigationMenuItem.Type.EPG);
    }

    public static Fragment getEPGFragment(String channelId) {
        Fragment epg_fragment;
        // A multi-channel app given no channel id shows a channel overview: the old or new tablet
        // fragment, or a plain list on phones. Any other case builds a schedule for one channel.
        if (GenericAppConfigurationUtil.isMultiChannel() && StringUtil.isEmpty(channelId)) {
            if (OSUtil.isTablet()) {
                if (GenericAppConfigurationUtil.useOldMultiChannel()) {
                    epg_fragment = new MultiChannelTabletFragment();
                } else {
                    epg_fragment = new NewTabletMultiChannelFragment();
                }
            } else {
                epg_fragment = new ChannelListFragment();
            }
        } else {
            epg_fragment = new ScheduleFragment();
            Bundle bundle = new Bundle();
            // With an empty id, the schedule gets the default channel: the singleChannelId
            // property, or else the first account channel's id.
            if (StringUtil.isEmpty(channelId))
                bundle.putString("argument_channel_id", getEPGChannelId());
            else
                bundle.putString("argument_channel_id", channelId);
            // The passed channel's name; without one, or when the account has no such channel,
            // the single or first channel's name.
            String channelName = AdaptersUtil.getChannelName(channelId);
            if (StringUtil.isEmpty(channelName))
                channelName = getEPGChannelName();
            bundle.putString("argument_channel_name", channelName);

            // Analytics
            Map<String, String> dimensions = new HashMap<>();
            // This analytics event fires every time a schedule fragment is built here, with the
            // name of the channel shown.
            dimensions.put("Channel Name", channelName);
            AnalyticsAgentUtil.logEvent("Channel List: Channel Clicked", dimensions);
            // Fires the broker notifications registered under the android.R.attr.label constant.
            APMessageBroker.getInstance().fireNotificationsByType(android.R.attr.label, null);

            epg_fragment.setArguments(bundle);
        }
        return epg_fragment;
    }

    public static String getEPGChannelName() {
        // A non-empty singleChannelId property selects singleChannelName. Otherwise the first
        // account channel's name is used, or "No Channel Available" when the channel list is null
        // or empty.
        return isSingleEPGChannel() ? AppData.getProperty("singleChannelName") : getFirstEPGChannelName();
    }

    private static String getFirstEPGChannelName() {
        // getChannels is evaluated up to three times, each time reading the account from AppData
        // again.
        return (getChannels() != null && !getChannels().isEmpty()) ? getChannels().get(0).getName() : "No Channel Available";
    }

    private static boolean isSingleEPGChannel() {
        // Single-channel mode is on whenever the singleChannelId property is non-empty.
        return StringUtil.isNotEmpty(AppData.getProperty("singleChannelId"));
    }

    public static String getEPGChannelId() {
        // E.g. singleChannelId "42" gives "42"; with no such property, the first channel's id, or
        // "" when the account has none.
        return isSingleEPGChannel() ? AppData.getProperty("singleChannelId") : getFirstEPGChannelId();
    }

    private static String getFirstEPGChannelId() {
        // An empty string is returned when the account has no channel list or an empty one.
        return (getChannels() != null && !getChannels().isEmpty()) ? getChannels().get(0).getId() : "";
    }

    public void addSettingFragment() {
        // Broker notifications for the android.R.attr.sharedUserId constant fire before the
        // settings fragment is presented.
        APMessageBroker.getInstance().fireNotificationsByType(android.R.attr.sharedUserId, null);
        addFragment(new GenericSettingsPreferenceFragment(), NavigationMenuItem.Type.SETTINGS);
    }

    public void addAllShowsFragment(APCategory category) {
        // The smartphone flavor is the default tag and is replaced by the tablet flavor on
        // tablets.
        String tag = GenericAppConfigurationUtil.allShowsSmartphoneFlavor();
        if (OSUtil.isTablet()) {
            tag = GenericAppConfigurationUtil.allShowsTabletFlavor();
        }

        // category must be non-null, since its id is read here.
        Fragment fragment = GenericFragmentUtil.getComponentsFragment(this, "all_shows", category.getId(), tag);
        addFragment(fragment, NavigationMenuItem.Type.ALL_SHOWS);
    }

    public void addCustomizationFragment() {
        addFragment(GenericFragmentUtil.getCustomizationFragment(), NavigationMenuItem.Type.CUSTOMIZATION);
    }

    public void addFavoritesFragment() {
        addFragment(GenericFragmentUtil.getFavoritesFragment(this), NavigationMenuItem.Type.FAVORITES);
    }

    public void addLinkFragment(APCategory category) {
        addFragment(WebViewFragment.newInstance(category), NavigationMenuItem.Type.EXTERNAL_LINK);
    }

    public void addShowFragment(APCategory category) {
        Fragment fragment = GenericFragmentUtil.getShowFragment(this, category.getId(), category.getPromotionName(), category.getColor());

        addFragment(fragment, NavigationMenuItem.Type.SHOW);
    }

    public void addTopLevelFragment(APCategory category, NavigationMenuItem.Type type) {
        addGenericFragment(category, NavigationUtils.TLC_JSON_KEY_NAME, type);
    }

    public void addGenericFragment(APCategory category, String jsonKey, NavigationMenuItem.Type type) {
        // Atom categories use their link URL as the data source id with type ATOM_FEED; all other
        // categories use their own id with type CATEGORY.
        String dataSourceType = category.isAtomCategory() ? ComponentMetaData.DataSourceType.ATOM_FEED.name() : ComponentMetaData.DataSourceType.CATEGORY.name();
        String categoryId = category.isAtomCategory() ? category.getLink_url() : category.getId();

        GenericFragmentUtil.DataSourceHolder dataSourceHolder = new GenericFragmentUtil.DataSourceHolder(dataSourceType, categoryId, "", jsonKey);

        // Applied to the holder before it reaches the fragment factory, as in every other
        // holder-based add method here.
        NavigationUtils.setIdIfCollectionExist(dataSourceHolder);

        Fragment fragment = GenericFragmentUtil.getGenericSetFragment(this, jsonKey, dataSourceHolder, category.getScreenId(), null);
        fragment.setHasOptionsMenu(!ToolbarManager.getInstance().isLegacy());
        addFragment(fragment, type);
    }

    public void addGenericFragmentForScreenType(String id, NavigationMenuItem.Type type, String jsonKey, String screenUUID) throws ApScreenIdEmptyException, ApScreenNotFoundException {
        // The navigation type's enum name becomes the data source type string.
        GenericFragmentUtil.DataSourceHolder dataSourceHolder = new GenericFragmentUtil.DataSourceHolder(type.name(), id, "", jsonKey);

        NavigationUtils.setIdIfCollectionExist(dataSourceHolder);

        // Screen lookup failures propagate to the caller as ApScreenIdEmptyException or
        // ApScreenNotFoundException, and nothing is presented.
        Fragment fragment = GenericFragmentUtil.getGenericSetFragmentForScreenType(this, jsonKey, dataSourceHolder, screenUUID, null);
        fragment.setHasOptionsMenu(!ToolbarManager.getInstance().isLegacy());
        addFragment(fragment, type);
    }

    public void addGenericFragment(APCollection collection, String jsonKey, NavigationMenuItem.Type type) {
        String dataSourceType = ComponentMetaData.DataSourceType.COLLECTION.name();
        GenericFragmentUtil.DataSourceHolder dataSourceHolder = new GenericFragmentUtil.DataSourceHolder(dataSourceType, collection.getId(), "", jsonKey);

        NavigationUtils.setIdIfCollectionExist(dataSourceHolder);

        Fragment fragment = GenericFragmentUtil.getGenericSetFragment(this, jsonKey, dataSourceHolder, collection.getScreenId(), null);
        fragment.setHasOptionsMenu(!ToolbarManager.getInstance().isLegacy());
        addFragment(fragment, type);
    }

    @Deprecated
    public void addFragment(Fragment fragmentToPresent, NavigationMenuItem.Type navigationItemType) {
        // Presents as a non-exit screen.
        addFragment(fragmentToPresent, navigationItemType, false);
    }

    public void addFragment(Fragment fragmentToPresent, NavigationMenuItem.Type navigationItemType, boolean isExitScreen) {
        // Presentation is delegated to fragmentManager, with 0 passed as its second argument.
        fragmentManager.presentFragment(fragmentToPresent, 0, isExitScreen, navigationItemType);

        // Only GenericSetBaseFragment instances send analytics; the activity is passed as their
        // context.
        if (fragmentToPresent instanceof GenericSetBaseFragment) {
            ((GenericSetBaseFragment) fragmentToPresent).sendAnalytics(this);
        }

        initInterstitial(adInterstitialUnitId);
    }

    protected static List<APChannel> getChannels() {
        // Reads the channels from the current AppData account and dereferences it without a null
        // check.
        return AppData.getAPAccount().getChannels();
    }
}
