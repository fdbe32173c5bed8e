/*
 * Image view that shows a chosen photo, or a placeholder image from the JSON, through Picasso with
 * a rounded or circular crop, and tracks the choice in a ValidationItem. setPhotoUri and
 * setValidationItem both lead to refreshValidationState, which turns a String value into a Uri,
 * recomputes validity and calls reloadImage. reloadImage cancels any pending load, records a start
 * time and starts a new load. Picasso then calls onSuccess or onError on this view, which report
 * the load duration as an ImageDownloadEvent.
 */
package com.peltavio.internal.ui.views.widgets;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.peltavio.internal.PrimerGlobalHelper;
import com.peltavio.internal.events.deliverables.statistical.ImageDownloadEvent;
import com.peltavio.internal.events.util.Status;
import com.peltavio.internal.model.ValidationItem;
import com.peltavio.internal.ui.views.PrimerValidatedView;
import com.peltavio.internal.ui.views.ValidationChangeHandler;
import com.peltavio.internal.utils.CommonUtils;
import com.peltavio.internal.utils.ViewUtils;
import com.peltavio.internal.utils.log.PrimerLog;
import com.peltavio.libs.FlexLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrimerImagePicker extends ImageView implements PrimerValidatedView, Callback {
    private static final String TAG = "PrimerPhotoPicker";

    private String mName;

    private JSONObject mJson;

    private int mZDepth = 0;
    /**
     * The Uri last chosen for loading; the load callbacks report only when it is set.
     */
    Uri mUri;
    Uri mTempImageUri;
    /**
     * Rounding transform built once in initImage and applied to every load.
     */
    Transformation mCircleCropTransform;

    /**
     * Set when a load starts and read by the callbacks to compute its duration.
     */
    long mImageLoadStartTime = 0;

    ValidationItem mValidationItem = null;
    ValidationChangeHandler mValidationChangeHandler;

    public PrimerImagePicker(Context ctx, String name, JSONObject json) {
        super(ctx);
        mJson = json;
        mName = name;
        setTag(mName);
        setId(FlexLayout.getViewIdForString(mName));

        initAttributesFromJson();
    }

    private void initImage() {

        RoundedTransformationBuilder roundedTransformationBuilder = new RoundedTransformationBuilder();
        JSONObject states = mJson.optJSONObject("states");
        if (states != null) {
            JSONObject normal = states.optJSONObject("normal");
            if (normal != null) {
                String tempImage = normal.optString("tempImage", null);
                if (tempImage != null) {
                    // Spaces are encoded as %20 before parsing, so "a b.png" becomes "a%20b.png".
                    mTempImageUri = Uri.parse(tempImage.replaceAll(" ", "%20"));
                }
                String color = normal.optString("borderColor", null);
                // With no borderColor the color stays 0, and borderSize defaults to 0 through
                // optInt.
                int borderColor = 0;
                if (color != null) {
                    borderColor = ViewUtils.getColorFromPrimerString(color);
                }
                int borderSize = normal.optInt("borderSize");
                int radius = 0;
                String oval = mJson.optString("cornerRadius", null);
                // Any value other than "circle" must be a number (whole dp kept), otherwise
                // NumberFormatException is thrown.
                if (oval != null && !"circle".equalsIgnoreCase(oval))
                    radius = (int) Float.parseFloat(oval);

                roundedTransformationBuilder.borderColor(borderColor)
                        .borderWidthDp(borderSize)
                        .cornerRadiusDp(radius)
                        .oval("circle".equalsIgnoreCase(oval));
            }
        }
        // A transform is built even without states or a normal state, using the builder's own
        // defaults.
        mCircleCropTransform = roundedTransformationBuilder.build();
    }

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

    private void notifyValidationChangeHandler() {
        if (mValidationChangeHandler != null) {
            mValidationChangeHandler.onValidityChanged();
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

    }

    @Override
    public void initAttributesFromJson() {
        ViewUtils.applyCommonAttributes(getContext(), this, mJson);
        mValidationItem = new ValidationItem(mName, mJson);
        // No photo has been chosen yet, so the item starts out valid only when it is optional.
        mValidationItem.setIsValid(mValidationItem.isOptional());
        ViewUtils.applyAlpha(this, mJson);
        ViewUtils.applyBackground(this, mJson);
        initImage();
        initInsets();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling the pending load stops Picasso from filling or calling back into a view that
        // has left the window.
        Picasso.with(getContext()).cancelRequest(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onError() {
        if (mUri != null) {
            double duration = CommonUtils.calculateDurationFromStartTime(mImageLoadStartTime);
            PrimerGlobalHelper.getInstance().getCoreComponent().getEventsManager()
                    .schedulePrimerEvent(new ImageDownloadEvent(duration, Status.FAILURE, mUri.toString()));
            PrimerLog.e(TAG, "failed to load picker image at url = %s  duration = %.2f", mUri, duration);
        }
    }

    @Override
    public void onSuccess() {
        if (mUri != null) {
            double duration = CommonUtils.calculateDurationFromStartTime(mImageLoadStartTime);
            PrimerGlobalHelper.getInstance().getCoreComponent().getEventsManager()
                    .schedulePrimerEvent(new ImageDownloadEvent(duration, Status.SUCCESS, mUri.toString()));
            PrimerLog.d(TAG, "successfully loaded picker image at url = %s  duration = %.2f", mUri, duration);
        }
    }

    @Override
    public void refreshValidationState() {
        if (mValidationItem != null) {
            // A String value is converted to a Uri and stored again; the nested call then takes
            // the other branch, so the image loads once, not twice.
            if (mValidationItem.getValue() instanceof String) {
                // setPhotoUri stores the parsed Uri and refreshes again, which reloads the image
                setPhotoUri(Uri.parse((String) mValidationItem.getValue()));
                return;
            } else {
                // The item is valid when it is optional or holds any value.
                mValidationItem.setIsValid(mValidationItem.isOptional() || mValidationItem.getValue() != null);
            }
        }
        reloadImage();
    }

    public void reloadImage() {
        Picasso.with(getContext()).cancelRequest(this);
        mImageLoadStartTime = System.currentTimeMillis();
        // A non-null value that is not a Uri leaves mUri unchanged; with no value, the temp image
        // from the JSON is shown instead.
        if (mValidationItem != null && mValidationItem.getValue() != null) {
            Object obj = mValidationItem.getValue();
            if (obj instanceof Uri) {
                mUri = (Uri) obj;
            }
        } else {
            mUri = mTempImageUri;
        }
        if (mUri != null) {
            // fit() sizes the image to this view's bounds, so the load waits for layout; passing
            // this as the callback routes the result to onSuccess or onError.
            Picasso.with(getContext()).load(mUri).fit().centerCrop().transform(mCircleCropTransform).into(this, this);
        }
        // The handler is told on every reload, whether or not validity changed.
        notifyValidationChangeHandler();
    }

    public void setPhotoUri(Uri photoUri) {
        if (mValidationItem != null) {
            mValidationItem.setValue(photoUri);
        }
        refreshValidationState();
    }

    @Override
    public void setValidationChangeHandler(ValidationChangeHandler validationChangeHandler) {
        mValidationChangeHandler = validationChangeHandler;
    }

    @Override
    public void setValidationItem(ValidationItem item) {
        mValidationItem = item;
        // A null item is stored without a refresh, so the current image stays until the next
        // reload.
        if (mValidationItem != null) {
            refreshValidationState();
        }
    }

    @Override
    public void setZDepth(int zDepth) {
        mZDepth = zDepth;
    }
}
