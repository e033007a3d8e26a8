/*
 * Shows a detail-rows screen with an optional preview header above its rows, and updates the
 * background and header as focus moves between cards. onCreateView reads the screen definition and
 * feed from the fragment arguments. If the screen's first component is a preview, it adds a
 * preview view holder to the header container. The selection listener, installed in
 * onActivityCreated, records the last card image used as background so onResume can show it again
 * when the fragment comes back. onComponentsUpdate adds a row only for grid components and skips
 * preview components, which the header already shows.
 */
package com.calletro.genericapp.androidTv.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.androidTv.TvScreensManager;
import com.calletro.genericapp.androidTv.helpers.RightToLeftConverter;
import com.calletro.genericapp.androidTv.helpers.SerializationHelper;
import com.calletro.genericapp.androidTv.interfaces.Component;
import com.calletro.genericapp.androidTv.interfaces.ItemFocusedHelper;
import com.calletro.genericapp.androidTv.interfaces.Screen;
import com.calletro.genericapp.androidTv.models.Card;
import com.calletro.genericapp.androidTv.models.CardRow;
import com.calletro.genericapp.androidTv.presenters.PreviewPresenter;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

import java.util.Map;

public class DetailRowsPreviewFragment extends ZappDetailRowsFragment {
    private APAtomFeed feed;
    private PreviewPresenter previewPresenter;
    private Screen zappScreen;
    /**
     * Last background URL set by a card selection; it stays null until a selected card has an
     * image, and while null onResume uses the default background call.
     */
    private String restoredBgImage = null;

    //region Live Cycle Methods

    @Override
    public void onResume() {
        super.onResume();
        if (restoredBgImage != null) {
            picassoBackgroundManager.updateBackgroundWithDelay(restoredBgImage);
        } else {
            picassoBackgroundManager.updateBackgroundWithDelay();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setOnItemViewSelectedListener(new PreviewItemSelectedListener());
        picassoBackgroundManager.setBgOverlay(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Both arguments are read before the superclass builds the view, so zappScreen is already
        // set when setupPreviewView runs below.
        zappScreen = new SerializationHelper().injectSerializable(getArguments().getString("zapp_screen"));
        feed = (APAtomFeed) getArguments().getSerializable("data_entry");

        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The header container is found by resource name at runtime, and the preview view is added
        // to it.
        ViewGroup headerContainer = rootView.findViewById(OSUtil.getResourceId("rows_fragment_header_container"));

        setupPreviewView(headerContainer);

        // changing layout to rtl if needed (for arab languages)
        RightToLeftConverter.changeToRtlIfNeeded(rootView);

        return rootView;
    }

    private void setupPreviewView(ViewGroup containerView) {
        // Component 0 alone decides whether there is a header; otherwise previewPresenter stays
        // null and detailViewHolder is not assigned here.
        Component component = zappScreen.getComponentWithIndex(0);
        if(component.isPreview()) {
            previewPresenter = new PreviewPresenter(component.getHeaderLayoutId());
            detailViewHolder = previewPresenter.onCreateViewHolder(containerView);
            // Inserting at getChildCount() places the preview after any children the container
            // already holds.
            containerView.addView(detailViewHolder.view, containerView.getChildCount());
        }
    }
    //endregion


    //region Custom Listeners

    private final class PreviewItemSelectedListener implements OnItemViewSelectedListener {

        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if(item != null) {
                // Every non-null selected item is cast to Card, so the rows must contain only Card
                // items.
                Card card = (Card) item;
                String cardImageUrl = card.getComplementaryImageUrl();
                // The complementary image wins when present; for example, complementary "" and
                // image "a.jpg" give a background of "a.jpg".
                if(StringUtil.isEmpty(cardImageUrl))
                    cardImageUrl = card.getImageUrl();

                // When neither URL exists, both the background and restoredBgImage keep their
                // previous values.
                if(cardImageUrl != null) {
                    restoredBgImage = cardImageUrl;
                    picassoBackgroundManager.updateBackgroundWithDelay(cardImageUrl);
                }
                // setupPreviewView creates previewPresenter only when component 0 is a preview.
                if(previewPresenter != null)
                    previewPresenter.onBindViewHolder(detailViewHolder, item);
            }

            ((ItemFocusedHelper)getActivity()).notifyItemFocused();
        }
    }
    //endregion

    @Override
    public void onComponentsUpdate(Map<Component, CardRow> updatedComponentsRows) {
        for(Map.Entry<Component, CardRow> entry : updatedComponentsRows.entrySet()) {
            // Preview components are shown by the header, so they never become rows.
            if(entry.getKey().isPreview())
                continue;

            // Only grid components produce rows; each update appends a new row at the end of
            // rowsAdapter, and any other component type is ignored.
            if(entry.getKey().isGrid()) {
                Row cardRow = createCardsRow(entry);
                rowsAdapter.add(cardRow);
            }
        }
    }


}
