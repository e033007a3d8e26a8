/*
 * Builds one scrolling list, either a vertical ListView or a horizontal HListView, out of the rows
 * of several inner components described by this layout's metadata. load() first counts how many
 * results it expects in numOfLoadNeeded, then starts a loader, a channel handler or a synchronous
 * fill for each component. Each result listener turns its result into ImageHolder lists, stores
 * them in componentsHolders (or, for inner components of a container, in
 * secondLevelComponentsHolders), bumps currentloadNum and calls onLoadFinished. onLoadFinished
 * rebuilds the rows through setAdapter() after every result, and once the two counters meet it
 * also substitutes sliced groups; CompositeListAdapter then turns each CompositeRowHolder into a
 * child view by component type. Results that expire schedule a timer that reloads the whole list,
 * which the pause and resume handlers drop and re-arm, and init must run before load because it
 * finds the list, progress bar and background views that loading uses.
 */
package com.calletro.genericapp.components.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.WrapperListAdapter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.R;
import com.calletro.genericapp.application.GenericApplication;
import com.calletro.genericapp.components.model.ComponentHeaderMetaData;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.model.DynamicRowsMetaData;
import com.calletro.genericapp.components.styles.RefreshComponentStyle;
import com.calletro.genericapp.components.utils.CellClickListener;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.components.utils.CompositeDynamicRowHolder;
import com.calletro.genericapp.components.utils.CompositeRowHolder;
import com.calletro.genericapp.components.utils.DFPAdUtil;
import com.calletro.genericapp.components.utils.DynamicListComponentUtil;
import com.calletro.genericapp.components.utils.GroupComponentHelper;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.contstants.GenericAppConstants.CellItemType;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.genericapp.zapp.components.cell.icon.IconSetter;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.genericapp.zapp.uibuilder.ComponentRepository;
import com.calletro.interfaces.APExpirable;
import com.calletro.interfaces.ReloadableLayout;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.loader.json.APCollectionLoader;
import com.calletro.loader.json.APItemListLoader;
import com.calletro.loader.xml.APAtomFeedLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APChannel;
import com.calletro.model.APCollection;
import com.calletro.model.APModel;
import com.calletro.model.APProgram;
import com.calletro.model.APProgramsGuide;
import com.calletro.player.defaultplayer.gmf.view.OnScrollListener;
import com.calletro.player.defaultplayer.gmf.view.ScrollHelper;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.CollectionsUtil;
import com.calletro.util.FavoritesClientUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.ui.APUIUtils;
import com.calletro.util.ui.CustomTextView;
import com.calletro.util.ui.NextProgramHandler;

import it.sephiroth.android.library.widget.HListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * List of rows built from the data of several inner components.
 */

public class CompositeComponentListLayout extends ComponentLayout implements ReloadableLayout {
    private static final String TAG = CompositeComponentListLayout.class.getSimpleName();
    /**
     * One shared row holder with zero columns and the LOADING_PLACEHOLDER type, built once in the
     * static block with PRELOADED_DATA as its source. setAdapter() appends it after the rows built
     * so far while a component is still waiting for data, and getView turns it into a ProgressBar.
     */
    private static final CompositeRowHolder sPlaceholderRowHolder;
    static {
        ComponentMetaData placeHolderItemMetaData = new ComponentMetaData();
        placeHolderItemMetaData.setComponentType(ComponentMetaData.ComponentType.LOADING_PLACEHOLDER);
        placeHolderItemMetaData.setSourceType(ComponentMetaData.DataSourceType.PRELOADED_DATA);
        sPlaceholderRowHolder = new CompositeRowHolder(0, placeHolderItemMetaData);
    }

    /**
     * init sets at most one of list and horizontalList from the R.id.list view. isVertical() is
     * list != null, so which one is set decides where adapters, dividers and scroll listening go.
     */
    protected ListView list;
    protected HListView horizontalList;
    /**
     * Top-level component metadata mapped to its holders. Insertion order is row order in
     * setAdapter(). A null value means no data yet, a component that renders itself, or a
     * container whose data lives in secondLevelComponentsHolders.
     */
    protected LinkedHashMap<ComponentMetaData, List<ImageHolder>> componentsHolders;
    /**
     * For a container component (a DYNAMIC_COMPONENT_LIST with inner components, or a GROUP whose
     * slices need their own loads), a map from each inner component to its holders. load() resets
     * it to null, and it is created when the first container needs it. updateComponentsHoldersMaps
     * and updateComponentHolders expect the parent's inner map to exist already.
     */
    protected LinkedHashMap<ComponentMetaData, LinkedHashMap<ComponentMetaData, List<ImageHolder>>> secondLevelComponentsHolders;
    /**
     * GROUP components mapped to the slices groupComponentHelper cut out of their result.
     * onLoadFinished hands it to substituteGroups once the counters meet.
     */
    protected LinkedHashMap<ComponentMetaData, LinkedHashMap<ComponentMetaData, List<ImageHolder>>> slicedGroups = new LinkedHashMap<>();
    /**
     * Expected and arrived result counts. Loading counts as finished when they are equal and as
     * ongoing while currentloadNum is lower. load() replaces both with fresh zeroed counters.
     * While results come in, failures lower numOfLoadNeeded, and group slices and section pickers
     * raise it.
     */
    protected AtomicInteger numOfLoadNeeded = new AtomicInteger(0);
    protected AtomicInteger currentloadNum = new AtomicInteger(0);
    private ProgressBar progressBar;
    /**
     * Set by the injector in initInjector. Its banner metadata and icon setters are read with
     * blockingFirst, so setAdapter() and getView wait for them on the calling thread.
     */
    ComponentRepository componentRepository;
    /**
     * The adapter this layout last created. setAdapter(List, int) updates it in place while it is
     * still the list's adapter and the extra view type count is unchanged.
     */
    private CompositeListAdapter adapter;
    /**
     * Pixel paddings of the list itself, set in init. GRID rows in getView also subtract
     * mLeftPadding and mRightPadding from the parent width when sizing cells.
     */
    protected int mLeftPadding = 0;
    protected int mRightPadding = 0;
    protected int mTopPadding = 0;
    protected int mBottomPadding = 0;
    protected boolean showTopPadding = false;
    protected boolean showBottomPadding = false;
    /**
     * Components whose result has already been counted. onTaskComplete uses it to tell a first
     * result, which bumps currentloadNum, from a later one (another channel update or a section
     * picker tab), which can refresh rows in place. setAdapter() also requires membership before
     * showing a header from loaded holders. Created in init and cleared by load().
     */
    private HashSet<ComponentMetaData> loadedComponents;
    private GroupComponentHelper groupComponentHelper = new GroupComponentHelper();
    /**
     * The channel handlers that the current load started.
     */
    private List<NextProgramHandler> programHandlers = new ArrayList<>();

    /**
     * Called by SectionPickerComponent when a tab is chosen. It remembers the index for later
     * binds, finds that tab's inner component, points it at the chosen data source, drops the
     * holders of the tabs of top-level section pickers, and loads the chosen tab. Loading puts the
     * removed key back, so that tab's rows move to the end of componentsHolders. Nothing happens
     * when no picker is found.
     */
    private SectionPickerComponent.ISectionPicker sectionPicker = new SectionPickerComponent.ISectionPicker() {
        @Override
        public void onSelectionChanged(int position, String dataSourceId, ComponentMetaData.DataSourceType dataSourceType) {
            selectedSectionPickerTabPosition = position;
            ComponentMetaData metaData = getSectionPickerInnerComponentMetaData(position, getMetaData());
            if (metaData != null) {
                metaData.setDataSourceId(dataSourceId);
                metaData.setSourceType(dataSourceType);
                removeOldSectionPickerInnerMetaData();
                loadData(metaData);
            }
        }
    };

    /**
     * Tab index last chosen by the user. SECTION_PICKER rows pass it to the picker on each bind,
     * except the first bind of an RTL picker.
     */
    private int selectedSectionPickerTabPosition;
    private boolean toUseInitSectionPickerPosition = true;

    private ScrollHelper mScrollHelper;
    /**
     * Receives scroll steps from mScrollHelper and passes onScroll to the first listOffset
     * children of the scrolled list. It searches each child's view tree for OnScrollListener
     * views.
     */
    private ScrollHelper.Listener mScrollHelperCB = new ScrollHelper.Listener() {
        @Override
        public void onScrolledBy(ViewGroup scrollable, int listOffset, int scrollDelta) {
            for (int i = 0; i < listOffset; i++) {
                View viewToDrawChild = scrollable.getChildAt(i);
                dispatchOnScrollEvent(viewToDrawChild, viewToDrawChild, i);
            }
        }
    };

    public CompositeComponentListLayout(Context context) {
        super(context);
        // The injector fills componentRepository, which setAdapter() and getView need.
        initInjector();
    }

