/*
 * Copies a ReadableArray into a List<T>. Because T is reified, the cast is checked and throws on
 * an element of another type.
 */
package com.calletro.reactnative.utils

import com.facebook.react.bridge.ReadableArray

inline fun <reified T> ReadableArray.toList(): List<T> {
    val outputMap: MutableList<T> = mutableListOf()
    for (i in toArrayList()) {
        outputMap.add(i as T)
    }
    return outputMap
}
