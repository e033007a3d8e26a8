package com.calletro.player_protocol.api;

import com.calletro.plugin_manager.dependencyplugin.playerplugin.PlayerSenderPlugin;

/**
 * Receives the events of a player plugin.
 */
public interface QBPlayerObserverProtocol {

    void playerDidCreate(PlayerSenderPlugin player);

    /**
     * The observer calls completion when it is done with the finished item.
     */
    void playerDidFinishPlayItem(PlayerSenderPlugin player, PlayerEventCompletionListener completion);

    void playerDidDismiss(PlayerSenderPlugin player);

    void playerProgressUpdate(PlayerSenderPlugin player, long currentTime, long duration);
}
