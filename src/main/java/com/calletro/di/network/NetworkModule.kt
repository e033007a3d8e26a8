/*
 * Builds a Retrofit client rooted at the base host URL from app metadata, with a scalars converter
 * for plain string bodies, then creates ContentService from that client.
 */
package com.calletro.di.network

import android.content.Context

import com.calletro.reactnative.utils.ContentService
import com.calletro.zapp.model.APAppMetaData

import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

class NetworkModule(private val context: Context) {

    fun createRetrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(APAppMetaData.getBaseHostUrl())
        .addConverterFactory(ScalarsConverterFactory.create())
        .build()

    fun createContentService(retrofit: Retrofit): ContentService =
        retrofit.create(ContentService::class.java)
}
