/*
 * Shows a screen as a vertical list of card rails, with an optional detail header above them.
 * onCreateView reads the screen and feed from the fragment arguments and asks TvScreensManager to
 * prepare the screen data, passing this fragment as the listener. onScreenPrepared then starts
 * UiDataComponentsLoader, and each onComponentsUpdate callback turns grid components into rails in
 * rowsAdapter. rowsAdapter is created in onActivityCreated. The selection listener changes
 * vertical alignment for the first two rails and tells the hosting activity that an item gained
 * focus.
 */
package com.calletro.genericapp.androidTv.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.androidTv.CardClickedListener;
import com.calletro.genericapp.androidTv.PicassoBackgroundManager;
import com.calletro.genericapp.androidTv.TvScreensManager;
import com.calletro.genericapp.androidTv.family.Family;
import com.calletro.genericapp.androidTv.family.FamilyFactory;
import com.calletro.genericapp.androidTv.helpers.RightToLeftConverter;
import com.calletro.genericapp.androidTv.helpers.SerializationHelper;
import com.calletro.genericapp.androidTv.interfaces.Component;
import com.calletro.genericapp.androidTv.interfaces.ItemFocusedHelper;
import com.calletro.genericapp.androidTv.interfaces.Screen;
import com.calletro.genericapp.androidTv.interfaces.ZappScreenTvManagerListener;
import com.calletro.genericapp.androidTv.interfaces.ZappUiLoaderListener;
import com.calletro.genericapp.androidTv.loaders.UiDataComponentsLoader;
import com.calletro.genericapp.androidTv.models.APListRow;
import com.calletro.genericapp.androidTv.models.Card;
import com.calletro.genericapp.androidTv.models.CardRow;
import com.calletro.genericapp.androidTv.presenters.APClassPresenterSelector;
import com.calletro.genericapp.androidTv.presenters.APDetailsPresenter;
import com.calletro.genericapp.androidTv.presenters.ImageCardViewPresenter;
import com.calletro.util.OSUtil;

import java.util.Map;

