/*
 * Handles clicks on leanback rows. A Card of type PLAYER starts playback, and a ZAPP_SCREEN card
 * opens a ZappTvActivity and logs a category click. Playback first builds an AdsConfiguration that
 * carries the entry's show category id. Channel entries either play directly or go through an
 * asynchronous channel load; other entries are checked by the Authenticator before a Playable is
 * chosen. Every path that reaches playback goes through playAdVideo, which starts the ad-aware
 * player and logs a cell click with the item's analytics parameters.
 */
package com.calletro.genericapp.androidTv;

import android.app.Activity;

import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.atom.model.APAtomEntry;
import com.calletro.genericapp.androidTv.helpers.Authenticator;
import com.calletro.genericapp.androidTv.helpers.ModelBridge;
import com.calletro.genericapp.androidTv.models.Card;
import com.calletro.genericapp.androidTv.views.ZappTvActivity;
import com.calletro.loader.json.APChannelLoader;
import com.calletro.model.APChannel;
import com.calletro.player.VideoAdsUtil;
import com.calletro.plugin_manager.playersmanager.AdsConfiguration;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.HashMap;
import java.util.Map;

public class CardClickedListener implements OnItemViewClickedListener {

    private static String TAG = CardClickedListener.class.getSimpleName();
    Authenticator authenticatorHelper = new Authenticator();
    ModelBridge bridge = new ModelBridge();

    Activity activity;

    public CardClickedListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        APLogger.debug(TAG, item.toString());
        // Items that are not Card instances, and card types other than the two handled below, do
        // nothing.
        if (item instanceof Card) {
            Card card = (Card) item;

            switch (card.getType()) {
                case PLAYER:
                    APAtomEntry entry = card.getEntry();

                    AdsConfiguration adsConfiguration = new AdsConfiguration();
                    adsConfiguration.setCategoryId(entry.getExtension("show_category_id", String.class));

                    // Channel entries leave here. When the channel must be loaded, its
                    // authentication check runs later, in the loader callback.
                    if (entry.getType() == APAtomEntry.Type.CHANNEL) {
                        playChannel(entry, adsConfiguration);
                        return;
                    }

                    // The entry is turned into a VOD item only to ask whether authentication is
                    // needed; if it is, no playback starts from this click.
                    if (authenticatorHelper.shouldStartAuthenticationFlow(bridge.createVodItemFromAtom(entry), activity)) {
                        authenticatorHelper.startAuthenticationFlow();
                    } else {
                        // The cast assumes getPlayable returns an APAtomEntryPlayable, which is
                        // where the click analytics parameters come from.
                        Map<String, String> analyticsExtension = ((APAtomEntry.APAtomEntryPlayable) entry.getPlayable()).getAnalyticsParams();
                        Playable playable = preparePlayable(entry);
                        playAdVideo(playable, adsConfiguration, analyticsExtension);
                    }
                    break;
                case ZAPP_SCREEN:
                    ZappTvActivity.launchZappTvActivity(activity, card.getEntry(), card.getTargetScreenId());
                    reportScreenClickedAnalytics(card.getEntry());
                    break;
                default:
                    break;
            }
        }
    }

    private void playChannel(APAtomEntry entry, final AdsConfiguration adsConfiguration) {
        // mustLoadChannel chooses between fetching the channel asynchronously and wrapping the
        // entry itself as the playable.
        if (bridge.mustLoadChannel(entry)) {
            APChannelLoader channelLoader = createChannelLoader(entry, adsConfiguration);
            channelLoader.loadBean();
        } else {
            APAtomEntry.APAtomEntryPlayable entryPlayable = new APAtomEntry.APAtomEntryPlayable(entry);
            playAdVideo(entryPlayable, adsConfiguration, entryPlayable.getAnalyticsParams());
        }
    }

    private void reportScreenClickedAnalytics(APAtomEntry cardEntry) {
        Map<String, String> analyticsExtension = new HashMap<>(1);
        analyticsExtension.put("Item ID", cardEntry.getId());

        AnalyticsAgentUtil.logEvent("Click Category", analyticsExtension);
    }

    /**
     * The loader is keyed by the entry id and the accountId app property. Its listener uses this
     * listener's authenticator and activity, so the auth check and playback happen only when the
     * load completes.
     */
    private APChannelLoader createChannelLoader(APAtomEntry entry, final AdsConfiguration playerConfiguration) {
        return new APChannelLoader(new AsyncTaskListener<APChannel>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(APChannel channel) {
                if (authenticatorHelper.shouldStartAuthenticationFlow(channel, activity)) {
                    authenticatorHelper.startAuthenticationFlow();
                } else {
                    playAdVideo(channel, playerConfiguration, channel.getAnalyticsParams());
                }
            }

            // On a load failure nothing plays and the error is logged.
            @Override
            public void handleException(Exception reason) {
                APLogger.error(TAG, "Channel load failed", reason);
            }
        }, entry.getId(), AppData.getProperty("accountId"));
    }


    /**
     * Starts the player with no request code, then logs "Click Cell" with the given analytics map.
     */
    private void playAdVideo(Playable model, AdsConfiguration adsConfiguration, Map<String, String> analyticsExtension) {
        VideoAdsUtil.playAdVideo(activity, model, PlayerContract.NO_REQUEST_CODE, adsConfiguration);
        AnalyticsAgentUtil.logEvent("Click Cell", analyticsExtension);
    }

    private Playable preparePlayable(APAtomEntry entry) {
        Playable playable;
        // With an empty content src the bridge rebuilds the entry as a VOD item; otherwise the
        // entry's own playable is used.
        if (StringUtil.isEmpty(entry.getContent().src)) {
            playable = bridge.createVodItemFromAtom(entry);
        } else {
            playable = entry.getPlayable();
        }
        return playable;
    }
}
