package com.calletro.genericapp.activities.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.calletro.activities.base.APBaseFragmentActivity;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.ads.GenericAdsUtil;
import com.calletro.genericapp.fragments.OfflineFragment;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;
import com.calletro.genericapp.pluginScreen.PluginScreenUtil;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.genericapp.utils.NavigationUtils;
import com.calletro.genericapp.utils.exception.ApScreenIdEmptyException;
import com.calletro.genericapp.utils.exception.ApScreenNotFoundException;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.genericapp.zapp_root.RootManager;
import com.calletro.genericapp.zapp_root.ZappNavigationDataManager;
import com.calletro.loader.image.ImageLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APModel;
import com.calletro.msgbroker.listeners.IAPBrokerListener;
import com.calletro.plugins.advertisement.AdCacheManager;
import com.calletro.plugins.advertisement.CachedContext;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.zapproot.R;
import com.calletro.zapproot.RootActivityManager;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;
import com.calletro.zapproot.internal.analytics.AnalyticsReporter;
import com.calletro.zapproot.model.ToolbarNavigationMetaData;
import com.calletro.zapproot.toolbar.ToolbarManager;
import com.calletro.zapproot.toolbar.ToolbarPlugin;

import java.util.List;

/**
 * Base of the generic app's screens. It takes the root manager's content configurator (the main
 * screen gets the menu, other screens only the toolbar and back handling), sets the content view,
 * puts the toolbar plugin's toolbar into the ViewStub "toolbar", and opens what a menu or toolbar
 * item points to: a UI-builder screen (as a fragment in the container), a link or URL scheme, or
 * a content API item through the main screen's add* methods. NavigationUtils.handleNavigationClick
 * comes here too.
 */
