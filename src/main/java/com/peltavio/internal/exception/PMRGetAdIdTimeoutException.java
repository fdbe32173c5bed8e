package com.peltavio.internal.exception;

/**
 * Thrown when the SDK times out while getting the advertising id
 */
public class PMRGetAdIdTimeoutException extends RuntimeException {
    public PMRGetAdIdTimeoutException(String message) {
        super(message);
    }

    public PMRGetAdIdTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
