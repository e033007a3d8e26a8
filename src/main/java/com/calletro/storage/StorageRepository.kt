/*
 * Contract for string storage addressed by key and namespace, with single and batch writes.
 */
package com.calletro.storage

internal interface StorageRepository {
    fun get(key: String, namespace: String): String?

    fun set(key: String, value: String?, namespace: String)

    fun set(pairs: Map<String, String>, namespace: String)
}
