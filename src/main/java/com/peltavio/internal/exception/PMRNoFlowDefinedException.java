package com.peltavio.internal.exception;

/**
 * Thrown when there are no Flows in the response
 */
public class PMRNoFlowDefinedException extends RuntimeException {
    /**
     * Unchecked; PMRNoScreensInFlowException extends it for a flow that has no screens.
     */
    public PMRNoFlowDefinedException(String message) {
        super(message);
    }

    public PMRNoFlowDefinedException(String message, Throwable cause) {
        super(message, cause);
    }
}
