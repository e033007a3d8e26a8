/*
 * Turns a tap on a content cell into navigation, playback, a plugin hand-off or a reminder toggle,
 * all driven by the data carried in the cell's ImageHolder. The constructor reads the cell type,
 * UI tag and clickability once. onClick either runs the hook screens configured for the target
 * screen and continues in processCellClick when they complete, or calls processCellClick directly.
 * processCellClick reports analytics, lets a screen plugin open the item first, and otherwise
 * switches on the cell type. Depending on the type, it opens a generic set screen (as an inner
 * fragment or a new activity), a web view, a player with preroll settings, or a plugin presenter.
 * The screen-id helpers choose the target screen, preferring the holder's own id over the
 * component metadata's target screen.
 */
package com.calletro.genericapp.components.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.calletro.activities.OrientedWebView;
import com.calletro.activities.OrientedWebView.Orientation;
import com.calletro.activities.OrientedWebView.OrientedWebViewOptions;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.CustomApplication;
import com.calletro.atom.model.APAtomEntry;
import com.calletro.genericapp.activities.ArticleAtomActivity;
import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.genericapp.activities.GenericWebFragmentActivity;
import com.calletro.genericapp.activities.PhotoGalleryAtomActivity;
import com.calletro.genericapp.activities.ShowComponentActivity;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.analytics.CellClickAnalyticsUtil;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.contstants.GenericAppConstants.CellItemType;
import com.calletro.genericapp.fragments.WebViewFragment;
import com.calletro.genericapp.hook_screen.HookScreenUtil;
import com.calletro.genericapp.pluginScreen.PluginScreenUtil;
import com.calletro.genericapp.utils.AdaptersUtil;
import com.calletro.genericapp.utils.BrokerEventData;
import com.calletro.genericapp.utils.GenericAppUIUtil;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.genericapp.utils.GenericShareUtils;
import com.calletro.genericapp.utils.MapUtility;
import com.calletro.genericapp.utils.NavigationUtils;
import com.calletro.genericapp.utils.ProgramReminderUtil;
import com.calletro.genericapp.utils.TopLevelCategoryUtils;
import com.calletro.genericapp.utils.exception.ApScreenIdEmptyException;
import com.calletro.genericapp.utils.exception.ApScreenNotFoundException;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.hook_screen.HookScreen;
import com.calletro.hook_screen.HookScreenManager;
import com.calletro.hook_screen.HookScreenMangerListener;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.model.APCategory;
import com.calletro.model.APChannel;
import com.calletro.model.APModel;
import com.calletro.model.APVodItem;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.player.VideoAdsUtil;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.PluginPresenterI;
import com.calletro.plugin_manager.playersmanager.AdsConfiguration;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.util.UrlSchemeUtil.UrlScheme;
import com.calletro.zapproot.datatype.NavigationMenuItem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is built per cell and keeps that cell's context, root view, holder and metadata for
 * its whole life. The cell type and clickability are fixed at construction, while the holder's
 * other extensions are read again at click time, so later changes to them are seen by the next
 * click.
 */
public class CellClickListener implements OnClickListener {

    private static final String TAG = CellClickListener.class.getSimpleName();
    /**
     * Written by the VOD and LINK branches from a top-level category id just before it is put on
     * the broker event. The field keeps the last resolved name between clicks.
     */
    private  String topLevelCategoryName;

    /**
     * Target screen from the component metadata, or null when no metadata was given. It is the
     * fallback when the holder has no "cell_screen_id" and when an APModel carries no screen id of
     * its own.
     */
    private String targetScreenId;
    /**
     * Each listener keeps the trigger screen computed when it was built. reportCellClickEvent
     * receives this listener's own value.
     */
    private String triggerScreen;
    private Context mContext;
    private ImageHolder mHolder;
    private GenericAppConstants.CellItemType cellType;
    /**
     * The holder's "category ui_tag", which may be null. Besides forcing GENERIC, it makes the
     * cell unclickable when it contains "unclickable" anywhere. In the GENERIC branch, its text
     * after the first eight characters is the lookup key.
     */
    private String uiTag;
    /**
     * When false, processCellClick does nothing, not even analytics. Hook screens still run from
     * onClick, because this check only happens after them.
     */
    private boolean clickable;
    private ComponentMetaData metaData;
    /**
     * The cell's root view. Its context starts players and React Native plugins, and PROGRAM cells
     * search it for the reminder icon to refresh.
     */
    private View view;
    /**
     * A separate helper per listener. It is only asked to report when it recognises the cell type
     * as an atom entry.
     */
    private CellClickAnalyticsUtil clickAnalytics = new CellClickAnalyticsUtil();

    /**
     * metaData may be null, in which case targetScreenId stays null. The holder's extensions are
     * read right away, so they must already be filled in when the listener is built.
     */
    public CellClickListener(Context context, View view, ImageHolder holder, ComponentMetaData metaData) {
        targetScreenId = metaData != null ? metaData.getTargetScreen() : null;
        this.mContext = context;
        this.view = view;
        this.metaData = metaData;
        this.mHolder = holder;

        // Retrieve data from holder
        cellType = CellItemType.valueOf(holder.getExtension("cell type"));
        // The cell type, read on the line above, must be an exact CellItemType constant name,
        // because Enum.valueOf throws IllegalArgumentException for any other text.
        uiTag = holder.getExtension("category ui_tag");

        // a ui tag starting with "generic_" forces the generic cell type
        if (!StringUtil.isEmpty(uiTag) && uiTag.startsWith("generic_")) {
            // This overrides whatever the "cell type" extension said. For example, tag
            // "generic_movies" on a VOD cell gives GENERIC here. reportCellClickEvent re-reads the
            // raw extension, so it still reports that cell as VOD.
            cellType = CellItemType.GENERIC;
        }

        // Both conditions must hold. A UI tag containing "unclickable", such as "row_unclickable",
        // disables the cell. Otherwise the "cell_is_clickable" extension decides, defaulting to
        // "true". Boolean.valueOf gives true only for a case-insensitive "true", so values such as
        // "yes" or "1" also disable clicks.
        clickable = (StringUtil.isEmpty(uiTag) || !uiTag.contains("unclickable")) && Boolean.valueOf(holder.getExtension("cell_is_clickable", "true"));
        // Computed once, from whatever screen the hosting activity shows at construction. Later
        // screen changes in that activity do not change what this listener reports.
        triggerScreen = getTriggerScreenName(context);


    }

    /**
     * The hooks are looked up for the same screen id that processHooks later passes to the hook
     * manager. When hooks run, the click is deferred until they complete and is dropped if they
     * fail. When they don't run, the click is processed on the spot.
     */
    @Override
    public void onClick(final View v) {
        List<HookScreen> hooks = HookScreenUtil.INSTANCE.generateHookScreenList(getScreenIdForPluginScreen());


        if(HookScreenUtil.INSTANCE.shouldLoadHooks(hooks)){
            processHooks(v, hooks);
        }else{
            try {
                processCellClick(v);
            } catch (ApScreenIdEmptyException | ApScreenNotFoundException e) {
                // A screen-resolution failure is only logged, so the tap then has no visible
                // effect.
                Log.d(TAG, "onClick: failed to open screen " + e.getMessage());
            }
        }
    }

    /**
     * The screen's map is passed as the hook strategy and the cell's model as the media item.
     * Either may be null, for example when the screen id is unknown or the holder has no model.
     */
    private void processHooks(final View v, List<HookScreen> hooks) {
        ZappScreen zappScreen = ScreensManager.getInstance().getScreenForID(getScreenIdForPluginScreen());
        HashMap strategy = zappScreen != null ? zappScreen.screenMap : null;
        Serializable mediaItem = mHolder.getSerializable("model_key");

        HookScreenManager.INSTANCE.init(mContext, getScreenIdForPluginScreen(), new HookScreenMangerListener() {
            @Override
            public void hookManagerStarted() {
               // Offline handling on the hosting activity is paused while hooks run, and both
               // completion callbacks resume it. Contexts that are not GenericBaseFragmentActivity
               // are left alone.
               if(mContext instanceof GenericBaseFragmentActivity){
                   ((GenericBaseFragmentActivity)mContext).stopOfflineHandling();
               }
            }

            @Override
            public void hookManagerCompleted() {
                // Offline handling is resumed before the deferred click runs, so a runtime
                // exception thrown while opening content does not leave it paused.
                startOfflineHandling();
                try {
                    processCellClick(v);
                } catch (ApScreenIdEmptyException | ApScreenNotFoundException e) {
                    Log.d(TAG, "hookManagerCompleted: failed to open screen " + e.getMessage());
                }
            }

            @Override
            public void hookManagerFailed() {
                // On failure only offline handling is restored, and the original click is never
                // processed.
                startOfflineHandling();
            }
        }, hooks ,mediaItem, strategy);
    }

