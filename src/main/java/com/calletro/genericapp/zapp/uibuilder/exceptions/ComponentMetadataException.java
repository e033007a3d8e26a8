package com.calletro.genericapp.zapp.uibuilder.exceptions;

/**
 * Unchecked failure while building component metadata from a layout family.
 */
public class ComponentMetadataException extends RuntimeException {

    public ComponentMetadataException() {
        super();
    }

    public ComponentMetadataException(Throwable ex) {
        super(ex);
    }

    public ComponentMetadataException(String message) {
        super(message);
    }
}
