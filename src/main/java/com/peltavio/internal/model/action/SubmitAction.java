/*
 * Handles the "submitSignup" type; it reads no parameters and carries only the base params and
 * sub-actions.
 */
package com.peltavio.internal.model.action;

import org.json.JSONObject;

public class SubmitAction extends Action {

    public SubmitAction(final JSONObject actionJson) {
        super(actionJson);
    }

    @Override
    public ActionType getType() {
        return ActionType.Submit;
    }

    @Override
    public void initWithJson(final JSONObject paramsJson) {
        //nothing to do here
    }
}
