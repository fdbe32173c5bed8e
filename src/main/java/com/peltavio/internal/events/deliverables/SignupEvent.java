/*
 * Signup event with one fixed name and type. The no-argument form sends only what BasePrimerEvent
 * sets. The screen form merges the flow's and then the screen's tracking parameters into mJson,
 * then adds the flow key, screen key, flow variation id and variation name.
 */
package com.peltavio.internal.events.deliverables;

import com.peltavio.internal.events.util.EventKeys;
import com.peltavio.internal.model.Flow;
import com.peltavio.internal.model.Screen;
import com.peltavio.internal.utils.JsonUtils;

import org.json.JSONException;

public class SignupEvent extends BasePrimerEvent {
    private static final String EVENT_NAME = "PMR Signup";

    public SignupEvent() {
        super(EVENT_NAME, EVENT_NAME);
    }

    /**
     * The screen and its flow must be non-null, because only JSONException is caught and both are
     * dereferenced.
     */
    public SignupEvent(Screen screen) {
        super(EVENT_NAME, EVENT_NAME);
        Flow flow = screen.getFlow();

        // Populate the experience properties
        try {
            // Parameters set on the primer start and the flow
            JsonUtils.deepMerge(flow.getTrackingParametersJson(), mJson);
            JsonUtils.deepMerge(screen.getTrackingParametersJson(), mJson);

            // Unlike ScreenDisplayedEvent, this adds no step number, screen name or flow name.
            mJson.put(EventKeys.FLOW_KEY, screen.getFlow().getKey());
            mJson.put(EventKeys.EXPERIENCE_KEY, screen.getKey());
            mJson.put(EventKeys.PMR_FLOW_VARIATION_ID, screen.getFlow().getFlowVariationId());
            mJson.put(EventKeys.VARIATION_NAME, screen.getFlow().getVariationName());
        } catch (JSONException e) {
            // Ignore
        }
    }
}
