/*
 * Crash-reporting plugin that keeps the configuration map handed to init and, on activate, starts
 * the App Center SDK with the Crashes service.
 */
package com.calletro.crashlog

import android.app.Application

import com.calletro.plugin_manager.crashlog.CrashlogPlugin
import com.calletro.util.OSUtil
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.crashes.Crashes

class AppCenterCrashlog : CrashlogPlugin {

    private var configuration: Map<String, String>? = null


    override fun init(configuration: Map<String, String>?) {
        this.configuration = configuration
    }

    override fun activate(applicationContext: Application) {
        // App Center is configured only once: where the intro has started it already, Crashes is added.
        if (AppCenter.isConfigured()) {
            AppCenter.start(Crashes::class.java)
            return
        }
        // Not configured yet, so App Center starts here with the application and a secret read
        // from the string resource that OSUtil finds under the name app_center_secret.
        AppCenter.start(
            applicationContext, applicationContext.getString(
                OSUtil.getStringResourceIdentifier("app_center_secret")
            ), Crashes::class.java
        )
    }
}
