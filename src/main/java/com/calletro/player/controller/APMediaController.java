/*
 * Builds a bottom control bar in code and ties its buttons to the Player screen, when the context
 * is one, and to the APVideoViewWrapper given through setPlayer. show makes the bar visible,
 * starts a 500 ms progress loop on a main-thread handler and schedules hiding after 4 s; hide
 * stops both. A drag on the seek bar holds off the hide timer and wraps the seek between seekStart
 * and onSeekEnd on the video view. setIsLive, setFBData and setPlayableItem decide which buttons
 * appear; setFBData reads mIsLive, so the Clip button depends on setIsLive having run first. The
 * clip capture state is shared by the Clip button, setPlayableItem and isUserRecoredVideo.
 */
package com.calletro.player.controller;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;

import com.calletro.R;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.player.Player;
import com.calletro.plugin_manager.cast.CastPlugin;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.util.ui.APVideoViewWrapper;
import com.calletro.util.ui.ShareDialog;

/**
 * The default full media controller of the Player: a bar along the bottom with previous,
 * play/pause, position, a seek bar with the midroll marks, duration, subtitles, clip capture,
 * share, cast and next. The bar hides itself after a few seconds; touches outside it reach the
 * video below.
 */
public class APMediaController extends FrameLayout implements APMediaControllerI {

    /**
     * Time before the bar hides itself; the countdown restarts on show, after a play/pause tap and
     * when a seek drag ends.
     */
    private static final int HIDE_DELAY_MS = 4000;
    /**
     * Refresh period of the progress loop; the loop runs once right away and then every 500 ms, so
     * a bar left alone for the full 4000 ms is refreshed about eight times.
     */
    private static final int PROGRESS_INTERVAL_MS = 500;

    /**
     * Null when the context is not a Player; the prev, next, cast, share and clip actions then do
     * nothing, and play/pause goes straight to the video view.
     */
    private final Player mPlayer;
    private APVideoViewWrapper mVideoView;
    private Playable mPlayable;
    private APSocialBarData mSocialData;
    private boolean mIsLive;
    /**
     * True during a seek drag, so updateProgress leaves the thumb and position text alone instead
     * of pulling them back to the playing position.
     */
    private boolean mTracking;

    /**
     * Set by the first Clip tap and cleared by the second tap or by a new playable item.
     */
    private boolean mRecording;
    /**
     * Video position in ms when the first Clip tap came.
     */
    private int mRecordStart;

