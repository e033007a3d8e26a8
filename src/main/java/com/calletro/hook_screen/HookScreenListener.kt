/*
 * Callbacks a hook uses to report success or failure, passing back its props.
 */
package com.calletro.hook_screen

interface HookScreenListener{
    fun hookCompleted(hookProps: MutableMap<String, Any>?)
    fun hookFailed(hookProps: MutableMap<String, Any>?)
}
