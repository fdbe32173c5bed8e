/*
 * Sends a batch of stored event packages to the endpoint client as one JSON payload and reports
 * one outcome for the whole batch. The payload pairs the constructor's token with an events array
 * built from each package's content. The listener gets onSuccess or onError with the full package
 * list, never a split result.
 */
package com.peltavio.internal.events.handlers;

import com.peltavio.internal.events.core.DeliveryHandler;
import com.peltavio.internal.events.core.DeliveryListener;
import com.peltavio.internal.events.deliverables.BasePrimerEvent;
import com.peltavio.internal.events.persistence.SendenPackage;
import com.peltavio.internal.network.PrimerEndpointClient;
import com.peltavio.internal.utils.log.PrimerLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrimerEventDeliveryHandler extends DeliveryHandler {
    private static final int TIMEOUT_SECONDS = 10;

    private String TAG = "PrimerEventDeliveryHandler";
    private final PrimerEndpointClient mPrimerEndpointClient;
    private final String mToken;

    public PrimerEventDeliveryHandler(PrimerEndpointClient primerEndpointClient, String token) {
        mPrimerEndpointClient = primerEndpointClient;
        mToken = token;
    }

    @Override
    public void deliver(List<SendenPackage> packages, DeliveryListener deliveryListener) {
        boolean result;
        try {
            JSONObject payload = new JSONObject();
            payload.put("token", mToken);

            JSONArray events = new JSONArray();

            for (SendenPackage sp : packages) {
                // Each content string must parse as a JSON object; one malformed package throws
                // JSONException and fails the entire batch before any send.
                events.put(new JSONObject(sp.getContent()));
            }

            payload.put("events", events);

            // The client's boolean result alone picks which listener callback runs below.
            result = mPrimerEndpointClient.deliverEvent(payload, TIMEOUT_SECONDS);
        }
        catch (JSONException e) {
            PrimerLog.e(TAG, "Exception trying to send event");
            result = false;
        }

        if (result) {
            deliveryListener.onSuccess(packages);
            PrimerLog.d(TAG, "sent packages:");
            for (SendenPackage sp: packages) {
                // mLogger may be null, so per-package contents are logged only when one is set.
                if(mLogger != null) {
                    mLogger.d(TAG, "sent:" + sp.getContent());
                }
            }
        } else {
            deliveryListener.onError(packages);
            PrimerLog.d(TAG, "failed packages:");
            for (SendenPackage sp: packages) {
                if (mLogger != null) {
                    mLogger.d(TAG, "failed:" + sp.getContent());
                }
            }
        }
    }

    @Override
    public String getDeliverableType() {
        return BasePrimerEvent.DELIVERABLE;
    }
}
