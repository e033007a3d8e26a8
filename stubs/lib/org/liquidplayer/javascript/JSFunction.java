/*
 * Stand-in for LiquidCore's org.liquidplayer.javascript.JSFunction (LiquidCore is a native library
 * that is not served here). Only the members the app's jspipes package calls; the JavaScript work
 * is done by Mozilla Rhino (org.mozilla:rhino).
 */
package org.liquidplayer.javascript;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A JavaScript function. Made from Java with a method name, it is a JavaScript function that runs
 * the public method of that name of this (usually anonymous) subclass, with the JavaScript
 * arguments converted to the method's parameter types (JSValue, JSObject, String, numbers,
 * booleans, a JSValue... rest).
 */
public class JSFunction extends JSObject {

    /** A JavaScript function that calls the subclass's public method methodName. */
    public JSFunction(JSContext ctx, final String methodName) {
        Method found = null;
        for (Method m : getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.getDeclaringClass() != Object.class) {
                found = m;
                break;
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("no public method " + methodName + " in " + getClass().getName());
        }
        found.setAccessible(true);
        this.context = ctx;
        final Method method = found;
        this.value = ctx.run(cx -> {
            JavaMethodFunction fn = new JavaMethodFunction(this, method, methodName);
            ScriptRuntime.setFunctionProtoAndParent(fn, cx, ctx.scope);
            return fn;
        });
    }

    /** Wraps a function defined in JavaScript. */
    JSFunction(JSContext ctx, Function function) {
        super(ctx, function);
    }

    Function function() {
        return (Function) value;
    }

    /** Calls the function with thiz as "this" (the global object when null) and the Java arguments. */
    public JSValue call(JSObject thiz, Object... args) {
        try {
            Object result = context.run(cx -> {
                Scriptable thisObj = thiz != null ? thiz.scriptable() : context.scope;
                return function().call(cx, context.scope, thisObj, context.toRhinoArgs(args));
            });
            return context.wrap(result);
        } catch (RhinoException e) {
            context.reportError(e);
            return new JSValue(context);
        }
    }

    public JSValue call() {
        return call(null);
    }

    /** new function(args...). */
    public JSObject newInstance(Object... args) {
        try {
            Scriptable object = context.run(cx -> function().construct(cx, context.scope, context.toRhinoArgs(args)));
            return context.wrapObject(object);
        } catch (RhinoException e) {
            context.reportError(e);
            return null;
        }
    }

    /** The Rhino function behind a JSFunction made from Java: it runs the Java method. */
    static final class JavaMethodFunction extends BaseFunction {
        private final JSFunction owner;
        private final Method method;
        private final String name;

        JavaMethodFunction(JSFunction owner, Method method, String name) {
            this.owner = owner;
            this.method = method;
            this.name = name;
        }

        JSFunction owner() {
            return owner;
        }

        @Override
        public String getFunctionName() {
            return name;
        }

        @Override
        public int getArity() {
            return method.getParameterCount();
        }

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            JSContext ctx = owner.context;
            Class<?>[] types = method.getParameterTypes();
            Object[] javaArgs = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (i == types.length - 1 && method.isVarArgs()) {
                    Class<?> component = types[i].getComponentType();
                    int n = Math.max(0, args.length - i);
                    Object rest = Array.newInstance(component, n);
                    for (int j = 0; j < n; j++) {
                        Array.set(rest, j, ctx.toJava(args[i + j], component));
                    }
                    javaArgs[i] = rest;
                } else {
                    javaArgs[i] = ctx.toJava(i < args.length ? args[i] : Undefined.instance, types[i]);
                }
            }
            try {
                Object result = method.invoke(owner, javaArgs);
                return method.getReturnType() == void.class ? Undefined.instance : ctx.toRhino(result);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RhinoException) {
                    throw (RhinoException) cause;
                }
                throw ScriptRuntime.throwError(cx, scope, name + ": " + cause);
            } catch (IllegalAccessException e) {
                throw ScriptRuntime.throwError(cx, scope, name + ": " + e);
            }
        }

        @Override
        public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
            throw ScriptRuntime.throwError(cx, scope, name + " is not a constructor");
        }
    }
}
