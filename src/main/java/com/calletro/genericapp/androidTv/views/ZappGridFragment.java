/*
 * Shows a screen as a vertical grid of cards, with an optional detail header. onCreate
 * deserializes the screen, builds the grid presenter and card adapter from the screen's second
 * component, and then loads data. An APAtomFeed goes through TvScreensManager and
 * UiDataComponentsLoader, which feed onComponentsUpdate; any other entry becomes a single card
 * directly. reload swaps the entry and repeats that path with the reload flag, so existing content
 * is handed to the family's refreshGrid instead of being inserted.
 */
package com.calletro.genericapp.androidTv.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.R;
import com.calletro.genericapp.androidTv.CardClickedListener;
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
import com.calletro.genericapp.androidTv.models.Card;
import com.calletro.genericapp.androidTv.models.CardRow;
import com.calletro.genericapp.androidTv.models.parser.CardsParser;
import com.calletro.genericapp.androidTv.presenters.APDetailsPresenter;
import com.calletro.genericapp.androidTv.presenters.APVerticalGridPresenter;
import com.calletro.genericapp.androidTv.presenters.ImageCardViewPresenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ZappGridFragment extends VerticalGridFragment
                              implements BrowseFragment.MainFragmentAdapterProvider,
                                         ZappScreenTvManagerListener,
                                         ZappUiLoaderListener{
    static final String TAG = ZappGridFragment.class.getSimpleName();
    /**
     * Used when the grid component reports zero or fewer columns.
     */
    private static final int DEFAULT_COLUMNS = 3;

    private ArrayObjectAdapter mAdapter;
    private APVerticalGridPresenter gridPresenter;
    private Family family;
    Screen zappScreen;
    /**
     * Declared as APAtomEntry; prepareScreen checks whether it is an APAtomFeed to choose the
     * loading path.
     */
    APAtomEntry feed;
    private BrowseFragment.MainFragmentAdapter mainFragmentAdapter = new BrowseFragment.MainFragmentAdapter(this);

    APDetailsPresenter detailsCardPresenter;
    Presenter.ViewHolder detailViewHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOnItemViewClickedListener(new CardClickedListener(getActivity()));
        // Without arguments nothing is set up: zappScreen, family and mAdapter stay null.
        if(getArguments() != null) {
            zappScreen = new SerializationHelper().injectSerializable(getArguments().getString(ZappTvActivity.ZAPP_SCREEN_KEY));

            // The adapter must exist before prepareScreen, because loadEntryWithoutUnpacking
            // writes straight into mAdapter.
            setupAdapter();
            feed = (APAtomEntry) getArguments().getSerializable(ZappTvActivity.DATA_ENTRY_KEY);
            prepareScreen(false);
        }
        setOnItemViewSelectedListener(new GridItemSelectedListener());
    }

    private void prepareScreen(boolean isReload) {
        // A null entry loads nothing; the flag is only passed to loadEntryWithoutUnpacking.
        if(feed != null){
            if (feed instanceof APAtomFeed){
                TvScreensManager.getInstance().prepareScreenData(feed,this,getArguments().getString(ZappTvActivity.TARGET_SCREEN_KEY));
            } else {
                loadEntryWithoutUnpacking(isReload);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // addDetailView reads zappScreen, so it relies on onCreate having read the arguments
        // first.
        addDetailView((ViewGroup) view.findViewById(R.id.header_container));
        RightToLeftConverter.changeToRtlIfNeeded(view);
        return view;
    }

    private void addDetailView(ViewGroup view) {
            Component component = zappScreen.getComponentWithIndex(0);
            // Only the first component's isDetailView flag decides whether a header is built.
            if(component.isDetailView()){
                detailsCardPresenter = new APDetailsPresenter(component.getHeaderLayoutId());
                detailViewHolder = detailsCardPresenter.onCreateViewHolder(view);
                // Inserted at index 0 so the header comes before any other child of the container.
                view.addView(detailViewHolder.view, 0);
                detailsCardPresenter.onBindViewHolder(detailViewHolder, feed);
            }

    }

    protected void setupAdapter() {
        if (zappScreen == null) {
            return;
        }

        family = FamilyFactory.createFamily(zappScreen.getFamilyName());
        gridPresenter = new APVerticalGridPresenter(family);
        // Component index 1 describes the grid: its column count and its card presenter. For
        // example, a count of 0 gives 3 columns and a count of 5 gives 5.
        Component cardRowComponent = zappScreen.getComponentWithIndex(1);
        gridPresenter.setNumberOfColumns(cardRowComponent.getNumberOfColumns() > 0 ? cardRowComponent.getNumberOfColumns() : DEFAULT_COLUMNS);
        setGridPresenter(gridPresenter);
        mAdapter = new ArrayObjectAdapter(new ImageCardViewPresenter(getActivity(), zappScreen.getComponentWithIndex(1)));
        setAdapter(mAdapter);
    }

    @Override
    public BrowseFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mainFragmentAdapter;
    }

    @Override
    public void onScreenPrepared(Screen zappScreen) {
        this.zappScreen = zappScreen;
        UiDataComponentsLoader uiDataComponentsLoader = new UiDataComponentsLoader(this);
        uiDataComponentsLoader.loadGenericSetData(this.zappScreen);
    }

    private final class GridItemSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            ((ItemFocusedHelper)getActivity()).notifyItemFocused();
        }
    }

    private void loadEntryWithoutUnpacking(boolean refresh){

        // Builds one card from the entry itself, using a parser keyed by the screen id.
        Card card =  new CardsParser(zappScreen.getId()).createBaseCard(feed);

        if (refresh){
            // On reload, the card is wrapped in a one-card CardRow so refreshGrid gets the same
            // type it gets from onComponentsUpdate.
            family.refreshGrid(mAdapter, wrapCardInACardRow(card), gridPresenter);
        } else {
            // On the first load, the card goes in at position 0, ahead of anything already in the
            // grid.
            mAdapter.add(0,card);
        }

    }

    private CardRow wrapCardInACardRow(Card card){
        CardRow component = new CardRow();
        // Capacity 1 because exactly one card is wrapped.
        List<Card> cardList= new ArrayList<>(1);
        cardList.add(card);
        component.setCards(cardList);
        return component;
    }

    @Override
    public void onComponentsUpdate(Map<Component, CardRow> component_cardRowMap) {

        // Null CardRow values are skipped.
        Collection<CardRow> values = component_cardRowMap.values();
        for (CardRow component : values) {
            if (component != null) {
                // If the grid already has items and a family exists, the rows go to refreshGrid;
                // otherwise the cards are inserted at position 0. With several values, the first
                // non-empty one is inserted and the later ones go through refreshGrid.
                if (mAdapter.size() != 0 && family!= null) {
                    family.refreshGrid(mAdapter, component, gridPresenter);
                } else {
                    mAdapter.addAll(0, component.getCards());
                }
            }
        }
    }



    public void reload(APAtomEntry baseCard) {

        // This is a reference comparison: passing the same object does nothing, while a different
        // object with equal content still triggers a reload.
        if(feed != baseCard) {
            this.feed = baseCard;
            prepareScreen(true);
        }
    }

}
