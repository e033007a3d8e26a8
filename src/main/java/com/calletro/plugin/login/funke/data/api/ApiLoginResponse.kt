/*
 * Reply to the access check, read from the JSON field access.
 */
package com.calletro.plugin.login.funke.data.api

import com.google.gson.annotations.SerializedName

data class ApiLoginResponse(
    @SerializedName("access")
    val hasPremiumAccess: Boolean
)
