/*
 * Contract for one hook step, which the manager runs with a listener and props and checks for its
 * recurring and flow-blocker flags.
 */
package com.calletro.hook_screen

import android.content.Context

interface HookScreen {

    fun executeHook(context: Context, hookListener: HookScreenListener, hookProps: Map<String, Any>?)
    val listener: HookScreenListener
    fun shouldPresent(): Boolean
    val isFlowBlocker: Boolean
    val isRecurringHook: Boolean

    var hook: HashMap<String, String>?


    fun hookDismissed()


}
