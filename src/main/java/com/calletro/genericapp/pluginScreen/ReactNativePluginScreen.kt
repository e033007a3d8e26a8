/*
 * Shows a React Native screen as a plugin screen and lets it run as a hook. present builds a
 * ReactNativeFragment and shows it either in a new GenericSetFragmentActivity or inside the
 * current activity. executeHook looks up the screen configuration by the hook's screen_id and
 * presents it, and fails the hook when no such screen exists. The methods share the hook map set
 * from outside and the listener and props stored by executeHook or executeHookOffline.
 */
package com.calletro.genericapp.pluginScreen

import android.content.Context
import androidx.fragment.app.Fragment
import com.calletro.genericapp.activities.GenericMainFragmentActivity
import com.calletro.genericapp.activities.GenericSetActivity
import com.calletro.genericapp.activities.GenericSetFragmentActivity
import com.calletro.genericapp.fragments.ReactNativeFragment
import com.calletro.genericapp.zapp.ScreensManager
import com.calletro.hook_screen.HookScreenListener
import com.calletro.hook_screen.OfflineSupportedHookScreen
import com.calletro.plugin_manager.screen.PluginScreen
import com.calletro.zapproot.datatype.NavigationMenuItem
import java.io.Serializable

class ReactNativePluginScreen : PluginScreen, OfflineSupportedHookScreen {
    /**
     * Reading listener before executeHook or executeHookOffline has stored a value throws
     * UninitializedPropertyAccessException.
     */
    lateinit var hookListener: HookScreenListener
    var hookScreen = HashMap<String, String>()
    var hookProps: MutableMap<String, Any>? = null

    override fun present(context: Context, screenMap: HashMap<String, Any>, dataSource: Serializable?, isActivity: Boolean) {

        val fragment = ReactNativeFragment()
        fragment.setDataSource(dataSource)
        fragment.setScreenMap(screenMap)

        if (isActivity) {
            presentFragmentActivity(context, "og:title", fragment)
            // In both branches init runs after the fragment has been handed off for display.
            fragment.init(screenMap, dataSource)
        } else {
            presentRNFragment(context, fragment)
            fragment.init(screenMap, dataSource)
        }
    }

    fun presentRNFragment(context: Context, fragment: Fragment) {
        // A context of any other type matches no branch, so nothing is shown.
        when (context) {
            is GenericMainFragmentActivity -> {
                context.addFragment(fragment, NavigationMenuItem.Type.EXTERNAL_LINK)
            }
            is GenericSetFragmentActivity -> {
                context.addFragment(fragment)
            }
            is GenericSetActivity -> {
                context.addFragment(fragment)
            }
        }
    }

    fun presentFragmentActivity(context: Context, title: String, fragment: Fragment) {
        // The generator returns this already-built fragment instance rather than creating a new
        // one.
        val serializableFragmentGenerator = GenericSetFragmentActivity.SerializableGenerator<Fragment> {
            fragment
        }
        GenericSetFragmentActivity.launchGenericSetFragmentActivity(context, title, serializableFragmentGenerator)
    }

    override fun generateFragment(screenMap: HashMap<String, Any>?, dataSource: Serializable?): Fragment {
        val fragment = ReactNativeFragment()
        fragment.setScreenMap(screenMap)
        fragment.setDataSource(dataSource)
        return fragment
    }

    override var hook: HashMap<String, String>?
        get() = hookScreen
        set(value) {
            // Assigning null stores an empty map, so hookScreen is never null and a missing
            // screen_id simply reads as null.
            hookScreen = value ?: HashMap()
        }

    /**
     * Both flags are constant: the hook counts as recurring and does not block the flow.
     */
    override val isRecurringHook: Boolean
        get() = true

    override fun shouldPresent(): Boolean {
        return true
    }

    override val isFlowBlocker: Boolean
        get() = false

    override fun executeHook(context: Context, hookListener: HookScreenListener, hookProps: Map<String, Any>?) {
        this.hookListener = hookListener
        this.hookProps = hookProps?.toMutableMap()


        val screenId = hookScreen["screen_id"]
        val screenMap = ScreensManager.getInstance()
                .getScreenForID(screenId)?.screenMap
        // An unknown screen fails the hook at once with the copied props. A known screen is shown
        // inside the current activity with no data source, and no success callback is made here.
        if (screenMap == null) {
            hookListener.hookFailed(this.hookProps)
            return
        }
        present(context, screenMap, null, false)
    }

    override val listener: HookScreenListener
        get() = hookListener

    override fun executeHookOffline(context: Context, hookListener: HookScreenListener, hookProps: MutableMap<String, Any>?) {
        val screenId = hookScreen["screen_id"]
        val zappScreen = ScreensManager.getInstance()
                .getScreenForID(screenId)
        // The hook fails without presenting when the screen is unknown or not marked as supporting
        // offline. Otherwise it runs exactly as online.
        if (zappScreen == null || !zappScreen.supportsOffline) {
            this.hookListener = hookListener
            this.hookProps = hookProps

            hookListener.hookFailed(this.hookProps)
        } else {
            executeHook(context, hookListener, hookProps)
        }
    }

    override fun hookDismissed() {

    }
}