    /**
     * Main-looper handler for the hide and progress runnables; everything it holds is dropped on
     * detach.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final LinearLayout mBar;
    private final Button mPrevBtn;
    private final ImageButton mPlayPauseBtn;
    private final TextView mPositionText;
    private final SeekBar mSeekBar;
    private final MidrollView mMidrollView;
    private final TextView mDurationText;
    private final TextView mLiveText;
    private final Button mSubtitlesBtn;
    private final Button mCaptureBtn;
    private final Button mShareBtn;
    private final FrameLayout mCastContainer;
    private final Button mNextBtn;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Reposts itself only while the bar is visible, so the loop ends on its own once the bar is
     * gone.
     */
    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (isShowing()) {
                mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public APMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A cast rather than a lookup: only an Activity that is itself the Player gets the Player
        // actions.
        mPlayer = context instanceof Player ? (Player) context : null;

        mBar = new LinearLayout(context);
        mBar.setOrientation(LinearLayout.HORIZONTAL);
        mBar.setGravity(Gravity.CENTER_VERTICAL);
        // Black at 0x99 alpha, so the video stays partly visible behind the bar.
        mBar.setBackgroundColor(0x99000000);
        int padding = OSUtil.convertDPToPixels(4);
        mBar.setPadding(padding, padding, padding, padding);
        // The bar takes its touches, so they do not toggle the controller through the video.
        mBar.setClickable(true);

        mPrevBtn = addTextButton("Prev");
        mPrevBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    mPlayer.goToPreviousVideo();
                }
            }
        });

        mPlayPauseBtn = new ImageButton(context);
        mPlayPauseBtn.setBackgroundColor(Color.TRANSPARENT);
        mPlayPauseBtn.setContentDescription("Play or pause");
        mPlayPauseBtn.setImageResource(R.drawable.player_pause_btn);
        mPlayPauseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
        // Play/pause is a fixed 40 dp square, unlike the text buttons that wrap their content.
        int buttonSize = OSUtil.convertDPToPixels(40);
        mBar.addView(mPlayPauseBtn, new LinearLayout.LayoutParams(buttonSize, buttonSize));

        mPositionText = addText();

        // The frame stacks the MidrollView under the SeekBar so the midroll marks sit along the
        // track; setIsLive hides the whole frame through mSeekBar.getParent().
        FrameLayout seekFrame = new FrameLayout(context);
        mMidrollView = new MidrollView(context);
        seekFrame.addView(mMidrollView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSeekBar = new SeekBar(context);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the text here; updateProgress sets the text itself when
                // it moves the thumb.
                if (fromUser) {
                    mPositionText.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mTracking = true;
                // Keeps the bar up for the whole drag; onStopTrackingTouch schedules the hide
                // again.
                mHandler.removeCallbacks(mHideRunnable);
                if (mVideoView != null) {
                    // Hands the video view the position the drag started from.
                    mVideoView.seekStart(mVideoView.getCurrentPosition());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mTracking = false;
                if (mVideoView != null) {
                    // The progress is already in ms, because updateProgress sets the seek bar's
                    // max to the duration.
                    mVideoView.seekTo(seekBar.getProgress());
                    mVideoView.getPlayerView().onSeekEnd();
                }
                scheduleHide();
            }
        });
        seekFrame.addView(mSeekBar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        // Zero width with weight 1 gives the seek frame whatever width the other views leave.
        mBar.addView(seekFrame, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mDurationText = addText();

        mLiveText = addText();
        mLiveText.setText("LIVE");
        mLiveText.setTextColor(0xFFFF4444);
        // Hidden until setIsLive(true) shows it in place of the times and the seek bar.
        mLiveText.setVisibility(GONE);

        mSubtitlesBtn = addTextButton("CC");
        // Subtitles, Clip and Share start hidden; initSubtitlesBtn and setFBData show them when
        // the content supports them.
        mSubtitlesBtn.setVisibility(GONE);
        mSubtitlesBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSubtitles();
            }
        });

        mCaptureBtn = addTextButton("Clip");
        mCaptureBtn.setVisibility(GONE);
        mCaptureBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCapture();
            }
        });

        mShareBtn = addTextButton("Share");
        mShareBtn.setVisibility(GONE);
        mShareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        // Holds the cast button, which initCastButton adds later; its child count keeps a second
        // button from being added.
        mCastContainer = new FrameLayout(context);
        mBar.addView(mCastContainer, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mNextBtn = addTextButton("Next");
        mNextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    mPlayer.goToNextVideo();
                }
            }
        });

        addView(mBar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The bar starts hidden; only show() makes it visible.
        mBar.setVisibility(GONE);
    }

    /**
     * Each call appends to the bar, so the order of calls in the constructor is the left-to-right
     * order of the controls.
     */
    private Button addTextButton(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setAllCaps(false);
        mBar.addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    private TextView addText() {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        int padding = OSUtil.convertDPToPixels(4);
        text.setPadding(padding, 0, padding, 0);
        mBar.addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return text;
    }

    /**
     * The Player adds this view with a wrapping width; the bar always spans the width it is
     * offered.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Turns any width mode into EXACTLY: a width offered as AT_MOST 1080 px becomes EXACTLY
        // 1080 px, so the MATCH_PARENT bar fills it instead of wrapping its children.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending hide and progress runnables so neither touches the views after the
        // controller leaves the window.
        mHandler.removeCallbacksAndMessages(null);
    }

    private boolean isShowing() {
        return mBar.getVisibility() == VISIBLE;
    }

    private void scheduleHide() {
        // Removing before posting leaves a single pending hide, so each call pushes the hide back
        // to a full 4000 ms.
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.postDelayed(mHideRunnable, HIDE_DELAY_MS);
    }

    private void togglePlayPause() {
        if (mVideoView == null) {
            return;
        }
        togglePlayback(mPlayer, mVideoView);
        // The icon changes right away instead of waiting for the next progress tick.
        updatePlayPauseIcon();
        scheduleHide();
    }

    /** Pauses a playing video and starts a paused one, through the Player screen when there is one. */
    static void togglePlayback(Player player, APVideoViewWrapper videoView) {
        // Decides by whether the video is playing at the moment of the tap, not by the icon shown.
        if (videoView.isPlaying()) {
            if (player != null) {
                player.pauseVideo();
            } else {
                videoView.pause();
            }
        } else {
            if (player != null) {
                player.startVideo();
            } else {
                videoView.start();
            }
        }
    }

    private void updatePlayPauseIcon() {
        // Shows pause while playing and play otherwise, including when no video view is set.
        boolean playing = mVideoView != null && mVideoView.isPlaying();
        mPlayPauseBtn.setImageResource(playing ? R.drawable.player_pause_btn : R.drawable.player_play_btn);
    }

    private void updateProgress() {
        if (mVideoView == null) {
            return;
        }
        updatePlayPauseIcon();
        // For live streams only the icon is refreshed; the seek frame and times are hidden by
        // setIsLive.
        if (mIsLive) {
            return;
        }
        int duration = mVideoView.getDuration();
        int position = mVideoView.getCurrentPosition();
        // A zero or negative duration, read as not known yet, leaves the previous max and duration
        // text in place.
        if (duration > 0) {
            mSeekBar.setMax(duration);
            mDurationText.setText(formatTime(duration));
        }
        if (!mTracking) {
            mSeekBar.setProgress(position);
            mPositionText.setText(formatTime(position));
        }
        // Repaints the midroll marks on every tick.
        mMidrollView.invalidate();
    }

    private String formatTime(int ms) {
        // Hours are added when the total duration reaches 3600000 ms (one hour), so the position
        // and duration use the same format: position 300000 in a two-hour video shows with an
        // hours field.
        boolean withHours = mVideoView != null && mVideoView.getDuration() >= 3600000;
        return StringUtil.parseDuration(ms, withHours);
    }

    private void toggleSubtitles() {
        if (mVideoView == null) {
            return;
        }
        // The button's selected state records whether subtitles are on; each tap flips it.
        boolean on = !mSubtitlesBtn.isSelected();
        if (on) {
            mVideoView.addSubtitles();
        } else {
            mVideoView.removeSubtitles();
        }
        mSubtitlesBtn.setSelected(on);
        // Blue text marks subtitles as on, white as off.
        mSubtitlesBtn.setTextColor(on ? 0xFF33B5E5 : Color.WHITE);
        AnalyticsAgentUtil.logEvent(on ? "Subtitles On" : "Subtitles Off");
    }

    /**
     * First tap marks where the clip starts, second tap where it ends; the clip's link (the item's
     * page with the snippet parameters) is then offered for sharing.
     */
    private void toggleCapture() {
        if (mVideoView == null) {
            return;
        }
        // First tap records the start; the button turns red and reads "Stop clip" until the second
        // tap.
        if (!mRecording) {
            mRecording = true;
            mRecordStart = mVideoView.getCurrentPosition();
            mCaptureBtn.setText("Stop clip");
            mCaptureBtn.setTextColor(0xFFFF4444);
        } else {
            mRecording = false;
            int end = mVideoView.getCurrentPosition();
            mCaptureBtn.setText("Clip");
            mCaptureBtn.setTextColor(Color.WHITE);
            // Nothing is shared unless the end is after the start (a start of 30000 and an end of
            // 20000 after a backward seek is dropped), the item has a page URL and there is a
            // Player; the button resets either way.
            if (end > mRecordStart && mSocialData != null && StringUtil.isNotEmpty(mSocialData.objectUrl) && mPlayer != null) {
                // The link is the page URL, "?", then the snippet parameters built from the start
                // and end in ms.
                String link = mSocialData.objectUrl + "?" + UrlSchemeUtil.addSnippestParams(mRecordStart, end);
                AnalyticsAgentUtil.logEvent("Capture a Moment Created", mPlayable != null ? mPlayable.getAnalyticsParams() : null);
                ShareDialog.showCaptureVideoShareDialog(mPlayer, link, mSocialData.itemName, null);
            }
        }
    }

    private void share() {
        if (mSocialData == null || StringUtil.isEmpty(mSocialData.objectUrl) || mPlayer == null) {
            return;
        }
        // Pauses a playing video before the share dialog opens over it.
        if (mPlayer.getVideoViewWrapper().isPlaying()) {
            mPlayer.pauseVideo();
        }
        ShareDialog.showCaptureVideoShareDialog(mPlayer, mSocialData.objectUrl, mSocialData.itemName, null);
    }

    /**
     * True while the user is capturing a clip; the Player plays no midroll meanwhile.
     */
    public boolean isUserRecoredVideo() {
        return mRecording;
    }

    //--------------------------------------------------
    // APMediaControllerI
    //--------------------------------------------------

    @Override
    public void initCastButton() {
        CastPlugin castPlugin = mPlayer != null ? mPlayer.getCastPlugin() : null;
        // Returns without a cast plugin, or when a button was added before, so repeated initView
        // calls add at most one cast button.
        if (castPlugin == null || mCastContainer.getChildCount() > 0) {
            return;
        }
        MediaRouteButton castButton = new MediaRouteButton(getContext());
        mCastContainer.addView(castButton);
        castPlugin.initCastButton(castButton, null);
    }

    @Override
    public void initSubtitlesBtn() {
        // Visible only when the video view reports subtitles.
        boolean hasSubtitles = mVideoView != null && mVideoView.isSubtitlesEnabled();
        mSubtitlesBtn.setVisibility(hasSubtitles ? VISIBLE : GONE);
    }

    @Override
    public void setIsLive(boolean isLive) {
        mIsLive = isLive;
        int seekVisibility = isLive ? GONE : VISIBLE;
        ((View) mSeekBar.getParent()).setVisibility(seekVisibility);
        mPositionText.setVisibility(seekVisibility);
        mDurationText.setVisibility(seekVisibility);
        mLiveText.setVisibility(isLive ? VISIBLE : GONE);
    }

    @Override
    public void setPlayer(APVideoViewWrapper player) {
        mVideoView = player;
    }

    @Override
    public void toggleMediaControllerState() {
        if (isShowing()) {
            hide();
        } else {
            show();
        }
    }

    @Override
    public void show() {
        mBar.setVisibility(VISIBLE);
        // Removing before posting keeps a second show() call from running two progress loops.
        mHandler.removeCallbacks(mProgressRunnable);
        mHandler.post(mProgressRunnable);
        scheduleHide();
    }

    @Override
    public void hide() {
        mBar.setVisibility(GONE);
        // Stops both runnables so a hidden bar is neither refreshed nor hidden again.
        mHandler.removeCallbacks(mProgressRunnable);
        mHandler.removeCallbacks(mHideRunnable);
    }

    @Override
    public MidrollView getMidrollImageView() {
        return mMidrollView;
    }

    @Override
    public void initView() {
        // Prev and next appear only for a playlist and only when that direction is available; the
        // short-circuit means mPlayer is not null in those calls.
        boolean playList = mPlayer != null && mPlayer.isPlayList();
        mPrevBtn.setVisibility(playList && mPlayer.isPreviousAvailable() ? VISIBLE : GONE);
        mNextBtn.setVisibility(playList && mPlayer.isNextAvailable() ? VISIBLE : GONE);
        initCastButton();
        // Fills the seek bar and times once, even before the bar is first shown.
        updateProgress();
    }

    @Override
    public void setFBData(APSocialBarData socialData) {
        mSocialData = socialData;
        // Share needs a non-empty page URL; Clip also needs capture enabled on the item and
        // non-live content, judged by mIsLive at the time of this call.
        boolean hasPage = socialData != null && StringUtil.isNotEmpty(socialData.objectUrl);
        mShareBtn.setVisibility(hasPage ? VISIBLE : GONE);
        mCaptureBtn.setVisibility(hasPage && socialData.isCaptureVideoEnabled && !mIsLive ? VISIBLE : GONE);
    }

    @Override
    public void setPlayableItem(Playable itemToPlay) {
        // A different item cancels a capture in progress so no clip spans two items; the same item
        // keeps it.
        if (itemToPlay != mPlayable) {
            mRecording = false;
            mCaptureBtn.setText("Clip");
            mCaptureBtn.setTextColor(Color.WHITE);
        }
        mPlayable = itemToPlay;
        // The item's name becomes the view's accessibility description.
        setContentDescription(itemToPlay != null ? itemToPlay.getPlayableName() : null);
    }

    @Override
    public void setDefaultVisibility() {
        // Makes the controller itself visible while keeping the bar hidden until show().
        setVisibility(VISIBLE);
        mBar.setVisibility(GONE);
    }
}
