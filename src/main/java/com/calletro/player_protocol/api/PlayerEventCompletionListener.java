package com.calletro.player_protocol.api;

/**
 * Told when an observer has finished handling a player event.
 */
public interface PlayerEventCompletionListener {

    /**
     * @param success true when the player may go on
     */
    void onFinish(boolean success);
}
