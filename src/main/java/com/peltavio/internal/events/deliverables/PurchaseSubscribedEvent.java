/*
 * Subscription event that adds the product's price under the revenue key, on top of the product
 * keys from PurchaseEvent.
 */
package com.peltavio.internal.events.deliverables;

import com.peltavio.internal.events.util.EventKeys;
import com.peltavio.libs.google.SkuDetails;

import org.json.JSONException;

public class PurchaseSubscribedEvent extends PurchaseEvent {
    public PurchaseSubscribedEvent(SkuDetails purchase) {
        super("PMR Subscribed", "PMR Subscribed", purchase);

        if (purchase != null) {
            // Add product specific properties
            try {
                // Revenue repeats the getPrice value stored under the product price key, and it is
                // skipped when purchase is null.
                mJson.put(EventKeys.REVENUE, purchase.getPrice());
            } catch (JSONException e) {
                // Ignore
            }
        }
    }
}
