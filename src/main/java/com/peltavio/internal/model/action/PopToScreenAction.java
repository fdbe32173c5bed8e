/*
 * Names a screen to pop back to and whether to clear the validation cache, read from "screenName"
 * and "clearValidationCache". Both fields take part in equals, while hashCode uses only the name.
 */
package com.peltavio.internal.model.action;

import org.json.JSONObject;

public class PopToScreenAction extends Action {

    static final String ActionPropertiesClearValidationCache = "clearValidationCache";
    static final String ActionPropertiesPopToScreenName = "screenName";
    /**
     * True when params exist but omit the key, and false when the action has no params, since
     * initWithJson is then skipped.
     */
    private boolean mShouldClearValidationCache;
    private String mScreenName;

    protected PopToScreenAction(final JSONObject actionJson) {
        super(actionJson);
    }

    @Override
    public boolean equals(final Object o) {
        boolean result;

        if (this == o) {
            result = true;
        } else if (!(o instanceof PopToScreenAction)) {
            result = false;
        } else if (!super.equals(o)) {
            result = false;
        } else {
            final PopToScreenAction that = (PopToScreenAction) o;

            // Compares null-safely, so two missing names match.
            final boolean matchingScreenNames = mScreenName != null ? mScreenName.equals(that.mScreenName) : that.mScreenName == null;
            final boolean matchingCacheFlag = mShouldClearValidationCache == that.mShouldClearValidationCache;
            result = matchingScreenNames && matchingCacheFlag;
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Leaves out the cache flag; actions that are equal under equals still share a hash,
        // because they share the name.
        int result = super.hashCode();
        result = 31 * result + (mScreenName != null ? mScreenName.hashCode() : 0);
        return result;
    }

    @Override
    public void initWithJson(final JSONObject paramsJson) {
        // A missing name reads as null rather than as an empty string.
        mScreenName = paramsJson.optString(ActionPropertiesPopToScreenName, null);
        mShouldClearValidationCache = paramsJson.optBoolean(ActionPropertiesClearValidationCache, true);
    }

    @Override
    public ActionType getType() {
        return ActionType.PopToScreen;
    }

    public String getPopToScreenName() {
        return mScreenName;
    }

    public boolean shouldClearValidationCache() {
        return mShouldClearValidationCache;
    }
}
