package com.google.firebase.a;

import com.google.android.gms.b.ay;

public final class a_2 {

    private final ay a;

    public static class c_2 { }
    public static class b_2 { }
    public static class a_3 { }

    public a_2(ay delegate) {
        // The delegate goes through the check in c_2.a before it is stored.
        com.google.android.gms.common.internal.c_2.a(delegate);
        this.a = delegate;
    }
}
