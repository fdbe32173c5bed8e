// Stand-in for Play services' logging level constants (c_2 in com.google.android.gms.common.a).
package com.google.android.gms.common.a;

public final class c_2 {
    /** tracking off */
    public static final int b = 0;
}
