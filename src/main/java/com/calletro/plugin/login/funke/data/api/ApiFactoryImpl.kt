/*
 * Builds the Retrofit client for the login backend and shares one instance through getOrCreate.
 * Every part is lazy. Reading authApi builds Retrofit, which in turn builds the OkHttp client with
 * a request logger. Bodies are read and written with Gson, and calls return RxJava 2 types.
 */
package com.calletro.plugin.login.funke.data.api

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiFactoryImpl private constructor(private val config: ApiConfig) : ApiFactory {

    companion object {
        private lateinit var apiFactory: ApiFactory

        /**
         * The first config passed in is kept, and later calls return the stored instance and
         * ignore their argument.
         */
        fun getOrCreate(apiConfig: ApiConfig): ApiFactory {
            return if (::apiFactory.isInitialized) {
                apiFactory
            } else {
                ApiFactoryImpl(apiConfig).also { apiFactory = it }
            }
        }
    }

    interface ApiConfig {
        val baseUrl: String
    }

    /**
     * Forwards each log line from the HTTP client to Timber.
     */
    private object HttpLogger : HttpLoggingInterceptor.Logger {

        override fun log(message: String) {
            timber.log.Timber.d(message)
        }
    }

    private val httpClient: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
            .addInterceptor(createLoggingInterceptor())
        builder.build()
    }

    private val converter: GsonConverterFactory by lazy {
        GsonConverterFactory.create()
    }

    /**
     * Retrofit's builder throws if baseUrl is not a valid URL, and that happens on the first read
     * of authApi.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(config.baseUrl)
            .client(httpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(converter)
            .build()
    }

    override val authApi: AuthApi by lazy {
        retrofit.create(AuthApi::class.java)
    }

    /**
     * BASIC level logs only the request and response lines, without headers or bodies.
     */
    private fun createLoggingInterceptor(): HttpLoggingInterceptor =
        HttpLoggingInterceptor(HttpLogger).setLevel(HttpLoggingInterceptor.Level.BASIC)
}
