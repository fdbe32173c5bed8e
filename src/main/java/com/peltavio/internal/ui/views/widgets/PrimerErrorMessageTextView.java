/*
 * Error label whose visibility is driven by its layout height. hide collapses it to zero dp, while
 * show sets the text, optionally applies a background gradient, and resizes it to the height taken
 * from AnimationData. applyAnimationData must be called before show for that height and gradient
 * to take effect.
 */
package com.peltavio.internal.ui.views.widgets;

import android.content.Context;

import com.peltavio.internal.ui.views.AnimatedView;
import com.peltavio.internal.ui.views.AnimationData;
import com.peltavio.internal.utils.ViewUtils;
import com.peltavio.libs.FlexLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Text view used to display error messages associated with other views in a surface.
 */
public class PrimerErrorMessageTextView extends PrimerTextView implements AnimatedView {

    FlexLayout.RPN originalHeight;

    int mDesiredHeight;

    JSONObject backgroundGradient;

    public PrimerErrorMessageTextView(Context context, String name, JSONObject json) {
        super(context, name, json);
        // Captures the height rule present right after the superclass constructor, so a desired
        // height of 0 can restore it later.
        originalHeight = ((FlexLayout.LayoutParams) getLayoutParams()).height2;
    }

    private FlexLayout.LayoutParams getLayoutParams(float height) {
        FlexLayout.LayoutParams lp = (FlexLayout.LayoutParams) getLayoutParams();
        List<Object> rpnList = new ArrayList<>();
        // The RPN list holds the value followed by the FlexLayout.U_DP unit.
        rpnList.add(height);
        rpnList.add(FlexLayout.U_DP);
        lp.height2 = new FlexLayout.RPN(rpnList, null);
        return lp;
    }

    private void setLayoutHeight(int height) {
        // A desired height of 0, the default before applyAnimationData, restores the original
        // height instead of collapsing the view.
        if (height == 0) {
            FlexLayout.LayoutParams lp = (FlexLayout.LayoutParams) getLayoutParams();
            lp.height2 = originalHeight;
            setLayoutParams(lp);
        }
        else {
            setLayoutParams(getLayoutParams(height));
        }

        requestLayout();
    }

    @Override
    public void applyAnimationData(AnimationData animationData) {
        mDesiredHeight = animationData.getHeight();
        backgroundGradient = animationData.getBackgroundGradient();
    }

    @Override
    void initInsets() {

    }

    public void hide() {
        setLayoutParams(getLayoutParams(0));
    }

    /**
     * Shows the given error message.
     * @param errorMessage  The error message in question.
     */
    public void show(String errorMessage) {
        setText(errorMessage);

        if (backgroundGradient != null) {
            ViewUtils.applyBackground(this, backgroundGradient);
        }

        setLayoutHeight(mDesiredHeight);
    }
}
