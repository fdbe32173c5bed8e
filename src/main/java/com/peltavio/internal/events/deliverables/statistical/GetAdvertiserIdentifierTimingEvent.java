/*
 * Timing event for the advertiser id call. It adds the status type string, the id when it is
 * non-null, and whether the id is limited.
 */
package com.peltavio.internal.events.deliverables.statistical;

import com.peltavio.internal.events.util.Status;

import org.json.JSONException;

public class GetAdvertiserIdentifierTimingEvent extends AbstractPrimerTimingEvent {
    private static final String TAG = "GetAdvertiserIdentifierTimingEvent";

    private static final String EVENT_NAME = "Advertiser ID Call";

    public GetAdvertiserIdentifierTimingEvent(double timing, Status status, String advertiserId, boolean isLimited) {
        super(timing, EVENT_NAME);

        // The status must be non-null, because only JSONException is caught.
        try {
            mJson.put("type", status.getTypeString());

            // A null id omits advertiser_id, while is_limited is still written unless an earlier
            // put throws.
            if (advertiserId != null) {
                mJson.put("advertiser_id", advertiserId);
            }

            mJson.put("is_limited", isLimited);
        } catch (JSONException e) {
            // Ignore
        }
    }
}
