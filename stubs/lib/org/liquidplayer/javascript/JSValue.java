/*
 * Stand-in for LiquidCore's org.liquidplayer.javascript.JSValue (LiquidCore is a native library
 * that is not served here). Only the members the app's jspipes package calls; the JavaScript work
 * is done by Mozilla Rhino (org.mozilla:rhino).
 */
package org.liquidplayer.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * A JavaScript value of a context: a Rhino value (string, number, boolean, null, undefined or a
 * Scriptable object).
 */
public class JSValue {

    JSContext context;
    Object value;

    /** For subclasses that set context and value themselves. */
    JSValue() {
    }

    /** The undefined value. */
    public JSValue(JSContext ctx) {
        this.context = ctx;
        this.value = Undefined.instance;
    }

    /** A JavaScript value made from a Java value (String, Number, Boolean, Map, List, JSValue...). */
    public JSValue(JSContext ctx, Object val) {
        this.context = ctx;
        this.value = ctx.toRhino(val);
    }

    JSValue(JSContext ctx, Object rhinoValue, boolean raw) {
        this.context = ctx;
        this.value = rhinoValue;
    }

    public JSContext getContext() {
        return context;
    }

    public boolean isUndefined() {
        return Undefined.isUndefined(value);
    }

    public boolean isNull() {
        return value == null;
    }

    public boolean isString() {
        return value instanceof CharSequence;
    }

    public boolean isNumber() {
        return value instanceof Number;
    }

    public boolean isBoolean() {
        return value instanceof Boolean;
    }

    public boolean isObject() {
        return value instanceof Scriptable;
    }

    public boolean isArray() {
        return value instanceof NativeArray;
    }

    public Boolean toBoolean() {
        return Context.toBoolean(value);
    }

    public Double toNumber() {
        return Context.toNumber(value);
    }

    /** JavaScript's String(value): "undefined", "null", "[object Object]", the text itself... */
    @Override
    public String toString() {
        if (value == null) {
            return "null";
        }
        return context.run(cx -> Context.toString(value));
    }

    /** The value as an object; a primitive is boxed, undefined and null throw a JSException. */
    public JSObject toObject() {
        if (value instanceof Scriptable) {
            return context.wrapObject((Scriptable) value);
        }
        if (value == null || isUndefined()) {
            throw new JSException(context, "cannot convert " + (value == null ? "null" : "undefined") + " to an object");
        }
        Scriptable boxed = context.run(cx -> ScriptRuntime.toObject(cx, context.scope, value));
        return context.wrapObject(boxed);
    }

    /** The value as a function; anything else throws a JSException. */
    public JSFunction toFunction() {
        if (value instanceof Function) {
            return (JSFunction) context.wrapObject((Function) value);
        }
        throw new JSException(context, toString() + " is not a function");
    }

    /** JSON.stringify(value); null for undefined and functions. */
    public String toJSON() {
        Object json = context.run(cx -> NativeJSON.stringify(cx, context.scope, value, null, null));
        return Undefined.isUndefined(json) ? null : json.toString();
    }
}
