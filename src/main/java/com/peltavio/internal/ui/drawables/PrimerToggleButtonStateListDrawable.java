/*
 * Builds a two-look toggle button drawable from JSON, keyed on the selected state rather than the
 * pressed state. The constructor runs initStates once. It derives the corner radius, registers the
 * normal JSON for unselected enabled buttons, and registers a merged pressed JSON for selected
 * enabled ones. No set is registered for a button that is not enabled, and no validation marker is
 * used.
 */
package com.peltavio.internal.ui.drawables;

import android.content.Context;

import com.peltavio.internal.utils.JsonUtils;
import com.peltavio.internal.utils.ViewUtils;
import com.peltavio.internal.utils.log.PrimerLog;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class PrimerToggleButtonStateListDrawable extends AbstractPrimerButtonStateListDrawable {

    static final String TAG = "PrimerToggleButtonStateListDrawable";

    public PrimerToggleButtonStateListDrawable(Picasso picasso,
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
        // "circle", a missing key and non-numeric text all leave the radius at 0. A positive value
        // is treated as dp and converted to px.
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
        if (normalJSON != null) {
            addState(normalJSON,
                    new int[]{
                            -android.R.attr.state_selected,
                            android.R.attr.state_enabled,
                    },
                    cornerRadius, c);
        } else {
            // Without a normal state nothing is registered, because the selected look is built
            // from a copy of it.
            return;
        }

        JSONObject pressedJSON = states.optJSONObject("pressed");
        if (pressedJSON == null) {
            pressedJSON = normalJSON;
        }

        // The copy of normal, not normalJSON, is what deepMerge receives and what becomes the
        // selected layer. When pressed is absent, normal is merged into its own copy.
        JSONObject pressedStateJson = new JSONObject(normalJSON.toString());
        JsonUtils.deepMerge(pressedJSON, pressedStateJson);
        addState(pressedStateJson,
                new int[]{
                        android.R.attr.state_selected,
                        android.R.attr.state_enabled
                },
                cornerRadius, c);
    }
}
