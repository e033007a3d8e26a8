package com.calletro.player.wrappers;

import android.app.Activity;

/**
 * Implemented by the "calletro_video_player" plugin, which plays through ExoPlayer.
 */
public interface ExoPlayerWrapperFactory {

    /**
     * A new player view for the activity.
     */
    PlayerView getExoPlayerWrapper(Activity activity);
}
