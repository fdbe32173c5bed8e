/*
 * Tracking event for a Facebook login on a given screen, carrying the flow's and screen's tracking
 * parameters plus screen and flow identifiers.
 */
package com.peltavio.internal.events.deliverables;

import com.peltavio.internal.events.util.EventKeys;
import com.peltavio.internal.model.Flow;
import com.peltavio.internal.model.Screen;
import com.peltavio.internal.utils.JsonUtils;

import org.json.JSONException;

public class FacebookLoginEvent extends BasePrimerEvent {

    private static final String EVENT_NAME = "PMR Facebook Login";

    public FacebookLoginEvent(Screen screen) {
        // EVENT_NAME is passed in the type slot, so "PMR Facebook Login" becomes EVENT_TYPE, and
        // "Facebook Login" becomes EVENT.
        super(EVENT_NAME, "Facebook Login");

        // The flow is read outside the try block, and only JSONException is caught. A null screen
        // or flow therefore throws out of the constructor.
        Flow flow = screen.getFlow();

        try {

            // Tracking Params
            JsonUtils.deepMerge(flow.getTrackingParametersJson(), mJson);
            JsonUtils.deepMerge(screen.getTrackingParametersJson(), mJson);

            // PMR Properties
            mJson.put(EventKeys.EXPERIENCE_KEY, screen.getKey());
            mJson.put(EventKeys.STEP_NUMBER, screen.getIndexInFlow());
            mJson.put(EventKeys.SCREEN_NAME, screen.getName());
            mJson.put(EventKeys.FLOW_KEY, screen.getFlow().getKey());
            mJson.put(EventKeys.PMR_FLOW_VARIATION_ID, screen.getFlow().getFlowVariationId());

        } catch (JSONException e) {

        }
    }
}
