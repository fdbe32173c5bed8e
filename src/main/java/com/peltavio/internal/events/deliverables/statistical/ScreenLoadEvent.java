/*
 * Timing event for a screen load that adds the status type string and whether the screen was fully
 * loaded.
 */
package com.peltavio.internal.events.deliverables.statistical;

import com.peltavio.internal.events.util.Status;

import org.json.JSONException;

public class ScreenLoadEvent extends AbstractPrimerTimingEvent {
    private static final String TAG = "ScreenLoadEvent";

    private static final String EVENT_NAME = "Screen Load";

    public ScreenLoadEvent(double timing, Status status, boolean isFullyLoaded) {
        super(timing, EVENT_NAME);

        try {
            mJson.put("type", status.getTypeString());
            // fully_loaded is written after type, so if the status call throws, neither key is
            // added.
            mJson.put("fully_loaded", isFullyLoaded);
        } catch (JSONException e) {
            // Ignore
        }
    }
}
