/*
 * Provides a base horizontal scroll view that reports its scrolling to an IScrollListener and can
 * be driven by other components through the Observer it exposes. Outside callers hold
 * observerInstance and push scroll positions, page dates or flings into this view. The view in
 * turn passes observerInstance as the source whenever it reports flings and scroll changes.
 * Subclasses build their content in initContainerLayout and react to a new date in
 * updatePageState. The scale fields are static, so each new instance overwrites the values shared
 * by all instances.
 */
package com.calletro.genericapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.calletro.genericapp.interfaces.IScrollListener;
import com.calletro.genericapp.interfaces.Observer;
import com.calletro.util.OSUtil;
import com.calletro.util.ui.APUIUtils;

import java.lang.reflect.Field;
import java.util.Date;

public abstract class ParalellScrollView extends HorizontalScrollView {

    /**
     * Quarter-hour steps in milliseconds; for example, M15 = 15 × 60 × 1000 = 900000.
     */
    protected static final int M15 = 15 * 60 * 1000;
    protected static final int M30 = 30 * 60 * 1000;
    protected static final int M45 = 45 * 60 * 1000;
    protected static final int H1 = 60 * 60 * 1000;

    protected static int mTimePixelOffset = -1;

    protected static int HOUR_IN_PIXELS = -1;
    protected static float MINUTE_IN_PIXELS = -1;

    protected Paint mPaint;
    protected RelativeLayout mItemContainer;
    protected int mPosition = -1;

    private OverScroller mOverScroller;
    private Scroller mScroller;

    private IScrollListener mScrollListener;
    protected int BACKGROUND_COLOR;
    protected static float sizeFactorByScreenW;

    /**
     * Routes calls from other components into this view; horizontalFling also invalidates so the
     * new scroll gets drawn.
     */
    private final Observer observerInstance = new Observer() {

        @Override
        public void updateScrollPosition(int position, boolean smooth) {
            ParalellScrollView.this.updateScrollPosition(position,smooth);
        }

        @Override
        public void updatePageState(Date date) {
            ParalellScrollView.this.updatePageState(date);
        }

        @Override
        public void horizontalFling(int velocity) {
            ParalellScrollView.this.fling(velocity);
            ParalellScrollView.this.invalidate();
        }

        @Override
        public void setScrollListener(IScrollListener listener) {
            ParalellScrollView.this.setOnScrollListener(listener);
        }
    };

    public ParalellScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The width factor is computed against a 1280-pixel reference width.
        sizeFactorByScreenW = APUIUtils.calculateWidthSizeFactorByScreen(context, 1280);

        // Fetches the parent's scroller before anything can scroll, so that isScrolling can query
        // it.
        getBaseScroller();

        HOUR_IN_PIXELS = (int) (265);

        initPaint();
        // Runs the subclass hook from inside this constructor, before the subclass's own field
        // initializers and constructor body have run.
        initContainerLayout(context);

    }

    public Observer getObserverInstance() {
        return observerInstance;
    }

    private void getBaseScroller() {
        try {
            // Walks two levels up from the runtime class, which reaches HorizontalScrollView only
            // when the concrete class directly extends this one. If the lookup fails, both
            // scroller fields stay null and isScrolling reports false.
            Field mScrollerField = getClass().getSuperclass().getSuperclass().getDeclaredField("mScroller");
            mScrollerField.setAccessible(true);
            Object scroller = mScrollerField.get(this);
            if (null != scroller) {
                if (scroller instanceof OverScroller) {
                    mOverScroller = (OverScroller) scroller;
                } else {
                    mScroller = (Scroller) scroller;
                }
            }
        } catch (IllegalAccessException ie) {
            ie.printStackTrace();
        } catch (NoSuchFieldException nse) {
            nse.printStackTrace();
        }
    }

    /**
     * True while the parent's scroller still has motion in progress.
     */
    private boolean isScrolling() {
        if (null != mOverScroller) {
            return !mOverScroller.isFinished();
        } else if (null != mScroller) {
            return !mScroller.isFinished();
        }
        return false;
    }

    @Override
    public void fling(int velocityX) {

        // The listener is told about the fling, with observerInstance as the source, before the
        // view starts it.
        mScrollListener.onFling(observerInstance, velocityX);

        super.fling(velocityX);
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(false);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setTextSize(OSUtil.convertDPToPixels(15));
    }

    /**
     * The boolean chooses an animated scroll when true and an immediate jump when false; a target
     * equal to the current position is ignored.
     */
    private void updateScrollPosition(int scrollPositionX, boolean showLeftDivider) {

        if (scrollPositionX == getScrollX()) return;

        if (showLeftDivider)
            smoothScrollTo(scrollPositionX, 0);
        else
            scrollTo(scrollPositionX, 0);
    }

    protected void setOnScrollListener(IScrollListener mScrollListener) {
        this.mScrollListener = mScrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A touch down during a running scroll stops it with a zero-velocity fling. The listener
        // gets onFling(0) once, here.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isScrolling()) {

                mScrollListener.onFling(observerInstance, 0);
                super.fling(0);
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scroll changes that happen before a listener is set are not reported.
        if (null != mScrollListener) {
            mScrollListener.onScrollChanged(observerInstance, l);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        canvas.save();
        // The paint is set to BACKGROUND_COLOR on every draw. The rect runs from the container's
        // left and top to the container's width and this view's height, drawn over what the
        // superclass drew.
        mPaint.setColor(BACKGROUND_COLOR);
        canvas.drawRect(new Rect(mItemContainer.getLeft(),
                mItemContainer.getTop(), mItemContainer.getWidth(), getHeight()), mPaint);
        canvas.restore();

    }

    /**
     * Called from the constructor to create the content; onDraw reads mItemContainer, so it must
     * be non-null before the first draw.
     */
    protected abstract void initContainerLayout(Context context);

    /**
     * Invoked through observerInstance when another component sends a new page date.
     */
    protected abstract void updatePageState(Date date);

}
