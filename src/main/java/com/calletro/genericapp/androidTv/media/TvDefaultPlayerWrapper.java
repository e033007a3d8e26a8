package com.calletro.genericapp.androidTv.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.calletro.player.defaultplayer.BasePlayer;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.PlayableConfiguration;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.util.APLogger;

/**
 * The built-in player on a TV, which PlayersManager loads by name when no player plugin takes a
 * playable: it plays full screen in TvVideoActivity. A TV has no inline players in cells, so the
 * inline calls only keep the state.
 */
public class TvDefaultPlayerWrapper extends BasePlayer {

    private static final String TAG = TvDefaultPlayerWrapper.class.getSimpleName();

    private boolean onHold;
    private boolean lazyLoaded;

    @Override
    public PlayerContract.PlayerType getPlayerType() {
        return PlayerContract.PlayerType.Default;
    }

    /**
     * Opens the first playable in TvVideoActivity; the request code is not used.
     */
    @Override
    public void playInFullscreen(PlayableConfiguration configuration, int requestCode, Context context) {
        Playable playable = getFirstPlayable();
        if (playable == null || context == null) {
            APLogger.warn(TAG, "Nothing to play");
            return;
        }
        setPlayerState(PlayerContract.State.LoadingPlayable);
        if (context instanceof Activity) {
            TvVideoActivity.lunchVideoActivity(context, playable);
        } else {
            Intent intent = new Intent(context, TvVideoActivity.class);
            intent.putExtra(TvVideoActivity.PLAYABLE_ITEM_KEY, playable);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void playInline(PlayableConfiguration configuration) {
        APLogger.warn(TAG, "No inline playback on a TV");
    }

    @Override
    public void attachInline(ViewGroup parent) {
        setPlayerState(PlayerContract.State.AttachedToCell);
    }

    @Override
    public void removeInline(ViewGroup parent) {
        setPlayerState(PlayerContract.State.DetachedFromCell);
    }

    @Override
    public void stopInline() {
        setPlayerState(PlayerContract.State.Stop);
    }

    @Override
    public void pauseInline() {
        setPlayerState(PlayerContract.State.Paused);
    }

    @Override
    public void resumeInline() {
    }

    /**
     * Playback runs in TvVideoActivity, not in this wrapper.
     */
    @Override
    public boolean isPlayerPlaying() {
        return false;
    }

    @Override
    public boolean isPlayerOnHold() {
        return onHold;
    }

    @Override
    public void setPlayerOnHold(boolean onHold) {
        this.onHold = onHold;
    }

    @Override
    public boolean isLazyLoadedPlayer() {
        return lazyLoaded;
    }

    @Override
    public void setIsLazyLoadedPlayer(boolean isLazyLoaded) {
        lazyLoaded = isLazyLoaded;
    }
}
