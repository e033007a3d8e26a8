/*
 * Keeps the context, a copy of the playable list, the plugin configuration and a state value that
 * only callers set. The playback calls look up the running full-screen Player through
 * APDynamicConfiguration on each call and act on it when there is one. stop and pause fall back to
 * stopInline and pauseInline; play hands off to playInFullscreen with the context from init, so an
 * init call must come first.
 */
package com.calletro.player.defaultplayer;

import android.content.Context;

import com.calletro.app.APDynamicConfiguration;
import com.calletro.player.Player;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.PlayableConfiguration;
import com.calletro.plugin_manager.playersmanager.PlayerContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Common part of the player plugins that play full screen in the app's Player activity: keeps the
 * playables, the context and the plugin configuration, and drives the running Player for the
 * generic playback calls (play, pause, seek, next/previous, position).
 */
public abstract class BasePlayer implements PlayerContract {

    /**
     * Null until one of the init methods runs.
     */
    private Context mContext;
    /**
     * Replaced by a copy on each list init; getPlayableList returns this list itself.
     */
    private List<Playable> mPlayableList = new ArrayList<Playable>();
    private Map mPluginConfigurationParams;
    /**
     * Starts as DetachedFromCell and changes only through setPlayerState.
     */
    private PlayerContract.State mPlayerState = PlayerContract.State.DetachedFromCell;

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public void init(Playable playable, Context context) {
        // Wraps one playable in a list; a null playable gives an empty list rather than a list
        // holding null.
        init(playable != null ? Collections.singletonList(playable) : Collections.<Playable>emptyList(), context);
    }

    @Override
    public void init(List<Playable> playableList, Context context) {
        // Copies the list, so later changes to the caller's list do not reach this player; null
        // gives an empty list.
        mPlayableList = playableList != null ? new ArrayList<Playable>(playableList) : new ArrayList<Playable>();
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public Playable getFirstPlayable() {
        // Null for an empty list.
        return mPlayableList.isEmpty() ? null : mPlayableList.get(0);
    }

    @Override
    public List<Playable> getPlayableList() {
        return mPlayableList;
    }

    @Override
    public Map getPluginConfigurationParams() {
        return mPluginConfigurationParams;
    }

    @Override
    public void setPluginConfigurationParams(Map configurationParams) {
        mPluginConfigurationParams = configurationParams;
    }

    @Override
    public PlayerContract.State getPlayerState() {
        return mPlayerState;
    }

    @Override
    public void setPlayerState(PlayerContract.State playerState) {
        mPlayerState = playerState;
    }

    /**
     * Plays the playables full screen.
     */
    @Override
    public void play(PlayableConfiguration config) {
        // Passes the context from the last init, which is null when init never ran.
        playInFullscreen(config, PlayerContract.NO_REQUEST_CODE, mContext);
    }

    /**
     * The running full-screen Player, or null.
     */
    protected Player getRunningPlayer() {
        // Queried on each call, so the answer follows the Player as it opens and closes.
        return APDynamicConfiguration.getPlayerConfiguration().getPlayer();
    }

    /**
     * Closes the full-screen Player and stops the inline playback.
     */
    @Override
    public void stop() {
        Player player = getRunningPlayer();
        if (player != null) {
            player.finish();
        }
        // The inline stop runs whether or not a full-screen Player was open.
        stopInline();
    }

    @Override
    public void pause() {
        Player player = getRunningPlayer();
        if (player != null) {
            player.pauseVideo();
        } else {
            pauseInline();
        }
    }

    @Override
    public void seekTo(long timeMilliSecond) {
        Player player = getRunningPlayer();
        if (player != null) {
            // Negative times clamp to 0 before the cast to int: -5000 seeks to 0.
            player.getVideoViewWrapper().seekTo((int) Math.max(0, timeMilliSecond));
        }
    }

    @Override
    public void seekBy(long timeMilliSecond) {
        Player player = getRunningPlayer();
        if (player != null) {
            // Relative seek: a position of 30000 with -10000 seeks to 20000, and a result below 0
            // is clamped by seekTo.
            seekTo(player.getCurrentPosition() + timeMilliSecond);
        }
    }

    /**
     * These players hand ads to the ad screen and the Player, so they never play one themselves.
     */
    @Override
    public boolean isAdPlaying() {
        return false;
    }

    @Override
    public void movePrev() {
        Player player = getRunningPlayer();
        if (player != null) {
            player.goToPreviousVideo();
        }
    }

    @Override
    public void moveNext() {
        Player player = getRunningPlayer();
        if (player != null) {
            player.goToNextVideo();
        }
    }

    @Override
    public Long getPlaybackPosition() {
        Player player = getRunningPlayer();
        // 0 when no Player is running.
        return player != null ? player.getCurrentPosition() : 0L;
    }

    @Override
    public Long getPlaybackDuration() {
        Player player = getRunningPlayer();
        // The Player's int duration is widened to long; 0 without a Player.
        return player != null ? (long) player.getDuration() : 0L;
    }
}
