/*
 * Builds a minimal JavaScript `console` with `log`, `warn` and `error` that writes every argument
 * to Android logcat under one tag. `getConsole` installs the object on the context's global object
 * and attaches three `JSFunction` wrappers. Each wrapper passes its arguments and a level name to
 * `printMessages`. That method turns the name into an Android log priority and then into the
 * matching `Log` call.
 */
package com.calletro.jspipes;

import android.util.Log;

import org.liquidplayer.javascript.JSContext;
import org.liquidplayer.javascript.JSFunction;
import org.liquidplayer.javascript.JSObject;
import org.liquidplayer.javascript.JSValue;

public class ModuleConsole {

    /**
     * Every console line is logged under this tag, whatever the level.
     */
    static String TAG = "JS CONSOLE:: ";

    /**
     * Must be called with the context that scripts run in: the object becomes the global `console`
     * there, and the same object is returned.
     */
    public static JSObject getConsole(JSContext ctx) {
        JSObject console = new JSObject(ctx);
        ctx.property("console", console);
        console.property("log", getLog(ctx));
        console.property("warn", getWarn(ctx));
        console.property("error", getError(ctx));

        return console;
    }

    /**
     * Each argument is logged as its own line, so console.log("a", 1) gives two entries. A null
     * array logs nothing.
     */
    private static void printMessages(JSValue[] jsValues, String messageType) {

        if (jsValues != null) {
            for (JSValue jsValue : jsValues) {

                // A level name that is not listed below leaves -1, which matches no priority and
                // falls to the default debug branch.
                int logPriority = -1;
                switch (messageType) {
                    case "verbose":
                        logPriority = android.util.Log.VERBOSE;
                        break;

                    case "debug":
                        logPriority = android.util.Log.DEBUG;
                        break;

                    case "info":
                        logPriority = android.util.Log.INFO;
                        break;

                    case "warn":
                        logPriority = android.util.Log.WARN;
                        break;

                    case "error":
                        logPriority = android.util.Log.ERROR;
                        break;
                }
                // The second switch maps the priority to the `Log` method; its default branch logs
                // at debug for -1.
                switch (logPriority) {
                    case android.util.Log.ERROR:
                        Log.e(TAG, jsValue.toString());
                        break;
                    case android.util.Log.WARN:
                        Log.w(TAG, jsValue.toString());
                        break;
                    case android.util.Log.INFO:
                        Log.i(TAG, jsValue.toString());
                        break;
                    case android.util.Log.DEBUG:
                        Log.d(TAG, jsValue.toString());
                        break;
                    case android.util.Log.VERBOSE:
                        Log.v(TAG, jsValue.toString());
                        break;
                    default:
                        Log.d(TAG, jsValue.toString());
                        break;
                }
            }
        }
    }

    /**
     * The JS function's name, "log", tells `JSFunction` which Java method of this subclass to
     * call. The varargs parameter receives all arguments from the script, and console.log writes
     * at debug level.
     */
    public static JSFunction getLog(JSContext ctx) {
        return new JSFunction(ctx, "log") {

            @SuppressWarnings("unused")
            public void log(JSValue... args) {
                printMessages(args, "debug");
            }
        };
    }

    /**
     * console.warn writes each argument at warn level.
     */
    public static JSFunction getWarn(JSContext ctx) {
        return new JSFunction(ctx, "warn") {

            @SuppressWarnings("unused")
            public void warn(JSValue... args) {
                printMessages(args, "warn");
            }
        };
    }

    /**
     * console.error writes each argument at error level.
     */
    public static JSFunction getError(JSContext ctx) {
        return new JSFunction(ctx, "error") {

            @SuppressWarnings("unused")
            public void error(JSValue... args) {
                printMessages(args, "error");
            }
        };
    }
}
