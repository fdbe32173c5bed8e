/*
 * Records a server error for a URL through the timing base. It passes -1 as the timing, since no
 * duration is given.
 */
package com.peltavio.internal.events.deliverables.statistical;

import org.json.JSONException;

public class InternalServerErrorEvent extends AbstractPrimerTimingEvent {
    private static final String TAG = "InternalServerErrorEvent";

    private static final String EVENT_NAME = "Internal Server Error";

    public InternalServerErrorEvent(String url) {
        super(-1, EVENT_NAME);

        try {
            mJson.put("url", url);
        } catch (JSONException e) {
            // Ignore
        }
    }
}
