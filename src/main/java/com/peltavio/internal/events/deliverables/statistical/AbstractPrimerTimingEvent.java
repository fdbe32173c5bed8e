/*
 * Base for internal timing events. Every subclass passes the shared "$$PMR Timing" string and its
 * own name to BasePrimerEvent, in that order, and the measured value is stored under "timing".
 */
package com.peltavio.internal.events.deliverables.statistical;

import com.peltavio.internal.events.deliverables.BasePrimerEvent;

import org.json.JSONException;

public abstract class AbstractPrimerTimingEvent extends BasePrimerEvent {
    private static final String EVENT_TYPE = "$$PMR Timing";


    public AbstractPrimerTimingEvent(double timing, String eventName) {
        super(EVENT_TYPE, eventName);

        try {
            mJson.put("timing", timing);
        } catch (JSONException e) {
            // Ignore
        }
    }
}
