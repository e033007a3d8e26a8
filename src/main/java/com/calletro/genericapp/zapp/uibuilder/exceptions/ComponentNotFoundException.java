/*
 * Signals that a named component is missing from the XML-driven metadata. COMPONENET_NOT_FOUND is
 * a format template whose %s takes the component name; apply String.format before passing it to
 * the message constructor.
 */
package com.calletro.genericapp.zapp.uibuilder.exceptions;

public class ComponentNotFoundException extends ComponentMetadataException {

    public final static String COMPONENET_NOT_FOUND = "The %s was not found. Please check your XML";

    public ComponentNotFoundException() {
        super();
    }

    public ComponentNotFoundException(Throwable ex) {
        super(ex);
    }

    public ComponentNotFoundException(String message) {
        super(message);
    }
}
