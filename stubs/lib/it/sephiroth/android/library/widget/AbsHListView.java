/*
 * Stand-in for HListView's it.sephiroth.android.library.widget.AbsHListView
 * (it.sephiroth.android.library.horizontallistview:hlistview is not served here). A working, plain
 * horizontal list: every adapter item is a child (no view recycling), laid out left to right with
 * a divider gap, scrolled by touch drags and flings, with the scroll listener and item clicks of
 * the original.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * A horizontal list that makes a child view for every adapter item at once and lays the children
 * out by hand. showAdapter installs the adapter and rebuilds all children on each data change.
 * onMeasure and onLayout size and place the children with divider gaps and clamp scrollOffset.
 * Touch drags, flings and computeScroll all move the content through scrollByPixels, which shifts
 * the children and reports to the scroll listener. The library creates views only for visible
 * positions and reuses off-screen ones, but here every item view stays attached, so a large
 * adapter costs one view per item.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(AbsHListView view, int scrollState);

        void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * The adapter whose items are shown (a header/footer wrapper when there are such views).
     */
    protected ListAdapter mAdapter;
    /**
     * The divider is only an empty gap of this width in this stub, while the library's list also
     * draws a divider drawable in it.
     */
    protected int mDividerWidth;
    protected boolean mHeaderDividersEnabled = true;
    protected boolean mFooterDividersEnabled = true;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildChildren();
        }

        @Override
        public void onInvalidated() {
            rebuildChildren();
        }
    };
    private ListAdapter observedAdapter;
    private OnScrollListener onScrollListener;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private int scrollOffset;
    private int maxScrollOffset;
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private float downX;
    private float lastX;
    private boolean dragging;

    public AbsHListView(Context context) {
        this(context, null);
    }

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        setFocusableInTouchMode(true);
        setWillNotDraw(false);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
        notifyScroll();
    }

    /**
     * Shows the adapter's items and follows its changes (observed on the given adapter, shown
     * through mAdapter).
     */
    protected void showAdapter(ListAdapter shown, ListAdapter observed) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        mAdapter = shown;
        observedAdapter = observed;
        if (observedAdapter != null) {
            observedAdapter.registerDataSetObserver(dataSetObserver);
        }
        scrollOffset = 0;
        rebuildChildren();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public View getSelectedView() {
        // This stub has no selection state and always gives null, whereas the library's list
        // returns the child at the selected position.
        return null;
    }

    /**
     * Scrolls the item at the position to the start.
     */
    @Override
    public void setSelection(int position) {
        // This only scrolls, and only when the position already has a child. The library records
        // the position as selected and lays out around it. Here an out-of-range position, or a
        // call made before the first layout while maxScrollOffset is still 0, does nothing.
        View child = position >= 0 && position < getChildCount() ? getChildAt(position) : null;
        if (child != null) {
            scrollByPixels(child.getLeft() - getPaddingLeft());
        }
    }

    protected int getHeaderViewsCount() {
        return 0;
    }

    protected int getFooterViewsCount() {
        return 0;
    }

    private void rebuildChildren() {
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // convertView is always null here, so the adapter builds a new view for every
                // position on each data change, whereas the library passes back recycled views.
                View child = mAdapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int available = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom());
        int maxChildHeight = 0;
        int contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            child.measure(childWidthSpec(params), childHeightSpec(params, heightMode, available));
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
            contentWidth += child.getMeasuredWidth() + gapAfter(i);
        }
        int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
                : maxChildHeight + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            // match_parent children take the height found
            int childHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    child.measure(childWidthSpec(child.getLayoutParams()), MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
                }
            }
        }
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? contentWidth + getPaddingLeft() + getPaddingRight()
                : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private static int childWidthSpec(ViewGroup.LayoutParams params) {
        return params.width >= 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    private static int childHeightSpec(ViewGroup.LayoutParams params, int heightMode, int available) {
        if (params.height >= 0) {
            return MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        }
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        return MeasureSpec.makeMeasureSpec(available,
                params.height == ViewGroup.LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY
                        ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
    }

    /**
     * The divider gap after child i: none after the last child, after the last header when header
     * dividers are off, or before the first footer when footer dividers are off.
     */
    private int gapAfter(int i) {
        int count = getChildCount();
        if (i >= count - 1) {
            return 0;
        }
        if (!mHeaderDividersEnabled && i == getHeaderViewsCount() - 1) {
            return 0;
        }
        if (!mFooterDividersEnabled && i + 1 == count - getFooterViewsCount()) {
            return 0;
        }
        return mDividerWidth;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            contentWidth += getChildAt(i).getMeasuredWidth() + gapAfter(i);
        }
        maxScrollOffset = Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
        scrollOffset = Math.min(scrollOffset, maxScrollOffset);
        int x = getPaddingLeft() - scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + gapAfter(i);
        }
        notifyScroll();
    }

    /**
     * Moves the content by dx pixels (positive shows later items), within its ends.
     */
    protected boolean scrollByPixels(int dx) {
        int newOffset = Math.max(0, Math.min(maxScrollOffset, scrollOffset + dx));
        int delta = newOffset - scrollOffset;
        if (delta == 0) {
            return false;
        }
        scrollOffset = newOffset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(-delta);
        }
        invalidate();
        notifyScroll();
        return true;
    }

    private void notifyScroll() {
        if (onScrollListener == null) {
            return;
        }
        int first = -1;
        int visible = 0;
        int start = getPaddingLeft();
        int end = getWidth() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getRight() > start && child.getLeft() < end) {
                if (first < 0) {
                    first = i;
                }
                visible++;
            }
        }
        onScrollListener.onScroll(this, Math.max(first, 0), visible, mAdapter != null ? mAdapter.getCount() : 0);
    }

    private void setScrollState(int state) {
        if (state != scrollState) {
            scrollState = state;
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = !scroller.isFinished();
                scroller.forceFinished(true);
                trackVelocity(event);
                return dragging;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(event);
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    startDragging(event);
                }
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackVelocity(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                scroller.forceFinished(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    startDragging(event);
                }
                if (dragging) {
                    scrollByPixels(Math.round(lastX - event.getX()));
                    lastX = event.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getXVelocity();
                    if (Math.abs(velocity) > minFlingVelocity && maxScrollOffset > 0) {
                        scroller.fling(scrollOffset, 0, -velocity, 0, 0, maxScrollOffset, 0, 0);
                        setScrollState(OnScrollListener.SCROLL_STATE_FLING);
                        postInvalidateOnAnimation();
                    } else {
                        setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                    }
                } else {
                    performClickAt(event.getX(), event.getY());
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                endTouch();
                return true;
            default:
                return true;
        }
    }

    private void startDragging(MotionEvent event) {
        dragging = true;
        lastX = event.getX();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void performClickAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                if (mAdapter != null && mAdapter.isEnabled(i)) {
                    performItemClick(child, i, mAdapter.getItemId(i));
                }
                return;
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollByPixels(scroller.getCurrX() - scrollOffset);
            postInvalidateOnAnimation();
        } else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        scroller.forceFinished(true);
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return scrollOffset;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return maxScrollOffset + getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }
}
