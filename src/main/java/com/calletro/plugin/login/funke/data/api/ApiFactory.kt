/*
 * Gives access to the authentication API client.
 */
package com.calletro.plugin.login.funke.data.api

interface ApiFactory {

    val authApi: AuthApi
}
