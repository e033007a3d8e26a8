/*
 * Stored account state: saved login credentials and a premium-access flag.
 */
package com.calletro.plugin.login.funke.data.storage

interface AccountDataProvider {
    var credentials: StorageCredentials?
    var hasPremiumAccess: Boolean
}
