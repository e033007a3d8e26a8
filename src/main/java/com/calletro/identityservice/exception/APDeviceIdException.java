package com.calletro.identityservice.exception;

/**
 * The device identifier could not be read, because the phone-state permission was denied.
 */
public class APDeviceIdException extends Exception {

    public APDeviceIdException() {
        super("The device identifier is not available: the phone state permission was denied");
    }
}
