/*
 * Exposes plugin configuration to JavaScript as the "ZappPlugin" module. getConfiguration looks up
 * an initiated plugin by ID, converts each stored string value with StringMapper, and writes it
 * into a native map through DataUtils. It then resolves the promise with that map, while a missing
 * plugin or empty configuration rejects with code "404".
 */
package com.calletro.reactnative

import com.calletro.plugin_manager.PluginManager
import com.calletro.reactnative.utils.DataUtils
import com.calletro.reactnative.utils.StringMapper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeMap

class ReactNativePluginBridge(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {

    companion object PluginBridgeCompanion {
        const val TAG = "ReactNativePluginBridge"

        const val ERROR_CODE = "404"
        const val ERROR_MESSAGE = "Plugin doesn't exist or configuration is empty"
    }

    /**
     * Get plugin configuration by id (React Native)
     */
    @ReactMethod
    fun getConfiguration(pluginID: String, resultPromise: Promise) {
        // Safe calls collapse an unknown plugin ID, a missing plugin or a null configuration into
        // null, which rejects just like an empty map.
        val configuration = PluginManager.getInstance().getInitiatedPlugin(pluginID)?.plugin?.configuration
        if (!configuration.isNullOrEmpty()) {
            val writableMap = WritableNativeMap()
            for (configurationKey in configuration.keys) {
                val valueAsString = configuration[configurationKey]
                // Values are stored as strings; each one is converted by StringMapper before being
                // pushed, so JS receives the converted value instead of the raw string.
                val value = StringMapper.getRealTypeFromString(valueAsString)
                DataUtils.pushToReactMap(writableMap, configurationKey, value)
            }
            resultPromise.resolve(writableMap)
        } else {
            resultPromise.reject(ERROR_CODE, ERROR_MESSAGE)
        }
    }
        /**
         * RN namespace
         */
        override fun getName(): String {
            // Name under which JavaScript finds this module in NativeModules.
            return "ZappPlugin"
        }
}
