/*
 * Base class for loaders that fetch JSON over HTTP and turn it into an object of the concrete
 * subclass. A subclass sets queryUrl, usually built with prepareQueryURL, and may add headers.
 * loadBean then tells the listener the task has started and builds an observable that sends the
 * request on a new thread. On the Android main thread it deserializes the response into an object
 * of the subclass's class, passes that object to handleLoadResult and reports its getBean to the
 * listener. Failures are logged and handed to the listener wrapped in an Exception.
 */
package com.calletro.loader.json;

import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.loader.json.interactors.APLoaderObservableImpl;
import com.calletro.model.APModel;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.serialization.SerializationUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public abstract class APLoader {
    /**
     * getLoaderObservable reads the request headers and queryUrl when it builds the request, so
     * set both before loadBean. Like the other request fields they are transient, so serializers
     * that honor the modifier leave them out of a loader's serialized form.
     */
    protected transient Map<String, String> headers = new HashMap<String, String>();
    protected transient String queryUrl;
    protected transient String TAG;
    protected transient AsyncTaskListener asyncTaskListener;
    protected transient APModel bean;
    private transient boolean doPost = false;

    /**
     * Leaves TAG and asyncTaskListener null, so a loader built this way needs a listener before
     * loadBean, which calls the listener directly.
     */
    public APLoader() {
    }

    public APLoader(AsyncTaskListener asyncTaskListener) {
        // TAG takes the runtime subclass's simple name and labels this loader's log lines.
        this.TAG = this.getClass().getSimpleName();
        this.asyncTaskListener = asyncTaskListener;

    }

    public APLoader(AsyncTaskListener asyncTaskListener, boolean doPost) {
        this(asyncTaskListener);
        // doPost is passed to APLoaderObservableImpl to choose how the request is sent.
        this.doPost = doPost;
    }

    public abstract APModel getBean();

    protected abstract void handleLoadResult(APLoader loader);

    protected String prepareQueryURL(String url, Map<String, String> urlParams) {
        return prepareQueryURL(TAG, url, urlParams, this);
    }

    public static String prepareQueryURL(String TAG, String url, Map<String, String> urlParams, APLoader loader) {
        return prepareQueryURL(TAG, url, urlParams, false, loader);
    }

    /**
     * Signed requests get their parameters rewritten by APLoaderRequestsHelper.signRequestParams
     * and joined without encoding. Unsigned ones are joined by prepareUrlParams. Either way a
     * question mark and the joined parameters are appended after url.
     */
    public static String prepareQueryURL(String TAG, String url, Map<String, String> urlParams, boolean is_signed_request, APLoader loader) {
        String resultUrl;
        if (is_signed_request) {
            resultUrl = prepareUrlWithRequestSignatureParams(url, urlParams, loader);
        } else {
            resultUrl = prepareUrlWithoutRqeustSigning(url, urlParams);
        }
        APLogger.debug(TAG, "prepareQueryURL " + resultUrl);
        return resultUrl;
    }


    private static String prepareUrlWithRequestSignatureParams(String url, Map<String, String> urlParams, APLoader loader) {
        StringBuffer sb = new StringBuffer(url);

        Map<String, String> signedParams = APLoaderRequestsHelper.signRequestParams(url, urlParams, loader);
        String queryParams = APLoaderRequestsHelper.prepareUrlParamsWithoutEncoding(signedParams);

        sb.append("?").append(queryParams);
        return sb.toString();
    }

    private static String prepareUrlWithoutRqeustSigning(String url, Map<String, String> urlParams) {
        StringBuffer sb = new StringBuffer(url);
        String queryParams = APLoaderRequestsHelper.prepareUrlParams(urlParams);
        sb.append("?").append(queryParams);
        return sb.toString();
    }

    /**
     * start loading a {@link com.calletro.model.APModel}. will handle deserialization using the APLoader implementation
     */
    public void loadBean() {
        // The listener hears onTaskStart before the request observable is built or subscribed.
        asyncTaskListener.onTaskStart();
        Observable<APLoader> loaderObservable = getLoaderObservable();
        loadBean(loaderObservable);
    }

    void loadBean(Observable<APLoader> loaderObservable) {
        // The emitted loader is the deserialized object, not this one. handleLoadResult runs on
        // this loader with that object as its argument, and the listener receives that object's
        // getBean.
        loaderObservable.subscribe((loader) -> {
            handleLoadResult(loader);
            asyncTaskListener.onTaskComplete(loader.getBean());
        }, (e) -> {
            APLogger.error(TAG, "APLoader failed", e);
            // Wrapping gives the listener an Exception whose cause is the original throwable.
            asyncTaskListener.handleException(new Exception(e));
        });
    }

    /**
     * Builds the observable providing the result {@link APLoader}
     *
     * @return Observable of {@link APLoader}
     */
    public Observable<APLoader> getLoaderObservable() {
        // The request is subscribed on a new thread. Everything after observeOn, including the
        // JSON mapping below, runs on the Android main thread.
        return new APLoaderObservableImpl(doPost, queryUrl, headers)
                .execute().subscribeOn(rx.schedulers.Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Object, APLoader>() {
                    public APLoader toLoader(String json) {
                        return fromJson(json);
                    }

                    @Override
                    public APLoader call(Object json) {
                        // An emission that is not a String fails this cast, and the error reaches
                        // the error handler in loadBean.
                        return toLoader((String) json);
                    }
                });
    }

    protected APLoader fromJson(String json) {
        // Passing this.getClass() makes the result an object of the concrete subclass, so that
        // subclass's fields and getBean apply to it.
        return SerializationUtils.fromJson(json, this.getClass());
    }
}
