/*
 * Exposes SessionStorage to React Native as the module SessionStorage: reads return their value
 * through a Promise, and writes run without one.
 */
package com.calletro.reactnative

import com.calletro.session.SessionStorage
import com.calletro.util.StringUtil
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class ReactNativeSessionStorageBridge(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {

    @ReactMethod
    fun getAllItems(namespace: String?, result: Promise) {

        // The namespace is passed on as given, including null, with no empty check as in the other
        // methods.
        result.resolve(SessionStorage.getAll(namespace))
    }

    @ReactMethod
    fun getItem(key: String, namespace: String?, result: Promise) {
        // A null or empty namespace uses the overload without a namespace, so the !! below runs
        // only on a non-empty value.
        if (StringUtil.isEmpty(namespace)) {
            result.resolve(SessionStorage.get(key))
        } else
            result.resolve(SessionStorage.get(key, namespace!!))
    }

    @ReactMethod
    fun setItem(key: String, value: String, namespace: String?) {
        if (StringUtil.isEmpty(namespace)) {
            SessionStorage.set(key, value)
        } else
            SessionStorage.set(key, value, namespace!!)

    }

    override fun getName(): String {
        return "SessionStorage"
    }
}
