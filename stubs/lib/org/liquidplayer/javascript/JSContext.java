/*
 * Stand-in for LiquidCore's org.liquidplayer.javascript.JSContext (LiquidCore is a native library
 * that is not served here). Only the members the app's jspipes package calls; the JavaScript work
 * is done by Mozilla Rhino (org.mozilla:rhino): one Rhino global scope per JSContext, entered by
 * whichever thread uses it (callers serialise their use, as they do with LiquidCore).
 */
package org.liquidplayer.javascript;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.json.JsonParser;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * A JavaScript context; as an object it is the context's global object.
 */
public class JSContext extends JSObject {

    /** Receives the errors of scripts and calls instead of their being thrown. */
    public interface IJSExceptionHandler {
        void handle(JSException exception);
    }

    /** ES6 language level, interpreted (no class generation). */
    private static final ContextFactory FACTORY = new ContextFactory() {
        @Override
        protected Context makeContext() {
            Context cx = super.makeContext();
            cx.setLanguageVersion(Context.VERSION_ES6);
            cx.setOptimizationLevel(-1);
            return cx;
        }
    };

    final ScriptableObject scope;
    private volatile IJSExceptionHandler exceptionHandler;

    public JSContext() {
        this.context = this;
        this.scope = FACTORY.call(Context::initStandardObjects);
        this.value = scope;
    }

    public void setExceptionHandler(IJSExceptionHandler handler) {
        this.exceptionHandler = handler;
    }

    public void clearExceptionHandler() {
        this.exceptionHandler = null;
    }

    public JSValue evaluateScript(String script) {
        return evaluateScript(script, "script", 1);
    }

    /**
     * Runs the script in the global scope and gives its value; an error goes to the exception
     * handler (the result is then undefined) or, without one, is thrown as a JSException.
     */
    public JSValue evaluateScript(String script, String sourceURL, int startingLineNumber) {
        try {
            Object result = run(cx -> cx.evaluateString(scope, script, sourceURL, startingLineNumber, null));
            return wrap(result);
        } catch (RhinoException e) {
            reportError(e);
            return new JSValue(this);
        }
    }

    // ---- package helpers ----

    <T> T run(ContextAction<T> action) {
        return FACTORY.call(action);
    }

    void reportError(RhinoException e) {
        JSException exception = new JSException(this, e);
        IJSExceptionHandler handler = exceptionHandler;
        if (handler == null) {
            throw exception;
        }
        handler.handle(exception);
    }

    JSError newError(String message, String scriptStack) {
        Scriptable error = run(cx -> cx.newObject(scope, "Error", new Object[]{message}));
        return new JSError(this, error, scriptStack);
    }

    /** A Rhino value as a JSValue, JSObject or JSFunction. */
    JSValue wrap(Object v) {
        return v instanceof Scriptable ? wrapObject((Scriptable) v) : new JSValue(this, v, true);
    }

    JSObject wrapObject(Scriptable s) {
        if (s == scope) {
            return this;
        }
        if (s instanceof JSFunction.JavaMethodFunction) {
            return ((JSFunction.JavaMethodFunction) s).owner();
        }
        if (s instanceof Function) {
            return new JSFunction(this, (Function) s);
        }
        return new JSObject(this, s);
    }

    Object[] toRhinoArgs(Object[] args) {
        if (args == null) {
            return new Object[0];
        }
        Object[] converted = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            converted[i] = toRhino(args[i]);
        }
        return converted;
    }

    /** A Java value as a Rhino value: maps become objects, collections and arrays become arrays. */
    Object toRhino(Object v) {
        if (v == null || v == JSONObject.NULL) {
            return null;
        }
        if (v instanceof JSValue) {
            return ((JSValue) v).value;
        }
        if (v instanceof String || v instanceof Boolean || v instanceof Integer || v instanceof Double) {
            return v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof CharSequence || v instanceof Character) {
            return v.toString();
        }
        if (v instanceof JSONObject || v instanceof JSONArray) {
            String json = v.toString();
            return run(cx -> {
                try {
                    return new JsonParser(cx, scope).parseValue(json);
                } catch (JsonParser.ParseException e) {
                    return json;
                }
            });
        }
        if (v instanceof Map) {
            return run(cx -> {
                Scriptable object = cx.newObject(scope);
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) v).entrySet()) {
                    ScriptableObject.putProperty(object, String.valueOf(entry.getKey()), toRhino(entry.getValue()));
                }
                return object;
            });
        }
        if (v instanceof Collection || v.getClass().isArray()) {
            Object[] items;
            if (v instanceof Collection) {
                items = ((Collection<?>) v).toArray();
            } else {
                items = new Object[Array.getLength(v)];
                for (int i = 0; i < items.length; i++) {
                    items[i] = Array.get(v, i);
                }
            }
            Object[] converted = toRhinoArgs(items);
            return run(cx -> cx.newArray(scope, converted));
        }
        return v.toString();
    }

    /** A Rhino value as a Java value of the given parameter type. */
    Object toJava(Object v, Class<?> type) {
        boolean missing = v == null || Undefined.isUndefined(v);
        if (type == JSValue.class) {
            return v instanceof Scriptable ? wrapObject((Scriptable) v) : new JSValue(this, v, true);
        }
        if (JSObject.class.isAssignableFrom(type)) {
            if (missing) {
                return null;
            }
            JSObject object = v instanceof Scriptable ? wrapObject((Scriptable) v) : new JSValue(this, v, true).toObject();
            return type.isInstance(object) ? object : null;
        }
        if (type == String.class) {
            return missing ? null : run(cx -> Context.toString(v));
        }
        if (type == boolean.class || type == Boolean.class) {
            return missing ? (type == boolean.class ? Boolean.FALSE : null) : Context.toBoolean(v);
        }
        if (type == int.class || type == Integer.class) {
            return missing ? (type == int.class ? 0 : null) : (int) Context.toNumber(v);
        }
        if (type == long.class || type == Long.class) {
            return missing ? (type == long.class ? 0L : null) : (long) Context.toNumber(v);
        }
        if (type == double.class || type == Double.class) {
            return missing ? (type == double.class ? 0d : null) : Context.toNumber(v);
        }
        if (type == float.class || type == Float.class) {
            return missing ? (type == float.class ? 0f : null) : (float) Context.toNumber(v);
        }
        if (missing) {
            return null;
        }
        if (v instanceof Scriptable) {
            return wrapObject((Scriptable) v);
        }
        return v instanceof CharSequence ? v.toString() : v;
    }
}
