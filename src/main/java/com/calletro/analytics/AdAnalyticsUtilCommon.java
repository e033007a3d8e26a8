package com.calletro.analytics;

import com.calletro.plugins.advertisement.model.AdConfig;
import com.calletro.plugins.advertisement.presenter.AdViewPresenter;
import com.calletro.plugins.advertisement.view.AdViewState;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the state changes of ads (banners and interstitials) as analytics events, for example
 * "Ad Loaded" or "Ad Clicked", with the provider, unit, type, size and cache priority.
 */
public class AdAnalyticsUtilCommon {
    static final String EVENT_PREFIX = "Ad ";

    private AdAnalyticsUtilCommon() {
    }

    /**
     * @param priority the ad's cache priority, or null when it has none
     */
    public static void logStateChanged(AdViewPresenter presenter, AdViewState state, String priority) {
        // The initial state is not a change worth reporting.
        if (state == null || state == AdViewState.Uninitialized) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (presenter != null) {
            Map<String, String> tracking = presenter.getTrackingParams();
            if (tracking != null) {
                params.putAll(tracking);
            }
            params.put("Provider", presenter.getProviderName());
            AdConfig config = presenter.getConfig();
            if (config != null) {
                params.put("Ad Unit", config.getAdUnitId());
                params.put("Ad Type", config.getAdType().name());
                params.put("Ad Size", config.getAdSize());
            }
        }
        if (priority != null) {
            params.put("Priority", priority);
        }
        AnalyticsAgentUtil.logEvent(EVENT_PREFIX + state.name(), params);
    }
}
