package com.calletro.atom.model;

/**
 * Error answer of a data-source (JS pipes) request: the status code and a message.
 */
public class APAtomError {

    protected int code;
    protected String message;

    public int getCode() {
        return code;
    }
}
