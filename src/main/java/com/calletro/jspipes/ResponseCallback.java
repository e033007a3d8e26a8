/*
 * Native function passed to a pipe's get. When the script calls it, the response goes to
 * JSManager.handleResponse along with the emitter of the subscription that started the call.
 */
package com.calletro.jspipes;

import org.liquidplayer.javascript.JSContext;
import org.liquidplayer.javascript.JSFunction;
import org.liquidplayer.javascript.JSValue;

import rx.Emitter;

class ResponseCallback extends JSFunction {

    final JSManager manager;
    final Emitter emitter;

    ResponseCallback(JSManager manager, JSContext context, String name, Emitter emitter) {
        super(context, name);
        this.manager = manager;
        this.emitter = emitter;
    }

    @SuppressWarnings("unused")
    public void callback(JSValue responseJson) {
        manager.handleResponse(responseJson, emitter);
    }
}
