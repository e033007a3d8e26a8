/*
 * Logs the message of any error from the app-presented report at debug level, and nothing is
 * rethrown.
 */
package com.calletro.audience

import android.util.Log
import rx.functions.Action1

internal object ReportErrorHandler : Action1<Throwable> {
    override fun call(t: Throwable?) {
        logError(t as Throwable)
    }

    private fun logError(e: Throwable) {
        Log.d("AudienceHelper", "Could Not Report App Presented Event: ${e.message}")
    }
}
