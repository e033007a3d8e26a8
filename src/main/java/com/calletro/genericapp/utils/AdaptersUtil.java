package com.calletro.genericapp.utils;

import android.content.Context;

import com.calletro.genericapp.activities.SubCategoryActivity;
import com.calletro.model.APAccount;
import com.calletro.model.APChannel;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;

/**
 * Helpers for list adapters and their clicks.
 */
public class AdaptersUtil {

    /**
     * Opens the sub-category (season) screen of a category.
     */
    public static void launchSubCategoryActivity(Context context, String categoryId, String title, String color,
                                                 String bannerId, String analyticsScreenName) {
        SubCategoryActivity.launchSubCategoryActivity(context, categoryId, title, color, bannerId, analyticsScreenName);
    }

    /**
     * The name of the account's channel with this id, or "" when there is no such channel.
     */
    public static String getChannelName(String channelId) {
        if (StringUtil.isEmpty(channelId)) {
            return "";
        }
        APAccount account = AppData.getAPAccount();
        APChannel channel = account != null ? account.getChannel(channelId) : null;
        return channel != null && channel.getName() != null ? channel.getName() : "";
    }
}
