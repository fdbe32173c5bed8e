/*
 * Keeps one ValidationGroup per screen key, created on demand, and uses these groups to apply
 * client-reported errors, find invalid screens and collect entered field values. A list of secure
 * input keys, filled from the launch response's secure_input_keys array, filters what
 * getSavableProperties returns and answers isItemSecure. Going back in a flow drops the groups of
 * the screens being left. Logout clears both the groups and the secure keys.
 */
package com.peltavio.internal.manager;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.peltavio.callbacks.ValidationResult;
import com.peltavio.internal.model.Screen;
import com.peltavio.internal.model.ValidationGroup;
import com.peltavio.internal.model.ValidationItem;
import com.peltavio.internal.utils.log.PrimerLog;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ValidationManager {

    /**
     * Keyed by screen key; getGroupForPrimerRootView is the only place in this class that adds
     * entries.
     */
    final Map<String, ValidationGroup> groupMap = new ArrayMap<>();

    final PhoneManager mPhoneManager;

    final static String TAG = "ValidationManager";

    /**
     * Appended to on every launch response, so a repeated key list adds duplicates until
     * handleLogout clears it.
     */
    LinkedList<String> mSecureInputKeys = new LinkedList<>();

    /**
     * Constructor
     *
     * @param phoneManager A {@link PhoneManager} instance
     */
    public ValidationManager(PhoneManager phoneManager) {
        this.mPhoneManager = phoneManager;
    }

    ///////////////////////////////////////////////////////////////////////////
    // VALIDATION TRACKING
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Marks the fields reported by the client as invalid, forces their error messages to show
     * and applies the given error messages
     */
    public void handleValidationResult(ValidationResult validationResult) {
        if (validationResult == null) {
            return;
        }
        List<String> invalidFields = validationResult.getInvalidFields();
        Map<String, String> errors = validationResult.getErrorMessagesForFields();
        // Every group is searched for every invalid field. A field absent from one group therefore
        // logs an error for that group even if another group holds it.
        for (ValidationGroup group : groupMap.values()) {
            for (String invalidField : invalidFields) {
                ValidationItem item = group.getItemForName(invalidField);
                if (item == null) {
                    PrimerLog.e(TAG, "Client gave us field key : " + invalidField + " but we don't have it in our validation manager");
                    continue;
                }

                item.setIsValid(false);
                item.setShouldForceShowErrorMessage(true);
                // Without a message for the field, the item is still marked invalid and forced to
                // show whatever message it already has.
                if (errors.containsKey(invalidField)) {
                    item.setErrorMessage(errors.get(invalidField));
                }
            }
        }
    }

    public ValidationGroup getGroupForPrimerRootView(String screenKey) {
        ValidationGroup group;
        // Returns the existing group or creates and registers an empty one, so repeated calls with
        // one key share the same group.
        if (groupMap.containsKey(screenKey)) {
            group = groupMap.get(screenKey);
        } else {
            group = new ValidationGroup(screenKey);
            groupMap.put(screenKey, group);
        }
        return group;
    }

    public String getLastInvalidScreenKey(List<String> allScreens) {
        // Returns the first screen in list order whose group is invalid, or null if all are valid.
        // Every key in allScreens must already have a group.
        for (String screenKey : allScreens) {
            ValidationGroup group = groupMap.get(screenKey);
            if (!group.isValid()) {
                return group.getKey();
            }
        }
        return null;
    }

    public void clearValidationGroupsPopToScreen(Screen responseScreen, String screenKeyToGoBackTo) {
        if (responseScreen == null || TextUtils.isEmpty(screenKeyToGoBackTo)) {
            PrimerLog.d(TAG, "current screen: %s is null or popToScreenKey is empty :%s ", responseScreen, screenKeyToGoBackTo);
            return;
        }
        // Removes groups from the current screen back to and including the target. For flow
        // [a,b,c,d] with current d and target b, indexes 3 down to 1 remove d, c and b, which
        // leaves a.
        String currentScreenKey = responseScreen.getKey();

        List<String> screensListForFlow = responseScreen.getFlow().getScreenKeys();

        int startIndexForRemoval = screensListForFlow.indexOf(screenKeyToGoBackTo);
        int endIndexForRemoval = screensListForFlow.indexOf(currentScreenKey);
        // Nothing is removed if either key is missing from the flow or the target does not come
        // before the current screen.
        if (endIndexForRemoval < 0 || startIndexForRemoval < 0 || startIndexForRemoval >= endIndexForRemoval) {
            return;
        }

        PrimerLog.d(TAG, "should remove %d validation groups", endIndexForRemoval - startIndexForRemoval);
        for (int i = endIndexForRemoval; i >= startIndexForRemoval; i--) {
            String screenKeyToRemove = screensListForFlow.get(i);
            ValidationGroup removedValidationGroup = groupMap.remove(screenKeyToRemove);
            if (removedValidationGroup == null) {
                PrimerLog.d(TAG, "No Validation group found for screenkey %s", screenKeyToRemove);
            } else {
                PrimerLog.d(TAG, "removed ValidationGroup %s for screenkey %s", removedValidationGroup, screenKeyToRemove);
            }
        }

    }

    public List<ValidationItem> getAllItems() {
        List<ValidationItem> list = new LinkedList<>();
        Collection<ValidationGroup> groups = groupMap.values();
        for (ValidationGroup group : groups) {
            list.addAll(group.getAllItems());
        }
        return list;
    }

    public PhoneManager getPhoneManager() {
        return mPhoneManager;
    }

    public Map<String, Object> getAllProperties(List<String> screenKeys) {
        Map<String, Object> allKeyValues = new ArrayMap<>();
        if (screenKeys != null) {
            // Goes in screenKeys order, so a field name used on two screens keeps the later
            // screen's value.
            for (String screenKey : screenKeys) {
                ValidationGroup group = groupMap.get(screenKey);
                if (group != null) {
                    allKeyValues.putAll(group.getAllFields());
                }
            }
        }
        return allKeyValues;
    }

    /**
     * Returns a Map containing the savable fields of the validation groups for the given screens,
     * leaving out every key that is marked as secure
     */
    public Map<String, Object> getSavableProperties(List<String> screenKeys) {
        Map<String, Object> savableKeyValues = new ArrayMap<>();
        if (screenKeys != null) {
            // Here the groups are walked in map order, so for a field shared by screens the
            // winning value follows the map's order, not screenKeys.
            for (ValidationGroup validationGroup : groupMap.values()) {
                if (screenKeys.contains(validationGroup.getKey())) {
                    savableKeyValues.putAll(validationGroup.getAllSavableFields());
                }
            }


            // Erase all possible secure input keys from the user properties Map
            Iterator<String> savableKeys = savableKeyValues.keySet().iterator();
            // Removal goes through the iterator so the key set can be changed while it is being
            // walked.
            while (savableKeys.hasNext()) {
                String savableKey = savableKeys.next();
                if (mSecureInputKeys.contains(savableKey)) {
                    savableKeys.remove();
                    PrimerLog.d(TAG, "going to ignore property %s because it is marked as secure", savableKey);
                }
            }
        }
        return savableKeyValues;
    }

    public void handleLaunchResponse(JSONObject fullJson) {
        if (fullJson != null) {
            // check for any secure input keys
            JSONArray secureInputKeysArray = fullJson.optJSONArray("secure_input_keys");
            if (secureInputKeysArray != null) {
                // add each supported property name to the "mSecureInputKeys" list
                try {
                    // An exception ends the loop, but keys already added are kept.
                    for (int i = 0; i < secureInputKeysArray.length(); i++) {
                        Object o = secureInputKeysArray.get(i);
                        mSecureInputKeys.add(o.toString());
                    }
                } catch (Exception e) {
                    PrimerLog.e(TAG, "Exception trying to parse secure input keys from launch response", e);
                }
            }

        }
    }

    public void handleLogout() {
        groupMap.clear();
        mSecureInputKeys.clear();
    }

    public boolean isItemSecure(ValidationItem validationItem) {
        // A null item counts as not secure; otherwise its user property name is looked up in the
        // secure key list.
        if (validationItem == null) {
            return false;
        }
        String userPropertyName = validationItem.getUserPropertyName();
        return mSecureInputKeys.contains(userPropertyName);
    }
}
