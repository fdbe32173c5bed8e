/*
 * Names a target screen through the "screenName" parameter; equality and hashing extend the base
 * comparison with that name.
 */
package com.peltavio.internal.model.action;

import org.json.JSONObject;

public class JumpToScreenAction extends Action {

    static final String ActionPropertiesJumpToScreenName = "screenName";
    private String mJumpScreenName;

    protected JumpToScreenAction(final JSONObject actionJson) {
        super(actionJson);
    }

    public String getJumpToScreenName() {
        return mJumpScreenName;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result;

        if (this == o) {
            result = true;
        } else if (!(o instanceof JumpToScreenAction)) {
            result = false;
        } else if (!super.equals(o)) {
            result = false;
        } else {
            final JumpToScreenAction that = (JumpToScreenAction) o;

            // Compares null-safely, so two missing names count as equal.
            if (mJumpScreenName != null) {
                result = mJumpScreenName.equals(that.mJumpScreenName);
            } else {
                result = that.mJumpScreenName == null;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mJumpScreenName != null ? mJumpScreenName.hashCode() : 0);
        return result;
    }

    @Override
    public void initWithJson(final JSONObject paramsJson) {
        // Falls back to null, not an empty string, so a missing name reads as null; without params
        // the field also stays null.
        mJumpScreenName = paramsJson.optString(ActionPropertiesJumpToScreenName, null);
    }

    @Override
    public ActionType getType() {
        return ActionType.JumpToScreen;
    }
}
