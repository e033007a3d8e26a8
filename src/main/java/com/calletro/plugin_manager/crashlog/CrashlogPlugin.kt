package com.calletro.plugin_manager.crashlog

import android.app.Application

/**
 * Crashlog plugin interface used as a contract.
 */
interface CrashlogPlugin {
    fun init(configuration : Map<String, String>?)

    fun activate(applicationContext: Application)
}
