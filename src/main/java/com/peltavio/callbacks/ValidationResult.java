/*
 * Nothing sets the valid flag back to true, so one invalidate call of either kind makes the result
 * invalid for good. A whole-result message and per-field entries can both be present on the same
 * result.
 */
package com.peltavio.callbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the host app answers about submitted fields: valid when new; invalidated as a whole with a
 * message, or field by field.
 */
public class ValidationResult {

    private boolean mIsValid = true;
    private String mDefaultErrorMessage;
    private final List<String> mInvalidFields = new ArrayList<>();
    private final Map<String, String> mErrorMessagesForFields = new HashMap<>();

    public boolean isValid() {
        return mIsValid;
    }

    public String getDefaultErrorMessage() {
        return mDefaultErrorMessage;
    }

    /**
     * These getters return the live list and map rather than copies, so a caller's changes alter
     * this result.
     */
    public List<String> getInvalidFields() {
        return mInvalidFields;
    }

    public Map<String, String> getErrorMessagesForFields() {
        return mErrorMessagesForFields;
    }

    public void invalidateWithErrorMessage(String errorMessage) {
        mIsValid = false;
        mDefaultErrorMessage = errorMessage;
    }

    public void invalidateField(String fieldName, String errorMessage) {
        mIsValid = false;
        // A field is listed once however often it is invalidated. A later non-null message
        // replaces its earlier one, while a null message leaves the earlier one in place.
        if (!mInvalidFields.contains(fieldName)) {
            mInvalidFields.add(fieldName);
        }
        if (errorMessage != null) {
            mErrorMessagesForFields.put(fieldName, errorMessage);
        }
    }
}
