/*
 * A check-style toggle button whose look and validation state come from a JSON description.
 * Construction tags the view with its name, derives its id from that name, then runs
 * initAttributesFromJson. That method applies common attributes, the "states.normal" text styling
 * and a JSON-built background, and creates a fresh ValidationItem. Clicks copy the checked state
 * into the selected state and the ValidationItem, then notify the ValidationChangeHandler.
 * refreshValidationState works the other way, pushing a stored Boolean back into the view, and
 * live-edit JSON is merged in before the whole initialization reruns.
 */
package com.peltavio.internal.ui.views.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;

import com.peltavio.internal.PrimerGlobalHelper;
import com.peltavio.internal.model.ValidationItem;
import com.peltavio.internal.ui.drawables.PrimerToggleButtonStateListDrawable;
import com.peltavio.internal.ui.views.PrimerValidatedView;
import com.peltavio.internal.ui.views.ValidationChangeHandler;
import com.peltavio.internal.utils.JsonUtils;
import com.peltavio.internal.utils.ViewUtils;
import com.peltavio.internal.utils.log.PrimerLog;
import com.peltavio.libs.FlexLayout;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrimerButtonToggle extends CompoundButton
    implements PrimerValidatedView, View.OnClickListener
{
    private static final String TAG = "PrimerToggleButton";

    private String mName;
    /**
     * Only stored and returned through setZDepth and getZdepth; nothing else in this class reads
     * it.
     */
    private int mZDepth = 0;
    ValidationItem mValidationItem = null;
    PrimerToggleButtonStateListDrawable mBackgroundDrawable;
    ValidationChangeHandler mValidationChangeHandler;

    private JSONObject mJson;

    public PrimerButtonToggle(Context context, String name, JSONObject json) {
        super(context);

        mName = name;
        mJson = json;

        setTag(mName);
        setId(FlexLayout.getViewIdForString(mName));

        // initAttributesFromJson reads mName and mJson, so both are assigned before this call.
        initAttributesFromJson();
        setOnClickListener(this);
    }

    private void initAlignment(JSONObject json) {
        String alignment = json.optString("alignment", null);
        if (alignment != null) {
            int alignmentFlags = ViewUtils.getGravityFromAlignment(alignment);
            // Horizontal placement comes from the JSON value and vertical centering is always
            // added; without "alignment" the current gravity stays.
            setGravity(alignmentFlags | Gravity.CENTER_VERTICAL);
        }
    }

    private void initAlpha(JSONObject json) {
        String alphaStr = json.optString("alpha", null);
        if (alphaStr != null) {
            // Alpha is stored as text; Float.parseFloat throws NumberFormatException on
            // non-numeric values, and nothing here catches it.
            float alpha = Float.parseFloat(alphaStr);
            setAlpha(alpha);
        }
    }

    private void initFont(JSONObject normalState) {
        // prefer the androidFont name, fall back to the generic font name
        String fontName = normalState.optString("androidFont", normalState.optString("font", null));

        // If the lookup yields null, the current typeface is kept.
        Typeface primerTypeface = ViewUtils.getTypeface(getContext(), fontName);
        if (primerTypeface != null) {
            setTypeface(primerTypeface);
        }
    }

    /**
     * Every text attribute comes from "states" then "normal"; if either object is missing, nothing
     * here runs and the padding is left as set earlier.
     */
    private void initNormalState() {
        JSONObject states = mJson.optJSONObject("states");
        if (states == null) {
            return;
        }
        JSONObject normal = states.optJSONObject("normal");
        if (normal == null) {
            return;
        }
        initFont(normal);
        initText(normal);
        initTextSize(normal);
        initTextColor(normal);
        initTextShadow(normal);
        initAlignment(normal);
        initStyle(normal);
        initAlpha(normal);

        // reset default padding
        setPadding(0, 0, 0, 0);

    }

    /**
     * A missing "case" turns all-caps off, so a live edit that removes it also undoes earlier
     * upper-casing. The underline flag, by contrast, is only ever ORed in here and never cleared.
     */
    private void initStyle(JSONObject json) {
        String caseStr = json.optString("case", null);
        if (caseStr != null) {
            boolean isUpperCase = ViewUtils.isUppercaseFromValue(caseStr);
            setAllCaps(isUpperCase);
        }
        else {
            setAllCaps(false);
        }
        String styleStr = json.optString("style", null);
        if (styleStr != null) {
            if (ViewUtils.isUnderlineFromValue(styleStr)) {
                setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        }
    }

    private void initText(JSONObject json) {
        String text = json.optString("text", null);
        if (text != null) {
            // The raw text goes through the dynamic variable manager from PrimerGlobalHelper
            // before display, so the shown string can differ from the JSON value.
            setText(PrimerGlobalHelper.getInstance().getCoreComponent().getDynamicVariableManager().getText(text));
        }
    }

    private void initTextColor(JSONObject json) {
        String colorStr = json.optString("textColor", null);
        if (colorStr != null) {
            int textColor = ViewUtils.getColorFromPrimerString(colorStr);
            setTextColor(textColor);
        }
    }

    /**
     * Reads a "shadow" array laid out as [color, blurRadius, x, y], with x and y in dp. A shadow
     * is set only if the blur is positive or both offsets are positive. For example, [c, 0, 2, 3]
     * still gets blur 1 with 2 and 3 dp converted to pixels, while [c, 0, -2, 3] sets nothing.
     */
    private void initTextShadow(JSONObject json) {
        JSONArray shadowArray = json.optJSONArray("shadow");
        if (shadowArray == null) {
            return;
        }
        String colorStr = shadowArray.optString(0, null);
        if (colorStr == null) {
            return;
        }
        int color = ViewUtils.getColorFromPrimerString(colorStr);
        int blurRadius = shadowArray.optInt(1);
        int shadowX = shadowArray.optInt(2);
        int shadowY = shadowArray.optInt(3);
        if (blurRadius > 0 || (shadowX > 0 && shadowY > 0)) {
            setShadowLayer(
                Math.min(Math.max(1.0f, blurRadius * 1.0f), 24.0f),  // blur radius clamped to 1-24
                ViewUtils.pxFromDp(getContext(), shadowX),
                ViewUtils.pxFromDp(getContext(), shadowY),
                color
            );
        }
    }

    private void initTextSize(JSONObject json) {
        String textSize = json.optString("size", null);
        if (textSize != null) {
            // setTextSize(float) treats the value as scaled pixels.
            setTextSize(Float.parseFloat(textSize));
        }
    }

    @Override
    public String getName() {
        return mName;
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
    public void handleChangedJsonFromLiveEdit(JSONObject jsonAttributes) {
        try {
            // initAttributesFromJson then rebuilds text, background and validation from mJson. It
            // also replaces the ValidationItem, so one passed in through setValidationItem is
            // dropped. On JSONException the rebuild is skipped and the error is only logged.
            JsonUtils.deepMerge(jsonAttributes, mJson);
            initAttributesFromJson();
        }
        catch (JSONException e) {
            PrimerLog.e(TAG, "Exception trying to apply changed JSON from live edit : " + jsonAttributes, e);
        }
    }

    @Override
    public void initAttributesFromJson() {
        ViewUtils.applyCommonAttributes(getContext(), this, mJson);

        initNormalState();

        initDrawables();

        // A new item starts valid only when optional, and its value reflects whether the view is
        // currently selected or checked.
        mValidationItem = new ValidationItem(mName, mJson);
        mValidationItem.setIsValid(mValidationItem.isOptional());
        mValidationItem.setValue(isSelected() || isChecked());
    }

    void initDrawables() {

        // Picasso is given the application context; the background drawable is rebuilt from the
        // full JSON on every init.
        mBackgroundDrawable = new PrimerToggleButtonStateListDrawable(
            Picasso.with(getContext().getApplicationContext()), getContext(), mJson);

        ViewUtils.setBackground(this, mBackgroundDrawable);
    }

    @Override
    public void onClick(View v) {
        // CompoundButton toggles its checked state before click listeners run, so this is already
        // the new state.
        Boolean isChecked = isChecked();
        setSelected(isChecked);

        if (mValidationItem != null) {
            mValidationItem.setValue(isChecked);
            // A required toggle is valid only while checked; for example, unchecking it makes it
            // invalid, and the handler below is told either way.
            mValidationItem.setIsValid(mValidationItem.isOptional() || isChecked);
        }

        if (mValidationChangeHandler != null) {
            mValidationChangeHandler.onValidityChanged();
        }
    }

    @Override
    public void refreshValidationState() {
        if (mValidationItem != null) {
            Object value = mValidationItem.getValue();
            // Only a Boolean value is applied; null or any other type leaves the checked and
            // selected state unchanged.
            if (value != null && value instanceof Boolean) {
                setChecked((Boolean) value);
                setSelected((Boolean) value);
            }
        }
    }

    @Override
    public void setValidationChangeHandler(ValidationChangeHandler validationChangeHandler) {
        mValidationChangeHandler = validationChangeHandler;
    }

    @Override
    public void setValidationItem(ValidationItem validationItem) {
        mValidationItem = validationItem;
        // Syncs the view to the new item's value without recomputing validity or notifying the
        // handler.
        refreshValidationState();
    }

    @Override
    public void setZDepth(int zDepth) {
        mZDepth = zDepth;
    }
}
