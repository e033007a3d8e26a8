package com.calletro.plugin_manager.playersmanager;

import com.calletro.plugin_manager.playersmanager.internal.PlayableType;

import java.io.Serializable;
import java.util.Map;

/**
 * Content a player can play: a VOD item, a channel, an atom entry or a plain URL. Serializable,
 * because playables travel in intent extras and bundles.
 */
public interface Playable extends Serializable {

    /**
     * True when the playable stands for a list of items (a playlist).
     */
    boolean isList();

    String getPlayableName();

    String getPlayableDescription();

    String getPlayableId();

    void setPlayableId(String id);

    String getContentVideoURL();

    void setContentVideoUrl(String contentUrl);

    String getOverlayURL();

    String getPrerollVideoURL();

    String getPrerollSplashURL();

    boolean isLive();

    boolean isFree();

    boolean isCaptureMomentEnabled();

    boolean isEqualToPlayable(Playable target);

    /**
     * The kind of content, by which PlayersManager picks the player plugin.
     */
    PlayableType getPlayableType();

    Object getExternalPolicy();

    /**
     * Callers add their own keys to the returned map, so it must be a new, writable map.
     */
    Map<String, String> getAnalyticsParams();

    String getPublicPageURL();

    String getFacebookObjectID();
}
