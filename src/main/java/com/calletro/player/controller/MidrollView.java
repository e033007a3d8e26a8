/*
 * Marks midroll positions by passing BreakPointView fractions of the movie duration. Positions
 * come either from a fixed interval, at every multiple of intervalDuration up to movieDuration, or
 * from an explicit timestamp list, and a non-zero interval always takes priority. Each draw
 * recomputes the positions, drops those already executed, and passes them on with sizes and color
 * read from resources.
 */
package com.calletro.player.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.calletro.util.OSUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class MidrollView extends BreakPointView {

    float intervalDuration = 0;
    float movieDuration = 0;
    private ArrayList<Double> timestamps;
    private HashSet<Double> executedMidrolls;

    private float radius = getResources().getDimension(OSUtil.getDimenResourceIdentifier("media_controller_seeker_radius"));
    private float midrollWidth = getResources().getDimension(OSUtil.getDimenResourceIdentifier("midroll_break_point_width"));
    private float midrollHeight = getResources().getDimension(OSUtil.getDimenResourceIdentifier("midroll_break_point_height"));
    private int color = getResources().getColor(OSUtil.getColorResourceIdentifier("midroll_break_point_color"));

    public MidrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MidrollView(Context context) {
        this(context, null);
    }

    public void setMovieDuration(int movieDuration) {
        this.movieDuration = movieDuration;
    }

    public void setIntervalDuration(long intervalDuration) {
        this.intervalDuration = (float) intervalDuration;
    }

    public void setMidrollTimestamps(ArrayList<Double> timestamps) {
        this.timestamps = timestamps;
    }

    @Override
    public void setBreakPoints(HashSet<Double> breakPoints) {
        // The argument lists midrolls that have already run, not positions; the positions come
        // from getMiddrolsInterval with those entries skipped.
        this.executedMidrolls = breakPoints;
        super.setBreakPoints(getMiddrolsInterval());
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (movieDuration != 0 && intervalDuration != 0) {
            HashSet<Double> midrollBreakPoints = getMiddrolsInterval();

            // Markers start at radius + 2 from the left edge, and the usable width shrinks by 2 ×
            // radius.
            setRectangleParams(midrollBreakPoints, radius + 2, radius * 2, midrollWidth, midrollHeight, color);
        }
        else if (timestamps != null && !timestamps.isEmpty()) {
            HashSet<Double> midrollBreakPoints = getMiddrolsInterval();

            setRectangleParams(midrollBreakPoints, radius + 2, radius * 2, midrollWidth, midrollHeight, color);
        }

        super.onDraw(canvas);
    }

    private HashSet<Double> getMiddrolsInterval() {
        HashSet<Double> midrollBreakPoints = new HashSet<Double>();

        if (intervalDuration != 0) {
            // Example: movieDuration 600 and intervalDuration 150 give midrollCount 4 and offset
            // 0.25, so the points are 0.25, 0.5, 0.75 and 1.0, minus any whose i × 150 is in
            // executedMidrolls; a count of 4.5 still yields four points.
            double midrollCount = (double) movieDuration / intervalDuration;

            double offset = (double) intervalDuration / movieDuration;

            for (double i = 1; i <= midrollCount; i++) {
                if (executedMidrolls == null || !executedMidrolls.contains(i * intervalDuration)) {
                    midrollBreakPoints.add(i * offset);
                }
            }
        }
        else if(timestamps != null && !timestamps.isEmpty()) {
            int size = timestamps.size();
            for (int i = 0; i < size; i++) {
                // The executed set is checked against the raw timestamp, while the drawn point is
                // that timestamp divided by movieDuration.
                if (executedMidrolls == null || !executedMidrolls.contains(timestamps.get(i))) {
                    midrollBreakPoints.add(timestamps.get(i) / movieDuration);
                }
            }
        }
        return midrollBreakPoints;
    }
}
