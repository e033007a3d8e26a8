/*
 * Account settings model, filled by deserialization, holding authentication and ad providers,
 * channels, broadcasters, voucher templates, preload settings, service keys and feature flags.
 * Broadcasters and voucher templates are stored as loader objects, and their getters unwrap each
 * loader with getBean on every call. Several getters normalize on read. Authentication providers
 * become an empty list when absent, the preload type defaults to None, voucher template ids are
 * trimmed in place, and the comma separated permission string is split.
 * getEnabledSubscriptionVoucherTemplates combines the trimmed ids, the loaded templates and the
 * subscription voucher params serialized as JSON into a list of subscription templates.
 */
package com.calletro.model;

import com.calletro.loader.json.APBroadcasterLoader;
import com.calletro.loader.json.APRedeemLoader;
import com.calletro.loader.json.APVoucherTemplateLoader;
import com.calletro.util.StringUtil;
import com.calletro.util.serialization.SerializationUtils;

import java.util.ArrayList;
import java.util.List;

public class APAccount extends APModel {

    /**
     * Stays null until getAuthenticationProviders first runs or data supplies it.
     */
    protected List<APAuthenticationProvider> authorization_providers;

    /**
     * Entries are loaders rather than broadcasters; getBroadcasters converts each one through
     * getBean.
     */
    protected List<APBroadcasterLoader> broadcasters;

    protected List<String> broadcaster_ids;
    protected List<String> channel_ids;
    protected List<APChannel> channels;
    protected String use_balance;
    protected List<APAdProvider> ad_providers;

    //Subscription Voucher Template Params
    protected List<String> subscription_voucher_template_ids;
    /**
     * Serialized to JSON and attached to every enabled subscription voucher template.
     */
    protected APSubscriptionVoucherParams subscription_voucher_params;
    /**
     * Null until templates are set, which is what isVoucherTemplatesLoaded tests.
     */
    protected List<APVoucherTemplateLoader> voucher_templates;

    //Preload url settings
    protected String preload_url;
    protected APPreloadURLType preload_url_type;
    /**
     * Kept as text; nothing in this class converts it to a number.
     */
    protected String preload_url_exposure_time;

    /**
     * A primitive, so it reads false when the data leaves it out; rater_days and rater_uses
     * likewise read zero.
     */
    protected boolean free;

    protected String system_analytics_account;
    protected String facebook_app_id;
    /**
     * Holds comma separated permission names that getFacebookPermissions splits.
     */
    protected String fb_permissions;
    protected String twitter_consumer_key;
    protected String twitter_consumer_secret;
    protected String flurry_account;
    protected String activities_listener_url;
    protected String vod_moment_share_text;
    protected String push_enabled;
    protected String push_username;
    protected String push_password;
    protected String push_engine;
    protected String segmentio_account;
    protected String web_preload_fallback;
    protected String itunes_id;

    protected String crash_log_system_id;

    /**
     * Text that hasReedemCode turns into a boolean.
     */
    protected String redeem_code_templates_exist;

    protected int rater_days;
    protected int rater_uses;
    /**
     * These flags stay false unless the incoming data sets them, and only getters are offered for
     * them.
     */
    protected boolean socialbar_enabled = false;

    protected boolean is_vod_chat_enabled = false;
    protected boolean is_live_chat_enabled = false;
    protected boolean is_capture_video_enabled = false;

    //Multiple items
    public List<APAuthenticationProvider> getAuthenticationProviders() {
        // The list is created once and stored, so items a caller adds to the returned list stay on
        // the account.
        if (authorization_providers == null) {
            authorization_providers = new ArrayList<APAuthenticationProvider>();
        }
        return authorization_providers;
    }

    //Get specific item
    public APAuthenticationProvider getAuthenticationProvider(String id) {
        APAuthenticationProvider result = null;
        if (authorization_providers != null) {
            for (APAuthenticationProvider provider : authorization_providers) {
                // The loop does not stop at a match, so when ids repeat the last matching provider
                // wins. The result is null when there is no match or no list, and each provider's
                // id must be non-null for equals.
                if (provider.getId().equals(id))
                    result = provider;
            }
        }

        return result;
    }

