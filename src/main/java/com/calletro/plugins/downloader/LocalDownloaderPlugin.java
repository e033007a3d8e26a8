/*
 * The downloader plugin: a GENERAL plugin implementing com.calletro.interfaces.Downloader, created
 * by the plugin manager from the plugin configuration. It really downloads: a toggle
 * starts copying the item's URL (http, https or file) to files/downloads/<id> on a worker thread,
 * or removes the item when it is downloading or downloaded. States and progress go to the
 * registered DownloaderListeners (tag = item id) and the layouts given to getHolderList are reloaded,
 * on the main thread. The item holders (the "holder" JSON of the toggle's data source) are kept in
 * SharedPreferences, so completed downloads survive a restart.
 */
package com.calletro.plugins.downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.calletro.downloader.DownloadState;
import com.calletro.interfaces.Downloader;
import com.calletro.interfaces.DownloaderListener;
import com.calletro.interfaces.ReloadableLayout;
import com.calletro.util.APLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listener and layout lists are static and shared by every instance, while running downloads,
 * workers and failures belong to one instance. The item id is the key of every per-item map, the
 * preference entry and, after cleaning, the file name.
 */
public class LocalDownloaderPlugin implements Downloader {

    private static final String TAG = LocalDownloaderPlugin.class.getSimpleName();
    private static final String PREFERENCES = "local_downloader";
    private static final String DIRECTORY = "downloads";

    // DownloadState ids
    private static final int QUEUED = 0;
    private static final int DOWNLOADING = 2;
    private static final int COMPLETED = 3;
    private static final int FAILED = 4;
    private static final int NO_STATE = 7;

    /**
     * Copy-on-write lets notifyChanged iterate on the main thread while other threads add or
     * remove listeners.
     */
    private static final List<DownloaderListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Weak references let a registered layout be garbage-collected; cleared references are pruned
     * in notifyChanged.
     */
    private static final List<WeakReference<ReloadableLayout>> layouts = new CopyOnWriteArrayList<>();

    /**
     * Maps an id to a one-element percent array, holding -1 while queued before the first chunk.
     * Each run gets a new array, and a worker compares identity with the array it started with to
     * detect that its run was removed or replaced.
     */
    private final Map<String, int[]> running = new ConcurrentHashMap<>();
    /**
     * The thread of each active run; a worker checks that it is still the mapped thread before
     * writing or renaming.
     */
    private final Map<String, Thread> workers = new ConcurrentHashMap<>();
    /**
     * Only the keys are read; the value is not used.
     */
    private final Map<String, Integer> failed = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because it is set on the caller's thread and read by the main-thread runnables of
     * notifyChanged.
     */
    private volatile Context appContext;

    public static void addListener(DownloaderListener listener) {
        // The contains check keeps duplicates out, so a listener added twice still gets one call
        // per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(DownloaderListener listener) {
        listeners.remove(listener);
    }