    public CompositeComponentListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInjector();
    }

    private void initInjector() {
        GenericApplication.getApplication().getGenericApplicationComponent().inject(this);
    }

    /**
     * Reads paddings and image keys from the metadata, then finds and configures the list view. It
     * then sets up scrolling and looks up the progress bar, empty text and background views. It
     * must run before load(), which uses list, horizontalList and progressBar.
     */
    @Override
    public void init(ComponentMetaData itemMetaData) {
        super.init(itemMetaData);
        loadedComponents = new HashSet<>();
        // A non-zero side padding on the layout's metadata overrides both the left and right
        // paddings of itemMetaData, and a non-zero top-bottom padding overrides both top and
        // bottom. Values are in dp and are converted to pixels. Example: side padding 8 with left
        // 4 and right 12 gives 8 dp on both sides; side padding 0 gives 4 and 12.
        mLeftPadding = OSUtil.convertDPToPixels(getMetaData().getSidePadding() != 0 ? getMetaData().getSidePadding() : itemMetaData.getLeftPadding());
        mRightPadding = OSUtil.convertDPToPixels(getMetaData().getSidePadding() != 0 ? getMetaData().getSidePadding() : itemMetaData.getRightPadding());
        mTopPadding = OSUtil.convertDPToPixels(getMetaData().getTopBottonPadding() != 0 ? getMetaData().getTopBottonPadding() :  itemMetaData.getTopPadding());
        mBottomPadding = OSUtil.convertDPToPixels(getMetaData().getTopBottonPadding() != 0 ? getMetaData().getTopBottonPadding() : itemMetaData.getBottomPadding());
        // The same pixel value becomes the divider height of a vertical list or the divider width
        // of a horizontal one.
        int dividerHeight = OSUtil.convertDPToPixels(itemMetaData.getComponentStyle().getDividerHeight());

        // flatImagesKeysList collects the image keys that the result listeners pass to the holder
        // factories. With dynamic rows it takes each key of each row definition once; otherwise it
        // takes one image key per inner component.
        if (itemMetaData.getDynamicRowsMetaData() != null && itemMetaData.getDynamicRowsMetaData().getRowsMetaData() != null) {
            for (int i = 0; i < itemMetaData.getDynamicRowsMetaData().getRowsMetaData().size(); i++) {
                DynamicRowsMetaData.DynamicRowMetaData dynamicRowMetaData = itemMetaData.getDynamicRowsMetaData().getRowsMetaData().get(i);
                for (String key : dynamicRowMetaData.getCellImagesKeys()) {
                    if (!flatImagesKeysList.contains(key)) flatImagesKeysList.add(key);
                }
            }
        } else if (itemMetaData.getComponents() != null) {
            for (ComponentMetaData innerMetaData : itemMetaData.getComponents()) {
                String imageKey = innerMetaData.getImageJsonKey();
                flatImagesKeysList.add(imageKey);
            }
        }

        showTopPadding = itemMetaData.getComponentStyle().showTopPadding();
        showBottomPadding = itemMetaData.getComponentStyle().showBottomPadding();

        // R.id.list may be a ListView or an HListView, and the branch taken fixes the orientation
        // for the whole layout. Any other view leaves both fields null.
        View innerList = findViewById(R.id.list);
        if (innerList instanceof ListView) {
            list = (ListView) innerList;
            list.setDividerHeight(dividerHeight);
            list.setPadding(mLeftPadding, mTopPadding, mRightPadding, mBottomPadding);
            list.setClipChildren(false);
            list.setClipToPadding(false);
            // An empty header view with header dividers enabled puts a divider above the first
            // row, and the footer does the same below the last row. Adding either makes the
            // ListView wrap its adapter, which setAdapter(List, int) unwraps before comparing.
            if (showTopPadding) {
                list.addHeaderView(new LinearLayout(getContext()));
                list.setHeaderDividersEnabled(true);
            }
            if (showBottomPadding) {
                list.addFooterView(new LinearLayout(getContext()));
                list.setFooterDividersEnabled(true);
            }
            // Pull to refresh is wired only in UI builder mode; otherwise setSwipeRefreshLayout is
            // not called at all.
            if(AppData.isUIBuilder()) // enable the swipe container listener
                setSwipeRefreshLayout();
        } else if (innerList instanceof HListView) {// HListView
            // Same setup as the vertical branch, with the divider applied as a width between
            // items.
            horizontalList = (HListView) innerList;
            horizontalList.setDividerWidth(dividerHeight);
            horizontalList.setPadding(mLeftPadding, mTopPadding, mRightPadding, mBottomPadding);
            horizontalList.setClipChildren(false);
            horizontalList.setClipToPadding(false);
            if (showTopPadding) {
                horizontalList.addHeaderView(new LinearLayout(getContext()));
                horizontalList.setHeaderDividersEnabled(true);
            }
            if (showBottomPadding) {
                horizontalList.addFooterView(new LinearLayout(getContext()));
                horizontalList.setFooterDividersEnabled(true);
            }

        }
        // Runs after the list fields are set, because the scroll helper is built around whichever
        // list was found.
        setupScrollListener();
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        emptyText = (CustomTextView) findViewById(R.id.empty_text);
        backgroudView = (ImageView) findViewById(R.id.bg_iv);
    }

    // enable the swipe container listener
    private void setSwipeRefreshLayout() {
        // The gesture stays enabled only when the refresh style asks for PULL or AUTO_AND_PULL and
        // the hosting fragment is a GenericSetBaseFragment. Nothing is changed when the refresh
        // layout or the refresh style is missing. The loader color goes through Color.parseColor,
        // which throws on a string it cannot parse.
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        RefreshComponentStyle refreshStyle = getMetaData().getComponentStyle().getRefreshStyle();
        if (swipeRefreshLayout != null && refreshStyle != null) {
            if (isSwipeRefreshEnabled(refreshStyle.getRefreshType()) &&
                    getFragmentContainer() instanceof GenericSetBaseFragment) {
                if (StringUtil.isNotEmpty(refreshStyle.getLoaderColor())) {// set the color to loading animation
                    swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.parseColor(refreshStyle.getLoaderColor()));
                }
                // reload the screen data.
                swipeRefreshLayout.setOnRefreshListener(() -> ((GenericSetBaseFragment) getFragmentContainer()).refreshFragment());
            } else {
                // prevent the loading animation
                swipeRefreshLayout.setEnabled(false);
            }
        }
    }

    /**
     * True for PULL and AUTO_AND_PULL. A null or any other type gives false, since the constants
     * are the receivers of equals.
     */
    private boolean isSwipeRefreshEnabled(ZappScreen.RefreshType pull) {
        return ZappScreen.RefreshType.PULL.equals(pull) || ZappScreen.RefreshType.AUTO_AND_PULL.equals(pull);
    }

    @Override
    public void load() {
        // Loads the components listed in this layout's own metadata.
        load(getMetaData().getComponents());
    }

    @Override
    public void reload() {
        // A reload is a full load: counters, holders and channel handlers all start over.
        load();
    }

    /**
     * Makes two passes over the list. The first sets the expected result count and prepares the
     * inner maps of dynamic lists; the second starts the loads. The count must be complete before
     * any load starts, because synchronous sources such as preloaded data finish inside the second
     * pass and onLoadFinished compares the counters at once. The final onLoadFinished sets an
     * adapter even when nothing is expected.
     */
    public void load(List<ComponentMetaData> componentMetaDataList) {
        // Cancels a pending expiry reload and forgets its time, so results of this load can
        // schedule their own.
        clearRefreshTask(true);
        // The channel handlers of an earlier load stop, so they report into this one no more.
        for (NextProgramHandler programHandler : programHandlers) {
            programHandler.stop();
        }
        programHandlers.clear();
        // Fresh counters, second-level map and loaded set for this load. componentsHolders is
        // recreated just below, so rows from the earlier load are dropped.
        numOfLoadNeeded = new AtomicInteger(0);
        secondLevelComponentsHolders = null;
        currentloadNum = new AtomicInteger(0);
        if (null != loadedComponents) {
            loadedComponents.clear();
        }

        componentsHolders = new LinkedHashMap<>(componentMetaDataList.size());

        // Counting pass. IMAGE_VIEW, MATCH_BOX and NEXT_GP get a null slot and expect no result.
        // The listed data types expect one result each. A DYNAMIC_COMPONENT_LIST expects one per
        // inner component, or one for itself when it has none. Types in no case are not touched
        // here. Example: IMAGE_VIEW, LIST and a dynamic list with three inner components expect 4
        // results.
        for (ComponentMetaData componentMetaData : componentMetaDataList) {

            switch (componentMetaData.getComponentType()) {
                case IMAGE_VIEW:
                case MATCH_BOX:
                case NEXT_GP:
                    // These keys enter componentsHolders now, ahead of components whose key is
                    // added later when their listener is created, so their rows come first.
                    componentsHolders.put(componentMetaData, null);
                    break;

                case STANDINGS:
                case FIXTURES:
                case LIVE_TICKER:
                case SQUAD:
                case TOP_PLAYER:
                case TRANSFERS:
                case LIVE_MATCH:
                case INFO:
                case STATS:
                case FIXTURES_MOTORSPORT_CALENDAR:
                case FIXTURES_MOTORSPORT_SCHEDULE:
                case FIXTURES_TENNIS_CALENDAR:
                case FIXTURES_TENNIS_GRAND_SLAM_CALENDAR:
                case CAROUSEL:
                case BUTTON:
                case HORIZONTAL_LIST:
                case RECYCLER_VIEW:
                case GRID:
                case LIST:
                case GENERIC_COMPONENT:
                case WEB_VIEW:
                case BANNER:
                case BASKETBALL_MATCHBOX:
                case TABOOLA_FEED:
                case RN_INLINE_VIDEO:
                case USER_ACCOUNT:
                case GROUP:
                    numOfLoadNeeded.incrementAndGet();
                    break;

                // A section picker counts one result for its own tab list;
                // handleSectionPickerComponent adds one more for the first tab.
                case SECTION_PICKER:
                    numOfLoadNeeded.incrementAndGet();
                    break;

                case DYNAMIC_COMPONENT_LIST:

                    ArrayList<ComponentMetaData> innerComponents = componentMetaData.getComponents();

                    // A dynamic list with no inner components loads its own data and counts as one
                    // result.
                    if (innerComponents.size() == 0) {
                        numOfLoadNeeded.incrementAndGet();
                        break;
                    }

                    if (secondLevelComponentsHolders == null) {
                        secondLevelComponentsHolders = new LinkedHashMap<>();
                    }

                    // Each inner component starts with an empty list so the dynamic list can lay
                    // out rows before results arrive; results replace these lists.
                    LinkedHashMap<ComponentMetaData, List<ImageHolder>> rowHolders = new LinkedHashMap<>();

                    for (ComponentMetaData innerComponentMetaData : innerComponents) {
                        rowHolders.put(innerComponentMetaData, new ArrayList<>());
                        numOfLoadNeeded.incrementAndGet();
                    }
                    secondLevelComponentsHolders.put(componentMetaData, rowHolders);
                    break;
            }
        }

        // Starting pass, in list order. Types that render themselves only get a null slot, and
        // data types load through loadData. BANNER and USER_ACCOUNT count their expected result at
        // once with no holders. A dynamic list with inner components loads each of them into
        // secondLevelComponentsHolders.
        for (ComponentMetaData componentMetaData : componentMetaDataList) {

            switch (componentMetaData.getComponentType()) {
                case IMAGE_VIEW:
                case MATCH_BOX:
                case NEXT_GP:
                case SHARE_ALL_COMPONENT:
                    componentsHolders.put(componentMetaData, null);
                    break;

                case STANDINGS:
                case FIXTURES:
                case LIVE_TICKER:
                case SQUAD:
                case TOP_PLAYER:
                case TRANSFERS:
                case LIVE_MATCH:
                case INFO:
                case STATS:
                case FIXTURES_MOTORSPORT_CALENDAR:
                case FIXTURES_MOTORSPORT_SCHEDULE:
                case FIXTURES_TENNIS_CALENDAR:
                case FIXTURES_TENNIS_GRAND_SLAM_CALENDAR:
                case CAROUSEL:
                case BUTTON:
                case HORIZONTAL_LIST:
                case RECYCLER_VIEW:
                case GRID:
                case LIST:
                case GENERIC_COMPONENT:
                case BASKETBALL_MATCHBOX:
                case TABOOLA_FEED:
                case RN_INLINE_VIDEO:
                case GROUP:
                    // Falls through to WEB_VIEW, so these types show the progress bar and then
                    // load; WEB_VIEW itself loads without showing it.
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                case WEB_VIEW:
                    loadData(componentMetaData);
                    break;

                case BANNER:
                case USER_ACCOUNT:
                    // No data to fetch: storing a null entry counts the result that the counting
                    // pass expected from these types.
                    updateComponentsHoldersMaps(null, componentMetaData, null);
                    break;
                case SECTION_PICKER:
                    loadData(componentMetaData);
                    break;
                case DYNAMIC_COMPONENT_LIST:
                    ArrayList<ComponentMetaData> innerComponents = componentMetaData.getComponents();
                    if (innerComponents.size() == 0) {
                        loadData(componentMetaData);
                        break;
                    }

                    // Each inner component loads into the map prepared for it in the counting
                    // pass.
                    for (ComponentMetaData innerComponentMetaData : innerComponents) {
                        loadInnerData(componentMetaData, innerComponentMetaData);
                    }

                    break;
            }
        }

        onLoadFinished();
    }

    /**
     * Starts the load of a top-level component by its source type. Network sources get a result
     * listener whose constructor puts the component into componentsHolders with no holders yet.
     * Favorites, broadcasters and downloads are filled synchronously and counted at once, and
     * WEB_URL counts with no holders. A source type outside these cases starts nothing.
     */
    private void loadData(ComponentMetaData componentMetaData) {
        switch (componentMetaData.getSourceType()) {
            case COLLECTION:
                ComponentsUtil.setBackgroundImageFromResources(getContext(), componentMetaData,
                        backgroudView);
                loadCollection(componentMetaData, new ModelResultListener(componentMetaData));
                break;
            case CATEGORY:
                ComponentsUtil.setBackgroundImageFromResources(getContext(), componentMetaData,
                        backgroudView);
                loadCategory(componentMetaData, new ModelResultListener(
                        componentMetaData));
                break;
            case ITEM_LIST:
                loadItemList(componentMetaData, new ModelResultListener(
                        componentMetaData));
                break;
            case ATOM_FEED:
                loadAtomList(componentMetaData, new AtomFeedResultListener(
                        componentMetaData));
                break;
            case CHANNEL:
                loadChannel(componentMetaData, new ModelResultListener(
                        componentMetaData));
                break;
            case PRELOADED_DATA:
                updateComponentsHoldersMaps(null, componentMetaData, getFavoritesHolders(componentMetaData));
                setFavoritesEmptyText(componentMetaData);
                break;
            case BROADCASTERS:
                ComponentsUtil.setBackgroundImageFromResources(getContext(), componentMetaData,
                        backgroudView);
                updateComponentsHoldersMaps(null, componentMetaData, getBroadcastersHolders(componentMetaData));
                break;
            case WEB_URL:
                updateComponentsHoldersMaps(null, componentMetaData, null);
                break;
            case DOWNLOADS:
                updateComponentsHoldersMaps(null, componentMetaData, getDownloadsHolders(this));
                break;
        }
    }

    /**
     * Puts the same favorites empty text key on the component and on this layout's metadata.
     */
    private void setFavoritesEmptyText(ComponentMetaData componentMetaData) {
        componentMetaData.setEmptyText("favorites_empty_string");
        getMetaData().setEmptyText("favorites_empty_string");
    }

    /**
     * Loads an inner component of a container into secondLevelComponentsHolders under parentData.
     * It mirrors loadData without background images and without DOWNLOADS, and the two-argument
     * listeners it creates leave componentsHolders alone.
     */
    private void loadInnerData(ComponentMetaData parentData, ComponentMetaData componentData) {
        switch (componentData.getSourceType()) {
            case COLLECTION:
                loadCollection(componentData, new ModelResultListener(
                        parentData, componentData));
                break;
            case CATEGORY:
                loadCategory(componentData, new ModelResultListener(
                        parentData, componentData));
                break;
            case ITEM_LIST:
                loadItemList(componentData, new ModelResultListener(
                        parentData, componentData));
                break;
            case ATOM_FEED:
                loadAtomList(componentData, new AtomFeedResultListener(
                        parentData, componentData));
                break;
            case CHANNEL:
                loadChannel(componentData, new ModelResultListener(
                        parentData, componentData));
                break;
            case PRELOADED_DATA:
                updateComponentsHoldersMaps(parentData, componentData, getFavoritesHolders(componentData));
                break;
            case BROADCASTERS:
                updateComponentsHoldersMaps(parentData, componentData, getBroadcastersHolders(componentData));
                break;
            case WEB_URL:
                updateComponentsHoldersMaps(parentData, componentData, null);
                break;
        }

        // Gives a non-GROUP container a top-level slot, so setAdapter() builds its rows from the
        // second-level map. A GROUP already has its key from its own listener.
        if (!ComponentMetaData.ComponentType.GROUP.equals(parentData.getComponentType())) {
            componentsHolders.put(parentData, null);
        }
    }

    /**
     * Loads a channel's program guide through a NextProgramHandler, passing maxItemsNum, or 50
     * when that is zero or less. Each state change hands a new APProgramsGuide to the listener, so
     * one channel can complete more than once, and later completions can refresh rows in place.
     * The handler is kept so the next load can stop it.
     */
    private void loadChannel(ComponentMetaData componentMetaData, final AsyncTaskListener<APModel> listener) {
        int numOfDays = componentMetaData.getMaxItemsNum() > 0 ? componentMetaData.getMaxItemsNum() : 50;
        NextProgramHandler nextProgramHandler = new NextProgramHandler(componentMetaData.getDataSourceId(), numOfDays);

        nextProgramHandler.setStateChangeListener(new NextProgramHandler.ProgramStateChangeListener() {
            @Override
            public void onProgramStateChanged(int state, List<APProgram> programsList, String channelId, boolean offAir) {
                APProgramsGuide guide = new APProgramsGuide(programsList);
                listener.onTaskComplete(guide);
            }
        });

        nextProgramHandler.start();
        programHandlers.add(nextProgramHandler);
    }

    /**
     * The category, collection and item list loaders take the data source id plus the accountId
     * and broadcasterId app properties; loadBean starts the request.
     */
    private void loadCategory(ComponentMetaData componentMetaData, final AsyncTaskListener<APModel> listener) {
        APCategoryLoader loader = new APCategoryLoader(listener, componentMetaData.getDataSourceId(), AppData.getProperty("accountId"), AppData.getProperty("broadcasterId"));
        loader.loadBean();
    }

    private void loadCollection(ComponentMetaData componentMetaData, final AsyncTaskListener<APModel> listener) {
        APCollectionLoader loader = new APCollectionLoader(AppData.getProperty("accountId"), AppData.getProperty("broadcasterId"),
                componentMetaData.getDataSourceId(), listener);
        loader.loadBean();
    }

    private void loadItemList(ComponentMetaData componentMetaData, final AsyncTaskListener<APModel> listener) {
        APItemListLoader loader = new APItemListLoader(listener, componentMetaData.getDataSourceId(), AppData.getProperty("accountId"), AppData.getProperty("broadcasterId"));
        loader.loadBean();
    }

    /**
     * Atom feeds are fetched by the data source id alone, which loadSectionPicker fills from a
     * category link or a feed content src.
     */
    private void loadAtomList(ComponentMetaData componentMetaData, AsyncTaskListener<APAtomFeed> listener) {
        APAtomFeedLoader loader = new APAtomFeedLoader(listener, componentMetaData.getDataSourceId());
        loader.loadBean();
    }

    /**
     * @param parentData        container component of an inner component, or null for a top-level component
     * @param componentMetaData key in map
     * @param holders           holders by key
     */
    private void updateComponentsHoldersMaps(ComponentMetaData parentData,
                                             ComponentMetaData componentMetaData,
                                             List<ImageHolder> holders) {
        // Stores holders for a component whose data needed no request and counts it as one arrived
        // result. With a parent, that parent's inner map must already exist; load() or
        // handleGroupInnerLoads creates it.
        if (parentData == null)
            componentsHolders.put(componentMetaData, holders);
        else
            secondLevelComponentsHolders.get(parentData).put(componentMetaData, holders);

        currentloadNum.incrementAndGet();
        onLoadFinished();
    }

    /**
     * Synchronized on this layout, so two synchronized callers cannot rebuild rows at once. When
     * the counters match, groups are replaced by their slices before the rows are rebuilt;
     * otherwise the rows are rebuilt from what has arrived. Example: with 3 expected and 2
     * arrived, setAdapter() shows the finished components up to the first pending one.
     */
    protected synchronized void onLoadFinished() {
        boolean isLoadFinish = currentloadNum.get() == numOfLoadNeeded.get();
        if (isLoadFinish) {
            componentsHolders = groupComponentHelper.substituteGroups(componentsHolders, slicedGroups
                    , secondLevelComponentsHolders);
        }
        setAdapter();
    }

    /**
     * Flattens componentsHolders, in map order, into row holders: an optional header row per
     * component, then content rows by component type. It stops at the first component still
     * waiting while loads remain, so no rows after it are shown, and adds the loading placeholder
     * there. It then decides on the empty text, hands the rows to the adapter and returns them.
     */
    public List<CompositeRowHolder> setAdapter() {
        List<CompositeRowHolder> rowHoldersList = new ArrayList<>();
        int additionalTypes = 0;
        boolean isEmptyState = true, hasPendingLoads = false;
        int overallDynamicRowsCount = 0;
        for (ComponentMetaData componentMetaData : componentsHolders.keySet()) {
            List<ImageHolder> componentHolders = componentsHolders.get(componentMetaData);
            // A header row is built for preloaded data, for IMAGE_VIEW, or when the component is
            // loaded and holds more than one holder. Example: a loaded LIST with four items and a
            // header holder has five holders and gets a header row; a loaded list holding only its
            // header does not.
            if (componentMetaData.getHeader() != null && (ComponentMetaData.DataSourceType.PRELOADED_DATA.equals(componentMetaData.getSourceType())
                    || isSelfLoadingComponent(componentMetaData) || (componentHolders != null && componentHolders.size() > 1
                    && loadedComponents.contains(componentMetaData)))) {
                CompositeRowHolder holder = createHeaderHolder(componentMetaData, componentHolders);
                if (holder != null) {
                    rowHoldersList.add(holder);
                }
            }

            switch (componentMetaData.getComponentType()) {
                case MATCH_BOX:
                case IMAGE_VIEW:
                    rowHoldersList.add(getCompositeRowHolder(null, componentMetaData));
                    break;
                case NEXT_GP:
                case STANDINGS:
                case FIXTURES:
                case LIVE_TICKER:
                case SQUAD:
                case TOP_PLAYER:
                case TRANSFERS:
                case LIVE_MATCH:
                case INFO:
                case STATS:
                case FIXTURES_MOTORSPORT_CALENDAR:
                case FIXTURES_MOTORSPORT_SCHEDULE:
                case FIXTURES_TENNIS_CALENDAR:
                case FIXTURES_TENNIS_GRAND_SLAM_CALENDAR:
                case BUTTON:
                case WEB_VIEW:
                case BANNER:
                case BASKETBALL_MATCHBOX:
                case TABOOLA_FEED:
                case RN_INLINE_VIDEO:
                case USER_ACCOUNT:
                    // These types take one row with every holder except the header. While loads
                    // remain, a component with no holders yet gets no row and marks a pending load
                    // unless it is preloaded. Once loading is over, the row is added even with
                    // null holders, as a one-column row.
                    ArrayList<ImageHolder> holdersForCurrentRow = getHoldersWithoutHeader(componentHolders);
                    if (isStillLoading() && (holdersForCurrentRow == null || holdersForCurrentRow.isEmpty())) {
                        hasPendingLoads = !isPreloadedData(componentMetaData);
                        break;
                    }
                    rowHoldersList.add(getCompositeRowHolder(holdersForCurrentRow, componentMetaData));
                    break;
                case HORIZONTAL_LIST:
                case CAROUSEL:
                case SECTION_PICKER:
                    // Unlike the types above, an empty horizontal list, carousel or section picker
                    // gets no row even after loading is over.
                    holdersForCurrentRow = getHoldersWithoutHeader(componentHolders);
                    if (holdersForCurrentRow == null || holdersForCurrentRow.isEmpty()) {
                        hasPendingLoads = !isPreloadedData(componentMetaData);
                    } else {
                        rowHoldersList.add(getCompositeRowHolder(holdersForCurrentRow, componentMetaData));
                    }
                    break;
                // Cuts the holders to maxItemsNum, then lays them out `columns` per row, filling
                // the last row with null cells. Example: 7 holders in 3 columns make 3 rows, the
                // last holding one holder and two nulls.
                case GRID:
                    holdersForCurrentRow = getHoldersWithoutHeader(componentHolders);
                    if (holdersForCurrentRow == null || holdersForCurrentRow.size() <= 0) {
                        hasPendingLoads = !isPreloadedData(componentMetaData);
                    } else {
                        int columns = componentMetaData.getComponentStyle().getNumOfColumns();
                        removeExtraItems(holdersForCurrentRow, componentMetaData.getMaxItemsNum());
                        int numberOfRows = (int) Math.ceil(holdersForCurrentRow.size() / ((double) (columns)));
                        int cellCount = 0;
                        // cellCount counts cells, padding nulls included, since the last banner.
                        // The value passed is capped at adRepeatCount, and a banner row lowers the
                        // count by adRepeatCount. Example: 3 columns and adRepeatCount 6 pass 3
                        // after the first row and 6 after the second; if a banner follows, the
                        // count drops to 0.
                        int adRepeatCount = componentMetaData.getAdRepeatCount();
                        for (int i = 0; i < numberOfRows; i++) {
                            CompositeRowHolder rowHolder = new CompositeRowHolder(columns, componentMetaData);
                            for (int j = 0; j < columns; j++) {
                                int index = i * columns + j;
                                cellCount++;
                                if (index < holdersForCurrentRow.size()) {
                                    ImageHolder currentHolder = holdersForCurrentRow.get(index);
                                    rowHolder.addHolder(currentHolder, null);
                                } else {
                                    rowHolder.addHolder(null, null);
                                }
                            }
                            rowHolder.setIsFirstInComponent(i == 0);
                            rowHoldersList.add(rowHolder);
                            if (DFPAdUtil.shouldInjectBanner(componentMetaData.isInsertBanner(),
                                    cellCount >= adRepeatCount ? adRepeatCount : cellCount, adRepeatCount)) {
                                rowHoldersList.add(getBannerRowHolder(componentMetaData));
                                cellCount = cellCount - adRepeatCount;
                            }
                        }
                    }
                    break;
                case RECYCLER_VIEW:
                    // A horizontal recycler view takes one row with every non-header holder. While
                    // its holders are null it marks a pending load and clears isEmptyState, so the
                    // empty text stays hidden.
                    if (!componentMetaData.isVertical()) {
                        holdersForCurrentRow = getHoldersWithoutHeader(componentHolders);
                        if (holdersForCurrentRow == null) {
                            hasPendingLoads = !isPreloadedData(componentMetaData);
                            isEmptyState = false;
                        } else {
                            rowHoldersList.add(getCompositeRowHolder(holdersForCurrentRow, componentMetaData));
                        }
                        break;
                    }
                    APLogger.error("", "Composite component not supported RECYCLER_VIEW vertical component");
                    // a vertical recycler view goes on as a list
                case LIST:
                    // Cuts the holders to maxItemsNum and builds one single-column row per holder.
                    // rowIndex counts content rows from 1, and shouldInjectBanner decides from it
                    // whether a banner row follows. Example: adRepeatCount 3 with five holders
                    // passes 1 through 5.
                    holdersForCurrentRow = getHoldersWithoutHeader(componentHolders);
                    if (holdersForCurrentRow == null || holdersForCurrentRow.size() <= 0) {
                        hasPendingLoads = !isPreloadedData(componentMetaData);
                    } else {
                        removeExtraItems(holdersForCurrentRow, componentMetaData.getMaxItemsNum());
                        int rowIndex = 0;
                        for (ImageHolder currentHolder : holdersForCurrentRow) {
                            CompositeRowHolder rowHolder = new CompositeRowHolder(1, componentMetaData);
                            rowHolder.addHolder(currentHolder, null);
                            // Compares by reference with the first holder, so the row carrying
                            // that object is flagged for top padding in getView.
                            rowHolder.setIsFirstInComponent(currentHolder == holdersForCurrentRow.get(0));
                            rowHoldersList.add(rowHolder);
                            if (DFPAdUtil.shouldInjectBanner(componentMetaData.isInsertBanner(), ++rowIndex, componentMetaData.getAdRepeatCount())) {
                                rowHoldersList.add(getBannerRowHolder(componentMetaData));
                            }
                        }
                    }
                    break;
                case DYNAMIC_COMPONENT_LIST:
                    // Each row definition of a dynamic list adds one view type, so the adapter's
                    // type count grows by the total number of definitions. Example: dynamic lists
                    // with 2 and 3 definitions give additionalTypes 5, and the second list's rows
                    // get an offset of 2.
                    int rowsCount = componentMetaData.getDynamicRowsMetaData().getRowsMetaData().size();
                    additionalTypes += rowsCount;

                    int relativeRowIndex = 0;
                    // Rows come from the inner components' holders when the list loaded them
                    // separately, otherwise from the list's own holders without the header.
                    for (DynamicListComponentUtil.CellHolderList<DynamicComponentListLayout.CellHolder> row :
                            secondLevelComponentsHolders != null && secondLevelComponentsHolders.containsKey(componentMetaData)
                                    ? DynamicListComponentUtil.getHoldersByRow(componentMetaData, secondLevelComponentsHolders.get(componentMetaData))
                                    : DynamicListComponentUtil.getHoldersByRow(componentMetaData, getHoldersWithoutHeader(componentHolders))) {
                        rowHoldersList.add(new CompositeDynamicRowHolder(componentMetaData, row, relativeRowIndex, overallDynamicRowsCount));
                        relativeRowIndex++;
                        isEmptyState = false;
                    }
                    overallDynamicRowsCount += rowsCount;
                    break;
                case SHARE_ALL_COMPONENT:
                    // A share-all row carries one synthetic feed holder built without a request.
                    rowHoldersList.add(getCompositeRowHolder(getImageHolderForManualLoadingDSP(componentMetaData), componentMetaData));
                    break;
            }

            // rowHoldersList holds the rows of every component seen so far, so the state stops
            // being empty once any content row exists. A list holding a single header row still
            // counts as empty.
            if (!rowHoldersList.isEmpty()) {
                if (rowHoldersList.size() == 1) {
                    if (rowHoldersList.get(0).getInternalType() != CompositeRowHolder.InternalType.HEADER) {
                        isEmptyState = false;
                    }
                } else {
                    isEmptyState = false;
                }
            }

            // Stops at the first component still waiting while loads remain. The placeholder row
            // goes after what was built, but only when something was built.
            if (hasPendingLoads && isStillLoading()) {
                if (!rowHoldersList.isEmpty()) {
                    rowHoldersList.add(sPlaceholderRowHolder);
                }
                break;
            }
        }

        // The empty text waits until loading is over.
        if (isEmptyState && !isStillLoading()) {
            displayEmptyTextView(true);
        } else {
            displayEmptyTextView(false);
        }
        // While loading with no rows, the adapter is left alone and the progress bar keeps
        // showing, since setAdapter(List, int) hides it.
        if (!isStillLoading() || !rowHoldersList.isEmpty()) {
            setAdapter(rowHoldersList, additionalTypes);
        }
        return rowHoldersList;
    }

    private boolean isPreloadedData(ComponentMetaData componentMetaData) {
        return ComponentMetaData.DataSourceType.PRELOADED_DATA.equals(componentMetaData.getSourceType());
    }

    private boolean isStillLoading() {
        return currentloadNum.get() < numOfLoadNeeded.get();
    }

    /**
     * A row holding the given holders, one column each; null holders give one column.
     */
    private CompositeRowHolder getCompositeRowHolder(List<ImageHolder> holdersForCurrentRow, ComponentMetaData componentMetaData) {
        int columnsNumber = holdersForCurrentRow == null ? 1 : holdersForCurrentRow.size();
        CompositeRowHolder rowHolder = new CompositeRowHolder(columnsNumber, componentMetaData);
        rowHolder.setHolders(holdersForCurrentRow);
        return rowHolder;
    }

    /**
     * A banner row takes its metadata from componentRepository, waiting for the first value.
     */
    private CompositeRowHolder getBannerRowHolder(ComponentMetaData componentMetaData) {
        CompositeRowHolder bannerRowHolder = getCompositeRowHolder(null,
                (ComponentMetaData) componentRepository.getBannerComponentMetadata(componentMetaData).blockingFirst());
        return bannerRowHolder;
    }

    /**
     * Only IMAGE_VIEW counts as self-loading, which lets it show a header without any holders.
     */
    private boolean isSelfLoadingComponent(ComponentMetaData componentMetaData) {
        boolean result = false;
        switch (componentMetaData.getComponentType()) {
            case IMAGE_VIEW:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Picks the header holder. With holders present, it takes the first one tagged as a HEADER
     * cell; without holders, it takes the synthetic feed holder for preloaded data, or otherwise
     * builds one from the title and header metadata. Loaded holders with no HEADER holder give
     * null, and so no header row. A custom header metadata, given the component's source type and
     * id, becomes the row's metadata.
     */
    private CompositeRowHolder createHeaderHolder(ComponentMetaData componentMetaData, List<ImageHolder> holders) {
        ImageHolder headerHolder = null;
        if (holders != null) {
            for (int i = 0; i < holders.size(); i++) {
                if (CellItemType.HEADER.
                        name().equals(holders.get(i).getExtension("cell type"))) {
                    headerHolder = holders.get(i);
                    break;
                }
            }
        } else if (componentMetaData.getSourceType() == ComponentMetaData.DataSourceType.PRELOADED_DATA) {
            List<ImageLoader.ImageHolder> imageHoldersForDSP = getImageHolderForManualLoadingDSP(componentMetaData);
            headerHolder = imageHoldersForDSP.get(0);
        } else {
            headerHolder = ImageHoldersUtil.createHeaderHolder(componentMetaData.getTitle(), componentMetaData.getHeader());
        }

        if (headerHolder != null) {
            ComponentMetaData customHeaderMetaData = componentMetaData.getHeader().getCustomHeaderMetaData();
            if (customHeaderMetaData != null) {
                customHeaderMetaData.setSourceType(componentMetaData.getSourceType());
                customHeaderMetaData.setDataSourceId(componentMetaData.getDataSourceId());
                componentMetaData = customHeaderMetaData;
            }
            CompositeRowHolder headerRowHolder = new CompositeRowHolder(1, componentMetaData);
            headerRowHolder.addHolder(headerHolder, CompositeRowHolder.InternalType.HEADER);
            return headerRowHolder;
        }
        return null;
    }

    /**
     * ListView wraps the adapter once init adds header or footer views, so the wrapped adapter is
     * what gets compared. Reusing the same adapter only swaps its rows and notifies.
     * A change in additionalTypes creates a new adapter, because ListView reads the
     * view type count when the adapter is set.
     */
    public void setAdapter(List<CompositeRowHolder> rowHoldersList, int additionalTypes) {
        // Setting the adapter ends the progress indicator that load() showed.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        boolean isVertical = isVertical();
        ListAdapter existingAdapter = isVertical ? list.getAdapter() : horizontalList.getAdapter();
        if (existingAdapter instanceof WrapperListAdapter) {
            existingAdapter = ((WrapperListAdapter) existingAdapter).getWrappedAdapter();
        }

        if (adapter != null && adapter == existingAdapter && adapter.additionalTypes == additionalTypes) {
            adapter.setData(rowHoldersList);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new CompositeListAdapter(rowHoldersList, isVertical, additionalTypes);
            if (isVertical) {
                list.setAdapter(adapter);
            } else {
                horizontalList.setAdapter(adapter);
            }
        }
    }

    private boolean isVertical() {
        return list != null;
    }

    /**
     * Searches depth-first, entering GROUP components, and returns the tab component at the given
     * position of the first SECTION_PICKER found. A position past the last tab is clamped: with 4
     * tabs, position 6 returns index 3. Returns null when no picker is found.
     */
    private ComponentMetaData getSectionPickerInnerComponentMetaData(int selectedTabPosition, ComponentMetaData parentComponentMetaData) {
        ArrayList<ComponentMetaData> list = parentComponentMetaData.getComponents();
        for (ComponentMetaData innerComponent : list) {
            if (innerComponent.getComponentType() == ComponentMetaData.ComponentType.GROUP) {
                ComponentMetaData resultComponentMetaData = getSectionPickerInnerComponentMetaData(selectedTabPosition, innerComponent);
                if (resultComponentMetaData != null) {
                    return resultComponentMetaData;
                }
            }

            if (innerComponent.getComponentType() == ComponentMetaData.ComponentType.SECTION_PICKER) {
                int tabSize = innerComponent.getComponents().size();
                if (selectedTabPosition >= tabSize) {
                    selectedTabPosition = tabSize - 1;
                }
                return innerComponent.getComponents().get(selectedTabPosition);
            }
        }

        return null;
    }

    /**
     * Drops the holders of every tab component of the section pickers listed directly in this
     * layout's metadata; pickers inside groups are not visited.
     */
    private void removeOldSectionPickerInnerMetaData() {
        for (ComponentMetaData componentMetaData : getMetaData().getComponents()) {
            if (componentMetaData.getComponentType() == ComponentMetaData.ComponentType.SECTION_PICKER) {
                for (ComponentMetaData innerComponentMetaData : componentMetaData.getComponents()) {
                    componentsHolders.remove(innerComponentMetaData);
                }
            }
        }
    }

    /**
     * Builds the scroll helper over whichever list init found, with mScrollHelperCB as its
     * listener.
     */
    private void setupScrollListener() {
        ScrollHelper.Builder mScrollHelperBuilder = new ScrollHelper.Builder();
        mScrollHelperBuilder.setScrollResolution(80)
                .setScrollListener(mScrollHelperCB);

        if (list != null) {
            mScrollHelperBuilder.setScrollable(list);
        } else if (horizontalList != null) {
            mScrollHelperBuilder.setScrollable(horizontalList);
        }
        mScrollHelper = mScrollHelperBuilder.build();
    }

    /**
     * Searches a child's view tree depth-first and calls onScroll on each OnScrollListener found,
     * passing the list and the index of the top-level child. A listener's own children are not
     * searched.
     */
    private void dispatchOnScrollEvent(View childView, View parent, int childIndex) {
        if (childView instanceof OnScrollListener) {
            ((OnScrollListener) childView).onScroll((ViewGroup) parent, childIndex);
        } else if (childView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) childView).getChildCount(); i++) {
                dispatchOnScrollEvent(((ViewGroup) childView).getChildAt(i), parent, childIndex);
            }
        }
    }

    /**
     * refreshDate is the earliest pending expiry, and refreshTimer fires at that time.
     * clearRefreshTask(false) drops the timer but keeps the date for onResume.
     */
    private Date refreshDate;
    private Timer refreshTimer;

    /**
     * Keeps a single timer for the earliest expiry. A null or already past date is ignored, and a
     * new date replaces the pending one only when it is earlier. Example: with a reload due in 5
     * minutes, an expiry in 2 minutes replaces it and one in 8 minutes is ignored. The timer
     * thread posts to this view so the reload runs on the UI thread, and holds the view only
     * through a weak reference that is checked again in the posted task.
     */
    private void requestRefreshTask(Date expiredDate) {
        if (expiredDate != null && expiredDate.after(new Date()))
            if (null == refreshDate || refreshDate.after(expiredDate)) {
                if (refreshTimer != null)
                    refreshTimer.cancel();

                refreshDate = expiredDate;
                refreshTimer = new Timer();

                final WeakReference<CompositeComponentListLayout> weakThis = new WeakReference<>(this);
                refreshTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        final CompositeComponentListLayout cl = weakThis.get();
                        if (null != cl) {
                            cl.post(new Runnable() {
                                @Override
                                public void run() {
                                    CompositeComponentListLayout cl = weakThis.get();
                                    if (null != cl) {
                                        cl.clearRefreshTask(true);
                                        cl.reload();
                                    }
                                }
                            });
                        }
                    }
                }, refreshDate);
            }
    }

    /**
     * Cancels the timer if there is one. resetDate true also forgets the due time; false keeps it
     * so onResume can act on it.
     */
    private void clearRefreshTask(boolean resetDate) {
        if (null != refreshTimer) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (resetDate)
            refreshDate = null;
    }

    /**
     * These handlers take effect when this object is registered as a lifecycle observer. Pausing
     * stops the timer but keeps the due time.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        clearRefreshTask(false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // When a due time was kept while paused, a time already passed reloads at once and a
        // future one is scheduled again. The date must be cleared first, because
        // requestRefreshTask ignores a date that is not earlier than refreshDate.
        if (null == refreshTimer && null != refreshDate) {
            if (refreshDate.before(new Date()))
                reload();
            else {
                // Set again in case we lost refresh task
                Date _date = refreshDate;
                clearRefreshTask(true);
                requestRefreshTask(_date);
            }
        }
    }

    /**
     * Returns a copy of the holders without the first HEADER holder; later header holders and null
     * entries stay. The given list is not changed, and null gives null. Example: [a, header, b]
     * gives [a, b].
     */
    private ArrayList<ImageHolder> getHoldersWithoutHeader(List<ImageHolder> holders) {
        if (holders != null) {
            ArrayList<ImageHolder> imageHolders = new ArrayList<>(holders);
            for (int i = 0; i < imageHolders.size(); i++) {
                ImageHolder currentHolder = imageHolders.get(i);
                if (currentHolder != null && CellItemType.HEADER.
                        name().equals(currentHolder.getExtension("cell type"))) {
                    imageHolders.remove(i);
                    return imageHolders;
                }
            }
            return imageHolders;
        }
        return null;
    }

    /**
     * Builds one holder around a feed instead of loading data. For preloaded data it wraps the
     * current favorites feed with the favorites link as its source; otherwise it wraps a new empty
     * feed pointing at the component's data source id. Both the content and the feed are typed as
     * FEED.
     */
    private List<ImageHolder> getImageHolderForManualLoadingDSP(ComponentMetaData componentMetaData) {
        APAtomFeed mFavoriteAtomFeed;

        APAtomEntry.Content content = new APAtomEntry.Content();
        content.type = APAtomEntry.Type.FEED.name();
        if (componentMetaData.getSourceType() == ComponentMetaData.DataSourceType.PRELOADED_DATA) {
            mFavoriteAtomFeed =  FavoritesClientUtil.getFavoriteAtomFeed();
            content.src = FavoritesClientUtil.ATOM_LINK_URI_FAVORITES;
        } else {// otherwise just set the feed type and src.
            mFavoriteAtomFeed = new APAtomFeed();
            content.src = componentMetaData.getDataSourceId();
        }

        mFavoriteAtomFeed.setType(APAtomEntry.Type.FEED.name());
        mFavoriteAtomFeed.setContent(content);
        ImageLoader.ImageHolder imageHolder = ImageHoldersUtil.createAtomEntryImageHolder(mFavoriteAtomFeed, componentMetaData);
        List<ImageLoader.ImageHolder> newImageHolder = new ArrayList<>();
        newImageHolder.add(imageHolder);
        return newImageHolder;
    }

    /**
     * Serves the row holders built by setAdapter(). Its view type count is read by the list when
     * the adapter is set, which is why additionalTypes is kept and compared before this adapter is
     * reused.
     */
    private class CompositeListAdapter extends RefreshableListLayoutAdapter {
        private List<CompositeRowHolder> mRowHolders;
        private boolean isVertical;
        private int additionalTypes;

        public CompositeListAdapter(List<CompositeRowHolder> rowHolders
                , boolean isVertical, int additionalTypes) {
            this.mRowHolders = rowHolders;
            this.isVertical = isVertical;
            this.additionalTypes = additionalTypes;
        }

        /**
         * Swaps the rows without notifying; the caller calls notifyDataSetChanged.
         */
        public void setData(List<CompositeRowHolder> rowHolders) {
            this.mRowHolders = rowHolders;
        }

        @Override
        public void refreshData(ComponentMetaData changedComponentMetaData) {
            // Refills this component's content rows in order from its current holders without the
            // header, keeping each row's size. With two rows of 3 and 5 holders, the first gets 3
            // and the second 2. componentsHolders must hold a list for the component.
            List<ImageHolder> currentComponentHolders = getHoldersWithoutHeader(componentsHolders.get(changedComponentMetaData));
            int holdersCount = 0;
            for (CompositeRowHolder rowHolder : mRowHolders) {
                if (changedComponentMetaData.equals(rowHolder.getItemMetaData())
                        && rowHolder.getInternalType() != CompositeRowHolder.InternalType.HEADER) {
                    int rowSize = rowHolder.getSize();
                    CompositeRowHolder.InternalType internalType = rowHolder.getInternalType();
                    rowHolder.clearHolders();
                    for (int i = 0; i < rowSize; i++) {
                        // Once the component's holders run out, the remaining rows get fewer
                        // holders or none.
                        if (holdersCount < currentComponentHolders.size()) {
                            ImageHolder holderToRow = currentComponentHolders.get(holdersCount);
                            rowHolder.addHolder(holderToRow, internalType);
                            holdersCount++;
                        }
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return mRowHolders.size();
        }

        @Override
        public CompositeRowHolder getItem(int position) {
            return mRowHolders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            CompositeRowHolder rowHolder = getItem(position);
            int type = rowHolder.getItemMetaData().getComponentType().ordinal();
            if (rowHolder.getInternalType() != null) {
                type = ComponentMetaData.ComponentType.values().length + rowHolder.getInternalType().ordinal();
            } else if (rowHolder instanceof CompositeDynamicRowHolder) {
                type = ComponentMetaData.ComponentType.values().length + CompositeRowHolder.InternalType.values().length + ((CompositeDynamicRowHolder) rowHolder).getRowViewType();
            }
            return type;
        }

        @Override
        public int getViewTypeCount() {
            return ComponentMetaData.ComponentType.values().length + CompositeRowHolder.InternalType.values().length + additionalTypes;
        }

        /**
         * Self-contained views (image, React Native, carousel, button, horizontal list, recycler,
         * web view and banner) reuse convertView only when it is tagged with this very metadata
         * object; otherwise they build and initialize a new view. A reused one is returned mostly
         * without rebinding. GRID repopulates on each call, LIST repopulates whenever it has a
         * holder, and USER_ACCOUNT and SECTION_PICKER build a new view on each call.
         */
        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            CompositeRowHolder rowHolder = getItem(position);
            ComponentMetaData itemMetaData = rowHolder.getItemMetaData();

            View viewToReturn = convertView;
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);

            final ComponentHeaderMetaData header = itemMetaData.getHeader();
            boolean isHeaderRow = rowHolder.getInternalType() == CompositeRowHolder.InternalType.HEADER
                    && header != null;
            // Header rows use a HeaderLayout, recreated when the recycled view belongs to another
            // component and rebound to the row's header holder on each call.
            if (isHeaderRow) {
                int leftPadding = OSUtil.convertDPToPixels(header.getSidePadding());
                if (viewToReturn == null || viewToReturn.getTag(R.string.converted_logo_loader_custom_tag) != itemMetaData) {
                    viewToReturn = new HeaderLayout(getContext());
                    viewToReturn.setLayoutParams(layoutParams);
                    viewToReturn.setPadding(leftPadding, 0, leftPadding, 0);
                    viewToReturn.setTag(R.string.converted_logo_loader_custom_tag, itemMetaData);
                    ((HeaderLayout) viewToReturn).init(header.getComponentLayout());
                }
                HeaderLayout headerLayout = (HeaderLayout) viewToReturn;
                headerLayout.setData(itemMetaData, (ImageHolder) rowHolder.getHolders().get(0));
                ComponentsUtil.setComponentLayoutHeightSize(viewToReturn, header.getAspectRatio());
                headerLayout.populateHeader();
            } else {
                int leftPadding = OSUtil.convertDPToPixels(itemMetaData.getSidePadding());
                // Per-row paddings follow the same rule as init: a non-zero top-bottom padding
                // overrides both separate values.
                int topPadding = OSUtil.convertDPToPixels(itemMetaData.getTopBottonPadding() != 0 ? itemMetaData.getTopBottonPadding() :  itemMetaData.getTopPadding());
                int bottomPadding = OSUtil.convertDPToPixels(itemMetaData.getTopBottonPadding() != 0 ? itemMetaData.getTopBottonPadding() : itemMetaData.getBottomPadding());
                switch (itemMetaData.getComponentType()) {
                    case IMAGE_VIEW:
                        // A matching recycled image view is returned as is; a new one fills the
                        // parent and loads itself.
                        if (convertView == null || convertView.getTag(R.string.convereted_webview_component_tag) != itemMetaData) {
                            viewToReturn = new ImageViewComponent(getContext());
                            viewToReturn.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                    AbsListView.LayoutParams.MATCH_PARENT));
                            viewToReturn.setTag(R.string.convereted_webview_component_tag, itemMetaData);
                            ImageViewComponent imageViewComponent = (ImageViewComponent) viewToReturn;
                            imageViewComponent.init(itemMetaData);
                            imageViewComponent.load();
                        }
                        break;
                    case MATCH_BOX:
                    case NEXT_GP:
                    case STANDINGS:
                    case FIXTURES:
                    case LIVE_TICKER:
                    case SQUAD:
                    case TOP_PLAYER:
                    case TRANSFERS:
                    case LIVE_MATCH:
                    case INFO:
                    case STATS:
                    case FIXTURES_MOTORSPORT_CALENDAR:
                    case FIXTURES_MOTORSPORT_SCHEDULE:
                    case FIXTURES_TENNIS_CALENDAR:
                    case FIXTURES_TENNIS_GRAND_SLAM_CALENDAR:
                    case BASKETBALL_MATCHBOX:
                    case TABOOLA_FEED:
                    case RN_INLINE_VIDEO:
                    case SHARE_ALL_COMPONENT:
                        // With no recycled view, the tag defaults to the metadata, but the null
                        // check builds a new view anyway. A matching reused view is initialized
                        // and loaded again only in single-bundle mode; a legacy one is returned
                        // unchanged.
                        Object tag = convertView == null ? itemMetaData
                                : convertView.getTag(R.string.convereted_reactnative_component_tag);
                        if (convertView == null || tag != itemMetaData) {
                            if (APUIUtils.isSingleBundleReactNative()) {
                                viewToReturn = new ReactNativeComponent(getContext());
                                ((ReactNativeComponent) viewToReturn).setHolders(rowHolder.getHolders());
                            } else {
                                viewToReturn = new LegacyReactNativeComponent(getContext());
                                ((LegacyReactNativeComponent) viewToReturn).setHolders(rowHolder.getHolders());
                            }
                            viewToReturn.setLayoutParams(layoutParams);
                            viewToReturn.setTag(R.string.convereted_reactnative_component_tag, itemMetaData);
                            ComponentLayout componentLayout = (ComponentLayout) viewToReturn;

                            componentLayout.init(itemMetaData);
                            componentLayout.load();
                        } else {
                            if (convertView != null && APUIUtils.isSingleBundleReactNative()) {
                                ((ComponentLayout) convertView).init(itemMetaData);
                                ((ComponentLayout) convertView).load();
                            }
                        }
                        break;
                    case CAROUSEL:
                        // Built from the row's holders minus the header and sized by the cell
                        // aspect ratio.
                        if (convertView == null || convertView.getTag(R.string.converted_logo_loader_custom_tag) != itemMetaData) {
                            viewToReturn = new CarouselLayout(getContext());
                            viewToReturn.setLayoutParams(layoutParams);
                            viewToReturn.setTag(R.string.converted_logo_loader_custom_tag, itemMetaData);
                            ((StandAloneComponentLayout) viewToReturn).init(itemMetaData, getHoldersWithoutHeader(rowHolder.getHolders()));
                            ComponentsUtil.setComponentLayoutHeightSize(viewToReturn, itemMetaData.getCellAspectRatio());
                        }
                        break;
                    case BUTTON:
                        if (convertView == null || convertView.getTag(R.string.converted_button_component_tag) != itemMetaData) {
                            viewToReturn = new ButtonComponent(getContext());
                            viewToReturn.setTag(R.string.converted_button_component_tag, itemMetaData);
                            ButtonComponent buttonComponent = (ButtonComponent) viewToReturn;
                            buttonComponent.init(itemMetaData);
                            buttonComponent.load();
                        }
                        break;
                    case HORIZONTAL_LIST:
                        if (convertView == null || convertView.getTag(R.string.converted_logo_loader_custom_tag) != itemMetaData) {
                            // Marks the metadata horizontal before the RecyclerListLayout reads
                            // it.
                            itemMetaData.setIsVertical(false);
                            viewToReturn = new RecyclerListLayout(getContext());
                            viewToReturn.setLayoutParams(layoutParams);
                            viewToReturn.setTag(R.string.converted_logo_loader_custom_tag, itemMetaData);
                            ((StandAloneComponentLayout) viewToReturn).init(itemMetaData, getHoldersWithoutHeader(rowHolder.getHolders()));
                            ComponentsUtil.setComponentLayoutHeightSize(viewToReturn, itemMetaData.getAspectRatio());
                        }
                        break;
                    case RECYCLER_VIEW:
                        // A vertical recycler view is only logged here, and the recycled view is
                        // returned.
                        if (!itemMetaData.isVertical()) {
                            if (convertView == null || convertView.getTag(R.string.converted_logo_loader_custom_tag) != itemMetaData) {
                                viewToReturn = new RecyclerListLayout(getContext());
                                viewToReturn.setLayoutParams(layoutParams);
                                viewToReturn.setTag(R.string.converted_logo_loader_custom_tag, itemMetaData);
                                RecyclerListLayout recyclerListLayout = (RecyclerListLayout) viewToReturn;
                                recyclerListLayout.init(itemMetaData);
                                ComponentsUtil.setComponentLayoutHeightSize(viewToReturn, itemMetaData.getAspectRatio());
                                recyclerListLayout.load();
                            }
                        } else {
                            APLogger.error("CompositeComponentListLayout", "Composite component not" +
                                    " supported RECYCLER_VIEW vertical component");
                        }
                        break;
                    case GRID:
                        List<ImageHolder> imageHolders = getHoldersWithoutHeader(rowHolder.getHolders());
                        // A recycled grid row is reused by removing its children, with no tag
                        // check, before the cells are added again.
                        if (convertView == null) {// inflate GridView layout;
                            viewToReturn = new LinearLayout(getContext());
                            viewToReturn.setLayoutParams(layoutParams);
                            ((LinearLayout) viewToReturn).setOrientation(LinearLayout.HORIZONTAL);
                            ((LinearLayout) viewToReturn).setGravity(Gravity.CENTER);
                        } else {
                            ((ViewGroup) convertView).removeAllViews();//Remove existing views, so cells won't be duplicated
                        }

                        if (itemMetaData.getBackgroundColor() != null) {
                            // The background color name from the metadata is resolved to a color
                            // resource.
                            viewToReturn.setBackgroundColor(getResources().getColor(
                                    OSUtil.getColorResourceIdentifier(itemMetaData.getBackgroundColor())));
                        }

                        // The first row of a grid gets top padding; each row gets bottom padding.
                        viewToReturn.setPadding(leftPadding, rowHolder.isFirstInComponent() ? topPadding : 0, leftPadding, bottomPadding);

                        int height;
                        int dividerWidth = OSUtil.convertDPToPixels(itemMetaData.getInnerSpacing());
                        LinearLayout.LayoutParams layoutParamsDivider = new LinearLayout.LayoutParams(dividerWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                        int cellWidth = 0;
                        int columnsNumber = itemMetaData.getComponentStyle().getNumOfColumns();
                        int totalPaddingsAndSpacings = 0;
                        addExtraCells(imageHolders, columnsNumber);
                        for (int i = 0; i < imageHolders.size(); i++) {
                            View aView = LayoutInflater.from(getContext()).inflate(itemMetaData.getComponentStyle().getCellLayoutId(),
                                    parent, false);
                            // In RTL the cells are filled from the last holder back, so cell 0
                            // shows the last holder.
                            ImageHolder currentHolder = itemMetaData.isRTL() ? imageHolders.get(imageHolders.size() - 1 - i) : imageHolders.get(i);//handle RTL
                            totalPaddingsAndSpacings = (leftPadding * 2) + (dividerWidth * (columnsNumber - 1));
                            // Cell width splits the parent width left after the row's side
                            // paddings, the spacings between cells and the list's own side
                            // paddings. Example: parent 1080 px, row padding 16 px on each side,
                            // spacing 8 px, 3 columns and no list padding give (1080 - 32 - 16) /
                            // 3 = 344 px.
                            cellWidth = ((parent.getWidth() - totalPaddingsAndSpacings - mLeftPadding - mRightPadding) / columnsNumber);

                            if (currentHolder != null) {
                                // In UI builder mode, the icon setter for the cell type is fetched
                                // and waited for before the cell is populated.
                                if (GenericAppConfigurationUtil.isUIBuilder()) {
                                    IconSetter iconSetter = componentRepository.getIconSetter(itemMetaData,
                                            CellItemType.valueOf(currentHolder.getExtension("cell type"))).blockingFirst();
                                    ComponentsUtil.populateCellData(currentHolder, null, aView, false, itemMetaData,
                                            itemMetaData.getTargetScreen(), iconSetter);
                                } else {
                                    ComponentsUtil.populateCellData(currentHolder, null, aView, false, itemMetaData,
                                            itemMetaData.getTargetScreen());
                                }
                                ImageView imageView = (ImageView) aView.findViewById(OSUtil.getResourceId(
                                        ComponentsUtil.getImageViewName(currentHolder, false)));
                                if (imageView != null) {
                                    ComponentsUtil.loadScaledImage(getContext(), imageView, currentHolder,
                                            itemMetaData.getCellPlaceholder());
                                }
                            } else if (GenericAppConfigurationUtil.isUIBuilder()) {
                                // Empty padding cells become invisible in UI builder mode, which
                                // keeps their width in the row; otherwise the inflated cell stays
                                // visible without data.
                                aView.setVisibility(View.INVISIBLE);
                            }

                            layoutParams = new AbsListView.LayoutParams(cellWidth, AbsListView.LayoutParams.MATCH_PARENT);
                            aView.setLayoutParams(layoutParams);
                            ComponentsUtil.setComponentLayoutHeightSize(aView, itemMetaData.getCellAspectRatio());
                            ((LinearLayout) viewToReturn).addView(aView);
                            // Dividers go between cells, not after the last one.
                            if (i < imageHolders.size() - 1) {
                                LinearLayout divider = new LinearLayout(getContext());
                                divider.setLayoutParams(layoutParamsDivider);
                                String dividerBackground = itemMetaData.getComponentStyle().getDividerBackgroundImageKey();
                                if (StringUtil.isNotEmpty(dividerBackground)) {
                                    divider.setBackgroundResource(OSUtil.getDrawableResourceIdentifier(dividerBackground));
                                }
                                ((LinearLayout) viewToReturn).addView(divider);
                            }
                        }
                        // Row height is the height stored in the last cell's params, plus the
                        // bottom padding, plus the top padding for the first row. Example: cells
                        // 300 px high with top 20 and bottom 10 give 330 for the first row and 310
                        // for the rest.
                        height = layoutParams.height + bottomPadding + (rowHolder.isFirstInComponent() ? topPadding : 0);
                        height = rowHolder.isFirstInComponent() && viewToReturn.getPaddingTop() == 0 ? layoutParams.height + topPadding : height;
                        height = !rowHolder.isFirstInComponent() && viewToReturn.getPaddingTop() != 0 ? layoutParams.height - topPadding : height;
                        viewToReturn.setLayoutParams(new AbsListView.LayoutParams
                                (AbsListView.LayoutParams.MATCH_PARENT, height));
                        break;

                    case LIST:
                        // A list row shows its first holder only.
                        List<ImageHolder> holdersSnapshot = getHoldersWithoutHeader(rowHolder.getHolders());
                        ImageHolder currentHolder = (holdersSnapshot != null && holdersSnapshot.size() > 0) ? holdersSnapshot.get(0) : null;
                        if (currentHolder != null) {
                            // The cell type comes from the holder's cell type extension; valueOf
                            // throws when it names no CellItemType.
                            final CellItemType cellType = CellItemType.valueOf(currentHolder.getExtension("cell type"));

                            ComponentsUtil.CellViewHolder prevViewHolder = null;
                            if (convertView != null) {
                                int cellViewHolderTagId = OSUtil.getStringResourceIdentifier("converted_cell_view_holder");
                                prevViewHolder = (ComponentsUtil.CellViewHolder) convertView.getTag(cellViewHolderTagId);
                            }

                            // A recycled row is rebuilt when it was made for another cell layout
                            // or holds a view holder for another cell type; otherwise its cell
                            // view is reused and repopulated.
                            if (convertView == null ||
                                    convertView.getTag(R.string.converted_logo_loader_custom_tag) != itemMetaData.getComponentStyle().getCellLayoutName()
                                    || prevViewHolder != null && prevViewHolder.cellType != null && prevViewHolder.cellType != cellType) {
                                viewToReturn = new LinearLayout(getContext());
                                viewToReturn.setTag(R.string.converted_logo_loader_custom_tag, itemMetaData.getComponentStyle().getCellLayoutName());
                                View aView = LayoutInflater.from(getContext()).inflate(itemMetaData.getComponentStyle().getCellLayoutId(),
                                        parent, false);
                                // A positive cell aspect ratio sets the cell height from the
                                // usable width. Example: a 1080 px parent, 16 px side padding and
                                // ratio 0.5 give (1080 - 32) * 0.5 = 524 px.
                                if (itemMetaData.getCellAspectRatio() > 0) {
                                    aView.getLayoutParams().height = (int) ((parent.getWidth() - leftPadding * 2) *
                                            itemMetaData.getCellAspectRatio());
                                }
                                ((LinearLayout) viewToReturn).addView(aView);
                                ComponentsUtil.CellViewHolder cellViewHolder = ComponentsUtil.createCellViewHolder(aView, currentHolder, cellType, itemMetaData);
                                int cellViewHolderTagId = OSUtil.getStringResourceIdentifier("converted_cell_view_holder");
                                viewToReturn.setTag(cellViewHolderTagId, cellViewHolder);
                            }

                            if (itemMetaData.getBackgroundColor() != null) {
                                viewToReturn.setBackgroundColor(getResources().getColor(
                                        OSUtil.getColorResourceIdentifier(itemMetaData.getBackgroundColor())));
                            }
                            viewToReturn.setLayoutParams(layoutParams);
                            viewToReturn.setPadding(leftPadding, rowHolder.isFirstInComponent() ? topPadding : 0, leftPadding, bottomPadding);
                            // The click listener and the cell contents are set on each bind, so a
                            // recycled row shows and opens the current holder; the icon setter is
                            // waited for each time.
                            viewToReturn.setOnClickListener(new CellClickListener(viewToReturn.getContext(), viewToReturn, currentHolder, itemMetaData));
                            int cellViewHolderTagId = OSUtil.getStringResourceIdentifier("converted_cell_view_holder");
                            prevViewHolder = (ComponentsUtil.CellViewHolder) viewToReturn.getTag(cellViewHolderTagId);
                            IconSetter iconSetter = componentRepository.getIconSetter(itemMetaData, cellType).blockingFirst();
                            ComponentsUtil.populateCellViewHolder(getContext(), viewToReturn, itemMetaData, currentHolder, prevViewHolder, cellType, iconSetter);
                        }
                        break;
                    case WEB_VIEW:
                        if (convertView == null || convertView.getTag(R.string.convereted_webview_component_tag) != itemMetaData) {
                            viewToReturn = new WebViewComponent(getContext());
                            // In UI builder mode a web view starts as tall as the list, or follows
                            // the cell aspect ratio when one is set; otherwise it wraps its
                            // content.
                            if (GenericAppConfigurationUtil.isUIBuilder()) {
                                viewToReturn.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                        parent.getHeight()));
                                if (itemMetaData.getCellAspectRatio() > 0) {
                                    ComponentsUtil.setComponentLayoutHeightSize(viewToReturn, itemMetaData.getCellAspectRatio());
                                }
                            } else {
                                viewToReturn.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                        AbsListView.LayoutParams.WRAP_CONTENT));
                            }
                            viewToReturn.setTag(R.string.convereted_webview_component_tag, itemMetaData);
                            List<ImageHolder> holders = getHoldersWithoutHeader(rowHolder.getHolders());
                            // Without holders the web view loads its own content; with holders it
                            // is initialized from them.
                            if (CollectionsUtil.isEmpty(holders)) {
                                WebViewComponent webViewComponent = (WebViewComponent) viewToReturn;
                                webViewComponent.init(itemMetaData);
                                webViewComponent.load();
                            } else {
                                WebViewComponent webViewComponent = (WebViewComponent) viewToReturn;
                                webViewComponent.init(itemMetaData, holders);
                            }
                        }
                        break;
                    case BANNER:
                        // A banner without an ad unit id gets no banner view, and the recycled
                        // view is returned instead.
                        if (itemMetaData.getAdUnitId() != null) {
                            if (convertView == null || convertView.getTag(R.string.convereted_banner_component_tag) != itemMetaData) {
                                viewToReturn = new BannerComponent(getContext());
                                viewToReturn.setTag(R.string.convereted_banner_component_tag, itemMetaData);

                                BannerComponent bannerComponent = (BannerComponent) viewToReturn;
                                bannerComponent.init(itemMetaData);
                                bannerComponent.load();
                            }
                        }
                        break;
                    case USER_ACCOUNT:
                        // Built anew on each bind; the recycled view is not reused.
                        viewToReturn = new UserAccountComponent(getContext());
                        viewToReturn.setTag(R.string.convereted_user_account_component_tag, itemMetaData);
                        ((UserAccountComponent) viewToReturn).init(itemMetaData);
                        break;
                    case SECTION_PICKER:
                        viewToReturn = new SectionPickerComponent(getContext());
                        viewToReturn.setPadding(leftPadding, rowHolder.isFirstInComponent() ? topPadding : 0, leftPadding, bottomPadding);
                        // The tabs are read from componentsHolders for this metadata, not from the
                        // row.
                        ArrayList<ImageHolder> sectionPickerImageHolders = (ArrayList<ImageHolder>) componentsHolders.get(itemMetaData);
                        SectionPickerComponent sectionPickerComponent = (SectionPickerComponent) viewToReturn;
                        // On the first bind an RTL picker starts at the last tab index;
                        // afterwards it uses the stored selected tab. The flag below keeps later
                        // rebinds on the user's selection.
                        ArrayList<ImageHolder> sectionPickerTabHolders = getHoldersWithoutHeader(sectionPickerImageHolders);
                        sectionPickerComponent.init(itemMetaData, sectionPickerTabHolders,
                                (toUseInitSectionPickerPosition && itemMetaData.isRTL() ? sectionPickerTabHolders.size() - 1
                                        : selectedSectionPickerTabPosition));
                        sectionPickerComponent.setSelectionChangedListener(sectionPicker);
                        sectionPickerComponent.onHoldersDataLoaded();
                        // Cleared after the first bind of any picker in this layout.
                        toUseInitSectionPickerPosition = false;
                        break;
                    case DYNAMIC_COMPONENT_LIST:
                        CompositeDynamicRowHolder dynamicRowHolder = (CompositeDynamicRowHolder) rowHolder;
                        // Dynamic rows are built by DynamicListComponentUtil from the row's cells
                        // and its position inside its own list.
                        viewToReturn = DynamicListComponentUtil.getAdapterView(dynamicRowHolder.getRelativePosition(), convertView,
                                parent, itemMetaData, dynamicRowHolder.getCells(), isVertical, getCount());
                        viewToReturn.setTag(R.string.convereted_dynamic_component_tag, itemMetaData);
                        break;
                    case LOADING_PLACEHOLDER:
                        // The loading placeholder row is a ProgressBar filling the row.
                        ProgressBar progressBar = new ProgressBar(getContext());
                        viewToReturn = progressBar;
                        viewToReturn.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                        break;
                }
            }
            return viewToReturn;
        }
    }

    /**
     * Lets refreshAdapter update one component's rows in an adapter that this layout did not
     * create.
     */
    protected abstract class RefreshableListLayoutAdapter extends BaseAdapter{
        abstract void refreshData(ComponentMetaData changedComponentMetaData);
    }

    /**
     * Turns APModel results (collections, categories, item lists and channel guides) into holders.
     */
    private class ModelResultListener extends ComponentResultListener<APModel> {
        public ModelResultListener(ComponentMetaData componentMetaData) {
            super(componentMetaData);
        }

        public ModelResultListener(ComponentMetaData parentData, ComponentMetaData componentData) {
            super(parentData, componentData);
        }

        @Override
        protected String getColorFromResult(APModel result) {
            return result.getColor();
        }

        @Override
        protected String getNameFromResult(APModel result) {
            return result.getName();
        }

        @Override
        protected List<ImageHolder> parseResultToImageHolders(APModel result) {
            List<ImageHolder> listHolder = new ArrayList<>();
            // Collections and categories also load the component's background image from the
            // result. Source types outside these cases leave the list empty before the header
            // step.
            switch (mComponentMetaData.getSourceType()) {
                case COLLECTION:
                    ComponentsUtil.loadBackgroundImage(result.getImage_json(mComponentMetaData
                                    .getBackgroundImageKey()),
                            backgroudView, mComponentMetaData);
                    listHolder = getImageHolders(result);
                    break;

                case CATEGORY:
                    ComponentsUtil.loadBackgroundImage(result.getImage_json(mComponentMetaData
                                    .getBackgroundImageKey()),
                            backgroudView, mComponentMetaData);
                    listHolder = getImageHolders(result);

                    // A category can appear as its own first cell, except in a section picker. For
                    // an unclickable parent, the ui tag gets an unclickable_ prefix before the
                    // holder is built from it.
                    if (mComponentMetaData.getComponentType() != ComponentMetaData.ComponentType.SECTION_PICKER && mComponentMetaData.isAddParentAsFirstCell()) {
                        if (mComponentMetaData.isParentCellUnclickable()) {
                            result.setUi_tag("unclickable_" + result.getUi_tag());
                        }
                        listHolder.add(0, ImageHoldersUtil.createCategoryHolder((APCategory) result, mComponentMetaData
                                , flatImagesKeysList.toArray(new String[flatImagesKeysList.size()])));
                    }

                    break;

                case ITEM_LIST:
                    listHolder = ImageHoldersUtil.createCategoryImageHolders((APCategory) result, mComponentMetaData
                            , flatImagesKeysList.toArray(new String[flatImagesKeysList.size()]));
                    break;

                case CHANNEL:
                    listHolder = ImageHoldersUtil.createProgramsHolders(((APProgramsGuide) result).getPrograms(),
                            mComponentMetaData,
                            flatImagesKeysList.toArray(new String[flatImagesKeysList.size()]));
            }

            // The header holder goes at the end of the list; setAdapter() and getView find it by
            // its cell type, not by its position.
            if (mComponentMetaData.getHeader() != null) {
                listHolder.add(ImageHoldersUtil.createHeaderHolder(mComponentMetaData,
                        result, flatImagesKeysList.toArray(new String[flatImagesKeysList.size()])));
            }

            return listHolder;
        }
    }

    private class AtomFeedResultListener extends ComponentResultListener<APAtomFeed> {
        public AtomFeedResultListener(ComponentMetaData componentMetaData) {
            super(componentMetaData);
        }

        public AtomFeedResultListener(ComponentMetaData parentData, ComponentMetaData componentData) {
            super(parentData, componentData);
        }

        /**
         * An empty feed returns no holders at all, not even a header, unless the parent is added
         * as a cell or the component is a section picker. Otherwise the header goes last and the
         * parent entry first. Example: three entries with a header and a parent cell give [parent,
         * e1, e2, e3, header].
         */
        @Override
        protected List<ImageHolder> parseResultToImageHolders(APAtomFeed result) {
            List<ImageHolder> holders = new ArrayList<>();
            // Entry holders are made only for components whose source is an atom feed.
            if (mComponentMetaData.getSourceType().equals(ComponentMetaData.DataSourceType.ATOM_FEED)) {
                holders = ImageHoldersUtil.createAtomFeedImageHolders(result, mComponentMetaData,
                        flatImagesKeysList.toArray(new String[flatImagesKeysList.size()]));

                if ((holders.size() == 0) && (!mComponentMetaData.isAddParentAsFirstCell()) && (mComponentMetaData.getComponentType() != ComponentMetaData.ComponentType.SECTION_PICKER)) {
                    return holders;
                }
            }

            if (mComponentMetaData.getHeader() != null) {
                holders.add(ImageHoldersUtil.createHeaderHolder(mComponentMetaData, result,
                        flatImagesKeysList.toArray(new String[flatImagesKeysList.size()])));
            }

            if (mComponentMetaData.isAddParentAsFirstCell()) {
                holders.add(0, ImageHoldersUtil.createAtomEntryImageHolder(result, mComponentMetaData,
                        flatImagesKeysList.toArray(new String[flatImagesKeysList.size()])));
            }

            return holders;
        }

        @Override
        protected String getNameFromResult(APAtomFeed result) {
            return result.getTitle();
        }

        @Override
        protected String getColorFromResult(APAtomFeed result) {
            // A feed gives no color, so null is passed to the background color step.
            return null;
        }
    }

    /**
     * Shared completion and failure handling for one component's load. The one-argument form is
     * for top-level components: it puts the component into componentsHolders with no holders at
     * construction, which fixes its row position before the result arrives. The two-argument form
     * is for inner components and writes to the container's map in secondLevelComponentsHolders.
     */
    private abstract class ComponentResultListener<T> implements AsyncTaskListener<T> {
        ComponentMetaData mComponentMetaData;
        ComponentMetaData mContainerComponentMetaData;

        public ComponentResultListener(ComponentMetaData componentMetaData) {
            mComponentMetaData = componentMetaData;
            componentsHolders.put(mComponentMetaData, null);
        }

        public ComponentResultListener(ComponentMetaData parentComponentMetaData,
                                       ComponentMetaData componentMetaData) {
            mContainerComponentMetaData = parentComponentMetaData;
            mComponentMetaData = componentMetaData;
        }

        @Override
        public void onTaskStart() {
        }

        /**
         * A failed load lowers the expected count instead of raising the arrived one, and removes
         * the component so it gets no row. Example: with 4 expected and 3 arrived, a failed fourth
         * gives 3 of 3, so the groups are substituted and the rows are built without it.
         */
        @Override
        public void handleException(Exception e) {
            APLogger.error(TAG, "Failed to load data for component " +
                    mComponentMetaData.getComponentType().name(), e);
            numOfLoadNeeded.decrementAndGet();
            if (isTopLevelLoading()) {
                componentsHolders.remove(mComponentMetaData);
            } else if (secondLevelComponentsHolders.get(mContainerComponentMetaData) != null) {
                secondLevelComponentsHolders.get(mContainerComponentMetaData).remove(mComponentMetaData);
            }
            onLoadFinished();
        }

        /**
         * Parses the result, stores the holders, and handles group slicing and section picker tabs
         * before counting. An already counted component whose new result comes after the expected
         * loads are all in rebuilds the rows and refreshes its own rows in place; anything else is
         * counted once and marked loaded. An expirable result schedules a reload at its expiry.
         */
        @Override
        public void onTaskComplete(T result) {
            List<ImageHolder> holders = parseResultToImageHolders(result);

            ComponentsUtil.setComponentBackgroundColor(getContext(), mComponentMetaData,
                    getColorFromResult(result), backgroudView);
            // In UI builder mode, the component's title is taken from the result's name.
            if (GenericAppConfigurationUtil.isUIBuilder()) {
                mComponentMetaData.setTitle(getNameFromResult(result));
            }
            updateComponentHolders(holders);

            // A GROUP result is sliced into inner components. Slices that need their own data
            // raise the expected count here, before this result is counted, so the counters cannot
            // meet before those slices arrive.
            if (ComponentMetaData.ComponentType.GROUP.equals(mComponentMetaData.getComponentType())) {
                LinkedHashMap<ComponentMetaData, List<ImageHolder>> metaDataListLinkedHashMap = groupComponentHelper.sliceUpGroup(mComponentMetaData, holders, result);
                slicedGroups.put(mComponentMetaData, metaDataListLinkedHashMap);
                handleGroupInnerLoads(mComponentMetaData, metaDataListLinkedHashMap);
            }
            if (mComponentMetaData.getComponentType() == ComponentMetaData.ComponentType.SECTION_PICKER) {
                // A section picker inside a group is registered in the group's slices with no
                // holders; the group's slices must already exist.
                if (mContainerComponentMetaData != null && ComponentMetaData.ComponentType.GROUP.equals(mContainerComponentMetaData.getComponentType())) {
                    slicedGroups.get(mContainerComponentMetaData).put(mComponentMetaData, null);
                }
                handleSectionPickerComponent(result);
            }

            if (loadedComponents.contains(mComponentMetaData)
                    && currentloadNum.get() >= numOfLoadNeeded.get()) {
                setAdapter();
                refreshAdapter();
            } else {
                currentloadNum.incrementAndGet();
                loadedComponents.add(mComponentMetaData);
                onLoadFinished();
            }

            // The layout's data-loaded listener, if set, sees each successful result, first or
            // later.
            if (getComponentDataLoadedListener() != null) {
                getComponentDataLoadedListener().onTaskComplete(result);
            }
            // plan a refresh when the loaded result expires.
            if (result instanceof APExpirable) {
                Date expTime = ((APExpirable) result).expiresAt();
                requestRefreshTask(expTime);
            }
        }

        /**
         * For each slice that groupComponentHelper marks as a container, this adds one expected
         * load and takes the data source from the slice's first holder. It then reserves a null
         * entry under the group in secondLevelComponentsHolders and loads the slice there. Such
         * slices need at least one holder.
         */
        private void handleGroupInnerLoads(ComponentMetaData parentComponentMetaData, LinkedHashMap<ComponentMetaData, List<ImageHolder>> metaDataListLinkedHashMap) {
            for (Map.Entry<ComponentMetaData, List<ImageHolder>> entry : metaDataListLinkedHashMap.entrySet()) {
                ComponentMetaData componentMetaData = entry.getKey();
                List<ImageHolder> imageHolder = entry.getValue();
                if (groupComponentHelper.isContainerComponent(componentMetaData)) {
                    numOfLoadNeeded.incrementAndGet();
                    ImageHolder holder = imageHolder.get(0);
                    componentMetaData.setDataSourceId(holder.getImageId());
                    componentMetaData.setSourceType(groupComponentHelper.getSourceType(holder));
                    if (secondLevelComponentsHolders == null) {
                        secondLevelComponentsHolders = new LinkedHashMap<>();
                    }
                    if (secondLevelComponentsHolders.get(parentComponentMetaData) == null) {
                        secondLevelComponentsHolders.put(parentComponentMetaData, new LinkedHashMap<ComponentMetaData, List<ImageHolder>>());
                    }
                    secondLevelComponentsHolders.get(parentComponentMetaData).put(componentMetaData, null);
                    loadInnerData(parentComponentMetaData, componentMetaData);
                }
            }
        }

        /**
         * Categories and collections use different holder factories; a model that is not an
         * APCategory is cast to APCollection.
         */
        protected List<ImageHolder> getImageHolders(final APModel apModel) {
            if (apModel instanceof APCategory) {
                return ImageHoldersUtil.createCategoryImageHolders((APCategory) apModel, mComponentMetaData,
                        flatImagesKeysList.toArray(new String[flatImagesKeysList.size()]));
            } else {
                return ImageHoldersUtil.createCollectionImageHolders((APCollection) apModel, mComponentMetaData,
                        flatImagesKeysList.toArray(new String[flatImagesKeysList.size()]));
            }
        }

        /**
         * Only the first tab is loaded now, so one expected load is added whatever the number of
         * tabs. Each child of the result is mapped onto a tab's metadata, and an empty or missing
         * child list adds nothing.
         */
        protected void handleSectionPickerComponent(T result) {
            int tabSize = mComponentMetaData.getComponents().size();
            switch (mComponentMetaData.getSourceType()) {
                case COLLECTION:
                    List<APModel> APCollectionList = (List) ((APCollection) result).getResults();
                    if (APCollectionList != null && APCollectionList.size() > 0) {
                        numOfLoadNeeded.incrementAndGet();
                        for (int i = 0; i < APCollectionList.size(); i++) {
                            loadSectionPicker(APCollectionList.get(i), i, tabSize);
                        }
                    }
                    break;
                case CATEGORY:
                    List<APCategory> categoryList = ((APCategory) result).getChildren();
                    if (categoryList != null && categoryList.size() > 0) {
                        numOfLoadNeeded.incrementAndGet();
                        for (int i = 0; i < categoryList.size(); i++) {
                            loadSectionPicker(categoryList.get(i), i, tabSize);
                        }
                    }
                    break;
                case ATOM_FEED:
                    List<APAtomEntry> atomEntryList = ((APAtomFeed) result).getEntries();
                    if (atomEntryList != null && atomEntryList.size() > 0) {
                        numOfLoadNeeded.incrementAndGet();
                        for (int i = 0; i < atomEntryList.size(); i++) {
                            loadSectionPicker(atomEntryList.get(i), i, tabSize);
                        }
                    }
                    break;
            }
        }

        /**
         * Points a tab's metadata at one child of the picker's result. Children past the last
         * predefined tab map onto the last tab: with 3 tabs and 5 children, children 2, 3 and 4
         * write the last tab in turn, and child 4's source remains. Tab 0 loads now; the others
         * are only marked loaded, so a later load through the picker can take the refresh path in
         * onTaskComplete.
         */
        private void loadSectionPicker(Object entryResult, int count, int tabSize) {
            ComponentMetaData loadComponentMetaData = mComponentMetaData.getComponents().get((count < tabSize ? count : tabSize - 1));//If there are more entries than predefined tabs, we only use an inner component according to the last tab metadata

            if (entryResult instanceof APCollection) {
                loadComponentMetaData.setSourceType(ComponentMetaData.DataSourceType.COLLECTION);
                loadComponentMetaData.setDataSourceId(((APCollection) entryResult).getId());
            } else if (entryResult instanceof APCategory) {
                APCategory category = (APCategory) entryResult;
                // An atom category is loaded as an atom feed from its link; any other category is
                // loaded by its id.
                if (category.isAtomCategory()) {
                    loadComponentMetaData.setSourceType(ComponentMetaData.DataSourceType.ATOM_FEED);
                    loadComponentMetaData.setDataSourceId(category.getLink_url());
                } else {
                    loadComponentMetaData.setSourceType(ComponentMetaData.DataSourceType.CATEGORY);
                    loadComponentMetaData.setDataSourceId(category.getId());
                }
            } else if (entryResult instanceof APAtomFeed) {
                loadComponentMetaData.setSourceType(ComponentMetaData.DataSourceType.ATOM_FEED);
                loadComponentMetaData.setDataSourceId(((APAtomFeed) entryResult).getContent().src);
            } else if (entryResult instanceof APChannel) {
                loadComponentMetaData.setSourceType(ComponentMetaData.DataSourceType.CHANNEL);
                loadComponentMetaData.setDataSourceId(((APChannel) entryResult).getId());
            }

            if (count == 0) {
                loadData(loadComponentMetaData);
            } else {
                loadedComponents.add(loadComponentMetaData);
            }
        }

        protected abstract String getNameFromResult(T result);

        protected abstract String getColorFromResult(T result);

        protected abstract List<ImageHolder> parseResultToImageHolders(T result);

        /**
         * Refreshes this component's rows in the layout's own adapter. When this layout has not
         * created one, it uses the list's current adapter if that adapter is refreshable.
         */
        private void refreshAdapter() {
            if (adapter != null) {
                adapter.refreshData(mComponentMetaData);
                adapter.notifyDataSetChanged();
            } else {
                ListAdapter listAdapter;
                if (isVertical()) {
                    listAdapter = list.getAdapter();
                } else {
                    listAdapter = horizontalList.getAdapter();
                }
                if (listAdapter instanceof RefreshableListLayoutAdapter) {
                    RefreshableListLayoutAdapter refreshableListLayoutAdapter = (RefreshableListLayoutAdapter) listAdapter;
                    refreshableListLayoutAdapter.refreshData(mComponentMetaData);
                    refreshableListLayoutAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Top-level results go to componentsHolders; inner results go to the container's map,
         * which must already exist.
         */
        public void updateComponentHolders(List<ImageHolder> holders) {
            if (isTopLevelLoading()) {
                componentsHolders.put(mComponentMetaData, holders);
            } else {
                secondLevelComponentsHolders.get(mContainerComponentMetaData).put(mComponentMetaData, holders);
            }
        }

        /**
         * A listener without a container belongs to a top-level component.
         */
        private boolean isTopLevelLoading() {
            return mContainerComponentMetaData == null;
        }
    }
}
