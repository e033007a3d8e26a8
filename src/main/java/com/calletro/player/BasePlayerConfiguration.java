/*
 * Holds the settings and callbacks that a player reads for one playback: display flags, an
 * optional menu handler, and listeners for resume, playback completion and player exit. The player
 * is attached through setPlayer, which passes the stored resume listener on to the player's video
 * view wrapper, so setOnResumeListener must be called before setPlayer for it to reach the
 * wrapper. The static adapter registration lets Gson write and read the configuration and its
 * callback fields through InterfaceAdapter.
 */
package com.calletro.player;

import com.calletro.util.serialization.InterfaceAdapter;
import com.calletro.util.ui.APVideoViewWrapper;
import com.calletro.util.ui.PlayerMenuHandler;
import com.google.gson.GsonBuilder;

public abstract class BasePlayerConfiguration {
    public boolean disableEPG = false;
    public boolean disableInAnimation = false;
    public boolean showMediaController = true;
    public boolean showNativeMediaController = false;
    protected PlayerMenuHandler menuHandler = null;
    protected APVideoViewWrapper.OnResumeListener onResumeListener = null;

    protected APVideoViewWrapper.OnPlaybackCompletionListener onPlaybackCompletionListener = null;
    protected OnPlayerFinishedListener onPlayerFinishedListener = null;

    public interface OnPlayerFinishedListener {

        public void onPlayerFinished(boolean wasExitedByUser);

    }

    /**
     * Transient, so Gson skips it; after deserialization it stays null until setPlayer is called
     * again.
     */
    protected transient Player player = null;

    /**
     * Binds the stored handler to the given player before returning it, and returns null when no
     * handler was set.
     */
    public PlayerMenuHandler getMenuHandler(Player player) {
        PlayerMenuHandler handler = menuHandler;
        if (handler != null)
            handler.setPlayer(player);
        return menuHandler;
    }

    public void setMenuHandler(PlayerMenuHandler menuHandler) {
        this.menuHandler = menuHandler;
    }

    public void setOnPlaybackCompletionListener(APVideoViewWrapper.OnPlaybackCompletionListener listener) {
        onPlaybackCompletionListener = listener;
    }

    public void setOnResumeListener(APVideoViewWrapper.OnResumeListener listener) {
        onResumeListener = listener;
    }

    public APVideoViewWrapper.OnPlaybackCompletionListener getOnPlaybackCompletionListener() {
        return onPlaybackCompletionListener;
    }

    public void setOnPlayerFinishedListener(OnPlayerFinishedListener listener) {
        onPlayerFinishedListener = listener;
    }

    public OnPlayerFinishedListener getOnPlayerFinishedListener() {
        return onPlayerFinishedListener;
    }


    /**
     * When the player or its video view wrapper is null, nothing is wired, but the player field is
     * still stored.
     */
    public void setPlayer(Player player) {
        this.player = player;
        if (this.player != null && this.player.getVideoViewWrapper() != null)
            this.player.getVideoViewWrapper().setOnResumeListener(onResumeListener);
    }

    public Player getPlayer() {
        return player;
    }

    public static void registerSerializationAdapters(GsonBuilder builder){
        builder.registerTypeAdapter(BasePlayerConfiguration.class, new InterfaceAdapter<BasePlayerConfiguration>());
        builder.registerTypeAdapter(PlayerMenuHandler.class, new InterfaceAdapter<PlayerMenuHandler>());
        builder.registerTypeAdapter(APVideoViewWrapper.OnPlaybackCompletionListener.class, new InterfaceAdapter<APVideoViewWrapper.OnPlaybackCompletionListener>());
        builder.registerTypeAdapter(OnPlayerFinishedListener.class, new InterfaceAdapter<OnPlayerFinishedListener>());
        builder.registerTypeAdapter(APVideoViewWrapper.OnResumeListener.class, new InterfaceAdapter<APVideoViewWrapper.OnResumeListener>());
    }

}
