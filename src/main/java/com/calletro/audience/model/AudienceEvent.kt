/*
 * Holds the fields of one audience tracking event, and SerializedName maps each field to a
 * snake_case JSON key for Gson. The constructor parameters only initialize private read-only
 * fields, so values are fixed once built and are read only through reflection-based serialization.
 * Builder collects the same fourteen values through chainable setters, each returning the builder
 * itself, and build passes them positionally to the constructor. Any setter that is not called
 * leaves its field null.
 */
package com.calletro.audience.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, and with the serializeNulls Gson used when sending, a null field still
 * appears in the output as null.
 */
class AudienceEvent(
    eventName: String?,
    eventUuid: String?,
    eventTime: String?,
    accountId: String?,
    versionId: String?,
    appFamily: String?,
    appName: String?,
    appVersion: String?,
    sdkVersion: String?,
    zappPlatform: String?,
    deviceName: String?,
    os: String?,
    osVersion: String?,
    deviceUuid: String?
) {
    @SerializedName("event_name")
    private val eventName: String? = eventName

    @SerializedName("event_uuid")
    private val eventUuid: String? = eventUuid

    /**
     * This is kept as a string, and AudienceHelper fills it with epoch milliseconds.
     */
    @SerializedName("event_time")
    private val eventTime: String? = eventTime

    @SerializedName("account_id")
    private val accountId: String? = accountId

    @SerializedName("version_id")
    private val versionId: String? = versionId

    @SerializedName("app_family")
    private val appFamily: String? = appFamily

    @SerializedName("app_name")
    private val appName: String? = appName

    @SerializedName("app_version")
    private val appVersion: String? = appVersion

    @SerializedName("sdk_version")
    private val sdkVersion: String? = sdkVersion

    @SerializedName("zapp_platform")
    private val zappPlatform: String? = zappPlatform

    @SerializedName("device_name")
    private val deviceName: String? = deviceName

    /**
     * The key equals the property name, so the annotation leaves it unchanged.
     */
    @SerializedName("os")
    private val os: String? = os

    @SerializedName("os_version")
    private val osVersion: String? = osVersion

    @SerializedName("device_uuid")
    private val deviceUuid: String? = deviceUuid

    /**
     * Defaulted parameters let Builder() start with every field null, though values could also be
     * prefilled positionally.
     */
    class Builder(
        private var eventName: String? = null,
        private var eventUuid: String? = null,
        private var eventTime: String? = null,
        private var accountId: String? = null,
        private var versionId: String? = null,
        private var appFamily: String? = null,
        private var appName: String? = null,
        private var appVersion: String? = null,
        private var sdkVersion: String? = null,
        private var zappPlatform: String? = null,
        private var deviceName: String? = null,
        private var os: String? = null,
        private var osVersion: String? = null,
        private var deviceUuid: String? = null
    ) {

        /**
         * Each setter overwrites any earlier value, so calling one twice keeps the last value.
         */
        fun eventName(eventName: String?): Builder {
            this.eventName = eventName
            return this
        }

        fun eventUuid(eventUuid: String?): Builder {
            this.eventUuid = eventUuid
            return this
        }

        fun eventTime(eventTime: String?): Builder {
            this.eventTime = eventTime
            return this
        }

        fun accountId(accountId: String?): Builder {
            this.accountId = accountId
            return this
        }

        fun versionId(versionId: String?): Builder {
            this.versionId = versionId
            return this
        }

        fun appFamily(appFamily: String?): Builder {
            this.appFamily = appFamily
            return this
        }

        fun appName(appName: String?): Builder {
            this.appName = appName
            return this
        }

        fun appVersion(appVersion: String?): Builder {
            this.appVersion = appVersion
            return this
        }

        fun sdkVersion(sdkVersion: String?): Builder {
            this.sdkVersion = sdkVersion
            return this
        }

        fun zappPlatform(zappPlatform: String?): Builder {
            this.zappPlatform = zappPlatform
            return this
        }

        fun deviceName(deviceName: String?): Builder {
            this.deviceName = deviceName
            return this
        }

        fun os(os: String?): Builder {
            this.os = os
            return this
        }

        fun osVersion(osVersion: String?): Builder {
            this.osVersion = osVersion
            return this
        }

        fun deviceUuid(deviceUuid: String?): Builder {
            this.deviceUuid = deviceUuid
            return this
        }

        /**
         * The argument order must match the AudienceEvent constructor exactly: all are String?, so
         * a swap would compile but put values under the wrong JSON keys.
         */
        fun build() = AudienceEvent(
            eventName, eventUuid, eventTime, accountId, versionId, appFamily, appName,
            appVersion, sdkVersion, zappPlatform, deviceName, os, osVersion, deviceUuid
        )
    }
}
