/*
 * Exposes a React Native module named ZappLogin that forwards login, login-state, item
 * authorization and token requests from JavaScript to the plugin returned by LoginManager. Every
 * method fetches the plugin afresh on each call and rejects the promise with code 5 when none is
 * registered. The React context is held only through a weak reference, so methods that need an
 * Activity read currentActivity at call time and reject when it is gone. Results resolve as maps,
 * apart from login, which resolves whatever the plugin's callback returns.
 */
package com.calletro.reactnative

import com.calletro.plugin_manager.login.LoginContract
import com.calletro.plugin_manager.login.LoginManager
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager
import com.calletro.util.StringUtil
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap

import java.lang.ref.WeakReference

class ReactNativeLoginBridge(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    val LOGIN_RESOLVE_MESSAGE = "Login successfully"
    val LOGIN_REJECT_MESSAGE = "Login failed"
    val MISSING_CONTEXT_REJECT_MESSAGE = "No context"
    val MISSING_LOGIN_PLUGIN_REJECT_MESSAGE = "No login plugin"
    /**
     * Shared reject code for every failure path, including a missing Activity.
     */
    val MISSING_LOGIN_PLUGIN_REJECT_CODE = "5"
    /**
     * Being weak, it does not keep the React context alive; get() may return null after
     * collection, which is handled like a missing Activity.
     */
    private val reactContextWeakReference = WeakReference<ReactContext>(reactContext)

    override fun getName(): String {
        return "ZappLogin"
    }

    @ReactMethod
    fun login(
        params: ReadableMap,
        promise: Promise
    ) {
        val loginPlugin = LoginManager.getLoginPlugin()
        val currentActivity = reactContextWeakReference.get()?.currentActivity
        // The plugin is checked before the Activity, so a missing plugin decides the rejection
        // when both are absent.
        if (loginPlugin == null) {
            promise.reject(MISSING_LOGIN_PLUGIN_REJECT_CODE, MISSING_LOGIN_PLUGIN_REJECT_MESSAGE)
        } else if (currentActivity != null) {
            loginPlugin.login(currentActivity, params.toHashMap(), LoginContract.Callback { result ->
                promise.resolve(result)
            })
        } else {
            // A missing Activity rejects with the plugin code but the context message.
            promise.reject(MISSING_LOGIN_PLUGIN_REJECT_CODE, MISSING_CONTEXT_REJECT_MESSAGE)
        }
    }

    @ReactMethod
    fun isUserLoggedIn(promise: Promise) {
        val loginPlugin = LoginManager.getLoginPlugin()
        if (loginPlugin != null) {
            // Resolves a map whose isUserLoggedIn entry mirrors the plugin's token validity.
            val userLoggedInObject = WritableNativeMap().apply {
                putBoolean("isUserLoggedIn", loginPlugin.isTokenValid)
            }
            promise.resolve(userLoggedInObject)
        } else {
            promise.reject(MISSING_LOGIN_PLUGIN_REJECT_CODE, MISSING_LOGIN_PLUGIN_REJECT_MESSAGE)
        }
    }

    @ReactMethod
    fun isUserAuthorized(
        params: ReadableMap,
        promise: Promise
    ) {
        val loginPlugin = LoginManager.getLoginPlugin()
        if (loginPlugin != null) {
            val userAuthorizedObject = WritableNativeMap()
            val vodItemId = params.getString("vodItemId")
            val currentPlayer = PlayersManager.getCurrentPlayer()
            val currentPlayable = currentPlayer?.firstPlayable
            // When the requested id matches the current player's first playable, the lock state is
            // read synchronously from that playable; otherwise the plugin is asked asynchronously
            // by id.
            if (currentPlayable?.playableId == vodItemId) {
                userAuthorizedObject.putBoolean(
                    "authorized",
                    !loginPlugin.isItemLocked(currentPlayer.firstPlayable)
                )
                promise.resolve(userAuthorizedObject)
            } else {
                val currentActivity = reactContextWeakReference.get()?.currentActivity
                if (currentActivity != null) {
                    loginPlugin.isItemLocked(
                        currentActivity,
                        vodItemId,
                        LoginContract.Callback { result ->
                            userAuthorizedObject.putBoolean("authorized", !result)
                            promise.resolve(userAuthorizedObject)
                        }
                    )
                } else {
                    // A missing Activity here rejects with the same code and message as a missing
                    // plugin.
                    promise.reject(
                        MISSING_LOGIN_PLUGIN_REJECT_CODE,
                        MISSING_LOGIN_PLUGIN_REJECT_MESSAGE
                    )
                }
            }
        } else {
            promise.reject(MISSING_LOGIN_PLUGIN_REJECT_CODE, MISSING_LOGIN_PLUGIN_REJECT_MESSAGE)
        }
    }

    @ReactMethod
    fun getUserToken(promise: Promise) {
        val loginPlugin = LoginManager.getLoginPlugin()
        // An empty or missing token rejects the same way as a missing plugin.
        if (loginPlugin != null && StringUtil.isNotEmpty(loginPlugin.token)) {
            val tokenPromise: WritableMap = Arguments.createMap()
            tokenPromise.putString("token", loginPlugin.token)
            promise.resolve(tokenPromise)
        } else {
            promise.reject(MISSING_LOGIN_PLUGIN_REJECT_CODE, MISSING_LOGIN_PLUGIN_REJECT_MESSAGE)
        }
    }
}
