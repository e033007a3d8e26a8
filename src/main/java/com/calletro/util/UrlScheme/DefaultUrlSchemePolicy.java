/*
 * Turns parsed URL-scheme objects into app actions: posting a question payload to the message
 * broker, starting the player for a VOD item or an account channel, opening a URL in the external
 * browser or an in-app web view, opening the store front, and showing a confirmation dialog. Each
 * method works on its own, and the class keeps no state apart from its log tag. launchPlayer is
 * the only method here that can report failure: it returns false for unknown item types, for
 * channels the account does not hold, and for any exception while launching. The category,
 * special-scheme and push-tag methods do nothing or return false.
 */
package com.calletro.util.UrlScheme;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.calletro.activities.OrientedWebView;
import com.calletro.model.APChannel;
import com.calletro.model.APVodItem;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.player.VideoAdsUtil;
import com.calletro.storefront.StoreFrontUtil;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.widgets.ConfirmationDialogFragment;

import java.util.HashMap;

public class DefaultUrlSchemePolicy implements UrlSchemePolicyI {

    private static final String TAG = DefaultUrlSchemePolicy.class.getSimpleName();

    public void launchUltimateQuestion(Context context,
                                             UrlSchemeUtil.UrlScheme aUrlSchemeObj) {
        HashMap<String, String> dataMap = aUrlSchemeObj.data;
        // Packs the caller's context and the scheme's data map under two keys, so broker listeners
        // get both in one object; the map goes in by reference and is not copied.
        HashMap<String, Object> dataReceived = new HashMap<String, Object>();
        dataReceived.put("questionContext", context);
        dataReceived.put("questionData", dataMap);
        // Fires a notification of the fixed type 536870933 with the payload; the method returns
        // nothing, so the caller cannot tell whether any listener handled it.
        APMessageBroker.getInstance().fireNotificationsByType(536870933, dataReceived);

    }

    public  boolean launchPlayer(Context context,
                                       UrlSchemeUtil.UrlScheme aUrlSchemeObj, boolean needToWaitForPlayerCallback) {
        // Returns true only when an item type matched and its launch call finished without
        // throwing; every other route ends in false.
        if(UrlSchemeUtil.UrlScheme.ItemType.Vod.equals(aUrlSchemeObj.itemType)) {
            try {
                final APVodItem item = new APVodItem(aUrlSchemeObj.itemId, null,
                        null, aUrlSchemeObj.itemExternalID);
                // Snippet mode plays from startPosition to endPosition and casts context to
                // Activity, so a non-Activity context throws ClassCastException, which the catch
                // turns into false; needToWaitForPlayerCallback is ignored on this path.
                if(aUrlSchemeObj.isSnippestMode) {
                    VideoAdsUtil.startPlayerSegment((Activity)context, item, 333, aUrlSchemeObj.startPosition, aUrlSchemeObj.endPosition);
                } else {
                    // Waiting for the callback picks the launch overload that takes the extra
                    // constant 333; otherwise the two-argument overload is used.
                    if(needToWaitForPlayerCallback) {
                        VideoAdsUtil.launchPlayerActivity(context, item, 333);
                    } else {

                        VideoAdsUtil.launchPlayerActivity(context, item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else if(UrlSchemeUtil.UrlScheme.ItemType.Channel.equals(aUrlSchemeObj.itemType)) {
            // A channel id that is not valid in the current account returns false before any
            // channel lookup is made.
            if(AppData.getAPAccount().isChannelValidInAccount(aUrlSchemeObj.itemId)) {
                try {
                    final APChannel channel = AppData.getAPAccount().getChannel(aUrlSchemeObj.itemId);
                    if(needToWaitForPlayerCallback) {
                        VideoAdsUtil.launchPlayerActivity(context, channel, 333);
                    } else {
                        VideoAdsUtil.launchPlayerActivity(context, channel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean launchCategory(Context context, UrlSchemeUtil.UrlScheme aUrlSchemeObj) {
        // Categories are not handled by this policy, so it reports that nothing was launched.
        return false;
    }

    public void launchWebViewActivity(Context context, String aUrl, boolean shouldOpenBrowser, boolean shouldShowAuthorizeButton, String title){
        Log.d(TAG, "urlToOpenInWebActivity");
        // title is not used by either branch.
        if(shouldOpenBrowser) {
            OSUtil.launchBrowserForResult(context, aUrl, 336);
        }
        else {
        	// Options fix both orientations and the remaining values, and pass through only the
        	// authorize-button choice.
        	OrientedWebView.OrientedWebViewOptions options = new OrientedWebView.OrientedWebViewOptions(OrientedWebView.Orientation.BOTH, false, -1, shouldShowAuthorizeButton, "");
        	OrientedWebView.launchOrientedWebView(context, aUrl, options);
        }
    }

    public  void launchStoreFrontActivity(Context context) {
        Log.d(TAG, "launchStoreFrontActivity");
        StoreFrontUtil.openStoreFrontForSubscription(context);

    }

    public  void launchAlertDialogFragment(Context context, String message, String confirmationText) {
        ConfirmationDialogFragment dialogToShow = new ConfirmationDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("dialog_message_key", message);
        arguments.putString("dialog_confirmation_key", confirmationText);
        dialogToShow.setArguments(arguments);
        try {
            // Showing the dialog needs an Activity's fragment manager; with any other context the
            // cast fails, the stack trace is printed and no dialog appears.
            Activity current = (Activity)context;
            dialogToShow.show(current.getFragmentManager(), "confirmation_dialog");
        } catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    /**
     * Push tag registration is ignored by this policy.
     */
    public void registerToPushTag(String pushTag, boolean registored){

    }

    /**
     * No URL is treated as a special scheme here; this method and isSpecialUrlScheme both always
     * return false.
     */
    public boolean handleSpecialScheme(Context context, String url) {
        return false;
    }

    public boolean isSpecialUrlScheme(String url){
        return false;
    };

}
