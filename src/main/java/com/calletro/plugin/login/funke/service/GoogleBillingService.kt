/*
 * Wraps GoogleBillingHelper's callback API in Rx calls. Requests start loads, and
 * PurchaseEventListener feeds the results into replay subjects that fetchProducts and purchase
 * wait on. ActivityTracker keeps the resumed Activity that a purchase flow needs. Each purchase
 * load first consumes non-renewing purchases whose validity has passed, then stores one active
 * purchase in BillingDataProvider. The purchasing flag decides whether a purchase load, or a
 * failed load, also settles a pending purchase call.
 */
package com.calletro.plugin.login.funke.service

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import timber.log.Timber
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.calletro.iap.BillingListener
import com.calletro.iap.GoogleBillingHelper
import com.calletro.plugin.login.funke.data.storage.ActivePurchase
import com.calletro.plugin.login.funke.data.storage.BillingDataProvider
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.ReplaySubject
import java.util.concurrent.TimeUnit
import kotlin.Result

class GoogleBillingService(
    context: Context,
    private val config: Config,
    private val dataProvider: BillingDataProvider
) : BillingService {

    /**
     * oneTimeProducts are loaded and merged only when oneTimeEnabled is true, while
     * subscriptionProducts are always loaded.
     */
    data class Config(
        val oneTimeProducts: List<String>,
        val subscriptionProducts: List<String>,
        val oneTimeEnabled: Boolean
    )

    /**
     * Set when an Activity resumes and cleared when that same Activity pauses, so it is null while
     * no tracked activity is in the foreground.
     */
    private var activity: Activity? = null

    /**
     * Marks that an earlier load found a purchase. The first load that finds none only resets this
     * flag and keeps the stored purchase; a second empty load in a row clears it.
     */
    private var hasPurchase: Boolean = false

    /** Set while a purchase flow runs: only its outcome goes to purchaseSubject, not a purchase check's. */
    @Volatile
    private var purchasing: Boolean = false

    /**
     * Each of the three subjects replays only its latest value, and only for one second, so a late
     * subscriber gets a fresh result or waits for the next one.
     */
    private val oneTimeSubject: ReplaySubject<List<SkuDetails>> =
        ReplaySubject.createWithTimeAndSize(1L, TimeUnit.SECONDS, Schedulers.computation(), 1)

    private val subscriptionSubject: ReplaySubject<List<SkuDetails>> =
        ReplaySubject.createWithTimeAndSize(1L, TimeUnit.SECONDS, Schedulers.computation(), 1)

    private val purchaseSubject: ReplaySubject<Result<Unit>> =
        ReplaySubject.createWithTimeAndSize(1L, TimeUnit.SECONDS, Schedulers.computation(), 1)

    init {
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(
            ActivityTracker()
        )

        GoogleBillingHelper.init(context, PurchaseEventListener())
    }

    /**
     * Loads subscriptions, then one-time purchases. Results arrive through onPurchaseLoaded, not
     * through this Completable, and each step fails with a timeout if it takes over one second.
     */
    override fun checkPurchases(): Completable {
        Timber.d("Checking purchases")
        return Completable
            .fromAction {
                GoogleBillingHelper.loadPurchases("subs")
            }
            .timeout(1L, TimeUnit.SECONDS)
            .andThen(
                Completable.fromAction {
                    GoogleBillingHelper.loadPurchases("inapp")
                }
                    .timeout(1L, TimeUnit.SECONDS)
            )
    }

    /**
     * Without one-time products only subscriptions are emitted. Otherwise combineLatest waits
     * until both subjects have a value, then emits the one-time products followed by the
     * subscriptions.
     */
    private fun mergeProducts(): Observable<List<SkuDetails>> =
        when {
            !config.oneTimeEnabled -> subscriptionSubject
            else -> Observable.combineLatest(
                oneTimeSubject,
                subscriptionSubject,
                BiFunction { oneTimeProducts: List<SkuDetails>,
                             subscriptionProducts: List<SkuDetails> ->
                    oneTimeProducts + subscriptionProducts
                }
            )
        }

    override fun fetchProducts(): Single<List<BillingService.AvailableProduct>> {
        Timber.d("Fetching available products")

        // The requests are sent before subscribing, and the answers reach the subjects through
        // onSkuDetailsLoaded.
        GoogleBillingHelper.loadSkuDetails(
            "subs",
            config.subscriptionProducts
        )
        if (config.oneTimeEnabled) {
            GoogleBillingHelper.loadSkuDetails(
                "inapp",
                config.oneTimeProducts
            )
        }

        // Takes the first merged list and keeps each SkuDetails as payload, so purchase can hand
        // it back to the helper.
        return mergeProducts()
            .map {
                it.map {
                    BillingService.AvailableProduct(
                        it.type,
                        it.title,
                        it.description,
                        it.price,
                        it
                    )
                }
            }
            .firstOrError()
    }

    override fun purchase(availableProduct: BillingService.AvailableProduct): Completable {
        Timber.d("Starting purchase for $availableProduct")

        // With no resumed activity no flow starts, yet the returned Completable still waits for
        // the next purchase result.
        val activity = activity
        if (activity == null) {
            Timber.w("Can't start purchase flow, activity is null")
        } else {
            purchasing = true
            GoogleBillingHelper.purchase(activity, availableProduct.payload as SkuDetails)
        }

        // Completes or fails with the next Result, which the listener emits after the flow's
        // purchase load or load failure.
        return purchaseSubject.firstOrError()
            .flatMapCompletable {
                val error: Throwable? = it.exceptionOrNull()
                if (error == null) {
                    Completable.complete()
                } else {
                    Completable.error(error)
                }
            }
    }

    inner class ActivityTracker : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { }

        override fun onActivityStarted(activity: Activity) { }

        override fun onActivityResumed(activity: Activity) {
            this@GoogleBillingService.activity = activity
        }

        override fun onActivityPaused(activity: Activity) {
            if (this@GoogleBillingService.activity == activity) {
                this@GoogleBillingService.activity = null
            }
        }

        override fun onActivityStopped(activity: Activity) { }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) { }

        override fun onActivityDestroyed(activity: Activity) { }
    }

    inner class PurchaseEventListener : BillingListener {
        override fun onSkuDetailsLoaded(skuDetails: List<SkuDetails>) {
            Timber.d("SKU details loaded: $skuDetails")
            // The list is routed by its first item's type, so an empty list counts as
            // subscriptions.
            if (skuDetails.firstOrNull()?.type == "inapp") {
                oneTimeSubject.onNext(skuDetails)
            } else {
                subscriptionSubject.onNext(skuDetails)
            }
        }

        override fun onSkuDetailsLoadingFailed(statusCode: Int, description: String) {
            Timber.w("SKU loading failed: $description")
            // Both subjects get an empty list, so a waiting fetchProducts still emits.
            oneTimeSubject.onNext(emptyList())
            subscriptionSubject.onNext(emptyList())
        }

        override fun onPurchaseLoaded(purchases: List<Purchase>) {
            Timber.d("Purchases details loaded: $purchases")

            // Auto-renewing purchases are never treated as expired, so they are never consumed
            // here.
            val nonSubscriptionPurchases: List<Purchase> =
                purchases.filter { !it.isAutoRenewing }

            val expiredNonSubscriptionPurchases: List<Purchase> =
                nonSubscriptionPurchases.filter {
                    // The number after the last dot of the SKU is the validity in days, 30 by default
                    val interval: Long =
                        try {
                            // E.g. the SKU "pass.7" gives 7 days, so a purchase made 8 days ago
                            // counts as expired; a SKU without trailing digits after a dot falls
                            // back to 30.
                            Regex("(?<=\\.)\\d+$")
                                .find(it.skus.firstOrNull().orEmpty())
                                ?.groupValues
                                ?.lastOrNull()
                                ?.toLong()
                                ?: 30L
                        } catch (e: Exception) {
                            30L
                        }
                    System.currentTimeMillis() - TimeUnit.DAYS.toMillis(interval) > it.purchaseTime
                }

            expiredNonSubscriptionPurchases.forEach {
                GoogleBillingHelper.consume(it)
            }

            // The first purchase left after the expired ones are removed becomes the active one,
            // and auto-renewing purchases always stay in the list.
            val firstPurchase: Purchase? =
                purchases
                    .minus(expiredNonSubscriptionPurchases)
                    .firstOrNull()

            when {
                firstPurchase != null -> {
                    dataProvider.purchase =
                        ActivePurchase(firstPurchase.purchaseToken, firstPurchase.purchaseTime)
                    hasPurchase = true
                }
                !hasPurchase && firstPurchase == null -> dataProvider.purchase = null
                firstPurchase == null -> hasPurchase = false
            }

            // The flag is reset before emitting, so a later load does not resolve another purchase
            // call with this result.
            if (purchasing) {
                purchasing = false
                purchaseSubject.onNext(Result.success(Unit))
            }
        }

        override fun onPurchaseLoadingFailed(statusCode: Int, description: String) {
            Timber.w("Purchases loading failed: $description")
            if (!purchasing) return
            purchasing = false
            purchaseSubject.onNext(
                Result.failure(IllegalStateException("Can't complete purchase: $description"))
            )
        }

        override fun onPurchaseConsumed(purchaseToken: String) {
            Timber.d("Purchase consumed: $purchaseToken")
        }

        override fun onPurchaseConsumptionFailed(statusCode: Int, description: String) {
            Timber.w("Purchase failed: $description")
        }
    }
}
