/*
 * Downloads a URL to a local file on an AsyncTask background thread and reports the saved path to
 * the listener on the main thread. The URL and entry ID come from the constructor, not from
 * execute's arguments; without a filePath the file goes into the external cache directory, named
 * after the entry ID.
 */
package com.calletro.util;

import android.content.Context;
import android.os.AsyncTask;

import com.calletro.util.asynctask.AsyncTaskListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class FileDownloader extends AsyncTask<String, Void, String> {
	
	String url;
	String entryId;
	String filePath;
	Context context;
	AsyncTaskListener<String> listener;
	
	public FileDownloader(Context context,String url,String entryId, AsyncTaskListener<String> listener ){
		this(context,url,entryId,null,listener);
	}
	public FileDownloader(Context context,String url,String entryId,String filePath, AsyncTaskListener<String> listener ){
		this.context = context;
		this.listener = listener;
		this.url= url;
		this.entryId = entryId;
		this.filePath=filePath;
	}

    /**
     * Downloading file in background thread
     * */
    @Override
    protected String doInBackground(String... f_url) {
        String path = filePath;
		if(path==null){
			// For example entryId "42" becomes <cacheDir>/42, and download then writes
			// <cacheDir>/42.jpg.
			path = context.getExternalCacheDir().getPath() + File.separator + entryId;
		}
		try {
			// Failures are only printed. The listener receives the saved file path on success,
			// or null if the download failed.
			download(path, url);
			// This suffix matches the one download appends, so the returned path names the file
			// actually written.
			return path + ".jpg";
		} catch (Throwable e) {
			e.printStackTrace();
		}

        return null;
    }


    /**
     * After completing background task
     * **/
    @Override
    protected void onPostExecute(String file_url) {
       listener.onTaskComplete(file_url);
       
    }

	private void download(String path, String urlStr) throws Throwable {
		URL url = new URL(urlStr);
		byte[] buffer = new byte[1024];
		int read;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = url.openStream();
			File file = new File(path + ".jpg");
			fos = new FileOutputStream(file);
			// read returns -1 at end of stream; a zero-byte read writes nothing and the loop
			// continues.
			while ((read = is.read(buffer)) >=0) {
				fos.write(buffer, 0, read);
			}
		} catch (Throwable e) {
			throw e;
		} finally {
			// The nested finally closes the input stream even if closing the output stream throws.
			try {
				if (fos != null) fos.close();
			} finally {
				if (is != null) is.close();
			}
		}
	}

}
