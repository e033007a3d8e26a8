/*
 * Runs a JavaScript data-source bundle in an embedded JSContext and exposes its pipes as RxJava
 * observables of atom feeds or entries. The bundle comes from a preference override or the app's
 * datasources URL. The context is set up lazily on the first get call: native modules first, then
 * a window stub, the script, plugin configurations, and an app metadata object kept in step with
 * session storage. get calls zappPipes.ZappPipesGetter().get(pipeName, callback), and
 * ResponseCallback routes the script's answer to handleResponse, which parses it and completes or
 * fails the emitter. Calls into the context are synchronized on it.
 */
package com.calletro.jspipes;

import android.util.Log;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomError;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.login.LoginContract;
import com.calletro.plugin_manager.login.LoginManager;
import com.calletro.session.SessionStorage;
import com.calletro.util.PreferenceUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.exception.APException;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.util.server.ConnectionManager;
import com.calletro.zapp.model.APAppMetaData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.liquidplayer.javascript.JSContext;
import org.liquidplayer.javascript.JSException;
import org.liquidplayer.javascript.JSFunction;
import org.liquidplayer.javascript.JSObject;
import org.liquidplayer.javascript.JSValue;

import rx.Emitter;
import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Process-wide singleton: one JSContext and one cached script are shared by every caller.
 */
public class JSManager {

    private static final String TAG = JSManager.class.getSimpleName();
    private static final String DATA_SOURCES_PATH = "datasources";
    private static final String JS_BUNDLE_FILE_NAME = "index.bundle.js";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built manager.
     */
    private static volatile JSManager instance;
    /**
     * Set only after initializeJSContext succeeds. It is read outside the lock in get, so it has
     * to stay volatile for the double check.
     */
    private static volatile boolean isInitialized = false;
    /**
     * Single-thread scheduler handed out by getJSScheduler, so work scheduled on it runs one task
     * at a time.
     */
    private final Scheduler scheduler = Schedulers.from(Executors.newSingleThreadExecutor());
    private JSContext jsContext;

    /**
     * The object returned to scripts by getAppData. It is changed in place whenever the session
     * changes.
     */
    private JSObject appMetadata;
    /**
     * Bundle source, cached after the first successful download and reused by later loads.
     */
    private String script;
    /**
     * Maps each plugin identifier to its configuration for data source providers; scripts see it
     * through appMetadata.
     */
    private Map<String, Map<String, String>> pluginConfigurations;

    /**
     * Session storage listener that refreshes appMetadata. It is registered once the context is
     * ready.
     */
    private Observer updateSessionObservable = (observable, o) -> updateSessionProperties();

    private JSManager() { }

    /**
     * Lazily creates the singleton under the class lock. The second null check stops two threads
     * that both saw null from creating two managers.
     */
    public static JSManager getInstance() {
        if (JSManager.instance == null) {
            synchronized (JSManager.class) {
                if (JSManager.instance == null) {
                    JSManager.instance = new JSManager();
                }
            }
        }
        return instance;
    }

    /**
     * Requires script to be set, and the order of steps matters. Native bridges are installed
     * before the script runs so it can use them while loading. window is defined as an empty
     * object so that script references to it resolve, and the exception handler also reads it.
     * pluginConfigurations is loaded before appMetadata, which copies it.
     */
    private void initializeJSContext() {
        jsContext = new JSContext();
        setExceptionHandler(jsContext);
        loadJSFunctions(jsContext);
        jsContext.evaluateScript(
                "var window = {};");

        jsContext.evaluateScript(script);
        loadPluginConfiguration();
        initAppMetadata();
        SessionStorage.INSTANCE.registerChanges(updateSessionObservable);
    }

