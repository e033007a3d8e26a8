/*
 * Declares the POST call that checks a user's access and returns its reply as a Single, along with
 * a shared year-month-day date formatter.
 */
package com.calletro.plugin.login.funke.data.api

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST
import java.text.SimpleDateFormat

interface AuthApi {

    companion object {
        private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")

        fun getDateFormat() = dateFormat
    }

    @POST("public/access")
    fun checkAccess(@Body accessCredentials: ApiLoginRequest): Single<ApiLoginResponse>
}
