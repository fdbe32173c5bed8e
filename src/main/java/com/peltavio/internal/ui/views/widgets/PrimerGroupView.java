/*
 * Layout container built from a JSON description that applies background, border padding, alpha
 * and content insets, and holds other PrimerViews ordered by zDepth. addPrimerView picks the
 * insertion index from its siblings' zDepth values, so each child must implement PrimerView and
 * each incoming view must also be a View.
 */
package com.peltavio.internal.ui.views.widgets;

import android.content.Context;
import android.view.View;

import com.peltavio.internal.ui.views.PrimerView;
import com.peltavio.internal.utils.ViewUtils;
import com.peltavio.internal.utils.log.PrimerLog;
import com.peltavio.libs.FlexLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Multi-purpose layout class that can be used for groupings of views that need a layout.
 */
public class PrimerGroupView extends FlexLayout implements PrimerView {

    private static final String TAG = "PrimerGroupView";

    private String mName;

    private JSONObject mJson;

    private int mZDepth = 0;

    public PrimerGroupView(Context ctx, String name, JSONObject json) {
        super(ctx);

        mName = name;
        mJson = json;
        setTag(mName);
        setId(FlexLayout.getViewIdForString(mName));

        initAttributesFromJson();
    }

    private void initAlpha() {
        // alpha is parsed from a string; a non-numeric value throws NumberFormatException during
        // construction.
        String alpha = mJson.optString("alpha", null);
        if (alpha != null) {
            setAlpha(Float.parseFloat(alpha));
        }
    }

    private void initBackgroundFromJson() {
        ViewUtils.applyBackground(this, mJson);
    }

    /**
     * borderSize is a whole number of dp applied evenly to all four sides; a non-integer such as
     * 1.5 is logged and ignored, and 0 or negative values add no padding.
     */
    private void initBorderPadding() {
        int border = 0;
        String strBorder = mJson.optString("borderSize", null);
        if (strBorder != null) {
            try {
                border = Integer.parseInt(strBorder);

                border = (int) ViewUtils.pxFromDp(getContext(), border);
            } catch (NumberFormatException ne) {
                PrimerLog.w(TAG, "Unable to get boarder size");
            }
        }
        if (border > 0) {
            setPadding(border, border, border, border);
        }
    }

    /**
     * Runs after initBorderPadding in initAttributesFromJson, so when contentInsets is present its
     * padding replaces the border padding; entries are top, left, bottom, right in dp.
     */
    private void initInsets() {
        JSONArray inset = mJson.optJSONArray("contentInsets");

        if (inset != null) {
            int top = (int) ViewUtils.pxFromDp(getContext(), inset.optInt(0));
            int left = (int) ViewUtils.pxFromDp(getContext(), inset.optInt(1));
            int bottom = (int) ViewUtils.pxFromDp(getContext(), inset.optInt(2));
            int right = (int) ViewUtils.pxFromDp(getContext(), inset.optInt(3));

            setPadding(left, top, right, bottom);
        }
    }

    /**
     * Add a new {@link PrimerView} to the existing set of views in the view group.
     * The index at which the view is added is determined by the views relative zDepth
     * to its siblings.
     * @param primerView The {@link PrimerView} to add. Must implement {@link PrimerView}.
     */
    public void addPrimerView(PrimerView primerView) {
        if (primerView != null) {
            int zDepth = primerView.getZdepth();
            String elementName = primerView.getName();

            int index = 0;
            int count = 0;
            // Scans from the bottom of the stack and stops at the first sibling whose zDepth is
            // not lower, so the new view goes before siblings with an equal zDepth. With siblings
            // at 0, 2 and 5, a zDepth of 3 gives index 2, a zDepth of 2 gives index 1, and 9 gives
            // index 3. With no children the index stays 0.
            for (int i = 0; i < getChildCount(); i++) {
                PrimerView siblingView = (PrimerView) getChildAt(i);
                if (zDepth > siblingView.getZdepth()) {
                    index = count + 1;
                }
                else {
                    index = count;
                    break;
                }
                count++;
            }

            View view = (View) primerView;

            PrimerLog.d(TAG, "addPrimerView() adding :: " + elementName +
                    " :: at index " + index + " with a zDepth of " + zDepth);

            addView(view, index);
        }
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public int getZdepth() {
        return mZDepth;
    }

    @Override
    public void handleChangedJsonFromLiveEdit(JSONObject json) {
        // TODO: handle update

    }

    @Override
    public void initAttributesFromJson() {
        ViewUtils.applyCommonAttributes(getContext(), this, mJson);

        initBackgroundFromJson();
        initBorderPadding();
        initAlpha();
        initInsets();
    }

    @Override
    public void setZDepth(int depth) {
        mZDepth = depth;
    }
}
