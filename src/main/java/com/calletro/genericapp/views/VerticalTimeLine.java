/*
 * Draws a vertical current-time marker over a horizontally scrolled schedule and moves it as the
 * schedule scrolls. It implements Observer, so a scroll view can push scroll positions, fling
 * notices and the shown date to it. Each update turns the clock time into an x offset, shifts it
 * by the channel column width and the scroll position, and applies the result as a left margin.
 * setPosition then shows or hides the marker and tells the visibility listener.
 */
package com.calletro.genericapp.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.calletro.genericapp.fragments.ScheduleFragment;
import com.calletro.genericapp.interfaces.IScrollListener;
import com.calletro.genericapp.interfaces.Observer;
import com.calletro.genericapp.utils.APProgramDateUtils;
import com.calletro.util.ui.APUIUtils;

import java.util.Date;

public class VerticalTimeLine extends View implements Observer {

    private int CHANNEL_ITEM_WIDTH = 128;//px
    private int HOUR_IN_PIXELS;
    private float mMinutesInPixels ;
    private boolean mShowDivider = true;
    private ScheduleFragment.ItemVisibibleListener mVisibilityListener;
    private Date mCurrentDate = new Date();
    private int mScrollPositionX;

    private DisplayMetrics mDisplayMetrics;
    protected static float sizeFactorByScreenW;


    public VerticalTimeLine(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        sizeFactorByScreenW = APUIUtils.calculateWidthSizeFactorByScreen(context, 1280);

        // Converts 128 dp to pixels; for example, at density 2.0 this gives 256 px.
        CHANNEL_ITEM_WIDTH =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 128f, getResources().getDisplayMetrics());

        // The hour width is 265 px scaled by the screen factor; with a factor of 1.0,
        // mMinutesInPixels is 265 / 60 ≈ 4.42 px.
        HOUR_IN_PIXELS = (int) (265);

        this.HOUR_IN_PIXELS = (int) (HOUR_IN_PIXELS * sizeFactorByScreenW);
        mMinutesInPixels = HOUR_IN_PIXELS / 60f;

        // The screen width is captured once here; the context must be an Activity, or the cast
        // throws ClassCastException.
        mDisplayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
    }

    public VerticalTimeLine(Context context) {
        this(context,null);
    }

    @Override
    public void setScrollListener(IScrollListener listener) {
        //do nothing
    }

    public void setVisibilityListener(ScheduleFragment.ItemVisibibleListener listener) {
        mVisibilityListener = listener;
    }

    private void setPosition(int offset) {
        // The parent must be a RelativeLayout, since the params are cast to its type.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.leftMargin = offset;
        setLayoutParams(params);
        requestLayout();
        // The marker counts as on screen only past the channel column and no further than the
        // screen width. showDivider runs only from INVISIBLE, so the listener is not notified
        // again on every scroll, while hideDivider runs every time the margin is out of range.
        if (params.leftMargin > CHANNEL_ITEM_WIDTH && params.leftMargin <= mDisplayMetrics.widthPixels) {
            if (getVisibility() == View.INVISIBLE) {
                showDivider();
            }
        } else {
            hideDivider();
        }
    }

    /**
     * The listener receives true when the marker is hidden and false when it is shown.
     */
    private void hideDivider() {
        if (null != mVisibilityListener) {
            mVisibilityListener.onItemVisebleListener(true);
        }
        setVisibility(INVISIBLE);
    }

    private void showDivider() {
        if (null != mVisibilityListener) {
            mVisibilityListener.onItemVisebleListener(false);
        }
        setVisibility(VISIBLE);
    }

    @Override
    public void updateScrollPosition(int scrollPositionX, boolean isSmooth) {
        // Zero positions, a disabled marker and unchanged positions are ignored, so
        // mScrollPositionX keeps its last non-zero value; isSmooth is not used.
        if (scrollPositionX == 0 || !mShowDivider || mScrollPositionX == scrollPositionX) {
            return;
        }

        mScrollPositionX = scrollPositionX;
        mCurrentDate = new Date();
        // Example: at 10:30 with 4.42 px per minute, 630 minutes gives about 2782 px; with a 256
        // px column and a scroll of 2600, the margin is 256 + 2782 − 2600 = 438.
        int newPosition = (int) (((mCurrentDate.getHours() * 60) + mCurrentDate.getMinutes()) * mMinutesInPixels);
        setPosition(CHANNEL_ITEM_WIDTH + newPosition - mScrollPositionX);
    }

    @Override
    public void updatePageState(Date date) {
        // On today's page the marker is enabled and placed, and setPosition may hide it again if
        // the time is off screen; any other date disables it, so later scroll updates are ignored.
        if (APProgramDateUtils.isToday(date)) {
            showDivider();
            mShowDivider = true;
            mCurrentDate = new Date();
            int newPosition = (int) (((mCurrentDate.getHours() * 60) + mCurrentDate.getMinutes()) * mMinutesInPixels);
            setPosition(CHANNEL_ITEM_WIDTH + newPosition - mScrollPositionX);
        } else {
            mShowDivider = false;
            hideDivider();
        }
    }

    @Override
    public void horizontalFling(int velocityX) {
        // The velocity is not used; the marker is placed again using the last stored scroll
        // position.
        if (mShowDivider) {
            mCurrentDate = new Date();
            int newPosition = (int) (((mCurrentDate.getHours() * 60) + mCurrentDate.getMinutes()) * mMinutesInPixels);
            setPosition(CHANNEL_ITEM_WIDTH + newPosition - mScrollPositionX);
        }
    }
}
