/*
 * Stand-in for the advertisement plugin (an ADVERTISEMENT plugin implementing
 * com.calletro.plugins.advertisement.AdPlugin: an outside ad service that is not part of this tree
 * and can't be had here). Plain: a load "fills" the ad unit with a local view that names the unit,
 * with no network; an empty unit id fails the load. Interstitials are marked shown on
 * showInterstitial.
 */
package com.calletro.plugins.advertisement.local;

import android.content.Context;
import android.widget.TextView;

import com.calletro.plugin_manager.Plugin;
import com.calletro.plugins.advertisement.AdPlugin;
import com.calletro.plugins.advertisement.model.AdConfig;
import com.calletro.plugins.advertisement.presenter.AdViewPresenter;
import com.calletro.plugins.advertisement.view.AdType;
import com.calletro.plugins.advertisement.view.AdView;
import com.calletro.plugins.advertisement.view.Size;

import java.util.Collections;
import java.util.Map;

public class LocalAdPlugin implements AdPlugin {

    private Plugin plugin;

    @Override
    public void setPluginModel(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public AdViewPresenter createAd(Context context, AdView component) {
        LocalAdPresenter presenter = new LocalAdPresenter(context);
        presenter.init(component);
        return presenter;
    }

    /** One ad unit on one screen. */
    public static class LocalAdPresenter implements AdViewPresenter {
        private final Context context;
        private AdView component;
        private AdConfig config;
        private boolean interstitialShown;

        LocalAdPresenter(Context context) {
            this.context = context;
        }

        @Override
        public void init(AdView component) {
            this.component = component;
        }

        @Override
        public void loadAd(AdConfig adConfig) {
            config = adConfig;
            if (adConfig.getAdUnitId().trim().isEmpty()) {
                component.adLoadFailed(this, new IllegalArgumentException("no ad unit id"));
                return;
            }
            TextView view = new TextView(context);
            view.setText("Ad " + adConfig.getAdUnitId());
            component.adLoaded(this, view);
        }

        @Override
        public void showInterstitial() {
            interstitialShown = config != null && config.getAdType() == AdType.INTERSTITIAL;
        }

        public boolean isInterstitialShown() {
            return interstitialShown;
        }

        @Override
        public AdConfig getConfig() {
            return config;
        }

        @Override
        public String getProviderName() {
            return "local";
        }

        @Override
        public Map<String, String> getTrackingParams() {
            return Collections.emptyMap();
        }

        @Override
        public boolean shouldReload() {
            return false;
        }

        @Override
        public void reloadAdWithSize(String adSize) {
            config.setAdSize(adSize);
            loadAd(config);
        }

        @Override
        public Size getSize(boolean withContainer) {
            return config != null && config.getAdType() == AdType.INTERSTITIAL ? new Size(-1, -1) : new Size(320, 50);
        }
    }
}
