/*
 * Timing event for launch that adds only the status type string, so the status must be non-null.
 */
package com.peltavio.internal.events.deliverables.statistical;

import com.peltavio.internal.events.util.Status;

import org.json.JSONException;

public class LaunchTimingEvent extends AbstractPrimerTimingEvent {
    private static final String TAG = "LaunchTimingEvent";

    private static final String EVENT_NAME = "Launch";

    public LaunchTimingEvent(double timing, Status status) {
        super(timing, EVENT_NAME);

        try {
            mJson.put("type", status.getTypeString());
        } catch (JSONException e) {
            // Ignore
        }
    }
}
