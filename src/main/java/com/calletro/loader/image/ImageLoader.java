package com.calletro.loader.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.calletro.app.CustomApplication;
import com.calletro.util.APLogger;
import com.calletro.util.AppContext;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads the images of a set of {@link ImageHolder}s into Drawables and reports once, on the main
 * thread, with the same holders (each with its drawable set).
 * <p>
 * Order of calls: onTaskStart on the calling thread; onRequestSent (APImageListener only) for each
 * holder not in the memory cache, before its request starts; then onTaskComplete(holders), where a
 * holder whose image failed keeps a null drawable, or handleException when no image at all could
 * be loaded. After cancel() nothing more is reported and the holders are left alone.
 * <p>
 * URLs may be http(s), file, content or android.resource (bitmap) URLs, or a plain file path.
 * Decoded bitmaps are kept in a process-wide memory cache, keyed by URL (and size for scaled
 * loads), that {@link #clearCache()} empties.
 */
public class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "image-loader");
        thread.setDaemon(true);
        return thread;
    });

    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(cacheSizeKb()) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return Math.max(1, bitmap.getByteCount() / 1024);
        }
    };

    private final AsyncTaskListener listener;
    private final ImageHolder[] holders;
    private final List<Future<?>> requests = new ArrayList<>();
    private volatile boolean cancelled;

    public ImageLoader(AsyncTaskListener<ImageHolder[]> listener, ImageHolder... holders) {
        this.listener = listener;
        this.holders = holders != null ? holders : new ImageHolder[0];
    }

    public ImageLoader(ImageHolder holder, APImageListener listener) {
        this(listener, new ImageHolder[]{holder});
    }

    /**
     * Loads the images at their own size.
     */
    public void loadImages() {
        load(0, 0);
    }

    /**
     * Loads the images scaled down, keeping their aspect ratio, to fit within width x height. An
     * image smaller than that keeps its size. A bound of 0 or less loads at full size.
     */
    public void loadScaledImages(int width, int height) {
        if (width <= 0 || height <= 0) {
            load(0, 0);
        } else {
            load(width, height);
        }
    }

    /**
     * Stops reporting; requests not yet started are dropped.
     */
    public void cancel() {
        cancelled = true;
        for (Future<?> request : requests) {
            request.cancel(false);
        }
        requests.clear();
    }

    /**
     * Empties the memory cache of decoded images.
     */
    public static void clearCache() {
        CACHE.evictAll();
    }

    private void load(final int width, final int height) {
        if (listener != null) {
            listener.onTaskStart();
        }
        final Batch batch = new Batch(holders.length);
        if (holders.length == 0) {
            finish(batch);
            return;
        }
        for (final ImageHolder holder : holders) {
            final String url = holder != null ? holder.getUrl() : null;
            final String key = cacheKey(url, width, height);
            Bitmap cached = key != null ? CACHE.get(key) : null;
            if (cached != null) {
                holder.setDrawable(new BitmapDrawable(resources(), cached));
                batch.succeeded.incrementAndGet();
                if (batch.pending.decrementAndGet() == 0) {
                    finish(batch);
                }
                continue;
            }
            if (holder != null && listener instanceof APImageListener) {
                ((APImageListener) listener).onRequestSent(holder);
            }
            requests.add(EXECUTOR.submit(() -> {
                try {
                    Bitmap bitmap = fetch(url, width, height);
                    CACHE.put(key, bitmap);
                    if (!cancelled) {
                        holder.setDrawable(new BitmapDrawable(resources(), bitmap));
                    }
                    batch.succeeded.incrementAndGet();
                } catch (Exception e) {
                    APLogger.warn(TAG, "image failed to load: " + url, e);
                    batch.setError(e);
                }
                if (batch.pending.decrementAndGet() == 0) {
                    finish(batch);
                }
            }));
        }
    }

    private void finish(final Batch batch) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cancelled || listener == null) {
                return;
            }
            if (holders.length > 0 && batch.succeeded.get() == 0) {
                listener.handleException(batch.error != null ? batch.error : new IOException("no image was loaded"));
            } else {
                listener.onTaskComplete(holders);
            }
        });
    }

    private static String cacheKey(String url, int width, int height) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        return width > 0 ? url + "#" + width + "x" + height : url;
    }

    private static Bitmap fetch(String url, int width, int height) throws IOException {
        if (url == null || url.trim().isEmpty()) {
            throw new IOException("the image holder has no url");
        }
        byte[] data = read(url.trim());
        Bitmap bitmap = decode(data, width, height);
        if (bitmap == null) {
            throw new IOException("not a decodable image: " + url);
        }
        return bitmap;
    }

    private static byte[] read(String url) throws IOException {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() != null ? uri.getScheme().toLowerCase() : "";
        if (scheme.equals("http") || scheme.equals("https")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                connection.setReadTimeout(READ_TIMEOUT_MS);
                connection.setInstanceFollowRedirects(true);
                int status = connection.getResponseCode();
                if (status < 200 || status > 299) {
                    throw new IOException("HTTP " + status + " for " + url);
                }
                try (InputStream input = connection.getInputStream()) {
                    return readAll(input);
                }
            } finally {
                connection.disconnect();
            }
        }
        Context context = context();
        if (context == null) {
            throw new IOException("no context to open " + url);
        }
        // file, content and android.resource URLs; a bare path is a file.
        Uri source = scheme.isEmpty() ? Uri.fromFile(new java.io.File(url)) : uri;
        try (InputStream input = context.getContentResolver().openInputStream(source)) {
            if (input == null) {
                throw new IOException("cannot open " + url);
            }
            return readAll(input);
        }
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
        return output.toByteArray();
    }

    private static Bitmap decode(byte[] data, int width, int height) {
        if (width <= 0 || height <= 0) {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Powers of two, while the sampled image still covers the requested size.
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null || (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
            return bitmap;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int scaledWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }

    private static Context context() {
        Context context = AppContext.get();
        return context != null ? context : CustomApplication.getAppContext();
    }

    private static Resources resources() {
        Context context = context();
        return context != null ? context.getResources() : Resources.getSystem();
    }

    private static int cacheSizeKb() {
        return (int) Math.max(1024, Runtime.getRuntime().maxMemory() / 1024 / 8);
    }

    /**
     * Progress of one load call.
     */
    private static class Batch {
        final AtomicInteger pending;
        final AtomicInteger succeeded = new AtomicInteger();
        volatile Exception error;

        Batch(int count) {
            pending = new AtomicInteger(count);
        }

        synchronized void setError(Exception e) {
            if (error == null) {
                error = e;
            }
        }
    }

    /**
     * A listener that also hears when a holder's request is sent (i.e. the image was not cached).
     * Implementations override either onTaskComplete(ImageHolder[]) or onTaskComplete(Object);
     * both get the holders, whichever of the two a caller invokes.
     */
    public interface APImageListener extends AsyncTaskListener {

        void onRequestSent(ImageHolder holder);

        @Override
        default void onTaskComplete(Object result) {
            onTaskComplete((ImageHolder[]) result);
        }

        default void onTaskComplete(ImageHolder[] result) {
            // Reached for a listener that overrides onTaskComplete(Object) only: hand it over.
            if (overridesObjectCallback(getClass())) {
                onTaskComplete((Object) result);
            }
        }
    }

    static boolean overridesObjectCallback(Class<?> listenerClass) {
        try {
            return listenerClass.getMethod("onTaskComplete", Object.class).getDeclaringClass() != APImageListener.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * An image to load and what belongs to it: url, title, id, position, the loaded drawable, text
     * extensions and Serializable extensions (e.g. the model under "model_key"). Gson-serializable:
     * the drawable is left out, and each Serializable extension is written with its class name (see
     * SerializableExtenstionAdapter).
     */
    public static class ImageHolder implements Serializable {

        protected String url;
        protected String title;
        protected String imageId;
        protected int position;
        protected HashMap<String, String> extensions = new HashMap<>();
        protected HashMap<String, SerializableExtension> serializableExtensions = new HashMap<>();
        protected transient Drawable drawable;

        /**
         * For Gson.
         */
        private ImageHolder() {
        }

        public ImageHolder(String url) {
            this.url = url;
        }

        public ImageHolder(String title, String imageId, String url) {
            this.title = title;
            this.imageId = imageId;
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        /**
         * A different URL drops the drawable loaded for the old one.
         */
        public void setUrl(String url) {
            if (url == null ? this.url != null : !url.equals(this.url)) {
                drawable = null;
            }
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getImageId() {
            return imageId;
        }

        /**
         * The holder's place in its list, e.g. the cell number reported by analytics.
         */
        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        /**
         * Null when the key is not set.
         */
        public String getExtension(String key) {
            return extensions != null ? extensions.get(key) : null;
        }

        /**
         * The value of key, or defaultValue when it is not set.
         */
        public String getExtension(String key, String defaultValue) {
            String value = getExtension(key);
            return value != null ? value : defaultValue;
        }

        public void setExtension(String key, String value) {
            if (extensions == null) {
                extensions = new HashMap<>();
            }
            extensions.put(key, value);
        }

        /**
         * Null when the key is not set.
         */
        public Serializable getSerializable(String key) {
            SerializableExtension extension = serializableExtensions != null ? serializableExtensions.get(key) : null;
            return extension != null ? extension.getExtension() : null;
        }

        /**
         * @param className the value's class name, by which the value is read back from JSON
         */
        public void setSerializable(String key, Serializable value, String className) {
            if (serializableExtensions == null) {
                serializableExtensions = new HashMap<>();
            }
            serializableExtensions.put(key, new SerializableExtension(className, value));
        }

        /**
         * A Serializable value with the name of its class.
         */
        public static class SerializableExtension implements Serializable {
            private final String type;
            private final Serializable extension;

            public SerializableExtension(String type, Serializable extension) {
                this.type = type;
                this.extension = extension;
            }

            public String getStringType() {
                return type;
            }

            public Serializable getExtension() {
                return extension;
            }
        }
    }
}
