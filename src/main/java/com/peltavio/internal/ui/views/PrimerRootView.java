package com.peltavio.internal.ui.views;

import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

import com.peltavio.internal.PrimerEventBus;
import com.peltavio.internal.utils.liveedit.PartialScreenUpdateLiveEditMessage;
import com.peltavio.internal.utils.log.PrimerLog;
import com.peltavio.libs.FlexLayout;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The root view of the activity.
 */
public class PrimerRootView extends FlexLayout {

    public static final String KEY_TARGETS = "targets";

    private static final String TAG = "PrimerRootView";

    private static final String LIVE_EDIT_TAG = "PrimerRootView-LiveEdit";

    private final String mKey;

    // Live Edit Variables
    Map<String, WeakReference<View>> mLiveEditViewRefCache = new HashMap<>();

    OnWindowStatusChangedListener mWindowListener;

    public PrimerRootView(Context context, String key) {
        super(context);
        mKey = key;
    }

    /**
     * Children are kept sorted by ascending z-depth, so later children draw on top.
     */
    public void addPrimerView(PrimerView view) {
        final int zDepth = view.getZdepth();
        int i = 0;
        for (; i < getChildCount(); i++) {
            final int currentChildZDepth = ((PrimerView) getChildAt(i)).getZdepth();

            // Stops at the first child whose z-depth is equal or greater; with existing depths 1,
            // 3, 3, a depth of 3 goes in at index 1, before both 3s.
            if (zDepth > currentChildZDepth) {
                continue;
            }

            break;
        }

        // If the view has the same z-index of the current child, it will be stacked below.
        int index = i;

        PrimerLog.d(TAG, "addPrimerView() adding :: " + view.getName() + " :: at index " + i + " with a zDepth of " + zDepth);
        addView((View) view, index);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached so live-edit messages reach only views that are on
        // screen.
        PrimerEventBus.getBus().register(this);

        if (mWindowListener != null) {
            mWindowListener.onRootViewAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // The bus throws IllegalArgumentException when this object was never registered, for
            // example when detach comes without a prior attach.
            PrimerEventBus.getBus().unregister(this);
        } catch (IllegalArgumentException e) {
            // Ignored when this view is not registered.
        }

        if (mWindowListener != null) {
            mWindowListener.onRootViewDetachedFromWindow();
        }

        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onLiveEditDataChanged(PartialScreenUpdateLiveEditMessage message) {
        final JSONObject targets;
        JSONObject actionData;

        PrimerLog.d(LIVE_EDIT_TAG, "screen " + mKey + " got message == %s", message);

        // All root views receive every message on the bus, so only the one whose key matches
        // applies it.
        if (!message.getKey().equals(mKey)) {
            PrimerLog.d(TAG, "Live edit message is not for this view");
            return;
        }

        try {
            String json = message.getActionDataString();
            actionData = new JSONObject(json);

            PrimerLog.d(LIVE_EDIT_TAG, "screen " + mKey + " got message == %s", actionData
                    .toString());

            targets = actionData.optJSONObject(KEY_TARGETS);
            if (targets == null) {
                PrimerLog.d(LIVE_EDIT_TAG, "no targets found in live edit message");
                return;
            }

            // for each target in the default state:

            Iterator<String> iter = targets.keys();
            String key;
            View targetView;

            while (iter.hasNext()) {
                key = iter.next();

                targetView = null;

                // one time init, if not there:
                WeakReference<View> ref = mLiveEditViewRefCache.get(key);
                if (ref != null) {
                    targetView = ref.get();
                }

                if (targetView == null) {
                    // see if hierarchy has element with label == key
                    targetView = findViewByName(key);
                    if (targetView == null) {
                        PrimerLog.d(LIVE_EDIT_TAG, "could not find view in hierarchy with " +
                                        "key == %s",
                                key);
                        continue;
                    }
                    PrimerLog.d(LIVE_EDIT_TAG, "creating a weak ref and putting in cache for " +
                            "key == %s", key);
                    // do it once and only once per key target:
                    ref = new WeakReference<>(targetView);
                    mLiveEditViewRefCache.put(key, ref);
                }

                // A target that is not a PrimerView is skipped.
                if (!(targetView instanceof PrimerView)) {
                    continue;
                }

                PrimerView targetPrimerView = (PrimerView) targetView;

                JSONObject targetAttributeSet = targets.getJSONObject(key);
                PrimerLog.d(LIVE_EDIT_TAG, "will apply attributes to %s == %s", key,
                        targetAttributeSet.toString());
                targetPrimerView.handleChangedJsonFromLiveEdit(targetAttributeSet);
            }
        } catch (JSONException e) {
            PrimerLog.e(LIVE_EDIT_TAG, "JSON error with live edit data == %s", message, e);
        }
    }

    /**
     * Left empty so the saved view state of the children is not reapplied over their current
     * content.
     */
    @Override
    public void restoreHierarchyState(SparseArray<Parcelable> container) {
        // The root view does not restore its hierarchy state.
    }

    public void setOnWindowStatusChangedListener(OnWindowStatusChangedListener listener) {
        mWindowListener = listener;
    }

    /**
     * Communicates changes regarding the root view's window.
     */
    public interface OnWindowStatusChangedListener {
        /**
         * Called when the root view has been attached to a window.
         */
        void onRootViewAttachedToWindow();

        /**
         * Called when the root view has been removed from a window.
         */
        void onRootViewDetachedFromWindow();
    }
}
