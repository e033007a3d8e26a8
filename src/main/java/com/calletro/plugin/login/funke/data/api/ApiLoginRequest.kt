/*
 * Request body for the access check. Gson writes each field under the JSON name in its annotation.
 */
package com.calletro.plugin.login.funke.data.api

import com.google.gson.annotations.SerializedName

data class ApiLoginRequest(
    @SerializedName("email")
    val email: String,
    @SerializedName("password")
    val password: String,
    @SerializedName("edition")
    val editionType: String,
    @SerializedName("date")
    val editionDate: String
)
