/*
 * Connects a JavaScript XMLHttpRequest polyfill to native HTTP. `add` evaluates the polyfill
 * script and registers the global `XmlHttpRequestImpl` function, which forwards a request object
 * to `send`. `send` copies the method, URL, body and headers out of the JS object while holding
 * the context lock. It then calls `HttpRequestSender` and writes the result or error back onto the
 * same object before invoking its `onDone`.
 */
package com.calletro.jspipes;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;

import org.liquidplayer.javascript.JSContext;
import org.liquidplayer.javascript.JSFunction;
import org.liquidplayer.javascript.JSObject;
import org.liquidplayer.javascript.JSValue;

class XmlHttpRequestBridge {
    private static final String TAG = XmlHttpRequestBridge.class.getSimpleName();

    /**
     * The polyfill is evaluated before `XmlHttpRequestImpl` is set. Any failure is only logged, so
     * the context is simply left without the bridge.
     */
    static void add(final JSContext jsContext) {
        try {
            JSFunction function = new JSFunction(jsContext, "send") {
                @SuppressWarnings("unused")
                public void send(JSObject jsObject) {
                    XmlHttpRequestBridge.send(jsContext, jsObject);
                }
            };
            jsContext.evaluateScript(XMLHttpRequestPolyfill.getJs());
            jsContext.property("XmlHttpRequestImpl", function);
        } catch (Exception e) {
            Log.e(TAG, "Failed to addXmlHttpRequest", e);
        }
    }

    @SuppressWarnings({"ConstantConditions", "unused", "SameParameterValue"})
    private static void send(final JSContext jsContext, final JSObject request) {

        final String method, url;
        final JSValue body;
        // Case-insensitive keys let `HttpRequestSender` find "Content-Type" however the script
        // spelled it.
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        // Every read of the JS request object happens under the context lock, the same lock both
        // callbacks take before writing results.
        synchronized (jsContext) {
            method = request.property("method").toString();
            url = request.property("url").toString();
            body = request.property("body");
            JSObject jsHeaders = request.property("headers").toObject();
            for (String name : jsHeaders.propertyNames()) {
                headers.put(name, jsHeaders.property(name).toString());
            }
        }
        // The pending request holds only a weak reference, so it does not keep the JS object
        // alive; if the object is collected first, the result is dropped.
        final WeakReference<JSObject> requestRef = new WeakReference<>(request);
        HttpRequestSender.send(method, url, headers, body, new HttpRequestSender.ResponseCallback() {
            @Override
            public void deliverOkResponse(String response) {
                final JSObject fatReq = requestRef.get();
                if (fatReq == null) {
                    return;
                }
                synchronized (jsContext) {
                    fatReq.property("responseText", response);
                    fatReq.property("statusText", "ok");
                    // a successful response is always reported as 200
                    fatReq.property("status", 200);
                    // `onDone` is called with the request as `this` and no arguments, after the
                    // response fields are set.
                    fatReq.property("onDone").toFunction().call(request);
                }
            }

            @Override
            public void onError(Throwable t) {
                final JSObject fatReq = requestRef.get();
                if (fatReq == null) {
                    return;
                }
                synchronized (jsContext) {
                    // On failure only `error` is set; `status`, `statusText` and `responseText`
                    // keep whatever values they had.
                    fatReq.property("error", t.getLocalizedMessage());
                    fatReq.property("onDone").toFunction().call(request);
                }
            }
        });
    }
}
