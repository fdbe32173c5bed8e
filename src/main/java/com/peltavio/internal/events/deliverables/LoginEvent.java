/*
 * Login event with two forms: a bare one carrying only base keys, and a screen-bound one that adds
 * the flow's and screen's tracking parameters and identifiers.
 */
package com.peltavio.internal.events.deliverables;

import com.peltavio.internal.events.util.EventKeys;
import com.peltavio.internal.model.Flow;
import com.peltavio.internal.model.Screen;
import com.peltavio.internal.utils.JsonUtils;

import org.json.JSONException;

public class LoginEvent extends BasePrimerEvent {

    private static final String EVENT_NAME = "PMR Login";

    /**
     * No screen context: only EVENT, EVENT_TYPE and EVENT_ID are set.
     */
    public LoginEvent() {
        super(EVENT_NAME, EVENT_NAME);
    }

    /**
     * screen and its flow must be non-null; getFlow() runs outside the try block.
     */
    public LoginEvent(Screen screen) {
        super(EVENT_NAME, EVENT_NAME);

        Flow flow = screen.getFlow();

        try {

            // Tracking Params
            JsonUtils.deepMerge(flow.getTrackingParametersJson(), mJson);
            // Screen parameters are merged after flow parameters, and the fixed keys below are put
            // last, so they override any tracking key with the same name.
            JsonUtils.deepMerge(screen.getTrackingParametersJson(), mJson);
            mJson.put(EventKeys.FLOW_KEY, screen.getFlow().getKey());
            mJson.put(EventKeys.EXPERIENCE_KEY, screen.getKey());
            mJson.put(EventKeys.PMR_FLOW_VARIATION_ID, screen.getFlow().getFlowVariationId());
            mJson.put(EventKeys.VARIATION_NAME, screen.getFlow().getVariationName());

        } catch (JSONException ignore){

        }

    }
}
