package com.peltavio.internal.utils;

import android.graphics.Bitmap;
import android.graphics.NinePatch;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Builds a NinePatch from a plain bitmap: the stretchable region is the rectangle between the
 * given top/left and bottom/right coordinates.
 */
public final class NinePatchBitmapFactory {

    /**
     * Every one of the 9 regions is marked NO_COLOR.
     */
    private static final int NO_COLOR = 0x00000001;
    /**
     * Two divs on each axis give 3 x 3 = 9 regions, hence 9 colours.
     */
    private static final int COLOR_COUNT = 9;

    private NinePatchBitmapFactory() {
    }

    public static NinePatch createFixedNinePatch(Bitmap bitmap, int top, int left, int bottom,
            int right, String srcName) {
        return new NinePatch(bitmap, chunk(top, left, bottom, right), srcName);
    }

    /** The serialized Res_png_9patch chunk with one stretch range on each axis. */
    private static byte[] chunk(int top, int left, int bottom, int right) {
        // 32-byte header, then 4 four-byte divs, then 9 four-byte colours: 32 + 16 + 36 = 84
        // bytes.
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * 4 + COLOR_COUNT * 4)
                .order(ByteOrder.nativeOrder());
        buffer.put((byte) 1); // wasDeserialized
        buffer.put((byte) 2); // x divs
        buffer.put((byte) 2); // y divs
        buffer.put((byte) COLOR_COUNT);
        buffer.putInt(0); // offsets, filled in on deserialization
        buffer.putInt(0);
        buffer.putInt(0); // padding left, right, top, bottom
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0); // colors offset
        // X divs (left, right) must come before Y divs (top, bottom). Each pair marks where the
        // stretchable range starts and ends.
        buffer.putInt(left);
        buffer.putInt(right);
        buffer.putInt(top);
        buffer.putInt(bottom);
        for (int i = 0; i < COLOR_COUNT; i++) {
            buffer.putInt(NO_COLOR);
        }
        return buffer.array();
    }
}
