package com.calletro.player.controller;

import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.ui.APVideoViewWrapper;

/**
 * A media controller view of the full-screen Player. The Player sets it up in this order:
 * setDefaultVisibility, setPlayer, setIsLive, setPlayableItem, initView; later setFBData when
 * content plays, and toggleMediaControllerState on taps.
 */
public interface APMediaControllerI {

    /**
     * Adds a cast button when a cast plugin is present.
     */
    void initCastButton();

    /**
     * Shows the subtitles button when the stream has subtitle tracks.
     */
    void initSubtitlesBtn();

    void setIsLive(boolean isLive);

    void setPlayer(APVideoViewWrapper player);

    /**
     * Shows the controls when hidden and hides them when shown.
     */
    void toggleMediaControllerState();

    void show();

    void hide();

    /**
     * The view that draws midroll break points along the seek bar, or null when there is none.
     */
    MidrollView getMidrollImageView();

    /**
     * Fills the controls from the playable and the player set before.
     */
    void initView();

    void setFBData(APSocialBarData socialData);

    void setPlayableItem(Playable itemToPlay);

    void setDefaultVisibility();
}
