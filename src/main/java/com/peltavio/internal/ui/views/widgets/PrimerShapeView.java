package com.peltavio.internal.ui.views.widgets;

import android.content.Context;
import android.view.View;

import com.peltavio.internal.ui.views.PrimerView;
import com.peltavio.internal.utils.ViewUtils;
import com.peltavio.libs.FlexLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementation of shape component.
 * <p/>
 * Shapes are simple views with no function other than to be a visible container
 * of a background color, gradient, etc. Simply to create filled shapes, 
 * or add color to a background
 *
 */
public class PrimerShapeView extends View implements PrimerView {
    private JSONObject mJson;
    private String mName;

	/**
	 * The Zdepth of this primerview, how far back or forward it is in the screen.
	 */
	private int mZDepth = 0;

    /**
     * Attributes are applied once, here; handleChangedJsonFromLiveEdit does nothing for shapes.
     */
    public PrimerShapeView(Context context, String name, JSONObject json) {
        super(context);

        mJson = json;
        mName = name;

        setTag(mName);
        setId(FlexLayout.getViewIdForString(mName));
        // The name is reused as tag and, through FlexLayout, as the view id.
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
    public void initAttributesFromJson() {
        ViewUtils.applyCommonAttributes(getContext(), this, mJson);
        initBackground();
        initAlpha();
        initInsets();
    }

	@Override
	public void handleChangedJsonFromLiveEdit(JSONObject jsonAttributes) {
	}

    private void initBackground() {
        ViewUtils.applyBackground(this, mJson);
    }

    /**
     * Alpha comes as a string; a value that is not a number makes parseFloat throw during
     * construction.
     */
    private void initAlpha() {
    	// A null default lets an absent key skip setAlpha and keep the view's current alpha.
    	String alphaString = mJson.optString("alpha", null);
    	if (alphaString != null) {
    		float alpha = Float.parseFloat(alphaString);
    	    setAlpha(alpha);
    	}
    }

    /**
     * Content Insets (Optional) - Used to apply an inset (white space) surrounding the content of a
     * component; expressed in dp as an array representing top, left, bottom, and right.
     * Ex "contentInsets": [0, 20, 0, 20] (top, left, bottom, right)
     * Default to no insets.
     */

    private void initInsets() {
        JSONArray insetJson = mJson.optJSONArray("contentInsets");
        if (insetJson != null) {
            // Entries are dp in top, left, bottom, right order and are reordered for setPadding; a
            // short array pads the rest with 0.
            int paddingTop = (int) ViewUtils.pxFromDp(getContext(), insetJson.optInt(0));
            int paddingLeft = (int) ViewUtils.pxFromDp(getContext(), insetJson.optInt(1));
            int paddingBottom = (int) ViewUtils.pxFromDp(getContext(), insetJson.optInt(2));
            int paddingRight = (int) ViewUtils.pxFromDp(getContext(), insetJson.optInt(3));
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

}
