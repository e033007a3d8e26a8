package com.calletro.interfaces;

import android.content.Context;
import android.net.Uri;

import com.calletro.downloader.DownloadState;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * Implemented by a downloader plugin (a GENERAL plugin instance) that stores media for offline
 * playback.
 */
public interface Downloader {

    /**
     * The downloaded items, each an ImageLoader.ImageHolder serialized to JSON whose
     * "model_key" holds the saved model. The layout, when given, is reloaded when the downloads
     * change; it may be null.
     */
    List<String> getHolderList(Context context, WeakReference<ReloadableLayout> layout);

    DownloadState getDownloadState(Context context, String id);

    /**
     * Starts the download of the item, or removes it when it is already downloaded or
     * downloading. dataSource describes the item for later playback.
     */
    void toggleDownload(Context context, String title, String id, Map<String, Object> dataSource, Uri uri);

    boolean isDownloaded(Context context, String id);
}
