package com.calletro.stream;

import com.calletro.plugin_manager.PluginManager;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.APVideoViewWrapper.VideoViewTypes;

import java.util.Locale;

/**
 * Picks the video view implementation the full-screen player uses.
 */
public class StreamUtil {

    /**
     * App property naming the implementation: "native" (android.widget.VideoView),
     * "mediaplayer" (a MediaPlayer on a surface) or "exo" (the calletro_video_player plugin).
     */
    public static final String VIDEO_VIEW_TYPE_PROPERTY = "video_view_type";

    private static final String EXO_PLUGIN_ID = "calletro_video_player";

    private StreamUtil() {
    }

    /**
     * The property wins when set to a known name; otherwise the ExoPlayer plugin when it is
     * initiated, else the native VideoView.
     */
    public static VideoViewTypes getVideoViewImplementation() {
        String configured = AppData.getProperty(VIDEO_VIEW_TYPE_PROPERTY);
        if (StringUtil.isNotEmpty(configured)) {
            try {
                return VideoViewTypes.valueOf(configured.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException ignored) {
                // unknown name: fall through to the default choice
            }
        }
        PluginManager.InitiatedPlugin exoPlugin = PluginManager.getInstance().getInitiatedPlugin(EXO_PLUGIN_ID);
        if (exoPlugin != null && exoPlugin.instance != null) {
            return VideoViewTypes.EXO;
        }
        return VideoViewTypes.NATIVE;
    }
}
