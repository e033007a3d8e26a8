/*
 * Declares how a fragment is built from a screen id and a data source config; implementations may
 * throw, and null means no fragment.
 */
package com.calletro.generic.utils

import android.content.Context

import androidx.fragment.app.Fragment

import java.io.Serializable

interface FragmentUtils {
    @Throws(Exception::class)
    fun getGenericSetFragment(context: Context,
                              screenId: String,
                              dataSourceConfig: Serializable): Fragment?
}
