/*
 * Unchecked exception with message and cause constructors; PMRNetworkEndpointException extends it.
 */
package com.peltavio.internal.exception;

public class PMRInitializeException extends RuntimeException {
    public PMRInitializeException(String message) {
        super(message);
    }

    public PMRInitializeException(String message, Throwable cause) {
        super(message, cause);
    }
}
