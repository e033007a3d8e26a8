package com.calletro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calletro.activities.base.APBaseActivity;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.player.defaultplayer.gmf.service.MPStreamSource;
import com.calletro.util.APLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * A thin full-screen player for a plain video URL (an article's video): the video with the
 * standard media controls, no ads, no overlays. It closes when the video ends; a video that
 * cannot be played is reported and the screen closes.
 */
public class APThinPlayerActivity extends APBaseActivity {

    private static final String TAG = APThinPlayerActivity.class.getSimpleName();
    public static final String VIDEO_URI_EXTRA = "video_uri";
    private static final String POSITION_KEY = "position";

    private MPStreamSource mSource;
    private MediaController mMediaController;
    private ProgressBar mSpinner;
    private Uri mUri;
    private int mResumePosition;

    public static void launchActivity(Context context, Uri videoUri) {
        if (context == null || videoUri == null) {
            return;
        }
        Intent intent = new Intent(context, APThinPlayerActivity.class);
        intent.putExtra(VIDEO_URI_EXTRA, videoUri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mUri = getIntent().getParcelableExtra(VIDEO_URI_EXTRA);
        if (mUri == null) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            mResumePosition = savedInstanceState.getInt(POSITION_KEY, 0);
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        SurfaceView surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mSpinner = new ProgressBar(this);
        mSpinner.setIndeterminate(true);
        root.addView(mSpinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        mSource = new MPStreamSource(this);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSource.setSurfaceHolder(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSource.setSurfaceHolder(null);
            }
        });
        mSource.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mSpinner.setVisibility(View.GONE);
                if (!isFinishing() && getWindow().getDecorView().getWindowToken() != null) {
                    mMediaController.show();
                }
            }
        });
        mSource.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                AnalyticsAgentUtil.logEvent("Thin Player Video Ended", analyticsParams());
                finish();
            }
        });
        mSource.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                APLogger.error(TAG, "Cannot play " + mUri + " (" + what + ", " + extra + ")");
                mSpinner.setVisibility(View.GONE);
                Toast.makeText(APThinPlayerActivity.this, getString(android.R.string.VideoView_error_text_unknown), Toast.LENGTH_LONG).show();
                finish();
                return true;
            }
        });

        mMediaController = new MediaController(this);
        mMediaController.setMediaPlayer(new MediaController.MediaPlayerControl() {
            @Override
            public void start() {
                mSource.start();
            }

            @Override
            public void pause() {
                mSource.pause();
            }

            @Override
            public int getDuration() {
                return mSource.getDuration();
            }

            @Override
            public int getCurrentPosition() {
                return mSource.getCurrentPosition();
            }

            @Override
            public void seekTo(int pos) {
                mSource.seekTo(pos);
            }

            @Override
            public boolean isPlaying() {
                return mSource.isPlaying();
            }

            @Override
            public int getBufferPercentage() {
                return mSource.getBufferPercentage();
            }

            @Override
            public boolean canPause() {
                return mSource.canPause();
            }

            @Override
            public boolean canSeekBackward() {
                return mSource.canSeekBackward();
            }

            @Override
            public boolean canSeekForward() {
                return mSource.canSeekForward();
            }

            @Override
            public int getAudioSessionId() {
                return mSource.getAudioSessionId();
            }
        });
        mMediaController.setAnchorView(root);

        mSource.setVideoPath(mUri.toString());
        mSource.seekTo(mResumePosition);
        mSource.start();
        AnalyticsAgentUtil.logEvent("Thin Player Video Opened", analyticsParams());
    }

    private Map<String, String> analyticsParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Video URL", String.valueOf(mUri));
        return params;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mMediaController != null
                && getWindow().getDecorView().getWindowToken() != null) {
            if (mMediaController.isShowing()) {
                mMediaController.hide();
            } else {
                mMediaController.show();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSource != null) {
            mResumePosition = mSource.getCurrentPosition();
            mSource.pause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mSource != null) {
            outState.putInt(POSITION_KEY, mSource.getCurrentPosition());
        }
    }

    @Override
    public void onDestroy() {
        if (mMediaController != null) {
            mMediaController.hide();
        }
        if (mSource != null) {
            mSource.suspend();
        }
        super.onDestroy();
    }
}
