/*
 * Builds its two children in code: initView clears the layout, adds a full-size black text view
 * (hidden), then a button in the top end corner, and shows the layout. The button and the black
 * screen switch each other through setScreenOff, so after a tap one of them is visible and the
 * other is gone. isScreenOff reads the state from the black screen's visibility. setChannel
 * supplies the text and the analytics parameters; with no channel the black screen stays blank and
 * nothing is logged.
 */
package com.calletro.util.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.model.APChannel;
import com.calletro.model.APProgram;
import com.calletro.util.OSUtil;

/**
 * "Screen off" for a live channel: a button in the corner covers the video with a black screen
 * that names the channel and its program while the sound goes on; a tap on the black screen
 * shows the video again.
 */
public class ScreenOffView extends FrameLayout {

    private APChannel mChannel;
    private Button mScreenOffButton;
    private TextView mInfo;

    public ScreenOffView(Context context) {
        this(context, null);
    }

    public ScreenOffView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChannel(APChannel channel) {
        mChannel = channel;
    }

    /**
     * Builds the button and the black screen and shows the button.
     */
    public void initView() {
        // Clears earlier children, so a second initView call does not stack a second button and
        // black screen.
        removeAllViews();
        Context context = getContext();

        mInfo = new TextView(context);
        mInfo.setBackgroundColor(Color.BLACK);
        mInfo.setTextColor(Color.LTGRAY);
        mInfo.setGravity(Gravity.CENTER);
        mInfo.setVisibility(GONE);
        mInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setScreenOff(false);
            }
        });
        // Added before the button, so the button is drawn above it in the frame.
        addView(mInfo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mScreenOffButton = new Button(context);
        mScreenOffButton.setText("Screen off");
        mScreenOffButton.setAllCaps(false);
        mScreenOffButton.setTextColor(Color.WHITE);
        mScreenOffButton.setBackgroundColor(0x99000000);
        mScreenOffButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setScreenOff(true);
            }
        });
        // Keeps the button 12 dp off the edges next to its corner.
        int margin = OSUtil.convertDPToPixels(12);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        buttonParams.setMargins(margin, margin, margin, margin);
        addView(mScreenOffButton, buttonParams);

        setVisibility(VISIBLE);
    }

    public boolean isScreenOff() {
        // Also false before initView, when there is no black screen yet.
        return mInfo != null && mInfo.getVisibility() == VISIBLE;
    }

    /**
     * Must run only after initView, since it uses both children without a null check. The text is
     * rebuilt on each switch off, so it shows the channel's data at that moment.
     */
    private void setScreenOff(boolean off) {
        if (off) {
            mInfo.setText(getInfoText());
        }
        mInfo.setVisibility(off ? VISIBLE : GONE);
        mScreenOffButton.setVisibility(off ? GONE : VISIBLE);
        if (mChannel != null) {
            AnalyticsAgentUtil.logEvent(off ? "Player Screen Off" : "Player Screen On", mChannel.getAnalyticsParams());
        }
    }

    /**
     * Gives the channel name, then on a new line the name of the program from getNext_program; a
     * missing name is left out, e.g. "News" with no program gives just "News".
     */
    private String getInfoText() {
        if (mChannel == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        if (mChannel.getName() != null) {
            text.append(mChannel.getName());
        }
        APProgram program = mChannel.getNext_program();
        if (program != null && program.getName() != null) {
            text.append('\n').append(program.getName());
        }
        return text.toString();
    }
}
