package com.calletro.plugin.login.funke.service

import io.reactivex.Completable
import io.reactivex.Single

interface BillingService {

    /**
     * Fetches list of purchased items.
     */
    fun checkPurchases(): Completable

    /**
     * Fetches list of available products (subscriptions)
     */
    fun fetchProducts(): Single<List<AvailableProduct>>

    /**
     * Makes purchase request. Returns a `Completable` that's
     * completed if succeeds and returns error otherwise.
     */
    fun purchase(product: AvailableProduct): Completable

    companion object {
        const val DAYS_TO_CONSUME_UNKNOWN_PACKAGE = 30L
    }

    /**
     * payload is opaque here and purchase() receives the product back, so an implementation can
     * carry its own object through it. price stays text.
     */
    data class AvailableProduct(
        val type: String,
        val title: String,
        val description: String,
        val price: String,
        val payload: Any
    )
}
