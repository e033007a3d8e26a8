package com.calletro.util.playall

import android.util.Log
import rx.functions.Action1

internal object PlayAllErrorLogger : Action1<Throwable> {
    override fun call(o: Throwable?) {
        // A null error still logs, with "null" as its message and no stack trace.
        logError(o)
    }

    fun logError(t: Throwable?) {
        Log.e("PlayAllUtil", "playAllFeed load error: " + t?.message, t)
    }
}