    /**
     * The holder JSON of every completed download.
     */
    @Override
    public List<String> getHolderList(Context context, WeakReference<ReloadableLayout> layout) {
        appContext = context.getApplicationContext();
        // Compared by the referent's identity, so the same layout is registered once even when
        // passed in a new WeakReference.
        if (layout != null && layout.get() != null && !isKnown(layout.get())) {
            layouts.add(layout);
        }
        List<String> holders = new ArrayList<>();
        SharedPreferences preferences = preferences(context);
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // Boolean entries, for items stored without a holder, are skipped, as are entries
            // whose file is gone and ids with an active run.
            if (entry.getValue() instanceof String && file(context, entry.getKey()).exists() && !running.containsKey(entry.getKey())) {
                holders.add((String) entry.getValue());
            }
        }
        return holders;
    }

    @Override
    public DownloadState getDownloadState(Context context, String id) {
        int[] progress = running.get(id);
        if (progress != null) {
            // For example, [-1] gives QUEUED at 0 and [42] gives DOWNLOADING at 42.
            return new DownloadState(progress[0] < 0 ? QUEUED : DOWNLOADING, Math.max(progress[0], 0));
        }
        if (isDownloaded(context, id)) {
            return new DownloadState(COMPLETED, 100);
        }
        return new DownloadState(failed.containsKey(id) ? FAILED : NO_STATE, 0);
    }

    @Override
    public void toggleDownload(Context context, String title, String id, Map<String, Object> dataSource, Uri uri) {
        appContext = context.getApplicationContext();
        // A toggle on an active or finished item removes it; the download only starts when neither
        // is the case.
        if (running.containsKey(id) || isDownloaded(appContext, id)) {
            remove(appContext, id);
            return;
        }
        // With no URL, nothing is stored and no state changes, so the item stays as it was.
        if (uri == null || uri.toString().isEmpty()) {
            APLogger.error(TAG, "No URL to download " + id);
            return;
        }
        Object holder = dataSource != null ? dataSource.get("holder") : null;
        if (holder != null) {
            // Stored before the download starts; isDownloaded still needs the file, so the entry
            // alone does not count as done.
            preferences(appContext).edit().putString(id, holder.toString()).apply();
        } else {
            // no holder to list, but the download is still known as done
            preferences(appContext).edit().putBoolean(id, true).apply();
        }
        failed.remove(id);
        // A fresh array marks this run as queued, and its identity is what the worker later
        // checks.
        running.put(id, new int[]{-1});
        notifyChanged(id);
        final Context workerContext = appContext;
        Thread worker = new Thread(() -> download(workerContext, id, uri), "download-" + id);
        // Registered before start, so the worker's check that it is still the mapped thread passes
        // from its first chunk.
        workers.put(id, worker);
        worker.start();
    }

    @Override
    public boolean isDownloaded(Context context, String id) {
        return !running.containsKey(id) && preferences(context).contains(id) && file(context, id).exists();
    }

    private void download(Context context, String id, Uri uri) {
        File target = file(context, id);
        // The thread id in the name keeps a stopping old run and a new run for the same id from
        // writing the same partial file.
        File partial = new File(target.getPath() + "." + Thread.currentThread().getId() + ".part");
        final Thread self = Thread.currentThread();
        final int[] mine = running.get(id);
        try {
            URLConnection connection = new URL(uri.toString()).openConnection();
            // Is -1 when the length is unknown; percent then stays 0 until completion.
            long length = connection.getContentLengthLong();
            target.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[16 * 1024];
                long done = 0;
                int read;
                int lastPercent = -1;
                while ((read = in.read(buffer)) != -1) {
                    // Stops the run when remove interrupted it, or when its progress array or
                    // thread has been removed or replaced.
                    if (self.isInterrupted() || running.get(id) != mine || workers.get(id) != self) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    // Computed in long to avoid overflow: 8 MiB done of 32 MiB gives 8388608 * 100
                    // / 33554432 = 25. Notifying only on a change caps it near 101 calls.
                    int percent = length > 0 ? (int) (done * 100 / length) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        int[] progress = running.get(id);
                        // Can be null when remove cleared the entry between the check above and
                        // here.
                        if (progress != null) {
                            progress[0] = percent;
                        }
                        notifyChanged(id);
                    }
                }
            } finally {
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
            }
            // The rename happens only if this run is still current; a failed rename is handled
            // like a cancellation.
            if (running.get(id) != mine || workers.get(id) != self || !partial.renameTo(target)) {
                throw new IOException("cancelled");
            }
            // Removes only this run's entry, so a newer run for the id is left untouched;
            // isDownloaded becomes true from here on.
            running.remove(id, mine);
        } catch (IOException | RuntimeException e) {
            partial.delete();
            // Only the current run logs and records a failure; a run already removed by remove
            // ends silently.
            if (workers.get(id) == self && mine != null && running.remove(id, mine)) {
                APLogger.error(TAG, "Download of " + id + " failed: " + e.getMessage());
                failed.put(id, FAILED);
            }
        } finally {
            // The two-argument remove leaves a newer worker's entry in place.
            workers.remove(id, self);
        }
        notifyChanged(id);
    }

    private void remove(Context context, String id) {
        // Running is cleared first, so the worker's per-chunk check sees the cancellation even
        // before the interrupt arrives.
        running.remove(id);
        Thread worker = workers.remove(id);
        if (worker != null) {
            worker.interrupt();
        }
        file(context, id).delete();
        failed.remove(id);
        preferences(context).edit().remove(id).apply();
        notifyChanged(id);
    }

    private void notifyChanged(final String id) {
        mainHandler.post(() -> {
            // The state is read when the runnable runs, not when it is posted, so queued posts
            // report the latest state.
            DownloadState state = getDownloadState(appContext, id);
            for (DownloaderListener listener : listeners) {
                listener.onDownloadsChanged(state, id);
            }
            // Layouts reload only when no run is active for the id, that is, after completion,
            // failure or removal, and not on each progress step.
            if (!running.containsKey(id)) {
                for (WeakReference<ReloadableLayout> reference : layouts) {
                    ReloadableLayout layout = reference.get();
                    if (layout == null) {
                        // Removing while iterating works because the copy-on-write iterator reads
                        // a snapshot.
                        layouts.remove(reference);
                    } else {
                        layout.reload();
                    }
                }
            }
        });
    }

    private static boolean isKnown(ReloadableLayout layout) {
        for (WeakReference<ReloadableLayout> reference : layouts) {
            if (reference.get() == layout) {
                return true;
            }
        }
        return false;
    }

    private static File file(Context context, String id) {
        // Characters outside letters, digits, dot, underscore and hyphen become underscores, e.g.
        // "show/ep 1" gives "show_ep_1".
        return new File(new File(context.getFilesDir(), DIRECTORY), id.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
