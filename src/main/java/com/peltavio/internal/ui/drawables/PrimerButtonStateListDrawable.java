/*
 * Registers normal, pressed and not-validated looks for a button from its JSON, and adds a
 * validation marker to every state set so the look can switch when the validation flag changes.
 * initStates runs once from the constructor. The setState override appends or rewrites the marker
 * from mIsValidated before the platform matches states, and setIsValidated reapplies the current
 * state.
 */
package com.peltavio.internal.ui.drawables;

import android.content.Context;

import com.peltavio.internal.utils.JsonUtils;
import com.peltavio.internal.utils.ViewUtils;
import com.peltavio.internal.utils.log.PrimerLog;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class PrimerButtonStateListDrawable extends AbstractPrimerButtonStateListDrawable {

	static final String TAG = "PrimerButtonStateListDrawable";

	/**
	 * These two values go into state sets as markers, and every set passed on to super.setState
	 * holds exactly one of them.
	 */
	static final int PRIMER_VALIDATED     = 5;
	static final int PRIMER_NOT_VALIDATED = 6;

	boolean mIsValidated = true;

	public PrimerButtonStateListDrawable(Picasso picasso,
										 Context context,
										 JSONObject primerButtonJSON) {
		super(picasso, primerButtonJSON);

		try {
			initStates(context);
		} catch (JSONException e) {
			PrimerLog.e(TAG, "JsonException trying to create " + TAG, e);
		}
	}

	void initStates(Context c) throws JSONException {
		int cornerRadius = 0;
		// "circle", a missing key (parseInt(null) throws NumberFormatException) and non-numeric
		// text all leave the radius at 0. "8" becomes 8 dp converted to px.
		String cornerRadiusString = mButtonJson.optString("cornerRadius", null);
		if (!"circle".equalsIgnoreCase(cornerRadiusString)) {
			try {
				cornerRadius = Integer.parseInt(cornerRadiusString);
			} catch (NumberFormatException e) {
				// ignore.
			}
		}

		if (cornerRadius > 0) {
			cornerRadius = (int) ViewUtils.pxFromDp(c, cornerRadius);
		}

		JSONObject states = mButtonJson.optJSONObject("states");
		if (states == null) {
			return;
		}

		JSONObject normalJSON = states.optJSONObject("normal");
		// StateListDrawable uses the first matching set, and a negative attribute means that state
		// must be absent. So normal matches only a validated, enabled, unpressed button. Without
		// normal, no state is registered.
		if (normalJSON != null) {
			addState(normalJSON,
					new int[]{
							PRIMER_VALIDATED,
							-android.R.attr.state_pressed,
							android.R.attr.state_enabled,
					},
					cornerRadius, c);
		} else {
			return;
		}

		JSONObject pressedJSON = states.optJSONObject("pressed");
		if (pressedJSON == null) {
			pressedJSON = normalJSON;
		}

		// The copy of normal, not normalJSON, is what deepMerge receives and what becomes the
		// pressed layer, so normalJSON is left for the disabled copy below. When pressed is
		// missing, normal is merged into its own copy.
		JSONObject pressedStateJson = new JSONObject(normalJSON.toString());
		JsonUtils.deepMerge(pressedJSON, pressedStateJson);
		addState(pressedStateJson,
				new int[]{
						PRIMER_VALIDATED,
						android.R.attr.state_pressed,
						android.R.attr.state_enabled
				},
				cornerRadius, c);

		JSONObject disabledJSON = states.optJSONObject("disabled");
		if (disabledJSON == null) {
			disabledJSON = normalJSON;
		}

		JSONObject disabledJobj = new JSONObject(normalJSON.toString());
		JsonUtils.deepMerge(disabledJSON, disabledJobj);
		// This look is used whenever the button is enabled and not validated, whether or not it is
		// pressed.
		addState(disabledJobj,
				new int[]{
						PRIMER_NOT_VALIDATED,
						android.R.attr.state_enabled,
				},
				cornerRadius, c);
	}

	public void setIsValidated(boolean isValidated) {
		mIsValidated = isValidated;
		// The setState override swaps the marker to match the new flag, and onStateChange is then
		// called as well.
		this.setState(this.getState());
		this.onStateChange(this.getState());
	}

	@Override
	public boolean setState(int[] stateSet) {
		boolean foundValidatedState = false;
		// Example: with mIsValidated false, {pressed, enabled} has no marker and becomes {pressed,
		// enabled, PRIMER_NOT_VALIDATED}. A set that already holds PRIMER_VALIDATED has that entry
		// rewritten in the array passed in.
		for (int i = 0, len = stateSet.length; i < len; ++i) {
			if (PRIMER_VALIDATED == stateSet[i] || PRIMER_NOT_VALIDATED == stateSet[i]) {
				stateSet[i] = mIsValidated ? PRIMER_VALIDATED : PRIMER_NOT_VALIDATED;
				foundValidatedState = true;
			}
		}

		if (!foundValidatedState) {
			// Add a validation state since we always have 2 sets of states (one for validation and one not.)
			int newLen = stateSet.length + 1;
			int[] newStateSet = new int[newLen];
			System.arraycopy(stateSet, 0, newStateSet, 0, stateSet.length);
			newStateSet[newLen-1] = mIsValidated ? PRIMER_VALIDATED : PRIMER_NOT_VALIDATED;
			return super.setState(newStateSet);
		} else {
			return super.setState(stateSet);
		}
	}
}
