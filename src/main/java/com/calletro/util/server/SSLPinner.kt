package com.calletro.util.server

import android.text.TextUtils
import com.calletro.plugin_manager.Plugin
import com.calletro.plugin_manager.PluginManager
import com.calletro.util.serialization.SerializationUtils
import com.google.gson.reflect.TypeToken
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient

/**
 * Pins are read from the "certificate_pinning" plugin's configuration in force when a client is
 * built through apply (the app's clients are built at its start, with the stored configuration).
 */
object SSLPinner {
    private const val pluginId = "certificate_pinning"

    @JvmStatic
    fun apply(okHttpBuilder: OkHttpClient.Builder): OkHttpClient.Builder {
        // With no usable pin configuration the builder is returned unchanged and no pinning is
        // installed.
        makePinner()?.let { okHttpBuilder.certificatePinner(it) }

        return okHttpBuilder
    }

    internal fun makePinner(): CertificatePinner? {
        val pins = loadPins()

        // A missing plugin, blank config or empty map all disable pinning rather than build an
        // empty pinner.
        if (pins.isNullOrEmpty()) return null

        val builder = CertificatePinner.Builder()

        // Each entry maps one host pattern to its list of pins; the list is spread because add
        // takes varargs.
        pins.forEach {
            builder.add(it.key, *it.value.toTypedArray())
        }

        return builder.build()
    }

    private fun loadPins(): Map<String, List<String>>? {
        val certificatePinningPlugin =
            PluginManager.getInstance().getPlugin(Plugin.Type.GENERAL, pluginId) ?: return null

        val pinsJson = certificatePinningPlugin.configuration?.get("pins")

        if (TextUtils.isEmpty(pinsJson)) return null

        // The "pins" value is a JSON object of host to pin array.
        val pinsToken = object : TypeToken<Map<String, List<String>>>() {}.type

        return SerializationUtils.fromJson(pinsJson, pinsToken)
    }
}
