/*
 * Collects parent requests with addRequest, then loadAll starts every one of them at once. Each
 * loader callback is moved to the main thread. There, a shared array of slots, a pending count and
 * a done flag decide the single report. Since that state is touched only inside runnables on the
 * main thread, it needs no locks. loadAll does not clear the requests, so a second call starts
 * them all again.
 */
package com.calletro.zapproot.internal.helpers;

import android.os.Handler;
import android.os.Looper;

import com.calletro.zapproot.NavigationDataLoader;
import com.calletro.zapproot.datatype.NavigationMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs several parent requests through a loader and reports once: all results, in the order the
 * requests were added, or the first failure. Reports come on the main thread.
 */
public class NavigationDataLoadingSynchronizer {

    public interface Listener {
        void onAllNavigationDataLoadingFinished(ArrayList<Result> results);

        void onNavigationDataLoadingFailure(Exception exception);
    }

    public static class Result {
        public String dataTag;
        public List<NavigationMenuItem> navigationMenuItems;

        public Result(String dataTag, List<NavigationMenuItem> navigationMenuItems) {
            this.dataTag = dataTag;
            this.navigationMenuItems = navigationMenuItems;
        }
    }

    private final List<NavigationDataLoader.ParentRequest> requests = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void addRequest(NavigationDataLoader.ParentRequest request) {
        requests.add(request);
    }

    /**
     * With no requests, reports an empty result at once. Without a loader, fails.
     */
    public void loadAll(NavigationDataLoader loader, final Listener listener) {
        // One-element arrays give the callbacks shared state they can change; results[i] keeps
        // request i's place whatever order the answers come in.
        final int count = requests.size();
        final Result[] results = new Result[count];
        final int[] pending = {count};
        final boolean[] done = {false};

        // Checked before the loader, so zero requests succeed even when the loader is null.
        if (count == 0) {
            post(() -> listener.onAllNavigationDataLoadingFinished(new ArrayList<>()));
            return;
        }
        if (loader == null) {
            post(() -> listener.onNavigationDataLoadingFailure(new IllegalStateException("No navigation data loader")));
            return;
        }

        for (int i = 0; i < count; i++) {
            final int index = i;
            final NavigationDataLoader.ParentRequest request = requests.get(i);
            loader.loadNavigationMenuItems(request, new NavigationDataLoader.Listener() {
                @Override
                public void onNavigationMenuItemsLoaded(List<NavigationMenuItem> navigationMenuItems) {
                    post(() -> {
                        // After a failure or the final report, later answers are dropped.
                        if (done[0]) {
                            return;
                        }
                        results[index] = new Result(request.dataTag,
                                navigationMenuItems != null ? navigationMenuItems : new ArrayList<>());
                        // Counts down from the number of requests; e.g. with three requests, the
                        // third answer to arrive, whatever its index, reports all three results in
                        // slot order.
                        if (--pending[0] == 0) {
                            done[0] = true;
                            ArrayList<Result> all = new ArrayList<>();
                            for (Result result : results) {
                                all.add(result);
                            }
                            listener.onAllNavigationDataLoadingFinished(all);
                        }
                    });
                }

                @Override
                public void onNavigationMenuItemsLoadingFailed(Exception exception) {
                    post(() -> {
                        // Only the first failure is reported, and successes that arrive after it
                        // are dropped by the same flag.
                        if (!done[0]) {
                            done[0] = true;
                            listener.onNavigationDataLoadingFailure(exception);
                        }
                    });
                }
            });
        }
    }

    private void post(Runnable runnable) {
        // Runs at once when already on the main thread, so a loader that answers synchronously
        // there gets its report before loadAll returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
