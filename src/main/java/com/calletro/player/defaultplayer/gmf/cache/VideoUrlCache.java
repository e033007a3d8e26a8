package com.calletro.player.defaultplayer.gmf.cache;

import com.calletro.plugin_manager.playersmanager.Playable;

import java.util.HashMap;
import java.util.Map;

/**
 * Playables with a stream URL, by stream (playable) id, for this process: an inline player that
 * plays the same item again skips the CMS request.
 */
public class VideoUrlCache {

    private static final Map<String, Playable> sCache = new HashMap<String, Playable>();

    private VideoUrlCache() {
    }

    /**
     * The cached playable, or null.
     */
    public static synchronized Playable getPlayableForStreamId(String streamId) {
        return streamId != null ? sCache.get(streamId) : null;
    }

    /**
     * Keeps the playable when it has an id and a stream URL.
     */
    public static synchronized void cachePlayableForStreamId(String streamId, Playable playable) {
        if (streamId == null || playable == null) {
            return;
        }
        String url = playable.getContentVideoURL();
        if (url != null && url.length() > 0) {
            sCache.put(streamId, playable);
        }
    }

    public static synchronized void clear() {
        sCache.clear();
    }
}
