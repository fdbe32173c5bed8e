/*
 * Handles the "previous" type; it adds no fields and relies on the base params and sub-actions.
 */
package com.peltavio.internal.model.action;

import org.json.JSONObject;

public class PreviousAction extends Action {
    public PreviousAction(final JSONObject actionJson) {
        super(actionJson);
    }

    public ActionType getType() {
        return ActionType.Previous;
    }

    public void initWithJson(JSONObject paramsJson) {

    }
}
