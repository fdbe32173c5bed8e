/*
 * Narrows PMRIllegalStateException, so handlers for either that type or IllegalStateException
 * catch it.
 */
package com.peltavio.internal.exception;

public class PMRInvalidJSONException extends PMRIllegalStateException {
    public PMRInvalidJSONException(String message) {
        super(message);
    }

    public PMRInvalidJSONException(String s, Throwable cause) {
        super(s, cause);
    }
}
