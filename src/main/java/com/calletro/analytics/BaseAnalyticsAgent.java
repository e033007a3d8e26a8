package com.calletro.analytics;

import android.app.Activity;

import com.calletro.di.component.ComponentProvider;
import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

/**
 * Base of the analytics plugins. An agent registers itself with AnalyticsAgentUtil when it is
 * created, and from then on receives the app's events, timed events and screen views.
 */
public abstract class BaseAnalyticsAgent {
    static final String DURATION_PARAM = "Duration";
    static final String SCREEN_VIEW_EVENT = "Screen Viewed";
    static final String SCREEN_NAME_PARAM = "Screen Name";

    @Inject AnalyticsStorage storage;

    private final Map<String, Long> timedEventStarts = new ConcurrentHashMap<>();

    protected BaseAnalyticsAgent() {
        AnalyticsAgentUtil.registerAgent(this);
    }

    /**
     * Sends one event to the analytics service. params is never null.
     */
    public abstract void logEvent(String eventName, Map<String, String> params);

    /**
     * Starts a timed event. By default only its start time is kept, and the event is sent when it
     * ends.
     */
    public void startTimedEvent(String eventName, Map<String, String> params) {
        timedEventStarts.put(eventName, System.currentTimeMillis());
    }

    /**
     * Ends a timed event. By default the event is sent with its params and, when it was started,
     * its duration in whole seconds.
     */
    public void endTimedEvent(String eventName, Map<String, String> params) {
        Map<String, String> eventParams = new HashMap<>(params);
        Long start = timedEventStarts.remove(eventName);
        if (start != null) {
            long seconds = (System.currentTimeMillis() - start) / 1000;
            eventParams.put(DURATION_PARAM, String.valueOf(seconds));
        }
        logEvent(eventName, eventParams);
    }

    /**
     * Reports a screen. By default it is sent as the event "Screen Viewed" with its name.
     */
    public void setScreenView(Activity activity, String screenName) {
        Map<String, String> params = new HashMap<>();
        params.put(SCREEN_NAME_PARAM, screenName);
        logEvent(SCREEN_VIEW_EVENT, params);
    }

    /**
     * The app's analytics storage (holding the analytics user id), injected on first use.
     */
    protected AnalyticsStorage getStorage() {
        if (storage == null) {
            ComponentProvider.getInstance().getAnalyticsStorageComponent().inject(this);
        }
        return storage;
    }
}
