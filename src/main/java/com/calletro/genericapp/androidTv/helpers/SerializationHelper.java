package com.calletro.genericapp.androidTv.helpers;

import com.calletro.genericapp.androidTv.UiBuilderScreen;
import com.calletro.genericapp.androidTv.interfaces.Screen;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.util.StringUtil;
import com.calletro.util.serialization.SerializationUtils;

/**
 * Reads back a screen passed between TV fragments as JSON, the inverse of
 * SerializationUtils.toJson(screen.getSerializable()).
 */
public class SerializationHelper {

    /**
     * The screen the JSON describes, or null for empty or "null" text.
     */
    public Screen injectSerializable(String json) {
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        ZappScreen zappScreen = SerializationUtils.fromJson(json, ZappScreen.class);
        return zappScreen != null ? new UiBuilderScreen(zappScreen) : null;
    }
}
