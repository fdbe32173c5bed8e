/*
 * Screen-shown event named after the screen: a screen named Welcome yields the name "PMR Welcome
 * Displayed", while the type stays "PMR Displayed". It merges the flow's tracking parameters into
 * mJson, then the screen's, then writes the step index, screen name and key, and the flow's
 * variation id, variation name, key and name.
 */
package com.peltavio.internal.events.deliverables;

import com.peltavio.internal.events.util.EventKeys;
import com.peltavio.internal.model.Flow;
import com.peltavio.internal.model.Screen;
import com.peltavio.internal.utils.JsonUtils;

import org.json.JSONException;

public class ScreenDisplayedEvent extends BasePrimerEvent {
    public ScreenDisplayedEvent(Screen screen) {
        // The screen must be non-null, because its name is read before any exception handling.
        super("PMR " + screen.getName() + " Displayed", "PMR Displayed");

        // Populate the experience properties
        Flow flow = screen.getFlow();
        // Only JSONException is caught, so a null flow from getFlow throws out of the constructor.
        try {
            // Parameters set on the primer start and the flow
            JsonUtils.deepMerge(flow.getTrackingParametersJson(), mJson);
            JsonUtils.deepMerge(screen.getTrackingParametersJson(), mJson);

            // These fixed keys are written after both merges, so if a merged tracking parameter
            // shares one of these keys, put overwrites it.
            mJson.put(EventKeys.STEP_NUMBER, screen.getIndexInFlow());
            mJson.put(EventKeys.SCREEN_NAME, screen.getName());
            mJson.put(EventKeys.EXPERIENCE_KEY, screen.getKey());

            mJson.put(EventKeys.PMR_FLOW_VARIATION_ID, flow.getFlowVariationId());
            mJson.put(EventKeys.VARIATION_NAME, flow.getVariationName());
            mJson.put(EventKeys.FLOW_KEY, flow.getKey());
            mJson.put(EventKeys.FLOW_NAME, flow.getName());
        } catch (JSONException e) {
            // Ignore
        }
    }
}
