/*
 * Represents a placeholder action built from an empty JSON object, so it has no params and no
 * sub-actions, and it parcels as "{}".
 */
package com.peltavio.internal.model.action;

import org.json.JSONObject;

public class EmptyAction extends Action {

    public EmptyAction() {
        super(new JSONObject());
    }

    @Override
    public void initWithJson(final JSONObject paramsJson) {
        //nothing to do
    }

    @Override
    public ActionType getType() {
        return ActionType.Empty;
    }
}
