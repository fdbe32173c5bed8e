/*
 * Subclass of IllegalArgumentException, so existing catch blocks for that type also catch it.
 */
package com.peltavio.internal.exception;

public class PMRIllegalArgumentException extends IllegalArgumentException {
    public PMRIllegalArgumentException(String message) {
        super(message);
    }

    public PMRIllegalArgumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
