package com.calletro.listeners.results;

/**
 * Receives the outcome of an operation that either succeeds or not.
 */
public interface BooleanListener {
    void onResult(boolean result);
}
