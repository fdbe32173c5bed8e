/*
 * Holds a thread-safe map of string variables and puts their values into text wherever a {key}
 * placeholder appears. Values come from attribution and user property JSON, from the validation
 * items of a screen being left, and from SKU inventory details. getText and discloseVariables do
 * the substitution, and unknown keys become an empty string.
 */
package com.peltavio.internal.manager;

import android.view.ViewGroup;

import com.peltavio.internal.conductor.controller.ScreenController;
import com.peltavio.internal.model.ValidationGroup;
import com.peltavio.internal.model.ValidationItem;
import com.peltavio.internal.utils.PrimerUtils;
import com.peltavio.internal.utils.log.PrimerLog;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.peltavio.libs.google.Inventory;
import com.peltavio.libs.google.SkuDetails;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DynamicVariableManager implements PurchaseManager.InventoryReceivedListener, ControllerChangeHandler.ControllerChangeListener {

    private static final String TAG = "DynamicVariableManager";
    /**
     * Matches braces around word characters, dots, asterisks and plus signs, or around nothing, so
     * both {return.sender.name} and {} match.
     */
    private static final String REGEX = "\\{([\\w\\.*+]+)?\\}";
    final ConcurrentHashMap<String, String> mVariableMap = new ConcurrentHashMap<>();
    final ValidationManager mValidationManager;
    private static final Pattern pattern = Pattern.compile(REGEX);

    public DynamicVariableManager(ValidationManager validationManager) {
        this.mValidationManager = validationManager;
        PrimerLog.d(TAG, "DynamicVariableManager() constructor");
    }

    /**
     * Looks up the validation group for the screen key and stores each item's value, as a string,
     * under its user property name. If there is no group, nothing changes.
     */
    private void appendVariablesFromScreen(String screenKey) {
        ValidationGroup group = mValidationManager.getGroupForPrimerRootView(screenKey);
        if (group != null) {
            for (ValidationItem item : group.getAllItems()) {
                String value = PrimerUtils.getStringForObject(item.getValue());
                add(item.getUserPropertyName(), value);
            }
        }
    }

    public static boolean hasVariables(String fieldString) {
        Matcher matcher = pattern.matcher(fieldString);
        return matcher.find();
    }

    public static boolean hasVariables(JSONObject fieldObject) {
        return hasVariables(fieldObject.toString());
    }

    /**
     * Null keys or values are ignored. Keys are trimmed before storing, so " name " is saved as
     * "name" and has to be looked up that way.
     */
    public void add(String k, String v) {
        if (k != null && v != null) {
            if (mVariableMap.containsKey(k)) {
                mVariableMap.remove(k);
            }
            mVariableMap.put(k.trim(), v.trim());
        }
    }

    public void appendVariablesFromJson(JSONObject json) {
        appendVariablesFromJson(json, "");
    }

    /**
     * Adds the prefix with a dot unless it is null or empty; for example, prefix return and key
     * campaign give return.campaign. Entries whose optString result is null are skipped.
     */
    public void appendVariablesFromJson(JSONObject json, String prefix) {
        if (json != null) {
            for (Iterator<String> i = json.keys(); i.hasNext(); ) {
                String key = i.next();
                String val = json.optString(key, null);
                if (val != null) {
                    if (!"".equals(prefix) && prefix != null) {
                        key = prefix + "." + key;
                    }
                    add(key, val);
                }
            }
        }
    }

    /**
     * Same as appendVariablesFromJson without a prefix: user property keys are stored as they are.
     */
    public void appendVariablesFromUserProperties(JSONObject json) {
        if (json != null) {
            for (Iterator<String> i = json.keys(); i.hasNext(); ) {
                String key = i.next();
                String val = json.optString(key, null);
                if (val != null) {
                    add(key, val);
                }
            }
        }
    }

    public void clear() {
        mVariableMap.clear();
    }

    /**
     * Each placeholder found is replaced everywhere with its map value or removed. For example,
     * "Hi {name}" with name=Ann gives "Hi Ann", and with no name it gives "Hi ".
     */
    public String discloseVariables(String source) {
        List<String> patterns = find(source);

        for (String pattern : patterns) {
            if (mVariableMap.containsKey(pattern)) {
                String value = mVariableMap.get(pattern);
                source = source.replace(wrapKey(pattern), value);
            } else {
                source = source.replace(wrapKey(pattern), "");
            }
        }

        return source;
    }

    /**
     * Substitutes inside the serialized JSON text and returns plain text, not a JSONObject.
     */
    public String discloseVariables(JSONObject source) {
        return discloseVariables(source.toString());
    }

    /**
     * Returns keys in the order they occur, duplicates included. Braces are stripped, so {} yields
     * an empty key.
     */
    List<String> find(String source) {
        List<String> patterns = new ArrayList<>();
        Pattern p = Pattern.compile(REGEX);
        Matcher m = p.matcher(source);
        while (m.find()) {
            String key = unwrapKey(m.group());
            patterns.add(key);
        }

        return patterns;
    }

    /**
     * Skips the substitution pass when the text has no placeholder.
     */
    public String getText(String text) {
        if (hasVariables(text)) {
            return discloseVariables(text);
        } else {
            return text;
        }
    }

    public String getValueForKey(String key) {
        return mVariableMap.get(key);
    }

    @Override
    public void onChangeCompleted(Controller to, Controller from, boolean isPush,
                                  ViewGroup container, ControllerChangeHandler handler) {

    }

    @Override
    public void onChangeStarted(Controller to, Controller from, boolean isPush,
                                ViewGroup container, ControllerChangeHandler handler) {
        // only screen controllers contribute variables
        if (from instanceof ScreenController) {
            // The screen being left supplies the values, so what was entered there becomes
            // available to the screen being shown.
            String screenKey = ((ScreenController) from).getScreen().getKey();
            appendVariablesFromScreen(screenKey);
        }
    }

    /**
     * Publishes three variables per SKU; for example, SKU premium gives premium.title,
     * premium.description and premium.price.
     */
    @Override
    public void onInventoryReceived(Inventory inventory) {
        if (inventory != null) {
            for (SkuDetails details : inventory.getAllSkuDetails()) {
                String key = details.getSku();
                add(key + ".title", details.getTitle());
                add(key + ".description", details.getDescription());
                add(key + ".price", details.getPrice());
            }
        }
    }

    public void remove(String key) {
        if (mVariableMap.containsKey(key)) {
            mVariableMap.remove(key);
        }
    }

    /**
     * Strips every brace character, not just the outer pair.
     */
    String unwrapKey(String source) {
        return source.replaceAll("[{}]", "");
    }

    String wrapKey(String source) {
        return "{" + source + "}";
    }
}
