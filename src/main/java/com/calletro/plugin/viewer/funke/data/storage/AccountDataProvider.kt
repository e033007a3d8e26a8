/*
 * Contract exposing whether the account grants premium access as a flag.
 */
package com.calletro.plugin.viewer.funke.data.storage

interface AccountDataProvider {
    val hasPremiumAccess: Boolean
}