    /**
     * Counterpart of the stopOfflineHandling call in hookManagerStarted. It does nothing when the
     * context is not a GenericBaseFragmentActivity.
     */
    private void startOfflineHandling() {
        if(mContext instanceof GenericBaseFragmentActivity){
            ((GenericBaseFragmentActivity)mContext).startOfflineHandling();
        }
    }

    /**
     * The order matters: analytics is sent first, even when a screen plugin then takes over, and
     * the type switch runs only when no screen plugin opened the item. Several branches cast the
     * holder's "model_key" to a specific model class, so the holder's model must match its cell
     * type, or the cast throws ClassCastException.
     */
    private void processCellClick(View v) throws ApScreenIdEmptyException, ApScreenNotFoundException {
        PluginManager.InitiatedPlugin initiatedPlugin;
        if(clickable){
            // The atom analytics event is only sent for types the helper recognises as atom
            // entries. The general event on the next line is sent for every clickable cell.
            if(clickAnalytics.isAtomEntry(cellType)) {
                clickAnalytics.reportCellClicked(metaData, mHolder, triggerScreen);
            }
            reportCellClickEvent(mContext, mHolder, triggerScreen);
            // A screen plugin found by plugin id, or through a plugin-type screen id, replaces all
            // of the per-type handling below.
            if(openUsingScreenPlugin()){
                return;
            }
            // Shared by the branches that play content. It stays null in the branches that only
            // navigate.
            Playable playable = null;
            switch (cellType) {
                case ITEM_LIST:
                    // The item list data source is keyed by the holder's image id. The screen
                    // comes from the model's own screen id, or else from the metadata target
                    // screen.
                    APModel itemListModel = (APModel) mHolder.getSerializable("model_key");
                    GenericSetActivity.GenericSetActivityOptions itemListOptions =
                            new GenericSetActivity.GenericSetActivityOptions(mHolder.getTitle(),
                                    "TLC Category",
                                    AnalyticsAgentUtil.getScreenName(mHolder)
                            );

                    // Inner-fragment mode swaps content inside the current activity instead of
                    // starting GenericSetActivity. The same choice is made in every branch that
                    // opens a generic set screen.
                    if (NavigationUtils.shouldOpenContentInInnerFragment()) {
                        Fragment fragment = GenericFragmentUtil
                                .getGenericSetFragmentFromZappAPI(mContext, "", new GenericFragmentUtil.DataSourceHolder(
                                        ComponentMetaData.DataSourceType.ITEM_LIST.name(),
                                        mHolder.getImageId(),
                                        "",
                                        NavigationUtils.ITEM_LIST_JSON_KEY_NAME
                                ), getScreenIdForApModel(itemListModel), null);
                        openContentInFragment(fragment);
                    }
                    else {
                        GenericSetActivity.launchGenericSetActivityWithScreenId(mContext, new GenericFragmentUtil.DataSourceHolder(
                                ComponentMetaData.DataSourceType.ITEM_LIST.name(),
                                mHolder.getImageId(),
                                "",
                                NavigationUtils.ITEM_LIST_JSON_KEY_NAME
                        ), itemListOptions, getScreenIdForApModel(itemListModel));
                    }

                    break;
                case BROADCASTER:
                    // The cell's image id is passed to changeAppLanguage. No screen is opened for
                    // this type.
                    CustomApplication.changeAppLanguage(mHolder.getImageId());
                    break;
                case VOD:

                    // When the holder carries an APVodItem, its own fields are used. Otherwise an
                    // APVodItem is built from the image id, title and show-name extension, so the
                    // ad and player calls below always receive a non-null item.
                    APVodItem vodItem = (APVodItem) mHolder.getSerializable("model_key");
                    String topLevelCategoryId;
                    String showName;
                    String contentTitle;
                    String showId = null;
                    if (vodItem != null) {
                        topLevelCategoryId = vodItem.getId();
                        showName = vodItem.getShow_name();
                        contentTitle = vodItem.getTitle();
                        vodItem.getExternal_id();
                        showId = vodItem.getShow_category_id();
                    } else {
                         topLevelCategoryId = mHolder.getExtension("cell top level category id");
                        showName = mHolder.getExtension("cell show name");
                        contentTitle = mHolder.getTitle();
                        vodItem = new APVodItem(mHolder.getImageId(), mHolder.getTitle(), mHolder.getExtension("cell show name"));
                       mHolder.getExtension("vod_external_id_key");
                        showId = mHolder.getExtension("cell show id");

                    }
                    // The name is resolved from whichever category id was chosen above, then
                    // stored in the field before it goes on the broker event.
                    topLevelCategoryName = TopLevelCategoryUtils.getTopLevelCategoryName(topLevelCategoryId);
                    BrokerEventData vodBrokerData = new BrokerEventData();
                    vodBrokerData.setChannelName(topLevelCategoryName);
                    vodBrokerData.setShowTitle(showName);
                    vodBrokerData.setVodTitle(contentTitle);
                    // The VOD broker event carries the channel, show and VOD titles. The LINK
                    // branch fires a different type id and carries a show activity title instead
                    // of a VOD title.
                    APMessageBroker.getInstance().fireNotificationsByType(android.R.attr.permission,vodBrokerData);

                    // Preroll ads are configured per show category. The preroll extension depends
                    // on whether the item is live, and the analytics screen name comes from the
                    // holder.
                    AdsConfiguration configuration = new AdsConfiguration();
                    configuration.setCategoryId(showId);
                    configuration.setExtensionName(VideoAdsUtil.getPrerollExtension(vodItem.isLive(), false));
                    configuration.setScreenType("Video Loading Screen");
                    configuration.setAnalyticsScreenName(AnalyticsAgentUtil.getScreenName(mHolder));
                    // The root view's context, not mContext, starts the ad and player here.
                    VideoAdsUtil.playAdVideo(view.getContext(), vodItem, PlayerContract.NO_REQUEST_CODE, configuration);
                    break;

                case LINK:

                    // Handle level1 link case
                    APCategory category = (APCategory) mHolder.getSerializable("model_key");
                    // Orientation and zoom come from holder extensions. A missing
                    // "is_zoom_enabled" parses as false, because Boolean.parseBoolean returns
                    // false for null.
                    String orientationName = mHolder.getExtension("cell link orientation");
                    Orientation orientation = Orientation.getTypeByName(orientationName);
                    boolean isZoomEnabled = Boolean.parseBoolean(mHolder.getExtension("is_zoom_enabled"));
                    boolean topBar;
                    OrientedWebViewOptions options;
                    // The "cell link url type" extension holds the link itself. It is the URL that
                    // gets loaded, and it also decides whether a top bar is shown and whether the
                    // link may open in a fragment.
                    String type = mHolder.getExtension("cell link url type");
                     topBar = GenericAppUIUtil.shouldOpenWebViewWithTopBar(type);
                    options = new OrientedWebViewOptions(
                            orientation,
                            isZoomEnabled,
                            -1,
                            topBar,
                            ""

                    );
                    // There are three outcomes. An inner fragment is used when both the navigation
                    // mode and the link allow it. A web fragment activity is used when only the
                    // link allows it. Otherwise OrientedWebView opens the category. The options
                    // built above are used only by the activity route.
                    if(NavigationUtils.shouldOpenContentInInnerFragment() && GenericAppUIUtil.shouldOpenLinkInFragments(type)) {
                        openWebViewInFragment(mContext, type);
                    }
                    else
                    if (GenericAppUIUtil.shouldOpenLinkInFragments(type)) {
                        openWebViewInActivity(mContext,
                                type,
                                options,
                                category);
                    }
                    else {
                        OrientedWebView.launchOrientedWebView(mContext, category);
                    }
                    // Unlike the VOD branch, the category id here always comes from the holder
                    // extension, never from the model.
                    topLevelCategoryName = TopLevelCategoryUtils.getTopLevelCategoryName(mHolder.getExtension("cell top level category id"));
                    BrokerEventData brokerEventData = new BrokerEventData();
                    brokerEventData.setChannelName(topLevelCategoryName);
                    brokerEventData.setShowTitle(mHolder.getExtension("cell show name"));
                    brokerEventData.setShowActivityTitle(mHolder.getTitle());
                    APMessageBroker.getInstance().fireNotificationsByType(android.R.attr.manageSpaceActivity,brokerEventData);
                    break;


                case SUBCATEGORY:

                    // UI builder apps open a generic set screen for the category. Other apps
                    // launch the sub category activity, depending on the category nature.
                    APModel atomCategory;
                    if (GenericAppConfigurationUtil.isUIBuilder()) {
                        atomCategory = (APModel) mHolder.getSerializable("model_key");
                        // The data source is the category model's id and name, under the
                        // subcategory key.
                        GenericFragmentUtil.DataSourceHolder dataSourceHolder = new GenericFragmentUtil.DataSourceHolder(
                                ComponentMetaData.DataSourceType.CATEGORY.name(),
                                atomCategory.getId(),
                                NavigationUtils.SUBCATEGORY_JSON_KEY_NAME,
                                atomCategory.getName()
                        );

                        GenericSetActivity.GenericSetActivityOptions atomCategoryOptions =
                                new GenericSetActivity.GenericSetActivityOptions(mHolder.getTitle(),
                                        "Generic Category",
                                        AnalyticsAgentUtil.getScreenName(mHolder)
                                );
                        if (NavigationUtils.shouldOpenContentInInnerFragment()) {
                            Fragment fragment = GenericFragmentUtil
                                    .getGenericSetFragmentFromZappAPI(mContext, "", dataSourceHolder, getScreenIdForApModel(atomCategory), null);
                            openContentInFragment(fragment);
                        } else {
                            GenericSetActivity.launchGenericSetActivityWithScreenId(mContext,
                                    dataSourceHolder, atomCategoryOptions, getScreenIdForApModel(atomCategory));
                        }
                    } else {
                        // Only the Season and Generic natures open anything, and both launch the
                        // same activity with the same arguments. Any other or missing nature
                        // leaves the click with no effect beyond analytics.
                        String categoryNature = mHolder.getExtension("category_nature");

                        if (APCategory.Natures.Season.name().equals(categoryNature))
                            AdaptersUtil.launchSubCategoryActivity(
                                    mContext,
                                    mHolder.getImageId(),
                                    mHolder.getTitle(),
                                    mHolder.getExtension("generic cms color"),
                                    mHolder.getExtension("generic banner id"),
                                    AnalyticsAgentUtil.getScreenName(mHolder));
                        else if (APCategory.Natures.Generic.name().equals(categoryNature))
                            AdaptersUtil.launchSubCategoryActivity(
                                    mContext,
                                    mHolder.getImageId(),
                                    mHolder.getTitle(),
                                    mHolder.getExtension("generic cms color"),
                                    mHolder.getExtension("generic banner id"),
                                    AnalyticsAgentUtil.getScreenName(mHolder));

                    }
                    break;

                case SHOW:
                    // Follows the same generic set path as SUBCATEGORY, but with an empty key.
                    // Without UI builder, the show activity is opened using the holder's show id
                    // and CMS color.
                    if (GenericAppConfigurationUtil.isUIBuilder()) {
                        // Call component wrapper
                        atomCategory = (APModel) mHolder.getSerializable("model_key");
                        GenericFragmentUtil.DataSourceHolder dataSourceHolder = new GenericFragmentUtil.DataSourceHolder(
                                ComponentMetaData.DataSourceType.CATEGORY.name(),
                                atomCategory.getId(),
                                "",
                                atomCategory.getName()
                        );
                        GenericSetActivity.GenericSetActivityOptions atomCategoryOptions =
                                new GenericSetActivity.GenericSetActivityOptions(mHolder.getTitle(),
                                        "Generic Category",
                                        AnalyticsAgentUtil.getScreenName(mHolder)
                                );
                        if (NavigationUtils.shouldOpenContentInInnerFragment()) {
                            Fragment fragment = GenericFragmentUtil
                                    .getGenericSetFragmentFromZappAPI(mContext, "", dataSourceHolder, getScreenIdForApModel(atomCategory), null);
                            openContentInFragment(fragment);
                        } else {
                            GenericSetActivity.launchGenericSetActivityWithScreenId(mContext,
                                    dataSourceHolder, atomCategoryOptions, getScreenIdForApModel(atomCategory));
                        }
                    } else {

                        //Show activity
                        ShowComponentActivity.launchComponentCategoryActivity(mContext,
                                mHolder.getTitle(),
                                mHolder.getExtension("cell show id"),
                                mHolder.getExtension("generic cms color"),
                                AnalyticsAgentUtil.getScreenName(mHolder));
                    }
                    break;

                // Unlike SUBCATEGORY, the data source id is the holder's image id rather than the
                // model id, under the top-level category key. The model only supplies the screen
                // id.
                case TLC:
                    atomCategory = (APModel) mHolder.getSerializable("model_key");
                    GenericSetActivity.GenericSetActivityOptions categoryOptions =
                            new GenericSetActivity.GenericSetActivityOptions(mHolder.getTitle(),
                                    "TLC Category",
                                    AnalyticsAgentUtil.getScreenName(mHolder)
                            );

                    if (NavigationUtils.shouldOpenContentInInnerFragment()) {
                        Fragment fragment = GenericFragmentUtil
                                .getGenericSetFragmentFromZappAPI(mContext, "", new GenericFragmentUtil.DataSourceHolder(
                                        ComponentMetaData.DataSourceType.CATEGORY.name(),
                                        mHolder.getImageId(),
                                        "",
                                        NavigationUtils.TLC_JSON_KEY_NAME
                                ), getScreenIdForApModel(atomCategory), null);
                        openContentInFragment(fragment);
                    }
                    else {
                        GenericSetActivity.launchGenericSetActivityWithScreenId(mContext, new GenericFragmentUtil.DataSourceHolder(
                                ComponentMetaData.DataSourceType.CATEGORY.name(),
                                mHolder.getImageId(),
                                "",
                                NavigationUtils.TLC_JSON_KEY_NAME
                        ), categoryOptions, getScreenIdForApModel(atomCategory));
                    }
                    break;

                case COLLECTION:
                    // The collection model's id and name define the data source. The activity
                    // route passes the name both as title and as screen name.
                    APModel collectionModel = (APModel) mHolder.getSerializable("model_key");
                    GenericFragmentUtil.DataSourceHolder collectionDataSourceHolder = new GenericFragmentUtil.DataSourceHolder(
                            ComponentMetaData.DataSourceType.COLLECTION.name(),
                            collectionModel.getId(),
                            "",
                            collectionModel.getName()
                    );

                    if (NavigationUtils.shouldOpenContentInInnerFragment()) {
                        Fragment fragment = GenericFragmentUtil
                                .getGenericSetFragmentFromZappAPI(mContext, "", collectionDataSourceHolder, getScreenIdForApModel(collectionModel), null);
                        openContentInFragment(fragment);
                    }
                    else {
                        GenericSetActivity.launchGenericSetActivityWithScreenId(mContext,
                                collectionDataSourceHolder,
                                "",
                                collectionModel.getName(),
                                "",
                                collectionModel.getName(),
                                getScreenIdForApModel(collectionModel));
                    }
                    break;

                case ATOM_ARTICLE:
                    // Audio entries skip the plugin lookup and play fullscreen right away. Other
                    // articles go, in order of precedence, to a React Native plugin, a presenter
                    // plugin, or the built-in article view.
                    APAtomEntry playableAtomArticle = (APAtomEntry) mHolder.getSerializable("model_key");

                    if (playableAtomArticle.isAudio()) {
                        PlayersManager.getInstance().createPlayer(playableAtomArticle.getPlayable(), mContext)
                                .playInFullscreen(null, PlayerContract.NO_REQUEST_CODE, mContext);
                    }

                    else {
                        //check if we have feed item plugin that applies to our APAtomEntry
                        String pluginId = playableAtomArticle.getExtension("open_with_plugin_id", String.class);
                        initiatedPlugin = PluginManager.getInstance().getInitiatedPluginByIdOrType(pluginId, Plugin.Type.ARTICLE);
                        // A plugin with a non-empty React bundle URL wins over one whose instance
                        // is a presenter.
                        if (initiatedPlugin != null && StringUtil.isNotEmpty(initiatedPlugin.plugin.reactBundleUrl)) {
                            UrlSchemeUtil.handleRNplugin(view.getContext(), initiatedPlugin, playableAtomArticle);
                        }else {

                            if (initiatedPlugin != null && initiatedPlugin.instance instanceof PluginPresenterI) {
                                PluginPresenterI plugin = (PluginPresenterI) initiatedPlugin.instance;
                                // The presenter receives its plugin model before present is
                                // called.
                                plugin.setPluginModel(initiatedPlugin.plugin);
                                plugin.present(mContext, playableAtomArticle);
                            } else {
                                if (NavigationUtils.shouldOpenContentInInnerFragment())
                                    openContentInFragment(GenericFragmentUtil.getArticleFragment(mContext, playableAtomArticle));
                                else
                                    ArticleAtomActivity.launchArticleAtomActivity(mContext, playableAtomArticle, AnalyticsAgentUtil.getScreenName(mHolder));
                            }
                        }
                    }
                    break;

                case ATOM_FEED:
                    handleAtomFeed();
                    break;

                case ATOM_PHOTO_GALLERY:
                    // Uses the same plugin precedence as articles, with the PHOTO_GALLERY type.
                    // The built-in activity fallback also receives the feed name from the holder.
                    APAtomEntry playableAtomPhotoGallery = (APAtomEntry) mHolder.getSerializable("model_key");

                    //check if we have feed item plugin that applies to our APAtomEntry
                    String pluginId = playableAtomPhotoGallery.getExtension("open_with_plugin_id", String.class);
                    initiatedPlugin = PluginManager.getInstance().getInitiatedPluginByIdOrType(pluginId, Plugin.Type.PHOTO_GALLERY);
                    if (initiatedPlugin != null && StringUtil.isNotEmpty(initiatedPlugin.plugin.reactBundleUrl)) {
                        UrlSchemeUtil.handleRNplugin(view.getContext(), initiatedPlugin, playableAtomPhotoGallery);
                    }else {

                        if (initiatedPlugin != null && initiatedPlugin.instance instanceof PluginPresenterI) {
                            PluginPresenterI plugin = (PluginPresenterI) initiatedPlugin.instance;
                            plugin.setPluginModel(initiatedPlugin.plugin);
                            plugin.present(mContext, playableAtomPhotoGallery);
                        } else {
                            if (NavigationUtils.shouldOpenContentInInnerFragment()) {
                                Fragment fragment =
                                        GenericFragmentUtil
                                                .getPhotoGalleryFragment(
                                                        mContext,
                                                        playableAtomPhotoGallery,
                                                        playableAtomPhotoGallery.getTitle());
                                openContentInFragment(fragment);
                            } else {
                                PhotoGalleryAtomActivity.launchPhotoGalleryActivity(
                                        mContext,
                                        mHolder.getSerializable("model_key"),
                                        mHolder.getExtension("atom_feed_name_key"),
                                        AnalyticsAgentUtil.getScreenName(mHolder));
                            }
                        }
                    }
                    break;

                case ATOM_VIDEO:
                    APAtomEntry playableAtomVideo = (APAtomEntry) mHolder.getSerializable("model_key");

                    // A null entry makes the click do nothing beyond analytics.
                    if(playableAtomVideo != null){

                        //check if we have feed item plugin that applies to our APAtomEntry
                        String feedItemPluginId = playableAtomVideo.getExtension("open_with_plugin_id", String.class);
                        PluginManager.InitiatedPlugin feedItemPlugin = PluginManager.getInstance().getInitiatedPluginByIdOrType(feedItemPluginId, Plugin.Type.PLAYER);
                        if (feedItemPlugin != null && StringUtil.isNotEmpty(feedItemPlugin.plugin.reactBundleUrl)) {
                            UrlSchemeUtil.handleRNplugin(view.getContext(), feedItemPlugin, playableAtomVideo);
                        }else {
                            if(feedItemPlugin != null && feedItemPlugin.instance instanceof PluginPresenterI){
                                PluginPresenterI plugin = (PluginPresenterI) feedItemPlugin.instance;
                                plugin.setPluginModel(feedItemPlugin.plugin);
                                plugin.present(mContext,playableAtomVideo);
                            }else{
                                // The fallback plays the entry's playable, with a preroll for the
                                // holder's show id and the "ATOM Video Article" screen type.
                                playable = playableAtomVideo.getPlayable();
                                AdsConfiguration videoAtomConfiguration = new AdsConfiguration();
                                videoAtomConfiguration.setCategoryId(mHolder.getExtension("cell show id"));
                                videoAtomConfiguration.setExtensionName(VideoAdsUtil.getPrerollExtension(playable.isLive(), false));
                                videoAtomConfiguration.setScreenType("ATOM Video Article");
                                videoAtomConfiguration.setAnalyticsScreenName(AnalyticsAgentUtil.getScreenName(mHolder));
                                VideoAdsUtil.playAdVideo(view.getContext(), playable, PlayerContract.NO_REQUEST_CODE, videoAtomConfiguration);
                            }
                        }
                    }
                    break;

                case ATOM_AUDIO:
                    // Only plugins can open audio entries. Without a matching React Native or
                    // presenter plugin, the click has no further effect.
                    APAtomEntry atomEntryAudio = (APAtomEntry) mHolder.getSerializable("model_key");

                    //check if we have feed item plugin that applies to our APAtomEntry
                    String audioFeedItemPluginId = atomEntryAudio.getExtension("open_with_plugin_id", String.class);
                    PluginManager.InitiatedPlugin audioFeedItemPlugin = PluginManager.getInstance().getInitiatedPluginByIdOrType(audioFeedItemPluginId, Plugin.Type.AUDIO);
                    if(audioFeedItemPlugin != null && StringUtil.isNotEmpty(audioFeedItemPlugin.plugin.reactBundleUrl)) {
                        UrlSchemeUtil.handleRNplugin(view.getContext(),audioFeedItemPlugin,atomEntryAudio);
                    }else {
                        if (audioFeedItemPlugin != null && audioFeedItemPlugin.instance instanceof PluginPresenterI) {
                            PluginPresenterI plugin = (PluginPresenterI) audioFeedItemPlugin.instance;
                            plugin.setPluginModel(audioFeedItemPlugin.plugin);
                            plugin.present(mContext, atomEntryAudio);
                        }
                    }
                    break;

                case ATOM_CHANNEL:

                    APAtomEntry atomEntry = (APAtomEntry) mHolder.getSerializable("model_key");
                    if(atomEntry != null) {
                        // A channel found in the account by the cell's channel id takes precedence
                        // over the entry's own playable and over any plugin. The channel's
                        // liveness also picks the preroll extension.
                        String channelId = mHolder.getExtension("cell_channel_channel_id");
                        APChannel channel = AppData.getAPAccount().getChannel(channelId);

                        AdsConfiguration config = new AdsConfiguration();
                        config.setExtensionName(VideoAdsUtil.getPrerollExtension((channel != null) ? channel.isLive() : atomEntry.getPlayable().isLive(), false));
                        config.setAnalyticsScreenName(AnalyticsAgentUtil.getScreenName(mHolder));

                        if (channel != null) {
                            VideoAdsUtil.playAdVideo(view.getContext(), channel, PlayerContract.NO_REQUEST_CODE, config);
                        } else {

                            //check if we have feed item plugin that applies to our APAtomEntry
                            String feedItemPluginId = atomEntry.getExtension("open_with_plugin_id", String.class);
                            // Here the plugin is looked up only by an explicit, non-empty id, with
                            // no lookup by type.
                            PluginManager.InitiatedPlugin feedItemPlugin = null;
                            if(!StringUtil.isEmpty(feedItemPluginId)) {
                                feedItemPlugin = PluginManager.getInstance().getInitiatedPlugin(feedItemPluginId);
                            }
                            if (feedItemPlugin != null && StringUtil.isNotEmpty(feedItemPlugin.plugin.reactBundleUrl)) {
                                UrlSchemeUtil.handleRNplugin(view.getContext(), feedItemPlugin, atomEntry);
                            }else {
                                if (feedItemPlugin != null && feedItemPlugin.instance instanceof PluginPresenterI) {
                                    PluginPresenterI plugin = (PluginPresenterI) feedItemPlugin.instance;
                                    plugin.setPluginModel(feedItemPlugin.plugin);
                                    plugin.present(mContext, atomEntry);
                                } else {
                                    playable = atomEntry.getPlayable();
                                    VideoAdsUtil.playAdVideo(view.getContext(), playable, PlayerContract.NO_REQUEST_CODE, config);
                                }
                            }
                        }
                    }
                    break;

                case ATOM_LINK:
                    atomEntry = (APAtomEntry) mHolder.getSerializable("model_key");

                    if (atomEntry != null) {
                        // The "atom entry link" extension is the URL. Routing mirrors LINK, except
                        // that the OrientedWebView route receives the URL and options instead of a
                        // category, and the activity route gets no category.
                        Orientation linkOrientation = OrientedWebView.Orientation.getTypeByName(mHolder.getExtension("cell link orientation"));
                        boolean zoomEnabled = Boolean.parseBoolean(mHolder.getExtension("is_zoom_enabled"));
                        String atomEntryLink = mHolder.getExtension("atom entry link");
                        boolean showTopBar = GenericAppUIUtil.shouldOpenWebViewWithTopBar(atomEntryLink);
                        OrientedWebViewOptions webViewOptions = new OrientedWebViewOptions(linkOrientation, zoomEnabled, -1, showTopBar, "");

                        if (NavigationUtils.shouldOpenContentInInnerFragment() && GenericAppUIUtil.shouldOpenLinkInFragments(atomEntryLink)) {
                            openWebViewInFragment(mContext, atomEntryLink);
                        }
                        else
                        if (GenericAppUIUtil.shouldOpenLinkInFragments(atomEntryLink)) {
                            openWebViewInActivity(mContext,
                                    atomEntryLink,
                                    webViewOptions,
                                    null);
                        } else {
                            OrientedWebView.launchOrientedWebView(mContext, atomEntryLink, webViewOptions);
                        }




                    }
                    break;

                case ATOM_PLAYLIST:

                    APAtomEntry atomEntryPlaylist = (APAtomEntry) mHolder.getSerializable("model_key");
                    if (atomEntryPlaylist != null) {
                        // The list playable is played, not the single playable, with the same ad
                        // settings as ATOM_VIDEO.
                        playable = atomEntryPlaylist.getListPlayable();

                        AdsConfiguration playlistConfiguration = new AdsConfiguration();
                        playlistConfiguration.setCategoryId(mHolder.getExtension("cell show id"));
                        playlistConfiguration.setExtensionName(VideoAdsUtil.getPrerollExtension(playable.isLive(), false));
                        playlistConfiguration.setScreenType("ATOM Video Article");
                        playlistConfiguration.setAnalyticsScreenName(AnalyticsAgentUtil.getScreenName(mHolder));
                        VideoAdsUtil.playAdVideo(view.getContext(), playable, PlayerContract.NO_REQUEST_CODE, playlistConfiguration);
                    }
                    break;

                case PROGRAM:

                    // An atom entry whose plugin id is non-null may be handed to a plugin. When
                    // that happens, processing ends through the early returns below. Otherwise
                    // handling follows the program state.
                    Serializable programEntity = mHolder.getSerializable("model_key");
                    boolean isPlayablePlugin = programEntity instanceof APAtomEntry;

                    if(isPlayablePlugin) {

                        APAtomEntry programAtomEntry = (APAtomEntry) programEntity;
                        //check if we have feed item plugin that applies to our APAtomEntry
                        String feedItemPluginID = programAtomEntry.getExtension("open_with_plugin_id", String.class);
                        if(feedItemPluginID != null) {
                            PluginManager.InitiatedPlugin feedItemProgramPlugin = PluginManager.getInstance().getInitiatedPlugin(feedItemPluginID);
                            if (feedItemProgramPlugin != null && StringUtil.isNotEmpty(feedItemProgramPlugin.plugin.reactBundleUrl)) {
                                UrlSchemeUtil.handleRNplugin(view.getContext(), feedItemProgramPlugin, programAtomEntry);
                                // Returning here skips all of the state-based handling below.
                                return;
                            }

                            if (feedItemProgramPlugin != null && feedItemProgramPlugin.instance instanceof PluginPresenterI) {
                                PluginPresenterI plugin = (PluginPresenterI) feedItemProgramPlugin.instance;
                                plugin.setPluginModel(feedItemProgramPlugin.plugin);
                                plugin.present(mContext, programAtomEntry);
                                return;
                            }
                        }
                    }

                    // State comparisons ignore case. ON_AIR plays content, ENDED shows the
                    // intermediate dialog and FUTURE toggles a reminder. Any other state does
                    // nothing.
                    if (mHolder.getExtension("cell program state").equalsIgnoreCase("ON_AIR")) {
                        // If not overridden by the app, will play the current program content
                        if (ComponentsUtil.shouldOpenPlayer(mHolder)) {
                            // A channel id on the cell wins. The atom entry's playable is used
                            // only when there is no channel id, and when neither gives a playable
                            // nothing plays.
                            String channelId = mHolder.getExtension("cell program channel id");
                            if (StringUtil.isNotEmpty(channelId)) {
                                playable = AppData.getAPAccount().getChannel(channelId);
                            } else if (isPlayablePlugin) {
                                playable = ((APAtomEntry) programEntity).getPlayable();
                            }

                            if(playable == null){
                                return;
                            }

                            // The preroll unit is chosen from the channel id and liveness. When
                            // the playable came from the atom entry, the channel id passed here is
                            // empty.
                            String itemPreroll = VideoAdsUtil.getItemPreroll(channelId, playable.isLive(), false);
                            AdsConfiguration programContentConfiguration = new AdsConfiguration();
                            programContentConfiguration.setUnitId(itemPreroll);
                            programContentConfiguration.setAnalyticsScreenName(AnalyticsAgentUtil.getScreenName(mHolder));
                            VideoAdsUtil.playAdVideo(mContext, playable, PlayerContract.NO_REQUEST_CODE, programContentConfiguration);
                        }
                    } else if (mHolder.getExtension("cell program state").equalsIgnoreCase("ENDED")) {
                        // Ended program, show the intermediate dialog
                        if (mContext instanceof Activity && GenericAppConfigurationUtil.isIntermediateSupported()) {
                            // Needs an Activity context and intermediate support enabled. The
                            // dialog receives both the cell's root view and the view that was
                            // clicked.
                            GenericAppUIUtil.showNewIntermediateDialog(
                                    (Activity) mContext,
                                    view,
                                    v,
                                    mHolder,
                                    null,
                                    GenericAppConstants.ReminderScreenType.DEFAULT
                            );
                        }
                    } else if (mHolder.getExtension("cell program state").equalsIgnoreCase("FUTURE")) {

                        // The reminder is toggled: an existing one is removed, otherwise one is
                        // created. reportCellClickEvent already ran against the old state, so the
                        // "New State" it logged matches the result here.
                        if (mContext instanceof Activity) {
                            if (ProgramReminderUtil.isReminderSetForProgram(mHolder)) {
                                ProgramReminderUtil.removeReminderForProgram(mContext, mHolder);
                            } else {
                                ProgramReminderUtil.createReminderForProgram(mContext, mHolder);
                            }

                            // refresh the reminder icon to the new state
                            ImageView reminderImageView = getReminderImageView();

                            // The icon is refreshed only when one of the three known button ids is
                            // found in the cell view.
                            if (reminderImageView != null) {
                                Drawable reminderDrawable = ProgramReminderUtil.getReminderStateImage(mHolder, GenericAppConstants.ReminderScreenType.DEFAULT);
                                reminderImageView.setImageDrawable(reminderDrawable);
                            }
                        }
                    }
                    break;
                case GENERIC:
                    // Advanced cell cases should be handled here
                    String stringKey = uiTag.substring(8);
                    // stringKey, from the line above, drops the eight characters of the "generic_"
                    // prefix. For example, "generic_movies" gives "movies". The key names the
                    // generic set and the data source.
                    GenericSetActivity.GenericSetActivityOptions genericOptions =
                            new GenericSetActivity.GenericSetActivityOptions(mHolder.getTitle(),
                                    "Generic",
                                    AnalyticsAgentUtil.getScreenName(mHolder)
                            );

                    // The raw "cell type" extension is checked here, because the field itself was
                    // overridden to GENERIC in the constructor.
                    if (ComponentMetaData.DataSourceType.COLLECTION.name().equals(mHolder.getExtension("cell type"))) {
                        GenericSetActivity.launchGenericSetActivity(mContext, stringKey,
                                new GenericFragmentUtil.DataSourceHolder(
                                        ComponentMetaData.DataSourceType.COLLECTION.name(),
                                        mHolder.getImageId(),
                                        "",
                                        stringKey
                                ), genericOptions);
                    } else if (StringUtil.isEmpty(AppData.getProperty(stringKey))) {
                        // This path runs only when AppData has no property for the key. A
                        // COLLECTION cell type is handled above whatever the property says, and in
                        // every other case a non-empty property means nothing is launched.
                        if (CellItemType.ATOM_FEED.name().equals(mHolder.getExtension("cell type"))) {
                            // ATOM_FEED cells use the link URL type extension as the feed source.
                            // All other cell types use the image id as a category source.
                            GenericSetActivity.launchGenericSetActivity(mContext, stringKey, new GenericFragmentUtil.DataSourceHolder(
                                    ComponentMetaData.DataSourceType.ATOM_FEED.name(),
                                    mHolder.getExtension("cell link url type"),
                                    "",
                                    stringKey
                            ), genericOptions);
                        } else {
                            GenericSetActivity.launchGenericSetActivity(mContext, stringKey, new GenericFragmentUtil.DataSourceHolder(
                                    ComponentMetaData.DataSourceType.CATEGORY.name(),
                                    mHolder.getImageId(),
                                    "",
                                    stringKey
                            ), genericOptions);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * With no plugin id, the feed opens by screen id if one resolves, else in a web view from the
     * link extension if one exists, else as a plain ATOM feed set. With a plugin id, the entry
     * goes to that plugin, or the method logs and stops when the plugin is missing or unusable.
     */
    private void handleAtomFeed() throws ApScreenIdEmptyException, ApScreenNotFoundException {
        APAtomEntry atomEntryFeed = (APAtomEntry) mHolder.getSerializable("model_key");

        //check if we have feed item plugin that applies to our APAtomEntry
        String pluginId = atomEntryFeed.getExtension("open_with_plugin_id", String.class);
        // Because of the double negation, this branch is taken when the plugin id is null or
        // empty.
        if(!StringUtil.isNotEmpty(pluginId)) {

            GenericSetActivity.GenericSetActivityOptions feedOptions =
                    new GenericSetActivity.GenericSetActivityOptions(mHolder.getTitle(),
                            "ATOM Feed",
                            AnalyticsAgentUtil.getScreenName(mHolder)
                    );

            // This local shadows the field. The holder's "cell_screen_id" is tried first, then the
            // metadata target screen.
            String targetScreenId = getScreenIdForHolder();
            if(StringUtil.isNotEmpty(targetScreenId)) {
                APLogger.info(TAG, "Opening APAtomEntry with Screen id " + targetScreenId);
                if (NavigationUtils.shouldOpenContentInInnerFragment()) {
                    Fragment fragment = GenericFragmentUtil
                            .getGenericSetFragmentFromZappAPI(mContext, "", new GenericFragmentUtil.DataSourceHolder(
                                    ComponentMetaData.DataSourceType.ATOM_FEED.name(),
                                    mHolder.getExtension("atom content src key"),
                                    "",
                                    NavigationUtils.ATOM_FEED_JSON_KEY_NAME
                            ), targetScreenId, null);
                    openContentInFragment(fragment);
                } else {
                    GenericSetActivity.launchGenericSetActivityWithScreenId(mContext,
                            new GenericFragmentUtil.DataSourceHolder(
                                    ComponentMetaData.DataSourceType.ATOM_FEED.name(),
                                    mHolder.getExtension("atom content src key"),
                                    "",
                                    NavigationUtils.ATOM_FEED_JSON_KEY_NAME
                            ), feedOptions, targetScreenId);
                }
                // Returning skips the link and plain feed fallbacks.
                return;
            }

            //check if we have link feed extension, that supersedes "traditional" atom feed
            Map linkFeedExtension = atomEntryFeed.getExtension("link", Map.class);
            if (linkFeedExtension == null || linkFeedExtension.isEmpty()) {
                // The feed source falls back from the link URL type to the content source key when
                // the link URL type is empty.
                String feedContentUrlKey = mHolder.getExtension("cell link url type");
                 if(StringUtil.isEmpty(feedContentUrlKey)){
                    feedContentUrlKey = mHolder.getExtension("atom content src key");
                }

                GenericSetActivity.launchGenericSetActivity(mContext, NavigationUtils.ATOM_FEED_JSON_KEY_NAME, new GenericFragmentUtil.DataSourceHolder(
                        ComponentMetaData.DataSourceType.ATOM_FEED.name(),
                        feedContentUrlKey,
                        "",
                        NavigationUtils.ATOM_FEED_JSON_KEY_NAME),
                        feedOptions);
            } else {
                APLogger.info(TAG, "Link feed extension found in APAtomEntry");
                // A missing or empty url stops the method here, leaving only a log entry.
                String url = (String) linkFeedExtension.get("url");
                if (TextUtils.isEmpty(url)) {
                    APLogger.error(TAG, "Required parameter 'url' is missing for link feed extension");
                    return;
                }

                // orientation codes: 0 portrait, 1 landscape, 2 both
                Orientation orientation = Orientation.BOTH;
                // Without the key, BOTH is kept. Code 1 gives LANDSCAPE and 0 gives PORTRAIT. An
                // out-of-range code such as 5 is logged, and BOTH is kept.
                if (linkFeedExtension.containsKey("orientation")) {

                    int orientationCode =
                            MapUtility.getIntegerKeyValue(linkFeedExtension, "orientation", 2);

                    if (1 == orientationCode)
                        orientation = Orientation.LANDSCAPE;
                    else if (0 == orientationCode)
                        orientation = Orientation.PORTRAIT;
                    else if (2 != orientationCode) {
                        APLogger.error(TAG, "Link feed extension orientation value is not in [0,1,2]: " + orientationCode);
                    }
                }
                // When the keys are absent, zoom defaults to off and navigation to on. The
                // navigation flag fills the top-bar slot of the options.
                boolean zoomEnable = MapUtility.getBooleanKeyValue(linkFeedExtension, "enable_zoom", false);
                boolean showNavigation = MapUtility.getBooleanKeyValue(linkFeedExtension, "navigation", true);
                OrientedWebViewOptions options = new OrientedWebViewOptions(orientation,
                        zoomEnable, -1, showNavigation, "");
                OrientedWebView.launchOrientedWebView(mContext, url, options);
            }
        }else{
            APLogger.info(TAG, "Opening APAtomEntry with plugin " + pluginId);

            // Only the exact id is looked up here. A missing plugin ends the method with an error
            // log.
            PluginManager.InitiatedPlugin feedItemPlugin = PluginManager.getInstance().getInitiatedPlugin(pluginId);
            if (feedItemPlugin == null) {
                APLogger.error(TAG, "Failed to find plugin " + pluginId + " required to open the feed item");
                return;
            }

            if (StringUtil.isNotEmpty(feedItemPlugin.plugin.reactBundleUrl)) {
                UrlSchemeUtil.handleRNplugin(view.getContext(), feedItemPlugin, atomEntryFeed);
            }else {
                // A plugin that has neither a React bundle URL nor a presenter instance cannot
                // open the entry, so it is only logged.
                if (feedItemPlugin.instance instanceof PluginPresenterI) {
                    PluginPresenterI plugin = (PluginPresenterI) feedItemPlugin.instance;
                    plugin.setPluginModel(feedItemPlugin.plugin);
                    plugin.present(mContext, atomEntryFeed);
                } else {
                    APLogger.error(TAG, "Plugin " + pluginId + " was found but its not valid type");
                }
            }
        }
    }

    //region - Analytics section

    public static void reportCellClickEvent(Context context, ImageHolder mHolder, String triggerScreen) {
        // Being static, it works only from its arguments. The cell type is re-read from the raw
        // extension, so the GENERIC override is ignored. "Triggered from" is put in the shared
        // map, but only events logged with that map include it. The play events for VOD and the
        // atom video types send the item's own analytics params instead.
        Map<String, String> paramsMap = new HashMap<>();
        String channelId;
        CellItemType cellType = CellItemType.valueOf(mHolder.getExtension("cell type"));
        paramsMap.put("Triggered from", triggerScreen);
        // Fallback used by the LINK and ATOM_FEED events when the cell has no season name.
        String defaultSeasonName = "Promoted Items";
        switch (cellType) {
            case ITEM_LIST:
                break;
            case VOD:
                // ITEM_LIST and BROADCASTER log nothing. VOD logs the item's own params plus the
                // View key, so the trigger screen is not part of that event.
                APVodItem vodItem = (APVodItem) mHolder.getSerializable("model_key");
                if (vodItem != null) {
                    Map<String, String> eventParams = vodItem.getAnalyticsParams();
                    eventParams.put("View", "Full screen Player");
                    AnalyticsAgentUtil.logEvent("VOD Item: Play was Triggered", eventParams);
                }
                break;
            case PROGRAM:
                // Only ON_AIR and FUTURE programs are reported. FUTURE is reported only with an
                // Activity context, matching the condition processCellClick uses before toggling.
                if (mHolder.getExtension("cell program state").equalsIgnoreCase("ON_AIR")) {
                    channelId = mHolder.getExtension("cell program channel id");
                    paramsMap.put("Name of Program", mHolder.getTitle());
                    paramsMap.put("Show Name", mHolder.getExtension("cell show name", "Unlinked"));
                    paramsMap.put("Channel Name", AdaptersUtil.getChannelName(channelId));
                    AnalyticsAgentUtil.logEvent("Program: Play Live was Triggered from Cell", paramsMap);
                } else if (mHolder.getExtension("cell program state").equalsIgnoreCase("FUTURE")) {
                    if (context instanceof Activity) {

                        String newState;
                        // The state is read before processCellClick toggles the reminder. An
                        // existing reminder therefore reports "OFF", the state it is about to move
                        // to.
                        if (ProgramReminderUtil.isReminderSetForProgram(mHolder)) {
                            newState = "OFF";
                        } else {
                            newState = "ON";
                        }

                        channelId = mHolder.getExtension("cell program channel id");
                        paramsMap.put("New State", newState);
                        paramsMap.put("Program Name", mHolder.getTitle());
                        paramsMap.put("Channel Name", AdaptersUtil.getChannelName(channelId));
                        // An empty or missing show name is reported as "N/A".
                        if (StringUtil.isEmpty(mHolder.getExtension("cell show name"))) {
                            paramsMap.put("Show Name", "N/A");
                        } else {
                            paramsMap.put("Show Name", mHolder.getExtension("cell show name"));
                        }

                        AnalyticsAgentUtil.logEvent("Program: Personal Reminder Turned On/Off", paramsMap);
                    }
                }
                break;
            case BROADCASTER:
                break;

            case LINK:
                // The shareable flag is turned into a string, giving "true" or "false".
                paramsMap.put("Shareable", GenericShareUtils.isShareableItem(mHolder) + "");

                paramsMap.put("Link Category Item Name", mHolder.getTitle());
                paramsMap.put("Show Name", mHolder.getExtension("cell show name"));

                String seasonName = "";
                // For example, a cell without a "cell Season Name" extension reports "Promoted
                // Items".
                if (!StringUtil.isEmpty(mHolder.getExtension("cell Season Name"))) {
                    seasonName = mHolder.getExtension("cell Season Name");
                } else {
                    seasonName = defaultSeasonName;
                }
                paramsMap.put("Season Name", seasonName);

                paramsMap.put("TLC Name", mHolder.getExtension("cell top level category name"));
                AnalyticsAgentUtil.logEvent("Link Category was Clicked", paramsMap);
                break;

            case TLC:
                // TLC clicks and Generic-nature subcategories share the "Category was Clicked"
                // event name and are told apart by their parameters.
                paramsMap.put("TLC Name", mHolder.getTitle());
                AnalyticsAgentUtil.logEvent("Category was Clicked", paramsMap);
                break;

            case SUBCATEGORY:
                String categoryNature = mHolder.getExtension("category_nature");
                // Natures other than Season and Generic log nothing.
                if (APCategory.Natures.Season.name().equals(categoryNature)) {
                    paramsMap.put("Season Name", mHolder.getTitle());
                    paramsMap.put("Show Name", mHolder.getExtension("cell show name"));
                    paramsMap.put("TLC Name", mHolder.getExtension("cell top level category name"));
                    AnalyticsAgentUtil.logEvent("Season was Clicked", paramsMap);
                } else if (APCategory.Natures.Generic.name().equals(categoryNature)) {
                    paramsMap.put("Generic Category Name", mHolder.getTitle());
                    paramsMap.put("Show Name", mHolder.getExtension("cell show name"));
                    paramsMap.put("TLC Name", mHolder.getExtension("cell top level category name"));
                    AnalyticsAgentUtil.logEvent("Category was Clicked", paramsMap);
                }
                break;

            case ATOM_ARTICLE:
                // The article id is the holder's image id, not an id read from the model.
                paramsMap.put("Article Id", mHolder.getImageId());
                paramsMap.put("Article Name", mHolder.getTitle());
                paramsMap.put("Author Name", mHolder.getExtension("author_name"));
                AnalyticsAgentUtil.logEvent("Article Clicked", paramsMap);
                break;

            case ATOM_FEED:
                paramsMap.put("Name of Atom Feed", mHolder.getTitle());
                paramsMap.put("Show Name", mHolder.getExtension("cell show name"));

                seasonName = "";
                if (!StringUtil.isEmpty(mHolder.getExtension("cell Season Name"))) {
                    seasonName = mHolder.getExtension("cell Season Name");
                } else {
                    seasonName = defaultSeasonName;
                }
                paramsMap.put("Season Name", seasonName);

                paramsMap.put("TLC Name", mHolder.getExtension("cell top level category name"));
                AnalyticsAgentUtil.logEvent("Tap ATOM Feed", paramsMap);
                break;


            case ATOM_PHOTO_GALLERY:
                paramsMap.put("Photo Gallery Name", mHolder.getTitle());
                AnalyticsAgentUtil.logEvent("Photo Album Clicked", paramsMap);
                break;

            case ATOM_VIDEO:
                // The atom video, playlist and channel events reuse the VOD play event name, each
                // adding the cell title under its own key. The playlist event reads its params
                // from the list playable.
                APAtomEntry playableAtomVideo = (APAtomEntry) mHolder.getSerializable("model_key");
                if (playableAtomVideo != null) {
                    Map<String, String> eventParams = playableAtomVideo.getPlayable().getAnalyticsParams();
                    eventParams.put("Atom Video Name", mHolder.getTitle());
                    eventParams.put("View", "Full screen Player");
                    AnalyticsAgentUtil.logEvent("VOD Item: Play was Triggered", eventParams);
                }
                break;

            case ATOM_PLAYLIST:
                APAtomEntry atomEntryPlaylist = (APAtomEntry) mHolder.getSerializable("model_key");
                if (atomEntryPlaylist != null) {
                    Map<String, String> eventParams = atomEntryPlaylist.getListPlayable().getAnalyticsParams();
                    eventParams.put("Atom Video Name", mHolder.getTitle());
                    eventParams.put("View", "Full screen Player");
                    AnalyticsAgentUtil.logEvent("VOD Item: Play was Triggered", eventParams);
                }
                break;

            case ATOM_CHANNEL:
                APAtomEntry atomEntry = (APAtomEntry) mHolder.getSerializable("model_key");
                if (atomEntry != null) {
                    Map<String, String> eventParams = atomEntry.getPlayable().getAnalyticsParams();
                    eventParams.put("Atom Channel Name", mHolder.getTitle());
                    eventParams.put("View", "Full screen Player");
                    AnalyticsAgentUtil.logEvent("VOD Item: Play was Triggered", eventParams);
                }
                break;

            default:
                break;
        }
    }


    //endregion

    private boolean openUsingScreenPlugin() {
        // Returns true only when a screen was found and handed to processPluginScreen. The caller
        // then skips the whole type switch.
        boolean didOpenScreenPlugin = false;
        Serializable model = mHolder.getSerializable("model_key");
        String name = mHolder.getTitle();

        ZappScreen zappScreen = getScreenFromPluginId(model);
        // Second chance: when the holder's screen id, or the metadata target, belongs to a plugin
        // screen type, the screen is fetched by the plugin-screen id, which also has the
        // type-based fallback.
        if (zappScreen == null && PluginScreenUtil.isPluginScreenTypeById(getScreenIdForHolder())) {
            zappScreen = ScreensManager.getInstance().getScreenForID(getScreenIdForPluginScreen());
        }

        if (zappScreen != null) {
            didOpenScreenPlugin = true;
            // The model and the cell title go to the plugin screen, with -1 as the last argument.
            PluginScreenUtil.processPluginScreen(mContext, zappScreen, model, name, -1);
        }
        return didOpenScreenPlugin;
    }

    private void openContentInFragment(Fragment fragment) {

        // Container id 0 is passed unless the host is a GenericSetActivity, which supplies its own
        // frame. When the context is not a GenericBaseFragmentActivity, the fragment is never
        // added.
        int fragmentContainerId = 0;
        if (mContext instanceof GenericBaseFragmentActivity) {
            fragmentContainerId = (mContext instanceof GenericSetActivity ?
                    OSUtil.getResourceId("generic_set_fragment_frame") : 0);
            ((GenericBaseFragmentActivity) mContext)
                    .getContentConfigurator()
                    .addFragment(fragment, fragmentContainerId, true, true, NavigationMenuItem.Type.GENERIC_SET);
        }
    }

    private String getTriggerScreenName(Context context) {
        String triggerScreenName = null;
        // Only UI builder apps hosted in a GenericBaseFragmentActivity have a screen to name.
        // Every other case, including an empty screen name, yields "N/A".
        if (context instanceof GenericBaseFragmentActivity && AppData.isUIBuilder()) {
            ZappScreen zappScreen = ScreensManager.getInstance().getScreenForID(((GenericBaseFragmentActivity) context).getCurrentScreenId());
            if (zappScreen != null) {
                triggerScreenName = zappScreen.screenName;
            }
        }
        return StringUtil.isNotEmpty(triggerScreenName) ? triggerScreenName : "N/A";
    }

    private ZappScreen getScreenFromPluginId(Serializable serializable) {
        if (serializable instanceof APAtomEntry) {
            APAtomEntry atomEntry = (APAtomEntry) serializable;
            String pluginId = atomEntry.getExtension("open_with_plugin_id", String.class);
            if (StringUtil.isNotEmpty(pluginId)) {
                PluginManager.InitiatedPlugin feedItemPlugin = PluginManager.getInstance().getInitiatedPlugin(pluginId);
                // The plugin must be initiated and flagged as a screen plugin. Screens are then
                // looked up using the plugin id as their type.
                if (feedItemPlugin != null && feedItemPlugin.plugin.screen) {
                    List<ZappScreen> screens = ScreensManager.getInstance().getScreenByType(pluginId);
                    if (screens != null && !screens.isEmpty()) {
                        // the first screen of the plugin's type is used
                        return screens.get(0);
                    }
                }
            }
        }
        return null;
    }

    private String getScreenIdForHolder() {
        // The per-cell screen id wins over the component-level target screen.
        String targetScreenIdForHolder = mHolder.getExtension("cell_screen_id");
        return StringUtil.isEmpty(targetScreenIdForHolder) ? targetScreenId : targetScreenIdForHolder;
    }

    private String getScreenIdForPluginScreen() {
        String screenId = getScreenIdForHolder();
        // Only when both ids are empty is the screen id derived from the cell type and holder.
        if (StringUtil.isEmpty(screenId)) {
            screenId = PluginScreenUtil.getScreenIdByType(cellType, mHolder);
        }
        return screenId;
    }

    private String getScreenIdForApModel(APModel model) {
        // Unlike getScreenIdForHolder, this does not consult the holder's "cell_screen_id". The
        // model's screen id wins, then the metadata target, which may be null.
        String nativeScreenId = model.getScreenId();
        if (StringUtil.isEmpty(nativeScreenId)) {
            nativeScreenId = targetScreenId;
        }
        return nativeScreenId;
    }


    private ImageView getReminderImageView() {
        ImageView reminderImageView = null;
        // Tries three resource ids in order and returns the first match, or null when the cell has
        // none of them.
        int reminderImageViewId = OSUtil.getResourceId("program_item_reminder_button");
        reminderImageView = (ImageView) view.findViewById(reminderImageViewId);

        if (reminderImageView == null) {
            reminderImageViewId = OSUtil.getResourceId("program_item_play_button");
            reminderImageView = (ImageView) view.findViewById(reminderImageViewId);
        }

        if (reminderImageView == null) {
            reminderImageViewId = OSUtil.getResourceId("item_play_button");
            reminderImageView = (ImageView) view.findViewById(reminderImageViewId);
        }

        return reminderImageView;
    }

    private void openWebViewInFragment(Context context, String url) {
        // URLs in a scheme that OrientedWebView knows are handled by it directly, instead of being
        // loaded in a WebViewFragment.
        if (OrientedWebView.isKnownScheme(url)) {
            OrientedWebView.handleSpecialUrl(context, url);
        } else {
            Fragment fragment = WebViewFragment.newInstance(url, false);
            openContentInFragment(fragment);
        }
    }

    public static void openWebViewInActivity(Context context, String url, OrientedWebViewOptions orientedWebViewOptions, APCategory category) {

        // For a known scheme carrying a link URL, that inner link is loaded. The title still comes
        // from the original URL, and falls back to the inner link's title only when it is empty.
        String title = UrlSchemeUtil.getTitleFromURL(url);
        String activityUrl = url;

        if (OrientedWebView.isKnownScheme(url)) {
            UrlScheme urlScheme = UrlSchemeUtil.parseData(Uri.parse(url));
            if (StringUtil.isNotEmpty(urlScheme.linkUrl)) {
                activityUrl = urlScheme.linkUrl;

                if (StringUtil.isEmpty(title)) {
                    title = UrlSchemeUtil.getTitleFromURL(activityUrl);
                }
            }
        }

        // Of the options, only the show-context flag is passed on; orientation and zoom are not
        // used on this route.
        GenericWebFragmentActivity.launchGenericWebFragmentActivity(context,
                title,
                activityUrl,
                orientedWebViewOptions.isShowContext(),
                category);
    }

}
