/*
 * Plays one playable full screen and keeps a small control overlay in step with it. onCreate reads
 * the playable from the arguments and onCreateView binds the views. onActivityCreated then
 * attaches the surface and starts asynchronous preparation; onPrepared sets the shared prepared
 * flag and starts playback at once. The prepared flag and a null check on mediaPlayer decide
 * whether play/pause, isPlaying and the position text may touch the MediaPlayer. The surface can
 * reach the player from three places: attachSurface, the start of preparation, or the
 * surfaceCreated callback.
 */
package com.calletro.genericapp.androidTv.media;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.androidTv.PlayerAnalyticsHelper;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.TimeUtil;

/**
 * The top layer of TvVideoActivity: plays the playable of the argument "playable_item" with a
 * MediaPlayer on the VideoSurfaceFragment's surface, and shows its title, a play/pause button
 * (the remote's centre key presses it) and the position. Play and pause go to the TV player
 * analytics (PlayerAnalyticsHelper). The activity finishes when the video ends.
 */
public class VideoConsumptionFragment extends Fragment implements SurfaceHolder.Callback {

    private static final String TAG = VideoConsumptionFragment.class.getSimpleName();
    private static final String PLAYABLE_ITEM_KEY = "playable_item";
    /**
     * Must equal the tag the surface fragment is added under, because attachSurface finds it only
     * by this tag.
     */
    private static final String SURFACE_FRAGMENT_TAG = "VideoSurfaceFragment";
    /**
     * The position text is refreshed once a second while playing.
     */
    private static final long POSITION_UPDATE_MS = 1000;

    private Playable playable;
    private MediaPlayer mediaPlayer;
    private PlayerAnalyticsHelper analyticsHelper;
    /**
     * True only between onPrepared and an error. While false, the MediaPlayer is not asked for its
     * position, play state or a start.
     */
    private boolean prepared;
    private SurfaceHolder surfaceHolder;

    private TextView titleView;
    private TextView positionView;
    private TextView messageView;
    private ImageButton playPauseButton;

    /**
     * Bound to the main looper, so positionUpdater runs on the UI thread and may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself only while playing, so a pause or the end of playback ends the loop without
     * an explicit cancel.
     */
    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            showPosition();
            if (isPlaying()) {
                handler.postDelayed(this, POSITION_UPDATE_MS);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave playable null; preparePlayer then shows the error message
        // instead of creating a player.
        playable = getArguments() != null ? (Playable) getArguments().getSerializable(PLAYABLE_ITEM_KEY) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_video_consumption, container, false);
        titleView = view.findViewById(R.id.tv_video_title);
        positionView = view.findViewById(R.id.tv_video_position);
        messageView = view.findViewById(R.id.tv_video_message);
        playPauseButton = view.findViewById(R.id.tv_video_play_pause);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
        titleView.setText(playable != null ? playable.getPlayableName() : null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attaching first lets preparePlayer hand the player an already valid surface. Focus goes
        // to the button so the remote's centre key presses it.
        attachSurface();
        preparePlayer();
        playPauseButton.requestFocus();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The surface fragment's view may come after this fragment's first attempt.
        if (surfaceHolder == null) {
            attachSurface();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nothing here resumes playback on return; the user restarts it with the button.
        if (isPlaying()) {
            pause();
        }
    }

    @Override
    public void onDestroy() {
        // Pending updates are removed before release, so positionUpdater never queries a released
        // player.
        handler.removeCallbacks(positionUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the field makes isPlaying and showPosition return early if anything still
            // calls them.
            mediaPlayer = null;
        }
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
        }
        // Cleared even when playback never started.
        AppData.setPlayerRunning(false);
        super.onDestroy();
    }

