/*
 * Handles the "next" type; it adds no fields and relies on the base params and sub-actions.
 */
package com.peltavio.internal.model.action;

import org.json.JSONObject;

public class NextAction extends Action {
    public NextAction(final JSONObject actionJson) {
        super(actionJson);
    }

    public ActionType getType() {
        return ActionType.Next;
    }

    public void initWithJson(JSONObject paramsJson) {

    }
}
