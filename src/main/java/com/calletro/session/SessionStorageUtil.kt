/*
 * Forwards set and get to SessionStorage, passing the namespace explicitly as identifier.
 */
package com.calletro.session

object SessionStorageUtil {
    fun set(key: String, value: String?, identifier: String) {
        SessionStorage.set(key, value, identifier)
    }

    fun get(key: String, identifier: String) : String? {
        return SessionStorage.get(key, identifier)
    }
}
