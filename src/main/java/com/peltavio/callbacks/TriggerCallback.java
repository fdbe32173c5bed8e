/*
 * Tells the flow whether the host app handled a trigger.
 */
package com.peltavio.callbacks;

public interface TriggerCallback {
    void handled(boolean isSuccess);
}
