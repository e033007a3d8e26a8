/*
 * Stand-in for LiquidCore's org.liquidplayer.javascript.JSError (LiquidCore is a native library
 * that is not served here). Only the members the app's jspipes package calls; the JavaScript work
 * is done by Mozilla Rhino (org.mozilla:rhino).
 */
package org.liquidplayer.javascript;

import org.mozilla.javascript.Scriptable;

/**
 * A JavaScript Error object.
 */
public class JSError extends JSObject {

    private final String scriptStack;

    JSError(JSContext ctx, Scriptable error, String scriptStack) {
        super(ctx, error);
        this.scriptStack = scriptStack;
    }

    /** The error's stack property, else the script stack Rhino recorded. */
    public String stack() {
        JSValue stack = property("stack");
        String text = stack != null ? stack.toString() : null;
        return text != null && !text.isEmpty() ? text : scriptStack;
    }

    public String message() {
        JSValue message = property("message");
        return message != null ? message.toString() : null;
    }

    public String name() {
        JSValue name = property("name");
        return name != null ? name.toString() : "Error";
    }
}
