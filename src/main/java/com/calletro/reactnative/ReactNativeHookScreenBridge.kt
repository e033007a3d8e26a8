/*
 * Exposes a React Native module named HookManager that lets JavaScript report a hook's outcome to
 * HookScreenManager, passing the hook props on as a hash map.
 */
package com.calletro.reactnative

import com.calletro.hook_screen.HookScreenManager
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

class ReactNativeHookScreenBridge(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "HookManager"
    }

    @ReactMethod
    fun hookFinishedWork(
        hookFinishedWork: Boolean,
        errorMessage: String?,
        hookProps: ReadableMap,
        isFlowBlocker: Boolean
    ) {
        // A hook that is not a flow blocker is completed even when its work did not finish; only
        // an unfinished flow-blocking hook fails.
        if (hookFinishedWork || !isFlowBlocker) {
            HookScreenManager.completeCurrentHook(hookProps.toHashMap())
        } else {
            HookScreenManager.failCurrentHook(hookProps.toHashMap())
        }
    }
}
