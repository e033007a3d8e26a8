package com.calletro.genericapp.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calletro.genericapp.utils.GenericDateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * The hour ruler above the tablet EPG grid: one label per hour of the day, HOUR_IN_PIXELS apart,
 * scrolling together with the program rows (through getObserverInstance and SlidingObservable).
 */
public class ScheduleTimeBar extends ParalellScrollView {

    private static final int HOURS = 24;

    public ScheduleTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScheduleTimeBar(Context context) {
        this(context, null);
    }

    /**
     * Width of one hour, scaled to the screen like VerticalTimeLine's.
     */
    public static int getHourWidth() {
        return (int) (265 * sizeFactorByScreenW);
    }

    @Override
    protected void initContainerLayout(Context context) {
        HOUR_IN_PIXELS = getHourWidth();
        MINUTE_IN_PIXELS = HOUR_IN_PIXELS / 60f;
        BACKGROUND_COLOR = Color.DKGRAY;
        setHorizontalScrollBarEnabled(false);

        mItemContainer = new RelativeLayout(context);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        for (int hour = 0; hour < HOURS; hour++) {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            TextView label = new TextView(context);
            label.setText(GenericDateUtil.parseProgramTime(calendar.getTime()));
            label.setTextColor(Color.WHITE);
            label.setGravity(Gravity.CENTER_VERTICAL);
            label.setPadding(8, 0, 0, 0);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(HOUR_IN_PIXELS,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.leftMargin = hour * HOUR_IN_PIXELS;
            mItemContainer.addView(label, params);
        }
        addView(mItemContainer, new LayoutParams(HOURS * HOUR_IN_PIXELS, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void updatePageState(Date date) {
        // The ruler is the same for every day.
    }

    /**
     * Scrolls so that the current time sits near the left edge; the rows follow.
     */
    public void scrollToNow() {
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        smoothScrollTo(Math.max(0, (int) (minutes * MINUTE_IN_PIXELS) - HOUR_IN_PIXELS / 2), 0);
    }
}
