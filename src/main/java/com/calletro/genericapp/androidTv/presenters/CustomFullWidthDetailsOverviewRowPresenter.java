/*
 * A full-width details overview presenter that logs its attach, bind and overview-layout callbacks
 * at verbose level. Before each overview-frame layout it pins the overview state; otherwise it
 * defers to the leanback base class.
 */
package com.calletro.genericapp.androidTv.presenters;

import android.util.Log;

import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

public class CustomFullWidthDetailsOverviewRowPresenter extends FullWidthDetailsOverviewRowPresenter {

    private static final String TAG = CustomFullWidthDetailsOverviewRowPresenter.class.getSimpleName();

    public CustomFullWidthDetailsOverviewRowPresenter(Presenter backgroundContentPresenter) {
        super(backgroundContentPresenter);
    }

    @Override
    protected void onRowViewAttachedToWindow(RowPresenter.ViewHolder vh) {
        Log.v(TAG, "onRowViewAttachedToWindow");
        super.onRowViewAttachedToWindow(vh);
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        Log.v(TAG, "onBindRowViewHolder");
        super.onBindRowViewHolder(holder, item);
    }

    @Override
    protected void onLayoutOverviewFrame(final FullWidthDetailsOverviewRowPresenter.ViewHolder viewHolder,
                                         final int oldState, boolean logoChanged) {
        Log.v(TAG, "onLayoutOverviewFrame");
        // Sets state 2 before super lays out the frame, so the layout follows that state whatever
        // state the holder had; oldState still reaches super unchanged.
        setState(viewHolder, 2);
        super.onLayoutOverviewFrame(viewHolder, oldState, logoChanged);
    }
}