public abstract class GenericBaseFragmentActivity extends APBaseFragmentActivity
        implements RootActivityManager.NavigationListener, CachedContext, IAPBrokerListener {

    private static final String TAG = GenericBaseFragmentActivity.class.getSimpleName();
    public static final String UI_BUILDER_SCREEN_ID = "ui_builder_screen_id";
    /**
     * PluginScreenUtil: 1 presents in place, -1 uses the screen's own presentation style.
     */
    private static final int PRESENT_IN_PLACE = 1;
    private static final int PRESENT_AS_SCREEN_SAYS = -1;

    protected RootActivityManager rootActivityManager;
    protected RootActivityManager.ContentConfigurator contentConfigurator;
    protected GenericAppFragmentManager fragmentManager;
    /**
     * The UI-builder screen shown: the "ui_builder_screen_id" extra, then the last screen opened.
     */
    protected String currentScreenId;
    /**
     * The toolbar made by the toolbar plugin, or null when the layout has no toolbar stub.
     */
    protected View toolbarView;
    private Toolbar toolbar;
    protected ToolbarPlugin toolbarPlugin;

    private ConnectivityManager.NetworkCallback offlineCallback;

    /**
     * Presents fragments through the content configurator.
     */
    public class GenericAppFragmentManager {

        /**
         * @param containerId 0 for the configurator's content frame
         * @param isChild     true to stack it above the current screen (back returns), false to
         *                    replace the current top-level screen
         */
        public void presentFragment(Fragment fragment, int containerId, boolean isChild, NavigationMenuItem.Type type) {
            if (fragment != null && contentConfigurator != null) {
                contentConfigurator.addFragment(fragment, containerId, isChild, false, type);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class finishes at once when the application statics are not ready.
        if (isFinishing()) {
            return;
        }

        currentScreenId = getIntent().getStringExtra(UI_BUILDER_SCREEN_ID);
        fragmentManager = new GenericAppFragmentManager();

        rootActivityManager = RootManager.getInstance().rootActivityManager();
        if (savedInstanceState != null && isMainActivity()) {
            rootActivityManager.restoreNavigationDataState(savedInstanceState);
        }
        contentConfigurator = rootActivityManager.getContentConfigurator(this, this);

        setContentView(getContentViewResourceId());
        configureToolbar();
        // The toolbar must exist first: configuring the content sets its action button.
        contentConfigurator.configureContent(this, isMainActivity(), getSupportFragmentManager(),
                getLayoutInflater(), findViewById(android.R.id.content), getInitialNavigationMenuItemType(), currentScreenId);
    }

    private void configureToolbar() {
        View toolbarStub = findViewById(R.id.toolbar);
        if (toolbarStub instanceof ViewStub) {
            ToolbarManager toolbarManager = ToolbarManager.getInstance();
            toolbarPlugin = toolbarManager.getPlugin(currentScreenId);
            toolbar = toolbarPlugin.configureToolbar(this,
                    toolbarManager.getToolbarNavigationMetaData(this, currentScreenId),
                    R.id.toolbar, isMainActivity(), currentScreenId);
            toolbarView = toolbar;
        }
    }

    /**
     * Lets the root manager finish or refresh its menu (e.g. the bottom tab bar, a pending
     * tabPosition) each time the screen starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (contentConfigurator != null) {
            contentConfigurator.onActivityStart(this, isMainActivity());
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (contentConfigurator != null) {
            contentConfigurator.onConfigurationChanged(this, isMainActivity(), newConfig);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startOfflineHandling();
    }

    @Override
    public void onPause() {
        stopOfflineHandling();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (isMainActivity() && rootActivityManager != null) {
            rootActivityManager.saveState(outState);
        }
    }

    /**
     * The device back key is reported here; the toolbar's back button reports itself.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            new AnalyticsReporter().reportBackClicked(currentScreenId, false);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back goes to the content configurator: menu, fragment, back stack, default item, finish.
     */
    @Override
    public void onBackPressed() {
        if (contentConfigurator != null) {
            contentConfigurator.handleBackPress(currentScreenId);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The toolbar plugin puts the nav bar's items into the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (toolbarPlugin != null && toolbar != null) {
            ToolbarNavigationMetaData metaData = ToolbarManager.getInstance().getToolbarNavigationMetaData(this, currentScreenId);
            if (metaData != null) {
                toolbarPlugin.createOptionMenu(this, toolbar, menu, metaData, currentScreenId,
                        isMainActivity(), this::onToolbarItemClick);
            }
        }
        return true;
    }

    /**
     * Also shown in the toolbar's title view.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (toolbarPlugin != null && toolbar != null) {
            toolbarPlugin.setTitle(toolbar, title != null ? title.toString() : null);
        }
    }

    // region NavigationListener

    @Override
    public void handleNavigationMenuItemSelection(NavigationMenuItem menuItem) {
        openNavigationMenuItem(menuItem, false);
    }

    /**
     * The holder the navigation data gives for the item, else one built from the item's icon.
     */
    @Override
    public NavigationMenuViewHolder getNavigationMenuViewHolder(NavigationMenuItem menuItem) {
        if (menuItem == null) {
            return null;
        }
        if (AppData.isUiBuilderRootApiEnabled()) {
            NavigationMenuViewHolder holder = findHolder(ZappNavigationDataManager.getInstance().getNavigationMenuViewHolderList(this), menuItem);
            if (holder != null) {
                return holder;
            }
        }
        NavigationMenuViewHolder holder = new NavigationMenuViewHolder();
        holder.navigationMenuItem = menuItem;
        holder.defaultImageHolder = new ImageLoader.ImageHolder(menuItem.iconUrl);
        holder.pressedImageHolder = new ImageLoader.ImageHolder(menuItem.iconUrl);
        return holder;
    }

    private static NavigationMenuViewHolder findHolder(List<NavigationMenuViewHolder> holders, NavigationMenuItem menuItem) {
        if (holders == null) {
            return null;
        }
        for (NavigationMenuViewHolder holder : holders) {
            if (holder.navigationMenuItem != null && menuItem.equals(holder.navigationMenuItem)) {
                return holder;
            }
            NavigationMenuViewHolder nested = findHolder(holder.nestedNavigationMenuViewHolder, menuItem);
            if (nested != null) {
                return nested;
            }
        }
        return null;
    }

    @Override
    public abstract int getFragmentContainerID();

    @Override
    public void finishActivity() {
        finish();
    }

    // endregion

    /**
     * A toolbar item opens its target above the current screen.
     */
    protected void onToolbarItemClick(NavigationMenuItem menuItem) {
        openNavigationMenuItem(menuItem, true);
    }

    /**
     * Opens a link (web URL or the app's URL scheme), a UI-builder screen, or a content API item.
     */
    protected void openNavigationMenuItem(NavigationMenuItem menuItem, boolean isChild) {
        if (menuItem == null) {
            return;
        }
        String link = getLink(menuItem);
        if (StringUtil.isNotEmpty(link)) {
            if (UrlSchemeUtil.isUrlScheme(link)) {
                UrlSchemeUtil.handleInternalUrlScheme(this, link);
            } else {
                OSUtil.launchBrowswer(this, link);
            }
        } else if (findScreen(menuItem.screenId) != null) {
            openScreen(findScreen(menuItem.screenId), menuItem, isChild);
        } else {
            openModelMenuItem(menuItem);
        }
    }

    /**
     * Items of the content API menu (categories, collections, fixed screens) open through the
     * main screen's add* methods. Other screens cannot host them.
     */
    private void openModelMenuItem(NavigationMenuItem menuItem) {
        if (!(this instanceof GenericMainFragmentActivity) || menuItem.type == null) {
            Log.w(TAG, "Cannot open menu item " + menuItem.title + " (" + menuItem.type + ") here");
            return;
        }
        GenericMainFragmentActivity mainActivity = (GenericMainFragmentActivity) this;
        APCategory category = menuItem.getCategory();
        switch (menuItem.type) {
            case HOME:
                mainActivity.addHomeFragment();
                break;
            case EPG:
                mainActivity.addEpgFragment(null);
                break;
            case SETTINGS:
                mainActivity.addSettingFragment();
                break;
            case CUSTOMIZATION:
                mainActivity.addCustomizationFragment();
                break;
            case FAVORITES:
                mainActivity.addFavoritesFragment();
                break;
            case SEARCH:
                mainActivity.addFragment(GenericFragmentUtil.getGenericSetFragment(this, null, null, "search"),
                        NavigationMenuItem.Type.SEARCH, false);
                break;
            case COLLECTION:
                if (menuItem.getCollection() != null) {
                    mainActivity.addGenericFragment(menuItem.getCollection(), NavigationUtils.ITEM_LIST_JSON_KEY_NAME, menuItem.type);
                }
                break;
            default:
                if (category != null) {
                    openCategoryMenuItem(mainActivity, category, menuItem.type);
                } else {
                    Log.w(TAG, "Cannot open menu item " + menuItem.title + " (" + menuItem.type + ")");
                }
                break;
        }
        if (StringUtil.isNotEmpty(menuItem.title)) {
            setTitle(menuItem.title);
        }
    }

    private static void openCategoryMenuItem(GenericMainFragmentActivity mainActivity, APCategory category, NavigationMenuItem.Type type) {
        switch (type) {
            case ALL_SHOWS:
                mainActivity.addAllShowsFragment(category);
                break;
            case SHOW:
                mainActivity.addShowFragment(category);
                break;
            case EXTERNAL_LINK:
                mainActivity.addLinkFragment(category);
                break;
            case TOP_LEVEL_CATEGORY:
                mainActivity.addTopLevelFragment(category, type);
                break;
            default:
                mainActivity.addGenericFragment(category, NavigationUtils.SUBCATEGORY_JSON_KEY_NAME, type);
                break;
        }
    }

    /**
     * The URL of a link item: its web URL source, or the URL scheme link of its category.
     */
    private static String getLink(NavigationMenuItem menuItem) {
        if (NavigationMenuItem.SourceType.WEB_URL == menuItem.sourceType) {
            return menuItem.sourceUrl;
        }
        if (menuItem.type == NavigationMenuItem.Type.URL_SCHEME && menuItem.isAPCategory() && menuItem.getCategory().getLink() != null) {
            return menuItem.getCategory().getLink().getUrl();
        }
        return null;
    }

    private static ZappScreen findScreen(String screenId) {
        if (StringUtil.isEmpty(screenId) || ScreensManager.getInstance() == null) {
            return null;
        }
        try {
            return ScreensManager.getInstance().getScreenForID(screenId);
        } catch (NullPointerException e) {
            // ScreensManager throws while it holds no screens at all.
            return null;
        }
    }

    /**
     * A plugin screen is presented by its plugin; any other screen becomes a generic set fragment
     * fed by the item's atom feed source, when it has one.
     */
    private void openScreen(ZappScreen screen, NavigationMenuItem menuItem, boolean isChild) {
        currentScreenId = screen.screenId;
        String title = StringUtil.isNotEmpty(menuItem.title) ? menuItem.title : screen.screenName;
        if (PluginScreenUtil.isPluginScreenTypeById(screen.screenId)) {
            PluginScreenUtil.processPluginScreen(this, screen, null, title, isChild ? PRESENT_AS_SCREEN_SAYS : PRESENT_IN_PLACE);
        } else {
            String sourceType = NavigationMenuItem.SourceType.ATOM_FEED == menuItem.sourceType
                    ? NavigationMenuItem.SourceType.ATOM_FEED.name() : null;
            GenericFragmentUtil.DataSourceHolder dataSourceHolder = new GenericFragmentUtil.DataSourceHolder(
                    sourceType, sourceType != null ? menuItem.sourceUrl : null, "", screen.screenName);
            try {
                Fragment fragment = GenericFragmentUtil.getGenericSetFragmentFromZappAPI(this, screen.screenName,
                        dataSourceHolder, screen.screenId, null);
                fragment.setHasOptionsMenu(!ToolbarManager.getInstance().isLegacy());
                fragmentManager.presentFragment(fragment, getFragmentContainerID(), isChild, menuItem.type);
                if (fragment instanceof GenericSetBaseFragment) {
                    ((GenericSetBaseFragment) fragment).sendAnalytics(this);
                }
                setTitle(title);
            } catch (ApScreenIdEmptyException | ApScreenNotFoundException e) {
                Log.e(TAG, "Cannot open screen " + screen.screenId + ": " + e.getMessage());
            }
        }
        invalidateOptionsMenu();
    }

    // region Offline handling

    /**
     * While started, losing the connection replaces a screen that does not work offline with the
     * offline screen.
     */
    public void startOfflineHandling() {
        if (offlineCallback != null) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }
        offlineCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onLost(Network network) {
                runOnUiThread(GenericBaseFragmentActivity.this::onConnectionLost);
            }
        };
        connectivityManager.registerDefaultNetworkCallback(offlineCallback);
    }

    public void stopOfflineHandling() {
        if (offlineCallback == null) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            connectivityManager.unregisterNetworkCallback(offlineCallback);
        }
        offlineCallback = null;
    }

    private void onConnectionLost() {
        if (isFinishing()) {
            return;
        }
        ZappScreen screen = findScreen(currentScreenId);
        if (screen != null && !screen.supportsOffline) {
            fragmentManager.presentFragment(new OfflineFragment(), getFragmentContainerID(), false, null);
        }
    }

    // endregion

    // region Adverts

    /**
     * Keeps the banner unit of this screen for the ad plugin (lowest priority, so ids set by the
     * screen configuration win).
     */
    protected void initBanner(String adBannerUnitId) {
        if (StringUtil.isNotEmpty(adBannerUnitId)) {
            AdCacheManager.setBannerId(AdCacheManager.Priority.DSP, this, adBannerUnitId);
        }
    }

    public void initInterstitial(String adInterstitialUnitId) {
        if (StringUtil.isNotEmpty(adInterstitialUnitId)) {
            AdCacheManager.setInterstitialId(AdCacheManager.Priority.DSP, this, adInterstitialUnitId, false);
        }
    }

    /**
     * The account's generic banner (extensions generic_smart_phone_banner / generic_tablet_banner).
     */
    public void loadLegacyAdverts() {
        if (AppData.getAPAccount() == null) {
            return;
        }
        String bannerId = GenericAdsUtil.getGenericAdUnitID();
        if (StringUtil.isNotEmpty(bannerId)) {
            AdCacheManager.setBannerId(AdCacheManager.Priority.Calletro2, this, bannerId);
        }
    }

    // endregion

    /**
     * The data of a generic set screen has loaded: a model's name is reported as the screen view.
     */
    public void onGenericSetDataLoaded(Object result) {
        if (result instanceof APModel && StringUtil.isNotEmpty(((APModel) result).getName())) {
            AnalyticsAgentUtil.setScreenView(this, ((APModel) result).getName());
        }
    }

    /**
     * The base registers for no broker event; subclasses that register handle their events here.
     */
    @Override
    public void onBrokerEventOccurred(Integer notificationType, Object data) {
        Log.d(TAG, "Unhandled broker event " + notificationType);
    }

    public void hideTopBar() {
        ToolbarManager.getInstance().hideToolbar(this);
    }

    protected abstract int getContentViewResourceId();

    protected boolean isMainActivity() {
        return false;
    }

    /**
     * The type the menu starts with when nothing else decides.
     */
    public NavigationMenuItem.Type getInitialNavigationMenuItemType() {
        return NavigationMenuItem.Type.HOME;
    }

    /**
     * The screen id of this screen for ad caching: the current UI-builder screen.
     */
    @Override
    public String getScreenId() {
        return currentScreenId;
    }

    public String getCurrentScreenId() {
        return currentScreenId;
    }

    public RootActivityManager.ContentConfigurator getContentConfigurator() {
        return contentConfigurator;
    }

    public GenericAppFragmentManager getGenericAppFragmentManager() {
        return fragmentManager;
    }
}
