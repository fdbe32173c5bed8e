// Stand-in for Play services' Preconditions (c_2 in com.google.android.gms.common.internal).
package com.google.android.gms.common.internal;

public final class c_2 {

    /** checkNotNull */
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
