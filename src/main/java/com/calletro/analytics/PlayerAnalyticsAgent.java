package com.calletro.analytics;

/**
 * Implemented by analytics plugins that follow a player session themselves. PlayerAnalyticsUtil
 * calls every initiated ANALYTICS plugin that implements it.
 */
public interface PlayerAnalyticsAgent {

    enum EventName {
        INIT("Player Init"),
        TEAR_DOWN("Player Tear Down"),
        START_STREAMING("Player Start Streaming"),
        STOP_STREAMING("Player Stop Streaming");

        private final String name;

        EventName(String name) {
            this.name = name;
        }

        /**
         * The event's display name, used when the call is logged.
         */
        public String getName() {
            return name;
        }
    }

    /**
     * @param player         the player that starts
     * @param playerListener the player's listener, for agents that follow its callbacks
     */
    void init(Object player, Object playerListener);

    void tearDown();

    void startStreaming(String url);

    void stopStreaming();
}