    public List<APBroadcaster> getBroadcasters() {
        // A new list is built on every call, so adding to or removing from it does not change the
        // account.
        List<APBroadcaster> result = new ArrayList<APBroadcaster>();
        if (broadcasters != null) {

            for (APBroadcasterLoader broadcasterLoader : broadcasters) {
                // The cast expects each broadcaster loader's getBean to yield an APBroadcaster.
                result.add((APBroadcaster) broadcasterLoader.getBean());
            }
        }

        return result;
    }

    public void setBroadcasters(List<APBroadcasterLoader> broadcasters) {
        this.broadcasters = broadcasters;
    }

    public List<String> getBroadcaster_ids() {
        return broadcaster_ids;
    }

    public void setBroadcaster_ids(List<String> broadcaster_ids) {
        this.broadcaster_ids = broadcaster_ids;
    }

    public List<String> getChannel_ids() {
        return channel_ids;
    }

    public void setChannel_ids(List<String> channel_ids) {
        this.channel_ids = channel_ids;
    }

    public List<APChannel> getChannels() {
        return channels;
    }

    public APChannel getChannel(final String channelId) {
        APChannel channel = null;
        // channels is iterated without a null check, so it must be set before this runs. As with
        // providers, the last matching id wins, and null means no match.
        final List<APChannel> channels = getChannels();
        for (APChannel channel1 : channels) {
            if (channel1.getId().equals(channelId)) {
                channel = channel1;
            }
        }

        return channel;
    }

    public void setChannels(List<APChannel> channels) {
        this.channels = channels;
    }

    public String getUse_balance() {
        return use_balance;
    }

