/*
 * Models an action that submits a named trigger, with a flag for whether a loading overlay should
 * be shown. initWithJson reads both values from the action's parameter JSON, and the getters only
 * return what it stored.
 */
package com.peltavio.internal.model.action;

import org.json.JSONObject;

/**
 * An action for submitting a trigger to primer
 */
public class SubmitTriggerAction extends Action {
    static final String TRIGGER_NAME = "trigger";

    boolean mShouldPresentLoadingOverlay;
    String mTriggerName;

    public SubmitTriggerAction(JSONObject actionJson) {
        super(actionJson);
    }

    public boolean getShouldPresentLoadingOverlay() {
        return mShouldPresentLoadingOverlay;
    }

    public String getTriggerName() {
        return mTriggerName;
    }

    @Override
    public ActionType getType() {
        return ActionType.SubmitTrigger;
    }

    @Override
    public void initWithJson(JSONObject paramsJson) {
        // If the key is absent or not a boolean, optBoolean falls back to true, so the overlay is
        // shown unless the parameters turn it off.
        mShouldPresentLoadingOverlay = paramsJson.optBoolean("presentLoadingOverlay", true);
        // With a null fallback, a missing "trigger" key leaves the name null instead of an empty
        // string.
        mTriggerName = paramsJson.optString(TRIGGER_NAME, null);
    }
}
