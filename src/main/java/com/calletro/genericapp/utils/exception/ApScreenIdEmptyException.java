/*
 * Builds a checked exception whose message names the model lacking a screen ID, substituting
 * placeholder text when the ID is null.
 */
package com.calletro.genericapp.utils.exception;

public class ApScreenIdEmptyException extends Exception {
    private final static String PRE_MESSAGE = "Model: ";
    private final static String POST_MESSAGE = " has not been assigned an screen ID";

    public ApScreenIdEmptyException(String modelId) {
        super(PRE_MESSAGE.concat(modelId !=null ? modelId : "null apModelId").concat(POST_MESSAGE));
    }

}
