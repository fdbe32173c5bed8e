/*
 * Shrinks or grows a TextView's font so its text fits the padded view box while autofit is on.
 * After each measure or text change, adjustTextSize sets the width limit. A binary search over
 * whole pixel sizes then asks the size tester whether the text, laid out at a given size, fits
 * that box, and the largest fitting size is applied. Line spacing and line-limit setters are
 * overridden so the tester's layout matches the view's own.
 */
package com.peltavio.internal.ui.views.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {

    private static final int NO_LINE_LIMIT = -1;

    /**
     * Kept in step with setLineSpacing so the test layout spaces lines like the view does.
     */
    float mSpacingMult = 1.0f;

    float mSpacingAdd = 0.0f;

    private boolean mAutofit = false;

    /**
     * Lower bound of the search: 12 sp in pixels, unless setMinTextSize changes it.
     */
    float mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());

    /**
     * Upper bound of the search in pixels; both setTextSize and adjustTextSize overwrite it.
     */
    float mMaxTextSize = getTextSize();

    int mMaxLines;

    private TextPaint mPaint;

    /**
     * Padded content width set by adjustTextSize; the tester wraps multi-line text at this width,
     * so it must be set before a search.
     */
    int mWidthLimit;

    private final SizeTester mSizeTester;

    /**
     * Returns -1 when the text fits the given space at the suggested size and 1 when it does not.
     */
    private interface SizeTester {

        int onTestSize(int suggestedSize, RectF availableSpace);
    }

    public AutoResizeTextView(Context context) {
        super(context);

        // A copy of the view's paint, so test sizes keep its typeface but never touch the paint
        // used for drawing.
        mPaint = new TextPaint(getPaint());

        if (mMaxLines == 0) {
            // no value was assigned during construction
            mMaxLines = NO_LINE_LIMIT;
        }

        // prepare size tester:
        mSizeTester = new SizeTester() {
            final RectF textRect = new RectF();

            @Override
            public int onTestSize(int suggestedSize, RectF availableSPace) {
                // Applies the transformation method, such as all caps, so the measured text
                // matches what is drawn.
                mPaint.setTextSize(suggestedSize);
                String text;

                TransformationMethod transformationMethod = getTransformationMethod();
                if (transformationMethod != null) {
                    text = transformationMethod.getTransformation(getText(), AutoResizeTextView.this).toString();
                } else {
                    text = getText().toString();
                }

                int maxLines = AutoResizeTextView.this.getMaxLines();

                boolean singleline = maxLines == 1;
                if (singleline) {
                    // A single line is measured with no wrapping: its height is the font spacing
                    // and its width is the full text width.
                    textRect.bottom = mPaint.getFontSpacing();
                    textRect.right = mPaint.measureText(text);
                } else {
                    StaticLayout layout = new StaticLayout(text, mPaint, mWidthLimit, Layout.Alignment.ALIGN_NORMAL,
                            mSpacingMult, mSpacingAdd, true);

                    // More lines than allowed cannot fit at any height, so the size counts as too
                    // big.
                    if (maxLines != NO_LINE_LIMIT && layout.getLineCount() > maxLines) {
                        return 1;
                    }
                    textRect.bottom = layout.getHeight();
                    int maxWidth = -1;
                    // The width is that of the widest line, since wrapped lines may be shorter
                    // than mWidthLimit.
                    for (int i = 0; i < layout.getLineCount(); i++) {
                        if (maxWidth < layout.getLineRight(i) - layout.getLineLeft(i)) {
                            maxWidth = (int) layout.getLineRight(i) - (int) layout.getLineLeft(i);
                        }
                    }
                    textRect.right = maxWidth;
                }

                textRect.offsetTo(0, 0);
                if (availableSPace.contains(textRect)) {
                    return -1;
                }
                return 1;
            }
        };
    }

    private void adjustTextSize() {
        int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        mWidthLimit = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();

        // Before layout the width is 0, and sizing is skipped.
        if (mWidthLimit <= 0)
            return;

        RectF availableSpaceRect = new RectF();
        availableSpaceRect.right = mWidthLimit;
        availableSpaceRect.bottom = heightLimit;
        // The search ceiling is the content height taken as sp and converted to pixels.
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, heightLimit, getResources().getDisplayMetrics());


        // A fresh copy picks up typeface or style changes made since the last pass.
        mPaint = new TextPaint(getPaint());
        // The search runs whether or not the current size fits, so a shorter text grows again.
        superSetTextSize(availableSpaceRect);
    }

    /**
     * Example with start 12, end 40 and sizes up to 30 fitting: mid 25 fits, so lo becomes 26; mid
     * 32 fails, so hi becomes 31; mid 28 fits, so lo becomes 29; mid 30 fits, so lo becomes 31;
     * mid 31 fails, so hi and lastBest become 30, which is returned once lo passes hi.
     */
    private int binarySearch(int start, int end, SizeTester sizeTester, RectF availableSPace) {
        int lastBest = start;
        int lo = start;
        int hi = end - 1;
        int mid;
        while (lo <= hi) {
            mid = (lo + hi) >>> 1;
            int midValCmp = sizeTester.onTestSize(mid, availableSPace);
            if (midValCmp < 0) {
                lastBest = lo;
                lo = mid + 1;
            } else if (midValCmp > 0) {
                lastBest = hi = mid - 1;
            } else {
                return mid;
            }
        }
        return lastBest;
    }

    private void superSetTextSize(RectF availableSPaceRect) {
        // Calls the superclass directly, so the override below does not reset mMaxTextSize to the
        // result.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, binarySearch((int) mMinTextSize, (int) mMaxTextSize, mSizeTester, availableSPaceRect));
    }

    public boolean isAutofit() {
        return mAutofit;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mAutofit) {
            adjustTextSize();
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        if (mAutofit) {
            adjustTextSize();
        }
    }

    /**
     * Takes effect at the next measure or text change; nothing is resized here.
     */
    public void setAutofit(boolean autofit) {
        mAutofit = autofit;
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        mSpacingMult = mult;
        mSpacingAdd = add;
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        mMaxLines = lines;
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        mMaxLines = maxlines;
    }

    public void setMinTextSize(float minTextSize) {
        mMinTextSize = minTextSize;
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        if (singleLine) {
            mMaxLines = 1;
        } else {
            mMaxLines = NO_LINE_LIMIT;
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);

        Context c = getContext();
        Resources r;

        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }

        // Stores the requested size in pixels as the new ceiling, using system metrics when the
        // view has no context.
        mMaxTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
    }
}
