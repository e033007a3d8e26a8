/*
 * Reads a screen's preload hooks from its UI builder configuration and turns each one into a
 * HookScreen. It also carries hook props between activities as JSON. generateHookScreenList builds
 * on generateHookList. startActivityForResult, sendActivityResult and processActivityResult form a
 * round trip. The caller sends props under "hook_props_extra", and the hook activity returns them
 * with a result code and finishes. The result is then routed to HookScreenManager to complete or
 * fail the current hook.
 */
package com.calletro.genericapp.hook_screen

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.calletro.genericapp.fragments.LegacyReactNativeFragment
import com.calletro.genericapp.pluginScreen.ReactNativePluginScreen
import com.calletro.genericapp.zapp.ScreensManager
import com.calletro.hook_screen.HookScreen
import com.calletro.hook_screen.HookScreenManager
import com.calletro.plugin_manager.PluginManager
import com.calletro.reactnative.plugins.APReactNativeAdapter
import com.calletro.util.AppData
import com.calletro.util.ui.APUIUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.LinkedList

object HookScreenUtil {

    /**
     * Returns the screen's hooks.preload_plugins value. It returns null when the id is null, the
     * app is not in UI builder mode, the screen is unknown, or there is no hooks entry.
     */
    fun generateHookList(screenId: String?): List<Any?>? {
        var hookList: List<Any?>? = null
        if (screenId != null && AppData.isUIBuilder()) {
            val screen = ScreensManager.getInstance()
                    .getScreenForID(screenId)
            screen?.let {
                val screenMap = it.screenMap
                val hooksObject = screenMap["hooks"]
                if (hooksObject != null) {
                    // The generic casts are unchecked, so list elements of another shape only fail
                    // where generateHookScreenList casts them.
                    val hooksMap = hooksObject as Map<String, Any>
                    val hooks = hooksMap["preload_plugins"]
                    hookList = hooks as List<Any?>?
                }
            }
        }
        return hookList
    }


    /**
     * Hooks whose identifier matches no plugin are skipped, so the result may be shorter than the
     * hook list or empty, but never null.
     */
    fun generateHookScreenList(screenId: String?): List<HookScreen> {
        val hookScreens = LinkedList<HookScreen>()
        val hookList = generateHookList(screenId)
        if (hookList != null) {
            for (hook in hookList!!) {
                val hookMap = hook as Map<String, String>
                // The map handed to each hook screen holds screen_id and identifier. When the
                // referenced screen exists, it also holds that screen's screenMap serialized to
                // JSON under screenMap.
                val hookScreenMapTemp = HashMap<String, String?>()
                val hookKey = "screen_id"
                hookScreenMapTemp[hookKey] = hookMap[hookKey]
                val identifierKey = "identifier"
                hookScreenMapTemp[identifierKey] = hookMap[identifierKey] as String?
                val type = hookMap["type"] as String?
                val pluginManager = PluginManager.getInstance()
                val plugin = pluginManager.getPlugin(hookScreenMapTemp[identifierKey])
                if (plugin != null) {
                    var hookScreen: HookScreen
                    // React Native adapter plugins get a screen chosen by the single-bundle
                    // setting instead of an instance created by the plugin.
                    if (plugin.className == APReactNativeAdapter::class.java.canonicalName) {
                        if (APUIUtils.isSingleBundleReactNative()) {
                            hookScreen = ReactNativePluginScreen()
                        } else {
                            hookScreen = LegacyReactNativeFragment()
                        }
                    } else {
                        // A plugin whose instance is not a HookScreen makes this cast throw
                        // ClassCastException.
                        hookScreen = plugin.createNewInstance() as HookScreen
                    }
                    val hookScreenMap = ScreensManager.getInstance()
                            .getScreenForID(hookMap[hookKey])
                    if (hookScreenMap != null) {
                        val screenMapJson = Gson().toJson(hookScreenMap.screenMap)
                        val hookScreenMapKey = "screenMap"
                        hookScreenMapTemp[hookScreenMapKey] = screenMapJson
                    }
                    // values copied from the hook may be missing and are passed on as they are
                    hookScreen!!.hook = hookScreenMapTemp as HashMap<String, String>
                    hookScreens.add(hookScreen)
                }
            }
        }
        return hookScreens
    }


    fun shouldLoadHooks(hookMap: List<Any?>?): Boolean {
        // check for null and empty
        return !(hookMap == null || hookMap.isEmpty())
    }

    fun convertHookMap(hookString: String?): MutableMap<String, Any> {
        val hookMap: MutableMap<String, Any>
        // Null or empty input yields an empty mutable map, so callers always get a map. Gson
        // parses JSON numbers in this untyped map as Double.
        if (hookString == null || hookString.isEmpty()) {
            hookMap = HashMap()
        } else hookMap = Gson().fromJson(hookString, object : TypeToken<Map<String, Any>>() {}.type)
        return hookMap
    }


    fun startActivityForResult(intent: Intent,
                               context: Context,
                               hookProps: Map<String, Any>?) {
        hookProps?.let {
            val json = Gson().toJson(it)
            intent.putExtra("hook_props_extra", json)
        }

        (context as Activity).startActivityForResult(intent, HookScreenManager.ACTIVITY_HOOK_RESULT_CODE)

    }

    fun sendActivityResult(activity: Activity, hookProps: Map<String, Any>,
                           hookResult: Int) {
        val returnIntent = Intent()
        val json = Gson().toJson(hookProps)
        returnIntent.putExtra("hook_props_extra", json)
        // The result code should be ACTIVITY_HOOK_COMPLETED or ACTIVITY_HOOK_FAILED, since
        // processActivityResult acts on only those two.
        activity.setResult(hookResult, returnIntent)
        activity.finish()
    }

    fun processActivityResult(requestCode: Int, resultCode: Int,
                              data: Intent?) {
        // Results without data or with another request code are ignored. Any other result code,
        // such as a cancel, leaves the current hook unresolved.
        if (data != null && requestCode == HookScreenManager.ACTIVITY_HOOK_RESULT_CODE) {
            val returnedData = data.getStringExtra("hook_props_extra")
            val returnedDataMap = HookScreenUtil.convertHookMap(returnedData)

            if (resultCode == HookScreenManager.ACTIVITY_HOOK_COMPLETED) {
                HookScreenManager.completeCurrentHook(returnedDataMap)
            }
            if (resultCode == HookScreenManager.ACTIVITY_HOOK_FAILED) {
                HookScreenManager.failCurrentHook(returnedDataMap)
            }
        }
    }

}
