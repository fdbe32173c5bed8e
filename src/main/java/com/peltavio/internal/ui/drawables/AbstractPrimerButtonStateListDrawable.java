/*
 * Builds state-list drawables for buttons from JSON. Each state added through addState gets a
 * LayerDrawable with a gradient background underneath and an image layer on top. Subclasses hold
 * the button JSON and decide which state sets to register, while this class turns one state's JSON
 * into the layered drawable.
 */
package com.peltavio.internal.ui.drawables;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import com.peltavio.internal.utils.ViewUtils;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class AbstractPrimerButtonStateListDrawable extends StateListDrawable {

	final JSONObject mButtonJson;
	final Picasso mPicasso;

	int LAYER_ID_BACKGROUND_COLOR = 1;
	int LAYER_ID_IMAGE = 2;

	public AbstractPrimerButtonStateListDrawable(Picasso picasso, JSONObject buttonJson) {
		mPicasso = picasso;
		mButtonJson = buttonJson;
	}

	/**
	 * Layer 0 is drawn first, so the image from PrimerImageButtonDrawable.from sits over the
	 * gradient. The ids let callers find either layer with findDrawableByLayerId.
	 */
	void addState(JSONObject buttonStateJson, int[] state, int cornerRadius, Context context) {
		Drawable[] layers = new Drawable[2];
		layers[0] = makeGradientDrawableFromState(context, buttonStateJson, cornerRadius);
		layers[1] = PrimerImageButtonDrawable.from(context, buttonStateJson);

		LayerDrawable layerDrawable = new LayerDrawable(layers);
		layerDrawable.setId(0, LAYER_ID_BACKGROUND_COLOR);
		layerDrawable.setId(1, LAYER_ID_IMAGE);

		addState(state, layerDrawable);
	}

	@Override
	public void getOutline(Outline outline) {
		super.getOutline(outline);
	}
	protected GradientDrawable makeGradientDrawableFromState(Context context, JSONObject stateJSON, int cornerRadius) {
		GradientDrawable result;
		// A null state and a state without backgroundGradient both get a two-stop gradient whose
		// colors are 0, which is fully transparent.
		if (stateJSON == null) {
			result = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {0,0});
		} else {
			JSONObject gradientJSON = stateJSON.optJSONObject("backgroundGradient");
			if (gradientJSON == null) {
				result = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0, 0});
			} else {
				JSONArray colorsJSON = gradientJSON.optJSONArray("colors");
				// Only the first two entries of colors are read, and any further entries are
				// ignored.
				int colors[] = new int[]{
						ViewUtils.getColorFromPrimerString(colorsJSON.optString(0)),
						ViewUtils.getColorFromPrimerString(colorsJSON.optString(1))
				};
				// borderColor stays 0 unless the key is present.
				String borderColorString = stateJSON.optString("borderColor", null);
				int borderColor = 0;
				if (borderColorString != null) {
					borderColor = ViewUtils.getColorFromPrimerString(borderColorString);
				}
				// borderSize is in dp and is converted only when positive, so 0 or a negative
				// value is passed on unchanged.
				int borderSize = stateJSON.optInt("borderSize", 0);

				if (borderSize > 0) {
					borderSize = (int) ViewUtils.pxFromDp(context, borderSize);
				}
				result = ViewUtils.makeGradientFromAttrs(ViewUtils.getGradientOrientationForBackground(gradientJSON), colors, cornerRadius, borderSize, borderColor);
			}
		}
		return result;
	}

}
