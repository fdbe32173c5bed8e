/*
 * Full-screen view painted with a two-color, top-to-bottom gradient from JSON, under the fixed
 * name "background". The z-depth defaults to 1 unless backgroundGradient.zLayer gives one. Live
 * edits apply the gradient again but leave the z-depth unchanged.
 */
package com.peltavio.internal.ui.views.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.peltavio.internal.ui.views.PrimerView;
import com.peltavio.internal.utils.ViewUtils;
import com.peltavio.libs.FlexLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrimerScreenBackground extends View implements PrimerView {

    /**
     * Every instance shares this tag and the id derived from it.
     */
    private static String NAME = "background";
    private JSONObject mJson;
    private int mZDepth = 0;

    public PrimerScreenBackground(Context context, JSONObject json) {
        super(context);
        mJson = json;
        setTag(NAME);
        setId(FlexLayout.getViewIdForString(NAME));
        initAttributesFromJson();
    }

    private void initBackground(JSONObject fromJsom) {
        JSONObject backgroundGradient = fromJsom.optJSONObject("backgroundGradient");
        if (backgroundGradient != null) {
            JSONArray colors = backgroundGradient.optJSONArray("colors");
            if (colors != null) {
                // Both colors are needed; if either is missing, the background is left unchanged.
                // Entries after the second are ignored.
                String startColor = colors.optString(0, null);
                String endColor = colors.optString(1, null);
                if (startColor != null && endColor != null) {
                    int[] gradientColors = new int[]
                            {ViewUtils.getColorFromPrimerString(startColor),
                                    ViewUtils.getColorFromPrimerString(endColor)};
                    GradientDrawable gradient = new GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
                    ViewUtils.setBackground(this, gradient);
                }
            }

        }
    }

    private void initZDepth() {
        mZDepth = 1;
        JSONObject backgroundGradient = mJson.optJSONObject("backgroundGradient");
        if (backgroundGradient != null) {
            String zLayer = backgroundGradient.optString("zLayer", null);
            if (zLayer != null) {
                // A zLayer that is not an integer throws NumberFormatException out of the
                // constructor.
                mZDepth = Integer.parseInt(zLayer);
            }
        }

    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int getZdepth() {
        return mZDepth;
    }

    @Override
    public void handleChangedJsonFromLiveEdit(JSONObject jsonAttributes) {
        // A null edit is ignored, and only the gradient is applied again.
        if (jsonAttributes != null) {
            initBackground(jsonAttributes);
        }
    }

    @Override
    public void initAttributesFromJson() {
        // Fill the whole screen
        setLayoutParams(new FlexLayout.LayoutParams(getContext(),
                "0", "0", "", "", "", "", "100%", "100%"));

        initZDepth();
        initBackground(mJson);

    }

    @Override
    public void setZDepth(int zDepth) {
        mZDepth = zDepth;
    }
}
