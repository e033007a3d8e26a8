/*
 * Contract exposing whether a billing purchase token is stored.
 */
package com.calletro.plugin.viewer.funke.data.storage

interface BillingDataProvider {
    val hasPurchaseToken: Boolean
}
