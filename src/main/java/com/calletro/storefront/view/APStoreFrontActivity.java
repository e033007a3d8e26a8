/*
 * Hosts the store front for one purchasable item, which arrives as a serializable intent extra and
 * is shown through an APStoreFrontFragment added into a frame of the layout. Callers start it
 * through launchStoreFrontActivity, which writes the item and a validate-flow flag; onCreate opens
 * the parent lock when that flag is set. Back press fires a broker notification and sets the same
 * number as the activity result. A broker close event received between onStart and onStop finishes
 * the activity. Activity results go first to the parent lock controller, then to the fragment,
 * then to the superclass.
 */
package com.calletro.storefront.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calletro.activities.base.APBaseFragmentActivity;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.msgbroker.listeners.IAPBrokerListener;
import com.calletro.parentlock.APParentLockControllerI;
import com.calletro.parentlock.APParentLockControllerImp;
import com.calletro.storefront.StoreFrontUtil;
import com.calletro.storefront.model.PurchasableI;
import com.calletro.util.OSUtil;
import com.calletro.util.ui.APUIUtils;

public class APStoreFrontActivity extends APBaseFragmentActivity implements IAPBrokerListener {

    private static final String TAG = APStoreFrontActivity.class.getSimpleName();
    public static final String KEY_VALIDATE_FLOW = "key_validate_flow";
    /**
     * Request code passed to startActivityForResult by launchStoreFrontActivity when a result is
     * wanted.
     */
    public static final int STORE_FRONT_REQUEST_CODE = 2021;

    /**
     * Set only by showStoreFrontFragment; onActivityResult and onNewIntent delegate to it.
     */
    private APStoreFrontFragment fragment;
    private APParentLockControllerI parentLockController;

    /**
     * Created at construction so it exists before onCreate and onActivityResult use it.
     */
    public APStoreFrontActivity(){
        parentLockController = new APParentLockControllerImp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        APUIUtils.setOrientation(this);

        setContentView(OSUtil.getLayoutResourceIdentifier("ap_storefront_layout"));

        // The key must match the one written by launchStoreFrontActivity and the fragment's
        // PURCHASABLE_ITEM constant.
        final PurchasableI purchasableItem = (PurchasableI) getIntent().getSerializableExtra("purchasable_item");

        // Without an item there is nothing to show. A broker notification is fired and the same
        // number is set as the result, so broker listeners and a caller using
        // startActivityForResult both learn of it, and then the activity finishes.
        if (purchasableItem != null) {
            showStoreFrontFragment(purchasableItem);

        } else {

            // no item to purchase
            APMessageBroker.getInstance().fireNotificationsByType(268435464, null);
            setResult(268435464);
            finish();
        }

        // Defaults to false, so a launch without this extra skips the parent lock check.
        boolean shouldValidateFlow = getIntent().getBooleanExtra(KEY_VALIDATE_FLOW, false);

        // The null check keeps the lock from opening for an activity that is already finishing
        // with no item.
        if(shouldValidateFlow && purchasableItem != null){
            parentLockController.openParentLockIfNeeded(this, null, purchasableItem.getItemContentAnalytics());
        }

        // Send Analytic 'Screen View' message
        AnalyticsAgentUtil.setScreenView(this, "Generic", "Store Front");

    }

    /**
     * The fragment is added rather than replaced, and commit only schedules the transaction, so
     * the fragment's view exists only after the transaction runs.
     */
    private void showStoreFrontFragment(PurchasableI purchasableItem) {
        fragment = APStoreFrontFragment.newInstance(purchasableItem);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(OSUtil.getResourceId("app_storefront_fragment_frame"), fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {

        // Back press logs a cancel analytics event, then notifies the broker and sets the cancel
        // result before super finishes the activity, so the caller receives that result.
        StoreFrontUtil.onclickedAnalytics(
                StoreFrontUtil.StoreFrontAnalyticsAction.Cancel,
                StoreFrontUtil.StoreFrontAnalyticsAction.Cancel.toString());

        // store front canceled
        APMessageBroker.getInstance().fireNotificationsByType(268435463, null);
        setResult(268435463);
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each handler returns true when it consumes the result, and the chain stops at the first
        // that does. For example, a result claimed by the parent lock never reaches the fragment.
        if (!parentLockController.handleActivityResult(this, resultCode, data, requestCode)) {
            if (!fragment.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Because of SINGLE_TOP, a relaunch while this activity is on top arrives here instead of
        // creating a new instance; the fragment passes it on to the storefront view.
        fragment.handleNewIntent(intent);
    }

    /**
     * Convenience overload that always asks for a result.
     */
    public static void launchStoreFrontActivity(Context context, PurchasableI item, boolean isValidateFlow){
        launchStoreFrontActivity(context, item, isValidateFlow, true /*shouldResult*/);
    }

    public static void launchStoreFrontActivity(Context context, PurchasableI item, boolean isValidateFlow, boolean shouldResult){

        Bundle bundle = new Bundle();
        bundle.putSerializable("purchasable_item", item);
        bundle.putBoolean(KEY_VALIDATE_FLOW, isValidateFlow);

        Intent intent = new Intent(context, APStoreFrontActivity.class);
        intent.putExtras(bundle);
        // SINGLE_TOP plus CLEAR_TOP reuse an existing instance in the task and clear the
        // activities above it, so a repeat launch lands in onNewIntent instead of stacking a
        // second store front.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

         // A result can only be requested from an Activity. With any other Context, or when
         // shouldResult is false, the activity is started plainly and no result comes back.
         if(shouldResult && context instanceof Activity){
             Activity parent = (Activity)context;
             parent.startActivityForResult(intent, STORE_FRONT_REQUEST_CODE);
         }
         else {
             context.startActivity(intent);
         }
    }

    @Override
    public void onStart() {
        // The close listener is registered here and removed in onStop, so a close event fired
        // while the activity is stopped is not received.
        super.onStart();
        // listen for the store front close notification
        APMessageBroker.getInstance().addListener(268435461, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        APMessageBroker.getInstance().removeListener(268435461, this);
    }

    @Override
    public void onBrokerEventOccurred(Integer eventType, Object object) {
        switch (eventType) {
            case 268435461:
                // Avoids a second finish when back press or the cancel button has already started
                // finishing.
                if (!isFinishing()) {
                    finish();
                }
                break;
        }
    }

}
