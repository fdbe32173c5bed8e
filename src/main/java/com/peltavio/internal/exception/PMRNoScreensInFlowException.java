/*
 * Subtype of PMRNoFlowDefinedException that keeps the offending Flow, set once at construction,
 * for handlers via getFlow.
 */
package com.peltavio.internal.exception;

import com.peltavio.internal.model.Flow;

public class PMRNoScreensInFlowException extends PMRNoFlowDefinedException {
    private final Flow mFlow;

    public PMRNoScreensInFlowException(Flow flow, String message) {
        super(message);
        mFlow = flow;
    }

    public Flow getFlow() {
        return mFlow;
    }


}
