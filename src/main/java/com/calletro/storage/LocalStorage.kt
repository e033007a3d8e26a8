/*
 * Static facade that forwards every get and set to the StorageRepository passed to init; before
 * init is called, reads return null and writes do nothing and return null.
 */
package com.calletro.storage

internal object LocalStorage {

    var storageRepository: StorageRepository? = null

    fun init(repository: StorageRepository) {
        storageRepository = repository
    }

    operator fun get(key: String, namespace: String = DEFAULT_NAMESPACE): String? {
        return storageRepository?.get(key, namespace)
    }

    fun set(key: String, value: String?, namespace: String = DEFAULT_NAMESPACE): Unit? {
        return storageRepository?.set(key, value, namespace)
    }

    fun set(pairs: Map<String, String>, namespace: String = DEFAULT_NAMESPACE): Unit? {
        return storageRepository?.set(pairs, namespace)
    }
}
