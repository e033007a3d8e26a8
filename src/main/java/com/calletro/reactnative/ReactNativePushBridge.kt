/*
 * Exposes push-tag operations to React Native JavaScript as the module PushNotifications, and each
 * method settles the caller's Promise. Every method first takes the first initiated PUSH plugin
 * from PluginManager and treats its instance as a PushContract, rejecting with that method's error
 * code when there is none. Adding and removing tags go through PushManager with that plugin's type
 * and an anonymous PushTagRegistrationI, where only the callback matching the operation settles
 * the Promise. Reading tags goes straight to the contract, with a TagLoadedListener that turns the
 * result into a JavaScript array.
 */
package com.calletro.reactnative

import com.calletro.app.CustomApplication
import com.calletro.plugin_manager.Plugin
import com.calletro.plugin_manager.PluginManager
import com.calletro.plugin_manager.push_plugin.PushContract
import com.calletro.plugin_manager.push_plugin.PushManager
import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType
import com.calletro.plugin_manager.push_plugin.listeners.PushTagLoadedI
import com.calletro.plugin_manager.push_plugin.listeners.PushTagRegistrationI
import com.calletro.reactnative.utils.toList
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableNativeArray

class ReactNativePushBridge(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    /**
     * Error codes passed to Promise.reject so JavaScript can tell which operation failed; each
     * method uses its own code.
     */
    val addTagsErrorCode: String = "error_add_tags"
    val removeTagsErrorCode: String = "error_remove_tags"
    val getTagsErrorCode: String = "error_get_tags"

    override fun getName(): String {
        return "PushNotifications"
    }

    @ReactMethod
    fun registerTags(tags: ReadableArray, resultPromise: Promise) {
        // Only the first initiated push plugin is used; having no plugin and having a plugin with
        // a null instance both give null here and lead to rejection.
        val pushPlugin = PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.PUSH).firstOrNull()
        val pushContract : PushContract? = pushPlugin?.instance as PushContract?
        if (pushContract == null) {
            resultPromise.reject(addTagsErrorCode, "no instance of push plugin")
        } else {
            val tagsListString = tags.toArrayList().map { it as String }
            // The Promise settles only when the plugin layer calls the listener; if neither
            // callback fires, the JavaScript call stays pending.
            PushManager.addTagToPlugins(CustomApplication.getAppContext(),
                pushContract.pluginType,
                tags.toList(),
                object :
                    PushTagRegistrationI {
                    // Success resolves with true, while false rejects instead of resolving false,
                    // so JavaScript sees a failure only through its catch path.
                    override fun pushRregistrationTagComplete(type: PushPluginsType?, registered: Boolean) {
                        if (registered) {
                            resultPromise.resolve(registered)
                        } else {
                            resultPromise.reject(addTagsErrorCode, "could not register push tags ")
                        }
                    }

                    // Left empty because only the registration result answers an add request.
                    override fun pushUnregistrationTagComplete(type: PushPluginsType?, unregistered: Boolean) {
                    }
                })
        }
    }

    @ReactMethod
    fun unregisterTags(tags: ReadableArray, resultPromise: Promise) {
        val pushPlugin = PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.PUSH).firstOrNull()
        val pushContract : PushContract? = pushPlugin?.instance as PushContract?
        if (pushContract == null) {
            resultPromise.reject(removeTagsErrorCode, "no instance of push plugin")
        } else {
            PushManager.removeTagToPlugins(CustomApplication.getAppContext(),
                pushContract.pluginType,
                tags.toList(),
                object :
                    PushTagRegistrationI {
                    // Left empty because an unregister request is answered only by the
                    // unregistration callback below.
                    override fun pushRregistrationTagComplete(type: PushPluginsType?, registered: Boolean) {
                    }

                    override fun pushUnregistrationTagComplete(type: PushPluginsType?, unregistered: Boolean) {
                        if (unregistered) {
                            resultPromise.resolve(unregistered)
                        } else {
                            resultPromise.reject(removeTagsErrorCode, "could not unregister push tags ")
                        }
                    }
                })
        }
    }

    @ReactMethod
    fun getRegisteredTags(resultPromise: Promise) {
        val pushPlugin = PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.PUSH).firstOrNull()
        val pushContract : PushContract? = pushPlugin?.instance as PushContract?
        if (pushContract == null) {
            resultPromise.reject(getTagsErrorCode, "no instance of push plugin")
        } else {
            pushContract.getTagList(CustomApplication.getAppContext(), TagLoadedListener(resultPromise))
        }
    }

    class TagLoadedListener(private val resultPromise: Promise): PushTagLoadedI {
        /**
         * A null tag list resolves with an empty array, which is the same result as a plugin that
         * has no tags.
         */
        override fun tagLoaded(type: PushPluginsType?, tags: ArrayList<String>?) {
            val array = WritableNativeArray()
            tags?.forEach {
                array.pushString(it)
            }
            resultPromise.resolve(array)
        }
    }
}
