/*
 * Wraps the events in a JSON object under the "events" key for Gson.
 */
package com.calletro.audience.model

import com.google.gson.annotations.SerializedName

class EventBatch(eventsList: List<AudienceEvent>) {
    @SerializedName("events")
    private val events: List<AudienceEvent> = eventsList
}
