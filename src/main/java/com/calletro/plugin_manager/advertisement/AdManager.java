package com.calletro.plugin_manager.advertisement;

import android.content.Context;

import com.calletro.activities.IMAPlayerActivity;
import com.calletro.atom.model.APAtomEntryAdsPlayable;
import com.calletro.player.VideoAdsUtil;
import com.calletro.plugin_manager.playersmanager.AdsConfiguration;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.PlayableConfiguration;

/**
 * Shows a video ad before a playable when one is available.
 */
public class AdManager {

    private AdManager() {
    }

    /**
     * Opens the IMA ad screen when the ads configuration does not skip ads and an ad tag exists:
     * the configuration's unit id, the playable's preroll URL, or the app extension named by the
     * configuration (the preroll extension by default). The ad screen then starts the player
     * itself, unless the configuration says not to (midrolls). A category id alone does not count,
     * because the category's ad extension is only known after loading it. The ad screen's own
     * start of the content (after its ad played or failed) shows no ad again.
     *
     * @return true when the ad screen was opened; false when the caller should play at once
     */
    public static boolean displayAdIfAvailable(Context context, Playable playable, PlayableConfiguration configuration, int requestCode) {
        if (context == null || playable == null || context instanceof IMAPlayerActivity) {
            return false;
        }

        AdsConfiguration adsConfiguration = configuration != null ? configuration.getAdsConfiguration() : null;
        if (adsConfiguration != null && adsConfiguration.isSkipAd()) {
            return false;
        }

        String extensionName = adsConfiguration != null && !isEmpty(adsConfiguration.getExtensionName())
                ? adsConfiguration.getExtensionName()
                : VideoAdsUtil.getPrerollExtension(playable.isLive(), false);
        String unitId = adsConfiguration != null ? adsConfiguration.getUnitId() : null;
        String categoryId = adsConfiguration != null ? adsConfiguration.getCategoryId() : null;
        boolean callPlayer = adsConfiguration == null || adsConfiguration.isCallPlayer();

        // The ad screen reads the preroll of an ads playable itself (with its postroll); other
        // playables pass their preroll URL as the ad tag.
        if (isEmpty(unitId) && !(playable instanceof APAtomEntryAdsPlayable)) {
            unitId = playable.getPrerollVideoURL();
        }

        boolean adAvailable = !isEmpty(unitId)
                || !isEmpty(playable.getPrerollVideoURL())
                || !isEmpty(VideoAdsUtil.getExtension(extensionName));
        if (!adAvailable) {
            return false;
        }

        IMAPlayerActivity.startIMAPlayerActivity(context, playable, isEmpty(unitId) ? null : unitId,
                callPlayer, categoryId, extensionName, requestCode);
        return true;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
