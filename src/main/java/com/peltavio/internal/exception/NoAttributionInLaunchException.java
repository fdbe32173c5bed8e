package com.peltavio.internal.exception;

/**
 * Thrown when deep linked data has no attribution data
 */
public class NoAttributionInLaunchException extends RuntimeException {
    /**
     * Unchecked, so callers are not required to declare or catch it.
     */
    public NoAttributionInLaunchException() {
        super();
    }

    public NoAttributionInLaunchException(String message) {
        super(message);
    }

    public NoAttributionInLaunchException(String message, Throwable cause) {
        super(message, cause);
    }
}
