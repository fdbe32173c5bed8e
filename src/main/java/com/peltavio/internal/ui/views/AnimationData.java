package com.peltavio.internal.ui.views;

import org.json.JSONObject;

/**
 * This class is used to hold information about an animation for a view.
 * <p/>
 * Views which inherit from {@link AnimatedView} can then use this information in
 * {@link AnimatedView#applyAnimationData(AnimationData)}.
 */
public class AnimationData {
    public static final String HEIGHT_ZERO = "0";

    private String mText;
    private int mHeight;
    private JSONObject mBackgroundGradient;

    /**
     * Leaves the background gradient and text null; callers must handle a missing gradient.
     */
    public AnimationData(int height) {
        mHeight = height;
    }

    public AnimationData(int height, JSONObject backgroundGradient) {
        mHeight = height;
        mBackgroundGradient = backgroundGradient;
    }

    public JSONObject getBackgroundGradient() {
        return mBackgroundGradient;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Gets the text value for the view.
     */
    public String getText() {
        return mText;
    }
}
