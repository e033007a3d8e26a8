package com.calletro.util.exception;

/**
 * Exception of the app's own loaders, wrapping the failure that caused it.
 */
public class APException extends Exception {

    public APException(String message) {
        super(message);
    }

    public APException(Exception cause) {
        super(cause != null ? cause.getMessage() : null, cause);
    }

    /**
     * A failed server request: either an error response, with its status code, or a failure
     * to connect or read, with its cause (code 0).
     */
    public static class APConnectionException extends APException {

        private final int code;

        public APConnectionException(int code) {
            super("Server responded with status " + code);
            this.code = code;
        }

        public APConnectionException(Exception cause) {
            super(cause);
            this.code = 0;
        }

        /**
         * The HTTP status code, or 0 when there was no response.
         */
        public int getCode() {
            return code;
        }
    }
}
