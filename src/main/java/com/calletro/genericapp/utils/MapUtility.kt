/*
 * Reads a boolean or integer setting from a string-keyed map, falling back to the caller's default
 * when the key is missing or holds another type.
 */
package com.calletro.genericapp.utils

object MapUtility {

    @JvmStatic
    fun getBooleanKeyValue(map:Map<String, Any>, key:String, defaultValue:Boolean):Boolean{
        var value = defaultValue
        val keyValue = map[key]
        if (keyValue != null) {
            if (keyValue is Boolean) {
                value = keyValue
            } else if (keyValue is String) {
                // Only "true" in any letter case gives true, so "yes" or "1" gives false rather
                // than the default.
                value = keyValue.toBoolean()
            }
        }
        return value
    }


    @JvmStatic
    fun getIntegerKeyValue(map:Map<String, Any>, key:String, defaultValue:Int):Int{
        var value = defaultValue
        val keyValue = map[key]
        if (keyValue != null) {
            if (keyValue is Number) {
                // Fractions are truncated toward zero, so 3.9 gives 3.
                value = keyValue.toInt()
            } else if (keyValue is String) {
                // A non-numeric string gives the default.
                value = keyValue.toIntOrNull() ?: defaultValue
            }
        }
        return value
    }
}
