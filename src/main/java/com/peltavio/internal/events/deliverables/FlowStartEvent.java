/*
 * Flow-start event carrying the flow's tracking parameters, identity and an explicit not-empty
 * flag. It also carries startup timing, with TIMING present only on a first start in which the
 * first-launch call ran this session.
 */
package com.peltavio.internal.events.deliverables;

import com.peltavio.internal.events.util.EventKeys;
import com.peltavio.internal.model.Flow;
import com.peltavio.internal.utils.JsonUtils;

import org.json.JSONException;

public class FlowStartEvent extends BasePrimerEvent {

    public FlowStartEvent(Flow flow, double primerSdkInitializedDurationInMillis, double primerSDKDownloadedFlowsDurationInMillis) {
        // A null flow throws here, before any guard. e.g. flow "Onboarding" gives type "PMR
        // Onboarding Flow Start".
        super("PMR " + flow.getName() + " Flow Start", "PMR Flow Start");

        try {
            JsonUtils.deepMerge(flow.getTrackingParametersJson(), mJson);

            mJson.put(EventKeys.FLOW_NAME, flow.getName());
            mJson.put(EventKeys.FLOW_KEY, flow.getKey());
            mJson.put(EventKeys.VARIATION_NAME, flow.getVariationName());
            mJson.put(EventKeys.PMR_FLOW_VARIATION_ID, flow.getFlowVariationId());
            // Defaults to false; EmptyFlowStartEvent overwrites it with true after this
            // constructor returns.
            mJson.put(EventKeys.IS_FLOW_EMPTY, false);

            // TIMING is only sent on the very first launch
            mJson.put(EventKeys.TIMING_FIRST_ACTIVITY_START, primerSdkInitializedDurationInMillis);
            // Uses the injected fields, so it relies on the base constructor having found a core
            // component.
            if(mPrimerActivityLifecycleHandler.isFirstTimePrimerStart() && mSessionManager.didPerformFirstLaunchCallInThisSession){
                mJson.put(EventKeys.TIMING, primerSDKDownloadedFlowsDurationInMillis);
            }

        } catch (JSONException e) {

        }

    }
}
