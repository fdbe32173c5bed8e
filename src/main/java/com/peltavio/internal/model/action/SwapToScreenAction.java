/*
 * Models an action that swaps to a screen chosen by name, read from the parameter JSON in
 * initWithJson. equals and hashCode both build on the Action base versions and add the screen
 * name, so two actions match only when the base fields match and the names are equal or both null.
 */
package com.peltavio.internal.model.action;

import org.json.JSONObject;

/**
 * An action for swapping to a screen, supplied by name.
 */
public class SwapToScreenAction extends Action {
    static final String ActionPropertiesSwapToScreenName = "screenName";

    private String mScreenName;

    protected SwapToScreenAction(JSONObject actionJson) {
        super(actionJson);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SwapToScreenAction)) return false;
        // Delegating to Action.equals first means a matching screen name alone is not enough for
        // equality.
        if (!super.equals(other)) return false;

        SwapToScreenAction that = (SwapToScreenAction) other;

        // A null-safe comparison: two null names count as equal, while a null and a non-null name
        // do not.
        return mScreenName != null ? mScreenName.equals(that.mScreenName) : that.mScreenName == null;

    }

    @SuppressWarnings("unused")
    public String getScreenName() {
        return mScreenName;
    }

    @Override
    public ActionType getType() {
        return ActionType.SwapToScreen;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes the name in with the usual multiplier of 31 and uses 0 for a null name, which
        // keeps it consistent with equals.
        result = 31 * result + (mScreenName != null ? mScreenName.hashCode() : 0);
        return result;
    }

    @Override
    public void initWithJson(JSONObject paramsJson) {
        // A missing "screenName" key leaves the name null.
        mScreenName = paramsJson.optString(ActionPropertiesSwapToScreenName, null);
    }
}
