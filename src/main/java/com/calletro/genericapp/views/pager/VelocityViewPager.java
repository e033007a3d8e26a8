package com.calletro.genericapp.views.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A pager that shows several cells per page width (pageCellCount, e.g. 2.5) and moves by a whole
 * screenful of cells when flung, instead of one cell.
 */
public class VelocityViewPager extends ViewPager {

    private float pageCellCount = 1f;
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity;

    public VelocityViewPager(Context context) {
        this(context, null);
    }

    public VelocityViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 4;
    }

    /**
     * Cells visible at once; 1 or more.
     */
    public void setPageCellCount(float pageCellCount) {
        this.pageCellCount = Math.max(1f, pageCellCount);
    }

    /**
     * Keeps this many pages alive on each side, rounded up (2.5 keeps 3).
     */
    public void setOffscreenPageLimit(float limit) {
        super.setOffscreenPageLimit(Math.max(1, (int) Math.ceil(limit)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        int action = ev.getActionMasked();
        int startItem = getCurrentItem();
        boolean handled = super.onTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            velocityTracker.computeCurrentVelocity(1000);
            float velocityX = velocityTracker.getXVelocity();
            velocityTracker.recycle();
            velocityTracker = null;
            if (action == MotionEvent.ACTION_UP && Math.abs(velocityX) > minFlingVelocity) {
                flingBy(startItem, velocityX);
            }
        }
        return handled;
    }

    /**
     * A fling to the left shows the next screenful (floor of pageCellCount cells), to the right the
     * previous one.
     */
    private void flingBy(int startItem, float velocityX) {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int step = Math.max(1, (int) Math.floor(pageCellCount));
        int target = velocityX < 0 ? startItem + step : startItem - step;
        target = Math.max(0, Math.min(adapter.getCount() - 1, target));
        if (target != getCurrentItem()) {
            setCurrentItem(target, true);
        }
    }
}
