/*
 * Timing event for an image download that adds the status type string and the image URL to the
 * timing payload.
 */
package com.peltavio.internal.events.deliverables.statistical;

import com.peltavio.internal.events.util.Status;

import org.json.JSONException;

public class ImageDownloadEvent extends AbstractPrimerTimingEvent {
    private static final String TAG = "ImageDownloadEvent";

    private static final String EVENT_NAME = "Image Download";

    public ImageDownloadEvent(double timing, Status status, String imageUrl) {
        super(timing, EVENT_NAME);

        try {
            mJson.put("type", status.getTypeString());
            // Under JSONObject.put, a null imageUrl removes the key, so image_url is then absent.
            // The status above must be non-null.
            mJson.put("image_url", imageUrl);
        } catch (JSONException e) {
            // Ignore
        }
    }
}
