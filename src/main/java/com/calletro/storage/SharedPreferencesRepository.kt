/*
 * Stores string values in Android SharedPreferences, one private file per namespace, named by
 * CryptoUtil.md5 of the namespace. Every get and set goes through getNamespace, which caches
 * opened files and, the first time a file is seen, tags it with its namespace name and records it
 * in a registry file. Construction first runs migrate, which copies the old single-file data into
 * per-namespace files and then empties the old file.
 */
package com.calletro.storage

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.calletro.crypto.CryptoUtil
import com.calletro.util.APLogger
import com.google.gson.Gson
import com.google.gson.JsonObject

internal class SharedPreferencesRepository(val context: Context): StorageRepository {

    /**
     * Cache of opened files per namespace; also the lock that getNamespace synchronizes on.
     */
    private val namespaces: HashMap<String, SharedPreferences> = HashMap()
    private val registry: SharedPreferences = context.getSharedPreferences(REGISTRY_NAME, Context.MODE_PRIVATE)

    init {
        // Runs during construction, after the two fields above are initialised, because migrate
        // calls getNamespace, which uses both.
        migrate()
    }

    override fun set(key: String, value: String?, namespace: String) {
        getNamespace(namespace).edit()
            .putString(key, value)
            .apply()
    }

    override fun get(key: String, namespace: String): String? {
        return getNamespace(namespace).getString(key, null)
    }

    /**
     * All pairs share one editor and are committed together by a single apply.
     */
    override fun set(pairs: Map<String, String>, namespace: String) {
        val preferences = getNamespace(namespace)
        val editor = preferences.edit()

        pairs
            .forEach {
                editor.putString(it.key, it.value)
            }

        editor.apply()
    }

    private fun getFileName(namespace: String): String {
        return CryptoUtil.md5(namespace)
    }

    // Each namespace lives in its own preferences file; new ones are recorded in the registry
    private fun getNamespace(namespace: String): SharedPreferences {
        synchronized(namespaces) {
            return namespaces.getOrPut(namespace) {
                val fileName = getFileName(namespace)
                val preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)

                // The marker key is missing only from a file that has not been tagged yet, so the
                // registry entry is written once per namespace, not on each process start.
                if (!preferences.contains(NAMESPACE_NAME_TAG)) {
                    preferences.edit()
                        .putString(NAMESPACE_NAME_TAG, namespace)
                        .apply()

                    registry
                        .edit()
                        .putString(namespace, fileName)
                        .apply()
                }

                preferences
            }
        }
    }

    // Moves namespaces stored as JSON strings in the old "zapp" preferences into their own files
    private fun migrate() {
        val oldPreferences = context.getSharedPreferences("zapp", Context.MODE_PRIVATE)

        if (oldPreferences.all.isEmpty()) {
            return
        }

        oldPreferences
            .all
            .entries
            .filter { it.value is String }
            .forEach { entry ->
                try {
                    APLogger.debug(TAG, "Migrating namespace ${entry.key}")

                    val editor = getNamespace(entry.key).edit()

                    val namespace = entry.value as String
                    // Each old value is a JSON object whose members are stored as strings; if
                    // conversion throws, editor.apply is skipped, so none of that namespace's
                    // values are written.
                    val item = Gson().fromJson(namespace, JsonObject::class.java)

                    item.entrySet().forEach {
                        editor.putString(it.key, it.value.asString)
                    }

                    editor.apply()

                } catch (e: Exception) {
                    APLogger.error(TAG, "Failed to migrate namespace ${entry.key}", e)
                    e.printStackTrace()
                }
            }

        oldPreferences.edit()
            .clear()
            .apply()

        // deleteSharedPreferences exists only from API 24, so on older devices the cleared file
        // remains.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.deleteSharedPreferences("zapp")
        }
    }

    companion object {
        private const val TAG = "SharedPreferencesRepository"
        private const val REGISTRY_NAME = "namespace_registry"
        private const val NAMESPACE_NAME_TAG = ".namespace"
    }
}
