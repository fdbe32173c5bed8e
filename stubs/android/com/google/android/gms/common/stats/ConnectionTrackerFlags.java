// Stand-in for Play services' connection-tracker flags (b_2.a_2 in
// com.google.android.gms.common.a): every flag unset, the window 10 s.
package com.google.android.gms.common.a;

public final class b_2 {

    public static final class a_2 {
        public static final Flag<String> b = new Flag<>(null);
        public static final Flag<String> c = new Flag<>(null);
        public static final Flag<String> d = new Flag<>(null);
        public static final Flag<String> e = new Flag<>(null);
        public static final Flag<Long> f = new Flag<>(10000L);
    }

    public static final class Flag<T> {
        private final T mValue;

        Flag(T value) {
            mValue = value;
        }

        public T a() {
            return mValue;
        }
    }
}
