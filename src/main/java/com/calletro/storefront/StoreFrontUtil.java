/*
 * Holds helpers shared by storefront screens: opening a storefront from a model, playable, id or
 * nothing through PurchasableFactory, wrapping result parameters in an Intent, and subscribing one
 * listener to six message-broker ids. It also substitutes the current locale into placeholders and
 * logs storefront analytics. The single-screen purchase flow works like this: openStoreFront
 * stores a broker listener in a static field, registers it, then launches APStoreFrontActivity.
 * The first matching broker event maps to one APStorefrontListener callback and unregisters the
 * listener again.
 */
package com.calletro.storefront;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calletro.activities.base.interfaces.APBaseActivityStoreFrontI;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.billing.v3.util.Purchase;
import com.calletro.model.APModel;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.msgbroker.listeners.IAPBrokerListener;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.storefront.calledviewhandlers.StoreFrontNoResultHandler;
import com.calletro.storefront.calledviewhandlers.StoreFrontViewHandlerI;
import com.calletro.storefront.model.PurchasableFactory;
import com.calletro.storefront.model.PurchasableI;
import com.calletro.storefront.view.APStoreFrontActivity;
import com.calletro.util.APLogger;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A utility class for sharing common code / functionality between different store front views.
 */
public class StoreFrontUtil {

    private static String logTag = StoreFrontUtil.class.getSimpleName();

    public static final String PURCHESE_ARS_TYPE = "subs";
    /**
     * Bundle key under which resultDataIntent stores its Serializable parameters.
     */
    public static String RESULT_PARAMS = "result_params_key";
    /**
     * Shared by every openStoreFront call; a new call replaces the listener stored here.
     */
    private static IAPBrokerListener purchaseBrokerListener;

    /**
     * The constant's name() is sent as the "Action" dimension by onclickedAnalytics.
     */
    public enum StoreFrontAnalyticsAction {
        RedeemVoucher,
        Purchase,
        Authorization,
        RestorePurchase,
        Cancel,
        None
    }

    /**
     * openStoreFront calls at most one of these per session; some broker events, or a success
     * after the activity is gone, call none.
     */
    public interface APStorefrontListener {
        void onSuccess();
        void onError();
        void onCanceled();
    }

    public static void openStoreFrontWithModel(StoreFrontViewHandlerI storeFrontViewHandler, APModel model) {
        storeFrontViewHandler.openStoreFront(PurchasableFactory.getPurchaseableItem(model));
    }

    public static void openStoreFrontWithPlayable(StoreFrontViewHandlerI storeFrontViewHandler, Playable playable) {
        storeFrontViewHandler.openStoreFront(PurchasableFactory.getPurchaseableItem(playable));
    }

    /**
     * generate a generic storeFront view aka StoreFrontNoResultHandler
     * to open for subscription only
     *
     */
    public static void openStoreFrontForSubscription(final Context context){

        StoreFrontNoResultHandler storeFrontDefaultHandler = new StoreFrontNoResultHandler(context);

        // Lets a hosting activity that implements the interface keep the handler before the
        // storefront opens.
        if (context instanceof APBaseActivityStoreFrontI) {
            ((APBaseActivityStoreFrontI) context).onUpdateStoreFrontViewHandler(storeFrontDefaultHandler);
        }

        // A null source asks the factory for the generic item used for subscription-only
        // storefronts.
        storeFrontDefaultHandler.openStoreFront(PurchasableFactory.getPurchaseableItem(null));
    }

    public static Intent resultDataIntent(Serializable params){
        Intent returnIntent = new Intent();
        Bundle extras = new Bundle();
        extras.putSerializable(RESULT_PARAMS, params);
        returnIntent.putExtras(extras);
        return returnIntent;
    }

    public static void registerPurchaseListeners(IAPBrokerListener purchaseListener){

        // These six ids must stay identical to the list in removePurchaseListeners, or a listener
        // would outlive its session.
        APMessageBroker.getInstance().addListener(268435460, purchaseListener);
        APMessageBroker.getInstance().addListener(268435461, purchaseListener);
        APMessageBroker.getInstance().addListener(268435462, purchaseListener);
        APMessageBroker.getInstance().addListener(268435463, purchaseListener);
        APMessageBroker.getInstance().addListener(268435464, purchaseListener);
        APMessageBroker.getInstance().addListener(268435739, purchaseListener);
    }

    public static void removePurchaseListeners(IAPBrokerListener purchaseListener){

        APMessageBroker.getInstance().removeListener(268435460, purchaseListener);
        APMessageBroker.getInstance().removeListener(268435461, purchaseListener);
        APMessageBroker.getInstance().removeListener(268435462, purchaseListener);
        APMessageBroker.getInstance().removeListener(268435463, purchaseListener);
        APMessageBroker.getInstance().removeListener(268435464, purchaseListener);
        APMessageBroker.getInstance().removeListener(268435739, purchaseListener);
    }

