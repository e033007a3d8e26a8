package com.calletro.reactnative.utils

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

/**
 * The receiver string is the URL. The request still has to be added to a queue to run.
 */
fun String.request(success: (String) -> Unit, error: (Exception) -> Unit): StringRequest {
    return StringRequest(this, Response.Listener<String> { success(it) }, Response.ErrorListener { error(it) })
}
