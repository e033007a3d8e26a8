package com.calletro.util.asynctask;

/**
 * Callback of an asynchronous load: onTaskStart when it begins, then either onTaskComplete with
 * the result or handleException with the failure.
 *
 * @param <T> the result type
 */
public interface AsyncTaskListener<T> {

    void onTaskStart();

    void onTaskComplete(T result);

    void handleException(Exception exception);
}
