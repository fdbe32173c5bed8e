package com.peltavio.internal.ui.views.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;

import com.peltavio.internal.PrimerGlobalHelper;
import com.peltavio.internal.ui.views.PrimerView;
import com.peltavio.internal.utils.ViewUtils;
import com.peltavio.libs.FlexLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementation of textview component.
 * <p/>
 * This is generally used to display static text, like a label
 *
 */
public class PrimerTextView extends AutoResizeTextView implements PrimerView {

    /**
     * Class name
     */
    private final static String TAG = "PrimerTextView";

    /**
     * The Zdepth of this primerview, how far back or forward it is in the screen.
     */
    private int mZDepth = 0;

    /*
     * The primer name of this element (as defined in the portal)
     */
    private String mName;

    /*
     * The json that defined this element and all of its attributes
     */
    private JSONObject mJson;

    /**
     * Construct a simple PeltaVio-powered widget.
     *
     * @param context Activity context
     * @param name    Name of the text as registered in the Primer Portal
     * @param json    The JSON element definition that defines this text
     */
    public PrimerTextView(Context context, String name, JSONObject json) {
        super(context);

        mJson = json;
        mName = name;

        setTag(mName);
        // The name is used as tag and, through FlexLayout, as the view id.
        setId(FlexLayout.getViewIdForString(mName));
        initAttributesFromJson();
    }

    /**
     * Get the ZDepth of this primerview.  ZDepth controls how far forward or back this view is.
     */
    @Override
    public int getZdepth() {
        return mZDepth;
    }

	@Override
	public void setZDepth(int depth) {
		mZDepth = depth;
	}

	@Override
    public String getName() {
        return mName;
    }
    
    @Override
	public void handleChangedJsonFromLiveEdit(JSONObject jsonAttributes) {
		// Live edits refresh only text, size and color; other attributes keep the values from
		// construction.
		initText(jsonAttributes);
		initTextSize(jsonAttributes);
		initTextColor(jsonAttributes);
	}

    /**
     * @see com.peltavio.internal.ui.views.PrimerView
     */
    @Override
    public void initAttributesFromJson() {
        ViewUtils.applyCommonAttributes(getContext(), this, mJson);
        initFont();
        initText(mJson);
        initTextSize(mJson);
        initTextColor(mJson);
        initGravity();
        initStyle();
        initShadow();
        initBackground();
        initAlpha();
        initInsets();
        initAutoFit();
    }

    /**
     * Content Insets (Optional) - Used to apply an inset (white space) surrounding the content of a
     * component; expressed in dp as an array representing top, left, bottom, and right.
     * Ex "contentInsets": [0, 20, 0, 20] (top, left, bottom, right)
     * Default to no insets.
     */

    void initInsets() {
        JSONArray insetJson = mJson.optJSONArray("contentInsets");
        if (insetJson != null) {
            // Entries are dp in top, left, bottom, right order, reordered here for setPadding.
            int paddingTop = (int) ViewUtils.pxFromDp(getContext(), insetJson.optInt(0));
            int paddingLeft = (int) ViewUtils.pxFromDp(getContext(), insetJson.optInt(1));
            int paddingBottom = (int) ViewUtils.pxFromDp(getContext(), insetJson.optInt(2));
            int paddingRight = (int) ViewUtils.pxFromDp(getContext(), insetJson.optInt(3));
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }
    
    private void initFont() {
        // "androidFont" wins over "font"; when neither is present the name passed on is null.
        String androidFontString = mJson.optString("androidFont", mJson.optString("font", null));
        Typeface typeFace = ViewUtils.getTypeface(getContext(), androidFontString);
        
        if (typeFace != null) {
            setTypeface(typeFace);
            setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }

        // Initialize line spacing attributes
        double lineSpacing = mJson.optDouble("lineSpacing", 0);
        double lineHeightMultiplier = mJson.optDouble("lineHeightMultiplier", 1.0);
        
        float spacing = (float) lineSpacing;
        float multiplier = (float) lineHeightMultiplier;

        // Font padding is always turned off, whether or not line spacing is set.
        setIncludeFontPadding(false);

		// Defaults of 0 extra spacing and multiplier 1 mean no change, so setLineSpacing is
		// skipped.
		if (spacing > 0 || multiplier != 1) {
        	setLineSpacing(spacing, multiplier);
        }
    }

    private void initAutoFit() {
    	boolean autoFit = mJson.optBoolean("adjustsFontSizeToFitWidth");
    	setAutofit(autoFit);
    }

    private void initText(JSONObject json) {
        String text = json.optString("text", null);
        if (text != null) {
            // The raw text goes through the dynamic variable manager before it is shown.
            setText(PrimerGlobalHelper.getInstance().getCoreComponent().getDynamicVariableManager().getText(text));
        }
    }

    private void initTextColor(JSONObject json) {
        String textColor = json.optString("textColor", null);
        if (textColor != null) {
            setTextColor(ViewUtils.getColorFromPrimerString(textColor));
        }
    }

    private void initTextSize(JSONObject json) {
        String textSize = json.optString("size", null);
        if (textSize != null) {
            // The value, whole or decimal, is in the default text-size unit, scaled pixels.
            setTextSize(Float.parseFloat(textSize));
        }
    }

    private void initGravity() {
        String alignment = mJson.optString("alignment", null);
        if (alignment != null) {
            int gravity = ViewUtils.getGravityFromAlignment(alignment);
            // Vertical centering is always added to the horizontal alignment.
            setGravity(gravity | Gravity.CENTER_VERTICAL);
        }
    }

    private void initStyle() {
        String captialization = mJson.optString("case", null);
        if (captialization != null) {
            setAllCaps(ViewUtils.isUppercaseFromValue(captialization));
        }

        String underlineStyle = mJson.optString("style", null);
        if (underlineStyle != null) {
            if (ViewUtils.isUnderlineFromValue(underlineStyle)) {
                // Underline is only ever added; a later style without it does not clear the flag.
                setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        }
    }

    private void initShadow() {
        JSONArray arr = mJson.optJSONArray("shadow");
        if (arr != null) {
            // Array layout is color, radius, dx, dy; dx and dy are dp.
            String colorStr = arr.optString(0, null);
            int radius = arr.optInt(1);
            int dx = arr.optInt(2);
            int dy = arr.optInt(3);

            // A shadow with no radius needs both offsets positive; a negative offset alone draws
            // nothing.
            if (radius > 0 || (dx > 0 && dy > 0)) {
                // The radius is clamped to 1..24, e.g. 0 becomes 1 and 30 becomes 24.
                float shadowRadius = Math.min(Math.max(1, 1.0f * radius), 24);
                // A missing or null color string makes Color.parseColor throw.
                setShadowLayer(shadowRadius, ViewUtils.pxFromDp(getContext(), dx),
                        ViewUtils.pxFromDp(getContext(), dy), Color.parseColor(colorStr));
            }
        }
    }

    private void initBackground() {
        ViewUtils.applyBackground(this, mJson);
    }

    private void initAlpha() {
    	String alphaString = mJson.optString("alpha", null);
    	if (alphaString != null)  {
    		float alpha = Float.parseFloat(alphaString);
    	    setAlpha(alpha);
    	}
    }
}
