/*
 * Adapts MPStreamSource to PlayerViewWrapper. start, pause, seekTo, playStream and stopPlayback
 * first run the superclass's version and then act on the source, while position, duration and
 * state queries come from the source alone. The SurfaceView's holder callback feeds its surface to
 * the source as the surface is created and destroyed, so a path can be set before the surface
 * exists. The released flag marks a stream closed by stopPlayback or onDestroy, and start and
 * onRestart then reopen the superclass's uri through playStream. mp holds the prepared MediaPlayer
 * for the subtitle methods.
 */
package com.calletro.player.wrappers;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import com.calletro.player.defaultplayer.gmf.service.MPStreamSource;
import com.calletro.util.OSUtil;
import com.calletro.util.ui.APVideoViewWrapper;

/**
 * A player on android.media.MediaPlayer (through MPStreamSource) drawing on a SurfaceView.
 * APVideoViewWrapper does not add this player's view, so the view puts itself into the activity's
 * "video_view" container (or the content view) when a stream is first set. After the activity
 * stops, the stream is reopened on restart at the position it had.
 */
public class MediaPlayerWrapper extends PlayerViewWrapper {

    /**
     * Set in init(), which the superclass constructor calls; these fields have no initializers
     * so that the values init() sets are kept.
     */
    SurfaceView surfaceView;
    MPStreamSource source;
    MediaController mediaController;
    /**
     * Set only by the listener that setOnPreparedListener installs. If that method is never
     * called, mp stays null and the subtitle methods do nothing.
     */
    MediaPlayer mp;
    /**
     * True after stopPlayback or onDestroy released the source, and false again once playStream
     * opens a path.
     */
    boolean released;

