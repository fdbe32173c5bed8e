/*
 * Extends IllegalStateException and serves as the base of PMRInvalidJSONException.
 */
package com.peltavio.internal.exception;

public class PMRIllegalStateException extends IllegalStateException {
    public PMRIllegalStateException(String message) {
        super(message);
    }

    public PMRIllegalStateException(String s, Throwable cause) {
        super(s, cause);
    }
}
