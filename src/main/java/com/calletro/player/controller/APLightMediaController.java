/*
 * Draws a minimal overlay made of a centered play/pause button and a bottom progress bar, both
 * added in code, over an APVideoViewWrapper set through setPlayer. A main-thread Handler drives
 * two timed tasks: a progress refresh that reposts itself from attach until detach, and a one-shot
 * hide that each show or toggle reschedules. Until setPlayer is called, clicks and refreshes do
 * nothing.
 */
package com.calletro.player.controller;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.calletro.R;
import com.calletro.player.Player;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.OSUtil;
import com.calletro.util.ui.APVideoViewWrapper;

/**
 * The "light" controller: one play/pause button in the middle and a thin progress line at the
 * bottom (hidden for live streams). A tap on the video shows or hides the button, which hides
 * itself after a few seconds.
 */
public class APLightMediaController extends FrameLayout implements APMediaControllerI {

    /**
     * The button disappears 3 s after the last show or toggle.
     */
    private static final int HIDE_DELAY_MS = 3000;
    /**
     * The icon and bar are refreshed twice a second while the view is attached.
     */
    private static final int PROGRESS_INTERVAL_MS = 500;

    /**
     * This is the hosting context when that context implements Player, otherwise null; it is
     * passed as-is to togglePlayback.
     */
    private final Player mPlayer;
    private APVideoViewWrapper mVideoView;
    private boolean mIsLive;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ImageButton mPlayPauseBtn;
    private final ProgressBar mProgress;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Because it reposts itself, this loop only stops when onDetachedFromWindow clears the
            // handler.
            mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public APLightMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPlayer = context instanceof Player ? (Player) context : null;

        mPlayPauseBtn = new ImageButton(context);
        mPlayPauseBtn.setBackgroundColor(0x66000000);
        mPlayPauseBtn.setContentDescription("Play or pause");
        // Starts with the pause icon; the first updateProgress after setPlayer switches it to
        // match the real state.
        mPlayPauseBtn.setImageResource(R.drawable.player_pause_btn);
        mPlayPauseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
        // A 64dp square, centered in the controller.
        int size = OSUtil.convertDPToPixels(64);
        addView(mPlayPauseBtn, new LayoutParams(size, size, Gravity.CENTER));
        mPlayPauseBtn.setVisibility(GONE);

        // The horizontal style with indeterminate off gives a plain fill bar, whose max and
        // progress are set in updateProgress.
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgress.setIndeterminate(false);
        mProgress.setBackgroundColor(Color.TRANSPARENT);
        addView(mProgress, new LayoutParams(LayoutParams.MATCH_PARENT, OSUtil.convertDPToPixels(4), Gravity.BOTTOM));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the refresh loop; each new attach starts it again after a detach.
        mHandler.post(mProgressRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes both the pending hide and the refresh loop, so nothing touches the views once
        // they are off screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void togglePlayPause() {
        if (mVideoView == null) {
            return;
        }
        APMediaController.togglePlayback(mPlayer, mVideoView);
        updateProgress();
        // Restarts the hide timer, so the button stays up for 3 s after each tap.
        scheduleHide();
    }

    private void scheduleHide() {
        // Clears any pending hide first, so only one is queued at a time.
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.postDelayed(mHideRunnable, HIDE_DELAY_MS);
    }

    private void updateProgress() {
        if (mVideoView == null) {
            return;
        }
        mPlayPauseBtn.setImageResource(mVideoView.isPlaying() ? R.drawable.player_pause_btn : R.drawable.player_play_btn);
        int duration = mVideoView.getDuration();
        // Live streams and durations of zero or less leave the bar as it was; for a duration of
        // 120000 at position 30000, the bar is a quarter full.
        if (!mIsLive && duration > 0) {
            mProgress.setMax(duration);
            mProgress.setProgress(mVideoView.getCurrentPosition());
        }
    }

    @Override
    public void initCastButton() {
        // The light controller has no cast button.
    }

    @Override
    public void initSubtitlesBtn() {
        // The light controller has no subtitles button.
    }

    @Override
    public void setIsLive(boolean isLive) {
        mIsLive = isLive;
        // Setting live to false shows the bar again.
        mProgress.setVisibility(isLive ? GONE : VISIBLE);
    }

    @Override
    public void setPlayer(APVideoViewWrapper player) {
        mVideoView = player;
    }

    @Override
    public void toggleMediaControllerState() {
        // The button's visibility stands for the controller's shown state.
        if (mPlayPauseBtn.getVisibility() == VISIBLE) {
            hide();
        } else {
            show();
        }
    }

    @Override
    public void show() {
        updateProgress();
        mPlayPauseBtn.setVisibility(VISIBLE);
        scheduleHide();
    }

    @Override
    public void hide() {
        // Cancelling the pending hide means the next show starts a full new delay.
        mPlayPauseBtn.setVisibility(GONE);
        mHandler.removeCallbacks(mHideRunnable);
    }

    @Override
    public MidrollView getMidrollImageView() {
        // No seek bar, so no midroll marks.
        return null;
    }

    @Override
    public void initView() {
        updateProgress();
    }

    @Override
    public void setFBData(APSocialBarData socialData) {
        // The light controller has no social buttons.
    }

    @Override
    public void setPlayableItem(Playable itemToPlay) {
        // Sets the item name as the content description for accessibility, and clears it when the
        // item is null.
        setContentDescription(itemToPlay != null ? itemToPlay.getPlayableName() : null);
    }

    @Override
    public void setDefaultVisibility() {
        setVisibility(VISIBLE);
        // The controller itself stays visible so it can take taps, while the button waits hidden
        // until the next show.
        mPlayPauseBtn.setVisibility(GONE);
    }
}
