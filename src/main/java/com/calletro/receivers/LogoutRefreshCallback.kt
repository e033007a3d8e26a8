/*
 * On every logout result, whether or not it succeeded, triggers an all-screen refresh and
 * registers a new callback for the next logout.
 */
package com.calletro.receivers

import android.content.Context
import com.calletro.plugin_manager.login.LoginContract

internal class LogoutRefreshCallback(
    private val context: Context
) : LoginContract.Callback {
    override fun onResult(success: Boolean) {
        AppRefreshReceiver.triggerRefreshEvent()
        AppRefreshReceiver.registerToLogoutEvent(context)
    }
}
