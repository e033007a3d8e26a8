package com.calletro.loader.json;

import android.content.Context;

import com.calletro.loader.json.interactors.APLoaderObservableImpl;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.zapp.model.APAppMetaData;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Loads the app's remote plugin configuration, the JSON text that PluginManager reads:
 * GET {host}/zapp/accounts/{cross-domain account id}/apps/{bundle}/{store}/{version}/plugin_configurations.json.
 * The listener gets the body as a String on the main thread, or the failure in handleException.
 */
public class APPluginsLoader {

    private static final String TAG = APPluginsLoader.class.getSimpleName();
    static final String PLUGIN_CONFIGURATIONS_JSON = "plugin_configurations.json";

    private final AsyncTaskListener listener;

    /**
     * @param context not kept: the request needs only the app's settings (AppData)
     */
    public APPluginsLoader(Context context, AsyncTaskListener listener) {
        this.listener = listener;
    }

    public void doQuery() {
        listener.onTaskStart();
        final String url = APAppMetaData.buildUrl(PLUGIN_CONFIGURATIONS_JSON);
        APLogger.debug(TAG, "Url " + url);

        new APLoaderObservableImpl(false, url, null)
                .execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onTaskComplete, error -> {
                    APLogger.error(TAG, "plugin configuration failed to load from " + url, error);
                    listener.handleException(error instanceof Exception ? (Exception) error : new Exception(error));
                });
    }
}
