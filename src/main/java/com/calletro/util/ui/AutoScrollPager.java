package com.calletro.util.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that can turn its pages by itself: once startScrollTimer is called it moves one
 * page every {@link #SCROLL_INTERVAL_MS} ms, forward, or backward when RTL. After the last page
 * it goes back to the first (the first to the last when RTL). With setStopScrollTimerOnTouch, a
 * touch stops the turning for good.
 */
public class AutoScrollPager extends ViewPager {

    public static final long SCROLL_INTERVAL_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean isRTL;
    private boolean stopScrollTimerOnTouch;
    private boolean scrolling;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (!scrolling) {
                return;
            }
            scrollOnePage();
            handler.postDelayed(this, SCROLL_INTERVAL_MS);
        }
    };

    public AutoScrollPager(Context context) {
        super(context);
    }

    public AutoScrollPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRTL(boolean isRTL) {
        this.isRTL = isRTL;
    }

    public void setStopScrollTimerOnTouch() {
        this.stopScrollTimerOnTouch = true;
    }

    /**
     * Starts turning the pages; calling it again restarts the interval.
     */
    public void startScrollTimer() {
        handler.removeCallbacks(scrollStep);
        scrolling = true;
        handler.postDelayed(scrollStep, SCROLL_INTERVAL_MS);
    }

    public void stopScrollTimer() {
        scrolling = false;
        handler.removeCallbacks(scrollStep);
    }

    private void scrollOnePage() {
        PagerAdapter adapter = getAdapter();
        int count = adapter != null ? adapter.getCount() : 0;
        if (count < 2) {
            return;
        }
        int next = getCurrentItem() + (isRTL ? -1 : 1);
        if (next >= count) {
            next = 0;
        } else if (next < 0) {
            next = count - 1;
        }
        setCurrentItem(next, true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        stopOnTouch(event);
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        stopOnTouch(event);
        return super.onTouchEvent(event);
    }

    private void stopOnTouch(MotionEvent event) {
        if (stopScrollTimerOnTouch && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            stopScrollTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollStep);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrolling) {
            handler.removeCallbacks(scrollStep);
            handler.postDelayed(scrollStep, SCROLL_INTERVAL_MS);
        }
    }
}
