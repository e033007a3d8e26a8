/*
 * Stored billing state: the currently active purchase, or null.
 */
package com.calletro.plugin.login.funke.data.storage

interface BillingDataProvider {
    var purchase: ActivePurchase?
}
