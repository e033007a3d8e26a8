/*
 * Stand-in for LiquidCore's org.liquidplayer.javascript.JSObject (LiquidCore is a native library
 * that is not served here). Only the members the app's jspipes package calls; the JavaScript work
 * is done by Mozilla Rhino (org.mozilla:rhino).
 */
package org.liquidplayer.javascript;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A JavaScript object of a context.
 */
public class JSObject extends JSValue {

    /** For JSContext and JSFunction, which set context and value themselves. */
    JSObject() {
    }

    /** A new empty object, {}. */
    public JSObject(JSContext ctx) {
        super(ctx, ctx.run(cx -> cx.newObject(ctx.scope)), true);
    }

    /** A new object holding the map's entries, converted to JavaScript values. */
    public JSObject(JSContext ctx, Map map) {
        super(ctx, ctx.toRhino(map), true);
    }

    JSObject(JSContext ctx, Scriptable object) {
        super(ctx, object, true);
    }

    Scriptable scriptable() {
        return (Scriptable) value;
    }

    /**
     * The named property, or null when the object has no such property or it is undefined (the
     * app's callers test the result for null).
     */
    public JSValue property(String name) {
        Object v = context.run(cx -> ScriptableObject.getProperty(scriptable(), name));
        if (v == Scriptable.NOT_FOUND || Undefined.isUndefined(v)) {
            return null;
        }
        return context.wrap(v);
    }

    /** Sets the named property to the Java value, converted as JSValue(ctx, value) does. */
    public void property(String name, Object value) {
        context.run(cx -> {
            ScriptableObject.putProperty(scriptable(), name, context.toRhino(value));
            return null;
        });
    }

    public boolean hasProperty(String name) {
        return context.run(cx -> ScriptableObject.hasProperty(scriptable(), name));
    }

    /** The names of the object's enumerable properties, its prototypes' included. */
    public String[] propertyNames() {
        Object[] ids = context.run(cx -> ScriptableObject.getPropertyIds(scriptable()));
        List<String> names = new ArrayList<>();
        for (Object id : ids) {
            names.add(String.valueOf(id));
        }
        return names.toArray(new String[0]);
    }

    /** The object a function call runs on; for a context, its global object. */
    public JSObject getThis() {
        return this;
    }
}
