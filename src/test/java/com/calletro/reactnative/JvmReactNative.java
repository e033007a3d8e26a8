package com.calletro.reactnative;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.jni.HybridData;
import com.facebook.react.ReactInstanceEventListener;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptExecutorFactory;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactBridge;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.soloader.SoLoader;
import com.calletro.testutil.ContentApi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Predicate;

import org.robolectric.annotation.Implementation;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadow.api.Shadow;

/**
 * Test support: React Native's native side (libreactnativejni, the JS engine), which a JVM cannot
 * load. Native maps keep what JS would receive; the JS engine is not started, only asked for.
 */
public final class JvmReactNative {

    private JvmReactNative() {
    }

    /** No native libraries are loaded on this host. */
    @Implements(SoLoader.class)
    public static class ShadowSoLoader {
        @Implementation
        protected static void init(Context context, boolean exoPackage) {
        }

        @Implementation
        protected static void init(Context context, int flags) {
        }

        @Implementation
        protected static boolean loadLibrary(String name) {
            return true;
        }

        @Implementation
        protected static boolean loadLibrary(String name, int flags) {
            return true;
        }
    }

    /** The bridge's native part stays unloaded (its markers stay on the Java side). */
    @Implements(ReactBridge.class)
    public static class ShadowReactBridge {
        @Implementation
        protected static void staticInit() {
        }
    }

    @Implements(WritableNativeMap.class)
    public static class ShadowWritableNativeMap {
        final JavaOnlyMap values = new JavaOnlyMap();

        @Implementation
        protected static HybridData initHybrid() {
            return null;
        }

        @Implementation
        protected void putBoolean(String key, boolean value) {
            values.putBoolean(key, value);
        }

        @Implementation
        protected void putDouble(String key, double value) {
            values.putDouble(key, value);
        }

        @Implementation
        protected void putInt(String key, int value) {
            values.putInt(key, value);
        }

        @Implementation
        protected void putNull(String key) {
            values.putNull(key);
        }

        @Implementation
        protected void putString(String key, String value) {
            values.putString(key, value);
        }

        @Implementation
        protected void putNativeMap(String key, ReadableNativeMap map) {
            values.putMap(key, map == null ? null : Shadow.<ShadowWritableNativeMap>extract(map).values);
        }

        @Implementation
        protected void putNativeArray(String key, ReadableNativeArray array) {
            values.putArray(key, array == null ? null : Shadow.<ShadowWritableNativeArray>extract(array).values);
        }
    }

    @Implements(WritableNativeArray.class)
    public static class ShadowWritableNativeArray {
        final JavaOnlyArray values = new JavaOnlyArray();

        @Implementation
        protected static HybridData initHybrid() {
            return null;
        }

        @Implementation
        protected void pushNull() {
            values.pushNull();
        }

        @Implementation
        protected void pushBoolean(boolean value) {
            values.pushBoolean(value);
        }

        @Implementation
        protected void pushDouble(double value) {
            values.pushDouble(value);
        }

        @Implementation
        protected void pushInt(int value) {
            values.pushInt(value);
        }

        @Implementation
        protected void pushString(String value) {
            values.pushString(value);
        }
    }

    /**
     * The JS engine is not started here: the request to start it is counted, and the manager's
     * listeners then hear (on the main looper) that its React context is up, as the engine would
     * tell them.
     */
    @Implements(ReactInstanceManager.class)
    public static class ShadowReactInstanceManager {
        public int engineStarts;
        @RealObject
        private ReactInstanceManager realManager;

        @Implementation
        protected void recreateReactContextInBackground(JavaScriptExecutorFactory factory, JSBundleLoader loader) {
            engineStarts++;
            new Handler(Looper.getMainLooper()).post(() -> {
                Collection<ReactInstanceEventListener> listeners =
                        ReflectionHelpers.getField(realManager, "mReactInstanceEventListeners");
                ReactContext context = new JsContext();
                for (ReactInstanceEventListener listener : new ArrayList<>(listeners)) {
                    listener.onReactContextInitialized(context);
                }
            });
        }
    }

    /**
     * The React context the JS engine would make: JS modules record what is sent to JS (device
     * events in {@link #events}), native modules are made from this context once each.
     */
    public static final class JsContext extends ReactApplicationContext {
        /** Device events sent to JS, as {name, data}. */
        public static final java.util.List<Object[]> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        private final java.util.Map<Class<?>, Object> nativeModules = new java.util.HashMap<>();

        JsContext() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends com.facebook.react.bridge.JavaScriptModule> T getJSModule(Class<T> type) {
            return (T) java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                    (proxy, method, args) -> {
                        if ("emit".equals(method.getName())) {
                            events.add(new Object[]{args[0], js(args[1])});
                        }
                        return null;
                    });
        }

        @Override
        @SuppressWarnings("unchecked")
        public synchronized <T extends com.facebook.react.bridge.NativeModule> T getNativeModule(Class<T> type) {
            return (T) nativeModules.computeIfAbsent(type, t -> {
                try {
                    return t.getConstructor(ReactApplicationContext.class).newInstance(this);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    /** Runs the main looper until the activity shows a React root view that is ready, and returns it. */
    public static ReactRootView awaitRootView(Activity activity, Predicate<ReactRootView> ready) {
        View decor = activity.getWindow().getDecorView();
        ContentApi.await(() -> rootView(decor) != null && ready.test(rootView(decor)));
        return rootView(decor);
    }

    /** The first React root view under the view, or null. */
    public static ReactRootView rootView(View view) {
        if (view instanceof ReactRootView) {
            return (ReactRootView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ReactRootView found = rootView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What a JS caller receives: a native map or array as a plain map or list, others as they are. */
    public static Object js(Object value) {
        if (value instanceof WritableNativeMap) {
            return Shadow.<ShadowWritableNativeMap>extract(value).values.toHashMap();
        }
        if (value instanceof WritableNativeArray) {
            return Shadow.<ShadowWritableNativeArray>extract(value).values.toArrayList();
        }
        return value;
    }

    /** A promise as the bridge makes it for a JS call: resolve or reject settles it once. */
    public static final class JsPromise {
        public volatile boolean settled;
        public volatile Object resolved;
        /** The rejection's {code, message, ...}, or null. */
        public volatile java.util.Map<String, Object> rejected;

        @SuppressWarnings("unchecked")
        public final PromiseImpl promise = new PromiseImpl(
                args -> {
                    resolved = js(args.length > 0 ? args[0] : null);
                    settled = true;
                },
                args -> {
                    rejected = (java.util.Map<String, Object>) js(args[0]);
                    settled = true;
                });
    }
}
