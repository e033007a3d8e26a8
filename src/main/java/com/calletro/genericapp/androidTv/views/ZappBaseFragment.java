/*
 * Shows a screen's cards in a four-column leanback vertical grid. onCreateView deserializes the
 * screen, starts loading its data with this fragment as listener, then installs the grid presenter
 * and an adapter whose card presenter is built from component 0. Loaded rows arrive through
 * onComponentsUpdate and are put into that adapter. Card clicks go to CardClickedListener.
 */
package com.calletro.genericapp.androidTv.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.calletro.genericapp.androidTv.CardClickedListener;
import com.calletro.genericapp.androidTv.helpers.SerializationHelper;
import com.calletro.genericapp.androidTv.interfaces.Component;
import com.calletro.genericapp.androidTv.interfaces.Screen;
import com.calletro.genericapp.androidTv.interfaces.ZappUiLoaderListener;
import com.calletro.genericapp.androidTv.loaders.UiDataComponentsLoader;
import com.calletro.genericapp.androidTv.models.CardRow;
import com.calletro.genericapp.androidTv.presenters.ImageCardViewPresenter;

import java.util.Map;

public class ZappBaseFragment extends VerticalGridSupportFragment implements ZappUiLoaderListener {

    //region Constants
    static final String TAG = ZappBaseFragment.class.getSimpleName();
    private static final int COLUMNS = 4;
    private static final int ZOOM_FACTOR = 2;
    //endregion

    private ArrayObjectAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The screen's JSON, as every TV screen producer passes it. A null screen skips both
        // loading and adapter setup, and the grid stays empty.
        Screen screen = new SerializationHelper().injectSerializable(getArguments().getString("zapp_screen"));

        // Loading starts before setupAdapter creates mAdapter, and onComponentsUpdate uses
        // mAdapter directly, so results must arrive after setupAdapter has run.
        loadData(screen);
        setupAdapter(screen);

        setOnItemViewClickedListener(new CardClickedListener(getActivity()));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    //region Helper Methods
    protected void loadData(Screen screen) {
        if (null != screen) {
            UiDataComponentsLoader uiLoader = new UiDataComponentsLoader(this);
            uiLoader.loadGenericSetData(screen);
        }
    }

    protected void setupAdapter(Screen screen) {
        if (null == screen) {
            return;
        }

        // ZOOM_FACTOR is the presenter's focus zoom factor, and COLUMNS sets the grid width to
        // four cards.
        VerticalGridPresenter gridRowPresenter = new VerticalGridPresenter(ZOOM_FACTOR);
        gridRowPresenter.setNumberOfColumns(COLUMNS);
        setGridPresenter(gridRowPresenter);

        // Every card in the grid uses the presenter built from the screen's first component.
        mAdapter = new ArrayObjectAdapter(new ImageCardViewPresenter(getActivity(), screen.getComponentWithIndex(0)));
        setAdapter(mAdapter);
    }
    //endregion

    @Override
    public void onComponentsUpdate(Map<Component, CardRow> updatedComponentsRows) {
        for (CardRow row : updatedComponentsRows.values()) {
            // Each row is inserted at the front, so rows handled later end up first; for example,
            // A [a1, a2] then B [b1] gives b1, a1, a2, with the order set by the map's iteration.
            mAdapter.addAll(0, row.getCards());
        }
    }
}
