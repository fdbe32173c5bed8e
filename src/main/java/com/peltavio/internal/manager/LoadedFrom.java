/*
 * Names the three places content can be loaded from, each carrying a fixed integer code (0, 1, 2)
 * returned by getValue.
 */
package com.peltavio.internal.manager;

public enum LoadedFrom {
    NETWORK(0),
    ASSETS(1),
    CACHE(2);

    private final int mIntContent;

    private LoadedFrom(int intContent) {
        mIntContent = intContent;
    }

    public int getValue() {
        return mIntContent;
    }
}
