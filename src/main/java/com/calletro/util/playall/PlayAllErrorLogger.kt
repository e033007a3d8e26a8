package com.calletro.util.playall

import android.util.Log
import rx.functions.Action1

internal object PlayAllErrorLogger : Action1<Any> {
    override fun call(o: Any?) {
        // The cast is nullable, so a null error still logs, with "null" as its message and no
        // stack trace.
        logError(o as Throwable?)
    }

    fun logError(t: Throwable?) {
        Log.e("PlayAllUtil", "playAllFeed load error: " + t?.message, t)
    }
}
