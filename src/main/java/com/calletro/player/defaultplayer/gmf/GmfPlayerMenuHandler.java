package com.calletro.player.defaultplayer.gmf;

import android.app.Activity;

import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.ui.PlayerMenuHandler;

/**
 * The options menu of the GMF player screen: the Player's "Share" item, for the GMF screen's
 * playable. Kept in the player configuration, so the activity reference is not serialized.
 */
public class GmfPlayerMenuHandler extends PlayerMenuHandler {

    protected transient GmfPlayerActivity gmfPlayer;

    public void setPlayer(GmfPlayerActivity player) {
        this.gmfPlayer = player;
    }

    @Override
    protected Playable getPlayable() {
        return gmfPlayer != null ? gmfPlayer.mCurrentPlayable : null;
    }

    @Override
    protected Activity getActivity() {
        return gmfPlayer;
    }
}
