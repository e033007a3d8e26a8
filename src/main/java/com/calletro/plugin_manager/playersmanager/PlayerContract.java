package com.calletro.plugin_manager.playersmanager;

import android.content.Context;
import android.view.ViewGroup;

import com.calletro.plugin_manager.PluginI;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.List;
import java.util.Map;

public interface PlayerContract extends PluginI {

    String PLAYER_PROGRESS_UPDATE = "player_progress_update";
    String PLAYER_STATE_CHANGED = "player_state_change";
    int NO_REQUEST_CODE = -777;

    enum State {
        DetachedFromCell,
        AttachedToCell,
        LoadingPlayable,
        Playing,
        Stop,
        Paused,
        Seeking
    }

    /**
     * PlayersManager matches plugins by exact PlayerType. Undefined is tried as a fallback after
     * Default.
     */
    enum PlayerType {Undefined, Default, Video360, ThinPlayer, YouTube, Audio}

    /**
     * @return first playable list item
     */
    Playable getFirstPlayable();

    /**
     * @return playable list
     */
    List<Playable> getPlayableList();

    PlayerType getPlayerType();

    void setPlayerState(State playerState);

    State getPlayerState();

    /**
     * The default returns null, so callers must null-check before emitting.
     */
    default RCTEventEmitter getEventEmitter() {
        return null;
    }

    /**
     * The default discards the emitter. getEventEmitter stays null unless both methods are
     * overridden.
     */
    default void setEventEmitter(RCTEventEmitter eventEmitter) {
    }

    /**
     * PlayersManager calls this overload for a single playable, the List overload for lists, and
     * init(Context) when warming every player plugin.
     */
    void init(Playable playable, Context context);

    void init(List<Playable> playableList, Context context);

    void init(Context context);

    void play(PlayableConfiguration config);

    void playInFullscreen(PlayableConfiguration config, int requestCode, Context context);

    void playInline(PlayableConfiguration config);

    /**
     * Release player resources
     */
    void stop();

    /**
     * Asks the player to partially pause.
     */
    void pauseInline();

    /**
     * Stop player by Removed from inline container. Removed from Activity.
     * It's not release player.
     */
    void stopInline();

    /**
     * @param parent ViewGroup that player view should be added
     */
    void attachInline(ViewGroup parent);

    /**
     * Resume partially paused player or asks the player to play/resume the current media
     * /object
     */
    void resumeInline();

    /**
     * Pause the player.
     */
    void pause();

    /**
     * Seeks to the given position.
     */
    void seekTo(long timeMilliSecond);

    /**
     * @param timeMilliSecond: if timeMilliSecond < 0 === rewind back, else forward.
     */
    void seekBy(long timeMilliSecond);

    boolean isPlayerPlaying();

    boolean isAdPlaying();

    boolean isPlayerOnHold();

    void setPlayerOnHold(boolean onHold);

    /**
     * Both defaults return 0L rather than null, so an unknown position or duration reads as zero.
     */
    default Long getPlaybackPosition() {
        return 0L;
    }

    default Long getPlaybackDuration() {
        return 0L;
    }

    void movePrev();

    void moveNext();

    void removeInline(ViewGroup parent);

    boolean isLazyLoadedPlayer();

    void setIsLazyLoadedPlayer(boolean isLazyLoaded);

    Map getPluginConfigurationParams();
}
