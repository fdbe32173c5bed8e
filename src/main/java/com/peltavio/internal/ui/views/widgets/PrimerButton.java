/*
 * Builds a button from a JSON description and rebuilds it when a live edit sends changed JSON.
 * initAttributesFromJson applies shared view attributes, then the corner radius, click action and
 * state-list background, and finally the "normal" state's text attributes. The same sequence runs
 * again after each merge. A positive corner radius clips drawing to a rounded-rectangle path that
 * onSizeChanged rebuilds for each new size. The background drawable also carries the form
 * validation state set through setStateIsValidated.
 */
package com.peltavio.internal.ui.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewOutlineProvider;
import android.widget.Button;

import com.peltavio.internal.PrimerGlobalHelper;
import com.peltavio.internal.model.action.Action;
import com.peltavio.internal.model.action.EmptyAction;
import com.peltavio.internal.ui.drawables.PrimerButtonStateListDrawable;
import com.peltavio.internal.ui.views.PrimerView;
import com.peltavio.internal.utils.JsonUtils;
import com.peltavio.internal.utils.ViewUtils;
import com.peltavio.internal.utils.log.PrimerLog;
import com.peltavio.libs.FlexLayout;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrimerButton extends Button implements PrimerView {

    private final static String TAG = "PrimerButton";
    private JSONObject mJson;
    /**
     * Starts as an EmptyAction so getAction has an action before any onClick is read; a JSON
     * without "onClick" keeps the current action.
     */
    private Action mAction = new EmptyAction();
    private String mName;

    PrimerButtonStateListDrawable mBackgroundDrawable;

    private int mZDepth = 0;

    private int mCornerRadius;

    private final Path mClipPath = new Path();

    public PrimerButton(Context context, String name, JSONObject json) {
        super(context);

        mName = name;
        mJson = json;

        // The name serves as the tag and, through FlexLayout, as the view id.
        setTag(mName);
        setId(FlexLayout.getViewIdForString(mName));

        // Runs after mName and mJson are set, since every init step reads mJson.
        initAttributesFromJson();
    }

    public Action getAction() {
        return mAction;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public ViewOutlineProvider getOutlineProvider() {
        return super.getOutlineProvider();
    }

    @Override
    public int getZdepth() {
        return mZDepth;
    }

    @Override
    public void handleChangedJsonFromLiveEdit(JSONObject json) {
        try {
            // The changed JSON is merged with the stored object, and then every attribute is
            // applied again; a JSONException is logged, and the attributes are not reapplied.
            JsonUtils.deepMerge(json, mJson);
            initAttributesFromJson();
        } catch (JSONException e) {
            PrimerLog.e(TAG, "Exception trying to apply changed JSON from live edit : " + json, e);
        }
    }

    @Override
    public void initAttributesFromJson() {

        ViewUtils.applyCommonAttributes(getContext(),this,mJson);
        initRadius();
        initAction();
        // The background drawable is created anew on each pass, replacing the previous drawable
        // object.
        initDrawables();

        initTextAttributesForNormalState();


    }

    private void initAction() {
        JSONObject jsonAction = mJson.optJSONObject("onClick");
        if (jsonAction != null) {
            mAction = Action.ActionFactory.getAction(jsonAction);
        }
    }

    void initDrawables() {
        mBackgroundDrawable = new PrimerButtonStateListDrawable(
                Picasso.with(getContext().getApplicationContext()),
                getContext(),
                mJson);

        ViewUtils.setBackground(this, mBackgroundDrawable);
    }

    void initRadius() {
        // Read from JSON on each pass, so the dp-to-px conversion below does not compound across
        // live edits; a missing key gives 0, which means no clipping.
        mCornerRadius = mJson.optInt("cornerRadius");
        if (mCornerRadius > 0) {
            // clipPath needs a software layer below API 18
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                setLayerType(LAYER_TYPE_SOFTWARE, null);

            mCornerRadius = (int) ViewUtils.pxFromDp(getContext(), mCornerRadius);
            // a radius set after layout, by a live edit, gets its path for the current size
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }

    }

    private void initTextAttributesForNormalState() {
        JSONObject jsonStates = mJson.optJSONObject("states");
        if(jsonStates == null){
            return;
        }
        JSONObject jsonNormal = jsonStates.optJSONObject("normal");
        if(jsonNormal == null){
            return;
        }


        initFont(jsonNormal);
        initText(jsonNormal);
        initTextSize(jsonNormal);
        initTextColor(jsonNormal);
        initTextShadow(jsonNormal);
        initAlignment(jsonNormal);
        initStyle(jsonNormal);
        initAlpha(jsonNormal);

        // Padding is zeroed last in this pass, after the common attributes and the background have
        // been set.
        setPadding(0, 0, 0, 0);
    }

    private void initText(JSONObject json) {
        // The value is an id, resolved to display text through the dynamic variable manager.
        String textId = json.optString("text", null);
        if (textId != null) {

            String renderedString = PrimerGlobalHelper.getInstance().getCoreComponent().getDynamicVariableManager().getText(textId);
            setText(renderedString);
        }
    }

    private void initAlpha(JSONObject json) {
        String alpha = json.optString("alpha", null);
        if (alpha != null) {
            setAlpha(Float.parseFloat(alpha));
        }
    }

    private void initTextSize(JSONObject json) {
        String size = json.optString("size", null);
        if (size != null) {
            // The one-argument setTextSize takes sp.
            setTextSize(Float.parseFloat(size));
        }
    }

    private void initFont(JSONObject json) {
        // "androidFont" takes precedence over "font"; with neither, null is passed, and the
        // typeface stays unchanged if none comes back.
        String font = json.optString("androidFont", json.optString("font", null));
        Typeface typeface = ViewUtils.getTypeface(getContext(), font);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    private void initTextColor(JSONObject json) {
        String textColor = json.optString("textColor", null);
        if (textColor != null) {
            setTextColor(ViewUtils.getColorFromPrimerString(textColor));
        }
    }

    private void initTextShadow(JSONObject json) {
        JSONArray shadow = json.optJSONArray("shadow");
        if (shadow != null) {
            // The array order is color, radius, offset x, offset y.
            String color = shadow.optString(0, null);
            if (color != null) {
                int shadowColor = ViewUtils.getColorFromPrimerString(color);
                int shadowRadius = shadow.optInt(1);
                int shadowDx = shadow.optInt(2);
                int shadowDy = shadow.optInt(3);

                // radius is clamped between 1 and 24
                if (shadowRadius > 0 || (shadowDx > 0 && shadowDy > 0)) {
                    // For example, radius 30 becomes 24, and radius 0 with offsets 2 and 3 becomes
                    // 1; the offsets are converted from dp to pixels, but the radius is not.
                    setShadowLayer(
                            Math.min(Math.max(1.f, shadowRadius * 1.f), 24.f),
                            ViewUtils.pxFromDp(getContext(), shadowDx),
                            ViewUtils.pxFromDp(getContext(), shadowDy),
                            shadowColor);
                }
            }
        }
    }

    private void initAlignment(JSONObject json) {
        String textAlign = json.optString("alignment", null);
        if (textAlign != null)
            setGravity(ViewUtils.getGravityFromAlignment(textAlign) | Gravity.CENTER_VERTICAL);
    }

    private void initStyle(JSONObject json) {
        String textCase = json.optString("case", null);
        // An absent "case" resets all caps to false, so a live edit that removes the key takes
        // effect; underline, by contrast, is only ever added here.
        if (textCase != null)
            setAllCaps(ViewUtils.isUppercaseFromValue(textCase));
        else
            setAllCaps(false);

        String style = json.optString("style", null);
        if (style != null && ViewUtils.isUnderlineFromValue(style))
            setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (mCornerRadius > 0) {
            // The path is built in onSizeChanged and initRadius for the current size.
            canvas.clipPath(mClipPath);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (mCornerRadius > 0) {
            // Need to recalculate path
            mClipPath.reset();

            // The path covers the whole view, so clipping trims only the rounded corners.
            RectF rect = new RectF(0f, 0f, w, h);

            mClipPath.addRoundRect(rect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        }
    }

    public void setStateIsValidated(boolean isAllFormFieldValidated) {
        // Depends on initDrawables having run, which the constructor ensures.
        mBackgroundDrawable.setIsValidated(isAllFormFieldValidated);
    }

    @Override
    public void setZDepth(int zIndex) {
        // The value is only stored and returned by getZdepth; nothing in this class draws with it.
        mZDepth = zIndex;
    }
}
