/*
 * Purchase-failure event whose name and type are the same fixed string. On top of the product keys
 * from PurchaseEvent, it records the billing response code and the debug message.
 */
package com.peltavio.internal.events.deliverables;

import com.peltavio.internal.events.util.EventKeys;
import com.peltavio.libs.google.SkuDetails;

import org.json.JSONException;

public class PurchaseFailedEvent extends PurchaseEvent {
    public PurchaseFailedEvent(SkuDetails purchase, int responseCode, String debugMessage) {
        super("PMR In-App Purchase Failed", "PMR In-App Purchase Failed", purchase);

        // The error keys are added only with a non-null purchase, so a failure without a product
        // carries neither the product fields nor the code and message.
        if (purchase != null) {
            // Add product specific properties
            try {
                mJson.put(EventKeys.ERROR_CODE, responseCode);
                mJson.put(EventKeys.ERROR_DESCRIPTION, debugMessage);
            } catch (JSONException e) {
                // Ignore
            }
        }
    }
}
