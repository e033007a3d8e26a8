package com.calletro.analytics;

import android.app.Activity;

import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.player.wrappers.PlayerViewWrapper;
import com.calletro.util.APDebugUtil;
import com.calletro.util.APLogger;
import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

/**
 * The app's single entry for analytics. Every event, timed event and screen view is sent to each
 * registered analytics agent (BaseAnalyticsAgent; agents register themselves when created), and
 * the current screen name is kept for callers that build on it.
 *
 * Player events (play, pause, seek, ...) carry the params of the current player session and are
 * only sent while video events are enabled.
 */
public class AnalyticsAgentUtil {
    private static final String TAG = AnalyticsAgentUtil.class.getSimpleName();
    private static final String SCREEN_NAME_SEPARATOR = " - ";
    private static final String POSITION_PARAM = "Position";
    private static final String DURATION_PARAM = "Duration";
    private static final String ERROR_PARAM = "Error";
    private static final String SCREEN_PARAM = "Screen";

    /**
     * Kinds of analytics data, as shown by the debug display.
     */
    public enum DataTypes {
        EVENT, TIMED_EVENT, END_TIMED_EVENT, SCREEN_VIEW, PLAYER_EVENT
    }

    private static AnalyticsAgentUtil instance;
    private static final List<BaseAnalyticsAgent> agents = new CopyOnWriteArrayList<>();
    private static volatile String latestScreenName = "";

    @Inject AnalyticsStorage analyticsStorage;

    private volatile boolean videoEventsEnabled = true;
    private volatile Map<String, String> playerSessionParams = Collections.emptyMap();

    AnalyticsAgentUtil() {
    }

    public static synchronized AnalyticsAgentUtil getInstance() {
        if (instance == null) {
            instance = new AnalyticsAgentUtil();
        }
        return instance;
    }

    /**
     * Called by BaseAnalyticsAgent's constructor. A new agent replaces an older one of the same
     * class, so a plugin created again does not receive every event twice.
     */
    static void registerAgent(BaseAnalyticsAgent agent) {
        for (BaseAnalyticsAgent registered : agents) {
            if (registered.getClass() == agent.getClass()) {
                agents.remove(registered);
            }
        }
        agents.add(agent);
    }

    public void enableVideoEvents() {
        videoEventsEnabled = true;
    }

    public void disableVideoEvents() {
        videoEventsEnabled = false;
    }

    // region events

