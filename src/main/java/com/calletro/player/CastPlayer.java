package com.calletro.player;

import io.reactivex.Observer;

import java.util.Map;

public interface CastPlayer {
    /**
     * Values passed to observers registered with addCastStateObserver.
     */
    enum Action {
        PLAY, PAUSE, SEEK, STOP
    }

    Map<String, Object> getPlayerConfig();
    void finishPlayer();

    /**
     * Hook for observing cast state changes. Does nothing by default.
     *
     * @param observer An `Observer` that receives the cast actions.
     */
    default void addCastStateObserver(Observer<Action> observer) {

    }

    /**
     * Hook that `CastPlayers` can use to launch their custom Expanded Cast View.
     * Does nothing by default.
     */
    default void launchCustomExpandedCastingView() {

    }

    /**
     * False by default, matching the no-op launchCustomExpandedCastingView default.
     */
    default boolean shouldShowCustomExpandedCastingView() {
        return false;
    }
}
