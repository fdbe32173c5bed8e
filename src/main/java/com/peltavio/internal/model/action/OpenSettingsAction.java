/*
 * Handles the "openSettings" type; it reads no parameters and carries only the base params and
 * sub-actions.
 */
package com.peltavio.internal.model.action;

import org.json.JSONObject;

public class OpenSettingsAction extends Action {

    protected OpenSettingsAction(final JSONObject actionJson) {
        super(actionJson);
    }

    @Override
    public ActionType getType() {
        return ActionType.OpenSettings;
    }

    @Override
    public void initWithJson(final JSONObject paramsJson) {

    }
}