    public static void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        Map<String, String> eventParams = copy(params);
        show(DataTypes.EVENT, eventName, eventParams);
        for (BaseAnalyticsAgent agent : agents) {
            agent.logEvent(eventName, eventParams);
        }
    }

    /**
     * Starts an event whose duration is measured until endTimedEvent with the same name.
     */
    public static void logTimedEvent(String eventName, Map<String, String> params) {
        Map<String, String> eventParams = copy(params);
        show(DataTypes.TIMED_EVENT, eventName, eventParams);
        for (BaseAnalyticsAgent agent : agents) {
            agent.startTimedEvent(eventName, eventParams);
        }
    }

    public static void endTimedEvent(String eventName, Map<String, String> params) {
        Map<String, String> eventParams = copy(params);
        show(DataTypes.END_TIMED_EVENT, eventName, eventParams);
        for (BaseAnalyticsAgent agent : agents) {
            agent.endTimedEvent(eventName, eventParams);
        }
    }

    /**
     * An interaction with the current screen, sent with that screen's name.
     */
    public static void logRealTimeInteractionEvent(String eventName) {
        Map<String, String> params = new HashMap<>();
        params.put(SCREEN_PARAM, latestScreenName);
        logEvent(eventName, params);
    }

    // endregion

    // region screens

    public static void setScreenView(Activity activity, String screenName) {
        String name = screenName == null ? "" : screenName;
        latestScreenName = name;
        show(DataTypes.SCREEN_VIEW, name, Collections.<String, String>emptyMap());
        for (BaseAnalyticsAgent agent : agents) {
            agent.setScreenView(activity, name);
        }
    }

    /**
     * The screen is named "type - name", for example "Generic Category - Movies".
     */
    public static void setScreenView(Activity activity, String screenType, String screenName) {
        setScreenView(activity, joinScreenName(screenType, screenName));
    }

    /**
     * The screen is named "type - parent - name", for example "Season - Show - Season 1".
     */
    public static void setScreenView(Activity activity, String screenType, String parentName, String screenName) {
        setScreenView(activity, joinScreenName(screenType, parentName, screenName));
    }

    /**
     * The screen named after a cell: "type - the holder's title".
     */
    public static void setScreenView(Activity activity, String screenType, ImageHolder holder) {
        setScreenView(activity, screenType, getScreenName(holder));
    }

    /**
     * The analytics name of the screen a cell opens: the holder's title (null without a holder).
     */
    public static String getScreenName(ImageHolder holder) {
        return holder != null ? holder.getTitle() : null;
    }

    /**
     * The name of the screen reported last, or "" when none was.
     */
    public static String getLatestScreenName() {
        return latestScreenName;
    }

    // endregion

    // region player

    /**
     * Starts a player session: the playable's analytics params and the duration are sent with
     * every following player event.
     */
    public static void initPlayerSesssion(Playable playable, PlayerViewWrapper playerView, int duration) {
        Map<String, String> params = playable == null ? new HashMap<String, String>() : copy(playable.getAnalyticsParams());
        params.put(DURATION_PARAM, String.valueOf(duration));
        getInstance().playerSessionParams = params;
    }

    /**
     * A new item starts: starts its session with the playable's analytics params and the player
     * details (stream, title, device...), and sends them.
     */
    public static void generalPlayerInfoEvent(Playable playable, Map<String, String> info) {
        Map<String, String> params = playable == null ? new HashMap<String, String>() : copy(playable.getAnalyticsParams());
        params.putAll(copy(info));
        getInstance().playerSessionParams = params;
        logPlayerEvent("Player Info", null);
    }

    /**
     * Sent only while video events are enabled, with the player session params.
     */
    public static void logVideoEvent(String eventName, Map<String, String> params) {
        logPlayerEvent(eventName, params);
    }

    public static void logPlayEvent(int position) {
        logPlayerEvent("Video Play", position(position));
    }

    public static void logPauseEvent(int position) {
        logPlayerEvent("Video Pause", position(position));
    }

    public static void logSeekStartEvent(int position) {
        logPlayerEvent("Video Seek Start", position(position));
    }

    public static void logSeekEndEvent(int position) {
        logPlayerEvent("Video Seek End", position(position));
    }

    public static void logStopEvent(int position) {
        logPlayerEvent("Video Stop", position(position));
    }

    public static void logVideoEndEvent(int position) {
        logPlayerEvent("Video End", position(position));
    }

    public static void logFullscreenPressed(int position) {
        logPlayerEvent("Video Fullscreen Pressed", position(position));
    }

    public static void logBufferingStartEvent() {
        logPlayerEvent("Video Buffering Start", null);
    }

    public static void logBufferingEndEvent() {
        logPlayerEvent("Video Buffering End", null);
    }

    public static void logPlayerEnterBackground() {
        logPlayerEvent("Player Enter Background", null);
    }

    public static void handlePlayerError(String error) {
        Map<String, String> params = new HashMap<>();
        params.put(ERROR_PARAM, error == null ? "" : error);
        logPlayerEvent("Player Error", params);
    }

    private static void logPlayerEvent(String eventName, Map<String, String> params) {
        AnalyticsAgentUtil util = getInstance();
        if (!util.videoEventsEnabled) {
            return;
        }
        Map<String, String> eventParams = copy(util.playerSessionParams);
        eventParams.putAll(copy(params));
        show(DataTypes.PLAYER_EVENT, eventName, eventParams);
        for (BaseAnalyticsAgent agent : agents) {
            agent.logEvent(eventName, eventParams);
        }
    }

    // endregion

    private static Map<String, String> position(int position) {
        Map<String, String> params = new HashMap<>();
        params.put(POSITION_PARAM, String.valueOf(position));
        return params;
    }

    /**
     * A mutable copy without null keys or values, so agents can rely on plain strings.
     */
    private static Map<String, String> copy(Map<String, String> params) {
        Map<String, String> result = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return result;
    }

    private static String joinScreenName(String... parts) {
        StringBuilder name = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                if (name.length() > 0) {
                    name.append(SCREEN_NAME_SEPARATOR);
                }
                name.append(part);
            }
        }
        return name.toString();
    }

    private static void show(DataTypes type, String name, Map<String, String> params) {
        APLogger.debug(TAG, type + " " + name + " " + params);
        APDebugUtil.displayAnalyticsEventData(type, new ArrayList<>(agents), name, String.valueOf(params));
    }
}
