/*
 * Lists the permission types and options to request and holds follow-up actions for the granted,
 * denied and restricted outcomes. initWithJson copies the "types" and "options" arrays into string
 * arrays and reads "skipWhenGranted". It stores any outcome actions in the shared sub-action map
 * beside the base success and failure entries. Equality adds the flag and both arrays to the base
 * comparison, which already covers the outcome actions through the map.
 */
package com.peltavio.internal.model.action;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class PermissionAction extends Action {

    /**
     * Null when params lack an "options" array, while a zero-length JSON array gives an empty
     * array; Arrays.equals treats these two cases as different.
     */
    String[] mPermissionOptions;
    String[] mPermissionTypes;
    boolean mSkipWhenGranted;

    static final String ActionPropertiesParametersRestrictedActionKey = "restrictedAction";
    static final String ActionPropertiesParametersGrantedActionKey = "grantedAction";
    static final String ActionPropertiesParametersDeniedActionKey = "deniedAction";
    static final String ActionPropertiesPermissionGranted = "skipWhenGranted";

    public PermissionAction(final JSONObject actionJson) {
        super(actionJson);
    }

    @Override
    public void initWithJson(final JSONObject paramsJson) {
        int index;

        // optJSONArray yields null for a missing key or a non-array value, which leaves the field
        // null.
        final JSONArray permissionTypes = paramsJson.optJSONArray(ActionPropertiesTypes);
        if (permissionTypes != null) {
            mPermissionTypes = new String[permissionTypes.length()];
            for (index = 0; index < permissionTypes.length(); index++) {
                // optString turns non-string elements into their text, so [1, "camera"] becomes
                // {"1", "camera"}.
                mPermissionTypes[index] = permissionTypes.optString(index);
            }
        }

        final JSONArray permissionOptions = paramsJson.optJSONArray(ActionPropertiesOptions);
        if (permissionOptions != null) {
            mPermissionOptions = new String[permissionOptions.length()];
            for (index = 0; index < permissionOptions.length(); index++) {
                mPermissionOptions[index] = permissionOptions.optString(index);
            }
        }

        // Defaults to false when the key is missing.
        mSkipWhenGranted = paramsJson.optBoolean(ActionPropertiesPermissionGranted);

        // Each outcome action is stored only when present, so its getter can return null, unlike
        // PurchaseAction, which substitutes EmptyAction.
        final JSONObject grantedActionJson = paramsJson.optJSONObject(ActionPropertiesParametersGrantedActionKey);
        if (grantedActionJson != null) {
            mSubActions.put(ActionPropertiesParametersGrantedActionKey, ActionFactory.getAction(grantedActionJson));
        }

        final JSONObject deniedActionJson = paramsJson.optJSONObject(ActionPropertiesParametersDeniedActionKey);
        if (deniedActionJson != null) {
            mSubActions.put(ActionPropertiesParametersDeniedActionKey, ActionFactory.getAction(deniedActionJson));
        }

        final JSONObject restrictedActionJson = paramsJson.optJSONObject(ActionPropertiesParametersRestrictedActionKey);
        if (restrictedActionJson != null) {
            mSubActions.put(ActionPropertiesParametersRestrictedActionKey, ActionFactory.getAction(restrictedActionJson));
        }
    }

    public Action getPermissionDeniedAction() {
        return mSubActions.get(ActionPropertiesParametersDeniedActionKey);
    }

    public Action getPermissionGrantedAction() {
        return mSubActions.get(ActionPropertiesParametersGrantedActionKey);
    }

    public Action getPermissionRestrictedAction() {
        return mSubActions.get(ActionPropertiesParametersRestrictedActionKey);
    }

    /**
     * Returns the stored array itself, so changing its elements changes this action, and it can be
     * null.
     */
    public String[] getPermissionOptions() {
        return mPermissionOptions;
    }

    public boolean isSkipWhenGranted() {
        return mSkipWhenGranted;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result;
        if (this == o) {
            result = true;
        } else if (!(o instanceof PermissionAction) || !super.equals(o)) {
            result = false;
        } else {
            final PermissionAction that = (PermissionAction) o;

            result = mSkipWhenGranted == that.mSkipWhenGranted
                    && Arrays.equals(mPermissionTypes, that.mPermissionTypes)
                    && Arrays.equals(mPermissionOptions, that.mPermissionOptions);

        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Arrays.hashCode(mPermissionTypes);
        result = 31 * result + Arrays.hashCode(mPermissionOptions);
        result = 31 * result + (mSkipWhenGranted ? 1 : 0);
        return result;
    }

    public String[] getPermissionTypes() {
        return mPermissionTypes;
    }

    @Override
    public ActionType getType() {
        return ActionType.Permission;
    }
}
