/*
 * Shows a component's image holders in a RecyclerView, either as a single list running vertically
 * or horizontally, or as a grid when the style has more than one column. When the base class
 * reports loaded holders, onHoldersDataLoaded computes padding, may set the activity title and
 * handles the empty case. It then trims the holders and installs a layout manager, a spacing
 * decoration and an adapter, all chosen by the same column-count test. Both adapters read the
 * layout's holders field directly, so refreshAdapter only has to notify. The decorations and the
 * grid layout manager mirror themselves from AppData's RTL flag.
 */
package com.calletro.genericapp.components.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.components.adapters.RecyclerBaseAdapter;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.APUIUtils;
import com.calletro.util.ui.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerListLayout extends StandAloneComponentLayout {
    /**
     * Stays null until a non-empty load installs it; refreshAdapter checks for that.
     */
    private RecyclerBaseAdapter mAdapter;
    /**
     * The four padding fields hold pixels, converted from dp metadata in onHoldersDataLoaded.
     */
    protected int mLeftPadding = 0;
    protected int mRightPadding = 0;
    protected int mTopPadding = 0;
    protected int mBottomPadding = 0;
    /**
     * Column count (rows for a horizontal grid) from the component style; more than one selects
     * the grid classes.
     */
    protected int numOfColumns = 0;
    protected boolean isVertical;
    protected boolean showTopPadding = false;
    protected boolean showBottomPadding = false;

    /**
     * Optional in the layout; hidden as soon as data arrives or a refresh happens.
     */
    ProgressBar loadingImage;

    public RecyclerListLayout(Context context) {
        super(context, null);
    }

    public RecyclerListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs once the holders are loaded: padding and title are set first, the empty case returns
     * early, and otherwise the list is trimmed and the manager, decoration and adapter are
     * installed.
     */
    @Override
    protected void onHoldersDataLoaded() {
        ComponentMetaData metaData = getMetaData();

        // A non-zero side padding overrides both left and right. For example, side padding 8 gives
        // 8dp on each side whatever the left and right values are, while side padding 0 falls back
        // to the separate values; top and bottom work the same way.
        mLeftPadding = OSUtil.convertDPToPixels(getMetaData().getSidePadding() != 0 ? getMetaData().getSidePadding() : metaData.getLeftPadding());
        mRightPadding = OSUtil.convertDPToPixels(getMetaData().getSidePadding() != 0 ? getMetaData().getSidePadding() : metaData.getRightPadding());
        mTopPadding = OSUtil.convertDPToPixels(getMetaData().getTopBottonPadding() != 0 ? getMetaData().getTopBottonPadding() : metaData.getTopPadding());
        mBottomPadding = OSUtil.convertDPToPixels(getMetaData().getTopBottonPadding() != 0 ? getMetaData().getTopBottonPadding() : metaData.getBottomPadding());
        numOfColumns = getMetaData().getComponentStyle().getNumOfColumns();
        isVertical = getMetaData().isVertical();
        boolean setClipToPadding = getMetaData().isSetClipToPadding();


        showTopPadding = metaData.getComponentStyle().showTopPadding();
        showBottomPadding = metaData.getComponentStyle().showBottomPadding();

        // Empty text and loading views are looked up again on each load, and the progress bar is
        // hidden before anything else so it never stays visible.
        emptyText = (CustomTextView) findViewById(R.id.empty_text);
        loadingImage = findViewById(R.id.loading_image);
        hideProgressBar();

        // The title is pushed to the activity only on phone-style layouts, for a non-empty title
        // outside UI builder mode; the cast requires the context to be a
        // GenericBaseFragmentActivity.
        if (!APUIUtils.shouldUseTabletBehavior()) {

            if (!StringUtil.isEmpty(metaData.getTitle()) && !GenericAppConfigurationUtil.isUIBuilder()) {
                GenericBaseFragmentActivity context = (GenericBaseFragmentActivity) getContext();
                if (ComponentsUtil.shouldUpdateScreenTitle(context)) {
                    context.setTitle(metaData.getTitle());
                }
            }
        }

        RecyclerView listV = findViewById(R.id.listV);
        // Padding is applied before the empty check, so the empty state is padded too. With
        // clip-to-padding false, items can scroll through the padded area.
        listV.setPadding(mLeftPadding, mTopPadding, mRightPadding, mBottomPadding);
        listV.setClipToPadding(setClipToPadding);

        // With no holders, the empty text is shown and refreshAdapter(null) hides the progress bar
        // and notifies any adapter from a previous load; no new adapter is created.
        if (holders == null || holders.size() == 0) {
            displayEmptyTextView(true);
            refreshAdapter(null);
            return;
        }

        int maxItemsNum = getMetaData().getMaxItemsNum();
        // The max item count is applied to holders before the adapter is built, so getItemCount
        // reports the trimmed size.
        removeExtraItems(holders, maxItemsNum);

        LinearLayoutManager linearLayout = getLayoutManager(metaData);
        RecyclerView.ItemDecoration itemDecoration = getItemDecoration(metaData);
        mAdapter = getAdapter(metaData);

        // All three parts come from the same isGrid test, so a grid manager is always paired with
        // grid spacing and grid-sized cells.
        listV.addItemDecoration(itemDecoration);
        listV.setLayoutManager(linearLayout);
        listV.setAdapter(mAdapter);

    }


    private void hideProgressBar() {
        if (loadingImage != null) {
            loadingImage.setVisibility(View.GONE);
        }
    }


    /**
     * The next three factories are protected so a subclass can supply its own versions; each one
     * picks the linear or the grid variant.
     */
    protected RecyclerView.ItemDecoration getItemDecoration(ComponentMetaData componentMetaData) {
        return (!isGrid(componentMetaData)) ? new LinearSpacesItemDecoration(componentMetaData) : new GridSpacesItemDecoration(componentMetaData);
    }

    protected RecyclerBaseAdapter getAdapter(ComponentMetaData componentMetaData) {
        return (!isGrid(componentMetaData)) ? new LinearCellAdapter(getContext(), getMetaData(), holders) : new GridCellAdapter(getContext(), getMetaData(), holders);
    }

    protected LinearLayoutManager getLayoutManager(ComponentMetaData componentMetaData) {
        int orientation = componentMetaData.isVertical() ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL;
        // The grid uses numOfColumns spans, never reverses its layout, and takes its RTL direction
        // from AppData rather than from the view.
        return (!isGrid(componentMetaData)) ? new LinearLayoutManager(getContext(), orientation, false) : new APGridLayoutManager(getContext(), numOfColumns, orientation, false, AppData.isRTL());
    }

    /**
     * A column count of 0 or 1 counts as a linear list.
     */
    private boolean isGrid(ComponentMetaData componentMetaData) {
        return componentMetaData.getComponentStyle().getNumOfColumns() > 1;
    }


    /**
     * The list argument is ignored because the adapters read the holders field directly; notifying
     * is enough to show its current contents.
     */
    @Override
    protected void refreshAdapter(ArrayList<ImageLoader.ImageHolder> holders) {
        hideProgressBar();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Adds a divider-height gap, converted from dp, after every item including the last: below
     * each item when vertical, otherwise on its trailing side (left under RTL, right otherwise).
     */
    public class LinearSpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;
        boolean isVertical;
        /**
         * The RTL flag is read once, when the decoration is built.
         */
        boolean isRTL = AppData.isRTL();

        public LinearSpacesItemDecoration(ComponentMetaData metaData) {
            this.isVertical = metaData.isVertical();
            this.space = OSUtil.convertDPToPixels(metaData.getComponentStyle().getDividerHeight());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (isVertical) {
                outRect.bottom = space;
            } else if (isRTL) {
                outRect.left = space;
            } else {
                outRect.right = space;
            }
        }
    }

    /**
     * Spaces grid cells so every gap is one divider wide while each cell along a row (or column,
     * when horizontal) gives up the same amount. Only the leading edge between lines gets the full
     * space, so the first line sits flush.
     */
    public class GridSpacesItemDecoration extends RecyclerView.ItemDecoration {

        int gridSize = 0;
        private int space;
        boolean isVertical;
        private boolean mNeedSideSpacing = false;
        private boolean mNeedBottomSpacing = false;

        boolean isRTL = AppData.isRTL();

        public GridSpacesItemDecoration(ComponentMetaData metaData) {
            this.isVertical = metaData.isVertical();
            this.space = OSUtil.convertDPToPixels(metaData.getComponentStyle().getDividerHeight());
            this.gridSize = metaData.getComponentStyle().getNumOfColumns();
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Each cell's share of the dividers comes from the parent width in both orientations.
            // Example: width 1000, space 20, 3 columns gives actualSpace (1000-40)/3 = 320.0 and
            // bottomMargin 1000/3 - 320 = 333 - 320 = 13 pixels per cell.
            float actualSpace = (parent.getWidth() - ((float) space * (gridSize - 1))) / gridSize;
            //share of the divider space taken from each cell
            int bottomMargin = (parent.getWidth() / gridSize) - (int) actualSpace;

            // Uses the view's layout position so offsets match where the item is placed now.
            int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
            if (isVertical) {
                verticalOffset(outRect, bottomMargin, itemPosition);
            } else {
                horizontalOffset(outRect, bottomMargin, itemPosition);
            }
        }

        /**
         * In a horizontal grid, position % gridSize is the row. With 3 rows, space 20 and
         * bottomMargin 13, row 0 gets bottom 13, row 1 gets top 7 and bottom 7, and row 2 gets top
         * 13. That makes both gaps 13+7 = 20 while each cell gives up 13.
         */
        private void horizontalOffset(Rect outRect, int bottomMargin, int itemPosition) {
            if (itemPosition < gridSize) {
                outRect.right = outRect.left = 0;
            } else {
                outRect.right = outRect.left = space;
            }

            if (itemPosition % gridSize == 0) {
                outRect.top = 0;
                outRect.bottom = bottomMargin;
                mNeedBottomSpacing = true;

            } else if ((itemPosition + 1) % gridSize == 0) {
                mNeedBottomSpacing = false;
                outRect.bottom = 0;
                outRect.top = bottomMargin;

            } else if (itemPosition % gridSize == 1) {
                mNeedBottomSpacing = false;
                outRect.top = space - bottomMargin;

                if ((itemPosition + 2) % gridSize == 0) {
                    outRect.bottom = space - bottomMargin;
                } else {
                    outRect.bottom = space / 2;
                }

            } else if ((itemPosition + 2) % gridSize == 0) {
                mNeedBottomSpacing = false;
                outRect.top = space / 2;
                outRect.bottom = space - bottomMargin;
            } else {
                mNeedBottomSpacing = false;
                outRect.top = space / 2;
                outRect.bottom = space / 2;
            }

            // Only one side keeps the column space, right under RTL and left otherwise, so columns
            // are separated by a single divider.
            if (isRTL) {
                outRect.left = 0;
            } else {
                outRect.right = 0;
            }
        }


        /**
         * Mirror of horizontalOffset across columns: the first row has no top space and later rows
         * get the full space above. With 3 columns, space 20 and bottomMargin 13, LTR offsets are
         * right 13, then left 7 and right 7, then left 13, which gives 20-pixel gaps. RTL swaps
         * left and right.
         */
        private void verticalOffset(Rect outRect, int bottomMargin, int itemPosition) {
            if (itemPosition < gridSize) {
                outRect.top = 0;
            } else {
                outRect.top = space;
            }

            if (itemPosition % gridSize == 0) {
                outRect.left = isRTL ? bottomMargin : 0;
                outRect.right = isRTL ? 0 : bottomMargin;
                mNeedSideSpacing = true;

            } else if ((itemPosition + 1) % gridSize == 0) {
                mNeedSideSpacing = false;
                outRect.right = isRTL ? bottomMargin : 0;
                outRect.left = isRTL ? 0 : bottomMargin;

            } else if (itemPosition % gridSize == 1) {
                // The second cell of a row is found by its position, so this branch serves it in
                // whatever order offsets are requested. With two columns it is never reached.
                mNeedSideSpacing = false;
                if (isRTL) {
                    outRect.right = space - bottomMargin;
                    if ((itemPosition + 2) % gridSize == 0) {
                        outRect.left = space - bottomMargin;
                    } else {
                        outRect.left = space / 2;
                    }
                } else {
                    outRect.left = space - bottomMargin;

                    if ((itemPosition + 2) % gridSize == 0) {
                        outRect.right = space - bottomMargin;
                    } else {
                        outRect.right = space / 2;
                    }
                }

            } else if ((itemPosition + 2) % gridSize == 0) {
                mNeedSideSpacing = false;
                // Reached only with four or more columns, by the column just before the last; it
                // takes half the space on one side and what the last column leaves over on the
                // other.
                outRect.left = isRTL ? space - bottomMargin : space / 2;
                outRect.right = isRTL ? space / 2 : space - bottomMargin;
            } else {
                // Inner columns away from both ends split the space in halves on each side.
                mNeedSideSpacing = false;
                outRect.left = space / 2;
                outRect.right = space / 2;
            }

            outRect.bottom = 0;
        }
    }

    /**
     * Linear cells fill the cross axis of the list minus its padding, and their length along the
     * list is set from the metadata aspect ratio through ComponentsUtil.
     */
    private class LinearCellAdapter extends RecyclerBaseAdapter {

        public LinearCellAdapter(Context context, ComponentMetaData componentMetaData, List<ImageLoader.ImageHolder> holders) {
            super(context, componentMetaData, holders);
        }

        @Override
        public int getItemCount() {
            return RecyclerListLayout.this.holders.size();
        }

        @Override
        public ComponentsUtil.CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cellContainer = LayoutInflater.from(parent.getContext()).inflate(OSUtil.getLayoutResourceIdentifier(RecyclerListLayout.this.getMetaData().getComponentStyle().getCellLayoutName()), parent, false);

            if (metadata.isVertical()) {
                // Uses the parent's current size, so cells created before the RecyclerView is laid
                // out are sized from a width of 0.
                cellContainer.getLayoutParams().width = parent.getWidth() - parent.getPaddingRight() - parent.getPaddingLeft();
                cellContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                ComponentsUtil.setComponentLayoutHeightSize(cellContainer, metadata.getCellAspectRatio());
            } else {
                cellContainer.getLayoutParams().height = parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
                cellContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                ComponentsUtil.setComponentLayoutWidhtSize(cellContainer, metadata.getCellAspectRatio());
            }


            return new ComponentsUtil.CellViewHolder(cellContainer);
        }

        /**
         * Adapter positions map one to one onto holders.
         */
        @Override
        protected int calcPosition(int realPosition) {
            return realPosition;
        }
    }

    /**
     * Grid cells split the parent's measured size, minus padding and dividers, evenly between the
     * columns; the other dimension comes from the aspect ratio.
     */
    private class GridCellAdapter extends RecyclerBaseAdapter {

        public GridCellAdapter(Context context, ComponentMetaData componentMetaData, List<ImageLoader.ImageHolder> holders) {
            super(context, componentMetaData, holders);
        }

        @Override
        public int getItemCount() {
            return RecyclerListLayout.this.holders.size();
        }

        @Override
        public ComponentsUtil.CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cellContainer = LayoutInflater.from(parent.getContext()).inflate(OSUtil.getLayoutResourceIdentifier(RecyclerListLayout.this.getMetaData().getComponentStyle().getCellLayoutName()), parent, false);

            OSUtil.getActivityDisplayWidth((Activity) RecyclerListLayout.this.getContext());

            if (metadata.isVertical()) {
                // Padding is recomputed from metadata in dp rather than read from the parent: a
                // non-zero side padding counts twice, otherwise left plus right. Example: width
                // 1000px, total padding 40px, divider 20px, 3 columns gives (1000 - 40 - 20*2)/3 =
                // 306 pixels, since integer division drops the remainder.
                int side_padding = RecyclerListLayout.this.getMetaData().getSidePadding() != 0 ? metadata.getSidePadding() * 2 : metadata.getLeftPadding() + metadata.getRightPadding();
                int sidePadding = OSUtil.convertDPToPixels(side_padding);
                cellContainer.getLayoutParams().width = (parent.getMeasuredWidth() - sidePadding - (int) OSUtil.convertDPToPixels(metadata.getComponentStyle().getDividerHeight()) * (metadata.getComponentStyle().getNumOfColumns() - 1)) / metadata.getComponentStyle().getNumOfColumns();

                ComponentsUtil.setComponentLayoutHeightSize(cellContainer, metadata.getCellAspectRatio());
            } else {
                // Horizontal grids apply the same arithmetic to height, with the column count used
                // as the number of rows.
                int top_bottom_padding = RecyclerListLayout.this.getMetaData().getTopBottonPadding() != 0 ? metadata.getTopBottonPadding() * 2 : metadata.getTopPadding() + metadata.getBottomPadding();
                int topBottomPadding = (int) OSUtil.convertDPToPixels(top_bottom_padding);
                cellContainer.getLayoutParams().height = (parent.getMeasuredHeight() - topBottomPadding - (int) OSUtil.convertDPToPixels(metadata.getComponentStyle().getDividerHeight()) * (metadata.getComponentStyle().getNumOfColumns() - 1)) / metadata.getComponentStyle().getNumOfColumns();

                ComponentsUtil.setComponentLayoutWidhtSize(cellContainer, metadata.getCellAspectRatio());
            }

            return new ComponentsUtil.CellViewHolder(cellContainer);
        }

        @Override
        protected int calcPosition(int realPosition) {
            return realPosition;
        }
    }


    /**
     * Makes the grid's span order follow the RTL flag it is given instead of the RecyclerView's
     * own layout direction, so it matches the RTL choice in the spacing decorations.
     */
    public class APGridLayoutManager extends GridLayoutManager {
        //to support RTL:

        boolean isRTL = false;

        public APGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout, boolean isRTL) {
            super(context, spanCount, orientation, reverseLayout);
            this.isRTL = isRTL;
        }

        //to support RTL:
        @Override
        protected boolean isLayoutRTL() {
            return isRTL;
        }


    }


}
