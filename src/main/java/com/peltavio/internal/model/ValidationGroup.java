/*
 * Groups validation items by name and answers questions about the whole set. Callers add items,
 * and after the items' values and validity are set, they collect field maps filtered by visibility
 * level or uniqueness, list the invalid items, or check whether every item is valid.
 */
package com.peltavio.internal.model;

import android.util.ArrayMap;

import com.peltavio.internal.utils.log.PrimerLog;

import java.util.LinkedList;
import java.util.Map;

public class ValidationGroup {

    private static final String TAG = "ValidationGroup";

    /**
     * Keyed by the name passed to addValidationItem, which can differ from the item's own key.
     */
    final Map<String, ValidationItem> mItemsMap = new ArrayMap<String, ValidationItem>();
    final String mKey;

    public ValidationGroup(String groupName) {
        mKey = groupName;
    }

    /**
     * Null names are ignored; adding under an existing name replaces the earlier item.
     */
    public void addValidationItem(String name, ValidationItem item) {
        if (name != null) mItemsMap.put(name, item);
    }

    public boolean containsItems() {
        return !mItemsMap.isEmpty();
    }

    /**
     * Includes Normal and Secure items but not Internal ones. Entries with a null property name or
     * a null value are skipped.
     */
    public Map<String, Object> getAllFields() {
        Map<String, Object> propertiesMap = new ArrayMap<String, Object>();
        for (ValidationItem item : mItemsMap.values()) {
            if (!ValidationItem.VisibilityLevel.Internal.equals(item.getVisibilityLevel())) {
                String key = item.getUserPropertyName();
                Object value = item.getValue();
                if (key != null && value != null) {
                    propertiesMap.put(key, value);
                }
            }
        }

        return propertiesMap;
    }

    /**
     * Returns a new list, so changing it does not change the group.
     */
    public LinkedList<ValidationItem> getAllItems() {
        LinkedList<ValidationItem> result = new LinkedList<ValidationItem>();
        for (ValidationItem item : mItemsMap.values()) {
            result.add(item);
        }
        return result;
    }

    /**
     * Stricter than getAllFields: only Normal items are kept, so Secure values are left out.
     */
    public Map<String, Object> getAllSavableFields() {
        Map<String, Object> propertiesMap = new ArrayMap<String, Object>();
        for (ValidationItem item : mItemsMap.values()) {
            if (ValidationItem.VisibilityLevel.Normal.equals(item.getVisibilityLevel())) {
                String key = item.getUserPropertyName();
                Object value = item.getValue();
                if (key != null && value != null) {
                    propertiesMap.put(key, value);
                }
            }
        }

        return propertiesMap;
    }

    public LinkedList<ValidationItem> getInvalidItems() {
        LinkedList<ValidationItem> result = new LinkedList<ValidationItem>();
        for (ValidationItem item : mItemsMap.values()) {
            if (!item.isValid()) {
                result.add(item);
            }
        }
        return result;
    }

    public ValidationItem getItemForName(String name) {
        return mItemsMap.get(name);
    }

    public String getKey() {
        return mKey;
    }

    /**
     * Unlike the other field maps, this does not skip null names or values, and two items sharing
     * a property name keep only the last one visited.
     */
    public Map<String, Object> getUniqueFields() {
        Map<String, Object> uniqueMap = new ArrayMap<String, Object>();
        for (ValidationItem validationItem : mItemsMap.values()) {
            if (validationItem.isUnique()) {
                uniqueMap.put(validationItem.getUserPropertyName(), validationItem.getValue());
            }
        }

        return uniqueMap;
    }

    /**
     * An empty group counts as valid.
     */
    public boolean isValid() {
        for (ValidationItem item : mItemsMap.values()) {
            if (!item.isValid()) {
                return false;
            }
        }

        return true;
    }

    public void logStatus() {
        PrimerLog.d(TAG, "----------------status of group------------------");
        PrimerLog.d(TAG, "contains : " + mItemsMap.size() + " validation items");
        for (ValidationItem item : mItemsMap.values()) {
            PrimerLog.d(TAG, "item = " + item);
        }

        PrimerLog.d(TAG, "isGroupValid == " + isValid());
        PrimerLog.d(TAG, "----------------END status of group------------------");
    }
}
