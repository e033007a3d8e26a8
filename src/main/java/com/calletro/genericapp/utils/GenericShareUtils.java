package com.calletro.genericapp.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.genericapp.analytics.GenericAnalyticsUtils;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.APLogger;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.share.ShareUtils;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.Serializable;
import java.util.Map;

/**
 * Sharing a cell's item (an ImageHolder): the link to share is the Atom entry's share link, else
 * the link cell's URL, else the public page of a playable item. Each way of sharing logs "Tap
 * Share Button" with the item and the share type.
 */
public class GenericShareUtils {

    private static final String TAG = GenericShareUtils.class.getSimpleName();
    private static final String FACEBOOK_SHARER = "https://www.facebook.com/sharer/sharer.php?u=";
    private static final String TWITTER_INTENT = "https://twitter.com/intent/tweet?text=";

    private GenericShareUtils() {
    }

    /**
     * True when the item has a link to share.
     */
    public static boolean isShareableItem(ImageHolder holder) {
        return StringUtil.isNotEmpty(getLinkUrl(holder));
    }

    /**
     * The link of the item, or null.
     */
    public static String getLinkUrl(ImageHolder holder) {
        if (holder == null) {
            return null;
        }
        Serializable model = holder.getSerializable(ImageHoldersUtil.MODEL_KEY);
        if (model instanceof APAtomEntry) {
            String shareUrl = ((APAtomEntry) model).getShareUrl();
            if (StringUtil.isNotEmpty(shareUrl)) {
                return shareUrl;
            }
            return holder.getExtension(ImageHoldersUtil.ATOM_ENTRY_LINK);
        }
        String link = holder.getExtension(ImageHoldersUtil.LINK_URL);
        if (StringUtil.isNotEmpty(link)) {
            return link;
        }
        if (model instanceof Playable) {
            String publicPage = ((Playable) model).getPublicPageURL();
            if (StringUtil.isNotEmpty(publicPage)) {
                return publicPage;
            }
        }
        return null;
    }

    /**
     * The system share sheet with the item's title and link.
     */
    public static void shareNative(Activity activity, ImageHolder holder, String analyticName, Map<String, String> extraParams) {
        String link = getLinkUrl(holder);
        String title = holder.getTitle() != null ? holder.getTitle() : "";
        String appName = OSUtil.getApplicationName();
        String subject = formatOrDefault("native_share_subject_link", title, appName, link, title);
        String body = formatOrDefault("native_share_body_link", title, appName, link, title + " " + link);
        String chooserTitle = StringUtil.getTextFromKey("native_share_dialog_title");
        ShareUtils.share(activity, StringUtil.isNotEmpty(chooserTitle) ? chooserTitle : "Share", subject, body, null);
        GenericAnalyticsUtils.sendShareAnalytics(analyticName, "Native", holder, extraParams);
    }

    /**
     * Facebook's share dialog when the Facebook SDK is set up, else Facebook's web sharer.
     */
    public static void shareFacebook(Activity activity, ImageHolder holder, String analyticName, Map<String, String> extraParams) {
        String link = getLinkUrl(holder);
        boolean shown = false;
        if (FacebookSdk.isInitialized()) {
            try {
                ShareDialog.show(activity, new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).build());
                shown = true;
            } catch (RuntimeException e) {
                APLogger.warn(TAG, "Facebook share dialog not available: " + e.getMessage());
            }
        }
        if (!shown) {
            OSUtil.launchActionViewIntent(activity, FACEBOOK_SHARER + Uri.encode(link));
        }
        GenericAnalyticsUtils.sendShareAnalytics(analyticName, "Facebook", holder, extraParams);
    }

    /**
     * Twitter's tweet composer with the title and link.
     */
    public static void shareTwitter(Activity activity, ImageHolder holder, String analyticName, Map<String, String> extraParams) {
        String link = getLinkUrl(holder);
        String text = holder.getTitle() != null ? holder.getTitle() : "";
        OSUtil.launchActionViewIntent(activity, TWITTER_INTENT + Uri.encode(text) + "&url=" + Uri.encode(link));
        GenericAnalyticsUtils.sendShareAnalytics(analyticName, "Twitter", holder, extraParams);
    }

    /**
     * A new mail with the title as subject and the link as body.
     */
    public static void shareMail(Activity activity, ImageHolder holder, String analyticName, Map<String, String> extraParams) {
        String link = getLinkUrl(holder);
        String title = holder.getTitle() != null ? holder.getTitle() : "";
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + link);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            APLogger.warn(TAG, "No mail app");
        }
        GenericAnalyticsUtils.sendShareAnalytics(analyticName, "Mail", holder, extraParams);
    }

    /**
     * The localized text of key filled with (app name, title, link), or the fallback.
     */
    private static String formatOrDefault(String key, String title, String appName, String link, String fallback) {
        String template = StringUtil.getTextFromKey(key);
        if (StringUtil.isEmpty(template)) {
            return fallback;
        }
        try {
            return String.format(template, appName, title, link);
        } catch (java.util.IllegalFormatException e) {
            return fallback;
        }
    }
}
