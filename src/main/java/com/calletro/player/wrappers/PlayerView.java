package com.calletro.player.wrappers;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.ui.APVideoViewWrapper;

import java.util.Date;

/**
 * Common surface for the player wrappers. It also receives activity lifecycle calls through
 * ActivityLifecycleI.
 */
public interface PlayerView extends ActivityLifecycleI
{
    /**
     * These MEDIA_INFO values mirror the android.media.MediaPlayer constants. A `what` from onInfo
     * can be compared to them directly.
     */
    int MEDIA_INFO_UNKNOWN = 1;
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    int MEDIA_INFO_BUFFERING_START = 701; // = MediaPlayer.MEDIA_INFO_BUFFERING_START
    int MEDIA_INFO_BUFFERING_END = 702; // = MediaPlayer.MEDIA_INFO_BUFFERING_END
    int MEDIA_INFO_BAD_INTERLEAVING = 800;
    int MEDIA_INFO_NOT_SEEKABLE = 801;
    int MEDIA_INFO_METADATA_UPDATE = 802;
    int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    int PLAYER_EVENT_TYPE_FULLSCREEN_MODE_CHANGE = 11;
    int PLAYER_EVENT_TYPE_SIZE_CHANGE = 12;

    void onVideoEnd();

    void onSeekStart(int currentPosition);
    void onSeekEnd();

    /**
     * Sets video uri.
     * 
     * @param uri - Uri of video
     */
    void setVideoURI(Uri uri);

    void pause();

    void setPlayable(Playable playable);

    boolean isPlaying();

    void seekTo(int currentPosition);

    void start();

    int getCurrentPosition();

    void addSubtitles();

    void removeSubtitles();

    boolean isSubtitlesEnabled();

    void stopPlayback();

    /**
     * Returns the view that callers add to their layout.
     */
    View getPlayerView();

    void setLayoutParams(ViewGroup.LayoutParams layoutParams);

    int getDuration();

    /**
     * Simple implementation to handle outer controller. VideoView can handle it by self.
     * mediaController,which implements MediaController must be passed as parameter.
     * 
     */
    void setMediaController(Object mediaController);

    /**
     * Sets OnCompletion Listener
     * 
     */
    void setOnPlaybackCompletionListener(APVideoViewWrapper.OnPlaybackCompletionListener listener);

    /**
     * Sets OnError Listener
     * 
     */
    void setOnErrorListener(APVideoViewWrapper.OnErrorListener listener);

    /**
     * Sets OnPrepared Listener
     * 
     */
    void setOnPreparedListener(APVideoViewWrapper.OnPreparedListener listener);

    /**
     * Implementations may ignore a listener set before the media is prepared.
     */
    void setOnInfoListener(APVideoViewWrapper.OnInfoListener onInfoListener);

    /**
     * Open/Close all aspects of media controller's contents
     */
    void toggleMediaControllerState();

    /**
     * Tells whether the player can reload the stream after the activity is recreated.
     * 
     * @return true if the player handles the reload itself
     */
    boolean handleReload();

	/**
	 * Return whether the player is paused
	 */
	boolean isPaused();

    /**
     * May lag the live position, as it is updated only on pause or stop.
     */
    int getCachedCurrentPosition();

    /**
     * The default of null means the player cannot map a date to a position.
     */
    default Integer getPositionFromDate(Date date){
        return null;
    }

    /**
     * The default of null means the player has no notion of the current date.
     */
    default Long getCurrentDate(){
        return null;
    }

}
