/*
 * Holds one AppMeasurement delegate, fixed at construction, and declares three empty nested
 * classes.
 */
package com.google.firebase.analytics;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.AppMeasurement;

public final class FirebaseAnalytics {

    /**
     * Final and assigned only after the null check, so it is never null once construction
     * succeeds.
     */
    private final AppMeasurement mMeasurement;

    public static class UserProperty { }
    public static class Param { }
    public static class Event { }

    public FirebaseAnalytics(AppMeasurement delegate) {
        // The delegate goes through Preconditions.checkNotNull before it is stored.
        Preconditions.checkNotNull(delegate);
        this.mMeasurement = delegate;
    }
}
