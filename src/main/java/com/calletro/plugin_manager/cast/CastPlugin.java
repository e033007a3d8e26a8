package com.calletro.plugin_manager.cast;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.mediarouter.app.MediaRouteButton;

import com.calletro.player.CastPlayer;

import io.reactivex.Observer;

import java.util.Map;

public interface CastPlugin {
    /**
     * Keys shared by implementations and callers; the string values themselves are the contract,
     * so changing one breaks any code matching on the old string.
     */
    String CHROMECAST_APP_ID = "chromecast_app_id";

    String CAST_CMS_IMAGE_KEY = "chromecast_poster";

    String CONTENT_VIDEO_URL = "ContentVideoURL";
    String TITLE = "title";
    String DESCRIPTION = "description";
    String CURRENT_POSITION = "currentPosition";
    String VIDEO_DURATION = "videoDuration";
    String IS_PLAYER = "isPlayer";
    String IS_LIVE = "isLive";

    void init(Context context, Lifecycle lifecycle, Map<String, Object> pluginConfigurationParams);

    void setPluginConfig(final Map<String, String> configParams);
    String getReceiverAppId();

    /**
     * Sets up the given cast button with the given accent color.
     */
    void initCastButton(MediaRouteButton castBtn, Integer accentColor);

    /**
     * During casting operation you can pass some useful values to your remote receiver side,
     * such as the video URL to play, title, subtitle etc.
     */
    void startCasting(Map<String, Object> remoteMediaInfo);

    /**
     * Tells whether the video should be played with cast.
     */
    boolean shouldPlayWithCast();

    /**
     * The default ignores castPlayer and delegates to the three-argument init. Implementations
     * that need the player must override this overload.
     */
    default void init(Context context, Lifecycle lifecycle, Map<String, Object> pluginConfigurationParams, CastPlayer castPlayer){
        this.init(context, lifecycle, pluginConfigurationParams);
    }

    /**
     * The default does nothing, so the observer never receives state changes unless an
     * implementation overrides this.
     */
    default void addCastStateObserver(Observer<StateType> observer) {
    }

    /**
     * The default returns 0, which cannot be told apart from a real position at the very start.
     */
    default long getCurrentPosition() {
        return 0;
    }

    enum StateType {
        UNDEFINED,
        CONNECTING,
        CONNECTED,
        ENDING,
        ENDED,
        FAILED
    }
}
