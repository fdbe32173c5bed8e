/*
 * Builds a view sized to the system status bar, with the fixed name "statusBar" used as its tag,
 * name and id source. It reads no JSON, so attribute setup and live-edit changes have no effect on
 * it.
 */
package com.peltavio.internal.ui.views.widgets;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.peltavio.internal.ui.views.PrimerView;
import com.peltavio.internal.utils.ViewUtils;
import com.peltavio.internal.utils.log.PrimerLog;
import com.peltavio.libs.FlexLayout;

import org.json.JSONObject;

public class StatusBarView extends View implements PrimerView {

	private final String TAG = "StatusBarView";

	private static final String NAME = "statusBar";

	private int mZDepth = 0;

	public StatusBarView(Context context) {
		super(context);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			// The pixel height gets a "px" suffix for the layout params, so a measured 63 becomes
			// "63px".
			String height = ViewUtils.getStatusBarHeight(context) + "px";
			PrimerLog.d(TAG, "height of status bar = " + height);
			setLayoutParams(new FlexLayout.LayoutParams(context, "0", "0",
					"", "", "", "", "100%", height));
		} else {
			// Before KITKAT the same full-width layout gets a height of "0".
			setLayoutParams(new FlexLayout.LayoutParams(context, "0", "0",
					"", "", "", "", "100%", "0"));
		}

		setZDepth(mZDepth);
		setTag(NAME);
		setId(FlexLayout.getViewIdForString(NAME));
	}

	@Override
	public void setZDepth(int depth) {
		mZDepth = depth;
	}

	@Override
	public int getZdepth() {
		return mZDepth;
	}

	@Override
	public void initAttributesFromJson() {
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public void handleChangedJsonFromLiveEdit(JSONObject jsonAttributes) {
	}

}
