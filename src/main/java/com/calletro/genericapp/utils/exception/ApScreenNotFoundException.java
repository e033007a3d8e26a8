/*
 * Builds a checked exception whose message appends the requested screen ID to a fixed
 * registry-miss text.
 */
package com.calletro.genericapp.utils.exception;

public class ApScreenNotFoundException extends Exception {
    private final static String MESSAGE = "Screen registry does not contain a screen with id: ";

    public ApScreenNotFoundException(String screenId) {
        super(MESSAGE.concat(screenId));
    }

}
