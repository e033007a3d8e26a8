/*
 * Exposes the app's shared `SessionStorage` singleton to JavaScript as three global functions:
 * read one item, read everything, and write one item. Each function is a `JSFunction` subclass
 * whose method name matches the JS name it is bound to. The get and set functions take an optional
 * namespace and choose the namespaced overload only when it is non-empty.
 */
package com.calletro.jspipes;

import com.calletro.session.SessionStorage;
import com.calletro.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import org.liquidplayer.javascript.JSContext;
import org.liquidplayer.javascript.JSFunction;
import org.liquidplayer.javascript.JSObject;
import org.liquidplayer.javascript.JSValue;

public class ModuleSessionStorage {

    private static String SET = "setSessionItem";
    private static String GET = "getSessionItem";
    private static String GET_ALL = "getAllItems";

    /**
     * Adds an empty global `sessionStorage` object. The three functions are set on the context
     * itself, not on that object, so scripts call them as globals. The context is returned.
     */
    static JSObject getSessionStorage(JSContext ctx) {
        ctx.property("sessionStorage", new JSObject(ctx));
        ctx.property(GET, get(ctx));
        ctx.property(GET_ALL, getAll(ctx));
        ctx.property(SET, set(ctx));
        return ctx;
    }

    public static JSFunction getAll(final JSContext jsContext) {
        return new JSFunction(jsContext, GET_ALL) {
            @SuppressWarnings("unused")
            public JSObject getAllItems() {
                Gson gson = new Gson();
                Type type = new TypeToken<Map<String, Object>>() {
                }.getType();
                Map<String, Object> myMap = gson.fromJson(SessionStorage.INSTANCE.getAll(), type);
                return new JSObject(jsContext, myMap);
            }
        };
    }

    public static JSFunction get(final JSContext jsContext) {
        return new JSFunction(jsContext, GET) {
            @SuppressWarnings("unused")
            public JSValue getSessionItem(
                    String key,
                    String namespace
            ) {
                // When the namespace is empty, as judged by `StringUtil.isEmpty`, the key is read
                // without a namespace; otherwise it is read from that namespace.
                if (StringUtil.isEmpty(namespace)) {
                    return new JSValue(jsContext, SessionStorage.INSTANCE.get(key));
                }
                return new JSValue(jsContext, SessionStorage.INSTANCE.get(key, namespace));
            }
        };
    }

    public static JSFunction set(JSContext ctx) {
        return new JSFunction(ctx, SET) {
            @SuppressWarnings("unused")
            public void setSessionItem(
                    String key,
                    String value,
                    String namespace
            ) {
                // The namespace choice matches `getSessionItem`, so a value set with namespace "x"
                // is read back only by passing "x" again.
                if (StringUtil.isEmpty(namespace)) {
                    SessionStorage.INSTANCE.set(key, value);
                } else {
                    SessionStorage.INSTANCE.set(key, value, namespace);
                }
            }
        };
    }
}
