// A small working replacement for the flex layout library that no registry serves: a ViewGroup
// that places each child from its LayoutParams expressions (left, top, right, bottom, centerX,
// centerY, width, height), each a number of px, dp ("40dp" or a plain number) or percent of the
// parent ("50%"), evaluated again at every measure.
package com.peltavio.libs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlexLayout extends ViewGroup {

    /** Unit tokens of an RPN expression: each applies to the value before it. */
    public static final Object U_PX = "px";
    public static final Object U_DP = "dp";
    public static final Object U_PERCENT = "%";

    private static final Map<String, Integer> sViewIds = new HashMap<>();

    public FlexLayout(Context context) {
        super(context);
    }

    /** @return the same positive view id for the same name; different names, different ids. */
    public static synchronized int getViewIdForString(String name) {
        Integer id = sViewIds.get(name);
        if (id == null) {
            id = View.generateViewId();
            sViewIds.put(name, id);
        }
        return id;
    }

    /** @return the descendant of that name, inside groups too, or null. */
    public View findViewByName(String name) {
        return findViewById(getViewIdForString(name));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            params.place(width, height);
            child.measure(MeasureSpec.makeMeasureSpec(params.mWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(params.mHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            child.layout(params.mLeft, params.mTop, params.mLeft + child.getMeasuredWidth(),
                    params.mTop + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof LayoutParams;
    }

    /** A child added without FlexLayout params fills its parent. */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(getContext(), "0", "0", "", "", "", "", "100%", "100%");
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return generateDefaultLayoutParams();
    }

    /** An expression in reverse Polish notation: numbers, and unit tokens that apply to them. */
    public static class RPN {

        private final List<Object> mTokens;

        public RPN(List<Object> tokens, Object source) {
            mTokens = tokens;
        }

        /** @return null for "" (not set); else "50%", "40dp", "12px" or "12" (dp). */
        static RPN parse(String expression) {
            String text = expression == null ? "" : expression.trim();
            if (text.isEmpty()) {
                return null;
            }
            Object unit = U_DP;
            for (Object candidate : new Object[]{U_PERCENT, U_DP, U_PX}) {
                if (text.endsWith((String) candidate)) {
                    unit = candidate;
                    text = text.substring(0, text.length() - ((String) candidate).length()).trim();
                    break;
                }
            }
            List<Object> tokens = new ArrayList<>();
            tokens.add(Float.parseFloat(text));
            tokens.add(unit);
            return new RPN(tokens, expression);
        }

        /** @param reference the parent's size along the axis, for percents. */
        float evaluate(float density, float reference) {
            List<Float> stack = new ArrayList<>();
            for (Object token : mTokens) {
                if (token instanceof Number) {
                    stack.add(((Number) token).floatValue());
                } else {
                    float value = stack.remove(stack.size() - 1);
                    if (token == U_DP) {
                        value *= density;
                    } else if (token == U_PERCENT) {
                        value *= reference / 100f;
                    }
                    stack.add(value);
                }
            }
            return stack.isEmpty() ? 0 : stack.get(stack.size() - 1);
        }
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {

        public RPN left2;
        public RPN top2;
        public RPN right2;
        public RPN bottom2;
        public RPN centerX2;
        public RPN centerY2;
        public RPN width2;
        public RPN height2;

        private final float mDensity;
        int mLeft;
        int mTop;
        int mWidth;
        int mHeight;

        public LayoutParams(Context context, String left, String top, String right, String bottom,
                String centerX, String centerY, String width, String height) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            mDensity = context.getResources().getDisplayMetrics().density;
            left2 = RPN.parse(left);
            top2 = RPN.parse(top);
            right2 = RPN.parse(right);
            bottom2 = RPN.parse(bottom);
            centerX2 = RPN.parse(centerX);
            centerY2 = RPN.parse(centerY);
            width2 = RPN.parse(width);
            height2 = RPN.parse(height);
        }

        void place(int parentWidth, int parentHeight) {
            int[] x = axis(left2, right2, centerX2, width2, parentWidth);
            int[] y = axis(top2, bottom2, centerY2, height2, parentHeight);
            mLeft = x[0];
            mWidth = x[1];
            mTop = y[0];
            mHeight = y[1];
        }

        /** @return the start and the size along one axis. */
        private int[] axis(RPN start, RPN end, RPN center, RPN size, int parent) {
            Float startValue = value(start, parent);
            Float endValue = value(end, parent);
            Float centerValue = value(center, parent);
            float length;
            if (size != null) {
                length = value(size, parent);
            } else if (startValue != null && endValue != null) {
                length = parent - startValue - endValue;
            } else {
                length = 0;
            }
            float from;
            if (startValue != null) {
                from = startValue;
            } else if (endValue != null) {
                from = parent - endValue - length;
            } else if (centerValue != null) {
                from = centerValue - length / 2;
            } else {
                from = 0;
            }
            return new int[]{Math.round(from), Math.max(0, Math.round(length))};
        }

        private Float value(RPN expression, int parent) {
            return expression == null ? null : expression.evaluate(mDensity, parent);
        }
    }
}
