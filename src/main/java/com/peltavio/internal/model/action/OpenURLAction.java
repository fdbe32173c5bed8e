/*
 * Holds a URL and a flag saying whether to close itself, read from the "url" and "closeSelf"
 * parameters. Both fields join the base params and sub-actions in equals and hashCode, and
 * toString appends them.
 */
package com.peltavio.internal.model.action;

import org.json.JSONObject;

public class OpenURLAction extends Action {
    /**
     * False when the action JSON has no params, since initWithJson then never runs, but true when
     * params exist and omit "closeSelf".
     */
    boolean mShouldCloseSelf;
    private String mUrlString;
    static final String PMRActionPropertiesParametersURLKey = "url";
    static final String PMRActionPropertiesParametersCloseSelfKey = "closeSelf";

    protected OpenURLAction(final JSONObject actionJson) {
        super(actionJson);
    }

    @Override
    public ActionType getType() {
        return ActionType.OpenURL;
    }

    @Override
    public void initWithJson(final JSONObject paramsJson) {
        // A missing "url" gives an empty string here, while an action with no params leaves
        // mUrlString null.
        mUrlString = paramsJson.optString(PMRActionPropertiesParametersURLKey);
        mShouldCloseSelf = paramsJson.optBoolean(PMRActionPropertiesParametersCloseSelfKey, true);
    }

    public String getUrlString() {
        return mUrlString;
    }

    public boolean shouldCloseSelf() {
        return mShouldCloseSelf;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result;
        if (this == o) {
            result = true;
        } else if (!(o instanceof OpenURLAction) || !super.equals(o)) {
            result = false;
        } else {
            final OpenURLAction that = (OpenURLAction) o;

            if (mShouldCloseSelf != that.mShouldCloseSelf) {
                result = false;
            } else {
                if (mUrlString != null) {
                    result = mUrlString.equals(that.mUrlString);
                } else {
                    result = that.mUrlString == null;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mUrlString != null ? mUrlString.hashCode() : 0);
        result = 31 * result + (mShouldCloseSelf ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return super.toString() + " :: url = " + mUrlString + " shouldCloseSelf = " + mShouldCloseSelf;
    }
}
