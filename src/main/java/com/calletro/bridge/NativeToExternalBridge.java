package com.calletro.bridge;

/**
 * The way back from a native command to its caller: a result for the page's callback, an error,
 * or a message for the host's own handler.
 */
public interface NativeToExternalBridge {

    void invokeExternalCallback(String result);

    void invokeExternalErrorHandler(Throwable error);

    /**
     * @param what one of the JSInterface message codes
     * @param obj  the message's payload, or null
     */
    void invokeInternalHandler(int what, Object obj);
}