public class ZappDetailRowsFragment extends RowsFragment
                                    implements BrowseFragment.MainFragmentAdapterProvider,
                                    ZappScreenTvManagerListener,
                                    ZappUiLoaderListener {
    private final static String WIDTH_SUFFIX = "_width";

    static final String TAG = ZappDetailRowsFragment.class.getSimpleName();

    /**
     * Wraps this fragment so a BrowseFragment host can use it as its main fragment;
     * getMainFragmentAdapter returns it and enableScaling toggles scaling on it.
     */
    private BrowseFragment.MainFragmentAdapter mMainFragmentAdapter = new BrowseFragment.MainFragmentAdapter(this);

    PicassoBackgroundManager picassoBackgroundManager;
    APDetailsPresenter detailsCardPresenter;
    ArrayObjectAdapter rowsAdapter;
    Presenter.ViewHolder detailViewHolder;

    private Screen zappScreen;
    private Family family;
    /**
     * Read by resource name through OSUtil; it is the initial alignment and is restored whenever
     * the first rail is selected.
     */
    protected int marginTop = (int) OSUtil.getDimension("rows_fragment_margin_top");

    /**
     * Starts as the feed from the arguments, is replaced by onScreenRootDataLoaded, and is the
     * object bound to the detail header.
     */
    private APAtomFeed feed;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The screen arrives as a serialized string under ZAPP_SCREEN_KEY; it must be set here
        // because setupDetailView below reads zappScreen.
        zappScreen = new SerializationHelper().injectSerializable(getArguments().getString(ZappTvActivity.ZAPP_SCREEN_KEY));
        feed = (APAtomFeed) getArguments().getSerializable(ZappTvActivity.DATA_ENTRY_KEY);

        // This fragment is the listener, so the prepared screen comes back through
        // onScreenPrepared and replaces zappScreen.
        TvScreensManager.getInstance().prepareScreenData(feed,this,getArguments().getString(ZappTvActivity.TARGET_SCREEN_KEY));

        View view = super.onCreateView(inflater, container, savedInstanceState);

        int headerResourceId = OSUtil.getResourceId("rows_fragment_header_container");
        // The header container is looked up by resource name in the view the superclass just
        // created.
        setupDetailView((ViewGroup) view.findViewById(headerResourceId));

        RightToLeftConverter.changeToRtlIfNeeded(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        picassoBackgroundManager = new PicassoBackgroundManager(getActivity());
        // The adapter is set before the listeners and the initial alignment, and
        // onComponentsUpdate later appends rails to it.
        setupAdapter();
        setupEventListeners();
        setAlignment(marginTop);
        setOnItemViewSelectedListener(new RailItemSelectedListener());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void setupDetailView(ViewGroup headerContainer) {
        final Component component = zappScreen.getComponentWithIndex(0);

        // All three must hold: the family supports a detail view on rails screens, the first
        // component is a detail view, and that component will load children; otherwise no header
        // is built and detailViewHolder stays null.
        if (getFamily(zappScreen).doesSupportDetailViewOnRailsScreen()
                && component.isDetailView()
                && component.willLoadChildren()) {

            detailsCardPresenter = new APDetailsPresenter(component.getHeaderLayoutId());
            this.detailViewHolder = detailsCardPresenter.onCreateViewHolder(headerContainer);
            // Passing getChildCount as the index appends the header after any children already in
            // the container.
            headerContainer.addView(detailViewHolder.view, headerContainer.getChildCount());

            detailsCardPresenter.onBindViewHolder(detailViewHolder, feed);
        }
    }

    /**
     * Created once and cached, so later calls return the first family even if targetScreen
     * differs, for example after onScreenPrepared swaps zappScreen.
     */
    private Family getFamily(Screen targetScreen) {
        if (family == null) {
            family = FamilyFactory.createFamily(targetScreen.getFamilyName());
        }

        return family;
    }

    private void setupAdapter() {
        APClassPresenterSelector presenterSelectorSelector = new APClassPresenterSelector(getActivity(),getFamily(zappScreen));
        rowsAdapter = new ArrayObjectAdapter(presenterSelectorSelector);
        setAdapter(rowsAdapter);
    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new CardClickedListener(getActivity()));
    }

    /**
     * Builds one rail from a component and its cards. A positive row count sets the rail's number
     * of rows to that count.
     */
    Row createCardsRow(Map.Entry<Component, CardRow> componentCardRowEntry) {
        ImageCardViewPresenter imageCardViewPresenter =
                new ImageCardViewPresenter(getActivity(), componentCardRowEntry.getKey());

        ArrayObjectAdapter adapter = new ArrayObjectAdapter(imageCardViewPresenter);
        // Cards are added in the order getCards returns them, which is the order shown in the
        // rail.
        for (Card card : componentCardRowEntry.getValue().getCards()) {
            adapter.add(card);
        }
        APListRow apListRow = new APListRow(adapter,componentCardRowEntry.getValue().getEntry());
        if(componentCardRowEntry.getKey().getNumberOfRows() > 0){
            apListRow.setNumRows(componentCardRowEntry.getKey().getNumberOfRows());
        }

        // A header needs three things: the component allows headers, the rail has at least one
        // card, and the CardRow's entry is not null; the entry's title becomes the header text.
        if (componentCardRowEntry.getKey().isHeaderVisible() && componentCardRowEntry.getValue().getCards().size() > 0){
            APAtomEntry entry = componentCardRowEntry.getValue().getEntry();
            if(entry != null){
                HeaderItem header = new HeaderItem(entry.getTitle());
                apListRow.setHeaderItem(header);
            }
        }

        return apListRow;
    }

    private final class RailItemSelectedListener implements OnItemViewSelectedListener {
        /**
         * Index of the last selected rail in rowsAdapter, updated on every selection.
         */
        private int rowIndex = 0;

        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            rowIndex = rowsAdapter.indexOf(row);
            adjustRailAlignmentIfNeeded();
            ((ItemFocusedHelper) getActivity()).notifyItemFocused();
        }

        private void adjustRailAlignmentIfNeeded() {
            // The first row uses the default top margin, the second one the family's shifted alignment.
            if (getFamily(zappScreen).willRailsShiftVerticalAlignment()) {
                // Only rails 0 and 1 change the alignment, so selecting rail 2 or later keeps
                // whatever was last set; moving from rail 1 to rail 2 keeps the shifted alignment.
                // The family field is used directly because getFamily above has already filled it.
                if (rowIndex <= 1) {
                    setAlignment(rowIndex == 0 ? marginTop : family.getShiftedRailAlignment());
                }
            }
        }

    }

    @Override
    public BrowseFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mMainFragmentAdapter;
    }

    @Override
    public void onScreenPrepared(Screen zappScreen) {
        // Stores the prepared screen, then loads its component data with this fragment as
        // listener; results come back through onScreenRootDataLoaded and onComponentsUpdate.
        this.zappScreen = zappScreen;
        UiDataComponentsLoader uiDataComponentsLoader = new UiDataComponentsLoader(this);
        uiDataComponentsLoader.loadGenericSetData(this.zappScreen);
    }


    public void enableScaling(boolean scale) {
       mMainFragmentAdapter.setScalingEnabled(scale);
    }

    @Override
    public void onScreenRootDataLoaded(APAtomFeed feed) {
        // Only the field is replaced; a header already bound in setupDetailView is not rebound
        // here.
        this.feed = feed;
    }

    @Override
    public void onComponentsUpdate(Map<Component, CardRow> component_cardRowMap) {
        // Only grid components become rails and others are ignored; each call appends new rails
        // after the existing ones without removing any.
        for (Map.Entry<Component, CardRow> entry : component_cardRowMap.entrySet()) {

            if (entry.getKey().isGrid()) {
                Row row = createCardsRow(entry);
                rowsAdapter.add(row);
            }
         }
    }
}
