/*
 * Opens the store front for a purchasable item and starts a download through the downloader plugin
 * with the handler's title, id, data map and uri once the broker reports what the listener logs as
 * a purchase success. openStoreFront requires a plugin, an item that asks for the store front, and
 * a context that is an APBaseActivityStoreFrontI. It then registers a DownloaderPurchaseListener
 * and launches the store front activity. The listener unregisters itself after the first broker
 * event it receives, of any type.
 */
package com.calletro.storefront.calledviewhandlers

import android.content.Context
import android.net.Uri
import android.util.Log
import com.calletro.activities.base.interfaces.APBaseActivityStoreFrontI
import com.calletro.app.CustomApplication
import com.calletro.downloader.DownloaderUtil
import com.calletro.msgbroker.listeners.IAPBrokerListener
import com.calletro.storefront.StoreFrontUtil
import com.calletro.storefront.model.PurchasableI
import com.calletro.storefront.view.APStoreFrontActivity

class StoreFrontDownloaderHandler(
        val context: Context,
        val title: String,
        val id: String,
        val dataMap: HashMap<String, Any?>,
        val uri: Uri?
) : StoreFrontPlayerHandler(context) {

    /**
     * Carries its own copy of the download arguments so the broker callback can start the download
     * without the handler.
     */
    class DownloaderPurchaseListener(
            val context: Context,
            val title: String,
            val id: String,
            val dataMap: HashMap<String, Any?>,
            val uri: Uri?
    ) : IAPBrokerListener {

        override fun onBrokerEventOccurred(apBrokerNotificationTypes: Int?, obj: Any?) {
            val tag = CustomApplication.getAppContext().javaClass.simpleName
            when (apBrokerNotificationTypes) {
                268435460 -> Log.d(tag, "APBrokerNotificationTypes.AP_BROKER_REDEEM_WINDOW_CLOSED")
                268435461 -> {
                    Log.d(tag, "APBrokerNotificationTypes.AP_BROKER_STOREFRONT_PURCHASE_SUCCESS")
                    // A success event with a null payload is logged but starts no download.
                    if (obj != null) {
                        // Here is where the download of the video must be triggered
                        DownloaderUtil.getDownloaderPlugin()?.toggleDownload(context, title, id, dataMap, uri)
                    }
                }
                268435463 -> Log.d(tag, "APBrokerNotificationTypes.AP_BROKER_STOREFRONT_CLOSED")
                268435464 -> Log.d(tag, "APBrokerNotificationTypes.AP_BROKER_STOREFRONT_ERROR")
            }

            // remove current subscription
            StoreFrontUtil.removePurchaseListeners(this)
        }
    }

    override fun openStoreFront(mPurchasableItem: PurchasableI?) {
        // check that we have a downloader plugin and product to work on
        if (DownloaderUtil.getDownloaderPlugin() == null || mPurchasableItem == null )
            return

        // check that we need to open store-front
        if(!mPurchasableItem.shouldOpenStoreFront())
            return

        // get access to the base activity
        val baseActivity = context as? APBaseActivityStoreFrontI ?: return

        val downloaderPurchaseListener =
            DownloaderPurchaseListener(
                context, title, id, dataMap, uri)


        // when parentLockPassed == true => user passed the parent-lock
        val parentLockPassed = baseActivity.parentLockPassed

        // Registration happens before the launch call, so the listener is already in place when
        // the store front opens.
        StoreFrontUtil.registerPurchaseListeners(downloaderPurchaseListener)

        // The last argument is the negation of parentLockPassed, so it is true when the user has
        // not passed the parent lock.
        APStoreFrontActivity.launchStoreFrontActivity(context, mPurchasableItem, !parentLockPassed)
    }
}
