// Stand-in for Play services' logging level constants.
package com.google.android.gms.common.stats;

public final class LoggingConstants {
    public static final int LOG_LEVEL_OFF = 0;
}
