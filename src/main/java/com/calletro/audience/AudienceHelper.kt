/*
 * Reports one app-presented event to a tracking endpoint. buildEvent gathers app, account and
 * device details, createReportObservable wraps the event in a one-element EventBatch and posts it
 * as JSON, and reportAppPresented runs that work on the io scheduler. The response string goes to
 * ReportSuccessHandler and any exception goes to ReportErrorHandler, and both only log. Nothing is
 * sent until the observable is subscribed, and each call to reportAppPresented builds and posts a
 * fresh event with a new UUID.
 */
package com.calletro.audience

import android.content.Context
import com.calletro.audience.model.AudienceEvent
import com.calletro.audience.model.EventBatch
import com.calletro.identityservice.UUIDUtil
import com.calletro.util.AppData
import com.calletro.util.OSUtil
import com.calletro.util.server.ConnectionManager
import com.google.gson.GsonBuilder
import java.util.UUID
import rx.Emitter
import rx.Observable
import rx.schedulers.Schedulers

class AudienceHelper {

    val APP_PRESENTED = "app_presented"
    val EVENT_URL = "https://track.events.example/events/v1/"

    fun reportAppPresented(context: Context) {
        createReportObservable(context)
            .subscribeOn(Schedulers.io())
            .subscribe(ReportSuccessHandler, ReportErrorHandler)
    }

    private fun createReportObservable(context: Context): Observable<String> {
        return Observable.create<String>({ emitter ->
            val event = buildEvent(context)
            try {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/json"

                // serializeNulls keeps unset event fields in the JSON as explicit nulls rather
                // than dropping them.
                val gson = GsonBuilder().serializeNulls().create()
                val json = gson.toJson(EventBatch(listOf(event)))

                val response = ConnectionManager.doPost(EVENT_URL, json, headers)
                emitter.onNext(response)
                emitter.onCompleted()
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }, Emitter.BackpressureMode.BUFFER)
    }

    private fun buildEvent(context: Context): AudienceEvent {
        return AudienceEvent.Builder()
            .eventName(APP_PRESENTED)
            .eventUuid(UUID.randomUUID().toString())
            .eventTime(System.currentTimeMillis().toString())
            .accountId(AppData.getCrossDomainAccountId())
            .versionId(AppData.getProperty("zappVersionId"))
            .appFamily(AppData.getProperty("appFamilyId"))
            .appName(OSUtil.getPackageName())
            .appVersion(OSUtil.getAppVersion(context))
            .sdkVersion(AppData.getProperty("ZappSdkVersion"))
            .zappPlatform((if (OSUtil.isTv()) "tv" else "mobile") + " android")
            .deviceName(OSUtil.getDeviceModel())
            .os("android")
            .osVersion(OSUtil.getAPIVersion().toString())
            .deviceUuid(UUIDUtil.getUUID(context))
            .build()
    }

}
