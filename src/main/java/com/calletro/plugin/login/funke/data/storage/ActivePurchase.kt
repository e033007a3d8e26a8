/*
 * Purchase token with its timestamp, as stored by BillingDataProviderImpl.
 */
package com.calletro.plugin.login.funke.data.storage

data class ActivePurchase(val token: String, val ts: Long)
