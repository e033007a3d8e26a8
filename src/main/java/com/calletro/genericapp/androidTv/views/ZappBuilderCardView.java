/*
 * A focusable leanback card that finds its child views by resource name after inflation. Its
 * setters fill in the title, subtitle, badge, duration, start and end times, and a progress bar of
 * elapsed time. Most setters do nothing when the layout lacks their view, so one class serves
 * layouts that leave parts out. The main image fades in on attach when its alpha is 0 and is made
 * opaque again on detach. Focus and selection are added back into the drawable state.
 */
package com.calletro.genericapp.androidTv.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.calletro.genericapp.utils.GenericDateUtil;
import com.calletro.genericapp.views.CustomProgressBar;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.DateTextView;

import java.util.Arrays;
import java.util.Date;

public class ZappBuilderCardView extends BaseCardView {
    private ImageView mImageView;
    private TextView mTitleView;
    private TextView mSubTitleView;
    private TextView mDurationView;
    private ImageView mBadgeImage;
    private DateTextView mStartTimeView;
    private DateTextView mEndTimeView;
    private CustomProgressBar mProgressBar;
    /**
     * Set by the attach and detach callbacks; fadeIn animates only while it is true.
     */
    private boolean mAttachedToWindow;

    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getSubtitleView() {
        return mSubTitleView;
    }

    public ZappBuilderCardView(Context context) {
        this(context, null);
    }

    public ZappBuilderCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZappBuilderCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        // attrs and defStyleAttr are not forwarded, so the superclass is built without XML
        // attributes or a style.
        super(context, null, 0);
        buildImageCardView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These fields stay null until inflation finishes, and any id the layout lacks leaves its
        // field null, which the guarded setters tolerate.
        mImageView = (ImageView) findViewById(OSUtil.getResourceId("main_image"));
        mTitleView = (TextView) findViewById(OSUtil.getResourceId("item_primary_text"));
        mSubTitleView = (TextView) findViewById(OSUtil.getResourceId("item_subtitle_text"));
        mDurationView = (TextView) findViewById(OSUtil.getResourceId("item_duration_text"));
        mBadgeImage = (ImageView) findViewById(OSUtil.getResourceId("badge"));
        mStartTimeView = (DateTextView) findViewById(OSUtil.getResourceId("item_start_time"));
        mEndTimeView = (DateTextView) findViewById(OSUtil.getResourceId("item_end_time"));
        mProgressBar = (CustomProgressBar) findViewById(OSUtil.getResourceId("item_progress_bar"));
    }

    private void buildImageCardView(){
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * BaseCardView leaves focus and selection out of its drawable state; they are put back, so a
     * body that duplicates the card's state (the card layouts' tv_card_background) shows them.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace);
        int[] shown = isFocused() ? (isSelected() ? FOCUSED_SELECTED_STATE_SET : FOCUSED_STATE_SET)
                : (isSelected() ? SELECTED_STATE_SET : EMPTY_STATE_SET);
        // The copy grows the array by shown.length plus extraSpace so mergeDrawableStates has
        // room; for example, 3 base states plus FOCUSED give 4 entries.
        return mergeDrawableStates(Arrays.copyOf(state, state.length + shown.length + extraSpace), shown);
    }

    public final ImageView getMainImageView() {
        return mImageView;
    }

    public void setMainImageDimensions(int width, int height) {
        // The existing layout params are changed in place and then set again so the new size is
        // applied.
        ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mImageView.setLayoutParams(lp);
    }

    public void setTitleText(String text) {
        if(null != mTitleView){
            mTitleView.setText(text);
        }
    }

    public void setSubTitleText(String text) {
        if(null != mSubTitleView){
            mSubTitleView.setText(text);
        }
    }

    public void setBadgeDrawable(Drawable drawable) {
        if(null != mBadgeImage){
            mBadgeImage.setImageDrawable(drawable);
        }
    }

    private void fadeIn() {
        // The image is hidden first; if the card is not attached yet, onAttachedToWindow sees
        // alpha 0 and starts the fade then.
        mImageView.setAlpha(0f);
        if (mAttachedToWindow) {
            mImageView.animate().alpha(1f).setDuration(
                    mImageView.getResources().getInteger(android.R.integer.config_shortAnimTime));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
        // Only a hidden image is faded in, so an image already shown is not animated again.
        if (mImageView.getAlpha() == 0f) {
            fadeIn();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttachedToWindow = false;
        // Cancelling and resetting alpha to 1 keeps a detached card from staying half faded, and a
        // later attach then skips the fade.
        mImageView.animate().cancel();
        mImageView.setAlpha(1f);
        super.onDetachedFromWindow();
    }

    public void setDuration(String duration) {
        if(null != mDurationView){
            mDurationView.setText(duration);
            // A null or empty duration hides the view with GONE, so it takes no space.
            mDurationView.setVisibility(StringUtil.isNotEmpty(duration)? View.VISIBLE: View.GONE);
        }
    }

    public void setEndTimeView(Date endAtDate) {
        if(null != mEndTimeView) {
            // The end time is formatted by GenericDateUtil.parseProgramTime.
            mEndTimeView.setText(GenericDateUtil.parseProgramTime(endAtDate));
        }
    }

    public void setStartTimeView(Date startAtDate) {
        if(null != mStartTimeView) {
            mStartTimeView.setText(GenericDateUtil.parseProgramTime(startAtDate));
        }
    }

    public void setProgressBar(Date startAtDate, Date endAtDate) {

        if(null != mProgressBar) {

            // max is the program length in milliseconds; for example, 10:00 to 11:00 gives
            // 3,600,000.
            int max = (int) Math.abs((endAtDate.getTime() - startAtDate.getTime()));
            mProgressBar.setMax(max);
            // Elapsed time is clamped to 0 before the start; 15 minutes in gives 900,000, a
            // quarter of a one-hour max.
            int current = (int) Math.max(0L, (System.currentTimeMillis() - startAtDate.getTime()));
            mProgressBar.setProgress(current);
        }
    }
}
