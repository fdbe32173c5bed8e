/*
 * Handles the "alert" type, keeping only the base params and success and failure sub-actions; its
 * initWithJson reads nothing.
 */
package com.peltavio.internal.model.action;

import org.json.JSONObject;

public class AlertAction extends Action {

    public AlertAction(final JSONObject actionJson) {
        super(actionJson);
    }

    @Override
    public ActionType getType() {
        return ActionType.Alert;
    }

    @Override
    public void initWithJson(final JSONObject paramsJson) {

    }
}
