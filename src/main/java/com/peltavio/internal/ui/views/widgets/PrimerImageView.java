/*
 * Builds an ImageView from a JSON description. The constructor applies alpha, background, border
 * padding and insets, and turns the image, tempImage or backupImage entry into a URI plus a
 * rounded-corner transformation. After the view is attached, a pre-draw listener waits for the
 * first draw pass and then loads the image at the measured size through Picasso into a private
 * Target. That Target records a download event, sets the bitmap and notifies the listener, or
 * falls back to a bundled backup asset on failure. fetchImage requests the same image without
 * displaying it.
 */
package com.peltavio.internal.ui.views.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.peltavio.internal.PrimerGlobalHelper;
import com.peltavio.internal.conductor.controller.ImageLoadedListener;
import com.peltavio.internal.events.deliverables.statistical.ImageDownloadEvent;
import com.peltavio.internal.events.util.Status;
import com.peltavio.internal.manager.DynamicVariableManager;
import com.peltavio.internal.ui.views.PrimerView;
import com.peltavio.internal.utils.CommonUtils;
import com.peltavio.internal.utils.ViewUtils;
import com.peltavio.internal.utils.log.PrimerLog;
import com.peltavio.libs.FlexLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;
import com.peltavio.libs.transformations.PrimerAlignTransformation;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrimerImageView extends ImageView implements PrimerView {

    private static final String TAG = "PrimerImageView";
    private JSONObject mJson;
    private String mName;
    private int mZDepth = 0;
    /**
     * Listener that the pre-draw path passes to loadImage. It must be set through
     * setImageLoadingCallback before the first pre-draw, or that load reports to no one.
     */
    ImageLoadedListener mImageLoadedListener = null;

    /**
     * Target of the latest loadImage call. Picasso keeps only a weak reference to targets, so this
     * field keeps it reachable; it also lets a newer load or a detach cancel it.
     */
    Target mImageViewTarget;

    /**
     * Read from "required" with a default of true; nothing here acts on it beyond isRequired.
     */
    private boolean mIsRequired;

    /**
     * Resolved image location. It stays null when no image, tempImage or backupImage name is
     * present, and loadImage then reports failure without requesting anything.
     */
    Uri mUri;

    /**
     * Rebuilt by makeCropTransform each time a URI is resolved. It is applied first in every
     * measured request and to the backup load.
     */
    Transformation mCircleCropTransform;

    /**
     * Kept from attach time so the pre-draw listener removes itself from the same observer it was
     * added to.
     */
    ViewTreeObserver mViewTreeObserver;

    /**
     * Loads once the view has been measured, then unregisters so the load runs once per attach.
     * Returning true lets the current draw go ahead.
     */
    final ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            PrimerLog.d(TAG, "onPreDraw");
            // ViewTreeObserver throws if listeners are removed after it is no longer alive, so the
            // load and the removal only happen while it is alive.
            if (mViewTreeObserver != null && mViewTreeObserver.isAlive()) {
                loadImage(getMeasuredWidth(), getMeasuredHeight(), mImageLoadedListener);
                mViewTreeObserver.removeOnPreDrawListener(this);
            } else {
                PrimerLog.d(TAG, "onPreDraw - no active viewTreeObserver");
            }
            return true;
        }
    };

    public PrimerImageView(Context context, String name, JSONObject json) {
        super(context);
        mJson = json;
        mName = name;
        setTag(mName);
        setId(FlexLayout.getViewIdForString(mName));
        initAttributesFromJson();
        // Lets the view resize itself to keep the drawable's aspect ratio.
        setAdjustViewBounds(true);
    }

    private void initAlpha() {
        // An absent key leaves the alpha unchanged. A value that is not a number makes parseFloat
        // throw out of the constructor.
        String alphaStr = mJson.optString("alpha", null);
        if (alphaStr != null) {
            setAlpha(Float.parseFloat(alphaStr));
        }
    }

    private void initBackground() {
        ViewUtils.applyBackground(this, mJson);
    }

    private void initBorderPadding() {
        int borderSize = 0;
        // The value is in dp and is converted to pixels. A value that is not an integer logs a
        // warning and keeps 0.
        String borderSizeStr = mJson.optString("borderSize", null);
        if (borderSizeStr != null) {
            try {
                borderSize = Integer.parseInt(borderSizeStr);
                borderSize = (int) ViewUtils.pxFromDp(getContext(), borderSize);
            } catch (NumberFormatException e) {
                PrimerLog.w(TAG, "Unable to get boarder size");
            }

        }
        // Zero or negative sizes leave padding alone. contentInsets, applied later, replaces this
        // padding when present.
        if (borderSize > 0) {
            setPadding(borderSize, borderSize, borderSize, borderSize);
        }

    }

    private void initImage() {
        String imageLink = mJson.optString("image", null);
        String tempImage = mJson.optString("tempImage", null);
        String backupImage = mJson.optString("backupImage", null);
        mIsRequired = mJson.optBoolean("required", true);
        // Precedence is image, then tempImage, then backupImage. For example, an empty image with
        // tempImage "a.png" uses "a.png". A backup name is expanded to a full asset URL here, so
        // it passes the URL check below unchanged.
        if (TextUtils.isEmpty(imageLink)) {
            if (TextUtils.isEmpty(tempImage)) {
                if (!TextUtils.isEmpty(backupImage)) {
                    imageLink = Uri.parse(
                            "file:///android_asset/primer/images/" + backupImage).toString();
                }
            } else {
                imageLink = tempImage;
            }
        }
        if (!TextUtils.isEmpty(imageLink)) {

            // Dynamic variables are substituted before spaces are escaped, so spaces inside
            // substituted values are escaped too.
            if (DynamicVariableManager.hasVariables(imageLink)) {
                imageLink = PrimerGlobalHelper.getInstance().getCoreComponent()
                        .getDynamicVariableManager().discloseVariables(imageLink);
            }
            // Only spaces are percent-encoded: "my pic.png" becomes "my%20pic.png".
            imageLink = imageLink.replaceAll(" ", "%20");
            // Anything URLUtil does not accept as a URL, such as a bare file name, is read as a
            // name inside the bundled primer/images asset folder.
            if (URLUtil.isValidUrl(imageLink)) {
                mUri = Uri.parse(imageLink);
            } else {
                mUri = Uri.parse(
                        "file:///android_asset/primer/images/" + imageLink);
            }
            // When no link resolves, mUri and the transform keep whatever they held before, for
            // example across a live edit.
            makeCropTransform();
        }
    }

    private void initInsets() {
        // Order is top, left, bottom, right, in dp, and missing entries read as 0. For example,
        // [4, 8] gives 4 dp top, 8 dp left and 0 on the bottom and right.
        JSONArray contentInsets = mJson.optJSONArray("contentInsets");
        if (contentInsets != null) {
            int top = (int) ViewUtils.pxFromDp(getContext(), contentInsets.optInt(0));
            int left = (int) ViewUtils.pxFromDp(getContext(), contentInsets.optInt(1));
            int bottom = (int) ViewUtils.pxFromDp(getContext(), contentInsets.optInt(2));
            int right = (int) ViewUtils.pxFromDp(getContext(), contentInsets.optInt(3));
            setPadding(left, top, right, bottom);
        }
    }

    /**
     * When both sizes are below 1, the request is a plain load with no transforms or resize.
     * loadImage never reaches that case because it rejects either size below 1, so only fetchImage
     * can produce a plain request.
     */
    RequestCreator createRequest(int w, int h) {
        RequestCreator requestCreator = Picasso.with(getContext()).load(mUri);

        if (w < 1 && h < 1) {
            PrimerLog.d(TAG, "ImageView is not measured yet. Cannot create a Request");
        } else {

            // Build the transformer
            List<Transformation> trx = new LinkedList<Transformation>();
            // The crop comes first in the list, so the corners are rounded before any alignment is
            // applied.
            trx.add(mCircleCropTransform);
            // Accepted contentMode values
            // 1. aspectFit - scale to fit image and maintain aspect ratio
            // 2. aspectFill - scale to fill  maintain aspect ratio
            // 3. bottom (Aligns to view bottom)
            // 4. top (Aligns top of view)
            // 5. left (Aligns left of view)
            // 6. right (Aligns right of view)
            // Any other value aligns left

            String align = mJson.optString("contentMode", null);
            // Without contentMode, only the crop transform is applied and nothing is resized.
            if (align != null) {
                if (!align.equals("aspectFit") && !align.equals("aspectFill")) {
                    PrimerAlignTransformation.AlignType mAlignType;
                    int index;
                    // The name maps to an index and the index maps to an AlignType. "left" (3) and
                    // any unknown name (-1) both end at LEFT; for example, "center" gives -1 and
                    // then LEFT.
                    switch (align) {
                        case "left": {
                            index = 3;
                            break;
                        }
                        case "right": {
                            index = 1;
                            break;
                        }
                        case "top": {
                            index = 0;
                            break;
                        }
                        case "bottom": {
                            index = 2;
                            break;
                        }
                        default:
                            index = -1;
                            break;
                    }
                    switch (index) {
                        case 0:
                            mAlignType = PrimerAlignTransformation.AlignType.TOP;
                            break;
                        case 1:
                            mAlignType = PrimerAlignTransformation.AlignType.RIGHT;
                            break;
                        case 2:
                            mAlignType = PrimerAlignTransformation.AlignType.BOTTOM;
                            break;
                        default:
                            mAlignType = PrimerAlignTransformation.AlignType.LEFT;
                    }
                    // The alignment transformation is given the measured view size as its target.
                    PrimerAlignTransformation alignTransformation = new PrimerAlignTransformation(
                            getContext().getApplicationContext(),
                            mAlignType, w, h);
                    trx.add(alignTransformation);
                } else {
                    //We have to resize
                    int index;
                    switch (align) {
                        case "aspectFit": {
                            index = 0;
                            break;
                        }
                        case "aspectFill": {
                            index = 1;
                            break;
                        }
                        default:
                            index = -1;
                            break;
                    }
                    // aspectFit resizes to w by h with centerInside, so the whole image stays
                    // visible. aspectFill uses centerCrop, which fills the view and crops the
                    // overflow.
                    switch (index) {
                        case 0:
                            requestCreator.resize(w, h).centerInside();
                            break;
                        case 1:
                            requestCreator.resize(w, h).centerCrop();
                            break;

                    }
                }
            }

            // Picasso applies the transformations in list order.
            requestCreator.transform(trx);
        }
        return requestCreator;
    }

    /**
     * Fetches the image into Picasso's cache without showing it, using the same request shape as
     * loadImage. The listener hears success or failure from Picasso's callback.
     */
    public void fetchImage(int w, int h, final ImageLoadedListener imageLoadedListener) {
        PrimerLog.d(TAG, "fetchImage(). w = %s h = %d  uri = %s, ", w, h, mUri);

        RequestCreator requestCreator = createRequest(w, h);

        PrimerLog.d(TAG, "starting fetch for uri = " + mUri);

        requestCreator.fetch(new Callback() {
            @Override
            public void onError() {
                if (imageLoadedListener != null) {
                    imageLoadedListener.onImageLoaded(PrimerImageView.this, false);
                }
            }

            @Override
            public void onSuccess() {
                if (imageLoadedListener != null) {
                    imageLoadedListener.onImageLoaded(PrimerImageView.this, true);
                }
            }
        });

    }

    @Override
    public String getName() {
        return mName;
    }

    public Uri getUri() {
        return mUri;
    }

    @Override
    public int getZdepth() {
        return mZDepth;
    }

    /**
     * Only the "image" key is applied. It updates the stored JSON and resolves mUri again, but
     * loads nothing; a later loadImage call shows the new image. A JSONException from put is
     * ignored.
     */
    @Override
    public void handleChangedJsonFromLiveEdit(JSONObject jsonAttributes) {
        String newImageName = jsonAttributes.optString("image", null);
        if (newImageName != null) {
            try {
                mJson.put("image", newImageName);
                initImage();
            } catch (JSONException e) {
                // No Op
            }
        }
    }

    /**
     * Order matters: common attributes come first, and insets come last so they override border
     * padding.
     */
    @Override
    public void initAttributesFromJson() {
        ViewUtils.applyCommonAttributes(getContext(), this, mJson);
        initAlpha();
        initBackground();
        initImage();
        initBorderPadding();
        initInsets();
    }

    public boolean isRequired() {
        return mIsRequired;
    }

    /**
     * The previous target is cancelled and a new one is created before any checks. An unmeasured
     * size (either side below 1) or a null URI then reports failure at once; otherwise a
     * high-priority load goes into the new target.
     */
    public void loadImage(int w, int h, ImageLoadedListener imageLoadedListener) {
        PrimerLog.d(TAG, "loadImage(). w = %s h = %d  uri = %s, ", w, h, mUri);

        // Stops an earlier, slower load from landing after this one.
        if (mImageViewTarget != null) {
            Picasso.with(getContext()).cancelRequest(mImageViewTarget);
        }
        // The field is replaced even on the failure paths below, so no older target can still
        // deliver.
        mImageViewTarget = new ImageViewTarget(mUri, imageLoadedListener);

        if (w < 1 || h < 1) {
            PrimerLog.d(TAG, "ImageView is not measured yet.");
            if (imageLoadedListener != null) {
                imageLoadedListener.onImageLoaded(PrimerImageView.this, false);
            }
        } else {

            if (mUri == null) {
                PrimerLog.d(TAG, "Uri is null. Will not try to load image");
                if (imageLoadedListener != null) {
                    imageLoadedListener.onImageLoaded(PrimerImageView.this, false);
                }
                return;
            }

            RequestCreator requestCreator = createRequest(w, h);
            requestCreator.priority(Picasso.Priority.HIGH);
            PrimerLog.d(TAG, "starting load for uri = " + mUri);
            requestCreator.into(mImageViewTarget);
        }
    }

    /**
     * A corner radius of "circle" (in any case) gives an oval with radius 0. A number is parsed as
     * a float and truncated, so "7.9" gives 7 dp. An absent value gives no rounding, and a value
     * that is not a number throws NumberFormatException.
     */
    void makeCropTransform() {

        String cornerRadius = mJson.optString("cornerRadius", null);
        int cornerRadiusInt = 0;
        if (cornerRadius != null && !"circle".equalsIgnoreCase(cornerRadius)) {
            cornerRadiusInt = (int) Float.parseFloat(cornerRadius);
        }
        // Build the transformer
        mCircleCropTransform = new RoundedTransformationBuilder()
                .cornerRadiusDp(cornerRadiusInt)
                .oval("circle".equalsIgnoreCase(cornerRadius))
                .build();
    }

    /**
     * The listener is added on every attach, so a view that is attached again loads again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mViewTreeObserver = getViewTreeObserver();
        mViewTreeObserver.addOnPreDrawListener(mOnPreDrawListener);
    }

    /**
     * The backup load goes straight into the view, and the main load goes into the target, so both
     * kinds of request are cancelled here.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancel any request for an image associated with this view
        Picasso.with(getContext()).cancelRequest(PrimerImageView.this);
        if (mImageViewTarget != null) {
            Picasso.with(getContext()).cancelRequest(mImageViewTarget);
        }
    }

    public void setImageLoadingCallback(ImageLoadedListener imageLoadedListener) {
        mImageLoadedListener = imageLoadedListener;
    }

    @Override
    public void setZDepth(int ZDepth) {
        this.mZDepth = ZDepth;
    }

    /**
     * Holds the URI and listener from the moment of creation, so results are reported for the
     * request that started them even if the view's fields change. The timer starts in the
     * constructor, so the reported duration includes any wait before Picasso begins.
     */
    private class ImageViewTarget implements Target {

        private final ImageLoadedListener mImageLoadedListener;

        private final Uri uri;
        private long startTime;

        public ImageViewTarget(Uri uri, ImageLoadedListener imageLoadedListener) {
            this.uri = uri;
            startTime = System.currentTimeMillis();
            mImageLoadedListener = imageLoadedListener;
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // Measured from target creation and sent with the failure event.
            double imageDownloadDuration = CommonUtils.calculateDurationFromStartTime(startTime);

            PrimerGlobalHelper.getInstance().getCoreComponent().getEventsManager()
                    .schedulePrimerEvent(
                            new ImageDownloadEvent(imageDownloadDuration, Status.FAILURE,
                                    uri.toString()));

            PrimerLog.e(TAG, "failed to load image at url = %s  duration = %.2f", uri,
                    imageDownloadDuration);

            // Without a backup image the listener hears of the failure at once.
            String backupImage = mJson.optString("backupImage");
            // optString without a fallback returns an empty string when the key is absent, so
            // isEmpty covers absence. The backup is loaded straight into the view with only the
            // crop transform, with no alignment or resize. The listener then hears the backup's
            // result instead.
            if (!TextUtils.isEmpty(backupImage)) {
                Uri uri = Uri.parse(
                        "file:///android_asset/primer/images/" + backupImage);

                Picasso.with(getContext()).load(uri).transform(mCircleCropTransform)
                        .into(PrimerImageView.this, new Callback() {
                            @Override
                            public void onError() {

                                if (mImageLoadedListener != null) {
                                    mImageLoadedListener.onImageLoaded(PrimerImageView.this, false);
                                }
                            }

                            @Override
                            public void onSuccess() {
                                if (mImageLoadedListener != null) {
                                    mImageLoadedListener.onImageLoaded(PrimerImageView.this, true);
                                }
                            }
                        });

            } else if (mImageLoadedListener != null) {
                mImageLoadedListener.onImageLoaded(PrimerImageView.this, false);
            }
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Holds the view instance's monitor while the bitmap is set and the listener runs.
            synchronized (PrimerImageView.this) {
                double imageDownloadDuration = CommonUtils.calculateDurationFromStartTime(startTime);

                PrimerGlobalHelper.getInstance().getCoreComponent().getEventsManager()
                        .schedulePrimerEvent(
                                new ImageDownloadEvent(imageDownloadDuration, Status.SUCCESS,
                                        uri.toString()));
                PrimerLog.d(TAG, "successfully loaded image at url = %s  duration = %.4f from = %s",
                        uri, imageDownloadDuration,
                        from.toString());

                // Cropping, alignment and resizing were already applied by the request, so the
                // bitmap is used as delivered.
                PrimerImageView.this.setImageBitmap(bitmap);
                if (mImageLoadedListener != null) {
                    mImageLoadedListener.onImageLoaded(PrimerImageView.this, true);
                }
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // The placeholder drawable is ignored; only a log entry is written.
            PrimerLog.d(TAG, "preparing to load image at url = %s", uri);
        }
    }
}
