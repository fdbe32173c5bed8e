/*
 * Builds a screen's view tree from its JSON description. createLayoutFromJson calls
 * parseViewsFromJson, which runs one factory per widget kind over the screen's sections
 * ("buttons", "labels", "inputs" and others), merges them into one name-keyed map and applies
 * error animations by name. rearrangeMap then moves plain-group members under their groups before
 * the root receives a status bar, a background and the remaining views. Several factories read the
 * same section and split it on fields such as buttonType, picker.pickerType and textType.
 * getTogglesFromJson writes buttonType into the shared buttons JSON, and that write must happen
 * before the other button factories read it.
 */
package com.peltavio.internal.ui;

import android.content.Context;
import android.util.ArrayMap;

import com.peltavio.internal.ui.views.AnimatedView;
import com.peltavio.internal.ui.views.AnimationData;
import com.peltavio.internal.ui.views.PrimerRootView;
import com.peltavio.internal.ui.views.PrimerView;
import com.peltavio.internal.ui.views.widgets.PrimerButton;
import com.peltavio.internal.ui.views.widgets.PrimerButtonToggle;
import com.peltavio.internal.ui.views.widgets.PrimerDatePicker;
import com.peltavio.internal.ui.views.widgets.PrimerDropdown;
import com.peltavio.internal.ui.views.widgets.PrimerEditText;
import com.peltavio.internal.ui.views.widgets.PrimerErrorMessageTextView;
import com.peltavio.internal.ui.views.widgets.PrimerGroupView;
import com.peltavio.internal.ui.views.widgets.PrimerImagePicker;
import com.peltavio.internal.ui.views.widgets.PrimerImageView;
import com.peltavio.internal.ui.views.widgets.PrimerPhoneInput;
import com.peltavio.internal.ui.views.widgets.PrimerPhonePinInput;
import com.peltavio.internal.ui.views.widgets.PrimerPhoneVerifiedPinInput;
import com.peltavio.internal.ui.views.widgets.PrimerScreenBackground;
import com.peltavio.internal.ui.views.widgets.PrimerSelectionGroup;
import com.peltavio.internal.ui.views.widgets.PrimerShapeView;
import com.peltavio.internal.ui.views.widgets.PrimerSuggestedAutocompleteEditText;
import com.peltavio.internal.ui.views.widgets.PrimerTextView;
import com.peltavio.internal.ui.views.widgets.StatusBarView;
import com.peltavio.internal.utils.log.PrimerLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewParser {

    private static String TAG = "ViewParser";

    /**
     * Each animation is matched to the view with the same name; animations whose name has no view,
     * or whose view is not an AnimatedView, are skipped without error.
     */
    static void applyAnimationsOnViews(Map<String, PrimerView> views, Map<String, AnimationData> animations) {
        Iterator<Map.Entry<String, AnimationData>> it = animations.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, AnimationData> entry = it.next();
            PrimerView primerView = views.get(entry.getKey());
            if (primerView != null && primerView instanceof AnimatedView) {
                ((AnimatedView) primerView).applyAnimationData(entry.getValue());
            }
        }
    }

    /**
     * Order matters: rearrangeMap removes plain-group children from the map before the loop, so
     * those children are reached only through their group, while the status bar and background are
     * added ahead of all parsed views. Malformed sections propagate JSONException, e.g. a group
     * entry with no "elements" array.
     */
    public static PrimerRootView createLayoutFromJson(Context context, JSONObject object, String screenName) throws JSONException {
        PrimerRootView rootView = new PrimerRootView(context, screenName);
        Map<String, PrimerView> views = parseViewsFromJson(context, object);
        rearrangeMap(views, object);
        rootView.addPrimerView(new StatusBarView(context));
        rootView.addPrimerView(new PrimerScreenBackground(context, object));
        for (PrimerView pView : views.values()) {
            rootView.addPrimerView(pView);
        }

        return rootView;
    }

    /**
     * Builds one AnimationData per target, keyed by target name, and skips target values that are
     * not objects. height is read as a string defaulting to "0", so a numeric 40 becomes "40" and
     * parses, while 12.5 becomes "12.5" and makes Integer.valueOf throw NumberFormatException.
     */
    private static Map<String, AnimationData> getAnimationForTargets(JSONObject json) {
        Map<String, AnimationData> animations = new ArrayMap<String, AnimationData>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                JSONObject curJson = json.optJSONObject(name);
                if (curJson != null) {
                    String height = curJson.optString("height", "0");
                    if (curJson.has("backgroundGradient")) {
                        // the target also animates its background gradient
                        animations.put(name, new AnimationData(Integer.valueOf(height), curJson));
                    } else {
                        animations.put(name, new AnimationData(Integer.valueOf(height)));
                    }
                }
            }
        }
        return animations;
    }

    /**
     * Only animations under error.targets are read; any other key in the animations object is
     * ignored. A null section, a missing "error" or a missing "targets" each yield an empty map.
     */
    static Map<String, AnimationData> getAnimations(JSONObject json) {
        Map<String, AnimationData> animations = new ArrayMap<String, AnimationData>();
        if (json != null) {
            if (json.has("error")) {
                JSONObject errorJson = json.optJSONObject("error");
                if (errorJson != null && errorJson.has("targets")) {
                    animations.putAll(getAnimationForTargets(errorJson.optJSONObject("targets")));
                }
            }
        }
        return animations;
    }

    /**
     * Builds plain buttons only from entries with no buttonType, leaving toggle and imageUpload
     * entries to their own factories. Selection-group members are excluded here only because
     * getTogglesFromJson has already tagged them "toggle" in the same JSON object. getJSONObject
     * throws if any entry is not an object.
     */
    static Map<String, PrimerButton> getButtonsFromJson(Context context, JSONObject buttonsJson) throws JSONException {
        Map<String, PrimerButton> ret = new ArrayMap<String, PrimerButton>();
        if (buttonsJson != null) {
            Iterator<String> keys = buttonsJson.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                JSONObject jBtn = buttonsJson.getJSONObject(name);
                if (jBtn.optString("buttonType", null) == null) {
                    PrimerButton aButton = new PrimerButton(context, name, jBtn);
                    ret.put(name, aButton);
                }
            }
        }
        return ret;
    }

    /**
     * Accepts inputs entries whose picker.pickerType is exactly "date". The comparison is
     * case-sensitive, unlike the textType checks in getEditTextsFromJson. Entries without a picker
     * object are left to the edit-text factory.
     */
    static Map<String, PrimerDatePicker> getDatePickersFromJson(Context context, JSONObject datePickerJson) throws JSONException {
        Map<String, PrimerDatePicker> ret = new ArrayMap<String, PrimerDatePicker>();
        if (datePickerJson != null) {
            Iterator<String> keys = datePickerJson.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                JSONObject jInput = datePickerJson.getJSONObject(name);

                JSONObject jPicker = jInput.optJSONObject("picker");
                if (jPicker != null) {
                    String pickerType = jPicker.optString("pickerType", null);
                    if (pickerType != null && pickerType.equals("date")) {
                        ret.put(name, new PrimerDatePicker(context, name, jInput));
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Accepts pickerType "custom" or "countryCode"; any other type, e.g. "date", is skipped here.
     * An entry with no pickerType becomes no view in any of the picker factories.
     */
    static Map<String, PrimerDropdown> getDropdownsFromJson(Context context, JSONObject dropdownJson) throws JSONException {
        Map<String, PrimerDropdown> ret = new ArrayMap<String, PrimerDropdown>();
        if (dropdownJson != null) {
            Iterator<String> keys = dropdownJson.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                JSONObject jInput = dropdownJson.getJSONObject(name);

                JSONObject jPicker = jInput.optJSONObject("picker");
                if (jPicker != null) {
                    String pickerType = jPicker.optString("pickerType", null);
                    if (pickerType != null && (pickerType.equals("custom") || pickerType.equals("countryCode"))) {
                        ret.put(name, new PrimerDropdown(context, name, jInput));
                    }
                }
            }
        }
        return ret;
    }

    /**
     * textType takes precedence over keyboardType. A textType is matched case-insensitively to a
     * pin, verified-pin or phone input. An unknown textType yields no view rather than falling
     * back to keyboardType. Without textType, "phonePad" gives a phone input and any other
     * keyboardType a plain PrimerEditText. An entry with neither field is skipped.
     */
    static Map<String, PrimerEditText> getEditTextsFromJson(Context context, JSONObject inputsJson) throws JSONException {
        Map<String, PrimerEditText> ret = new ArrayMap<String, PrimerEditText>();
        if (inputsJson != null) {
            Iterator<String> keys = inputsJson.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                JSONObject jInput = inputsJson.getJSONObject(name);

                if (jInput.optJSONObject("picker") == null) { // picker inputfields will be handled by a separate method
                    String textType = jInput.optString("textType", null);
                    if (textType != null) {
                        if ("phoneNumberPin".equalsIgnoreCase(textType)) {
                            ret.put(name, new PrimerPhonePinInput(context, name, jInput));
                        } else if ("phoneNumberValidated".equalsIgnoreCase(textType)) {
                            ret.put(name, new PrimerPhoneVerifiedPinInput(context, name, jInput));
                        } else if ("phoneNumber".equalsIgnoreCase(textType)) {
                            ret.put(name, new PrimerPhoneInput(context, name, jInput));
                        }
                    } else {
                        String keyboardType = jInput.optString("keyboardType", null);
                        if (keyboardType != null) {
                            if (keyboardType.equals("phonePad")) {
                                ret.put(name, new PrimerPhoneInput(context, name, jInput));
                            } else {
                                ret.put(name, new PrimerEditText(context, name, jInput));
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Every entry becomes a PrimerGroupView; its children are attached later by rearrangeMap from
     * the same entry's "elements" array.
     */
    static Map<String, PrimerGroupView> getGroupViewsFromJson(Context context, JSONObject groupJson) throws JSONException {
        Map<String, PrimerGroupView> ret = new ArrayMap<String, PrimerGroupView>();
        if (groupJson != null) {
            Iterator<String> keys = groupJson.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                JSONObject jGroup = groupJson.getJSONObject(name);
                PrimerGroupView aGroup = new PrimerGroupView(context, name, jGroup);
                ret.put(name, aGroup);
            }
        }
        return ret;
    }

    /**
     * Every entry becomes an image view; a non-object entry makes getJSONObject throw and aborts
     * the whole parse.
     */
    static Map<String, PrimerImageView> getImageViewsFromJson(Context context, JSONObject imageJson) throws JSONException {
        Map<String, PrimerImageView> ret = new ArrayMap<String, PrimerImageView>();
        if (imageJson != null) {
            Iterator<String> keys = imageJson.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                JSONObject jImage = imageJson.getJSONObject(name);
                PrimerImageView aImage = new PrimerImageView(context, name, jImage);
                ret.put(name, aImage);
            }
        }
        return ret;
    }

    /**
     * Only entries whose buttonType is exactly "imageUpload" become pickers. A selection-group
     * member tagged "toggle" beforehand is no longer matched here.
     */
    static Map<String, PrimerImagePicker> getPhotoPickersFromJson(Context context, JSONObject buttonsJson) throws JSONException {
        Map<String, PrimerImagePicker> ret = new ArrayMap<String, PrimerImagePicker>();
        if (buttonsJson != null) {
            Iterator<String> keys = buttonsJson.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                JSONObject jBtn = buttonsJson.getJSONObject(name);
                if ("imageUpload".equals(jBtn.optString("buttonType", null))) {
                    PrimerImagePicker photoPicker = new PrimerImagePicker(context, name, jBtn);
                    ret.put(name, photoPicker);
                }
            }
        }
        return ret;
    }

    /**
     * Every entry becomes a selection group. Built first in parseViewsFromJson because
     * getTogglesFromJson needs each group's element names.
     */
    static Map<String, PrimerSelectionGroup> getSelectionGroupViewsFromJson(Context context, JSONObject groupJson) throws JSONException {
        Map<String, PrimerSelectionGroup> ret = new ArrayMap<String, PrimerSelectionGroup>();
        if (groupJson != null) {
            Iterator<String> keys = groupJson.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                JSONObject jGroup = groupJson.getJSONObject(name);
                PrimerSelectionGroup aGroup = new PrimerSelectionGroup(context, name, jGroup);
                ret.put(name, aGroup);
            }
        }
        return ret;
    }

    /**
     * Every entry becomes a shape view, with no filtering on its contents.
     */
    static Map<String, PrimerShapeView> getShapeViewsFromJson(Context context, JSONObject shapeJson) throws JSONException {
        Map<String, PrimerShapeView> ret = new ArrayMap<String, PrimerShapeView>();
        if (shapeJson != null) {
            Iterator<String> keys = shapeJson.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                JSONObject jShape = shapeJson.getJSONObject(name);
                PrimerShapeView aShape = new PrimerShapeView(context, name, jShape);
                ret.put(name, aShape);
            }
        }
        return ret;
    }

    /**
     * Selection is delegated to isViewForJsonSuggestedInput. An entry it accepts may also have
     * been built by another inputs factory; since this map is merged last, its view replaces the
     * earlier one under the same name.
     */
    static Map<String, PrimerSuggestedAutocompleteEditText> getSuggestionInputsFromJson(Context context, JSONObject inputsJson) throws JSONException {
        Map<String, PrimerSuggestedAutocompleteEditText> ret = new ArrayMap<String, PrimerSuggestedAutocompleteEditText>();
        if (inputsJson != null) {
            Iterator<String> keys = inputsJson.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                JSONObject jInput = inputsJson.getJSONObject(name);

                if (PrimerSuggestedAutocompleteEditText.isViewForJsonSuggestedInput(jInput)) {
                    ret.put(name, new PrimerSuggestedAutocompleteEditText(context, name, jInput));
                }
            }
        }
        return ret;
    }

    /**
     * The label named exactly "errorMessage" becomes the error-message subclass; every other label
     * becomes a plain PrimerTextView.
     */
    static Map<String, PrimerTextView> getTextViewsFromJson(Context context, JSONObject labelsJson) throws JSONException {
        Map<String, PrimerTextView> ret = new ArrayMap<String, PrimerTextView>();
        if (labelsJson != null) {
            Iterator<String> keys = labelsJson.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                JSONObject jLabel = labelsJson.getJSONObject(name);
                ret.put(name, "errorMessage".equals(name) ? new PrimerErrorMessageTextView(context, name, jLabel) : new PrimerTextView(context, name, jLabel));
            }
        }
        return ret;
    }

    /**
     * Runs three passes: tag selection-group members in the buttons JSON, build a toggle from
     * every tagged entry, then clear the validation item of toggles that sit in a group. A button
     * declared with buttonType "toggle" outside any group is also built here and keeps its
     * validation item.
     */
    static Map<String, PrimerButtonToggle> getTogglesFromJson(Context context, Map<String, PrimerSelectionGroup> selectionGroups, JSONObject buttonsJson) throws JSONException {
        Map<String, PrimerButtonToggle> ret = new ArrayMap<String, PrimerButtonToggle>();

        if (buttonsJson != null) {
            // need to set buttonType != null for toggle buttons which are part of SelectionGroups in order to make the difference from
            // normal buttons (e.g. signInWithGoogle button etc.)
            for (PrimerSelectionGroup selectionGroup : selectionGroups.values()) {
                List<String> buttonNames = selectionGroup.getElementNames();
                for (String btnName : buttonNames) {
                    JSONObject btnJson = buttonsJson.optJSONObject(btnName);
                    if (btnJson == null) {
                        // A missing member is only logged, so no toggle exists for that name and
                        // the later validation pass skips it.
                        PrimerLog.w(TAG, "Button Json does not contain element '%s' for selection group %s", btnName, selectionGroup.getName());
                    } else {
                        // Overwrites any buttonType already set, so a member declared as
                        // "imageUpload" is built as a toggle instead of a picker. The change stays
                        // on the shared JSON object that later factories read.
                        btnJson.put("buttonType", "toggle");
                    }
                }
            }

            // create the PrimerButtonToggle objects
            Iterator<String> keys = buttonsJson.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                JSONObject jToggle = buttonsJson.getJSONObject(name);
                if ("toggle".equals(jToggle.optString("buttonType", null))) {
                    PrimerButtonToggle aToggle = new PrimerButtonToggle(context, name, jToggle);
                    ret.put(name, aToggle);
                }
            }

            // need to set the validation item of the toggles to null, because the toggles within a SelectionGroup
            // should not perform validation. The validation will take place on the PrimerSelectionGroup itself
            for (PrimerSelectionGroup selectionGroup : selectionGroups.values()) {
                for (String toggleName : selectionGroup.getElementNames()) {
                    PrimerButtonToggle toggle = ret.get(toggleName);
                    if (toggle != null) {
                        PrimerLog.d(TAG, "setting validationItem to null for button '%s' in selection group %s", toggle.getName(), selectionGroup.getName());
                        toggle.setValidationItem(null);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Merge order decides name clashes: a later putAll replaces an earlier view, so a label and an
     * image both named "logo" leave only the image. Selection groups run before toggles, and
     * toggles before buttons and photo pickers, because the toggle step rewrites the shared
     * buttons JSON. A screen with no sections yields an empty map.
     */
    static Map<String, PrimerView> parseViewsFromJson(Context context, JSONObject screenJson) throws JSONException {
        Map<String, PrimerView> ret = new ArrayMap<String, PrimerView>();

        Map<String, PrimerSelectionGroup> selectionGroups = getSelectionGroupViewsFromJson(context, screenJson.optJSONObject("selectionGroups"));
        PrimerLog.d(TAG, "created %d selection groups", selectionGroups.size());
        ret.putAll(selectionGroups);

        // Must run before getButtonsFromJson and getPhotoPickersFromJson, which read the same
        // buttons object after its members have been tagged.
        Map<String, PrimerButtonToggle> toggles = getTogglesFromJson(context, selectionGroups, screenJson.optJSONObject("buttons"));
        PrimerLog.d(TAG, "created %d toggles", toggles.size());
        ret.putAll(toggles);

        Map<String, PrimerButton> buttons = getButtonsFromJson(context, screenJson.optJSONObject("buttons"));
        PrimerLog.d(TAG, "created %d Buttons", buttons.size());
        ret.putAll(buttons);

        Map<String, PrimerTextView> labels = getTextViewsFromJson(context, screenJson.optJSONObject("labels"));
        PrimerLog.d(TAG, "created %d TextViews", labels.size());
        ret.putAll(labels);

        Map<String, PrimerImageView> images = getImageViewsFromJson(context, screenJson.optJSONObject("images"));
        PrimerLog.d(TAG, "created %d ImageViews", images.size());
        ret.putAll(images);

        Map<String, PrimerImagePicker> photoPickers = getPhotoPickersFromJson(context, screenJson.optJSONObject("buttons"));
        PrimerLog.d(TAG, "created %d photo pickers", photoPickers.size());
        ret.putAll(photoPickers);

        Map<String, PrimerGroupView> groups = getGroupViewsFromJson(context, screenJson.optJSONObject("groups"));
        PrimerLog.d(TAG, "created %d groups", groups.size());
        ret.putAll(groups);

        Map<String, PrimerShapeView> shapes = getShapeViewsFromJson(context, screenJson.optJSONObject("shapes"));
        PrimerLog.d(TAG, "created %d shapes", shapes.size());
        ret.putAll(shapes);

        Map<String, PrimerEditText> editTexts = getEditTextsFromJson(context, screenJson.optJSONObject("inputs"));
        PrimerLog.d(TAG, "created %d inputs", editTexts.size());
        ret.putAll(editTexts);

        Map<String, PrimerDatePicker> datePickers = getDatePickersFromJson(context, screenJson.optJSONObject("inputs"));
        PrimerLog.d(TAG, "created %d date pickers", datePickers.size());
        ret.putAll(datePickers);

        Map<String, PrimerDropdown> dropdowns = getDropdownsFromJson(context, screenJson.optJSONObject("inputs"));
        PrimerLog.d(TAG, "created %d dropdowns", dropdowns.size());
        ret.putAll(dropdowns);

        Map<String, PrimerSuggestedAutocompleteEditText> suggestedInputs = getSuggestionInputsFromJson(context, screenJson.optJSONObject("inputs"));
        PrimerLog.d(TAG, "created %d suggested inputs", suggestedInputs.size());
        ret.putAll(suggestedInputs);

        Map<String, AnimationData> animations = getAnimations(screenJson.optJSONObject("animations"));
        PrimerLog.d(TAG, "created %d animations", animations.size());
        // Runs after every section is merged, so a target name can refer to a view from any
        // section.
        applyAnimationsOnViews(ret, animations);

        return ret;
    }

    /**
     * Plain groups take their members out of views with remove, so those members are not added to
     * the root directly. Selection groups only reference members with get, so their toggles stay
     * in views and are handed to both the group and the root by createLayoutFromJson.
     */
    static void rearrangeMap(Map<String, PrimerView> views, JSONObject screenJson) throws JSONException {
        // groups are looked up here, so a group already moved into another group is still found
        Map<String, PrimerView> allViews = new HashMap<>(views);
        JSONObject jGroups = screenJson.optJSONObject("groups");
        if (jGroups != null) {
            Iterator<String> groups = jGroups.keys();
            while (groups.hasNext()) {
                String groupName = groups.next();
                // The cast expects the name to map to a group view. If a later section reused the
                // name, the cast throws ClassCastException.
                PrimerGroupView group = (PrimerGroupView) allViews.get(groupName);
                JSONObject elementsJson = jGroups.getJSONObject(groupName);
                JSONArray names = elementsJson.getJSONArray("elements");
                for (int i = 0; i < names.length(); i++) {
                    // remove returns null for a name not in views, e.g. one already claimed by an
                    // earlier group, and that null is passed to addPrimerView.
                    group.addPrimerView(views.remove(names.getString(i)));
                }
            }
        }

        JSONObject jSelectionGroups = screenJson.optJSONObject("selectionGroups");
        if (jSelectionGroups != null) {
            Iterator<String> groups = jSelectionGroups.keys();
            while (groups.hasNext()) {
                String groupName = groups.next();
                PrimerSelectionGroup group = (PrimerSelectionGroup) allViews.get(groupName);
                JSONObject elementsJson = jSelectionGroups.getJSONObject(groupName);
                // Here "elements" is an object whose keys are the member names, unlike the array
                // used by plain groups; getJSONObject throws if it is an array.
                JSONObject elements = elementsJson.getJSONObject("elements");
                Iterator<String> names = elements.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    // get returns null for an unknown name, and that null is passed on to the
                    // group.
                    group.addPrimerView(views.get(name));
                }
            }
        }
    }
}
