package com.calletro.reactnative

import com.calletro.storage.LocalStorage
import com.calletro.util.StringUtil
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class ReactNativeLocalStorageBridge(context: ReactApplicationContext) : ReactContextBaseJavaModule(context)  {

    override fun getName(): String {
        return "LocalStorage"
    }

    /**
     * RN Bridge - Get item from LocalStorage
     */
    @ReactMethod
    fun getItem(key: String, namespace: String?, result: Promise){
        // A null or empty namespace reads from the default store, so the non-null assertion below
        // is reached only with a namespace.
        if(StringUtil.isEmpty(namespace)) {
            result.resolve(LocalStorage.get(key))
        } else {
            result.resolve(LocalStorage.get(key, namespace!!))
        }
    }


    /**
     * RN Bridge - Store an item in LocalStorage
     *
     * key = used for identifying the value inside the LocalStorage
     * value = contents of the item.
     * namespace = helps provide unique key/identifiers
     */
    @ReactMethod
    fun setItem(key: String, value: String, namespace: String?){
        // Same namespace rule as getItem, so a value written without a namespace is read back
        // without one.
        if(StringUtil.isEmpty(namespace)) {
            LocalStorage.set(key, value)
        } else {
            LocalStorage.set(key, value, namespace!!)
        }
    }
}