    public MediaPlayerWrapper(Activity activity) {
        super(activity);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        source = new MPStreamSource(context);
        surfaceView = new SurfaceView(context);
        // The holder callback is the only route from this view's surface to the source. When the
        // surface is destroyed, the picture is detached from it.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                source.setSurfaceHolder(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                source.setSurfaceHolder(null);
            }
        });
    }

    private void attachSurface() {
        // Adds the view only once, since a parent means it is already placed. Without an Activity
        // there is no container to search.
        if (surfaceView.getParent() != null || !(mContext instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) mContext;
        View host = null;
        // An id of 0 is taken as no such container. If the container is missing or not a
        // ViewGroup, the activity's content view is used instead.
        int videoViewId = OSUtil.getResourceId("video_view");
        if (videoViewId != 0) {
            host = activity.findViewById(videoViewId);
        }
        if (!(host instanceof ViewGroup)) {
            host = activity.findViewById(android.R.id.content);
        }
        // Index 0 puts the view at the back of its container, under siblings such as controls, and
        // it fills the container.
        if (host instanceof ViewGroup) {
            ((ViewGroup) host).addView(surfaceView, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void playStream(Uri uri) {
        super.playStream(uri);
        attachSurface();
        // mp is dropped before the new path, so the subtitle methods cannot use the previous
        // player. setVideoPath releases that player itself.
        released = false;
        mp = null;
        // A null uri becomes a null path, which the source reports through its error listener
        // rather than throwing.
        source.setVideoPath(uri != null ? uri.toString() : null);
    }

    @Override
    public void start() {
        super.start();
        // After stopPlayback the stream is reopened from the superclass's uri. source.start then
        // records the request and applies it once the new path is prepared.
        if (released && uri != null) {
            playStream(uri);
        }
        source.start();
    }

    @Override
    public void pause() {
        super.pause();
        // The source also clears its pending start, so a pause before preparation stops the stream
        // from starting when it becomes ready.
        source.pause();
    }

    @Override
    public void seekTo(int position) {
        super.seekTo(position);
        // Before preparation the source keeps the position and seeks to it once prepared.
        source.seekTo(position);
    }

    @Override
    public int getCurrentPosition() {
        return source.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return source.isPlaying();
    }

    @Override
    public boolean isPaused() {
        return source.isPaused();
    }

    @Override
    public int getDuration() {
        // Returns -1 until the stream is prepared.
        return source.getDuration();
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        // Releases only the MediaPlayer. The SurfaceView stays in its container, so start or
        // onRestart can reopen the stream with playStream.
        source.suspend();
        mp = null;
        released = true;
    }

    @Override
    public View getPlayerView() {
        return surfaceView;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        surfaceView.setLayoutParams(layoutParams);
    }

    /**
     * Takes an android.widget.MediaController; anything else is ignored.
     */
    @Override
    public void setMediaController(Object controller) {
        if (!(controller instanceof MediaController)) {
            // Any other controller type clears the earlier one, so toggleMediaControllerState does
            // nothing afterwards.
            mediaController = null;
            return;
        }
        mediaController = (MediaController) controller;
        // start, pause and seekTo go through this wrapper, so the superclass sees them and a
        // released stream is reopened. Queries go straight to the source.
        mediaController.setMediaPlayer(new MediaController.MediaPlayerControl() {
            @Override
            public void start() {
                MediaPlayerWrapper.this.start();
            }

            @Override
            public void pause() {
                MediaPlayerWrapper.this.pause();
            }

            @Override
            public int getDuration() {
                return source.getDuration();
            }

            @Override
            public int getCurrentPosition() {
                return source.getCurrentPosition();
            }

            @Override
            public void seekTo(int pos) {
                MediaPlayerWrapper.this.seekTo(pos);
            }

            @Override
            public boolean isPlaying() {
                return source.isPlaying();
            }

            @Override
            public int getBufferPercentage() {
                return source.getBufferPercentage();
            }

            @Override
            public boolean canPause() {
                return source.canPause();
            }

            @Override
            public boolean canSeekBackward() {
                return source.canSeekBackward();
            }

            @Override
            public boolean canSeekForward() {
                return source.canSeekForward();
            }

            @Override
            public int getAudioSessionId() {
                return source.getAudioSessionId();
            }
        });
        mediaController.setAnchorView(surfaceView);
    }

    @Override
    public void toggleMediaControllerState() {
        // Does nothing without an android.widget.MediaController.
        if (mediaController == null) {
            return;
        }
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show();
        }
    }

    @Override
    public void setOnPlaybackCompletionListener(final APVideoViewWrapper.OnPlaybackCompletionListener listener) {
        // A null listener clears the source's listener instead of installing a wrapper around
        // null.
        source.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                listener.onPlayabackCompletion(player);
            }
        });
    }

    @Override
    public void setOnErrorListener(final APVideoViewWrapper.OnErrorListener listener) {
        source.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                return listener.onError(player, what, extra);
            }
        });
    }

    @Override
    public void setOnPreparedListener(final APVideoViewWrapper.OnPreparedListener listener) {
        // A wrapper is installed even for a null listener, because this wrapper is what records
        // the prepared player in mp.
        source.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                mp = player;
                if (listener != null) {
                    listener.onPrepared(player);
                }
            }
        });
    }

    @Override
    public void setOnInfoListener(final APVideoViewWrapper.OnInfoListener listener) {
        this.onInfoListener = listener;
        // The wrapper returns true, so every info event counts as handled whatever the listener
        // does.
        source.setOnInfoListener(listener == null ? null : new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer player, int what, int extra) {
                listener.onInfo(player, what, extra);
                return true;
            }
        });
    }

    @Override
    public boolean isSubtitlesEnabled() {
        // mp is null before preparation and after playStream or stopPlayback.
        if (mp == null) {
            return false;
        }
        try {
            // Reports whether the stream has any subtitle track at all, not whether one is
            // selected.
            for (MediaPlayer.TrackInfo info : mp.getTrackInfo()) {
                if (info.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                    return true;
                }
            }
        } catch (RuntimeException e) {
            // the player cannot list its tracks (not prepared any more)
        }
        return false;
    }

    @Override
    public void addSubtitles() {
        selectSubtitles(true);
    }

    @Override
    public void removeSubtitles() {
        selectSubtitles(false);
    }

    private void selectSubtitles(boolean enable) {
        if (!isSubtitlesEnabled()) {
            return;
        }
        // Acts on every subtitle track in index order. For example, tracks [video, audio,
        // subtitle, subtitle] select or deselect indices 2 and 3.
        MediaPlayer.TrackInfo[] tracks = mp.getTrackInfo();
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                if (enable) {
                    mp.selectTrack(i);
                } else {
                    mp.deselectTrack(i);
                }
            }
        }
    }

    /**
     * True: after the activity stops, the stream is reopened here on restart.
     */
    @Override
    public boolean handleReload() {
        return true;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (released && uri != null) {
            // The cached position is queued in the source, which applies it once the reopened
            // stream is prepared. For example, 42000 resumes at 42 s, while 0 or less starts from
            // the beginning.
            int position = cachedCurrentPosition;
            playStream(uri);
            if (position > 0) {
                source.seekTo(position);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the stream and removes the SurfaceView from its container, so a later
        // playStream adds it again through attachSurface.
        source.suspend();
        released = true;
        if (surfaceView.getParent() instanceof ViewGroup) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        }
    }
}
