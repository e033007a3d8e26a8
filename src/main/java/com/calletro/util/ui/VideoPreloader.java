package com.calletro.util.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calletro.plugin_manager.playersmanager.Playable;

/**
 * What a player shows while its video loads: a spinner over a dark background with the name of
 * the item being loaded.
 */
public class VideoPreloader extends FrameLayout {

    private final ProgressBar mSpinner;
    private final TextView mTitle;

    public VideoPreloader(Context context) {
        this(context, null);
    }

    public VideoPreloader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);

        mSpinner = new ProgressBar(context);
        mSpinner.setIndeterminate(true);
        column.addView(mSpinner, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setGravity(Gravity.CENTER);
        column.addView(mTitle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(column, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Shows the preloader for the given item (the name is left out when it is null).
     */
    public void start(Playable playable) {
        mTitle.setText(playable != null ? playable.getPlayableName() : null);
        mSpinner.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    /**
     * Stops the spinner; the caller hides the view.
     */
    public void stop() {
        mSpinner.setVisibility(GONE);
    }

    /**
     * Freezes the preloader while the player waits for the user (the name stays, the spinner
     * goes).
     */
    public void pause() {
        mSpinner.setVisibility(INVISIBLE);
    }
}
