/*
 * Holds, as one string, a script that defines an XMLHttpRequest constructor and sets it on the
 * global object, and also on window when window is a non-null object. open records the method and
 * URL, resets the headers and moves readyState to 1. send builds the request object and calls the
 * native function, and the request's onDone then copies the result back onto the XHR object. The
 * script reads status, statusText, responseText and error only inside onDone, so the native side
 * must set them before it calls onDone.
 */
package com.calletro.jspipes;

/**
 * The JavaScript source of XMLHttpRequest for the pipes bundle. A request is handed to the native
 * global function XmlHttpRequestImpl(request) (XmlHttpRequestBridge) as {method, url, body,
 * headers}; the native side fills in responseText, statusText and status, or error, and then
 * calls request.onDone().
 */
final class XMLHttpRequestPolyfill {

    /**
     * send throws unless readyState is 1, the state open sets. A non-string body is sent through
     * JSON.stringify, and a POST with no body sends an empty string. States 2 and 3 are never
     * entered: onDone jumps straight to 4. After abort, onDone returns at once, so readyState
     * stays at 1 and neither handler runs. On error, status is 0 and statusText is the error's
     * string. With responseType 'json', response is JSON.parse of responseText. getResponseHeader
     * always gives null, and getAllResponseHeaders always gives ''. For example, open('post',
     * '/x') stores 'POST' and '/x'.
     */
    private static final String JS =
            "(function (global) {\n"
            + "  function XMLHttpRequest() {\n"
            + "    this.readyState = 0;\n"
            + "    this.status = 0;\n"
            + "    this.statusText = '';\n"
            + "    this.responseText = '';\n"
            + "    this.response = '';\n"
            + "    this.responseType = '';\n"
            + "    this.onload = null;\n"
            + "    this.onerror = null;\n"
            + "    this.onreadystatechange = null;\n"
            + "    this._headers = {};\n"
            + "  }\n"
            + "  XMLHttpRequest.UNSENT = 0;\n"
            + "  XMLHttpRequest.OPENED = 1;\n"
            + "  XMLHttpRequest.HEADERS_RECEIVED = 2;\n"
            + "  XMLHttpRequest.LOADING = 3;\n"
            + "  XMLHttpRequest.DONE = 4;\n"
            + "  XMLHttpRequest.prototype._setState = function (state) {\n"
            + "    this.readyState = state;\n"
            + "    if (typeof this.onreadystatechange === 'function') {\n"
            + "      this.onreadystatechange({type: 'readystatechange', target: this});\n"
            + "    }\n"
            + "  };\n"
            + "  XMLHttpRequest.prototype.open = function (method, url) {\n"
            + "    this._method = String(method || 'GET').toUpperCase();\n"
            + "    this._url = String(url);\n"
            + "    this._headers = {};\n"
            + "    this._setState(1);\n"
            + "  };\n"
            + "  XMLHttpRequest.prototype.setRequestHeader = function (name, value) {\n"
            + "    this._headers[String(name)] = String(value);\n"
            + "  };\n"
            + "  XMLHttpRequest.prototype.getResponseHeader = function (name) {\n"
            + "    return null;\n"
            + "  };\n"
            + "  XMLHttpRequest.prototype.getAllResponseHeaders = function () {\n"
            + "    return '';\n"
            + "  };\n"
            + "  XMLHttpRequest.prototype.abort = function () {\n"
            + "    this._aborted = true;\n"
            + "  };\n"
            + "  XMLHttpRequest.prototype.send = function (body) {\n"
            + "    if (this.readyState !== 1) {\n"
            + "      throw new Error('XMLHttpRequest: send() before open()');\n"
            + "    }\n"
            + "    var xhr = this;\n"
            + "    var request = {method: this._method, url: this._url, headers: this._headers};\n"
            + "    if (body !== undefined && body !== null) {\n"
            + "      request.body = typeof body === 'string' ? body : JSON.stringify(body);\n"
            + "    } else if (this._method === 'POST') {\n"
            + "      request.body = '';\n"
            + "    }\n"
            + "    request.onDone = function () {\n"
            + "      if (xhr._aborted) {\n"
            + "        return;\n"
            + "      }\n"
            + "      if (request.error !== undefined && request.error !== null) {\n"
            + "        xhr.status = 0;\n"
            + "        xhr.statusText = String(request.error);\n"
            + "        xhr._setState(4);\n"
            + "        if (typeof xhr.onerror === 'function') {\n"
            + "          xhr.onerror({type: 'error', target: xhr, message: xhr.statusText});\n"
            + "        }\n"
            + "        return;\n"
            + "      }\n"
            + "      xhr.status = request.status;\n"
            + "      xhr.statusText = request.statusText;\n"
            + "      xhr.responseText = request.responseText;\n"
            + "      xhr.response = xhr.responseType === 'json' ? JSON.parse(request.responseText) : request.responseText;\n"
            + "      xhr._setState(4);\n"
            + "      if (typeof xhr.onload === 'function') {\n"
            + "        xhr.onload({type: 'load', target: xhr});\n"
            + "      }\n"
            + "    };\n"
            + "    XmlHttpRequestImpl(request);\n"
            + "  };\n"
            + "  global.XMLHttpRequest = XMLHttpRequest;\n"
            + "  if (typeof window === 'object' && window !== null) {\n"
            + "    window.XMLHttpRequest = XMLHttpRequest;\n"
            + "  }\n"
            + "})(this);\n";

    private XMLHttpRequestPolyfill() {
    }

    /**
     * Returns the same constant source each time it is called.
     */
    static String getJs() {
        return JS;
    }
}
