/*
 * Email and password pair saved and returned by AccountDataProvider.
 */
package com.calletro.plugin.login.funke.data.storage

data class StorageCredentials(val email: String, val password: String)
