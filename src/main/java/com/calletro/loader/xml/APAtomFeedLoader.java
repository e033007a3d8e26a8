/*
 * Loads an Atom feed from either a numeric category id or a direct URL and delivers the parsed
 * APAtomFeed to the listener. With loadFromJS set, loadBean asks JSManager for url and passes on
 * its result. Otherwise the constructor prepares either an HttpTask for url or, for a numeric id,
 * an APCategoryLoader. The category's link then starts the HttpTask. The configured atom feed
 * parser reads the fetched text, and the feed is tagged with url as its id. After each delivery
 * the listener field is set to null, and failures caused by a SocketException are retried.
 */
package com.calletro.loader.xml;

import android.os.AsyncTask;

import com.calletro.app.APDynamicConfiguration;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.jspipes.JSManager;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.model.APCategory;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.server.HttpTask;

import java.net.SocketException;

import rx.android.schedulers.AndroidSchedulers;

public class APAtomFeedLoader {

    /**
     * retry and FeedResultListener.handleException share this counter, so at most five retries
     * follow the first attempt.
     */
    int retryCounter = 5;

    private String url;
    private AsyncTaskListener asyncTaskListener;
    private HttpTask task;
    private APCategoryLoader loader;
    private boolean loadFromJS;

    public APAtomFeedLoader(AsyncTaskListener asyncTaskListener, String url, boolean loadFromJS) {
        this.loadFromJS = loadFromJS;
        this.asyncTaskListener = asyncTaskListener;
        this.url = url;

        initializeAtomFeedLoader();
    }

    public APAtomFeedLoader(AsyncTaskListener asyncTaskListener, String url) {
        this.asyncTaskListener = asyncTaskListener;
        this.url = url;
        // Without an explicit flag the JS path follows AppData.isZappPipesEnabled().
        this.loadFromJS = AppData.isZappPipesEnabled();

        initializeAtomFeedLoader();
    }

    private void initializeAtomFeedLoader() {
        // Text that parses as an int, such as "42", is treated as a category id and goes through
        // APCategoryLoader. Anything else, such as an http link, becomes the HttpTask URL
        // directly.
        if (isValidId(url)) {

            //This is a category id, translate to category domain
            loader = new APCategoryLoader(new AsyncTaskListener() {
                @Override
                public void onTaskStart() {
                }

                @Override
                public void onTaskComplete(Object result) {
                    onCategoryLoaded((APCategory) result);
                }

                public void onCategoryLoaded(APCategory category) {
                    // The feed task starts as soon as the category arrives. url is then replaced
                    // with the category link, so retry and deliverFeed's setId use the link rather
                    // than the id.
                    task = new HttpTask(category.getLink_url(), new FeedResultListener());
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    url = category.getLink_url();
                }

                @Override
                public void handleException(Exception exception) {
                    asyncTaskListener.handleException(exception);
                    // The listener is cleared after reporting, as in every other delivery path.
                    asyncTaskListener = null;
                }
            }, url, AppData.getAPAccount().getId(), AppData.getBroadcaster().getBroadcaster_id());
        } else {
            task = new HttpTask(url, new FeedResultListener());

        }
    }

    private boolean isValidId(String categoryId) {
        try {
            // Integer.valueOf throws on text that is not a number and on values outside int range.
            // For example, "2147483648" fails and is treated as a URL.
            Integer.valueOf(categoryId).intValue();
            return true;
        } catch (Exception ex) {

        }
        return false;
    }

    public void loadBean() {
        if (loadFromJS) {
            // The JSManager request is subscribed on the io scheduler and delivered on the main
            // thread, and the HttpTask and category loader are not used.
            JSManager.getInstance().get(url).subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((feed) -> {
                        asyncTaskListener.onTaskComplete(feed);
                        asyncTaskListener = null;
                    }, (error) -> {
                        asyncTaskListener.handleException((Exception) error);
                        asyncTaskListener = null;
                    });
        } else {

            // task is null only on the category path before the category has loaded, so the
            // category loader runs first and starts the task itself.
            if (task != null) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {

                loader.loadBean();
            }
        }
    }

    public void retry() {
        if (retryCounter > 0) {
            retryCounter--;
            // A new HttpTask is built because each AsyncTask runs once. On the JS path loadBean
            // ignores it and asks JSManager again.
            task = new HttpTask(url, new FeedResultListener());

            loadBean();
        }

    }

    private class FeedResultListener implements AsyncTaskListener {
        @Override
        public void onTaskStart() {

        }

        @Override
        public void onTaskComplete(Object result) {
            deliverFeed((String) result);
        }

        public void deliverFeed(String result) {
            // Parsing uses whichever atom feed parser APDynamicConfiguration currently supplies.
            APAtomFeed feed = APDynamicConfiguration.getInstance().getAtomFeedParser().parseFeed(result);

            // The feed id is the current url, which is the category link when the loader started
            // from a category id.
            feed.setId(url);

            asyncTaskListener.onTaskComplete(feed);
            asyncTaskListener = null;
        }

        @Override
        public void handleException(Exception exception) {
            // Only failures caused by a SocketException are retried. Once retryCounter is zero,
            // the failure is passed to the listener.
            if (exception.getCause() instanceof SocketException && retryCounter > 0) {
                //Try again
                retry();
            } else {
                // Anything other than a SocketException cause, or a retry budget of zero, is
                // passed on once and the listener is cleared.
                asyncTaskListener.handleException(exception);
                asyncTaskListener = null;
            }
        }
    }
}
