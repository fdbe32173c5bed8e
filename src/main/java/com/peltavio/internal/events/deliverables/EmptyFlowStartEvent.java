/*
 * Flow-start event marked as empty, reusing every key and timing rule from FlowStartEvent.
 */
package com.peltavio.internal.events.deliverables;

import com.peltavio.internal.events.util.EventKeys;
import com.peltavio.internal.model.Flow;

import org.json.JSONException;

public class EmptyFlowStartEvent extends FlowStartEvent{

    public EmptyFlowStartEvent(Flow flow, double primerSdkInitializedDurationInMillis, double primerSDKDownloadedFlowsDurationInMillis) {
        super(flow, primerSdkInitializedDurationInMillis, primerSDKDownloadedFlowsDurationInMillis);

        try {
            // Replaces the false that FlowStartEvent wrote, because JSONObject.put overwrites an
            // existing key.
            mJson.put(EventKeys.IS_FLOW_EMPTY, true);
        }catch (JSONException e){

        }
    }
}
