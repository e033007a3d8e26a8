/*
 * Opens the Storefront from the activity that hosts a player and ties two paths to its outcome.
 * Before launching, openStoreFront registers the PlayerPurchaseListener singleton with
 * StoreFrontUtil. When a purchase-success broker event arrives with the item, that listener starts
 * the player for it through the application context; after that or any other event it unregisters
 * itself. Separately, handleActivityResult finishes the host on the closed, error and
 * redeem-window-closed results, adding a short toast for the error, while purchase success leaves
 * the host open.
 */
package com.calletro.storefront.calledviewhandlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.calletro.R;
import com.calletro.activities.base.interfaces.APBaseActivityStoreFrontI;
import com.calletro.app.CustomApplication;
import com.calletro.model.APModel;
import com.calletro.msgbroker.listeners.IAPBrokerListener;
import com.calletro.player.VideoAdsUtil;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.storefront.StoreFrontUtil;
import com.calletro.storefront.model.PurchasableI;
import com.calletro.storefront.view.APStoreFrontActivity;
import com.calletro.util.APLogger;

/**
 * This handles the closing of the Activity which hosts the Player.
 */
public class StoreFrontPlayerHandler implements StoreFrontViewHandlerI {
    Context context;

    public StoreFrontPlayerHandler(Context context) {
        this.context = context;
    }

    @Override
    public void openStoreFront(final PurchasableI purchasableItem) {
        if ((purchasableItem != null) && (purchasableItem.shouldOpenStoreFront())) {
            if (context instanceof APBaseActivityStoreFrontI) {
                boolean parentLockPassed = ((APBaseActivityStoreFrontI) context).getParentLockPassed();
                // Registered before the launch so that a purchase made in the Storefront reaches
                // the listener; the listener removes itself after the first event it receives.
                StoreFrontUtil.registerPurchaseListeners(PlayerPurchaseListener.getInstance());
                APStoreFrontActivity.launchStoreFrontActivity(context, purchasableItem, !parentLockPassed);
            }
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean availableToHandle = false;

        // 2021: Storefront request code
        if (requestCode == 2021) {
            availableToHandle = true;

            String simpleName = context.getClass().getSimpleName();
            if (resultCode == 268435460) {
                APLogger.debug(simpleName, "APBrokerNotificationTypes.AP_BROKER_REDEEM_WINDOW_CLOSED");
                finishActivity();
            } else if (resultCode == 268435461) {
                APLogger.debug(simpleName, "APBrokerNotificationTypes.AP_BROKER_STOREFRONT_PURCHASE_SUCCESS");
            } else if (resultCode == 268435463) {
                APLogger.debug(simpleName, "APBrokerNotificationTypes.AP_BROKER_STOREFRONT_CLOSED");
                finishActivity();
            } else if (resultCode == 268435464) {
                APLogger.debug(simpleName, "APBrokerNotificationTypes.AP_BROKER_STOREFRONT_ERROR");
                // The toast is shown before finishing because showToast skips an activity that is
                // already finishing.
                showToast("Error in the Storefront");
                finishActivity();
            }
        }
        return availableToHandle;
    }

    private void finishActivity() {
        // Unlike the default handler, a non-Activity context is ignored rather than cast, and no
        // activity class is exempt from finishing.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(R.anim.nothing, R.anim.dock_right_exit);
            }
        }
    }

    private void showToast(String text) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                Toast.makeText(activity,
                        text,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * One shared instance with no state, so registering it keeps no reference to the activity that
     * opened the Storefront.
     */
    public static class PlayerPurchaseListener implements IAPBrokerListener {
        private static final PlayerPurchaseListener instance = new PlayerPurchaseListener();

        private PlayerPurchaseListener() {
        }

        public static PlayerPurchaseListener getInstance() {
            return instance;
        }

        @Override
        public void onBrokerEventOccurred(Integer brokerEvent, Object obj) {
            // The log tag comes from the application context, since the listener has no activity
            // of its own.
            String simpleName = CustomApplication.getAppContext().getClass().getSimpleName();
            if (brokerEvent.intValue() == 268435460) {
                APLogger.debug(simpleName, "APBrokerNotificationTypes.AP_BROKER_REDEEM_WINDOW_CLOSED");
            } else if (brokerEvent.intValue() == 268435461) {
                APLogger.debug(simpleName, "APBrokerNotificationTypes.AP_BROKER_STOREFRONT_PURCHASE_SUCCESS");
                if (obj != null) {
                    // obj is expected to be the purchased PurchasableI; its model starts the
                    // player only when it is a Playable.
                    launchPlayer(CustomApplication.getAppContext(), ((PurchasableI) obj).getPurchasableItem());
                }
            } else if (brokerEvent.intValue() == 268435463) {
                APLogger.debug(simpleName, "APBrokerNotificationTypes.AP_BROKER_STOREFRONT_CLOSED");
            } else if (brokerEvent.intValue() == 268435464) {
                APLogger.debug(simpleName, "APBrokerNotificationTypes.AP_BROKER_STOREFRONT_ERROR");
            }
            // Runs for every event, known or not, so one registration serves one Storefront
            // outcome.
            StoreFrontUtil.removePurchaseListeners(this);
        }

        private static void launchPlayer(Context context, APModel apModel) {
            // A null model or one that is not Playable is dropped without any message, so nothing
            // is started.
            if (apModel != null && apModel instanceof Playable) {
                Playable playable = (Playable) apModel;
                VideoAdsUtil.launchPlayerActivity(context, playable);
            }
        }
    }


}
