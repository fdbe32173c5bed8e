/*
 * Resizes a bitmap for Picasso to exactly width x height. It scales uniformly by the larger of the
 * two ratios so the image covers the box, then offsets it so the chosen edge stays and the other
 * axis stays centred. The result is drawn into a new bitmap and the source is recycled.
 */
package com.peltavio.libs.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Scales an image to cover width x height and crops what overflows, keeping the given edge.
 */
public class PrimerAlignTransformation implements Transformation {

    public enum AlignType {
        TOP, RIGHT, BOTTOM, LEFT
    }

    private final AlignType mAlignType;
    private final int mWidth;
    private final int mHeight;

    public PrimerAlignTransformation(Context context, AlignType alignType, int width, int height) {
        mAlignType = alignType;
        mWidth = width;
        mHeight = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (mWidth <= 0 || mHeight <= 0) {
            return source;
        }
        // Example: a 200x100 source into 100x100 gives scale max(0.5, 1) = 1, overflowX 100 and
        // overflowY 0; the centred dx is -50, LEFT sets it to 0 and RIGHT to -100, while TOP or
        // BOTTOM leave it at -50.
        float scale = Math.max((float) mWidth / source.getWidth(),
                (float) mHeight / source.getHeight());
        float overflowX = source.getWidth() * scale - mWidth;
        float overflowY = source.getHeight() * scale - mHeight;
        float dx = -overflowX / 2;
        float dy = -overflowY / 2;
        switch (mAlignType) {
            case TOP:
                dy = 0;
                break;
            case BOTTOM:
                dy = -overflowY;
                break;
            case LEFT:
                dx = 0;
                break;
            case RIGHT:
                dx = -overflowX;
                break;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        Bitmap result = Bitmap.createBitmap(mWidth, mHeight,
                source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        // Picasso's Transformation contract requires the source to be recycled when a different
        // bitmap is returned.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Picasso keys its cache on this string, so it has to differ for every align type and
        // size.
        return "align-" + mAlignType + "-" + mWidth + "x" + mHeight;
    }
}
