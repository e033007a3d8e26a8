package com.calletro.plugin_manager.playersmanager;

import java.util.HashMap;

/**
 * How a player plays a playable: the start and end positions, the ads, and player-specific
 * settings.
 */
public class PlayableConfiguration {

    private int startTime;
    private int endTime;
    private AdsConfiguration adsConfiguration;
    private HashMap<String, Object> customConfiguration;

    /**
     * The position to start from; 0 plays from the start.
     */
    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    /**
     * The position to stop at; 0 plays to the end.
     */
    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public AdsConfiguration getAdsConfiguration() {
        return adsConfiguration;
    }

    public void setAdsConfiguration(AdsConfiguration adsConfiguration) {
        this.adsConfiguration = adsConfiguration;
    }

    /**
     * Settings for a particular player plugin, e.g. from a React Native caller; may be null.
     */
    public HashMap<String, Object> getCustomConfiguration() {
        return customConfiguration;
    }

    public void setCustomConfiguration(HashMap<String, Object> customConfiguration) {
        this.customConfiguration = customConfiguration;
    }

    public static class Builder {
        private final PlayableConfiguration configuration = new PlayableConfiguration();

        public Builder setStartEndTime(int startTime, int endTime) {
            configuration.setStartTime(startTime);
            configuration.setEndTime(endTime);
            return this;
        }

        public Builder setAdsConfiguration(AdsConfiguration adsConfiguration) {
            configuration.setAdsConfiguration(adsConfiguration);
            return this;
        }

        public Builder setCustomConfiguration(HashMap<String, Object> customConfiguration) {
            configuration.setCustomConfiguration(customConfiguration);
            return this;
        }

        public PlayableConfiguration build() {
            return configuration;
        }
    }
}
