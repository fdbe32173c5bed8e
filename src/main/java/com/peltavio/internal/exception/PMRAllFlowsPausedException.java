/*
 * Unchecked exception whose only constructor supplies a fixed message.
 */
package com.peltavio.internal.exception;

public class PMRAllFlowsPausedException extends RuntimeException {
    /**
     * Shared text; callers cannot override it.
     */
    private static final String message = "No Flows or Screens in response. " +
            "Most likely all flows have been paused.";

    public PMRAllFlowsPausedException() {
        super(message);
    }
}
