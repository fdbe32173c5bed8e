/*
 * Session-start event whose name and type are both "PMR Session Start". It records the
 * milliseconds since the previous session, whether this session came with an app launch and
 * whether it is in the foreground. It then logs the three values at debug level.
 */
package com.peltavio.internal.events.deliverables;

import com.peltavio.internal.utils.log.PrimerLog;

import org.json.JSONException;

public class SessionStartEvent extends BasePrimerEvent {
    public static final String TAG = "SessionStartEvent";

    private static final String EVENT_TYPE = "PMR Session Start";

    /**
     * These payload keys are public constants declared here, not in EventKeys.
     */
    public static final String KEY_TIME_SINCE_LAST_SESSION = "pmr_time_since_last_session";
    public static final String KEY_IS_SESSION_LAUNCH = "session_launch";
    public static final String KEY_IS_FOREGROUND = "session_foreground";

    public SessionStartEvent(long millisecondsSinceLastSession, boolean isApplicationLaunchSession,
                             boolean isForegroundSession) {
        super(EVENT_TYPE, EVENT_TYPE);

        try {
            mJson.put(KEY_TIME_SINCE_LAST_SESSION, millisecondsSinceLastSession);
            mJson.put(KEY_IS_SESSION_LAUNCH, isApplicationLaunchSession);
            mJson.put(KEY_IS_FOREGROUND, isForegroundSession);
        } catch (JSONException e) {
            // Unable to add some props, not sure why
        }

        // The log call sits after the try block, so it still runs if a put failed. Its pattern
        // uses %d for the long and %s for each boolean.
        PrimerLog.d(TAG, "SessionStartEvent - milliseconds since last session = %d, isLaunchSession = %s, isSessionForeground = %s",
                millisecondsSinceLastSession, isApplicationLaunchSession, isForegroundSession);
    }
}
