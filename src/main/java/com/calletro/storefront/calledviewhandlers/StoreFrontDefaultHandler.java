/*
 * Routes a purchasable item to the Storefront screen and reacts to the result that screen sends
 * back to the hosting activity. openStoreFront launches only when the item asks for it and the
 * context implements APBaseActivityStoreFrontI, passing the inverse of its parent-lock flag. The
 * host must then forward its activity results to handleActivityResult. On the closed, error or
 * redeem-window-closed results the host is finished, except when its simple class name is
 * GenericMainFragmentActivity or GenericSetActivity.
 */
package com.calletro.storefront.calledviewhandlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calletro.R;
import com.calletro.activities.base.interfaces.APBaseActivityStoreFrontI;
import com.calletro.storefront.model.PurchasableI;
import com.calletro.storefront.view.APStoreFrontActivity;
import com.calletro.util.APLogger;

/**
 * Opens the Storefront and closes the calling Activity when the Storefront returns,
 * unless that Activity is a generic main or set Activity.
 */
public class StoreFrontDefaultHandler implements StoreFrontViewHandlerI {
    /**
     * Held for the handler's life; handleActivityResult casts it to Activity, so Storefront
     * results are expected only when it is one.
     */
    Context context;

    public StoreFrontDefaultHandler(Context context) {
        this.context = context;
    }

    @Override
    public void openStoreFront(PurchasableI purchasableItem) {

        if ((purchasableItem != null) && (purchasableItem.shouldOpenStoreFront())) {
            if (context instanceof APBaseActivityStoreFrontI) {
                boolean parentLockPassed = ((APBaseActivityStoreFrontI) context).getParentLockPassed();
                // The third argument is true when the parent lock has not been passed; for
                // example, getParentLockPassed() returning false sends true.
                APStoreFrontActivity.launchStoreFrontActivity(context, purchasableItem, !parentLockPassed);
            }
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Stays false for any other request code, telling the caller the result belongs elsewhere.
        boolean availableToHandle = false;
        // 2021: Storefront request code
        if (requestCode == 2021) {
            availableToHandle = true;
            String simpleName = context.getClass().getSimpleName();
            if (resultCode == 268435460) {
                // Finishing first and then starting the activity's own intent reopens a fresh
                // copy; for the two generic activities closeActivity does nothing, yet the intent
                // is still started.
                closeActivity((Activity) context);
                context.startActivity(((Activity) context).getIntent());
                APLogger.debug(simpleName, "APBrokerNotificationTypes.AP_BROKER_REDEEM_WINDOW_CLOSED");
            } else if (resultCode == 268435461) {
                APLogger.debug(simpleName, "APBrokerNotificationTypes.AP_BROKER_STOREFRONT_PURCHASE_SUCCESS");
            } else if (resultCode == 268435463) {
                closeActivity((Activity) context);
                APLogger.debug(simpleName, "APBrokerNotificationTypes.AP_BROKER_STOREFRONT_CLOSED");
            } else if (resultCode == 268435464) {
                closeActivity((Activity) context);
                APLogger.debug(simpleName, "APBrokerNotificationTypes.AP_BROKER_STOREFRONT_ERROR");
            }
        }

        return availableToHandle;
    }

    private void closeActivity(Activity context) {
        if (!context.isFinishing() && !isGenericMainFragmentActivity(context) && !isGenericSetActivity(context)) {
            context.finish();
            context.overridePendingTransition(R.anim.nothing, R.anim.dock_right_exit);
        }
    }

    private boolean isGenericMainFragmentActivity(Activity context) {
        if ("GenericMainFragmentActivity".equals(context.getClass().getSimpleName())) {
            return true;
        }
        return false;
    }

    private boolean isGenericSetActivity(Activity context) {
        if ("GenericSetActivity".equals(context.getClass().getSimpleName())) {
            return true;
        }
        return false;
    }
}
