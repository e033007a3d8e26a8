package com.calletro.audience

import android.util.Log
import rx.functions.b_2

internal object ReportSuccessHandler : b_2<Any> {
    override fun call(t: Any?) {
        // The cast fails if the value is null or not a String.
        logSuccess(t as String)
    }

    private fun logSuccess(data: String) {
        Log.d("AudienceHelper", "Reported App Presented Event")
    }
}
