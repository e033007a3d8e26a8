/*
 * Stand-in for LiquidCore's org.liquidplayer.javascript.JSException (LiquidCore is a native
 * library that is not served here). Only the members the app's jspipes package calls; the
 * JavaScript work is done by Mozilla Rhino (org.mozilla:rhino).
 */
package org.liquidplayer.javascript;

import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;

/**
 * A JavaScript error thrown in a context: by a script, by a call, or by a bad conversion.
 */
public class JSException extends RuntimeException {

    private final JSError error;

    /** A new Error with the given message. */
    public JSException(JSContext ctx, String message) {
        super(message);
        this.error = ctx.newError(message, null);
    }

    JSException(JSContext ctx, RhinoException e) {
        super(e.details() + (e.lineNumber() > 0 ? " (line " + e.lineNumber() + ")" : ""), e);
        Object thrown = e instanceof JavaScriptException ? ((JavaScriptException) e).getValue() : null;
        if (thrown instanceof Scriptable) {
            this.error = new JSError(ctx, (Scriptable) thrown, e.getScriptStackTrace());
        } else {
            this.error = ctx.newError(e.details(), e.getScriptStackTrace());
        }
    }

    /** The JavaScript Error object. */
    public JSError getError() {
        return error;
    }
}
