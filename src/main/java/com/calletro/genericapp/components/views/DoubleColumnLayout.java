/*
 * Shows one list of holders in two vertical RecyclerViews that scroll together, with items split
 * alternately between them. Even holder indexes go to the left column in LTR and to the right
 * column in RTL. Each column's scroll delta is replayed on the other column after a short delay,
 * and the scrollingSide flag stops the replay from echoing back. userScrollableSide records which
 * column the user is dragging, and ColumnTouchBlocker drops move events in the other column.
 * onHoldersDataLoaded must run its steps in order: views are found before margins and adapters are
 * applied, and paddings are read before margins and decorations use them.
 */
package com.calletro.genericapp.components.views;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.components.adapters.RecyclerBaseAdapter;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.ui.CustomTextView;

import java.util.ArrayList;

public class DoubleColumnLayout extends StandAloneComponentLayout {

    /**
     * Delay in milliseconds before one column's scroll is replayed on the other.
     */
    private static final int DELAY_MILLIS = 50;
    private RecyclerView lhs, rhs;
    private boolean isRTL;
    private int dividerHeight;

    private enum ColumnSide {
        LEFT, RIGHT
    }

    /**
     * Column the user is currently dragging, or null when no drag is active; only this column
     * accepts move events.
     */
    private ColumnSide userScrollableSide = null;
    /**
     * Set while one column is replaying a scroll on the other, so the other column's onScrolled
     * does not bounce the same delta back.
     */
    private ColumnSide scrollingSide = null;
    private int mLeftPadding;
    private int mRightPadding;
    private int mTopPadding;
    private int mBottomPadding;

    public DoubleColumnLayout(Context context) {
        super(context);
    }

    public DoubleColumnLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onHoldersDataLoaded() {
        findViews();
        extractStyleFromMetaData();
        setMargins();
        configureRecyclerViews();
    }

    private void findViews() {
        lhs = findViewById(R.id.lhs);
        rhs = findViewById(R.id.rhs);
        emptyText = (CustomTextView) findViewById(R.id.empty_text);
    }

    private void extractStyleFromMetaData() {
        ComponentMetaData metaData = getMetaData();
        // A non-zero side padding overrides the separate left and right paddings, and the
        // top-bottom padding does the same for top and bottom. For example, side padding 0 with
        // left padding 8 gives 8dp, which is then converted to pixels.
        mLeftPadding = OSUtil.convertDPToPixels(getMetaData().getSidePadding() != 0 ? getMetaData().getSidePadding() : metaData.getLeftPadding());
        mRightPadding = OSUtil.convertDPToPixels(getMetaData().getSidePadding() != 0 ? getMetaData().getSidePadding() : metaData.getRightPadding());
        mTopPadding = OSUtil.convertDPToPixels(getMetaData().getTopBottonPadding() != 0 ? getMetaData().getTopBottonPadding() : metaData.getTopPadding());
        mBottomPadding = OSUtil.convertDPToPixels(getMetaData().getTopBottonPadding() != 0 ? getMetaData().getTopBottonPadding() : metaData.getBottomPadding());
        // Divider height serves as both the vertical gap between items and the total horizontal
        // gap between the two columns.
        dividerHeight = OSUtil.convertDPToPixels(metaData.getComponentStyle().getDividerHeight());
        isRTL = AppData.isRTL();
    }

    private void setMargins() {
        ViewGroup.MarginLayoutParams lhsLayoutParams = (ViewGroup.MarginLayoutParams)lhs.getLayoutParams();
        // Each column takes half the divider on its inner edge. Because of integer division, a
        // 10px divider gives 5px per side, and a 9px divider gives 4px per side, 8px in total.
        lhsLayoutParams.setMargins(mLeftPadding, 0, dividerHeight/2 , 0);
        lhs.setLayoutParams(lhsLayoutParams);

        ViewGroup.MarginLayoutParams rhsLayoutParams = (ViewGroup.MarginLayoutParams)rhs.getLayoutParams();
        rhsLayoutParams.setMargins(dividerHeight/2, 0, mRightPadding, 0);
        rhs.setLayoutParams(rhsLayoutParams);
    }

