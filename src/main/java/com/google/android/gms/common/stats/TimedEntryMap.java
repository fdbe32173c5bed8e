package com.google.android.gms.common.a;

import android.util.ArrayMap;

public class d_2 {

    /**
     * a holds the window in milliseconds and b the maximum entry count.
     */
    private final long a;
    private final int b;
    private final ArrayMap<String, Long> c;

    /**
     * The default is a 60000 ms window with 10 entries, and the map is sized by that count.
     */
    public d_2() {
        a = 60000L;
        b = 10;
        c = new ArrayMap<>(b);
    }

    public d_2(int maxEntries, long windowMillis) {
        this.a = windowMillis;
        this.b = maxEntries;
        // Here maxEntries is stored but not passed to the map, which is built with its default
        // constructor.
        c = new ArrayMap<>();
    }
}
