/*
 * Handles the "close" type; it reads no parameters of its own and carries only the base params and
 * sub-actions.
 */
package com.peltavio.internal.model.action;

import org.json.JSONObject;

public class CloseAction extends Action {

    public CloseAction(final JSONObject actionJson) {
        super(actionJson);
    }

    @Override
    public void initWithJson(final JSONObject paramsJson) {
        //do nothing
    }

    @Override
    public ActionType getType() {
        return ActionType.Close;
    }
}
