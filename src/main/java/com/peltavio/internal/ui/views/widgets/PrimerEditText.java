/*
 * Single-line text input built from a JSON description that keeps a ValidationItem in step with
 * what the user types. The constructor calls initAttributesFromJson, which creates the item and
 * lets the static Helper methods apply font, text, placeholder, padding, alpha and keyboard
 * settings. initValidation then installs a TextWatcher, and every later text change flows through
 * it into the item and, when validity matters, to the ValidationChangeHandler. setValidationItem
 * and refreshValidationState push an item's String value back into the field, so the same watcher
 * re-validates it.
 */
package com.peltavio.internal.ui.views.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.peltavio.internal.model.ValidationItem;
import com.peltavio.internal.model.action.Action;
import com.peltavio.internal.ui.views.KeyboardActionPerformer;
import com.peltavio.internal.ui.views.PrimerValidatedView;
import com.peltavio.internal.ui.views.ValidationChangeHandler;
import com.peltavio.internal.utils.ViewUtils;
import com.peltavio.libs.FlexLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrimerEditText extends EditText implements KeyboardActionPerformer, PrimerValidatedView {

    private static final String TAG = "PrimerEditText";

    private String mName;

    private boolean mSecureTextEntry;

    private JSONObject mJson;
    /**
     * Created in initAttributesFromJson and replaceable through setValidationItem; the TextWatcher
     * reads this field on each change, so it updates whichever item is current at that moment.
     */
    ValidationItem mValidationItem = null;
    /**
     * Stays null until setValidationChangeHandler is called; until then text changes still update
     * the item, but no one is notified.
     */
    ValidationChangeHandler mValidationChangeHandler;

    /**
     * Stacking order used by PrimerGroupView.addPrimerView to choose the insertion index; stays 0
     * unless setZDepth is called.
     */
    private int mZDepth = 0;

    /**
     * Built from the JSON returnAction object in setupKeyboardActions; remains null when that key
     * is absent.
     */
    Action mReturnAction;

    public PrimerEditText(Context ctx, String name, JSONObject json) {
        super(ctx);
        mJson = json;
        mName = name;
        setTag(mName);
        setId(FlexLayout.getViewIdForString(mName));
        setSingleLine(true);

        // Runs during construction, so mJson must be non-null and every attribute is applied
        // before the view is returned.
        initAttributesFromJson();

    }

    /**
     * Masks the entered text as a password when secureTextEntry is set.
     */
    private void initInputMask() {
        mSecureTextEntry = mJson.optBoolean("secureTextEntry", false);
        // Both the transformation method, which hides characters on screen, and the password
        // variation bit are set; initKeyboardType runs later and keeps these variation bits even
        // when it replaces the class.
        if (mSecureTextEntry) {
            setTransformationMethod(PasswordTransformationMethod.getInstance());
            setInputType(getInputType() | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    /**
     * Recomputes validity for value, stores it in the item and returns true only when it differs
     * from the item's previous state, so callers notify just on flips. With a pattern the whole
     * string must match: for \d{3}, "12" is invalid and "123" valid. Without one, any non-empty
     * value is valid and "" is not. Going from "12" to "123" returns true, then "124" returns
     * false.
     */
    private boolean verifyValidityChanged(String value, Pattern pattern) {
        boolean isCurrentlyValid = mValidationItem.isValid();
        boolean shouldBeValid = false;
        if (pattern != null) {
            Matcher matcher = pattern.matcher(value);
            shouldBeValid = matcher.matches();
        }
        else if (value.length() > 0) {
            shouldBeValid = true;
        }

        mValidationItem.setIsValid(shouldBeValid);
        return isCurrentlyValid != shouldBeValid;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public Action getReturnAction() {
        return mReturnAction;
    }

    @Override
    public ValidationItem getValidationItem() {
        return mValidationItem;
    }

    @Override
    public int getZdepth() {
        return mZDepth;
    }

    @Override
    public void handleChangedJsonFromLiveEdit(JSONObject json) {

    }

    @Override
    public void initAttributesFromJson() {
        // Order matters below: initInputMask must precede initKeyboardType so its password bit
        // survives the class swap, and initValidation must come after initText so the watcher's
        // first run sees the JSON text.
        ViewUtils.applyCommonAttributes(getContext(), this, mJson);
        // set up the validation item before the remaining attributes
        mValidationItem = new ValidationItem(mName, mJson);
        // Starts as an empty string so the setText in initValidation has a String to show;
        // initText replaces it only when the JSON text is non-empty.
        mValidationItem.setValue("");

        initInputMask();
        Helper.initFont(mJson, this);
        Helper.initText(mJson, this, mValidationItem);
        Helper.initPlaceholder(mJson, this);
        Helper.initInsets(mJson, this);
        ViewUtils.applyBackground(this, mJson);
        Helper.initAlpha(mJson, this);
        Helper.initKeyboardType(mJson, this);
        Helper.initAutoCapitalization(mJson, this);
        Helper.initAutoCorrection(mJson, this);
        Helper.initClearBehavior(mJson, this);
        // Installs the watcher and then re-sets the current value, which triggers the first
        // validation of the initial text.
        initValidation();

        setupKeyboardActions();
    }

    /**
     * Static appliers that each read one part of the JSON and change only the given EditText, plus
     * the ValidationItem in initText; most skip their work when their key is absent.
     */
    public static class Helper {
        static void initFont(JSONObject json, EditText editText) {
            JSONObject text = json.optJSONObject("text");
            if (text != null) {
                // Prefers androidFont and falls back to font; when neither exists the null name is
                // passed on, and a null typeface leaves the current one in place.
                String androidFont = text.optString("androidFont", text.optString("font", null));
                Typeface typeface = ViewUtils.getTypeface(editText.getContext(), androidFont);
                if (typeface != null) {
                    editText.setTypeface(typeface);
                }
            }
        }

        public static void initText(JSONObject json,
                                    EditText editText,
                                    ValidationItem validationItem) {
            JSONObject text = json.optJSONObject("text");
            if (text != null) {
                String textString = text.optString("text", null);
                // The value is written only when the text is non-empty and an item was given,
                // keeping item and field in agreement; the watcher is not installed yet, so this
                // setText does not validate.
                if (!TextUtils.isEmpty(textString) && validationItem != null) {
                    validationItem.setValue(textString);
                    editText.setText(textString);
                }

                String size = text.optString("size", null);
                if (size != null) {
                    // Size is a string parsed as a float in setTextSize's default sp unit; a
                    // non-numeric size throws NumberFormatException out of the constructor.
                    editText.setTextSize(Float.parseFloat(size));
                }

                String textColor = text.optString("textColor", null);
                if (textColor != null) {
                    editText.setTextColor(ViewUtils.getColorFromPrimerString(textColor));
                }

                String alignment = text.optString("alignment", null);
                if (alignment != null) {
                    // we always vertically center the text
                    editText.setGravity(ViewUtils.getGravityFromAlignment(alignment) | Gravity.CENTER_VERTICAL);
                }

                String casing = text.optString("case", null);
                if (casing != null) {
                    editText.setAllCaps(ViewUtils.isUppercaseFromValue(casing));
                }

                String style = text.optString("style", null);
                if (style != null) {
                    if (ViewUtils.isUnderlineFromValue(style)) {
                        // The underline flag is only added here, never cleared.
                        editText.setPaintFlags(editText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    }
                }
            }
        }

        public static void initPlaceholder(JSONObject json, EditText editText) {
            JSONObject placeholder = json.optJSONObject("placeholder");
            if (placeholder != null) {
                String text = placeholder.optString("text", null);
                if (!TextUtils.isEmpty(text)) {
                    editText.setHint(text);
                }
                String textColor = placeholder.optString("textColor", null);
                if (textColor != null) {
                    editText.setHintTextColor(ViewUtils.getColorFromPrimerString(textColor));
                }
            }
        }

        public static void initInsets(JSONObject json, EditText editText) {
            // contentInsets is ordered top, left, bottom, right in dp, while setPadding takes
            // left, top, right, bottom; missing entries count as 0. For [4, 8] the padding becomes
            // 8dp left and 4dp top, with right and bottom 0.
            JSONArray insets = json.optJSONArray("contentInsets");
            if (insets != null) {
                int top = (int) ViewUtils.pxFromDp(editText.getContext(), insets.optInt(0));
                int left = (int) ViewUtils.pxFromDp(editText.getContext(), insets.optInt(1));
                int bottom = (int) ViewUtils.pxFromDp(editText.getContext(), insets.optInt(2));
                int right = (int) ViewUtils.pxFromDp(editText.getContext(), insets.optInt(3));

                editText.setPadding(left, top, right, bottom);
            }
        }

        public static void initAlpha(JSONObject json, EditText editText) {
            ViewUtils.applyAlpha(editText, json);
        }

        static void initKeyboardType(JSONObject json, EditText editText) {
            String keyboardType = json.optString("keyboardType", null);
            if (keyboardType != null) {
                int inputType = editText.getInputType();
                // For example, numberPad yields TYPE_CLASS_NUMBER, which carries class bits, so
                // the text class is cleared first; emailAddress yields only a variation, which is
                // combined with the existing class.
                int keyboard = getKeyboardTypeFromJson(keyboardType);
                // A chosen class replaces the current one; a variation is OR-ed into it.
                if ((keyboard & InputType.TYPE_MASK_CLASS) != 0) {
                    inputType &= ~InputType.TYPE_MASK_CLASS;
                }
                editText.setInputType(inputType | keyboard);
            }
        }

        public static void initAutoCapitalization(JSONObject json, EditText editText) {
            String autocapitalize = json.optString("autocapitalizationType", null);
            // Only the exact value "words" adds word capitalization; any other value leaves the
            // input type as it is.
            if ("words".equals(autocapitalize)) {
                editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            }
        }

        public static void initAutoCorrection(JSONObject json, EditText editText) {
            String autocorrectType = json.optString("autocorrectionType", null);
            // Only the exact value "yes" turns auto-correct on; nothing here turns it off.
            if ("yes".equals(autocorrectType)) {
                editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
            }
        }

        public static void initClearBehavior(JSONObject json, EditText editText) {
            String clearsOnBeginEditing = json.optString("clearsOnBeginEditing", null);
            if (clearsOnBeginEditing != null) {
                // Any string other than "true" (ignoring case) parses to false, so the flag is
                // switched off rather than left alone.
                editText.setSelectAllOnFocus(Boolean.parseBoolean(clearsOnBeginEditing));
            }
        }

        /**
         * Returns a variation constant for URL and emailAddress, a class constant for numberPad
         * and phonePad, and TYPE_CLASS_TEXT for any other string; initKeyboardType depends on that
         * difference. A null type would throw in the switch, so the caller checks for null first.
         */
        public static int getKeyboardTypeFromJson(String type) {
            int result = InputType.TYPE_CLASS_TEXT;
            switch (type) {
                case "URL":
                    result = InputType.TYPE_TEXT_VARIATION_URI;
                    break;
                case "emailAddress":
                    result = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                    break;
                case "numberPad":
                    result = InputType.TYPE_CLASS_NUMBER;
                    break;
                case "phonePad":
                    result = InputType.TYPE_CLASS_PHONE;
            }
            return result;
        }
    }

    /**
     * Compiles the validation pattern, if one is provided, and installs a TextWatcher
     * that marks the item valid when the text matches the pattern, or when no pattern
     * is provided and the text is not empty.
     */
    void initValidation() {
        if (mValidationItem != null) {
            String pattern = mJson.optString("validationPattern", null);
            // need to make a final Pattern object to
            // reference in the TextChangedListener
            Pattern tempValidationPattern = null;
            // A pattern is compiled only when the item requires validation and the pattern is
            // non-empty; an invalid regular expression throws PatternSyntaxException here.
            if (mValidationItem.requiresValidation() && ! TextUtils.isEmpty(pattern)) {
                tempValidationPattern = Pattern.compile(pattern);
            }
            final Pattern validationPattern = tempValidationPattern;
            addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // no-op
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // no-op
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (mValidationItem != null) {
                        mValidationItem.setValue(s.toString());
                        // Optional fields notify on every change, while required ones notify only
                        // when verifyValidityChanged reports a flip.
                        if (! mValidationItem.requiresValidation()) {
                            // in the case that no validation is required, just mark the
                            // view as valid as we have an optional field
                            mValidationItem.setIsValid(true);
                            if (mValidationChangeHandler != null) {
                                mValidationChangeHandler.onValidityChanged();
                            }
                        }
                        else {
                            boolean shouldNotify = verifyValidityChanged(s.toString(), validationPattern);
                            if (mValidationChangeHandler != null) {
                                if (shouldNotify) {
                                    mValidationChangeHandler.onValidityChanged();
                                }
                            }
                        }
                    }
                }
            });
            // Re-setting the stored value fires afterTextChanged, so the initial text is validated
            // as soon as the watcher exists.
            setText((String)mValidationItem.getValue());
        }
    }

    public boolean isSecureTextEntry() {
        return mSecureTextEntry;
    }

    @Override
    public void refreshValidationState() {
        // Only String values are pushed back into the field; setText then fires the watcher, which
        // stores the value again and recomputes validity. A null item, null value or non-String
        // value leaves the text unchanged.
        if (mValidationItem != null) {
            Object value = mValidationItem.getValue();
            if (value != null) {
                if (value instanceof String) {
                    setText((String) value);
                }
            }
        }
    }


    @Override
    public void setPrimerOnActionListener(TextView.OnEditorActionListener listener) {
        setOnEditorActionListener(listener);
    }


    @Override
    public void setValidationChangeHandler(ValidationChangeHandler validationChangeHandler) {
        mValidationChangeHandler = validationChangeHandler;
    }

    @Override
    public void setValidationItem(ValidationItem item) {
        // The watcher reads this field, so after the swap every edit updates the new item;
        // refreshing shows its value in the field.
        mValidationItem = item;
        refreshValidationState();
    }

    @Override
    public void setZDepth(int zDepth) {
        mZDepth = zDepth;
    }

    @Override
    public void setupKeyboardActions() {
        ViewUtils.setImeTypeForTextView(this, mJson);

        JSONObject returnJson = mJson.optJSONObject("returnAction");
        if (returnJson != null) {
            mReturnAction = Action.ActionFactory.getAction(returnJson);
        }
    }
}