    public void setUse_balance(String use_balance) {
        this.use_balance = use_balance;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public boolean getHqme_enabled() {
        return hqme_enabled;
    }

    public void setHqme_enabled(boolean hqme_enabled) {
        this.hqme_enabled = hqme_enabled;
    }

    /**
     * Declared after its accessors; as a primitive it reads false when absent.
     */
    protected boolean hqme_enabled;

    public void setVoucher_templates(List<APVoucherTemplateLoader> voucher_templates) {
        this.voucher_templates = voucher_templates;
    }

    public List<APVoucherTemplate> getVoucherTemplates() {
        // Unwraps the template loaders into a fresh list each time, in the same way as
        // getBroadcasters.
        List<APVoucherTemplate> result = new ArrayList<>();
        if (voucher_templates != null) {

            for (APVoucherTemplateLoader voucherTemplateLoader : voucher_templates) {
                result.add((APVoucherTemplate) voucherTemplateLoader.getBean());
            }
        }

        return result;
    }

    public List<APVoucherTemplate> getEnabledSubscriptionVoucherTemplates() {
        ArrayList<APVoucherTemplate> subscriptionVoucherTemplates = new ArrayList<>();
        // The trimming getter is used so comparisons see clean ids. For example, a stored " 12"
        // becomes "12" and matches a template whose id is "12".
        final List<String> subscription_voucher_template_ids = getSubscription_voucher_template_ids();

        if (subscription_voucher_template_ids != null) {
            // When the ids are null or the templates were never set, the result is an empty list.
            if (isVoucherTemplatesLoaded()) {
                for (APVoucherTemplate voucherTemplate : getVoucherTemplates()) {
                    if (subscription_voucher_template_ids.contains(voucherTemplate.getId())) {
                        // Each matching template is modified in place and given the same JSON
                        // string built from subscription_voucher_params.
                        voucherTemplate.setVoucherParams(getSubscription_voucher_paramsJson());
                        subscriptionVoucherTemplates.add(voucherTemplate);
                    }
                }
            }

        }

        return subscriptionVoucherTemplates;
    }

    public List<String> getSubscription_voucher_template_ids() {
        // Trimming uses set on the stored list, so the field itself changes and the list must
        // support set. Because set is not a structural change, calling it inside the for-each loop
        // does not upset the iterator of an ArrayList.
        if (subscription_voucher_template_ids != null) {
            int index = 0;
            for (String id : subscription_voucher_template_ids) {
                //Cleanup values
                subscription_voucher_template_ids.set(index, id.trim());

                index++;
            }

        }
        return subscription_voucher_template_ids;
    }

    public void setSubscription_voucher_template_ids(List<String> subscription_voucher_template_ids) {
        this.subscription_voucher_template_ids = subscription_voucher_template_ids;
    }

    public String getSubscription_voucher_paramsJson() {

        // SerializationUtils converts the params object to JSON on each call, so later changes to
        // the params show up in the next string.
        return SerializationUtils.toJson(subscription_voucher_params);
    }

    public APSubscriptionVoucherParams getSubscription_voucher_params() {
        return subscription_voucher_params;
    }

    public void setSubscription_voucher_params(APSubscriptionVoucherParams subscription_voucher_params) {
        this.subscription_voucher_params = subscription_voucher_params;
    }

    public String getPreload_url() {
        return preload_url;
    }

    public void setPreload_url(String preload_url) {
        this.preload_url = preload_url;
    }

    public APPreloadURLType getPreload_url_type() {
        // The None default is stored in the field, so later reads return it as well.
        if (preload_url_type == null)
            preload_url_type = APPreloadURLType.None;

        return preload_url_type;
    }

    public void setPreload_url_type(APPreloadURLType preload_url_type) {
        this.preload_url_type = preload_url_type;
    }

    public String getPreload_url_exposure_time() {
        return preload_url_exposure_time;
    }

    public void setPreload_url_exposure_time(String preload_url_exposure_time) {
        this.preload_url_exposure_time = preload_url_exposure_time;
    }

    public String getSystem_analytics_account() {
        return system_analytics_account;
    }

    public void setSystem_analytics_account(String system_analytics_account) {
        this.system_analytics_account = system_analytics_account;
    }

    public String getFacebook_app_id() {
        return facebook_app_id;
    }

    public void setFacebook_app_id(String facebook_app_id) {
        this.facebook_app_id = facebook_app_id;
    }

    public String[] getFacebookPermissions() {
        // Yields an empty array when the string is null or empty. The split does not trim, so
        // "email, public_profile" gives "email" and " public_profile" with a leading space.
        // Trailing empty pieces are dropped, so "a,b," gives two entries.
        String[] result = new String[]{};
        if (!StringUtil.isEmpty(fb_permissions)) {
            result = fb_permissions.split(",");
        }
        return result;
    }

    public void setFacebookPermissions(String fb_permissions) {
        this.fb_permissions = fb_permissions;
    }

    public String getTwitter_consumer_key() {
        return twitter_consumer_key;
    }

    public void setTwitter_consumer_key(String twitter_consumer_key) {
        this.twitter_consumer_key = twitter_consumer_key;
    }

    public String getTwitter_consumer_secret() {
        return twitter_consumer_secret;
    }

    public void setTwitter_consumer_secret(String twitter_consumer_secret) {
        this.twitter_consumer_secret = twitter_consumer_secret;
    }

    public String getFlurry_account() {
        return flurry_account;
    }

    public void setFlurry_account(String flurry_account) {
        this.flurry_account = flurry_account;
    }

    public String getActivities_listener_url() {
        return activities_listener_url;
    }

    public void setActivities_listener_url(String activities_listener_url) {
        this.activities_listener_url = activities_listener_url;
    }

    public String getPush_enabled() {
        return push_enabled;
    }

    public void setPush_enabled(String push_enabled) {
        this.push_enabled = push_enabled;
    }

    public String getPush_username() {
        return push_username;
    }

    public void setPush_username(String push_username) {
        this.push_username = push_username;
    }

    public String getPush_password() {
        return push_password;
    }

    public void setPush_password(String push_password) {
        this.push_password = push_password;
    }

    public String getPush_engine() {
        return push_engine;
    }

    public void setPush_engine(String push_engine) {
        this.push_engine = push_engine;
    }

    public String getWeb_preload_fallback() {
        return web_preload_fallback;
    }

    public void setWeb_preload_fallback(String web_preload_fallback) {
        this.web_preload_fallback = web_preload_fallback;
    }

    public String getItunes_id() {
        return itunes_id;
    }

    public void setItunes_id(String itunes_id) {
        this.itunes_id = itunes_id;
    }

    public void setCrash_log_system_id(String crash_log_system_id) {
        this.crash_log_system_id = crash_log_system_id;
    }

    public String getCrash_log_system_id() {
        return crash_log_system_id;
    }

    public String getRedeem_code_templates_exist() {
        return redeem_code_templates_exist;
    }

    public void setRedeem_code_templates_exist(String redeem_code_templates_exist) {
        this.redeem_code_templates_exist = redeem_code_templates_exist;
    }

    public boolean hasReedemCode() {
        // Boolean.valueOf is true only for "true" in any letter case; null, "yes" or "1" give
        // false.
        return Boolean.valueOf(getRedeem_code_templates_exist());
    }

    public String getRedeemUrl() {
        // The loader is built with no listener and the account id, and is used only to produce the
        // redeem URL.
        APRedeemLoader redeemLoader = new APRedeemLoader(null, getId());
        return redeemLoader.getRedeemURl();
    }

    public int getRater_days() {
        return rater_days;
    }

    public void setRater_days(int rater_days) {
        this.rater_days = rater_days;
    }

    public int getRater_uses() {
        return rater_uses;
    }

    public void setRater_uses(int rater_uses) {
        this.rater_uses = rater_uses;
    }

    public List<APAdProvider> getAdProviders() {
        // Unlike the provider getter, this returns null when the data had no ad providers.
        return ad_providers;
    }

    public void setAdProviders(List<APAdProvider> ad_providers) {
        this.ad_providers = ad_providers;
    }

    protected String error_message;

    public String getError_message() {
        return error_message;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public boolean isSocialbarEnabled() {
        return socialbar_enabled;
    }

    public boolean isChannelValidInAccount(String channelId) {
        // Requires channel_ids to be set, and compares exact strings; these ids are not trimmed.
        return getChannel_ids().contains(channelId);
    }

    /**
     * Get if VOD chat is enabled.
     *
     * @return True if VOD chat is enabled.
     */
    public boolean isVod_chat_enabled() { return is_vod_chat_enabled; }

    /**
     * Get if Live chat is enabled.
     *
     * @return True if Live chat is enabled.
     */
    public boolean isLive_chat_enabled() { return is_live_chat_enabled; }

    /**
     * Get if video capture is enabled.
     *
     * @return True if video capture feature is enabled.
     */
    public boolean isCapture_video_enabled() { return is_capture_video_enabled; }

    /**
     * Texts to be added to VOD Moment share content.
     *
     * @return shared text
     */
    public String getVod_moment_share_text() { return vod_moment_share_text; }

    public void setVod_moment_share_text(String vod_moment_share_text) {
        this.vod_moment_share_text = vod_moment_share_text;
    }

    /**
     * Helper to check if voucher templates have been loaded.
     *
     * @return True if loaded
     */
    public boolean isVoucherTemplatesLoaded() {
        // True as soon as a list is present, even an empty one, so loaded can still mean no
        // templates.
        return this.voucher_templates != null;
    }

    /*
    * Segment.io
    * */
    public String getSegmentio() {
        return segmentio_account;
    }

    public void setSegmentio(String segmentio_account) {
        this.segmentio_account = segmentio_account;
    }

    /**
     * Parameters that getSubscription_voucher_paramsJson serializes for subscription voucher
     * templates. timestamp and sig are only stored here; nothing in this class computes or checks
     * them.
     */
    public static class APSubscriptionVoucherParams {
        protected int voucher_domain_id;
        protected String voucher_domain_type;
        protected String debug_mode;
        protected long timestamp;
        protected String sig;

        public APSubscriptionVoucherParams() {
        }

        public int getVoucher_domain_id() {
            return voucher_domain_id;
        }

        public void setVoucher_domain_id(int voucher_domain_id) {
            this.voucher_domain_id = voucher_domain_id;
        }

        public String getVoucher_domain_type() {
            return voucher_domain_type;
        }

        public void setVoucher_domain_type(String voucher_domain_type) {
            this.voucher_domain_type = voucher_domain_type;
        }

        public String getDebug_mode() {
            return debug_mode;
        }

        public void setDebug_mode(String debug_mode) {
            this.debug_mode = debug_mode;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getSig() {
            return sig;
        }

        public void setSig(String sig) {
            this.sig = sig;
        }
    }
}
