/*
 * Runs a screen's hooks in order on an IO coroutine, passing a props map from each hook's result
 * into the next hook, then tells the manager listener it completed. Each hook that is recurring,
 * or not yet cached under the context/screen key, suspends the loop in processHook until its
 * listener reports. Completion caches the hook and resumes the loop with its props. A
 * flow-blocker's failure cancels the run and reports failure instead. failCurrentHook and
 * completeCurrentHook let outside code answer whichever hook is currently running.
 */
package com.calletro.hook_screen

import android.content.Context
import com.calletro.util.APConnectivity
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

object HookScreenManager {

    const val HOOK_PROPS_DATASOURCE_KEY = "hook_props_datasource"
    const val HOOK_PROPS_SCREENMAP_KEY = "hook_props_screenmap"
    const val ACTIVITY_HOOK_COMPLETED = 1001
    const val ACTIVITY_HOOK_FAILED = 1002
    const val ACTIVITY_HOOK_RESULT_CODE = 1000
    const val HOOK_PROPS_EXTRA = "hook_props_extra"

    lateinit var hookManagerListener: HookScreenMangerListener
    /**
     * Set just before each hook is processed; the fail and complete helpers throw if they are
     * called before any hook has been set.
     */
    lateinit var currentHook: HookScreen

    // Hooks that have already run, keyed by hook cache name
    var hookCacheMap = HashMap<String, MutableList<HookScreen>>()

    fun init(
        context: Context,
        screenId: String,
        hookManagerListener: HookScreenMangerListener,
        hookMap: List<HookScreen>,
        dataSource: Serializable?,
        screenMap: HashMap<String, Any?>?
    ) {
        this.hookManagerListener = hookManagerListener

        var properties: MutableMap<String, Any>? = HashMap()

        dataSource?.let {
            properties!![HOOK_PROPS_DATASOURCE_KEY] = it
        }

        screenMap?.let {
            properties!![HOOK_PROPS_SCREENMAP_KEY] = it
        }

        // Built from the context's toString, so the same screen id under another context instance
        // gets its own cache entry.
        val hookCacheId = getHookCacheName(context, screenId)
        GlobalScope.launch(Dispatchers.IO) {
            for (hook in hookMap) {
                if (shouldLoadHook(hook, hookCacheId)) {
                    currentHook = hook
                    // Each hook receives the props returned by the previous one.
                    properties = processHook(context, hook, hookCacheId, properties)
                }
            }
            //notify manager that hooks finished
            hookManagerListener.hookManagerCompleted()
        }
    }

    fun getHookCacheName(context: Context, screenId: String) = "$context/$screenId"

    fun shouldLoadHook(hook: HookScreen, hookCacheName: String) =
        hook.isRecurringHook || !isHookCached(hook, hookCacheName)

    fun isHookCached(hook: HookScreen, hookCacheName: String): Boolean {

        val hookList = hookCacheMap[hookCacheName]
        return !hookList.isNullOrEmpty() && hookList.contains(hook)
    }

    fun cacheHook(hook: HookScreen, hookCacheName: String) {

        var hookList = hookCacheMap[hookCacheName]
        // An existing but empty list is replaced by a new one; either way, the hook ends up in the
        // stored list.
        if (!hookList.isNullOrEmpty()) {
            hookList.add(hook)
            hookCacheMap[hookCacheName] = hookList
        } else {
            hookCacheMap[hookCacheName] = mutableListOf(hook)
        }
    }

    private suspend fun processHook(
        context: Context,
        screen: HookScreen,
        s: String,
        map: MutableMap<String, Any>?
    ): MutableMap<String, Any>? =
        suspendCancellableCoroutine {
            val listener = object : HookScreenListener {
                override fun hookFailed(hookProps: MutableMap<String, Any>?) {
                    if (screen.isFlowBlocker) {
                        // The coroutine is cancelled, so the loop stops and
                        // hookManagerCompleted is not called.
                        it.context.cancel()
                        hookManagerListener.hookManagerFailed()
                    } else {
                        // A non-blocking failure is treated as completion: the hook is cached, and
                        // the loop continues with the props passed to hookFailed.
                        hookCompleted(hookProps)
                    }
                }

                override fun hookCompleted(hookProps: MutableMap<String, Any>?) {
                    cacheHook(screen, s)
                    it.resume(hookProps)
                }
            }

            if (APConnectivity.isConnected(context)) {
                screen.executeHook(context, listener, map)
            } else {
                if (screen is OfflineSupportedHookScreen) {
                    screen.executeHookOffline(context, listener, map)
                } else {
                    // When offline, a hook without offline support fails at once, which stops the
                    // run only for flow-blockers.
                    listener.hookFailed(map)
                }
            }
        }

    fun failCurrentHook(hookProps: MutableMap<String, Any>?) {
        // Uses the hook's listener property, so the result reaches the waiting loop only if that
        // property is the listener given to executeHook.
        currentHook.listener.hookFailed(hookProps)
    }

    fun completeCurrentHook(hookProps: MutableMap<String, Any>?) {
        currentHook.listener.hookCompleted(hookProps)
    }
}