    private void configureRecyclerViews() {
        // Each column needs its own manager instance, because RecyclerView refuses a layout
        // manager that is already attached to another view.
        LinearLayoutManager llManager = new SmoothScrollLayoutManager(getContext());
        LinearLayoutManager rlManager = new SmoothScrollLayoutManager(getContext());
        lhs.setLayoutManager(llManager);
        rhs.setLayoutManager(rlManager);
        lhs.setAdapter(new ColumnAdapter(ColumnSide.LEFT));
        rhs.setAdapter(new ColumnAdapter(ColumnSide.RIGHT));
        lhs.addItemDecoration(new ItemOffsetDecoration());
        rhs.addItemDecoration(new ItemOffsetDecoration());
        rhs.addOnScrollListener(new ColumnScrollListener(ColumnSide.RIGHT));
        lhs.addOnScrollListener(new ColumnScrollListener(ColumnSide.LEFT));
        lhs.setOnTouchListener(new ColumnTouchBlocker(ColumnSide.LEFT));
        rhs.setOnTouchListener(new ColumnTouchBlocker(ColumnSide.RIGHT));
    }

    /**
     * Both adapters read their counts and view types from the layout's holders field, so they see
     * the new list once it is assigned and both are notified.
     */
    @Override
    protected void refreshAdapter(ArrayList<ImageLoader.ImageHolder> holders) {
        this.holders = holders;
        lhs.getAdapter().notifyDataSetChanged();
        rhs.getAdapter().notifyDataSetChanged();
    }

    private class SmoothScrollLayoutManager extends LinearLayoutManager {

        public SmoothScrollLayoutManager(Context context) {
            super(context);
        }

        public SmoothScrollLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public SmoothScrollLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public void smoothScrollToPosition(final RecyclerView recyclerView, RecyclerView.State state, final int position) {

            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(DoubleColumnLayout.this.getContext()) {

                private static final float SPEED = 300f;

                // Return the milliseconds it takes to travel 1 pixel.
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Milliseconds per pixel shrink as density grows. At 480 dpi this gives
                    // 300/480 = 0.625 ms per pixel, so 1000 pixels take about 625 ms.
                    return SPEED / displayMetrics.densityDpi;
                }

                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    // With no attached children the direction cannot be judged, so null is
                    // returned.
                    if (getChildCount() == 0) {
                        return null;
                    }
                    final int firstChildPos = getPosition(getChildAt(0));
                    // A target above the first attached child scrolls up (-1); any other target
                    // scrolls down (+1). Only the vertical component is set.
                    final int direction = targetPosition < firstChildPos ? -1 : 1;
                    return new PointF(0, direction);
                }
            };

            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    private class ColumnAdapter extends RecyclerBaseAdapter {

        ColumnSide side;

        public ColumnAdapter(ColumnSide columnSide) {
            super(DoubleColumnLayout.this.getContext(), DoubleColumnLayout.this.getMetaData(), DoubleColumnLayout.this.holders);
            side = columnSide;
        }

        @Override
        public ImageCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    OSUtil.getLayoutResourceIdentifier(
                            DoubleColumnLayout.this.getMetaData().getComponentStyle().getCellLayoutName()),
                    parent,
                    false);
            // The inflated cell is forced to the column's full width and to wrap its height before
            // the aspect-ratio helper sizes it.
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ComponentsUtil.setComponentLayoutHeightSize(view, DoubleColumnLayout.this.getMetaData().getCellAspectRatio());

            return new ImageCellViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            // Converts the row in this column to an index into the shared holders list before
            // reading the cell type. The view type is the CellItemType ordinal, and any failure,
            // such as a missing or unknown type, falls back to 0.
            position = calcPosition(position);

            // position in the view type is the same as its position in the item views enum
            try {
                return GenericAppConstants.CellItemType.valueOf(DoubleColumnLayout.this.holders.get(position)
                        .getExtension("cell type")).ordinal();
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public int getItemCount() {

            // The column holding odd indexes gets floor(n/2) rows and the other column gets
            // ceil(n/2). With 5 holders, the even column shows 0, 2 and 4 (3 rows) and the odd
            // column shows 1 and 3 (2 rows).
            if ((isRTL && ColumnSide.LEFT.equals(side)) || (!isRTL && ColumnSide.RIGHT.equals(side))) {
                return DoubleColumnLayout.this.holders.size() / 2;
            }

            return (int) Math.ceil((double) DoubleColumnLayout.this.holders.size() / 2);
        }

        @Override
        protected int calcPosition(int position) {
            // Row r in the odd-index column maps to holder 2r+1, and in the even-index column to
            // 2r. For example, row 1 maps to holder 3 or holder 2.
            if ((isRTL && ColumnSide.LEFT.equals(side)) || (!isRTL && ColumnSide.RIGHT.equals(side))) {
                return position * 2 + 1;
            } else {
                return position * 2;
            }
        }

    }

