package com.calletro.util.takeover.json;

import com.calletro.model.APLink;
import com.calletro.util.APLogger;
import com.calletro.util.DateUtil;
import com.calletro.util.StringUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

/**
 * A takeover event sent by the takeover listener page: either a sync button to show (which leads
 * to the link) or just the link to open full screen. It may wait until starts_at and may
 * interrupt a playing video.
 */
public class TakeoverEvent implements Serializable {

    private static final String TAG = TakeoverEvent.class.getSimpleName();

    @SerializedName("sync_button")
    private APSyncButton syncButton;
    @SerializedName("interrupt_video")
    private boolean interruptVideo;
    private APLink link;
    /**
     * ISO 8601 time.
     */
    @SerializedName("starts_at")
    private String startsAt;

    public APSyncButton getSyncButton() {
        return syncButton;
    }

    public boolean isInterruptVideo() {
        return interruptVideo;
    }

    public APLink getLink() {
        return link;
    }

    /**
     * Null when the event has no start time or it cannot be read.
     */
    public Date getStartsAt() {
        if (StringUtil.isEmpty(startsAt)) {
            return null;
        }
        try {
            return DateUtil.ISO8601parse(startsAt);
        } catch (ParseException e) {
            APLogger.warn(TAG, "Unreadable starts_at " + startsAt);
            return null;
        }
    }
}
