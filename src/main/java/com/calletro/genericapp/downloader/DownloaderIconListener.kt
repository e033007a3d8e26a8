/*
 * Updates a download progress spinner inside a row view when the downloader reports a state
 * change. The spinner is looked up by the event tag first, then by resource id.
 */
package com.calletro.genericapp.downloader

import android.view.View

import com.calletro.downloader.DownloadState
import com.calletro.interfaces.DownloaderListener
import com.calletro.util.OSUtil
import com.calletro.widgets.DownloaderSpinner

class DownloaderIconListener(internal var convertView: View) : DownloaderListener {

    override fun onDownloadsChanged(state: DownloadState, tag: String) {

        var downloaderSpinner =convertView.findViewWithTag<DownloaderSpinner>(tag)

        if (downloaderSpinner == null) {
            //fall back to the downloader view found by id
            downloaderSpinner = convertView.findViewById<DownloaderSpinner>(
                OSUtil.getResourceId("downloader_spinner"))!!

            // This is a reference comparison, so a fallback spinner whose tag is an equal but
            // distinct string is skipped.
            if (tag !== downloaderSpinner.tag){
                return
            }
        }

        downloaderSpinner.setProgress(state)
    }

}
