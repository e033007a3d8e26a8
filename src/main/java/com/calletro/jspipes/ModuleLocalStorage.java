package com.calletro.jspipes;

import com.calletro.storage.DefaultNamespaceKt;
import com.calletro.storage.LocalStorage;
import com.calletro.util.StringUtil;

import org.liquidplayer.javascript.JSContext;
import org.liquidplayer.javascript.JSFunction;
import org.liquidplayer.javascript.JSObject;
import org.liquidplayer.javascript.JSValue;

/**
 * The LocalStorage twin of ModuleSessionStorage: gives the bundle the app's persistent local
 * storage as the global functions getLocalItem(key, namespace) and setLocalItem(key, value,
 * namespace), also reachable as localStorage.getItem and localStorage.setItem. An empty namespace
 * means the default one.
 */
public class ModuleLocalStorage {

    private static final String SET = "setLocalItem";
    private static final String GET = "getLocalItem";

    static JSObject getLocalStorage(JSContext ctx) {
        JSObject localStorage = new JSObject(ctx);
        JSFunction get = get(ctx);
        JSFunction set = set(ctx);
        localStorage.property("getItem", get);
        localStorage.property("setItem", set);
        ctx.property(JSProperties.LOCAL_STORAGE, localStorage);
        ctx.property(GET, get);
        ctx.property(SET, set);
        return ctx;
    }

    public static JSFunction get(final JSContext jsContext) {
        return new JSFunction(jsContext, GET) {
            @SuppressWarnings("unused")
            public JSValue getLocalItem(String key, String namespace) {
                // A missing key is answered with null, as Web Storage does.
                if (key == null) {
                    return new JSValue(jsContext, null);
                }
                return new JSValue(jsContext, LocalStorage.INSTANCE.get(key, namespaceOrDefault(namespace)));
            }
        };
    }

    public static JSFunction set(final JSContext jsContext) {
        return new JSFunction(jsContext, SET) {
            @SuppressWarnings("unused")
            public void setLocalItem(String key, String value, String namespace) {
                if (key != null) {
                    LocalStorage.INSTANCE.set(key, value, namespaceOrDefault(namespace));
                }
            }
        };
    }

    private static String namespaceOrDefault(String namespace) {
        return StringUtil.isEmpty(namespace) ? DefaultNamespaceKt.DEFAULT_NAMESPACE : namespace;
    }
}