    /**
     * Copies session values onto appMetadata. The calletro2 and locale entries are JSON strings. A
     * JSONException stops that entry at the failing key, and the remaining properties are still
     * set. OS type and platform both take the platform value.
     */
    private void updateSessionProperties() {
        appMetadata.property(JSProperties.ACCOUNT_ID, SessionStorage.INSTANCE.get(JSProperties.ACCOUNT_ID));
        try {
            JSONObject calletroDictionary = new JSONObject(SessionStorage.INSTANCE.get("calletro2"));
            appMetadata.property(JSProperties.BROADCASTER_ID, calletroDictionary.get("broadcasterId"));
            appMetadata.property(JSProperties.API_SECRET, calletroDictionary.get("apiPrivateKey"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        appMetadata.property(JSProperties.BUNDLE_ID, SessionStorage.INSTANCE.get("bundleIdentifier"));
        appMetadata.property(JSProperties.OS_TYPE, SessionStorage.INSTANCE.get("platform"));
        appMetadata.property(JSProperties.PLATFORM, SessionStorage.INSTANCE.get("platform"));
        appMetadata.property(JSProperties.VERSION, SessionStorage.INSTANCE.get("ver"));
        appMetadata.property(JSProperties.UUID, SessionStorage.INSTANCE.get("uuid"));
        appMetadata.property(JSProperties.PLUGIN_CONFIGURATIONS,pluginConfigurations);

        try {
            JSONObject locale = new JSONObject(SessionStorage.INSTANCE.get("locale"));
            appMetadata.property(JSProperties.LANGUAGE_LOCALE, locale.get("language"));
            appMetadata.property(JSProperties.COUNTRY_LOCALE, locale.get("country"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        appMetadata.property(JSProperties.ADVERTISING_ID, SessionStorage.INSTANCE.get("advertisingIdentifier"));
        appMetadata.property(JSProperties.DEVICE_TYPE, SessionStorage.INSTANCE.get("deviceType"));
        appMetadata.property(JSProperties.DEVICE_WIDTH, SessionStorage.INSTANCE.get("deviceWidth"));
        appMetadata.property(JSProperties.DEVICE_HEIGHT, SessionStorage.INSTANCE.get("deviceHeight"));
    }

    /**
     * Blocking GET of the bundle; connection failures surface as APConnectionException.
     */
    private String loadBundle() throws APException.APConnectionException {
        return ConnectionManager.getGeneralClient().doGet(bundleUrl(),null);
    }

    /**
     * Rebuilds the map from the data source providers, skipping null plugins and plugins without
     * configuration. A later plugin with the same identifier replaces an earlier one.
     */
    private void loadPluginConfiguration() {
        pluginConfigurations = new HashMap<>();
        List<Plugin> dataplugins = PluginManager.getInstance().getDataSourceProviders();
        if (dataplugins != null) {
            for (Plugin plugin : dataplugins) {
                if (plugin != null && plugin.configuration != null) {
                    pluginConfigurations.put(plugin.identifier, plugin.configuration);
                }
            }
        }
    }

    /**
     * Creates the metadata object in the current context and fills it from the session. It then
     * adds the login token, but only when a login plugin returns a non-empty one.
     */
    private void initAppMetadata() {
        appMetadata = new JSObject(jsContext);
        updateSessionProperties();


        LoginContract login = LoginManager.getLoginPlugin();

        if (login != null) {
            String loginToken = login.getToken();
            if (!StringUtil.isEmpty(loginToken)) {
                appMetadata.property(JSProperties.LOGIN_TOKEN, loginToken);
            }
        }
    }

    /**
     * Logs every script exception. When the script has defined window.onerror, it also calls that
     * function with the JS stack as the message, an empty source, a line number, an empty column
     * and the exception.
     */
    private void setExceptionHandler(JSContext jsContext) {
        jsContext.setExceptionHandler(new JSContext.IJSExceptionHandler() {
            @Override
            public void handle(JSException exception) {
                Log.e(getClass().getSimpleName(), "JS CONSOLE:: " + exception.getLocalizedMessage(), exception);
                // Forward the error to the script's window.onerror handler, if any
                JSValue windowObject = JSManager.this.jsContext.property(JSProperties.WINDOW);
                JSValue onErrorFunction = null;
                if (windowObject != null) {
                    onErrorFunction = windowObject.toObject().property(JSProperties.ON_ERROR);
                }

                if (onErrorFunction != null && !onErrorFunction.isUndefined() && !onErrorFunction.isNull()) {
                    // This line number comes from the Java stack trace of the exception, not from
                    // the position in the script.
                    int lineNumber = exception.getStackTrace()[0].getLineNumber();
                    String stackTrace = exception.getError().stack();
                    onErrorFunction.toFunction().call(JSManager.this.jsContext.getThis(), stackTrace, JSProperties.EMPTY_STRING, lineNumber, JSProperties.EMPTY_STRING, exception);
                }
            }
        });

    }

    /**
     * Returns the cached script at once when present. Otherwise it downloads the script on the io
     * scheduler, caches it and delivers it on the main thread; a failure is logged and passed to
     * onError.
     */
    public Observable<String> getJSBundleLoaderObservable() {
        if (StringUtil.isNotEmpty(script)) {
            return Observable.just(script);
        }

        return Observable.<String>create(emitter -> {
            try {
                script = loadBundle();
                emitter.onNext(script);
                emitter.onCompleted();
            } catch (Exception e) {
                Log.e(TAG, "couldn't load the js bundle", e);
                emitter.onError(e);
            }
        }, Emitter.BackpressureMode.NONE).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
    }

    /**
     * Installs console, storage, getAppData, getToken and XMLHttpRequest on the context. The
     * parameter is unused because each helper reads the jsContext field, so that field must be
     * assigned before this runs.
     */
    private void loadJSFunctions(JSContext jsContext) {
        addConsole();
        addStorage();
        addPullDataFromApp();
        addApplicationInteraction();
        addXmlHttpRequest();
    }

    private void addXmlHttpRequest() {
        XmlHttpRequestBridge.add(jsContext);
    }

    /**
     * Each subscription first initializes the context once under the class lock, downloading the
     * script if it is not cached. A connection failure fails this subscription and leaves
     * isInitialized false, so the next call tries again. It then creates a new ZappPipesGetter and
     * calls its get with the pipe name and a ResponseCallback. The emitter is signalled from that
     * callback when the script invokes it.
     */
    public Observable<Object> get(final String pipeName) {
        return Observable.create(emitter -> {
            if (!isInitialized) {
                synchronized (JSManager.class) {
                    if (!isInitialized) {
                        try {
                            if (StringUtil.isEmpty(script)) {
                                script = loadBundle();
                            }
                            initializeJSContext();
                            isInitialized = true;
                        } catch (APException.APConnectionException e) {
                            Log.e(TAG, "Could not load the bundle: " + e.getMessage(), e);
                            emitter.onError(new APException.APConnectionException(e));
                            return;
                        }
                    }
                }
            }
            try {
                // Holding the context lock serializes script calls across threads; handleResponse
                // takes the same lock.
                synchronized (jsContext) {
                    JSFunction jsFunction = jsContext.property(JSProperties.ZAPP_PIPES).toObject().property(JSProperties.ZAPP_PIPES_GETTER).toFunction().newInstance().property("get").toFunction();
                    ResponseCallback callback = new ResponseCallback(this, jsContext, JSProperties.CALLBACK, emitter);
                    jsFunction.call(jsContext, pipeName, callback);
                }
            } catch (Exception e) {
                // Any failure in the call chain, such as zappPipes being absent, is logged with
                // the full script and turned into a connection error.
                Log.e(TAG, "JS call failed, script is:" + script, e);
                emitter.onError(new APException.APConnectionException(e));
            }
        }, Emitter.BackpressureMode.NONE);
    }


    /**
     * Package-private access to the single-thread scheduler.
     */
    Scheduler getJSScheduler() {
        return scheduler;
    }

    private void addConsole() {
        ModuleConsole.getConsole(jsContext);
    }

    private void addStorage() {
        ModuleSessionStorage.getSessionStorage(jsContext);

        ModuleLocalStorage.getLocalStorage(jsContext);
    }

    private void addApplicationInteraction() {
        ModuleApplicationInteraction.getApplicationInteraction(jsContext);
    }

    /**
     * Registers a global getAppData function whose method returns the live appMetadata object, so
     * scripts see session updates made after registration.
     */
    private void addPullDataFromApp() {
        JSFunction jsObject = new JSFunction(jsContext, JSProperties.PULL_DATA_FROM_APP) {
            @SuppressWarnings("unused")
            public JSObject getAppData() {
                return appMetadata;
            }
        };
        jsContext.property(JSProperties.PULL_DATA_FROM_APP, jsObject);
    }


    /**
     * Called from the script's callback. It serializes the response under the context lock. Code
     * 200 emits one parsed object and completes. Any other code fails with the atom error's code,
     * or 0 when no error object is deserialized. A null response returns without signalling the
     * emitter, and any exception also fails it.
     */
    final void handleResponse(JSValue responseJson, Emitter<Object> emitter) {
        if (null == responseJson) {
            return;
        }

        try {
            String response;
            synchronized (jsContext) {
                response = responseJson.toJSON();
            }

            JSONObject json = new JSONObject(response);
            int statusCode = json.getInt(JSProperties.CODE);
            if (statusCode == 200) {
                // The type is read from the nested calletro:type object's own calletro:type field;
                // without that field the response is treated as a feed. For example,
                // {"calletro:type":{"calletro:type":"entry"}} is parsed as an APAtomEntry.
                String type = json.has(JSProperties.TYPE)?
                        json.getJSONObject(JSProperties.TYPE).getString(JSProperties.TYPE) : JSProperties.FEED;
                emitter.onNext(parseResponse(json.getString(JSProperties.RESPONSE), type));
                emitter.onCompleted();
            }
            else {
                APAtomError error = SerializationUtils.fromJson(response, APAtomError.class);
                emitter.onError(new APException.APConnectionException(error != null ? error.getCode() : 0));
            }
        } catch (Exception e) {
            emitter.onError(new APException.APConnectionException(e));
        }

    }

    /**
     * Unknown types fall back to feed parsing.
     */
    private static Object parseResponse(String response, String type) {
        switch (type) {
            case JSProperties.FEED:
                return SerializationUtils.fromJson(response, APAtomFeed.class);
            case JSProperties.ENTRY:
                return SerializationUtils.fromJson(response, APAtomEntry.class);
            default:
                return SerializationUtils.fromJson(response, APAtomFeed.class);
        }
    }

    /**
     * A non-empty local_datasource_url preference overrides the app URL built from the datasources
     * path and index.bundle.js.
     */
    private String bundleUrl() {
        String test = PreferenceUtil.getInstance().getStringPref("local_datasource_url", "");
        return StringUtil.isNotEmpty(test) ? test : APAppMetaData.buildUrl(DATA_SOURCES_PATH, JS_BUNDLE_FILE_NAME);
    }
}
