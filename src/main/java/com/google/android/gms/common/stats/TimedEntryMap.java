/*
 * Stores a window length, an entry limit and a map from string keys to long values.
 */
package com.google.android.gms.common.stats;

import android.util.ArrayMap;

public class TimedEntryMap {

    private final long mWindowMillis;
    private final int mMaxEntries;
    private final ArrayMap<String, Long> mEntries;

    public TimedEntryMap() {
        mWindowMillis = 60000L;
        mMaxEntries = 10;
        // Only this constructor also uses the limit as the map's initial capacity.
        mEntries = new ArrayMap<>(mMaxEntries);
    }

    public TimedEntryMap(int maxEntries, long windowMillis) {
        this.mWindowMillis = windowMillis;
        this.mMaxEntries = maxEntries;
        mEntries = new ArrayMap<>();
    }
}
