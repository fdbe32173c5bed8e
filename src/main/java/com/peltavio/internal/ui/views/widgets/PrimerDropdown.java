/*
 * A spinner whose choices, background and validity come from JSON. initAttributesFromJson creates
 * the ValidationItem first, then initSpinner reads "picker". A "custom" type fills a string
 * adapter with the placeholder moved to the end, while "countryCode" lists countries and
 * broadcasts each selection instead of storing it. Backgrounds are built twice, once darkened for
 * the pressed state, and layered under an arrow. For custom pickers, refreshValidationState first
 * moves the spinner to the item's stored string through updateUI, then recomputes validity against
 * the placeholder.
 */
package com.peltavio.internal.ui.views.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.peltavio.R;
import com.peltavio.internal.model.Countries;
import com.peltavio.internal.model.Country;
import com.peltavio.internal.model.ValidationItem;
import com.peltavio.internal.ui.views.PrimerValidatedView;
import com.peltavio.internal.ui.views.ValidationChangeHandler;
import com.peltavio.internal.ui.views.adapters.PrimerCountryAdapter;
import com.peltavio.internal.ui.views.adapters.PrimerSimpleAdapter;
import com.peltavio.internal.utils.ViewUtils;
import com.peltavio.internal.utils.log.PrimerLog;
import com.peltavio.libs.FlexLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrimerDropdown extends Spinner
    implements PrimerValidatedView
{
    private static final String TAG = "PrimerDropdown";

    private String mName;
    private int mZDepth = 0;
    ValidationItem mValidationItem = null;
    ValidationChangeHandler mValidationChangeHandler;

    private JSONObject mJson;

    /**
     * The "pickerType" value, or null when no picker is configured; later checks put the constant
     * first, so a null never throws there.
     */
    String mType;
    /**
     * Placeholder entry for custom pickers; refreshValidationState treats selecting it as no
     * choice.
     */
    String mPlaceholderText;

    public PrimerDropdown(Context context, String name, JSONObject json) {
        super(context);

        mJson = json;
        mName = name;

        setTag(mName);
        setId(FlexLayout.getViewIdForString(mName));

        initAttributesFromJson();
    }

    private void initAlpha() {
        String alphaStr = mJson.optString("alpha", null);
        if (alphaStr != null) {
            float alpha = Float.parseFloat(alphaStr);
            setAlpha(alpha);
        }
    }

    private void initDropdownBackgrounds()
    {
        // A null drawable means neither a full gradient setup nor a backgroundColor gave colors,
        // and the default spinner background is kept.
        GradientDrawable backgroundDrawable = makeGradientDrawable(/*isPressed=*/ false);

        if (backgroundDrawable != null) {
            Drawable arrowBitmap = this.getResources().getDrawable(R.drawable.primer_spinner_arrow);
            // Right padding equal to the arrow's minimum width keeps the text from running under
            // the arrow.
            setPadding(0, 0, arrowBitmap.getMinimumWidth(), 0);
            // The same arrow drawable is layered in both states; only the lower layer differs.
            Drawable[] layersNormal = new Drawable[] { backgroundDrawable, arrowBitmap };

            LayerDrawable layerList = new LayerDrawable(layersNormal);

            Drawable[] layersPressed = new Drawable[] { makeGradientDrawable(/*isPressed=*/ true), arrowBitmap };
            LayerDrawable pressedLayerList = new LayerDrawable(layersPressed);

            StateListDrawable stateListDrawable = new StateListDrawable();
            // The pressed entry is added first because a StateListDrawable uses the first state
            // set that matches.
            stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedLayerList);
            stateListDrawable.addState(new int[] { -android.R.attr.state_pressed }, layerList);

            ViewUtils.setBackground(this, stateListDrawable);
        }
    }

    private void initSpinner() {
        JSONObject pickerJson = mJson.optJSONObject("picker");
        if (pickerJson == null) {
            return;
        }
        //get the type of picker
        mType = pickerJson.optString("pickerType", null);
        // Without a type, no listener or adapter is set, and the item keeps the validity it was
        // created with.
        if (mType == null) {
            return;
        }
        //set the ability to respond when the item has been clicked on
        this.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Stays as the text "null" for logging when the adapter is of neither known type.
                String value = "null";
                //get the selected value
                if (getAdapter() instanceof PrimerSimpleAdapter) {
                    value = (String) getItemAtPosition(position);

                    if (mValidationItem != null) {
                        // The chosen string becomes the item's value, refreshValidationState
                        // recomputes validity, and only then is the handler told.
                        mValidationItem.setValue(value);
                        refreshValidationState();
                        notifyValidationChangeHandler();
                    }
                }
                else if (getAdapter() instanceof PrimerCountryAdapter) {
                    // Country picks do not touch the ValidationItem; the Country object is sent in
                    // a broadcast with action "primer_receiver_country".
                    Country country = (Country) getItemAtPosition(position);
                    value = country.getDisplayName();
                    Intent intent = new Intent("primer_receiver_country");
                    intent.putExtra("country", country);
                    getContext().sendBroadcast(intent);
                }
                PrimerLog.d("picked value = " + value);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                //do nothing
            }
        });
        if (mType.equals("custom")) {
            //get placeholder text and array
            mPlaceholderText = pickerJson.optString("placeholderText", null);
            JSONArray pickerArray = pickerJson.optJSONArray("pickerData");
            if (pickerArray != null && pickerArray.length() > 0) {
                boolean placeLast = false;
                List<String> pickerArrayAsList = new ArrayList<String>();
                for (int i = 0; i < pickerArray.length(); i++) {
                    // optString turns each element into text, so non-string entries are added in
                    // their string form.
                    pickerArrayAsList.add(pickerArray.optString(i));
                }
                //move the placeholder text to the end of the array
                if (mPlaceholderText != null && !"null".equals(mPlaceholderText)) {
                    pickerArrayAsList.remove(mPlaceholderText);
                    pickerArrayAsList.add(mPlaceholderText);
                    placeLast = true;
                }
                PrimerSimpleAdapter adapter = new PrimerSimpleAdapter(getContext(), pickerArrayAsList, mJson, placeLast);
                this.setAdapter(adapter);
                //if the placeholder text is being displayed the index refers to its location
                if (placeLast) {
                    this.setSelection(adapter.getCount());
                }
            }
            // A custom picker starts valid only when optional; refreshValidationState lets a real
            // choice count later.
            mValidationItem.setIsValid(mValidationItem.isOptional());
        }
        else if (mType.equals("countryCode")) {
            PrimerCountryAdapter adapter = new PrimerCountryAdapter(getContext(), Countries.COUNTRIES, mJson, true);
            this.setAdapter(adapter);
            // A country code picker always counts as valid.
            mValidationItem.setIsValid(true);
        }
    }

    /**
     * Takes one of two paths: a gradient when cornerRadius, borderSize, borderColor and
     * backgroundGradient are all present, else a flat backgroundColor. Pressed variants scale each
     * RGB channel by 0.85. Returns null when no path yields colors, including a full gradient
     * setup whose colors array is missing or empty, since backgroundColor is not consulted then.
     */
    private GradientDrawable makeGradientDrawable(boolean isPressed)
    {
        String cornerRadiusStr = mJson.optString("cornerRadius", null);
        String borderSizeStr = mJson.optString("borderSize", null);
        String borderColorStr = mJson.optString("borderColor", null);

        GradientDrawable backgroundDrawable = null;

        JSONObject backgroundGradientJson = mJson.optJSONObject("backgroundGradient");

        if (cornerRadiusStr != null && borderSizeStr != null && borderColorStr != null && backgroundGradientJson != null)
        {
            int radiusPx = 0;
            boolean isCircle = false;

            if ("circle".equals(cornerRadiusStr)) {
                isCircle = true;
            } else {
                // cornerRadius is either "circle" or a number in dp, whole dp kept.
                radiusPx = (int) Float.parseFloat(cornerRadiusStr);
            }

            int borderColor = ViewUtils.getColorFromPrimerString(borderColorStr);
            // borderSize must be whole-number text; Integer.parseInt throws NumberFormatException
            // on other values, and nothing here catches it.
            int borderSize = Integer.parseInt(borderSizeStr);

            JSONArray colorArray = backgroundGradientJson.optJSONArray("colors");
            if (colorArray == null) {
                // ignore, no gradient colors defined
            }
            else {
                String color0Str = colorArray.optString(0, null);
                String color1Str = colorArray.optString(1, null);
                // Proceeds when at least one of the first two color entries is present.
                if (color0Str != null || color1Str != null) {
                    int gradColor0 = ViewUtils.getColorFromPrimerString(color0Str);
                    int gradColor1 = ViewUtils.getColorFromPrimerString(color1Str);
                    int[] gradientColors = new int[2];
                    gradientColors[0] = (isPressed ? darker(gradColor0, 0.85f) : gradColor0);
                    gradientColors[1] = (isPressed ? darker(gradColor1, 0.85f) : gradColor1);

                    backgroundDrawable = ViewUtils.makeGradientFromAttrs(
                        ViewUtils.getGradientOrientationForBackground(backgroundGradientJson), gradientColors,
                        borderColor, borderSize, borderColor);

                    if (isCircle) {
                        backgroundDrawable.setShape(GradientDrawable.OVAL);
                    }
                    else {
                        int radiusDp = radiusPx;
                        try {
                            // The radius was parsed as dp with the fraction dropped, so "12.7"
                            // becomes 12, and is converted to pixels here before use.
                            radiusPx = (int) ViewUtils.pxFromDp(getContext(), radiusDp);
                        }
                        catch (NumberFormatException e) {
                            // leave it created from radius as a raw number
                        }
                        backgroundDrawable.setCornerRadius(radiusPx);
                    }
                }
            }
        }
        else {
            String backgroundColor = mJson.optString("backgroundColor", null);
            if (backgroundColor != null) {
                int bgColorInt = ViewUtils.getColorFromPrimerString(backgroundColor);
                int bgColorToUse = (isPressed ? darker(bgColorInt, 0.85f) : bgColorInt);
                backgroundDrawable = new GradientDrawable();
                backgroundDrawable.setColor(bgColorToUse);
            }
        }

        return backgroundDrawable;
    }

    private void notifyValidationChangeHandler() {
        if (mValidationChangeHandler != null) {
            mValidationChangeHandler.onValidityChanged();
        }
    }

    /**
     * Scales red, green and blue by factor and keeps alpha; with 0.85, a channel of 200 becomes
     * 170 and 255 becomes 216 (216.75 truncated).
     */
    int darker(int color, float factor)
    {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return Color.argb(a,
            Math.max((int) (r * factor), 0),
            Math.max((int) (g * factor), 0),
            Math.max((int) (b * factor), 0));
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
    }

    @Override
    public void initAttributesFromJson() {
        ViewUtils.applyCommonAttributes(getContext(), this, mJson);

        // Created before initSpinner, which sets its validity; it starts with no value.
        mValidationItem = new ValidationItem(mName, mJson);


        initAlpha();
        initSpinner();
        initDropdownBackgrounds();
    }

    @Override
    public void refreshValidationState() {
        // updateUI runs first, so validity is judged on the entry the spinner shows after syncing.
        updateUI();

        //if the spinner shows the placeholder text (or nothing) treat it as not being valid
        if ("custom".equals(mType) && mValidationItem != null) {
            Object selectedItem = this.getSelectedItem();
            // With placeholder "Pick", a required picker showing "Pick" is invalid and one showing
            // "A" is valid; country pickers are not re-evaluated here.
            mValidationItem.setIsValid(mValidationItem.isOptional()
                    || (selectedItem != null && !selectedItem.equals(mPlaceholderText)));
        }
    }

    @Override
    public void setValidationChangeHandler(ValidationChangeHandler validationChangeHandler) {
        mValidationChangeHandler = validationChangeHandler;
    }

    @Override
    public void setValidationItem(ValidationItem validationItem) {
        mValidationItem = validationItem;
        // Validity is recomputed, but the handler is not notified.
        refreshValidationState();
    }

    @Override
    public void setZDepth(int zDepth) {
        mZDepth = zDepth;
    }


    /**
     * Update method that updates the data displayed in the PrimerDropdown based
     * off of ValidationItem's value.
     */
    void updateUI() {
        //get the value the ValidationItem has
        if ("custom".equals(mType) && mValidationItem != null && mValidationItem.getValue() != null) {
            // Cast to String, matching what onItemSelected stores for custom pickers.
            String value = (String) mValidationItem.getValue();
            String selectedString = null;

            if (getSelectedItem() != null) {
                selectedString = (String)this.getSelectedItem();
            }

            //if the ValidationItem's value does not match the value the spinner shows
            //update spinner to display the new value
            if (value != null && selectedString != null && !value.equalsIgnoreCase(selectedString)) {

                PrimerSimpleAdapter adapter = (PrimerSimpleAdapter)getAdapter();
                // The index comes from the adapter's own lookup of the value, so what happens for
                // a value not in the list depends on PrimerSimpleAdapter.
                int itemIndex = adapter.getItemPosition(value);
                setSelection(itemIndex);
            }
        }
    }
}
