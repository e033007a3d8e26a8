package com.calletro.listeners.results;

/**
 * Told once whether an operation finished or failed.
 */
public interface SuccessListener {
    void onSuccess();

    void onError(Exception e);
}
