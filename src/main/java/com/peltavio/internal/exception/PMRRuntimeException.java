/*
 * Generic unchecked exception offering message-only and message-with-cause constructors, both
 * passed straight to RuntimeException.
 */
package com.peltavio.internal.exception;

public class PMRRuntimeException extends RuntimeException {
    public PMRRuntimeException(String message) {
        super(message);
    }

    public PMRRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
