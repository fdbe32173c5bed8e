/*
 * Submits field values and carries one flag, whether to show a loading overlay, read from
 * "presentLoadingOverlay".
 */
package com.peltavio.internal.model.action;

import org.json.JSONObject;

public class SubmitFieldsAction extends Action {

    private boolean mShouldPresentLoadingOverlay;

    public SubmitFieldsAction(final JSONObject actionJson) {
        super(actionJson);
    }

    @Override
    public void initWithJson(final JSONObject paramsJson) {
        // Defaults to true when the key is missing; an action with no params keeps false, since
        // this method is then not called.
        mShouldPresentLoadingOverlay = paramsJson.optBoolean(ActionPropertiesShouldPresentLoadingOverlayKey, true);
    }

    @Override
    public ActionType getType() {
        return ActionType.SubmitFields;
    }

    public boolean getShouldPresentLoadingOverlay() {
        return mShouldPresentLoadingOverlay;
    }
}
