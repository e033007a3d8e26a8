/*
 * Turns a string into the most specific value it holds, trying in order Int, Double, Boolean,
 * non-empty JSON array and non-empty JSON object, and otherwise returns the string itself. Null or
 * empty input gives null.
 */
package com.calletro.reactnative.utils

import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object StringMapper {

    fun getRealTypeFromString(str: String?): Any? {
        return if ((str?.isNotEmpty() == true)) {

            // The order matters: "42" returns Int 42, while "42.5" and "1e3" fall through to
            // Double, giving 42.5 and 1000.0.
            str.toIntOrNull()?.let { int ->
                return int
            }

            str.toDoubleOrNull()?.let { double ->
                return double
            }

            // Matching ignores case, so "TRUE" returns true.
            if ((str.equals("true", true)) || (str.equals("false", true))) {
                return str.toBoolean()
            }

            try {
                val json = JSONArray(str)
                // An empty "[]" or "{}" is not returned as JSON and ends up returned as the
                // original string.
                if (json.length() > 0) {
                    return json
                }
            } catch (e: JSONException) {
                Log.i("ReactNativePluginBridge",
                    "Value $str is not a JSONArray")
            }

            try {
                val json = JSONObject(str)
                if (json.length() > 0) {
                    return json
                }
            } catch (e: JSONException) {
                Log.i("ReactNativePluginBridge",
                    "Value $str is not a JSONObject")
            }

            str
        } else {
            null
        }
    }
}
