/*
 * Customizes TV rail, grid and card presentation for another family. The card-title style field
 * sets the header size and font and is also added into the shifted rail alignment, so the header
 * size and the rail offset move together. Horizontal and vertical grids are pinned to fixed
 * high-edge pixel offsets and share one horizontal spacing. Card subtitles drop to one line when
 * the measured title exceeds the card width minus padding. Grid refreshes go through
 * RefreshAnimator rather than the base insertion. Badges, elevation, shadows and detail views on
 * the rails screen are all turned off.
 */
package com.calletro.genericapp.androidTv.family;

import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseGridView;

import com.calletro.genericapp.androidTv.helpers.CardTitleStyle;
import com.calletro.genericapp.androidTv.helpers.RailHeaderStyle;
import com.calletro.genericapp.androidTv.helpers.RefreshAnimator;
import com.calletro.genericapp.androidTv.models.CardRow;
import com.calletro.genericapp.androidTv.presenters.APVerticalGridPresenter;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.TextUtil;

public class DanubeFamily extends Family {

    private static final int HORIZONTAL_GRID_WINDOW_ALIGNMENT_OFFSET_PX = -1386;
    private static final int VERTICAL_GRID_WINDOW_ALIGNMENT_OFFSET_PX = -663;
    private static final int SHIFTED_RAIL_ALIGNMENT_OFFSET_PX = 4;
    private static final int GRID_SPACING_PX = 10;

    /**
     * Created once per instance and read both by decorate and by getShiftedRailAlignment.
     */
    private RailHeaderStyle railHeaderStyle = new RailHeaderStyle("TvCardTitle");

    /**
     * RefreshAnimator has no fields, so one instance serves every grid refresh of this family.
     */
    private RefreshAnimator refreshAnimator = new RefreshAnimator();

    @Override
    public void decorate(TextView railHeaderView) {
        super.decorate(railHeaderView);

        railHeaderView.setTextSize(railHeaderStyle.getSize());
        TextUtil.setTextFont(railHeaderView, railHeaderStyle.getFontName());
    }

    @Override
    public void decorateHorizontalGrid(BaseGridView gridView) {
        gridView.setWindowAlignment(BaseGridView.WINDOW_ALIGN_HIGH_EDGE);
        // The vertical grid uses its own offset below. In both grids the percent offset is
        // disabled, so only the pixel offset positions the window.
        gridView.setWindowAlignmentOffset(HORIZONTAL_GRID_WINDOW_ALIGNMENT_OFFSET_PX);
        gridView.setWindowAlignmentOffsetPercent(BaseGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);
        gridView.setItemAlignmentOffsetPercent(0);
        // The spacing constant is converted from pixels to dp before it is applied.
        gridView.setHorizontalSpacing(OSUtil.convertPixelsToDP(GRID_SPACING_PX));
    }

    @Override
    public void decorateVerticalGrid(BaseGridView gridView) {
        gridView.setWindowAlignment(BaseGridView.WINDOW_ALIGN_HIGH_EDGE);
        gridView.setWindowAlignmentOffset(VERTICAL_GRID_WINDOW_ALIGNMENT_OFFSET_PX);
        gridView.setWindowAlignmentOffsetPercent(BaseGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);
        gridView.setItemAlignmentOffsetPercent(0);
        gridView.setHorizontalSpacing(OSUtil.convertPixelsToDP(GRID_SPACING_PX));
    }

    /**
     * The description, if exists, occupies 2 lines. Yet, the title can be one or 2 lines. That is,
     * if the title is big enough the description should be limited to one line
     */
    @Override
    public void decorateCardTitleAndSubtitle(TextView titleView, TextView subtitleView) {
        String titleText = getText(titleView);
        String subtitleText = getText(subtitleView);
        if (StringUtil.isNotEmpty(subtitleText)) {
            // Example: a 350 px title against a 300 px container gives 1 subtitle line, while a
            // 250 px title gives 2. An empty subtitle is left untouched.
            int lineCount = getTextWidth(titleText) > getTextContainerWidth() ? 1 : 2;
            subtitleView.setMaxLines(lineCount);
        }
    }

    private String getText(TextView view) {
        return view != null && view.getText() != null ? view.getText().toString() : "";
    }

    private int getTextContainerWidth() {
        // The padding resource is subtracted once per side, so a width of 320 and padding of 12
        // give 296.
        return Math.round(OSUtil.getUnscaledDimension("family_danube_horizontal_list_2_width")
                - OSUtil.getUnscaledDimension("family_danube_horizontal_list_2_text_padding") * 2.0F);
    }

    private int getTextWidth(String text) {
        return StringUtil.isNotEmpty(text) ? measureTextWidth(text) : 0;
    }

    /**
     * Measures the width of the text as rendered with the card title style
     */
    private int measureTextWidth(String text) {
        CardTitleStyle cardTitleStyle = new CardTitleStyle("TvCardTitle");
        return TextUtil.measureTextWidth(
                text,
                cardTitleStyle.getTypeface(),
                cardTitleStyle.getSize());
    }

    @Override
    public int getShiftedRailAlignment() {
        // The header text size is added to the fixed offset before conversion. For example, a size
        // of 20 means 24 is the value converted.
        return OSUtil.convertPixelsToDP(SHIFTED_RAIL_ALIGNMENT_OFFSET_PX + railHeaderStyle.getSize());
    }

    @Override
    public boolean willDisplayBadgeDrawable() {
        return false;
    }

    @Override
    public boolean willDisplayElevationWhenSelected() {
        return false;
    }

    @Override
    public boolean willDisplayShadow() {
        return false;
    }

    @Override
    public boolean doesSupportDetailViewOnRailsScreen() {
        return false;
    }

    @Override
    public boolean willRailsShiftVerticalAlignment() {
        return true;
    }

    @Override
    public void refreshGrid(ArrayObjectAdapter adapter, CardRow row, APVerticalGridPresenter presenter) {
        // Unlike the base version, which only inserts cards at index 0, the animator clears the
        // adapter first, so the row's cards replace the grid's contents.
        refreshAnimator.refresh(adapter, presenter.getGridView(), row);
    }
}