    private class ImageCellViewHolder extends ComponentsUtil.CellViewHolder {

        public ImageView imageView;

        public ImageCellViewHolder(View view) {
            super(view);
        }

    }

    private class ColumnTouchBlocker implements View.OnTouchListener {
        private ColumnSide side;

        public ColumnTouchBlocker(ColumnSide side) {
            this.side = side;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            //Block RecyclerView touch events if the other column is scrolling
            if (action != MotionEvent.ACTION_MOVE) {
                return false;
            }
            // Only move events are consumed, and only while the other column owns the drag. Down,
            // up and other events still pass through, so taps keep working.
            return userScrollableSide != null && !side.equals(userScrollableSide);
        }
    }

    private class ColumnScrollListener extends RecyclerView.OnScrollListener {
        private ColumnSide columnSide;

        public ColumnScrollListener(ColumnSide columnSide) {
            this.columnSide = columnSide;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // When a column comes to rest with its last item fully visible, the other column
                // is sent to its bottom; when the first item is fully visible, the other goes to
                // its top. The last-item check comes first, so a column whose items all fit sends
                // the other to its bottom.
                if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() == recyclerView.getLayoutManager().getItemCount() - 1) {
                    smoothScrollToBottom();
                } else if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
                    smoothScrollToTop();
                }
            }
            // A drag claims ownership only if no column holds it. Any non-dragging state reported
            // by the owning column, such as settling or idle, releases it.
            if (userScrollableSide == null && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                //The side the user drags becomes the scrollable one
                userScrollableSide = columnSide;
            } else {
                if (columnSide.equals(userScrollableSide) && newState != RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrollableSide = null;
                }
            }
        }

        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            if (ColumnSide.LEFT.equals(columnSide)) {
                //Ignore toggled scroll events
                if (!ColumnSide.RIGHT.equals(scrollingSide)) {

                    // The same pixel delta is replayed on the right column after DELAY_MILLIS.
                    // scrollingSide stays set while scrollBy runs, because the right column's
                    // onScrolled fires during that call and must see it.
                    rhs.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollingSide = ColumnSide.LEFT;
                            rhs.scrollBy(dx, dy);
                            scrollingSide = null;
                        }
                    }, DELAY_MILLIS);
                }
            } else if (ColumnSide.RIGHT.equals(columnSide)) {

                //Ignore toggled scroll events
                if (!ColumnSide.LEFT.equals(scrollingSide)) {
                    // Mirror of the branch above: the right column's delta is replayed on the left
                    // one, and the flag marks the right side as its source.
                    lhs.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollingSide = ColumnSide.RIGHT;
                            lhs.scrollBy(dx, dy);
                            scrollingSide = null;
                        }
                    }, DELAY_MILLIS);
                }
            }
        }

        private void smoothScrollToTop() {
            // Acts on the opposite column, not on the one that came to rest.
            RecyclerView recyclerView = columnSide.equals(ColumnSide.LEFT) ? rhs : lhs;
            scrollingSide = columnSide;
            recyclerView.smoothScrollToPosition(0);
            scrollingSide = null;
        }

        private void smoothScrollToBottom() {
            RecyclerView recyclerView = columnSide.equals(ColumnSide.LEFT) ? rhs : lhs;
            // An empty column is skipped, since itemCount - 1 would be -1.
            if (recyclerView.getLayoutManager().getItemCount() == 0) {
                return;
            }
            scrollingSide = columnSide;
            recyclerView.smoothScrollToPosition(recyclerView.getLayoutManager().getItemCount() - 1);
            scrollingSide = null;
        }
    }

    private class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        public ItemOffsetDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The first item gets the top padding and every later item gets the divider above it;
            // only the last item gets the bottom padding. With 3 items, the top offsets are
            // padding, divider, divider, and only item 2 gets a bottom offset.
            outRect.top = parent.getChildAdapterPosition(view) == 0 ? mTopPadding : dividerHeight ;
            outRect.bottom = parent.getChildAdapterPosition(view) == state.getItemCount() - 1 ? mBottomPadding : 0;

        }
    }

}