    /**
     * Replaces %lang% and %region% with the language and country of the current default locale.
     *
     * @param value String with %lang% and %region% signs to be replaced.
     * @return original string with replaced region and language
     */
    public static String replaceLanguageAndRegion(String value) {

        // Without a placeholder the string is returned unchanged. With a default locale of en_US,
        // "feed_%lang%_%region%" becomes "feed_en_us". A null value throws a NullPointerException.
        if (value.contains("%lang%") || value.contains("%region%")) {
            Locale locale = Locale.getDefault();

            value = value.replace("%lang%", locale.getLanguage().toLowerCase()).
                    replace("%region%", locale.getCountry().toLowerCase());
        }

        return value;
    }

    public static boolean isARS(Purchase mPurchase){
        // Comparing from the constant means a null item type yields false rather than throwing.
        return PURCHESE_ARS_TYPE.equals(mPurchase.getItemType());
    }

    public static void onclickedAnalytics(StoreFrontAnalyticsAction clickedItemType, String itemName) {
        Map<String, String> extraDimensions = new HashMap<String, String>();
        extraDimensions.put("Button Name", itemName);
        AnalyticsAgentUtil.logEvent("Tap Storefront Button", extraDimensions);

        // Clearing keeps "Button Name" out of the second event's dimensions.
        extraDimensions.clear();
        extraDimensions.put("Action", clickedItemType.name());
        extraDimensions.put("Trigger", itemName);
        AnalyticsAgentUtil.logEvent("View Storefront", extraDimensions);

        APLogger.info(logTag, "onclickedAnalytics: clickedItemType= " + clickedItemType + ", itemName= " + itemName);
    }

    public static void onStoreFrontCreatedAnalytics(PurchasableI item) {
        Map<String, String> extraDimensions = new HashMap<>();
        // The item's own analytics content becomes the "Trigger" dimension.
        extraDimensions.put("Trigger", item.getItemContentAnalytics());
        AnalyticsAgentUtil.logEvent("View Storefront", extraDimensions);
    }

    // region singleScreenPurchase

    /**
     * opens up storefront and returns listener for result
     */
    public static void openStoreFront(Activity currentActivity, APStorefrontListener listener) {
        // A null id makes the factory build its default purchasable item.
        openStoreFront(currentActivity, null, listener);
    }

    /**
     * opens up storefront with given id and returns listener for result
     */
    public static void openStoreFront(Activity currentActivity, Object id, APStorefrontListener listener) {


        // Weak reference so the pending broker listener does not keep a finished activity alive.
        final WeakReference<Activity> activityRef = new WeakReference<>(currentActivity);
        final APStorefrontListener storefrontListener = listener;

         purchaseBrokerListener = new IAPBrokerListener() {
            @Override
            public void onBrokerEventOccurred(Integer notificationId,
                                              Object object) {

                String className = this.getClass().getSimpleName();

                // 268435460 only logs; 268435462 has no branch; both still end the session below.
                if (notificationId == 268435460) {
                    APLogger.debug(className, "APBrokerNotificationTypes.AP_BROKER_REDEEM_WINDOW_CLOSED");
                } else if (notificationId == 268435461 ||
                        notificationId == 268435739) {
                    APLogger.debug(className, "APBrokerNotificationTypes.AP_BROKER_STOREFRONT_PURCHASE_SUCCESS");

                    // Relaunches the caller's own launch intent with FLAG_ACTIVITY_CLEAR_TOP,
                    // which brings that activity back to the top of the task and closes the
                    // activities above it. The flag is also added to the activity's own Intent
                    // object.
                    Activity activity = activityRef.get();
                    if (activity != null) {
                        Intent launchIntent = activity.getIntent();
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(launchIntent);

                        // onSuccess fires only if the calling activity still exists.
                        if (storefrontListener != null) {
                            storefrontListener.onSuccess();
                        }
                    }
                } else if (notificationId == 268435463) {
                    APLogger.debug(className, "APBrokerNotificationTypes.AP_BROKER_STOREFRONT_CLOSED");

                    if (storefrontListener != null) {
                        storefrontListener.onCanceled();
                    }
                } else if (notificationId == 268435464) {
                    APLogger.debug(className, "APBrokerNotificationTypes.AP_BROKER_STOREFRONT_ERROR");

                    if (storefrontListener != null) {
                        storefrontListener.onError();
                    }
                }

                // Runs for every registered id, making the listener one-shot: the first event
                // unregisters it from all six ids and clears the static field.
                removePurchaseListeners(purchaseBrokerListener);
                purchaseBrokerListener = null;
            }
        };



        // Registering before the launch ensures events sent by the storefront activity are not
        // missed.
        registerPurchaseListeners(purchaseBrokerListener);

        PurchasableI item = PurchasableFactory.getPurchaseableItem(id);
        APStoreFrontActivity.launchStoreFrontActivity(currentActivity, item, true, false);
    }
    //endregion
}
