/*
 * Resolves ad tag URLs for prerolls, midrolls and postrolls from account or category extensions,
 * keyed by tablet versus phone and by live and inline flags. It also starts fullscreen playback
 * through the players manager and keeps one static midroll scheduler. launchPlayerActivity and
 * playAdVideo start the player first and then replace that scheduler: timestamp-based when the
 * playable carries parsed midroll offsets, otherwise interval-based when the account has a midroll
 * tag and a positive interval, otherwise null with the resume listener cleared.
 * sentAdVideoAnalytics hands events to the scheduler when one exists and logs them itself when
 * none does. parseAds fills the preroll, postroll, midroll list or VMAP URL that the timestamp
 * check reads.
 */
package com.calletro.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.APDynamicConfiguration;
import com.calletro.atom.model.APAtomEntryAdsPlayable;
import com.calletro.model.APCategory;
import com.calletro.player.ads.midrolls.IntervalBasedMidrolls;
import com.calletro.player.ads.midrolls.Midrolls;
import com.calletro.player.ads.midrolls.TimestampBasedMidrolls;
import com.calletro.plugin_manager.playersmanager.AdsConfiguration;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.PlayableConfiguration;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoAdsUtil {

    /**
     * Keys for analytics event maps; this class writes only CONTENT_VIDEO_DURATION, AD_BREAK_TIME
     * and MIDROLL_INTERVAL itself.
     */
    public static final String AD_BREAK_DURATION = "Ad Break Duration";
    public static final String AD_BREAK_TIME = "Ad Break Time";
    public static final String AD_EXIT_METHOD = "Ad Exit Method";
    public static final String CONTENT_VIDEO_DURATION = "Content Video Duration";
    public static final String CLICKED = "Clicked";
    public static final String SKIPPED = "Skipped";
    public static final String SKIPPABLE = "Skippable";
    /**
     * Used both as the account extension name holding the midroll interval in seconds and as an
     * analytics key in sentAdVideoAnalytics.
     */
    public static final String MIDROLL_INTERVAL = "midroll_interval";
    public static final String PREROLL_SMARTPHONE_EXTENSION = "preroll_android_phone";

    /**
     * Midroll and postroll extension names; getMidrollExtension and getPostrollExtension pick
     * between them with OSUtil.isTablet().
     */
    public static final String DEFAULT_MIDDROLL_TABLET_EXTENSION = "midroll_android_tablet";
    public static final String DEFAULT_POSTROLL_TABLET_EXTENSION = "postroll_android_tablet";
    public static final String DEFAULT_MIDDROLL_SMARTPHONE_EXTENSION = "midroll_android_phone";
    public static final String DEFAULT_POSTROLL_SMARTPHONE_EXTENSION = "postroll_android_phone";

    public static final String VIDEO_AD_TYPE = "Video Ad Type";
    public static final String TIME_WHEN_EXITED = "Time when exited";
    public static final String TIME_WHEN_SKIPPED = "Time when skipped";
    /**
     * Preroll extension names are split four ways by inline and live, then by tablet versus phone;
     * getItemPreroll appends "_" plus a device ID to them for a per-device override.
     */
    public static final String PREROLL_TABLET_EXTENSION = "preroll_android_tablet";
    public static final String PREROLL_LIVE_TABLET_EXTENSION = "preroll_live_android_tablet";
    public static final String PREROLL_LIVE_SMARTPHONE_EXTENSION = "preroll_live_android_phone";
    public static final String PREROLL_INLINE_TABLET_EXTENSION = "preroll_inline_android_tablet";
    public static final String PREROLL_INLINE_SMARTPHONE_EXTENSION = "preroll_inline_android_phone";
    public static final String PREROLL_INLINE_LIVE_TABLET_EXTENSION = "preroll_inline_live_android_tablet";
    public static final String PREROLL_INLINE_LIVE_SMARTPHONE_EXTENSION = "preroll_inline_live_android_phone";
    public static final String AD_UNIT = "Ad Unit";
    public static final String AD_PROVIDER = "Ad Provider";
    public static final String AD_SERVER_ERROR = "Ad Server Error";
    private static final String TAG = VideoAdsUtil.class.getSimpleName();
    /**
     * Converts second values from extensions and ad offsets into milliseconds.
     */
    public static final int SECOND_TO_MILLISECOND = 1000;

    /**
     * Keys inside an entry's extensions: video_ads holds either a list of maps with ad_url and
     * offset, or a single VMAP URL string; the offsets "preroll" and "postroll" are special
     * values, and any other offset is read as seconds.
     */
    public static final String KEY_ATOM_ADS_VIDEO_AD_EXTENSION = "video_ads";
    public static final String KEY_ATOM_ADS_URL = "ad_url";
    public static final String KEY_ATOM_ADS_OFFSET = "offset";
    public static final String KEY_ATOM_ADS_PREROLL = "preroll";
    public static final String KEY_ATOM_ADS_POSTROLL = "postroll";

    /**
     * Shared by all static methods; each launch through launchPlayerActivity or playAdVideo
     * overwrites it, and stopMidrolls clears it without dropping the reference.
     */
    private static Midrolls midrolls;

    public enum AdVideoType {
        Preroll,
        Midroll,
        Postroll
    }

    public enum AdExitMethod {
        COMPLETED,
        SKIPPED,
        SERVER_ERROR,
        CLOSED_APP,
        CLICKED,
        UNSPECIFIED,
        ANDOID_BACK_BUTTON

    }

    /**
     * Because the field is not reset to null here, sentAdVideoAnalytics keeps delegating to the
     * cleared scheduler until the next launch replaces it.
     */
    public static void stopMidrolls() {
        if (midrolls != null) {
            midrolls.clear();
        }
    }

    /**
     * Example: isLive true and isInline false on a phone gives "preroll_live_android_phone";
     * inline with live on a tablet gives "preroll_inline_live_android_tablet".
     */
    public static String getPrerollExtension(boolean isLive, boolean isInline) {
        if (isInline) {
            if (isLive) {
                return OSUtil.isTablet() ? PREROLL_INLINE_LIVE_TABLET_EXTENSION : PREROLL_INLINE_LIVE_SMARTPHONE_EXTENSION;
            } else {
                return OSUtil.isTablet() ? PREROLL_INLINE_TABLET_EXTENSION : PREROLL_INLINE_SMARTPHONE_EXTENSION;
            }
        } else {
            if (isLive) {
                return OSUtil.isTablet() ? PREROLL_LIVE_TABLET_EXTENSION : PREROLL_LIVE_SMARTPHONE_EXTENSION;
            } else {
                return OSUtil.isTablet() ? PREROLL_TABLET_EXTENSION : PREROLL_SMARTPHONE_EXTENSION;
            }
        }
    }

    public static String getPostrollExtension() {
        return OSUtil.isTablet() ? DEFAULT_POSTROLL_TABLET_EXTENSION : DEFAULT_POSTROLL_SMARTPHONE_EXTENSION;
    }

    public static String getMidrollExtension() {
        return OSUtil.isTablet() ? DEFAULT_MIDDROLL_TABLET_EXTENSION : DEFAULT_MIDDROLL_SMARTPHONE_EXTENSION;
    }

    /**
     * The extension value is cast to String, so a non-String value stored under that name throws
     * ClassCastException.
     */
    public static String getCategoryPreroll(APCategory category, boolean isLive, boolean isInline) {
        return (String) category.getExtension(getPrerollExtension(isLive, isInline));
    }

    public static String getCategoryPostroll(APCategory category) {
        return (String) category.getExtension(getPostrollExtension());
    }

    public static String getCategoryMidroll(APCategory category) {
        return (String) category.getExtension(getMidrollExtension());
    }

    /**
     * Returns null when no account is loaded, so callers treat a missing account the same as a
     * missing extension.
     */
    public static String getExtension(String extensionName) {
        String result = null;
        if (AppData.getAPAccount() != null) {
            result = (String) AppData.getAPExtension(extensionName);
        }
        return result;
    }

    /**
     * Example: on a phone, not live and not inline, with deviceID "abc", it looks up
     * "preroll_android_phone_abc"; if that is null or empty, it falls back to the account's
     * "preroll_android_phone".
     */
    public static String getItemPreroll(String deviceID, boolean isLive, boolean isInline) {
        String result = getExtension(getPrerollExtension(isLive, isInline) + "_" + deviceID);
        if (StringUtil.isEmpty(result)) {
            result = getAccountPreroll(isLive, isInline);
        }
        return result;
    }

    public static String getAccountPreroll(boolean isLive, boolean isInline) {
        return getExtension(getPrerollExtension(isLive, isInline));
    }

    public static String getAccountPostroll() {
        return getExtension(getPostrollExtension());
    }

    public static String getAccountMidroll() {
        return getExtension(getMidrollExtension());
    }

    /**
     * The extension holds seconds: "30" gives 30000 ms. A non-numeric value is printed and 0 is
     * returned, which isIntervalBasedMidrollEnabled treats as disabled; the null check through
     * getExtension also makes sure an account exists before the direct AppData read.
     */
    public static int getAccountMidrolIntervall() {
        int result = 0;
        if (getExtension(MIDROLL_INTERVAL) != null) {
            try {
                result = SECOND_TO_MILLISECOND * Integer.parseInt((String) AppData.getAPExtension(MIDROLL_INTERVAL));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Launch player activity to play Playable item
     *
     * @param mContext
     * @param playable
     */
    public static void launchPlayerActivity(Context mContext, Playable playable) {
        // Delegates with PlayerContract.NO_REQUEST_CODE.
        launchPlayerActivity(mContext, playable, PlayerContract.NO_REQUEST_CODE);
    }

    /**
     * Launch player activity to play Playable item
     *
     * @param mContext
     * @param playable
     * @param requestCode
     */
    public static void launchPlayerActivity(Context mContext, Playable playable, int requestCode) {
        APLogger.debug(TAG, "launchPlayerActivity called with playable: " + playable.toString());

        // Plays with a null configuration, so no ads configuration is passed; the midroll
        // scheduler is chosen only after playback has been started.
        PlayersManager.getInstance().createPlayer(playable, mContext).playInFullscreen(
                null,
                requestCode,
                mContext);

        // Timestamp-based midrolls take precedence over interval-based ones; both are named after
        // the playable, unlike playAdVideo, which uses the analytics screen name for the interval
        // case.
        if (isTimestampBasedMidrollEnabled(playable)) {
            midrolls = new TimestampBasedMidrolls((APAtomEntryAdsPlayable) playable, playable.getPlayableName());
        } else if (isIntervalBasedMidrollEnabled(playable)) {
            midrolls = new IntervalBasedMidrolls(playable, playable.getPlayableName());
        } else {
            // With no midrolls, the previous scheduler is dropped and the player configuration's
            // resume listener is cleared.
            midrolls = null;
            APDynamicConfiguration.getPlayerConfiguration().setOnResumeListener(null);
        }
    }

    /**
     * Launch player activity to play Playable segment using start and end positions
     *
     * @param mActivity
     * @param playable
     * @param requestCode
     * @param startPosition
     * @param endPosition
     */
    public static void startPlayerSegment(Activity mActivity, Playable playable, int requestCode, String startPosition, String endPosition) {
        // Unlike the other launch methods, this one leaves the shared midroll scheduler untouched,
        // so whatever an earlier launch set stays in place.
        APLogger.debug(TAG, "startPlayerSegment called with playable: " + playable.toString()
                + "requestCode: "
                + requestCode
                + " startPosition: "
                + startPosition
                + " endPosition: "
                + endPosition
        );

        PlayerContract contract = PlayersManager.getInstance().createPlayer(playable, mActivity);

        PlayableConfiguration.Builder builder = new PlayableConfiguration.Builder();

        // If either position is null or not a decimal integer, Integer.valueOf throws and the
        // configuration is built with no start or end time set.
        try {
            builder.setStartEndTime(
                    Integer.valueOf(startPosition),
                    Integer.valueOf(endPosition)
            );
        } catch (NumberFormatException ignored) {
        }

        contract.playInFullscreen(builder.build(), requestCode, mActivity);
    }

    /**
     * Needs a non-live playable, an account midroll tag and an interval above zero; a missing
     * account fails the tag check because getExtension returns null.
     */
    public static boolean isIntervalBasedMidrollEnabled(Playable playable) {
        return !playable.isLive()
                && getAccountMidroll() != null
                && getAccountMidrolIntervall() > 0;
    }

    /**
     * The instanceof test guards the cast; getMidrolls() must return a list, since isEmpty is
     * called on it, and parseAds is what fills that list.
     */
    public static boolean isTimestampBasedMidrollEnabled(Playable playable) {
        return !playable.isLive()
                && playable instanceof APAtomEntryAdsPlayable
                && !((APAtomEntryAdsPlayable) playable).getMidrolls().isEmpty();
    }

    /**
     * Builds a configuration that carries only the given ads configuration, starts fullscreen
     * playback, then picks the midroll scheduler the same way as launchPlayerActivity.
     */
    public static void playAdVideo(Context mContext, Playable playable, int requestCode, AdsConfiguration configuration) {

        PlayableConfiguration.Builder builder = new PlayableConfiguration.Builder();
        builder.setAdsConfiguration(configuration);

        PlayersManager.getInstance().createPlayer(playable, mContext).playInFullscreen(
                builder.build(),
                requestCode,
                mContext);

        if (isTimestampBasedMidrollEnabled(playable)) {
            midrolls = new TimestampBasedMidrolls((APAtomEntryAdsPlayable) playable, playable.getPlayableName());
        } else if (isIntervalBasedMidrollEnabled(playable) && !configuration.isSkipAd()) {
            midrolls = new IntervalBasedMidrolls(playable, configuration.getAnalyticsScreenName());
        } else {
            midrolls = null;
            APDynamicConfiguration.getPlayerConfiguration().setOnResumeListener(null);
        }

        // A screen view is logged only when the context is an Activity, and the screen type falls
        // back to "Video Loading Screen" when the configuration's type is empty.
        if (mContext instanceof Activity) {
            if (StringUtil.isNotEmpty(configuration.getScreenType())) {
                AnalyticsAgentUtil.setScreenView((Activity) mContext, configuration.getScreenType(), configuration.getAnalyticsScreenName());
            } else {
                AnalyticsAgentUtil.setScreenView((Activity) mContext, "Video Loading Screen", configuration.getAnalyticsScreenName());
            }
        }
    }

    /**
     * Writes into the caller's map. With a scheduler, everything is delegated to it; without one,
     * it records the content duration and current position from the active player, or zero when
     * there is none, plus a zero midroll interval, then logs "Watch Video Advertisement".
     */
    public static void sentAdVideoAnalytics(Map<String, String> analyticsData) {
        if (midrolls != null) {
            midrolls.sentAdVideoAnalytics(analyticsData);
        } else {
            if (APDynamicConfiguration.getPlayerConfiguration() != null
                    && APDynamicConfiguration.getPlayerConfiguration().getPlayer() != null) {
                analyticsData.put(CONTENT_VIDEO_DURATION, timeInFormat(APDynamicConfiguration.getPlayerConfiguration().getPlayer().getDuration()));
                analyticsData.put(AD_BREAK_TIME, timeInFormat((APDynamicConfiguration.getPlayerConfiguration().getPlayer().getCurrentPosition())));
            } else {
                analyticsData.put(CONTENT_VIDEO_DURATION, timeInFormat(0));
                analyticsData.put(AD_BREAK_TIME, timeInFormat(0));
            }
            analyticsData.put(MIDROLL_INTERVAL, timeInFormat(0));
            AnalyticsAgentUtil.logEvent("Watch Video Advertisement", analyticsData);
        }
    }

    public static String timeInFormat(long time) {
        return StringUtil.parseDuration(time, true);
    }

    /**
     * Example: [{ad_url:u1, offset:"preroll"}, {ad_url:u2, offset:"90"}, {ad_url:u3,
     * offset:"postroll"}] sets preroll u1, postroll u3 and midrolls [(u2, 90000 ms)]. Entries
     * without an offset are skipped, and non-numeric offsets are logged and dropped.
     */
    public static void parseAds(APAtomEntryAdsPlayable playable) {
        Object tmpExtensionObject = playable.getEntry().getExtension(KEY_ATOM_ADS_VIDEO_AD_EXTENSION, Object.class);
        if (tmpExtensionObject != null) {
            if (tmpExtensionObject instanceof List) {
                List<VideoAdInfo> adsInfo = parseVAST(((List) tmpExtensionObject));
                List<TimestampBasedMidrolls.MidrollData> midrolls = new ArrayList<>();
                for (VideoAdInfo adInfo : adsInfo) {
                    if (adInfo.offset != null) {
                        switch (adInfo.offset) {
                            case KEY_ATOM_ADS_PREROLL:
                                playable.setPrerollUrl(adInfo.url);
                                break;
                            case KEY_ATOM_ADS_POSTROLL:
                                playable.setPostrollUrl(adInfo.url);
                                break;
                            default: {
                                // By default we parse offset as time in seconds
                                try {
                                    int offset = Integer.parseInt(adInfo.offset);
                                    midrolls.add(new TimestampBasedMidrolls.MidrollData(adInfo.url, offset * SECOND_TO_MILLISECOND));
                                } catch (NumberFormatException ignored) {
                                    Log.e(TAG, "Failed to parse midroll");
                                }
                            }
                        }
                    }
                }
                // When the extension is a list, the midroll list is always replaced, with an empty
                // list if no numeric offsets were found.
                playable.setMidrolls(midrolls);

            } else if (tmpExtensionObject instanceof String) {
                // A string extension is stored as a VMAP URL; extension values of any other type
                // are ignored.
                playable.setVmapUrl((String) tmpExtensionObject);
            }
        }
    }

    /**
     * Non-map elements are skipped; every map becomes one VideoAdInfo even when both keys are
     * absent, and parseAds later drops those because their offset is null.
     */
    private static List<VideoAdInfo> parseVAST(List<Object> adsList) {
        List<VideoAdInfo> result = new ArrayList<>();
        for (int i = 0; i < adsList.size(); i++) {
            if (adsList.get(i) instanceof Map) {
                Map<?, ?> tmpItem = (Map<?, ?>) adsList.get(i);
                result.add(parseSingleAd(tmpItem));
            }
        }
        return result;
    }

    /**
     * A key that is absent leaves its field null, while a value that is not a String throws
     * ClassCastException.
     */
    private static VideoAdInfo parseSingleAd(Map<?, ?> item) {
        VideoAdInfo result = new VideoAdInfo();
        if (item.containsKey(KEY_ATOM_ADS_URL)) {
            result.url = (String) item.get(KEY_ATOM_ADS_URL);
        }
        if (item.containsKey(KEY_ATOM_ADS_OFFSET)) {
            result.offset = (String) item.get(KEY_ATOM_ADS_OFFSET);
        }

        return result;
    }

    /**
     * Holds one parsed ad entry; either field may be null.
     */
    private static class VideoAdInfo {
        String url;
        String offset;
    }

}
