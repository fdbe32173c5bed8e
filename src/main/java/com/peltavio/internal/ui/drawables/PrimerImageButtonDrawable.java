/*
 * Draws a button image fetched with Picasso, either as a nine-patch when insets are given or as a
 * plain bitmap placed by a content mode. from converts the JSON insets to px and builds a shared
 * constant state. The constructor reads the content mode and image path and starts the load, with
 * this drawable as the Picasso target. onPrepareLoad records the start time, and onBitmapLoaded
 * scales the bitmap, rebuilds the nine-patch and redraws. Both result callbacks schedule download
 * events, and nothing is drawn until a bitmap arrives.
 */
package com.peltavio.internal.ui.drawables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.peltavio.internal.PrimerGlobalHelper;
import com.peltavio.internal.events.deliverables.statistical.ImageDownloadEvent;
import com.peltavio.internal.events.util.Status;
import com.peltavio.internal.utils.CommonUtils;
import com.peltavio.internal.utils.NinePatchBitmapFactory;
import com.peltavio.internal.utils.ViewUtils;
import com.peltavio.internal.utils.log.PrimerLog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrimerImageButtonDrawable extends Drawable implements Target {

	static final String TAG = "PrimerImageButtonDrawable";

	// Loaded bitmaps are treated as density 2 and scaled to the device density.
	Bitmap mBitmap;
	NinePatch mNinePatch;

	String mContentMode;
	String mImageUri;

	/**
	 * Set once mutate has given this drawable its own constant state.
	 */
	boolean mMutated;

	PrimerImageButtonDrawableState mConstantState;

	/**
	 * Set in onPrepareLoad and read by both result callbacks to time the download.
	 */
	long mImageDownloadStartTime;

	private PrimerImageButtonDrawable(PrimerImageButtonDrawableState state) {
		super();
		mConstantState = state;

		mContentMode = mConstantState.mStateJson.optString("contentMode", "center");
		mImageUri = mConstantState.mStateJson.optString("image", null);
		// Because the JSON is read here, every drawable built from the same constant state,
		// including those from newDrawable, starts its own load.
		loadImage();
	}

	public static PrimerImageButtonDrawable from(Context c, JSONObject buttonJSON) {

		Picasso picasso = Picasso.with(c.getApplicationContext());
		float deviceDensity = c.getResources().getDisplayMetrics().density;

		// Insets are read in the order top, left, bottom, right, and each is converted from dp to
		// px. Missing entries read as 0. Without the array, the image is drawn without a
		// nine-patch.
		JSONArray insetsArray = buttonJSON.optJSONArray("insets");
		int[] insets = null;
		if (insetsArray != null) {
			insets = new int[]{
					(int) ViewUtils.pxFromDp(c, insetsArray.optInt(0)),
					(int) ViewUtils.pxFromDp(c, insetsArray.optInt(1)),
					(int) ViewUtils.pxFromDp(c, insetsArray.optInt(2)),
					(int) ViewUtils.pxFromDp(c, insetsArray.optInt(3)),
			};
		}

		PrimerImageButtonDrawableState state = new PrimerImageButtonDrawableState(picasso, buttonJSON, insets, deviceDensity);
		return new PrimerImageButtonDrawable(state);
	}

	@Override
	public void draw(Canvas canvas) {
		// A nine-patch stretches to fill the bounds and takes priority over the content mode.
		if (mNinePatch != null) {
			mNinePatch.draw(canvas, this.getBounds());
		} else if (mBitmap != null) {
			int left = 0;
			int top = 0;
			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();
			Rect bounds = this.getBounds();
			// Offsets come from bounds.right and bounds.bottom. Example: center with right 100,
			// bottom 50 and a 40x20 bitmap gives left = 50 - 20 = 30 and top = 25 - 10 = 15.
			// bottom sets top to bounds.bottom - height, and any unlisted mode draws at 0,0.
			switch (mContentMode) {
				case "top":
					left = (bounds.right/2) - (width/2);
					break;
				case "bottom":
					left = (bounds.right/2) - (width/2);
					top  = -(height - bounds.bottom);
					break;
				case "left":
					top = (bounds.bottom/2) - (height/2);
					break;
				case "right":
					top = (bounds.bottom/2) - (height/2);
					left = bounds.right - width;
					break;
				case "center":
					left = (bounds.right/2) - (width/2);
					top  = (bounds.bottom/2) - (height/2);
					break;
				default:
					break;
			}

			canvas.drawBitmap(mBitmap, left, top, null);
		}
	}

	/*
		Scales a bitmap of density 2 to the device density.

		On a device with density 1, 1/2 == .5, so the bitmap becomes 50 percent of its current size.

		On a device with density 4, 4/2 == 2, so the bitmap scales to twice its current size.

		On a device with density 2, the bitmap stays the same.
	 */
	public Bitmap escapeServerBitmap(Bitmap bitmap) {
		if (2.f != mConstantState.mDeviceDensity) {
			float scale = mConstantState.mDeviceDensity / 2.f;
			// The int cast truncates. For example, density 1.5 gives scale 0.75, so a 101 px width
			// becomes 75.
			bitmap = Bitmap.createScaledBitmap(bitmap,(int)(scale * bitmap.getWidth()),(int)(scale * bitmap.getHeight()),  true);
		}
		return bitmap;
	}

	@Override
	public int getChangingConfigurations() {
		return mConstantState.getChangingConfigurations();
	}

	@Override
	public ConstantState getConstantState() {
		return mConstantState;
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	void loadImage() {
		// An empty or missing image path loads nothing, so the drawable stays blank.
		if (!TextUtils.isEmpty(mImageUri)) {
			// Encode spaces in the image path.
			mImageUri = mImageUri.replace(" ", "%20");
			Uri uri;
			if (URLUtil.isValidUrl(mImageUri)) {
				uri = Uri.parse(mImageUri);
			} else {
				uri = Uri.parse("file:///android_asset/primer/images/" + mImageUri);
			}

			mConstantState.mPicasso.load(uri)
					.into(this);
		}
	}

	@Override
	public Drawable mutate() {
		// The constant state is copied only once. The copy still refers to the same JSON object
		// and insets array, but changing-config updates made through this drawable no longer reach
		// the others that share the original.
		if (!mMutated && super.mutate() == this) {
			mConstantState = new PrimerImageButtonDrawableState(mConstantState);
			mMutated = true;
		}
		return this;
	}

	@Override
	public void onBitmapFailed(Drawable errorDrawable) {
		final double duration = CommonUtils.calculateDurationFromStartTime(mImageDownloadStartTime);
		// A failure is reported on every attempt, unlike a success.
		PrimerGlobalHelper.getInstance().getCoreComponent().getEventsManager().schedulePrimerEvent(new ImageDownloadEvent(duration, Status.FAILURE, mImageUri));
		PrimerLog.e(TAG, "failed to load button image at url = %s", mImageUri);
	}

	/**
	 * Shared by every instance and locked on itself, so a success event is scheduled only for the
	 * first network load of each URI while the class is loaded. Loads served from a cache are
	 * never reported.
	 */
	static final Set<String> sNetworkDownloadedUri = new HashSet<>();

	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

		synchronized (sNetworkDownloadedUri) {
			if (Picasso.LoadedFrom.NETWORK == from && !sNetworkDownloadedUri.contains(mImageUri)) {
				sNetworkDownloadedUri.add(mImageUri);
				double duration = CommonUtils.calculateDurationFromStartTime(mImageDownloadStartTime);
				PrimerGlobalHelper.getInstance().getCoreComponent().getEventsManager().schedulePrimerEvent(new ImageDownloadEvent(duration, Status.SUCCESS, mImageUri));
			}
		}

		synchronized (this) {
			// Scaling happens before the nine-patch is built, so the insets, which are in device
			// px, apply to the scaled bitmap.
			mBitmap = escapeServerBitmap(bitmap);
			recreateNinePatch();
		}
		// invalidateSelf asks the host to redraw, now that a bitmap is present.
		invalidateSelf();
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {
		mImageDownloadStartTime = System.currentTimeMillis();
		PrimerLog.d(TAG, "preparing to load button image at url = %s", mImageUri);
	}

	void recreateNinePatch() {
		if (mConstantState.mInsets != null && mConstantState.mInsets.length == 4 && mBitmap != null) {
			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();

			// Example: a 100x60 bitmap with insets {10, 20, 10, 20} gives top 10, left 20, bottom
			// 50 and right 80. With insets {40, 0, 40, 0} on a 60 px height, bottom would be 20
			// and is raised to 41.
			int top    = mConstantState.mInsets[0];
			int left   = mConstantState.mInsets[1];
			int bottom = height - mConstantState.mInsets[2];
			int right  = width  - mConstantState.mInsets[3];

			// Keeps the stretch regions at least 1 px wide and high, even when the insets meet or
			// overlap.
			right = right > left ? right : left + 1;
			bottom = bottom > top ? bottom : top + 1;

			PrimerLog.d(TAG, "9 patch bitmap w = %d h = %d... top = %d left = %d bottom = %d right = %d", width, height, top, left, bottom, right);
			mNinePatch = NinePatchBitmapFactory.createFixedNinePatch(mBitmap, top, left, bottom, right, null);
		}
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setChangingConfigurations(int configs) {
		mConstantState.mChangingConfigs = configs;
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("insets : ").append(mConstantState.mInsets == null ? "empty" : Arrays.toString(mConstantState.mInsets));
		return sb.toString();
	}

	/**
	 * Holds what every drawable made from it shares: the Picasso instance, the state JSON, the px
	 * insets, the changing configs and the density.
	 */
	static class PrimerImageButtonDrawableState extends Drawable.ConstantState {

		Picasso mPicasso;
		JSONObject  mStateJson;
		int[] mInsets; // top, left, bottom, right
		int mChangingConfigs;
		float mDeviceDensity;

		PrimerImageButtonDrawableState(PrimerImageButtonDrawableState src) {
			mPicasso = src.mPicasso;
			mStateJson = src.mStateJson;
			mInsets = src.mInsets;
			mChangingConfigs = src.mChangingConfigs;
			mDeviceDensity = src.mDeviceDensity;
		}

		public PrimerImageButtonDrawableState(Picasso picasso, JSONObject buttonJSON, int[] insets, float density) {
			mPicasso = picasso;
			mStateJson = buttonJSON;
			mInsets = insets;
			mDeviceDensity = density;
		}

		@Override
		public int getChangingConfigurations() {
			return mChangingConfigs;
		}

		@Override
		public Drawable newDrawable() {
			// Each new drawable rereads the JSON and starts its own image load.
			return new PrimerImageButtonDrawable(this);
		}
	}
}
