/*
 * Reports scroll movement of a horizontal or vertical list to a callback in coarse steps. A
 * Builder creates the single instance and attaches one of two scroll listeners to the given list.
 * Each scroll callback measures the first visible child's offset from the list's padding and
 * passes it to a shared comparison. That comparison fires the callback once the offset has moved
 * by at least the configured step since the last report. The last reported offset is the only
 * state kept between callbacks.
 */
package com.calletro.player.defaultplayer.gmf.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import it.sephiroth.android.library.widget.AbsHListView;

public class ScrollHelper
{
    /* Notified when the first child's offset has changed by at least the resolution step */
    public interface Listener {
        void onScrolledBy(ViewGroup parent, int itemPosition, int dy);
    }

    private int mValueStep;
    private int mOldValue = 0;
    private int mNewValue;
    private int mValueDiff;
    /**
     * Starts as a no-op, so scroll events that arrive before setScrollListener, or without it,
     * fire nothing. Passing null to the builder would make the next qualifying event throw.
     */
    private Listener mListener = new Listener()
    {
        @Override
        public void onScrolledBy(ViewGroup parent, int itemPosition, int dy) {
        }
    };
    private View mCurFirstChild;
    private View mNewFirstChild;

    AbsHListView.OnScrollListener HScrollListener = new AbsHListView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(final AbsHListView pHListView, final int pScrollState)
        {}

        @Override
        public void onScroll(final AbsHListView pHListView, final int pFirstVisibleItem,
                final int pVisibleItemCount, final int pTotalItemCount)
        {
            scrollHorizontal(pHListView, pFirstVisibleItem, pVisibleItemCount, pTotalItemCount);
        }
    };

    AbsListView.OnScrollListener VScrollListener = new AbsListView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(final AbsListView pHListView, final int pScrollState)
        {}

        @Override
        public void onScroll(final AbsListView pHListView, final int pFirstVisibleItem,
                final int pVisibleItemCount, final int pTotalItemCount)
        {
            scrollVertical(pHListView, pFirstVisibleItem, pVisibleItemCount, pTotalItemCount);
        }
    };

    private ScrollHelper()
    {
    }

    private void setParentList(ViewGroup pParentList)
    {
        // A list of neither type gets no scroll listener, so the helper never reports for it.
        if(pParentList instanceof AbsHListView) //... Horizontal scrolling
        {
            ((AbsHListView) pParentList).setOnScrollListener(HScrollListener);
        }
        else if (pParentList instanceof AbsListView) //... Vertical Scrolling
        {
            ((AbsListView) pParentList).setOnScrollListener(VScrollListener);
        }
    }

    /* Value delta step we use */
    private void setResolution(int pResolution)
    {
        mValueStep = pResolution;
    }

    /* Listener fired on scroll events */
    private void setListener(Listener pListener)
    {
        mListener = pListener;
    }

    private void scrollVertical(final AbsListView pHListView, final int pFirstVisibleItem,
            final int pVisibleItemCount, final int pTotalItemCount)
    {
        mNewFirstChild = pHListView.getChildAt(0);
        // The offset is taken from whichever view is child 0 at that moment. When a different item
        // becomes first the value jumps, for example from -190 back to a small value, and that
        // jump is reported like any other change.
        mNewValue = (mNewFirstChild != null) ?
                (mNewFirstChild.getTop() - pHListView.getPaddingTop())
                : 0;
        scrollInternal(pHListView, pFirstVisibleItem, pVisibleItemCount, pTotalItemCount);
    }

    private void scrollHorizontal(AbsHListView pHListView, int pFirstVisibleItem,
            int pVisibleItemCount, int pTotalItemCount)
    {
        mNewFirstChild = pHListView.getChildAt(0);
        mNewValue = (mNewFirstChild != null) ?
                (mNewFirstChild.getLeft() - pHListView.getPaddingLeft()) : 0;
        scrollInternal(pHListView,
                pFirstVisibleItem,
                pVisibleItemCount,
                pTotalItemCount);
    }

    private void scrollInternal(ViewGroup pList, int pFirstVisibleItem,
            int pVisibleItemCount, int pTotalItemCount)
    {
        // mOldValue only moves when an event fires, so small moves add up. With step 10, offsets
        // going from 0 to -7 fire nothing; then -12 fires with dy -12 and becomes the new base.
        // With the default step of 0 every callback fires, even with dy 0.
        mValueDiff = mNewValue - mOldValue;

        /* Compare old and new value and notify the listener with certain resolution */
        if (Math.abs(mValueDiff) >= mValueStep)
        {
            mOldValue = mNewValue;
            mListener.onScrolledBy(pList, pVisibleItemCount, mValueDiff);
        }
    }

    public static final class Builder
    {
        /**
         * Resolution and listener are read at event time, so the builder's setters can be called
         * in any order.
         */
        private ScrollHelper scrollHelper = new ScrollHelper();

        /* The parent list that is being scrolled, make sure
        * to call the correct OnScrollListener on it */
        public Builder setScrollable(ViewGroup mParentList)
        {
            scrollHelper.setParentList(mParentList);
            return this;
        }

        /* Minimal delta value step to fire event */
        public Builder setScrollResolution(int pResolution)
        {
            scrollHelper.setResolution(pResolution);
            return this;
        }

        /* Listener to fire on scroll event */
        public Builder setScrollListener(Listener pListener)
        {
            scrollHelper.setListener(pListener);
            return this;
        }

        public ScrollHelper build()
        {
            return scrollHelper;
        }
    }
}
