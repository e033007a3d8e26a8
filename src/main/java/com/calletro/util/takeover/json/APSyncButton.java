package com.calletro.util.takeover.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The images of a takeover event's sync button: the background (large for tablets, small for
 * phones) and the button itself. Any may be missing; SyncButtonActivity then draws a plain one.
 */
public class APSyncButton implements Serializable {

    @SerializedName("large_background_image")
    private String largeBackgroundImage;
    @SerializedName("small_background_image")
    private String smallBackgroundImage;
    @SerializedName("sync_button_image")
    private String syncButtonImage;

    public String getLargeBackgroundImage() {
        return largeBackgroundImage;
    }

    public String getSmallBackgroundImage() {
        return smallBackgroundImage;
    }

    public String getSyncButtonImage() {
        return syncButtonImage;
    }
}
