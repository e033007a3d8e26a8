/*
 * Converts org.json trees into React Native bridge WritableMap and WritableArray values. The two
 * entry points create native containers and pass each entry to pushToReactMap or pushToReactArray.
 * These choose a put or push call by runtime type and recurse back into the entry points for
 * nested JSONObject and JSONArray values. The whole tree is therefore copied depth first, and both
 * Kotlin null and JSONObject.NULL become bridge nulls.
 */
package com.calletro.reactnative.utils

import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import org.json.JSONArray
import org.json.JSONObject

class DataUtils {

    companion object {

        @JvmStatic
        fun jsonObjectToWritableMap(json: JSONObject): WritableMap {
            val map = WritableNativeMap()

            // Keys are visited in the order JSONObject.keys() yields them.
            json.keys().forEach { mKey ->
                pushToReactMap(map, mKey, json[mKey])
            }

            return map
        }

        @JvmStatic
        fun jsonArrayToWritableArray(json: JSONArray): WritableArray {
            val array = WritableNativeArray()

            // An empty array gives the range 0..-1, so nothing is pushed.
            for (i in 0..json.length() - 1) {
                pushToReactArray(array, json[i])
            }

            return array
        }

        @JvmStatic
        fun pushToReactMap(map: WritableMap, key: String, value: Any?){
            // A Long produced for a JSON integer beyond Int range is stored as a Double. Types not
            // listed fall to else and the key is omitted.
            when (value) {
                is Double -> map.putDouble(key, value)
                is Int -> map.putInt(key, value)
                is Long -> map.putDouble(key, value.toDouble())
                is Boolean -> map.putBoolean(key, value)
                is WritableMap -> map.putMap(key, value)
                is WritableArray -> map.putArray(key, value)
                is String -> map.putString(key, value)
                // JSONObject.NULL is a sentinel object rather than Java null, so it must be
                // matched explicitly.
                null, JSONObject.NULL -> map.putNull(key)
                is JSONObject -> jsonObjectToWritableMap(value).let {
                    map.putMap(key, it)
                }
                is JSONArray -> jsonArrayToWritableArray(value).let {
                    map.putArray(key, it)
                }
                else -> Unit
            }
        }

        @JvmStatic
        fun pushToReactArray(array: WritableArray, value: Any?){
            // Unmatched types are skipped without a placeholder, so the result can be shorter than
            // the source and later elements shift to lower indices.
            when (value) {
                is Double -> array.pushDouble(value)
                is Int -> array.pushInt(value)
                is Long -> array.pushDouble(value.toDouble())
                is Boolean -> array.pushBoolean(value)
                is WritableMap -> array.pushMap(value)
                is WritableArray -> array.pushArray(value)
                is String -> array.pushString(value)
                null, JSONObject.NULL -> array.pushNull()
                is JSONObject -> jsonObjectToWritableMap(value).let {
                    array.pushMap(it)
                }
                is JSONArray -> jsonArrayToWritableArray(value).let {
                    array.pushArray(it)
                }
                else -> Unit
            }
        }
    }

}
