/*
 * Customizes TV rail and card presentation for one family on top of the base Family defaults. Rail
 * headers use the card-title text size and font. Horizontal grids are pinned to a fixed high-edge
 * pixel offset. A card subtitle drops to one line when the title, measured with the same
 * card-title typeface and size, is wider than the card width minus padding on both sides. Badges,
 * selection elevation and rail shifting are turned on and shadows are off. The background is
 * reloaded only when a custom background drawable is packaged.
 */
package com.calletro.genericapp.androidTv.family;

import android.app.Activity;
import android.widget.TextView;

import androidx.leanback.widget.BaseGridView;

import com.calletro.genericapp.androidTv.PicassoBackgroundManager;
import com.calletro.genericapp.androidTv.helpers.CardTitleStyle;
import com.calletro.genericapp.androidTv.helpers.RailHeaderStyle;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.TextUtil;

public class ChagresFamily extends Family {

    private static final int GRID_WINDOW_ALIGNMENT_OFFSET_PX = -1386;
    private static final int SHIFTED_RAIL_ALIGNMENT_OFFSET_PX = 100;

    @Override
    public void decorate(TextView railHeaderView) {
        // The base call sets the header color from a resource if one exists; the size and font set
        // here are applied after it.
        super.decorate(railHeaderView);

        RailHeaderStyle style = new RailHeaderStyle("TvCardTitle");
        railHeaderView.setTextSize(style.getSize());
        TextUtil.setTextFont(railHeaderView, style.getFontName());
    }

    @Override
    public void decorateHorizontalGrid(BaseGridView gridView) {
        gridView.setWindowAlignment(BaseGridView.WINDOW_ALIGN_HIGH_EDGE);
        // The percent offset is disabled on the next line, so this fixed pixel offset from the
        // high edge alone positions the window.
        gridView.setWindowAlignmentOffset(GRID_WINDOW_ALIGNMENT_OFFSET_PX);
        gridView.setWindowAlignmentOffsetPercent(BaseGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);
        gridView.setItemAlignmentOffsetPercent(0);
    }

    /**
     * If the title does not fit in one line, the subtitle is limited to one line
     */
    @Override
    public void decorateCardTitleAndSubtitle(TextView titleView, TextView subtitleView) {
        String titleText = getText(titleView);
        String subtitleText = getText(subtitleView);
        // When the subtitle is empty its max line count is left as it was.
        if (StringUtil.isNotEmpty(subtitleText)) {
            // A title wider than the container is taken to wrap to a second line, so the subtitle
            // gets 1 line, otherwise 2. For example, a 500 px title in a 400 px container gives 1.
            // An empty title measures 0 and leaves 2.
            int lineCount = getTextWidth(titleText) > getTextContainerWidth() ? 1 : 2;
            subtitleView.setMaxLines(lineCount);
        }
    }

    private String getText(TextView view) {
        // Null views or null text become an empty string, so the emptiness checks never receive
        // null.
        return view != null && view.getText() != null ? view.getText().toString() : "";
    }

    /**
     * Width available for the card title text
     */
    private int getTextContainerWidth() {
        // The padding is subtracted once for each side and the float result is rounded; width 300
        // and padding 10 give 280.
        return Math.round(OSUtil.getUnscaledDimension("family_3_horizontal_list_1_width")
                - OSUtil.getUnscaledDimension("family_3_horizontal_list_1_text_padding") * 2.0F);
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
        // The fixed offset goes through the pixel-to-dp conversion before callers use it to shift
        // rails.
        return OSUtil.convertPixelsToDP(SHIFTED_RAIL_ALIGNMENT_OFFSET_PX);
    }

    @Override
    public boolean willDisplayBadgeDrawable() {
        return true;
    }

    @Override
    public boolean willDisplayElevationWhenSelected() {
        return true;
    }

    @Override
    public boolean willDisplayShadow() {
        return false;
    }

    @Override
    public boolean willRailsShiftVerticalAlignment() {
        return true;
    }

    @Override
    public void resetBackgroundIfNeeded(Activity activity) {
        // A lookup result of 0 or below means no custom background resource exists, so the
        // background is left alone.
        if(OSUtil.getDrawableResourceIdentifier("custom_background_1") > 0) {
            new PicassoBackgroundManager(activity).updateBackgroundWithDelay();
        }
    }
}
