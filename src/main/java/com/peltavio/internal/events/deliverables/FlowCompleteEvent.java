/*
 * Flow-completion event, built either from a Flow directly or from the Screen where the flow
 * ended. Both paths merge only the flow's tracking parameters and set the flow's name, key and
 * variation id.
 */
package com.peltavio.internal.events.deliverables;

import com.peltavio.internal.events.util.EventKeys;
import com.peltavio.internal.model.Flow;
import com.peltavio.internal.model.Screen;
import com.peltavio.internal.utils.JsonUtils;

import org.json.JSONException;

public class FlowCompleteEvent extends BasePrimerEvent {

    /**
     * Flow-only variant: there is no screen key or variation name. e.g. flow "Onboarding" gives
     * type "PMR Onboarding Flow Complete".
     */
    public FlowCompleteEvent(Flow flow) {
        super("PMR " + flow.getName() + " Flow Complete", "PMR Flow Complete");

        try {
            JsonUtils.deepMerge(flow.getTrackingParametersJson(), mJson);

            // PMR Properties
            mJson.put(EventKeys.FLOW_NAME, flow.getName());
            mJson.put(EventKeys.FLOW_KEY, flow.getKey());
            mJson.put(EventKeys.PMR_FLOW_VARIATION_ID, flow.getFlowVariationId());

        } catch (JSONException e) {

        }

    }

    /**
     * Screen variant: the type comes from the screen's flow name, and SCREEN_KEY and
     * VARIATION_NAME are added. The screen's own tracking parameters are not merged, unlike the
     * action and login events.
     */
    public FlowCompleteEvent(Screen screen) {
        super("PMR " + screen.getFlow().getName() + " Flow Complete", "PMR Flow Complete");

        Flow flow = screen.getFlow();

        try {
            JsonUtils.deepMerge(flow.getTrackingParametersJson(), mJson);

            // PMR Properties
            mJson.put(EventKeys.FLOW_NAME, screen.getFlow().getName());
            mJson.put(EventKeys.FLOW_KEY, screen.getFlow().getKey());
            mJson.put(EventKeys.PMR_FLOW_VARIATION_ID, screen.getFlow().getFlowVariationId());
            mJson.put(EventKeys.SCREEN_KEY, screen.getKey());
            mJson.put(EventKeys.VARIATION_NAME, screen.getFlow().getVariationName());

        } catch (JSONException e) {

        }
    }
}
