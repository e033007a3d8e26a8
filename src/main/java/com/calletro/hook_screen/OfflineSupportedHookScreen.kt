/*
 * Hook variant the manager runs through executeHookOffline when no network connection is reported.
 */
package com.calletro.hook_screen

import android.content.Context

interface OfflineSupportedHookScreen : HookScreen {
    fun executeHookOffline(
        context: Context,
        hookListener: HookScreenListener,
        hookProps: MutableMap<String, Any>?
    )
}
