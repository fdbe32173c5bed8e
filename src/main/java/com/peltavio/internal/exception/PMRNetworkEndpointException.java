/*
 * Specializes PMRInitializeException, so code catching initialize failures also catches endpoint
 * failures.
 */
package com.peltavio.internal.exception;

public class PMRNetworkEndpointException extends PMRInitializeException {

    public PMRNetworkEndpointException(String message) {
        super(message);
    }

    public PMRNetworkEndpointException(String message, Throwable cause) {
        super(message, cause);
    }
}
