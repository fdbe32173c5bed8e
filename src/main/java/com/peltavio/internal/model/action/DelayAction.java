/*
 * Carries a wait time, read from the "delay" parameter in seconds and stored in milliseconds.
 */
package com.peltavio.internal.model.action;

import org.json.JSONObject;

public class DelayAction extends Action {

    static final String ActionPropertiesDelayDurationSeconds = "delay";

    static final double DEFAULT_DELAY = 0.0;
    /**
     * Stays 0 when the action JSON has no params, because initWithJson is then never called.
     */
    private long mDelayMilliseconds;

    public DelayAction(final JSONObject actionJson) {
        super(actionJson);
    }

    public long getDelayMilliseconds() {
        return mDelayMilliseconds;
    }

    @Override
    public ActionType getType() {
        return ActionType.DelayAction;
    }

    @Override
    public void initWithJson(final JSONObject paramsJson) {
        final double secondsDelay = paramsJson.optDouble(ActionPropertiesDelayDurationSeconds, DEFAULT_DELAY);
        // Seconds are scaled and truncated toward zero, so 1.5 gives 1500 ms and 0.0004 gives 0; a
        // missing value, or one that cannot be read as a number, uses the 0.0 default.
        mDelayMilliseconds = (long) (secondsDelay * 1000);
    }
}
