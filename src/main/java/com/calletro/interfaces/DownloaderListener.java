package com.calletro.interfaces;

import com.calletro.downloader.DownloadState;

/**
 * Told by a downloader plugin when the state of a download changes. The tag identifies the item,
 * as set on its view.
 */
public interface DownloaderListener {
    void onDownloadsChanged(DownloadState state, String tag);
}
