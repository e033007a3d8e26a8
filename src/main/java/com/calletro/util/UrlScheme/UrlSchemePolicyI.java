/*
 * Declares the actions a URL-scheme handler can be asked to perform, so callers can use any
 * policy, such as DefaultUrlSchemePolicy, through one type. The boolean methods report whether a
 * request was handled or launched; the void ones give no result.
 */
package com.calletro.util.UrlScheme;

import android.content.Context;

import com.calletro.util.UrlSchemeUtil;

public interface UrlSchemePolicyI {

    boolean launchPlayer(Context context, UrlSchemeUtil.UrlScheme aUrlSchemeObj, boolean needToWaitForPlayerCallback);
    boolean launchCategory(Context context, UrlSchemeUtil.UrlScheme aUrlSchemeObj);
    void launchUltimateQuestion(Context context, UrlSchemeUtil.UrlScheme aUrlSchemeObj);
    void launchWebViewActivity(Context context, String aUrl, boolean shouldOpenBrowser, boolean shouldShowAuthorizeButton, String title);
    void launchStoreFrontActivity(Context context);
    void launchAlertDialogFragment(Context context, String message, String confirmationText);

    void registerToPushTag(String pushTag, boolean registored);

    public boolean handleSpecialScheme(Context context, String url);
    public boolean isSpecialUrlScheme(String url);
}
