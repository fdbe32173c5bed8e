// Stand-in for Play services' connection-tracker flags: every flag unset, the window 10 s.
package com.google.android.gms.common.stats;

public final class ConnectionTrackerFlags {

    public static final Flag<String> PACKAGES = new Flag<>(null);
    public static final Flag<String> SERVICES = new Flag<>(null);
    public static final Flag<String> INTENTS = new Flag<>(null);
    public static final Flag<String> HOSTS = new Flag<>(null);
    public static final Flag<Long> WINDOW_MILLIS = new Flag<>(10000L);

    public static final class Flag<T> {
        private final T mValue;

        Flag(T value) {
            mValue = value;
        }

        public T get() {
            return mValue;
        }
    }
}
