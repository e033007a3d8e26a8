/*
 * Logs at debug level that the app-presented event was reported, without logging the response
 * body.
 */
package com.calletro.audience

import android.util.Log
import rx.functions.Action1

internal object ReportSuccessHandler : Action1<Any> {
    override fun call(t: Any?) {
        logSuccess(t as String)
    }

    private fun logSuccess(data: String) {
        Log.d("AudienceHelper", "Reported App Presented Event")
    }
}
