package com.calletro.listeners.results;

/**
 * Receives a String produced asynchronously, for example a resolved URL.
 */
public interface StringListener {
    void onResult(String result);
}