    private void attachSurface() {
        Fragment fragment = getFragmentManager().findFragmentByTag(SURFACE_FRAGMENT_TAG);
        // Null when the surface fragment is not added yet or has no view yet; onStart retries in
        // that case.
        SurfaceView surfaceView = fragment instanceof VideoSurfaceFragment ? ((VideoSurfaceFragment) fragment).getSurfaceView() : null;
        if (surfaceView != null) {
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            // With no player yet or an invalid surface, the display is set later, either in
            // preparePlayer or in surfaceCreated.
            if (mediaPlayer != null && isSurfaceValid()) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
        }
    }

    private boolean isSurfaceValid() {
        return surfaceHolder != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid();
    }

    private void preparePlayer() {
        String url = playable != null ? playable.getContentVideoURL() : null;
        // With no URL, mediaPlayer stays null and prepared stays false, so every control is inert.
        if (StringUtil.isEmpty(url)) {
            showMessage();
            return;
        }
        mediaPlayer = new MediaPlayer();
        // The helper must exist before any start(), which reports to it.
        analyticsHelper = new PlayerAnalyticsHelper(mediaPlayer, playable);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onPlaybackCompleted();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Clearing prepared disables the button. Returning true marks the error handled;
                // per MediaPlayer's contract, this keeps the completion listener from being
                // called, so the activity stays open on the message.
                APLogger.error(TAG, "Playback error " + what + "/" + extra + " for " + playable.getPlayableId());
                prepared = false;
                showMessage();
                return true;
            }
        });
        try {
            // Any failure here leaves the player unprepared, with the same outcome as an empty
            // URL.
            mediaPlayer.setDataSource(getActivity(), Uri.parse(url));
            if (isSurfaceValid()) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            // Returns at once; onPrepared arrives later through the listener above.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            APLogger.error(TAG, "Cannot play " + url, e);
            showMessage();
        }
    }

    private void togglePlayPause() {
        // Presses before preparation or after an error are ignored.
        if (!prepared) {
            return;
        }
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    private void start() {
        mediaPlayer.start();
        AppData.setPlayerRunning(true);
        // Live and VOD playback go to different analytics calls.
        if (playable.isLive()) {
            analyticsHelper.OnPlayLiveAnalytics();
        } else {
            // The helper logs a play only when it is not marked paused; it starts marked.
            analyticsHelper.isPause = false;
            analyticsHelper.OnPlayVodAnalytics();
        }
        playPauseButton.setImageResource(R.drawable.player_pause_btn);
        // Removing before posting keeps a single update loop and shows the position immediately.
        handler.removeCallbacks(positionUpdater);
        handler.post(positionUpdater);
    }

    private void pause() {
        mediaPlayer.pause();
        analyticsHelper.OnPauseAnalytics();
        playPauseButton.setImageResource(R.drawable.player_play_btn);
        // The loop stops once playback is paused, so the paused position is drawn once here.
        showPosition();
    }

    private void onPlaybackCompleted() {
        handler.removeCallbacks(positionUpdater);
        AppData.setPlayerRunning(false);
        if (!playable.isLive()) {
            analyticsHelper.OnPlayVodAnalytics();
        }
        // getActivity is null if the fragment is already detached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private boolean isPlaying() {
        // Order matters: mediaPlayer.isPlaying() runs only on a created, prepared player, never in
        // MediaPlayer's error state.
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    private void showPosition() {
        if (mediaPlayer == null || !prepared || positionView == null) {
            return;
        }
        String position = TimeUtil.convertDurationToReadableString(mediaPlayer.getCurrentPosition());
        // A VOD shows "position / duration", both formatted by TimeUtil from milliseconds; a live
        // stream shows only the position.
        positionView.setText(playable.isLive() ? position
                : position + " / " + TimeUtil.convertDurationToReadableString(mediaPlayer.getDuration()));
    }

    private void showMessage() {
        // messageView is null until onCreateView has run.
        if (messageView != null) {
            messageView.setText(R.string.tv_video_error);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // Covers a surface that appears after the player was created.
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // Detaches the player from a surface that is going away; the player itself is not
            // stopped here.
            mediaPlayer.setDisplay(null);
        }
    }
}
