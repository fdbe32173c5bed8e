/*
 * Holds the validation state of one input field, read from its validation JSON with defaults for
 * any missing options. Its value, validity, error message and visibility level are set later by
 * callers, and the visibility level decides whether the value is saved, sent, or hidden from logs.
 */
package com.peltavio.internal.model;

import com.peltavio.internal.exception.PMRRuntimeException;

import org.json.JSONObject;

public class ValidationItem {

    public enum VisibilityLevel {Normal, Secure, Internal}

    /**
     * Starts true, so an item counts as valid until setIsValid(false) is called.
     */
    boolean mIsValid = true, mShouldForceShowErrorMessage;

    /**
     * Stays null until setValue; ValidationGroup's field maps skip items whose value is null.
     */
    Object mValue = null;

    String mKey, mErrorMessage, mInheritsFromKey, mUserPropertyValue;

    boolean mIsOptional, mIsUnique;

    VisibilityLevel mVisibilityLevel;

    /**
     * A null JSON throws PMRRuntimeException. Missing options default to false for isOptional and
     * isUnique, to the key for the property name, and to "Invalid input." for the error message.
     */
    public ValidationItem(String key, JSONObject validationJson) {
        if (validationJson == null) {
            throw new PMRRuntimeException("No Json parameter for creating a ValidationItem for key " + key);
        }

        mKey = key;

        // Defaults for the member variables, basically taken from the json file
        mIsOptional = validationJson.optBoolean("isOptional");
        mIsUnique = validationJson.optBoolean("isUnique");
        // default if its not in the JSON to the key
        mUserPropertyValue = validationJson.optString("userPropertyName", mKey);
        mErrorMessage = validationJson.optString("errorMessage", "Invalid input.");

        // Stays null when the JSON has no "inheritsFrom" entry.
        mInheritsFromKey = validationJson.optString("inheritsFrom", null);

        // Initially set to Normal
        mVisibilityLevel = VisibilityLevel.Normal;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getInheritsFromKey() {
        return mInheritsFromKey;
    }

    public String getKey() {
        return mKey;
    }

    public String getUserPropertyName() {
        return mUserPropertyValue;
    }

    public Object getValue() {
        return mValue;
    }

    public VisibilityLevel getVisibilityLevel() {
        return mVisibilityLevel;
    }

    public boolean isOptional() {
        return mIsOptional;
    }

    public boolean isUnique() {
        return mIsUnique;
    }

    public boolean isValid() {
        return mIsValid;
    }

    /**
     * True when the field is required or must be unique: an optional unique field still needs
     * checking, while an optional non-unique one does not.
     */
    public boolean requiresValidation() {
        return !mIsOptional || mIsUnique;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public void setIsValid(boolean isValid) {
        mIsValid = isValid;
    }

    public void setShouldForceShowErrorMessage(boolean forceShowingErrorMessage) {
        mShouldForceShowErrorMessage = forceShowingErrorMessage;
    }

    public void setValue(Object value) {
        this.mValue = value;
    }

    public void setVisibilityLevel(VisibilityLevel visibilityLevel) {
        mVisibilityLevel = visibilityLevel;
    }

    public boolean shouldForceShowErrorMessage() {
        return mShouldForceShowErrorMessage;
    }

    @Override
    public String toString() {
        StringBuilder sBuilder = new StringBuilder();
        // A Secure item prints "(secure)" instead of its value, so logStatus never writes secure
        // input to the log.
        sBuilder.append("key = ").append(mKey).append(", ")
                .append("mIsOptional = ").append(mIsOptional).append(", ")
                .append("mIsUnique = ").append(mIsUnique).append(", ")
                .append("mValue = ").append(VisibilityLevel.Secure.equals(mVisibilityLevel) ? "(secure)" : mValue).append(", ")
                .append("mUserPropertyValue = ").append(mUserPropertyValue).append(", ")
                .append("mIsValid = ").append(mIsValid);
        return sBuilder.toString();
    }
}
